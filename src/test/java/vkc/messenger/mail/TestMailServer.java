package vkc.messenger.mail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Address;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import vkc.db.serializer.VKCSysParameterSerializer;

/**
 * The VKC's SMTP server in tests: one GreenMail server per JVM on a free
 * loopback port, with the MAIL system parameters pointed at it through
 * VKCSysParameterSerializer. Call after TestWebapp.start().
 * GreenMail speaks jakarta.mail, the VKC javax.mail; the two do not meet.
 */
public class TestMailServer {

	public static final String HOST = "127.0.0.1";

	/**
	 * Created once per JVM and never stopped, so it lasts across all tests.
	 */
	private static GreenMail server = null;

	/**
	 * Starts the server (once) and points the MAIL parameters at it.
	 *
	 * @return the server
	 */
	public static synchronized GreenMail start() throws Exception {
		// Each call rewrites the MAIL parameters, which undoes any test that pointed them
		// elsewhere.
		pointAt(HOST, server().getSmtp().getPort());
		return server;
	}

	/**
	 * Starts the server (once), leaving the MAIL parameters as they are.
	 *
	 * @return the server
	 */
	public static synchronized GreenMail server() throws Exception {
		if (server == null) {
			server = new GreenMail(new ServerSetup(freePort(), HOST, "smtp"));
			server.start();
		}
		return server;
	}

	/**
	 * Points the MAIL parameters at an SMTP server: plain SMTP without log-in, mails enabled.
	 */
	public static void pointAt(String host, int port) throws Exception {
		VKCSysParameterSerializer.saveValue("MAIL", "EnableMail", "1");
		VKCSysParameterSerializer.saveValue("MAIL", "MailServer", host);
		VKCSysParameterSerializer.saveValue("MAIL", "MailPort", String.valueOf(port));
		VKCSysParameterSerializer.saveValue("MAIL", "MailSsl", "0");
		// An empty user name and password mean plain SMTP without log-in.
		VKCSysParameterSerializer.saveValue("MAIL", "MailUsername", "");
		VKCSysParameterSerializer.saveValue("MAIL", "MailPassword", "");
	}

	/** a loopback port nobody listens on */
	public static int closedPort() throws Exception {
		return freePort();
	}

	/**
	 * Waits for a mail to the address whose text contains the given string.
	 *
	 * @param address the receiver
	 * @param contained a text the mail must contain (text parts and attachment names), or null
	 * @param millis how long to wait
	 * @return the mail, or null if none came
	 */
	public static MimeMessage waitForMail(String address, String contained, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			// Going through start() points the MAIL parameters at this server again on every poll.
			MimeMessage[] mails = start().getReceivedMessages();
			for (int i = 0; i < mails.length; i++) {
				// A null contained matches any mail to the address.
				if (isTo(mails[i], address) && (contained == null || text(mails[i]).indexOf(contained) >= 0)) {
					return mails[i];
				}
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** the mails to the address received so far */
	public static List mailsTo(String address) throws Exception {
		List result = new ArrayList();
		MimeMessage[] mails = start().getReceivedMessages();
		for (int i = 0; i < mails.length; i++) {
			if (isTo(mails[i], address)) {
				result.add(mails[i]);
			}
		}
		return result;
	}

	/**
	 * The decoded text parts of a mail, one after the other, followed by a line
	 * "attachment: name" per attachment and "content-id: id" per inline part.
	 * Parts are read as streams, so that no content handler is needed.
	 */
	public static String text(Part part) throws Exception {
		StringBuffer text = new StringBuffer();
		collect(part, text);
		return text.toString();
	}

	/** the decoded content of the attachment with the given file name, or null */
	public static byte[] attachment(Part part, String fileName) throws Exception {
		if (part.isMimeType("multipart/*")) {
			// The multipart is built from the data source, so its parts are parsed without a
			// content handler.
			MimeMultipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());
			for (int i = 0; i < multipart.getCount(); i++) {
				byte[] content = attachment(multipart.getBodyPart(i), fileName);
				if (content != null) {
					return content;
				}
			}
			return null;
		}
		// A part that is not multipart matches by file name only; a part without a file name never
		// matches, since equals(null) is false.
		return fileName.equals(part.getFileName()) ? read(part.getInputStream()) : null;
	}

	private static void collect(Part part, StringBuffer text) throws Exception {
		if (part.isMimeType("multipart/*")) {
			MimeMultipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());
			for (int i = 0; i < multipart.getCount(); i++) {
				collect(multipart.getBodyPart(i), text);
			}
			return;
		}
		String[] contentId = part.getHeader("Content-ID");
		if (contentId != null) {
			// Only the first Content-ID value is used, with its angle brackets, e.g. "content-id:
			// <image0>".
			text.append("content-id: ").append(contentId[0]).append('\n');
		}
		// Attachments are listed by name only, even text ones, so their content never enters the
		// text.
		if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			text.append("attachment: ").append(part.getFileName()).append('\n');
		} else if (part.isMimeType("text/*")) {
			// Decoded as UTF-8 whatever the part's declared charset.
			text.append(new String(read(part.getInputStream()), "UTF-8")).append('\n');
		}
	}

	private static boolean isTo(MimeMessage mail, String address) throws Exception {
		Address[] to = mail.getAllRecipients();
		// getAllRecipients may return null. Each address is compared as its whole string, ignoring
		// case.
		for (int i = 0; to != null && i < to.length; i++) {
			if (to[i].toString().equalsIgnoreCase(address)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free loopback port; the socket is closed at once, so
		// only the number is passed on.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName(HOST));
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
