package vkc.search;

import java.io.File;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.converter.server.TestConverterServer;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.view.action.Uploads;

/**
 * The search tab (SearchDocumentsAction) and the related documents of a
 * document (SearchRelatedDocumentsAction), on documents uploaded as text files
 * and converted by a converter server, so that the index holds their text.
 */
public class SearchPagesTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
		// The converter server turns the uploaded text files into text that the index can hold;
		// without it, full-text search finds nothing.
		TestConverterServer.start();
	}

	public void testFullTextSearchFindsTheDocumentWithTheWord() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		// A word new to each run means only this test's document can contain it.
		String word = word("zebrafinch");
		String with = Fixtures.unique("with");
		String without = Fixtures.unique("without");
		Uploads.upload(web, category.getCategoryId(), null, "birds.txt", "The " + word + " sings in the morning.\n", with);
		Uploads.upload(web, category.getCategoryId(), null, "fish.txt", "The carp swims in the pond.\n", without);

		String page = searchFullText(word);

		// The title of a hit is shown in bold. A match at index 0 is impossible inside a whole
		// page, so > 0 is enough.
		assertTrue(page, page.indexOf("<b>" + with + "</b>") > 0);
		assertTrue(page, page.indexOf(without) < 0);
	}

	/** an inverted creation date range and a date that is none are reported on the search page */
	public void testWrongCreationDatesAreReported() throws Exception {
		HtmlForm form = HtmlForm.of(web.get("/searchDocuments.do?action.searchInit=true"), "/searchDocuments.do");
		String page = web.post("/searchDocuments.do", form.set("searchForCreationDateFrom", "02.01.2020")
				.set("searchForCreationDateUntil", "01.01.2020").with("action.searchDocuments.do", "Search"));

		assertTrue(page, page.indexOf("The start date must not be after the end date.") > 0);
		assertTrue(page, page.indexOf("name=\"searchForCreationDateFrom\" value=\"02.01.2020\"") > 0);

		// Month 13 makes the date invalid. The until field is emptied so that the range error
		// cannot show up as well.
		page = web.post("/searchDocuments.do", form.set("searchForCreationDateFrom", "31.13.2026")
				.set("searchForCreationDateUntil", "").with("action.searchDocuments.do", "Search"));
		assertTrue(page, page.indexOf("The creation date is not a valid date.") > 0);
	}

	public void testRelatedDocumentsOfADocumentAreListed() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String a = word("glacier");
		String b = word("moraine");
		Integer original = Uploads.upload(web, category.getCategoryId(), null, "ice.txt",
				"The " + a + " pushes the " + b + " down the valley.\n", Fixtures.unique("original"));
		String related = Fixtures.unique("related");
		Uploads.upload(web, category.getCategoryId(), null, "valley.txt",
				"A " + b + " is left where the " + a + " melted.\n", related);
		String unrelated = Fixtures.unique("unrelated");
		Uploads.upload(web, category.getCategoryId(), null, "town.txt", "The market opens on Saturday.\n", unrelated);

		String page = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&documentId=" + original
				+ "&action.search.related-documents=1");

		// web.url is the address after redirects, so this shows the request ended up at the
		// related-documents action.
		assertTrue(web.url, web.url.indexOf("/searchRelatedDocuments.do?documentId=" + original) > 0);
		assertTrue(page, page.indexOf("<b>" + related + "</b>") > 0);
		assertTrue(page, page.indexOf(unrelated) < 0);
	}

	/**
	 * a document found expired when VKC starts is removed from the index (DocExpiredNotification)
	 * before the index is set up: documents uploaded afterwards are still found, one after the other
	 */
	public void testUploadsAreFoundAfterARemovalBeforeTheIndexIsSetUp() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument expired = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "expired".getBytes("US-ASCII"));
		// no searcher and no index folder yet, as at the start
		Search.removeDocument(new Integer(0), false);
		File index = Search.indexDir;
		// With no index folder, the removal runs as it would at start-up. The finally block puts
		// the folder back for the uploads below and for later tests.
		Search.indexDir = null;
		try {
			Search.removeDocument(expired.getDocumentId(), true);
		} catch (Exception e) {
			// (the notification logs it and goes on)
		} finally {
			Search.indexDir = index;
		}

		// Two rounds: the second upload must be found too, after the first has been indexed.
		for (int i = 0; i < 2; i++) {
			String word = word("kestrel");
			String title = Fixtures.unique("later");
			Uploads.upload(web, category.getCategoryId(), null, "later.txt", "The " + word + " hovers.\n", title);
			String page = searchFullText(word);
			assertTrue(i + ": " + page, page.indexOf("<b>" + title + "</b>") > 0);
		}
	}

	/** the results of the search page's own form with the word in the full text field */
	private String searchFullText(String word) throws Exception {
		String form = web.get("/searchDocuments.do?action.searchInit=true");
		return web.post("/searchDocuments.do", HtmlForm.of(form, "/searchDocuments.do").set("searchInFullText", word)
				.with("action.searchDocuments.do", "Search"));
	}

	/** a word of letters only that no other document holds */
	public static String word(String prefix) {
		// Each digit of a unique value becomes a letter, 0 as 'a' up to 9 as 'j', so the word
		// holds letters only. For example, digits "1203" give prefix + "bcad".
		String digits = Fixtures.unique("").replaceAll("[^0-9]", "");
		StringBuffer word = new StringBuffer(prefix);
		for (int i = 0; i < digits.length(); i++) {
			word.append((char) ('a' + digits.charAt(i) - '0'));
		}
		return word.toString();
	}
}
