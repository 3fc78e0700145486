package vkc.help;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;

/**
 * The help tab (HelpViewAction) opens the help page of the view and of the
 * user's language, through HTTP.
 */
public class HelpViewTest extends TestCase {

	/**
	 * viewId picks the help page: 0 gives help.jsp, 2 help-admin.jsp and 1 help-views.jsp, as the
	 * assertions below expect.
	 */
	public void testHelpOpensInTheUsersLanguage() throws Exception {
		WebClient admin = new WebClient();
		admin.loginAsAdmin();
		String page = admin.get("/helpView.do?viewId=0");
		assertTrue(admin.url, admin.url.endsWith("/templates/default/help/en/help.jsp"));
		assertTrue(page, page.indexOf("<h1>VKC help</h1>") > 0);
		assertTrue(page, page.indexOf("href=\"/vkc/copyrightView.do\"") > 0);
		assertTrue(admin.get("/copyrightView.do").indexOf("<h1>VKC</h1>") > 0);
		page = admin.get("/helpView.do?viewId=2");
		assertTrue(admin.url, admin.url.endsWith("/templates/default/help/en/help-admin.jsp"));

		VKCUser user = Fixtures.newUser("hilfe");
		user.setPasswordChanged(true);
		user.setLanguage(VKCLanguageSerializer.getLanguage(new Integer(2)));
		Fixtures.save(user);
		WebClient web = new WebClient();
		// The user logs in through the form as a browser does, so the language stored for that
		// user decides the help folder.
		web.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		page = web.get("/helpView.do?viewId=1");
		assertTrue(web.url, web.url.endsWith("/templates/default/help/de/help-views.jsp"));
		assertTrue(page, page.indexOf("Projekt- und Funktionsansicht") > 0);
	}
}
