package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;

/**
 * The start of the web application and the log-in, through HTTP.
 */
public class LoginTest extends TestCase {

	public void testStartPageIsTheLoginPage() throws Exception {
		WebClient web = new WebClient();
		String page = web.get("/");
		// The start page leads to the log-in page.
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
		assertTrue(page, page.indexOf("name=\"username\"") > 0);
	}

	public void testActionWithoutSessionLandsOnLoginPage() throws Exception {
		WebClient web = new WebClient();
		// Without a session, any action is sent to the log-in page.
		web.get("/showCategory.do?categoryId=1");
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
	}

	/** the log-in page's own form (with its hidden link fields) leads to the home category */
	public void testAdministratorReachesTheTabView() throws Exception {
		WebClient web = new WebClient();
		// Relies on the administrator account having the password "admin".
		HtmlForm form = HtmlForm.of(web.get("/"), "/login.do").set("username", "admin").set("password", "admin");
		web.post("/login.do", form.with("action.login", "Login"));
		assertTrue(web.url, web.url.indexOf("/index.jsp?categoryId=1") > 0);
		String tabs = web.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("showCategory.do?categoryId=1") > 0);
	}

	public void testWrongPasswordShowsTheError() throws Exception {
		WebClient web = new WebClient();
		String page = web.post("/login.do", new String[] {"username", "admin", "password", "wrong", "action.login", "Login"});
		// A wrong password is not redirected: the error is rendered in the response to the post.
		assertTrue(web.url, web.url.endsWith("/login.do"));
		assertTrue(page, page.indexOf("password is wrong") > 0);
	}
}
