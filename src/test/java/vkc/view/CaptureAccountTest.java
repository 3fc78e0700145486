package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;

/**
 * An administrator takes over another user's account and returns to his own
 * (CaptureAccountAction, RestoreAccountAction).
 */
public class CaptureAccountTest extends TestCase {

	/**
	 * This option is present on the tab view only for the administrator's own account.
	 */
	private static final String ADMIN_VIEW_OPTION = "<option value=\"3\">";

	public void testAdministratorCapturesAUserAndRestoresHisAccount() throws Exception {
		WebClient web = new WebClient();
		VKCUser user = Fixtures.newUser("captured");
		Integer home = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId();
		// The home category is set before saving, since capturing should open the captured user's
		// home category.
		user.setHomeCategoryId(home);
		user = Fixtures.save(user);
		web.loginAsAdmin();
		assertTrue(web.get("/vkcTabView.do").indexOf(ADMIN_VIEW_OPTION) > 0);

		// the user's view: his home category, no administration
		web.get("/captureAccount.do?userId=" + user.getUserId());
		// After the capture, the session acts as the user and lands in his home category.
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=" + home));
		String tabs = web.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("showCategory.do?categoryId=") > 0);
		assertTrue(tabs, tabs.indexOf(ADMIN_VIEW_OPTION) < 0);

		web.get("/restoreAccount.do");
		// Restoring returns to the administrator's own start, category 1, with the administrator
		// view back.
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=1"));
		assertTrue(web.get("/vkcTabView.do").indexOf(ADMIN_VIEW_OPTION) > 0);
	}

	public void testOnlyAnAdministratorMayCaptureAndOnlyACapturedAccountBeRestored() throws Exception {
		WebClient web = new WebClient();
		VKCUser user = Fixtures.newUser("plain");
		// Marked as changed, so the log-in does not stop at the change-password page.
		user.setPasswordChanged(true);
		user = Fixtures.save(user);
		web.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		// A plain user may not capture any account, not even the administrator's.
		String page = web.get("/captureAccount.do?userId=" + Fixtures.ADMIN_ID);
		assertTrue(page, page.indexOf("This action is not allowed.") > 0);
		// Nothing was captured in this session, so there is nothing to restore.
		page = web.get("/restoreAccount.do");
		assertTrue(page, page.indexOf("This action is not allowed.") > 0);
		assertTrue(web.get("/vkcTabView.do").indexOf(ADMIN_VIEW_OPTION) < 0);
	}
}
