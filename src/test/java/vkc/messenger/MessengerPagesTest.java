package vkc.messenger;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.db.Fixtures;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.serializer.VKCUserRegSearchQuerySerializer;

/**
 * Saved searches of the messenger (EditMessengerAction): a search saved from
 * the search tab (SearchDocumentsAction) is stored for the user and listed on
 * the messenger page.
 */
public class MessengerPagesTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	public void testSavedSearchIsStoredAndListed() throws Exception {
		// Hyphens are removed so that the stored query reads contents:(word), as checked below.
		String word = Fixtures.unique("heron").replaceAll("-", "");

		String page = web.post("/searchDocuments.do", new String[] {"searchInFullText", word, "selectedCategoryId", "1",
				"action.register.query", "Save"});

		assertTrue(page, page.indexOf("The search query has been saved.") > 0 && page.indexOf(word) > 0);
		// The query is read from the database rather than the page, to show that it was stored for
		// the administrator.
		assertTrue(queriesOfAdmin(), queriesOfAdmin().indexOf("contents:(" + word + ")") >= 0);
		// A new session shows that the listing comes from what was stored, not from the current
		// session.
		WebClient later = new WebClient();
		later.loginAsAdmin();
		String listed = later.get("/editMessenger.do?initialize=true");
		assertTrue(listed, listed.indexOf(word) > 0);
	}

	public void testSearchWrittenInTheMessengerIsStoredWhenSaved() throws Exception {
		String title = Fixtures.unique("kestrel").replaceAll("-", "");
		String page = web.get("/editMessenger.do?initialize=true");
		// Each post reuses the form of the previous response, so the fields that page carries go
		// along with it.
		page = web.post("/editMessenger.do", HtmlForm.of(page, "/editMessenger.do").with("action.create.searchquery", "New"));
		page = web.post("/editMessenger.do", HtmlForm.of(page, "/editMessenger.do").set("query.searchForTitle", title)
				.with("action.save.searchquery", "Apply"));
		// The query is expected in the database only after the messenger's own Save.
		web.post("/editMessenger.do", HtmlForm.of(page, "/editMessenger.do").with("action.save.messenger", "Save"));

		assertTrue(queriesOfAdmin(), queriesOfAdmin().indexOf("title:(" + title + ")") >= 0);
	}

	/** the search parts of the saved searches of the administrator */
	private static String queriesOfAdmin() throws Exception {
		StringBuffer all = new StringBuffer();
		Collection queries = VKCUserRegSearchQuerySerializer.retrieveSearchQueries(Fixtures.ADMIN_ID).values();
		for (Iterator it = queries.iterator(); it.hasNext();) {
			all.append(((VKCSearchQuery) it.next()).getSearchQuery()).append('\n');
		}
		return all.toString();
	}
}
