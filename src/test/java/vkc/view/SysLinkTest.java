package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;

/**
 * System links (SysLinkAction): a link followed without a session goes through the
 * log-in page and opens its object after the log-in.
 */
public class SysLinkTest extends TestCase {

	public void testCategoryLinkOpensTheCategoryAfterLogin() throws Exception {
		WebClient web = new WebClient();
		String id = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId().toString();
		String page = web.get("/sysLink.do?linkType=categoryLink&objectId=" + id);
		// (the first answer of a session also names the session in the address)
		assertTrue(web.url, web.url.indexOf("/common/Login.jsp") > 0);
		// The log-in page keeps the link's query in its address, so the object can still be opened
		// once the user has logged in.
		assertTrue(web.url, web.url.endsWith("?linkType=categoryLink&objectId=" + id));
		// The log-in form carries the object id as a field, and the post below sends it back with
		// the credentials.
		assertTrue(page, page.indexOf("name=\"objectId\" value=\"" + id + "\"") > 0);

		page = web.post("/login.do", new String[] {"username", "admin", "password", "admin",
				"linkType", "categoryLink", "objectId", id, "action.login", "Login"});
		assertTrue(web.url, web.url.endsWith("/index.jsp?categoryId=" + id));
		assertTrue(page, page.indexOf("showCategory.do?categoryId=" + id + "\"") > 0);
		assertTrue(page, page.indexOf("vkcTabView.do?lastCategoryId=" + id + "\"") > 0);
	}

	/** the "Link" of one category view and then of another show each their own category */
	public void testLinkPageShowsTheCategoryAskedFor() throws Exception {
		WebClient web = new WebClient();
		web.loginAsAdmin();
		String[] names = new String[2];
		String page = null;
		for (int i = 0; i < names.length; i++) {
			VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
			names[i] = category.getName();
			String link = "/displayUrl.do?linkType=categoryLink&amp;objectId=" + category.getCategoryId();
			assertTrue(web.get("/showCategory.do?categoryId=" + category.getCategoryId()).indexOf(link) > 0);
			// The link in the page is HTML-escaped, so "&amp;" is turned back into "&" before it
			// is requested.
			page = web.get(link.replaceAll("&amp;", "&"));
		}
		// This checks that the second link shows only its own category, and that the first
		// category's name does not carry over.
		assertTrue(page, page.indexOf(names[1]) > 0 && page.indexOf(names[0]) < 0);
	}

	public void testLinkToAMissingCategoryShowsItsMessage() throws Exception {
		WebClient web = new WebClient();
		web.loginAsAdmin();
		String page = web.get("/sysLink.do?linkType=categoryLink&objectId=999999");
		assertTrue(web.url, web.url.endsWith("/index.jsp?sysLinkMessageKey=vkc.info.category.nomore.exist"));
		// The text from "/templates/" up to the next quote is the address of the info template,
		// which is fetched on its own.
		String info = web.get(page.substring(page.indexOf("/templates/"), page.indexOf("\"", page.indexOf("/templates/"))));
		assertTrue(info, info.indexOf("<p class=\"info\">") > 0);
	}
}
