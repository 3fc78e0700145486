package vkc.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;
import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;
import vkc.messenger.mail.TestMailServer;

/**
 * Forgot password (ForgotPasswordAction, ForgotPasswordForm): a new password is mailed
 * to a user whose name and e-mail address match, read here from the SMTP test server.
 */
public class ForgotPasswordTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		// Mails from the application are caught by the test server and read from there.
		TestMailServer.start();
	}

	private String request(String username, String email) throws Exception {
		return web.post("/forgotPassword.do", new String[] {"username", username, "email", email,
				"action.send.password", "Send"});
	}

	/** the password that a mail to the address names, or fails */
	static String mailedPassword(String address) throws Exception {
		// Waits up to 10000 ms for a mail to the address whose text contains "Password:".
		MimeMessage mail = TestMailServer.waitForMail(address, "Password:", 10000);
		assertNotNull("no mail to " + address, mail);
		// The password is the run of letters and digits after the label.
		Matcher m = Pattern.compile("Password:\\s+([A-Za-z0-9]+)").matcher(TestMailServer.text(mail));
		assertTrue(TestMailServer.text(mail), m.find());
		return m.group(1);
	}

	public void testKnownUserGetsANewPasswordThatLogsIn() throws Exception {
		VKCUser user = Fixtures.user("forgot");
		String page = request(user.getUser(), user.getEmail());
		assertTrue(page, page.indexOf("A new password has been created and sent to you by e-mail.") > 0);

		String password = mailedPassword(user.getEmail());
		WebClient browser = new WebClient();
		// The new password replaces the old one, so the fixture password no longer works.
		page = browser.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		assertTrue(page, page.indexOf("The password is wrong.") > 0);
		// accepted, and as a mailed password it must be changed first
		page = browser.post("/login.do", new String[] {"username", user.getUser(), "password", password, "action.login", "Login"});
		// The change-password form is shown, which means the log-in with the mailed password
		// succeeded.
		assertTrue(page, page.indexOf("name=\"newpassword\"") > 0);
	}

	public void testUnknownUserOrWrongAddressShowsTheErrorAndMailsNothing() throws Exception {
		VKCUser user = Fixtures.user("forgot");
		// A wrong name with a correct address, then a correct name with a wrong address. Both must
		// fail the same way.
		String page = request("nobody-" + user.getUser(), user.getEmail());
		assertTrue(page, page.indexOf("The user name and the e-mail address do not match.") > 0);
		page = request(user.getUser(), "other-" + user.getEmail());
		assertTrue(page, page.indexOf("The user name and the e-mail address do not match.") > 0);
		// Neither failed request may send a mail to the user's real address.
		assertTrue(TestMailServer.mailsTo(user.getEmail()).isEmpty());
	}
}
