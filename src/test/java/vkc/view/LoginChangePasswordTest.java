package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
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

	/** posts the form of the log-in page (the start page if none is given) as the page has it */
	private String login(String loginPage, VKCUser user, String password) throws Exception {
		HtmlForm form = HtmlForm.of(loginPage != null ? loginPage : web.get("/"), "/login.do");
		return web.post("/login.do", form.set("username", user.getUser()).set("password", password)
				.with("action.login", "Login"));
	}

	/** posts the form of the change page as the page has it */
	private String change(String page, String oldPassword, String newPassword, String repeated) throws Exception {
		HtmlForm form = HtmlForm.of(page, "/loginChangePassword.do").set("oldpassword", oldPassword)
				.set("newpassword", newPassword).set("repassword", repeated);
		return web.post("/loginChangePassword.do", form.with("action.change.password", "Change password"));
	}

	public void testNewUserChangesThePasswordAndReachesTheTabView() throws Exception {
		VKCUser user = Fixtures.user("chpw");
		String page = login(null, user, Fixtures.PASSWORD);
		assertTrue(page, page.indexOf("You have not changed your initial password yet") > 0);
		assertTrue(page, page.indexOf("name=\"newpassword\"") > 0);

		change(page, Fixtures.PASSWORD, "changed1", "changed1");
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=1"));
		String tabs = web.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("showCategory.do?categoryId=1") > 0);
		String worklist = web.get("/workflow/worklist.do");
		assertTrue(worklist, worklist.indexOf("New work items") > 0);

		// the new password is stored: the next log-in goes straight to the tab view
		WebClient again = new WebClient();
		again.post("/login.do", new String[] {"username", user.getUser(), "password", "changed1", "action.login", "Login"});
		assertTrue(again.url, again.url.endsWith("/index.jsp?categoryId=1"));
	}

	/** the change page posted after its session has ended leads to the log-in page */
	public void testChangeAfterTheSessionEndedLeadsToLogin() throws Exception {
		String page = login(null, Fixtures.user("chpw"), Fixtures.PASSWORD);
		web = new WebClient();
		change(page, Fixtures.PASSWORD, "changed1", "changed1");
		assertTrue(web.url, web.url.indexOf("/common/Login.jsp") > 0);
	}

	public void testWrongCurrentPasswordOrShortOrDifferentNewOnesAreRefused() throws Exception {
		VKCUser user = Fixtures.user("chpw");
		String page = login(null, user, Fixtures.PASSWORD);
		page = change(page, "wrong", "changed1", "changed1");
		assertTrue(page, page.indexOf("Your current password is wrong.") > 0);
		page = change(page, Fixtures.PASSWORD, "short", "short");
		assertTrue(page, page.indexOf("at least 6 characters") > 0);
		page = change(page, Fixtures.PASSWORD, "changed1", "changed2");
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
		String page = login(web.get("/sysLink.do?linkType=categoryLink&objectId=" + id), user, Fixtures.PASSWORD);
		// the change page keeps the link in its hidden fields
		assertTrue(page, page.indexOf("name=\"objectId\" value=\"" + id + "\"") > 0);
		change(page, Fixtures.PASSWORD, "changed1", "changed1");
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=" + id));
	}

	public void testBackLeadsToTheLoginPageWithoutLoggingIn() throws Exception {
		login(null, Fixtures.user("chpw"), Fixtures.PASSWORD);
		web.post("/loginChangePassword.do", new String[] {"action.back", "Back"});
		web.get("/vkcTabView.do");
		assertTrue(web.url, web.url.endsWith("/common/Login.jsp"));
	}
}
