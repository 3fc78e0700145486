package vkc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLContext;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.MailImage;
import vkc.misc.VKCLogManager;

/**
 * Sends mails over SMTP with JavaMail: a plain text and/or html text,
 * images embedded in the html text and file attachments. Port and SSL
 * settings of the mail server come from the MAIL system parameters.
 */
public class JavaMailUtils {

    private static final String TEXT_PLAIN = "text/plain; charset=utf-8";

    private static final String TEXT_HTML = "text/html; charset=utf-8";

    private static final String SSL_FACTORY = "vkc.messenger.mail.VKCSSLSocketFactory";


    /**
     * Sends a mail without embedded images.
     * @see #sendSMTPMail(String, String, String, String, String, Vector, String, Vector, String, String, String)
     */
    public void sendSMTPMail(String sender, String recepient, String subject,
            String asciiText, String htmlText,
            Vector files, String displayedFilename,
            String smtpServer, String smtpUsername, String smtpPassword)
        throws IllegalArgumentException, MessagingException, SendFailedException {

        sendSMTPMail(sender, recepient, subject, asciiText, htmlText,
                files, displayedFilename, null,
                smtpServer, smtpUsername, smtpPassword);
    }


    /**
     * Sends a mail.
     *
     * @param sender		address of the sender
     * @param recepient		address(es) of the receiver, separated by commas
     * @param subject		subject
     * @param asciiText		plain text, may be null
     * @param htmlText		html text, may be null
     * @param files			attachments (File objects or file paths), may be null
     * @param displayedFilename	name shown for a single attachment, may be null
     * @param images		MailImage objects; those whose "cid:" the html text
     * 						contains are embedded in the mail, may be null
     * @param smtpServer	host of the mail server
     * @param smtpUsername	user name, no authentication if empty
     * @param smtpPassword	password
     */
    public void sendSMTPMail(String sender, String recepient, String subject,
            String asciiText, String htmlText,
            Vector files, String displayedFilename, Vector images,
            String smtpServer, String smtpUsername, String smtpPassword)
        throws IllegalArgumentException, MessagingException, SendFailedException {

        if (StringUtils.isEmpty(smtpServer)) {
            throw new IllegalArgumentException("No mail server given");
        }
        if (StringUtils.isEmpty(sender)) {
            throw new IllegalArgumentException("No sender address given");
        }
        if (StringUtils.isEmpty(recepient)) {
            throw new IllegalArgumentException("No receiver address given");
        }

        int port = 25;
        boolean ssl = false;
        boolean untrustedCert = false;
        try {
            port = VKCSysParameterSerializer.retrieveIntValue("MAIL", "MailPort", 25);
            ssl = VKCSysParameterSerializer.retrieveIntValue("MAIL", "MailSsl", 0) != 0;
            untrustedCert = VKCSysParameterSerializer.retrieveIntValue("MAIL", "MailUntrustedCertificate", 0) != 0;
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", "Mail port and SSL settings not readable, using port 25 without SSL", ex);
        }
        boolean auth = !StringUtils.isEmpty(smtpUsername);
        String protocol = ssl ? "smtps" : "smtp";

        Properties props = new Properties();
        props.put("mail.transport.protocol", protocol);
        props.put("mail." + protocol + ".host", smtpServer);
        props.put("mail." + protocol + ".port", String.valueOf(port));
        props.put("mail." + protocol + ".auth", auth ? "true" : "false");
        props.put("mail." + protocol + ".connectiontimeout", "60000");
        props.put("mail." + protocol + ".timeout", "60000");
        if (ssl) {
            // JavaMail 1.4 would offer TLSv1 only, use the protocols of the JVM
            props.put("mail.smtps.ssl.protocols", getSSLProtocols());
        }
        if (ssl && untrustedCert) {
            props.put("mail.smtps.socketFactory.class", SSL_FACTORY);
            props.put("mail.smtps.socketFactory.fallback", "false");
        }
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recepient));
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        message.setSentDate(new Date());

        if (files == null || files.isEmpty()) {
            setText(message, asciiText, htmlText, images);
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart textPart = new MimeBodyPart();
            setText(textPart, asciiText, htmlText, images);
            mixed.addBodyPart(textPart);

            for (Iterator it = files.iterator(); it.hasNext();) {
                Object o = it.next();
                File file = (o instanceof File) ? (File) o : new File(o.toString());
                String name = file.getName();
                if (!StringUtils.isEmpty(displayedFilename) && files.size() == 1) {
                    name = displayedFilename;
                }
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
                filePart.setDisposition(Part.ATTACHMENT);
                filePart.setFileName(encode(name));
                mixed.addBodyPart(filePart);
            }
            message.setContent(mixed);
        }
        message.saveChanges();

        Transport transport = session.getTransport(protocol);
        try {
            if (auth) {
                transport.connect(smtpServer, port, smtpUsername, smtpPassword);
            } else {
                transport.connect(smtpServer, port, null, null);
            }
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
    }


    /**
     * Writes a stream to a new file in the given folder; the stream is
     * closed afterwards. An existing file is not overwritten, the new
     * file then gets a number in front of its name.
     *
     * @param in		the content
     * @param fileName	name of the file (without folders)
     * @param folder	folder of the file, the temporary folder if null
     * @return the file, or null if it could not be written
     */
    public File createAttachmentFile(InputStream in, String fileName, String folder) {
        File file = null;
        OutputStream out = null;
        try {
            File dir = new File(folder != null ? folder : System.getProperty("java.io.tmpdir"));
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            String name = StringUtils.isEmpty(fileName) ? "attachment" : new File(fileName).getName();
            file = new File(dir, name);
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, i + "_" + name);
            }

            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            out = null;
            return file;
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", "Creating the attachment file " + fileName + " failed", ex);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }


    // sets the text of a part: plain, html or both as alternatives
    private void setText(Part part, String asciiText, String htmlText, Vector images)
            throws MessagingException {
        if (htmlText == null) {
            part.setContent(asciiText == null ? "" : asciiText, TEXT_PLAIN);
        } else if (asciiText == null) {
            setHtml(part, htmlText, images);
        } else {
            MimeMultipart alternative = new MimeMultipart("alternative");
            MimeBodyPart plainPart = new MimeBodyPart();
            plainPart.setContent(asciiText, TEXT_PLAIN);
            alternative.addBodyPart(plainPart);
            MimeBodyPart htmlPart = new MimeBodyPart();
            setHtml(htmlPart, htmlText, images);
            alternative.addBodyPart(htmlPart);
            part.setContent(alternative);
        }
    }


    // sets the html text, with the images it refers to as related parts
    private void setHtml(Part part, String htmlText, Vector images) throws MessagingException {
        Vector used = new Vector();
        if (images != null) {
            for (Iterator it = images.iterator(); it.hasNext();) {
                MailImage image = (MailImage) it.next();
                if (image != null && htmlText.indexOf("cid:" + image.getContentId()) >= 0) {
                    used.add(image);
                }
            }
        }
        if (used.isEmpty()) {
            part.setContent(htmlText, TEXT_HTML);
            return;
        }

        MimeMultipart related = new MimeMultipart("related");
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setContent(htmlText, TEXT_HTML);
        related.addBodyPart(htmlPart);
        for (Iterator it = used.iterator(); it.hasNext();) {
            MailImage image = (MailImage) it.next();
            MimeBodyPart imagePart = new MimeBodyPart();
            imagePart.setDataHandler(new DataHandler(new FileDataSource(image.getFile())));
            imagePart.setContentID("<" + image.getContentId() + ">");
            imagePart.setDisposition(Part.INLINE);
            imagePart.setFileName(image.getFile().getName());
            related.addBodyPart(imagePart);
        }
        part.setContent(related);
    }


    // the SSL protocols the JVM enables by default, separated by blanks
    private String getSSLProtocols() {
        StringBuffer protocols = new StringBuffer();
        try {
            String[] names = SSLContext.getDefault().getDefaultSSLParameters().getProtocols();
            for (int i = 0; i < names.length; i++) {
                protocols.append(names[i]).append(' ');
            }
        } catch (Exception ex) {
            protocols.append("TLSv1.2");
        }
        return protocols.toString().trim();
    }


    // encodes non-ASCII file names
    private String encode(String name) {
        try {
            return MimeUtility.encodeText(name, "UTF-8", null);
        } catch (UnsupportedEncodingException ex) {
            return name;
        }
    }

}
