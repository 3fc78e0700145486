package vkc.administration;

import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;
import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.messenger.mail.TestMailServer;

/**
 * The e-mail page of the administration tab through HTTP, against the GreenMail
 * server of the mail tests. The page sends the receivers as BCC, so the mails
 * are looked up by the receiver's mailbox.
 */
public class SendEmailTest extends TestCase {

	/**
	 * longest wait in milliseconds for a mail to arrive
	 */
	private static final long WAIT = 20000;

	private WebClient web;

	private GreenMail mailServer;

	/**
	 * SendEmailAction always logs in to the SMTP server (mail.smtp.auth true, with the
	 * MAIL MailUsername and MailPassword), so the tests give GreenMail a user for it.
	 */
	protected void setUp() throws Exception {
		web = new WebClient();
		mailServer = TestMailServer.start();
		// log-in and password must match the MailUsername and MailPassword saved next, or the
		// server refuses the mails
		mailServer.setUser("vkc@mail.test", "vkc", "secret");
		VKCSysParameterSerializer.saveValue("MAIL", "MailUsername", "vkc");
		VKCSysParameterSerializer.saveValue("MAIL", "MailPassword", "secret");
		web.loginAsAdmin();
	}

	/** back to the plain SMTP of the other mail tests */
	protected void tearDown() throws Exception {
		TestMailServer.start();
	}

	/** an e-mail to a user chosen on the page reaches him with subject and text */
	public void testSendEmailToUser() throws Exception {
		VKCUser user = Fixtures.newUser("receiver");
		// an address in the domain of the test server, where waitForMail looks for its mailbox
		user.setEmail(user.getUser() + "@mail.test");
		user = Fixtures.save(user);

		String page = web.get("/sendEmail.do");
		// the first post puts the user among the receivers; its answer holds the form that is sent
		page = web.post("/sendEmail.do", HtmlForm.of(page, "/sendEmail.do")
				.set("selectedAddUserIds", user.getUserId().toString()).with("action.add.users", "Add"));
		page = web.post("/sendEmail.do", HtmlForm.of(page, "/sendEmail.do").set("sender", "admin@mail.test")
				.set("subject", "Maintenance tonight").set("content", "VKC stops at 22:00.")
				.with("action.send.email", "Send"));

		assertTrue(page, page.indexOf("The e-mail has been sent.") > 0);
		MimeMessage mail = waitForMail(user.getEmail());
		assertNotNull("no mail to " + user.getEmail(), mail);
		assertEquals("Maintenance tonight", mail.getSubject());
		// the sender typed on the page becomes the mail's From
		assertEquals("admin@mail.test", mail.getFrom()[0].toString());
		assertTrue(TestMailServer.text(mail), TestMailServer.text(mail).indexOf("VKC stops at 22:00.") >= 0);
	}

	/** without receivers, subject and text nothing is sent and the page names what is missing */
	public void testSendEmailErrors() throws Exception {
		int mails = mailServer.getReceivedMessages().length;
		String page = web.post("/sendEmail.do", new String[] {"sender", "no address", "subject", "",
				"content", "", "action.send.email", "Send"});

		assertTrue(page, page.indexOf("Please choose at least one user or group.") > 0);
		assertTrue(page, page.indexOf("Please enter a subject.") > 0);
		assertTrue(page, page.indexOf("Please enter a text.") > 0);
		assertTrue(page, page.indexOf("Please enter a valid sender address.") > 0);
		// gives a mail sent by mistake time to arrive before the count is compared
		Thread.sleep(500);
		assertEquals(mails, mailServer.getReceivedMessages().length);
	}

	/** the mail in the receiver's mailbox (the BCC receivers are not in the mail's headers) */
	private MimeMessage waitForMail(final String address) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		do {
			// any message in the receiver's mailbox, the address compared without case
			Object[] mails = mailServer.findReceivedMessages(
					mailbox -> address.equalsIgnoreCase(mailbox.getEmail()), mail -> true).toArray();
			if (mails.length > 0) {
				return (MimeMessage) mails[0];
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		// null after WAIT milliseconds without a mail
		return null;
	}
}
