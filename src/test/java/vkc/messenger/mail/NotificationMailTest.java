package vkc.messenger.mail;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import jakarta.mail.internet.MimeMessage;
import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.security.VKCAcl;
import vkc.view.WebShare;
import vkc.view.bean.RegisteredCategory;

/**
 * The mail notification threads against a GreenMail SMTP server: documents
 * published (DocPublishNotification, woken up by UserDocMailsPopulator),
 * expired (DocExpiredNotification) and deleted (DocDeleteNotification).
 * The expiry and deletion threads check once when they start and then sleep
 * until MAIL CheckExpirationTime; the tests start a thread of their own as
 * WebShare.init does, and interrupt it (which ends it) afterwards.
 */
public class NotificationMailTest extends TestCase {

	private static final long WAIT = 30000;

	private File webapp;

	protected void setUp() throws Exception {
		webapp = TestWebapp.start();
		TestMailServer.start();
	}

	/**
	 * a user registered for a category gets a mail naming the document published
	 * there (plain and html text, the logo inline); the publisher gets none
	 */
	public void testPublishedDocumentMailsRegisteredUser() throws Exception {
		VKCUser publisher = Fixtures.user("publisher");
		VKCUser reader = Fixtures.user("reader");
		Integer category = registeredCategory(publisher, reader);

		VKCDocument doc = publish(category, publisher);

		MimeMessage mail = TestMailServer.waitForMail(reader.getEmail(), doc.getName(), WAIT);
		assertNotNull("no mail naming " + doc.getName() + " to " + reader.getEmail(), mail);
		assertTrue(mail.getSubject(), mail.getSubject().indexOf(doc.getTitle()) >= 0);
		String text = TestMailServer.text(mail);
		assertTrue(text, text.indexOf("objectId=" + doc.getDocumentId()) >= 0);
		assertTrue(text, text.indexOf("cid:image0") >= 0 && text.indexOf("content-id: <image0>") >= 0);
		assertTrue(TestMailServer.mailsTo(publisher.getEmail()).isEmpty());
	}

	/**
	 * a document past its expiry date is marked expired and its publisher gets a mail naming it,
	 * also when a document of a publisher deleted since (as VKCUserDAO.delete does it) expires with it
	 */
	public void testExpiredDocumentMailsPublisher() throws Exception {
		VKCUser deleted = Fixtures.user("deleted");
		VKCUser publisher = Fixtures.user("publisher");
		Integer category = Fixtures.category(Fixtures.ROOT, publisher).getCategoryId();
		VKCDocument orphan = Fixtures.newFile(category, deleted, "orphan".getBytes("UTF-8"));
		orphan.setExpires(new Date(System.currentTimeMillis() - 60000));
		VKCDocumentSerializer.saveDocument(orphan, true, false);
		VKCUserSerializer.deleteUser(deleted.getUserId());
		VKCDocument doc = Fixtures.newFile(category, publisher, "expiring".getBytes("UTF-8"));
		doc.setExpires(new Date(System.currentTimeMillis() - 60000));
		VKCDocumentSerializer.saveDocument(doc, true, false);

		MimeMessage mail = runUntilMail(new DocExpiredNotification("00:00:00"), publisher, doc.getName());

		assertNotNull("no mail naming " + doc.getName() + " to " + publisher.getEmail(), mail);
		assertTrue(mail.getSubject(), mail.getSubject().indexOf(doc.getTitle()) >= 0);
		assertEquals(VKCDocument.FLAG_EXPIRED, VKCDocumentSerializer.retrieveDocument(doc.getDocumentId()).getFlag());
	}

	/**
	 * a document expired longer than MAIL DeleteDocumentPeriod days ago is deleted
	 * and mailed to its publisher as an attachment
	 */
	public void testDeletedDocumentMailsPublisherWithFile() throws Exception {
		VKCUser publisher = Fixtures.user("publisher");
		Integer category = Fixtures.category(Fixtures.ROOT, publisher).getCategoryId();
		byte[] content = "to be deleted".getBytes("UTF-8");
		VKCDocument doc = Fixtures.newFile(category, publisher, content);
		doc.setExpires(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
		doc.setFlag(VKCDocument.FLAG_EXPIRED);
		VKCDocumentSerializer.saveDocument(doc, false, false);

		MimeMessage mail = runUntilMail(new DocDeleteNotification("00:00:00"), publisher, doc.getName());

		assertNotNull("no mail naming " + doc.getName() + " to " + publisher.getEmail(), mail);
		assertEquals("to be deleted", new String(TestMailServer.attachment(mail, doc.getName()), "UTF-8"));
		assertNull(VKCDocumentSerializer.retrieveDocument(doc.getDocumentId()));
	}

	/** with the mail server unreachable a document due for deletion is kept until its mail is sent */
	public void testDocumentIsNotDeletedWithoutItsMail() throws Exception {
		VKCUser publisher = Fixtures.user("publisher");
		Integer category = Fixtures.category(Fixtures.ROOT, publisher).getCategoryId();
		VKCDocument doc = Fixtures.newFile(category, publisher, "to be kept".getBytes("UTF-8"));
		doc.setExpires(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
		doc.setFlag(VKCDocument.FLAG_EXPIRED);
		VKCDocumentSerializer.saveDocument(doc, false, false);
		int closed = TestMailServer.closedPort();
		Thread job = new DocDeleteNotification("00:00:00");
		try {
			TestMailServer.pointAt(TestMailServer.HOST, closed);
			job.start();
			assertTrue("the failure was not logged", waitForLog("vkc_info.log", "port: " + closed));
		} finally {
			job.interrupt();
			job.join(WAIT);
			TestMailServer.start();
		}
		assertNotNull(VKCDocumentSerializer.retrieveDocument(doc.getDocumentId()));
	}

	/**
	 * with the mail server unreachable the publish thread logs the failure and
	 * goes on: once the server is back, the next publication brings the failed
	 * mail along
	 */
	public void testUnreachableServerIsLoggedAndThreadGoesOn() throws Exception {
		VKCUser publisher = Fixtures.user("publisher");
		VKCUser reader = Fixtures.user("reader");
		Integer category = registeredCategory(publisher, reader);
		int closed = TestMailServer.closedPort();
		VKCDocument first;
		try {
			TestMailServer.pointAt(TestMailServer.HOST, closed);
			first = publish(category, publisher);
			assertTrue("the failure was not logged", waitForLog("vkc_error.log", "port: " + closed));
		} finally {
			TestMailServer.start();
		}
		assertTrue(WebShare.docPublishMail.isAlive());

		VKCDocument second = publish(category, publisher);

		MimeMessage mail = TestMailServer.waitForMail(reader.getEmail(), first.getName(), WAIT);
		assertNotNull("the failed mail was not sent later", mail);
		assertNotNull(TestMailServer.waitForMail(reader.getEmail(), second.getName(), WAIT));
	}

	/** a category the reader may read and has registered for (as ShowCategoryAction registers) */
	private static Integer registeredCategory(VKCUser owner, VKCUser reader) throws Exception {
		VKCAcl acl = Fixtures.grant(new VKCAcl(), VKCAclType.USER_TYPE, reader.getUserId(), "r");
		Integer category = Fixtures.category(Fixtures.ROOT, owner, acl).getCategoryId();
		reader.retrieveRegisteredCategories();
		RegisteredCategory registered = new RegisteredCategory();
		registered.setCategoryId(category);
		registered.setIncludeSubDirs(Boolean.TRUE);
		reader.addRegisteredCategory(registered);
		reader.saveRegisteredCategories();
		return category;
	}

	/** a text file published at once, as NewDocumentAction saves it */
	private static VKCDocument publish(Integer category, VKCUser publisher) throws Exception {
		VKCDocument doc = Fixtures.newFile(category, publisher, "news".getBytes("UTF-8"));
		VKCDocumentSerializer.saveDocument(doc, true, true);
		return doc;
	}

	/** starts the thread, waits for its mail to the user and ends the thread */
	private static MimeMessage runUntilMail(Thread job, VKCUser user, String contained) throws Exception {
		job.start();
		try {
			return TestMailServer.waitForMail(user.getEmail(), contained, WAIT);
		} finally {
			job.interrupt();
			job.join(WAIT);
		}
	}

	private boolean waitForLog(String name, String contained) throws Exception {
		File log = new File(webapp, "WEB-INF/log/" + name);
		long end = System.currentTimeMillis() + WAIT;
		do {
			if (log.isFile() && new String(Files.readAllBytes(log.toPath()), "UTF-8").indexOf(contained) >= 0) {
				return true;
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
