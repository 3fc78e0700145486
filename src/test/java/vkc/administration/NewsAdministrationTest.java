package vkc.administration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCNews;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;

/**
 * The news administration of the administration tab through HTTP, as the seeded administrator.
 */
public class NewsAdministrationTest extends TestCase {

	private WebClient web;

	/**
	 * headlines made by this test, for tearDown
	 */
	private List headlines = new ArrayList();

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	/**
	 * Deletes the news of the test: unread news stop every later log-in at the news
	 * page (LoginAction), the administrator's too.
	 */
	protected void tearDown() throws Exception {
		for (Iterator it = VKCNewsSerializer.retrieveNews().iterator(); it.hasNext();) {
			VKCNews news = (VKCNews) it.next();
			for (int i = 0; i < headlines.size(); i++) {
				// startsWith also catches the "-changed" headlines of the edit tests; news without
				// a headline are skipped
				if (news.getHeadline() != null && news.getHeadline().startsWith((String) headlines.get(i))) {
					VKCNewsSerializer.deleteNews(news.getNewsId().intValue());
				}
			}
		}
	}

	private String headline() {
		String headline = Fixtures.unique("headline");
		headlines.add(headline);
		return headline;
	}

	/** a news item made on the create page is listed, and the edit page changes it */
	public void testCreateAndEditNews() throws Exception {
		String headline = headline();
		String page = web.post("/createNews.do", new String[] {"headline", headline, "newsText", "Some news",
				"infoUrl", "http://www.example.org/", "validFrom", "01.01.2020", "validUntil", "", "action.save.news", "Save"});
		// after saving, the browser stays on the create page, which lists the news
		assertTrue(web.url, web.url.endsWith("/createNews.do"));
		assertTrue(page, page.indexOf(headline) > 0);
		VKCNews news = find(headline);
		assertNotNull(news);
		assertEquals("http://www.example.org/", news.getInfoUrl());
		assertEquals(Fixtures.ADMIN_ID, news.getCreatorId());

		page = web.get("/editNews.do?initialize=true&newsId=" + news.getNewsId());
		HtmlForm form = HtmlForm.of(page, "/editNews.do");
		assertEquals(headline, form.get("headline"));
		assertEquals("01.01.2020", form.get("validFrom"));
		page = web.post("/editNews.do", form.set("headline", headline + "-changed").with("action.save.news", "Save"));

		assertTrue(page, page.indexOf(headline + "-changed") > 0);
		VKCNews changed = VKCNewsSerializer.retrieveNews(news.getNewsId());
		assertEquals(headline + "-changed", changed.getHeadline());
		assertEquals("http://www.example.org/", changed.getInfoUrl());
	}

	/** editing a news item while the news are at their maximum count keeps every news item */
	public void testEditAtMaximumCountKeepsAllNews() throws Exception {
		String headline = headline();
		web.post("/createNews.do", new String[] {"headline", headline, "newsText", "Some news",
				"infoUrl", "", "validFrom", "01.01.2020", "validUntil", "", "action.save.news", "Save"});
		VKCNews news = find(headline);
		// counted with Integer.MAX_VALUE as argument, so the maximum set next equals the number of
		// news stored now
		int count = VKCNewsSerializer.retrieveNews(Integer.MAX_VALUE).size();
		// with the news at their maximum, the edit must neither add an item nor drop the oldest
		// one
		VKCSysParameterSerializer.saveValue("NEWS", "MaxCountNews", String.valueOf(count));
		try {
			HtmlForm form = HtmlForm.of(web.get("/editNews.do?initialize=true&newsId=" + news.getNewsId()), "/editNews.do");
			web.post("/editNews.do", form.set("headline", headline + "-changed").with("action.save.news", "Save"));
		} finally {
			// back to 20, the value testChangeSystemParameter expects
			VKCSysParameterSerializer.saveValue("NEWS", "MaxCountNews", "20");
		}
		assertEquals(count, VKCNewsSerializer.retrieveNews(Integer.MAX_VALUE).size());
		assertEquals(headline + "-changed", VKCNewsSerializer.retrieveNews(news.getNewsId()).getHeadline());
	}

	/** a news item needs a headline, a text and a valid link and dates */
	public void testNewsErrors() throws Exception {
		// the refused post must not change this count
		int count = VKCNewsSerializer.retrieveNews().size();
		// "31.02.x" is no date, and "no url" no URL; validUntil is left out
		String page = web.post("/createNews.do", new String[] {"headline", "", "newsText", "",
				"infoUrl", "no url", "validFrom", "31.02.x", "action.save.news", "Save"});

		assertTrue(page, page.indexOf("Please enter a headline.") > 0);
		assertTrue(page, page.indexOf("Please enter a text.") > 0);
		assertTrue(page, page.indexOf("The URL is not valid.") > 0);
		assertTrue(page, page.indexOf("The start date is not a valid date.") > 0);
		assertEquals(count, VKCNewsSerializer.retrieveNews().size());
	}

	/** news items selected in the list are deleted */
	public void testDeleteNews() throws Exception {
		String headline = headline();
		// only headline and text are sent; find below would return null if the page required more
		web.post("/createNews.do", new String[] {"headline", headline, "newsText", "To be deleted",
				"action.save.news", "Save"});
		VKCNews news = find(headline);

		String page = web.post("/newsList.do", new String[] {"selectedIds", news.getNewsId().toString(),
				"action.delete.news", "Delete"});

		assertTrue(page, page.indexOf(headline) < 0);
		assertNull(find(headline));
	}

	private static VKCNews find(String headline) throws Exception {
		for (Iterator it = VKCNewsSerializer.retrieveNews().iterator(); it.hasNext();) {
			VKCNews news = (VKCNews) it.next();
			if (headline.equals(news.getHeadline())) {
				return news;
			}
		}
		return null;
	}
}
