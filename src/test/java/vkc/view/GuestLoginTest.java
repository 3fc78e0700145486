package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.serializer.VKCSysParameterSerializer;

/**
 * Guest log-in (GuestLoginAction), allowed by the system parameter LOGIN EnableGuestLogin.
 */
public class GuestLoginTest extends TestCase {

	/**
	 * Reset even when the test fails, so later tests find guest log-in disabled.
	 */
	protected void tearDown() throws Exception {
		VKCSysParameterSerializer.saveValue("LOGIN", "EnableGuestLogin", "0");
	}

	public void testGuestReachesTheTabViewAsGuest() throws Exception {
		WebClient web = new WebClient();
		VKCSysParameterSerializer.saveValue("LOGIN", "EnableGuestLogin", "1");
		String login = web.get("/common/Login.jsp");
		assertTrue(login, login.indexOf("guestLogin.do") > 0);

		web.get("/guestLogin.do");
		assertTrue(web.url, web.url.endsWith("/index.jsp"));
		String tabs = web.get("/vkcTabView.do");
		// A guest lands in category 1 like any user.
		assertTrue(tabs, tabs.indexOf("showCategory.do?categoryId=1") > 0);
		// the tabs a guest does not get, and the profile that refuses him
		assertTrue(tabs, tabs.indexOf("showCategoryFavorites.do") < 0);
		String profile = web.get("/userProfile.do");
		assertTrue(profile, profile.indexOf("Access denied.") > 0);
	}

	/**
	 * Relies on the parameter being "0", as tearDown leaves it.
	 */
	public void testGuestLoginIsRefusedWhenDisabled() throws Exception {
		WebClient web = new WebClient();
		String login = web.get("/common/Login.jsp");
		assertTrue(login, login.indexOf("guestLogin.do") < 0);
		web.get("/guestLogin.do");
		// Refused: the guest action sends back to the log-in page without opening a session.
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
		web.get("/vkcTabView.do");
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
	}
}
