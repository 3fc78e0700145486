package vkc.news;

import java.util.Iterator;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCNews;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCNewsSerializer;

/**
 * A news item of the administrator (CreateNewsAction) shown once after the log-in
 * (ShowRecentNewsFramesetAction, ShowRecentNewsAction) and in the news tab
 * (ShowNewsAction), through HTTP.
 */
public class NewsTest extends TestCase {

	/**
	 * Unique to each test instance, so tearDown deletes only this run's news and leaves other
	 * items alone.
	 */
	private String headline = Fixtures.unique("headline");

	/** the news would greet every later log-in of the test run */
	protected void tearDown() throws Exception {
		for (Iterator it = VKCNewsSerializer.retrieveNews().iterator(); it.hasNext();) {
			VKCNews news = (VKCNews) it.next();
			if (headline.equals(news.getHeadline())) {
				VKCNewsSerializer.deleteNews(news.getNewsId().intValue());
			}
		}
	}

	private String login(WebClient web, VKCUser user) throws Exception {
		return web.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
	}

	public void testNewsOfTheAdministratorShowsAfterTheLogin() throws Exception {
		WebClient admin = new WebClient();
		admin.loginAsAdmin();
		VKCUser user = Fixtures.newUser("news");
		// Marked and saved before the news exists, as UserProfileTest.user does, so the log-in
		// below is that of a user past the initial password.
		user.setPasswordChanged(true);
		Fixtures.save(user);

		try {
			// The news is saved before the page that follows fails. Only a 404 naming newsList.jsp
			// is let through; any other message fails the assertion, and other exceptions
			// propagate.
			admin.post("/createNews.do", new String[] {"headline", headline, "newsText", "The archive moves on Monday.",
					"validFrom", "", "validUntil", "", "infoUrl", "", "action.save.news", "Save"});
		} catch (IllegalStateException e) {
			// the news list page that follows the save belongs to the administration pages
			assertTrue(e.getMessage(), e.getMessage().startsWith("404") && e.getMessage().indexOf("newsList.jsp") > 0);
		}

		// LoginAction forwards to the news frameset, whose frame shows the news
		WebClient web = new WebClient();
		String page = login(web, user);
		assertTrue(page, page.indexOf("src=\"/vkc/showRecentNews.do") > 0);
		page = web.get("/showRecentNews.do");
		assertTrue(page, page.indexOf(headline) > 0);
		assertTrue(page, page.indexOf("The archive moves on Monday.") > 0);
		// Continue marks the news as read, and the second log-in below depends on that.
		web.post("/showRecentNews.do", new String[] {"action.redirect", "Continue"});
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=1"));
		assertTrue(web.get("/showNews.do").indexOf(headline) > 0);

		// read once: the next log-in goes straight to the tab view
		web = new WebClient();
		login(web, user);
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=1"));
	}
}
