package vkc.view.action;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import junit.framework.TestCase;
import org.apache.struts.taglib.html.Constants;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.converter.server.TestConverterServer;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;

/**
 * Documents through the category view and its pages, as the administrator:
 * upload (NewDocumentAction, converted by a converter server), open
 * (DisplayServlet, DisplayAsciiServlet), new version and comparison
 * (ShowDocumentVersionsAction, CompareVersionsAction, CompareDocumentsAction),
 * edit (EditDocumentAction), change the publisher, subscribe users
 * (RegisterGroupAction) and delete into the trash (TrashViewAction).
 */
public class DocumentPagesTest extends TestCase {

	private static final String TOKEN = Constants.TOKEN_KEY;

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	public void testUploadedTextFileIsListedAndOpens() throws Exception {
		TestConverterServer.start();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String title = Fixtures.unique("uploaded");

		Integer id = upload(category.getCategoryId(), null, "notes.txt", "First line of the notes.\n", title);

		String view = web.get("/showCategory.do?categoryId=" + category.getCategoryId());
		Matcher link = Pattern.compile("href=\"/vkc(/display/" + id + "/notes.txt)[^\"]*\"[^>]*><b>" + title + "<").matcher(view);
		assertTrue(view, link.find());
		assertEquals("First line of the notes.\n", web.get(link.group(1)));
		assertTrue(view, view.indexOf("/displayascii/" + id + "/notes.txt") > 0);
		assertTrue(web.get("/displayascii/" + id + "/notes.txt").indexOf("First line of the notes.") >= 0);
		// the PDF and HTML the converter server made are linked as other formats, there and in the latest additions;
		// its internal text format (TDF) is not
		Matcher format = Pattern.compile("href=\"/vkc(/display/" + id + "_\\d+/[^\"]+)\"[^>]*>(\\w+)</a>").matcher(view);
		String formats = "";
		String latest = web.get("/showLatestAdditions.do?initialize=true");
		while (format.find()) {
			String opened = web.get(format.group(1));
			formats += " " + format.group(2);
			assertTrue(opened, format.group(2).equals("PDF") ? opened.startsWith("%PDF") : opened.indexOf("First line of the notes.") > 0);
			assertTrue(latest, latest.indexOf(format.group(1)) > 0);
		}
		assertEquals(view, " HTML PDF", formats);
	}

	/** a file chosen again after "change" of the upload type is converted itself, not taken for the analysed one */
	public void testFileChosenAgainIsAnalysedItself() throws Exception {
		TestConverterServer.start();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String page = web.get("/newDocument.do?categoryId=" + category.getCategoryId() + "&sourcePageId=2");
		HtmlForm form = HtmlForm.of(page, "/newDocument.do").set("newDocumentExtension", "TXT")
				.set("newDocumentTitle", Fixtures.unique("chosen"));
		page = web.postMultipart("/newDocument.do", form.with("action.analyse", "Analyse"), "newDocumentFormFile",
				"apples.txt", "Apples grow on trees.\n".getBytes("UTF-8"));
		page = web.postMultipart("/newDocument.do", HtmlForm.of(page, "/newDocument.do")
				.with("action.change.uploadtype", "Change"), null, null, null);
		page = web.postMultipart("/newDocument.do", HtmlForm.of(page, "/newDocument.do").with("action.analyse", "Analyse"),
				"newDocumentFormFile", "trains.txt", "Trains run on rails.\n".getBytes("UTF-8"));
		web.postMultipart("/newDocument.do", HtmlForm.of(page, "/newDocument.do").with("action.publish", "Publish"),
				null, null, null);

		String view = web.get("/showCategory.do?categoryId=" + category.getCategoryId());
		Matcher html = Pattern.compile("href=\"/vkc(/display/\\d+_\\d+/[^\"]+)\"[^>]*>HTML</a>").matcher(view);
		assertTrue(view, html.find());
		String converted = web.get(html.group(1));
		assertTrue(converted, converted.indexOf("Trains run on rails.") > 0);
	}

	/** "Analyse" proposes a description of whole sentences, which an abbreviation such as "Dr." does not end */
	public void testDescriptionKeepsAbbreviations() throws Exception {
		TestConverterServer.start();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String page = web.get("/newDocument.do?categoryId=" + category.getCategoryId() + "&sourcePageId=2");
		HtmlForm form = HtmlForm.of(page, "/newDocument.do").set("newDocumentExtension", "TXT").set("autoDescription", "on");
		page = web.postMultipart("/newDocument.do", form.with("action.analyse", "Analyse"), "newDocumentFormFile", "letter.txt",
				"The letter from Dr. Smith was sent to all of the members of the board.\n".getBytes("UTF-8"));
		String description = HtmlForm.of(page, "/newDocument.do").get("newDocumentDescription");
		assertTrue(description, description.indexOf("Dr. Smith was sent") >= 0);
	}

	/** a web copy is stored zipped: its title link (with the session id) opens the copy, and the copy's frame too */
	public void testWebCopyOpensFromItsTitleLink() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = (exchange.getRequestURI().getPath().equals("/index.html") ? "<html><frameset rows=\"100%\">"
						+ "<frame src=\"frame.html\"></frameset></html>" : "<html><body>Framed page</body></html>").getBytes("US-ASCII");
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		site.start();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String title = Fixtures.unique("copied");
		try {
			HtmlForm form = HtmlForm.of(web.get("/newDocument.do?categoryId=" + category.getCategoryId() + "&sourcePageId=2"),
					"/newDocument.do").set("newDocumentUploadType", "webcopy");
			form = HtmlForm.of(web.postMultipart("/newDocument.do", form.with("action.change.uploadtype", "Change"), null, null, null),
					"/newDocument.do").set("newDocumentName", "http://127.0.0.1:" + site.getAddress().getPort() + "/index.html");
			web.postMultipart("/newDocument.do", form.set("newDocumentTitle", title).with("action.publish", "Publish"), null, null, null);
		} finally {
			site.stop(0);
		}

		String view = web.get("/showCategory.do?categoryId=" + category.getCategoryId());
		Matcher link = Pattern.compile("href=\"/vkc(/display/\\d+/)(index.html;jsessionid=[^\"]+)\"[^>]*><b>" + title + "<").matcher(view);
		assertTrue(view, link.find());
		assertTrue(web.get(link.group(1) + link.group(2)).indexOf("<frame src=\"frame.html\">") > 0);
		assertEquals("<html><body>Framed page</body></html>", web.get(link.group(1) + "frame.html"));
	}

	public void testPublishingWithoutAFileShowsItsError() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String form = web.get("/newDocument.do?categoryId=" + category.getCategoryId() + "&sourcePageId=2");

		String page = web.postMultipart("/newDocument.do", new String[] {"categoryId", category.getCategoryId().toString(),
				"newDocumentPreDocId", "0", "sourcePageId", "2", "newDocumentUploadType", "file", "newDocumentExtension", "TXT",
				"newDocumentArchiveId", "", "newDocumentTitle", "No file", TOKEN, Uploads.hidden(form, TOKEN), "action.publish", "Publish"},
				"newDocumentFormFile", null, null);

		assertTrue(web.url, web.url.endsWith("/newDocument.do"));
		assertTrue(page, page.indexOf("Please choose a file.") > 0);
		assertTrue(Fixtures.documentIds(category.getCategoryId()).isEmpty());
	}

	public void testNewVersionIsComparedWithTheOldOne() throws Exception {
		TestConverterServer.start();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		Integer first = upload(category.getCategoryId(), null, "report.txt", "Unchanged opening line.\n\nOld closing line.\n", "Report");

		Integer second = upload(category.getCategoryId(), first, "report.txt", "Unchanged opening line.\n\nNew closing line.\n", "Report");

		assertEquals(first, VKCDocumentSerializer.retrieveDocument(second).getPreDocId());
		String versions = web.get("/showDocumentVersions.do?documentId=" + second + "&categoryId=" + category.getCategoryId());
		assertTrue(versions, versions.indexOf("value=\"" + first + "\"") > 0 && versions.indexOf("value=\"" + second + "\"") > 0);
		assertEquals("Unchanged opening line.\n\nOld closing line.\n", web.get("/display/" + first + "/report.txt"));
		String frames = web.post("/showDocumentVersions.do", new String[] {"documentId", second.toString(),
				"categoryId", category.getCategoryId().toString(), "sourcePageId", "2",
				"selectedDocuments", first.toString(), "selectedDocuments", second.toString(),
				"action.compare.documents", "Compare"});
		Matcher compare = Pattern.compile("src=\"/vkc(/compareDocuments.do[^\"]*)\"").matcher(frames);
		assertTrue(frames, compare.find() && frames.indexOf("/showVersions.do?") > 0);
		String diff = web.get(compare.group(1).replaceAll("&amp;", "&"));
		int old = diff.indexOf("Old closing line.");
		int changed = diff.indexOf("New closing line.");
		assertTrue(diff, diff.indexOf("Unchanged opening line.") > 0 && old > 0 && changed > old);
		assertTrue(diff, diff.indexOf("Changed") > 0);
	}

	public void testEditedTitleIsShownInTheCategory() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument doc = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "some text".getBytes("US-ASCII"));
		String title = Fixtures.unique("edited");

		String form = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&documentId=" + doc.getDocumentId()
				+ "&selectedId=" + doc.getDocumentId() + "&action.change.document.property=1");
		assertTrue(web.url, web.url.indexOf("/editDocument.do?documentId=" + doc.getDocumentId()) > 0);
		assertTrue(form, form.indexOf("value=\"" + doc.getTitle() + "\"") > 0);
		String view = web.post("/editDocument.do", new String[] {"documentId", doc.getDocumentId().toString(), "sourcePageId", "2",
				"documentTitle", title, "documentAuthorName", doc.getAuthorName(), "documentKeywords", "", "documentDescription", "",
				"documentClassId", "0", "documentStatus", "0", "versionHigh", "1", "versionLow", "0", "action.save", "Save"});

		assertTrue(web.url, web.url.indexOf("/showCategory.do?categoryId=" + category.getCategoryId()) > 0);
		assertTrue(view, view.indexOf("<b>" + title + "</b>") > 0);
		assertEquals(title, VKCDocumentSerializer.retrieveDocument(doc.getDocumentId()).getTitle());
	}

	public void testDeletedDocumentIsInTheTrash() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument doc = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "trash me".getBytes("US-ASCII"));

		String view = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&documentId=" + doc.getDocumentId()
				+ "&selectedId=" + doc.getDocumentId() + "&action.delete.document=1");

		assertTrue(view, view.indexOf(doc.getTitle()) < 0);
		String tabs = web.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("/showTrash.do?categoryId=2") > 0);
		// the trash keeps what was deleted in folders by day and by deletion (time and user)
		String trash = findInTrash("/showTrash.do?categoryId=2", "name=\"selectedDocumentIds\" value=\"" + doc.getDocumentId() + "\"", 3);
		assertNotNull("document " + doc.getDocumentId() + " not in the trash", trash);
		assertTrue(trash, trash.indexOf(doc.getTitle()) > 0);
	}

	/** the publisher is changed through the page, twice in a session (its form is kept there) */
	public void testChangedPublisherIsSaved() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCUser user = Fixtures.user("publisher");
		for (int i = 0; i < 2; i++) {
			VKCDocument doc = Fixtures.file(category.getCategoryId(), Fixtures.admin(), ("published " + i).getBytes("US-ASCII"));

			String form = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&documentId=" + doc.getDocumentId()
					+ "&selectedId=" + doc.getDocumentId() + "&action.change.document.publisher=1");
			assertTrue(form, form.indexOf(": " + doc.getTitle() + "</h1>") > 0);
			String page = saveNewPublisher(web, form, "/changeDocumentPublisher.do", user);

			assertTrue(page, page.indexOf("The publisher of the document has been changed.") > 0);
			assertEquals(user.getUserId(), VKCDocumentSerializer.retrieveDocument(doc.getDocumentId()).getPublisherId());
		}
	}

	/**
	 * Saves the user as new publisher (or creator) through the form of the page, whose list
	 * must name the user once.
	 */
	static String saveNewPublisher(WebClient web, String form, String action, VKCUser user) throws Exception {
		String option = form.substring(form.indexOf("<option value=\"" + user.getUserId() + "\""));
		option = option.substring(0, option.indexOf("</option>"));
		assertTrue("the user is named once: " + option, option.endsWith(">" + user.getLastname() + ", " + user.getFirstname()
				+ " (" + user.getUser() + ")"));
		return web.post(action, HtmlForm.of(form, action).set("selectedNewPublisherId", user.getUserId().toString())
				.with("action.change.publisher", "Save"));
	}

	public void testUserIsSubscribedToADocument() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument doc = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "watched".getBytes("US-ASCII"));
		VKCUser user = Fixtures.user("reader");

		String form = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&documentId=" + doc.getDocumentId()
				+ "&selectedId=" + doc.getDocumentId() + "&action.register.document=1");
		assertTrue(web.url, web.url.indexOf("/registerGroup.do?") > 0);
		assertTrue(form, form.indexOf("<option value=\"" + user.getUserId() + "\"") > 0);
		String[] ids = {"categoryId", category.getCategoryId().toString(), "documentId", doc.getDocumentId().toString()};
		String added = web.post("/registerGroup.do", concat(ids, new String[] {"selectedAddUserIds", user.getUserId().toString(),
				"action.add.userToRegister", "Add"}));
		assertTrue(added, added.indexOf("name=\"addUserIds\" value=\"" + user.getUserId() + "\"") > 0);
		web.post("/registerGroup.do", concat(ids, new String[] {"addUserIds", user.getUserId().toString(), "action.register", "Subscribe"}));

		assertTrue(web.url, web.url.indexOf("/showCategory.do?categoryId=" + category.getCategoryId()) > 0);
		VKCUser subscribed = VKCUserSerializer.retrieveUser(user.getUserId());
		subscribed.retrieveRegisteredDocuments();
		assertTrue(subscribed.isRegisteredDocument(doc.getDocumentId()));
	}

	/**
	 * The trash page below path (folders depth deep) that contains the text, or null.
	 */
	private String findInTrash(String path, String text, int depth) throws Exception {
		String page = web.get(path);
		assertTrue(web.url, web.url.endsWith(path));
		if (page.indexOf(text) >= 0) {
			return page;
		}
		// the folders of the page (the category path on top links to the folders above)
		Matcher folder = Pattern.compile("<input type=\"checkbox\" name=\"selectedCategoryIds\" value=\"(\\d+)\">").matcher(page);
		while (depth > 0 && folder.find()) {
			String found = findInTrash("/showTrash.do?categoryId=" + folder.group(1), text, depth - 1);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** uploads through the upload page (Uploads), as the logged-in administrator */
	private Integer upload(Integer categoryId, Integer preDocId, String fileName, String text, String title) throws Exception {
		return Uploads.upload(web, categoryId, preDocId, fileName, text, title);
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
