package vkc.messenger.mail;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.ToolRunner;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.db.Fixtures;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.search.SearchPagesTest;

/**
 * A start of the VKC on a database in which a document expired while the server
 * was down: DocExpiredNotification checks at the start. The server before the stop
 * is this class' main, in a JVM of its own; the start after it is the test's JVM.
 * It runs in a surefire execution of its own (pom.xml), on a database and webapp
 * folder of its own.
 */
public class ExpiryAtStartTest extends TestCase {

	/**
	 * The server before the stop: two documents with the word (args[2]) in their titles,
	 * one of them already expired, mails sent to the port args[1].
	 */
	public static void main(String[] args) throws Exception {
		// This runs in a JVM of its own on the same webapp folder, so what it stores is in the
		// database that the test's start reads afterwards.
		TestWebapp.start(new File(args[0]));
		TestMailServer.pointAt(TestMailServer.HOST, Integer.parseInt(args[1]));
		VKCUser publisher = Fixtures.user("publisher");
		Integer category = Fixtures.category(Fixtures.ROOT, publisher).getCategoryId();
		VKCDocument kept = Fixtures.newFile(category, publisher, "kept".getBytes("UTF-8"));
		kept.setTitle(args[2] + " kept");
		VKCDocumentSerializer.saveDocument(kept, true, false);
		VKCDocument expired = Fixtures.newFile(category, publisher, "expired".getBytes("UTF-8"));
		expired.setTitle(args[2] + " expired");
		// The expiry date is one minute in the past, so the document is already expired when the
		// test's server starts.
		expired.setExpires(new Date(System.currentTimeMillis() - 60000));
		VKCDocumentSerializer.saveDocument(expired, true, false);
		// System.exit ends the JVM even while the webapp's threads still run; the test expects
		// exit code 0.
		System.exit(0);
	}

	/** the start flags the document, mails its publisher and the search page no longer finds it */
	public void testDocumentExpiredWhileDownIsFlaggedMailedAndNotFound() throws Exception {
		File webapp = TestWebapp.prepare();
		String word = SearchPagesTest.word("expiry");
		// GreenMail runs in the test's JVM, and the child process sends its mails to it through
		// this port.
		String port = String.valueOf(TestMailServer.server().getSmtp().getPort());
		// The child runs with the webapp's parent folder as its working directory.
		assertEquals(0, ToolRunner.run(ExpiryAtStartTest.class.getName(), new String[] {webapp.getPath(), port, word},
				webapp.getParentFile()));

		// This second start on the same folder has to find the document that expired while no
		// server ran.
		TestWebapp.start(webapp);

		VKCDocument expired = (VKCDocument) VKCDocumentSerializer.getDocumentsByQuery(
				"SELECT documentId FROM Documents WHERE title = ?", new Object[] {word + " expired"}).iterator().next();
		VKCUser publisher = VKCUserSerializer.retrieveUser(expired.getPublisherId());
		// The check runs in a thread, so the test waits up to 30 seconds for its mail.
		assertNotNull("no mail to the publisher", TestMailServer.waitForMail(publisher.getEmail(), expired.getName(), 30000));
		assertEquals(VKCDocument.FLAG_EXPIRED, VKCDocumentSerializer.retrieveDocument(expired.getDocumentId()).getFlag());
		WebClient web = new WebClient();
		web.loginAsAdmin();
		String form = web.get("/searchDocuments.do?action.searchInit=true");
		String page = web.post("/searchDocuments.do", HtmlForm.of(form, "/searchDocuments.do").set("searchForTitle", word)
				.with("action.searchDocuments.do", "Search"));
		assertTrue(page, page.indexOf(word + " kept") > 0);
		// The kept document shares the word, so finding it while missing the expired one shows the
		// search itself works.
		assertTrue(page, page.indexOf(word + " expired") < 0);
		File log = new File(webapp, "WEB-INF/log/vkc_error.log");
		// With nothing logged the file may not exist; a missing file counts as no errors.
		String errors = log.isFile() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
		assertTrue(errors, errors.indexOf("Can't create IndexSearcher") < 0);
	}
}
