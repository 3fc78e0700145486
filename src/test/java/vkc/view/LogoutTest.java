package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;

/**
 * Log-out (LogoutAction) ends the session.
 */
public class LogoutTest extends TestCase {

	public void testLogoutEndsTheSession() throws Exception {
		WebClient web = new WebClient();
		web.loginAsAdmin();
		String tabs = web.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("logout.do") > 0);
		web.get("/logout.do");
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
		// After the log-out, an action is sent to the log-in page again, so the session itself has
		// ended.
		web.get("/vkcTabView.do");
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
	}
}
