package vkc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.misc.TemplateParser;

/**
 * The command-line tool Eml2Html turns a mail file into index.html, with its
 * attachments beside it, in a new temporary folder (getDirectory()), from the
 * Velocity template mail2htmltemplate.html in the folder it is given.
 */
public class Eml2HtmlTest extends TestCase {

	public void testMultipartMailBecomesHtmlWithItsAttachment() throws Exception {
		byte[] pdf = "%PDF-1.4 attached report".getBytes("US-ASCII");
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
		mail.setFrom(new InternetAddress("alice@example.org", "Alice Sender"));
		mail.setRecipient(Message.RecipientType.TO, new InternetAddress("bob@example.org"));
		mail.setSubject("Quarterly report");
		MimeMultipart parts = new MimeMultipart("mixed");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Please find the report attached.", "us-ascii");
		parts.addBodyPart(text);
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(pdf, "application/pdf")));
		attachment.setFileName("report.pdf");
		attachment.setDisposition(MimeBodyPart.ATTACHMENT);
		parts.addBodyPart(attachment);
		MimeMessage forwarded = new MimeMessage(Session.getInstance(new Properties()));
		forwarded.setFrom(new InternetAddress("carol@example.org"));
		forwarded.setSubject("Draft figures");
		forwarded.setText("The draft figures are below.");
		forwarded.saveChanges();
		MimeBodyPart message = new MimeBodyPart();
		message.setContent(forwarded, "message/rfc822");
		parts.addBodyPart(message);
		mail.setContent(parts);
		mail.saveChanges();
		Eml2Html converter = convert(mail);

		String page = page(converter);
		assertTrue(page, page.indexOf("<title>Quarterly report</title>") >= 0);
		assertTrue(page, page.indexOf("Alice Sender &lt;alice@example.org&gt;") >= 0);
		assertTrue(page, page.indexOf("<a href=\"mailto:bob@example.org\">") >= 0);
		assertTrue(page, page.indexOf("<pre>Please find the report attached.</pre>") >= 0);
		assertTrue(page, page.indexOf("<a href=\"report.pdf\">report.pdf</a>") >= 0);
		assertTrue(page, page.indexOf("The draft figures are below.") >= 0);
		File stored = new File(converter.getDirectory(), "report.pdf");
		assertTrue("the attachment was not stored beside the page", stored.isFile());
		assertEquals(new String(pdf, "US-ASCII"), new String(Files.readAllBytes(stored.toPath()), "US-ASCII"));
	}

	public void testScriptsOfAnHtmlMailStayOutOfThePage() throws Exception {
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
		mail.setFrom(new InternetAddress("news@example.org"));
		mail.setSubject("Newsletter");
		mail.setContent("<html><head><script>var opened = true;</script></head><body><p>Spring offers: \u0130zmir</p>"
				+ "<script type=\"text/javascript\">count();</script><p>and \u0130stanbul</p></body></html>", "text/html; charset=UTF-8");
		mail.saveChanges();

		String page = page(convert(mail));
		assertTrue(page, page.indexOf("<p>Spring offers: \u0130zmir</p><p>and \u0130stanbul</p>") >= 0);
		assertTrue(page, page.toLowerCase().indexOf("<script") < 0);
	}

	/** writes the mail to a file and runs the tool on it */
	private Eml2Html convert(MimeMessage mail) throws Exception {
		// There is one Velocity per JVM, set up by whoever comes first: set it up the way
		// the web application does (templates in the webapp folder) and put the mail
		// template there, as TestConverterServer does.
		File webapp = TestWebapp.start();
		TemplateParser.getTemplateParser();
		Files.copy(new File(webapp, "WEB-INF/mail2htmltemplate.html").toPath(),
				new File(webapp, "mail2htmltemplate.html").toPath(), StandardCopyOption.REPLACE_EXISTING);

		File eml = File.createTempFile("mail", ".eml");
		FileOutputStream out = new FileOutputStream(eml);
		mail.writeTo(out);
		out.close();
		Eml2Html converter = new Eml2Html(eml, webapp.getPath());
		converter.doEml2Html();
		return converter;
	}

	private String page(Eml2Html converter) throws Exception {
		File html = new File(converter.getDirectory(), "index.html");
		assertTrue("no index.html in " + converter.getDirectory(), html.isFile());
		return new String(Files.readAllBytes(html.toPath()), "UTF-8");
	}
}
