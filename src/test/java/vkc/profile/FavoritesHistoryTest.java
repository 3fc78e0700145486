package vkc.profile;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;

/**
 * Favourite categories and documents (ShowCategoryAction adds, ShowCategoryFavoritesAction and
 * ShowDocumentFavoritesAction list and remove) and the history that DisplayServlet records,
 * through HTTP.
 */
public class FavoritesHistoryTest extends TestCase {

	private VKCUser user;
	private VKCCategory category;
	private VKCDocument doc;
	private WebClient web;

	protected void setUp() throws Exception {
		// A fresh user for each test, so favourites and history start empty.
		user = UserProfileTest.user("favorites");
		category = Fixtures.category(Fixtures.ROOT, user);
		doc = Fixtures.file(category.getCategoryId(), user, "a small file".getBytes("UTF-8"));
		web = UserProfileTest.loggedIn(user, Fixtures.PASSWORD);
	}

	private void addToFavorites() throws Exception {
		// Added the way the category page posts it, with the document's category id and its own
		// id.
		web.post("/showCategory.do", new String[] {"categoryId", doc.getCategoryId().toString(),
				"documentId", doc.getDocumentId().toString(), "action.addtofavorites-document", "Favorite"});
	}

	public void testFavouriteAppearsAndOpenedDocumentEntersTheHistory() throws Exception {
		// Checked as absent first, or the check after the add would prove nothing.
		assertTrue(web.get("/showDocumentFavorites.do").indexOf(doc.getTitle()) < 0);
		addToFavorites();
		assertTrue(web.get("/showDocumentFavorites.do").indexOf(doc.getTitle()) > 0);

		// the favourites tab opens on the categories
		String name = category.getName();
		// Not listed before it is added, so the later check means the add worked.
		assertTrue(web.get("/showCategoryFavorites.do?initialize=true").indexOf(name) < 0);
		web.post("/showCategory.do", new String[] {"categoryId", category.getCategoryId().toString(),
				"action.addtofavorites-category", "Favorite"});
		assertTrue(web.get("/showCategoryFavorites.do?initialize=true").indexOf(name) > 0);

		// the history of the same session follows the documents opened
		assertTrue(web.get("/showHistory.do").indexOf(doc.getTitle()) < 0);
		// Fetching the document's display URI is what records it in the history, and the body must
		// be the file's bytes.
		assertEquals("a small file", web.get(doc.getDisplayURI()));
		assertTrue(web.get("/showHistory.do").indexOf(doc.getTitle()) > 0);

		// Clear empties the history of this session.
		web.post("/showHistory.do", new String[] {"action.delete.history", "Clear"});
		assertTrue(web.get("/showHistory.do").indexOf(doc.getTitle()) < 0);
	}

	public void testRemovedFavouriteLeavesTheList() throws Exception {
		addToFavorites();
		// Both the answer to the removal and a fresh get must lack the document.
		String page = web.post("/showDocumentFavorites.do", new String[] {"selectedIds", doc.getDocumentId().toString(),
				"action.delete.selected-favorites", "Remove"});
		assertTrue(page, page.indexOf(doc.getTitle()) < 0);
		assertTrue(web.get("/showDocumentFavorites.do").indexOf(doc.getTitle()) < 0);
	}
}
