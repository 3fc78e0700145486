package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;

/**
 * A user who has not changed his initial password is sent to the change page at
 * log-in (LoginAction, LoginChangePasswordAction, ChangePassword.jsp), through HTTP.
 */
public class LoginChangePasswordTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
	}

	private String login(VKCUser user, String password) throws Exception {
		return web.post("/login.do", new String[] {"username", user.getUser(), "password", password, "action.login", "Login"});
	}

	private String change(String oldPassword, String newPassword, String repeated, String[] more) throws Exception {
		String[] fields = new String[] {"oldpassword", oldPassword, "newpassword", newPassword,
				"repassword", repeated, "action.change.password", "Change password"};
		String[] all = new String[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return web.post("/loginChangePassword.do", all);
	}

	public void testNewUserChangesThePasswordAndReachesTheTabView() throws Exception {
		VKCUser user = Fixtures.user("chpw");
		String page = login(user, Fixtures.PASSWORD);
		assertTrue(page, page.indexOf("You have not changed your initial password yet") > 0);
		assertTrue(page, page.indexOf("name=\"newpassword\"") > 0);

		change(Fixtures.PASSWORD, "changed1", "changed1", new String[0]);
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=1"));
		String tabs = web.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("showCategory.do?categoryId=1") > 0);

		// the new password is stored: the next log-in goes straight to the tab view
		WebClient again = new WebClient();
		again.post("/login.do", new String[] {"username", user.getUser(), "password", "changed1", "action.login", "Login"});
		assertTrue(again.url, again.url.endsWith("/index.jsp?categoryId=1"));
	}

	public void testWrongCurrentPasswordOrShortOrDifferentNewOnesAreRefused() throws Exception {
		VKCUser user = Fixtures.user("chpw");
		login(user, Fixtures.PASSWORD);
		String page = change("wrong", "changed1", "changed1", new String[0]);
		assertTrue(page, page.indexOf("Your current password is wrong.") > 0);
		page = change(Fixtures.PASSWORD, "short", "short", new String[0]);
		assertTrue(page, page.indexOf("at least 6 characters") > 0);
		page = change(Fixtures.PASSWORD, "changed1", "changed2", new String[0]);
		assertTrue(page, page.indexOf("The two passwords do not match.") > 0);

		// nothing was stored: the old password still leads to the change page
		WebClient again = new WebClient();
		page = again.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		assertTrue(page, page.indexOf("name=\"newpassword\"") > 0);
	}

	public void testSysLinkIsFollowedAfterTheChange() throws Exception {
		VKCUser user = Fixtures.user("chpw");
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String id = category.getCategoryId().toString();
		web.get("/sysLink.do?linkType=categoryLink&objectId=" + id);
		String page = web.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD,
				"linkType", "categoryLink", "objectId", id, "action.login", "Login"});
		// the change page keeps the link in its hidden fields
		assertTrue(page, page.indexOf("name=\"objectId\" value=\"" + id + "\"") > 0);
		change(Fixtures.PASSWORD, "changed1", "changed1", new String[] {"linkType", "categoryLink", "objectId", id});
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=" + id));
	}

	public void testBackLeadsToTheLoginPageWithoutLoggingIn() throws Exception {
		login(Fixtures.user("chpw"), Fixtures.PASSWORD);
		web.post("/loginChangePassword.do", new String[] {"action.back", "Back"});
		web.get("/vkcTabView.do");
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
	}
}
