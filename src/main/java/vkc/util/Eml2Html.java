/*
 * Converts one MIME mail message into an HTML page. The message comes from an .eml file or an
 * already parsed MimeMessage, and each image or application part is written as a file into a
 * temporary directory. doEml2Html parses the file and hands it to message2Html, which reads the
 * Date, Subject, From, To and Reply-To headers. It then walks the content tree through
 * handleMultiPart, handleMixPart and the per-type handlers, which fill the instance fields, and
 * finally calls createHtmlFile to render those fields through a TemplateParser. A nested
 * message/rfc822 part is converted by a second instance that shares the loader and temporary
 * paths, and its rendered text is kept in attachedMessages. Collected lists are never cleared, so
 * each instance holds the state of a single conversion, and every failure is logged and swallowed
 * where it happens.
 */
package vkc.util;

import com.sun.mail.util.QPDecoderStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;

/**
 * class tu convert eml file to html file using mail2htmltemplate
 */
public class Eml2Html {

    /**
     * When true, progress and part contents are printed to standard out; nothing in this class
     * assigns it any other value.
     */
    private boolean debug = false;
    public static final String MIMETYPE_PLAIN = "text/plain";
    public static final String MIMETYPE_HTML = "text/html";
    public static final String MIMETYPE_IMAGE_GIF = "image/gif";
    public static final String MIMETYPE_IMAGE_JPEG = "image/jpeg";
    public static final String MIMETYPE_APPLICATION = "application/";
    public static final String MIMETYPE_MIX = "multipart/mixed";
    public static final String MIMETYPE_ALTERNATIVE = "multipart/alternative";
    public static final String MIMETYPE_RELATED = "multipart/related";
    public static final String MIMETYPE_DISPOSITION_ATTACHMENT = "attachment";
    public static final String MIMETYPE_MESSAGE = "message/rfc822";
    public static final String MIMETYPE_DISPOSITION_INLINE = "inline";
    public static final String MIMETYPE_HEADER_CONTENT_ID = "Content-Id";

    /**
     * Characters that are replaced by replaceStop inside inline image content ids, in the html as
     * well as in the cid_img keys, so that the id "a.b" is used everywhere as "aXb".
     */
    private static final char[] stopList = {'$', '.', '(', ')'};
    private static final char replaceStop = 'X';
    /**
     * Maps an original content id to its renamed form when an inline image is handled before any
     * html part exists; parseHtmlPart applies these pairs to html it parses later.
     */
    private HashMap replaceMap = null;

    /**
     * Defaults to the working directory; velocityTmpPath is computed from this default by the
     * field initialiser, so constructors that take a load path must recompute it.
     */
    private String velocityLoaderPath = new File("").getAbsolutePath();
    private String velocityTmpPath = velocityLoaderPath + "/tmp";
    private String templatefile = "mail2htmltemplate.html";
    /**
     * Always ends with a file separator, because output and attachment file names are appended to
     * it by plain string concatenation.
     */
    private String temporaryPath = null;
    private File tmpDir = null;
    private String outputFile = "index.html";

    private File emlFile = null;

    private String subject = null;
    private String from = null;
    private String fromAddress = null;
    /**
     * Each entry is a two-key map: addressForDisplay holds the full address with angle brackets
     * escaped, and emailAddress holds only the text between the brackets.
     */
    private HashMap[] to = null;
    private HashMap[] replyTo = null;
    /**
     * A single space is the placeholder for an absent value here and in the template context, as
     * with subject and the html and plain parts.
     */
    private String receivedDate = " ";
    /**
     * Numbers images that carry no file name: a first unnamed gif becomes "0.gif" and a following
     * unnamed jpeg becomes "1.jpg".
     */
    private int imgCount = 0;
    /**
     * These lists are created on first use, so null means that nothing of that kind was found.
     */
    private Vector attachment = null;
    private Vector imageattachment = null;
    private Vector attachedMessages = null;
    private String attachmentStr = " ";
    /**
     * Maps "cid" plus the possibly renamed content id to the image file's name; it feeds the
     * template context and decides which images are dropped from imageattachment.
     */
    private HashMap cid_img = null;
    private String htmlPart = null;
    private String plainPart = null;

    /**
     * args[0] is the eml file and an optional args[1] is the template load path; with no arguments
     * the args[0] access throws and the exception is logged like any other failure.
     */
    public static void main(String[] args) {
        VKCLogManager.init("c:/temp/test_", ".log");
        VKCLogManager.setEnableLogging(true);
        VKCLogManager.setLogToConsole(true);
        try {
            if (args.length == 2) {
                new Eml2Html(new File(args[0]), args[1]).doEml2Html();
            } else {
                new Eml2Html(new File(args[0])).doEml2Html();
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(Eml2Html.class, "", ex.getMessage(), ex);
        }
    }

    /**
     * The file's existence is checked before the temporary directory is made, so a missing eml
     * file leaves no directory behind.
     */
    public Eml2Html(File emlFile, String loadPath) throws IOException {
        velocityLoaderPath = loadPath;
        velocityTmpPath = (velocityLoaderPath + "/tmp");
        this.emlFile = emlFile;
        if (!emlFile.exists()) {
            throw new IOException("Eml2Html: Eml file " + emlFile.getName() + " does not exist!");
        }
        // The directory is created under the system temporary directory with a unique "eml...tmp"
        // name.
        this.tmpDir = this.createTempDir("eml", "tmp", null);
        this.temporaryPath = this.tmpDir.getCanonicalPath() + File.separator;
        if (debug) {
            System.out.println("Using temporary path:" + temporaryPath);
        }
    }

    /**
     * Keeps the default load path, the working directory, for templates.
     */
    public Eml2Html(File emlFile) throws IOException {
        this.emlFile = emlFile;
        if (!emlFile.exists()) {
            throw new IOException("Eml2Html: Eml file " + emlFile.getName() + " does not exist!");
        }
        this.tmpDir = this.createTempDir("eml", "tmp", null);
        this.temporaryPath = this.tmpDir.getCanonicalPath() + File.separator;
    }

    /**
     * Used for nested messages: there is no eml file and no directory of its own, so image and
     * attachment files go into the given temporaryPath and getDirectory returns null; only
     * message2Html and the rendering methods apply.
     */
    public Eml2Html(String loadPath, String temporaryPath) {
        velocityLoaderPath = loadPath;
        velocityTmpPath = (velocityLoaderPath + "/tmp");
        this.temporaryPath = temporaryPath;

    }

    /**
     * Writes the page as index.html inside the temporary directory.
     */
    public void doEml2Html() {
        try {
            Properties properties = System.getProperties();
            // The session is built from the JVM system properties, and getDefaultInstance returns
            // the JVM-wide default session.
            Session session = Session.getDefaultInstance(properties, null);
            InputStream in = new FileInputStream(emlFile);
            // The MimeMessage constructor parses the whole stream, which is why the stream can be
            // closed straight afterwards.
            MimeMessage message = new MimeMessage(session, in);
            in.close();
            message2Html(message, outputFile);
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * A null outputFile collects the message into the fields without writing anything;
     * handleMessage relies on this for nested messages and then calls createMessageContent.
     */
    public void message2Html(MimeMessage message, String outputFile) {
        try {
            String header[] = message.getHeader("Date");
            if (header != null && header.length > 0) {
                receivedDate = header[0];
            }
            subject = message.getSubject();
            if (subject == null) {
                subject = " ";
            }
            if (debug) {
                System.out.println("Subject: " + subject);
            }
            try {
                // The first From address is turned into text, such as "Name <box>"; here starti is
                // 5 and endi is 9, so fromAddress becomes "box".
                from = "" + message.getFrom()[0];
            } catch (AddressException ae) {
                from = "";
            }
            // With a '<' but no '>', fromAddress is left unassigned; with no '<' at all, the whole
            // text serves as the address.
            int starti = from.indexOf('<');
            if (starti >= 0) {
                int endi = from.indexOf('>');
                if (endi > 0) {
                    fromAddress = from.substring(starti + 1, endi);

                }
            } else {
                fromAddress = from;
            }
            // The brackets are escaped only after fromAddress has been extracted, because the
            // extraction searches for the raw brackets.
            from = from.replaceAll("<", "&lt;");
            from = from.replaceAll(">", "&gt;");
            if (debug) {
                System.out.println("From: " + from);
            }
            // JavaMail returns null when there is no To header, and getReplyTo falls back to the
            // From addresses when there is no Reply-To header.
            Address[] addrs = message.getRecipients(Message.RecipientType.TO);
            Address[] replyToAddrs;
            try {
                replyToAddrs = message.getReplyTo();
            } catch (AddressException ae) {
                replyToAddrs = null;
            }
            // An empty array, rather than null, is stored when there are no recipients, so the
            // template always gets an array.
            if (addrs != null) {
                to = new HashMap[addrs.length];
                for (int i = 0; i < addrs.length; i++) {
                    String address = addrs[i].toString();
                    String str = address.replaceAll("<", "&lt;");
                    str = str.replaceAll(">", "&gt;");
                    // The search runs on the unescaped text; without brackets, emailAddress is the
                    // whole address text.
                    starti = address.indexOf('<');
                    if (starti >= 0) {
                        int endi = address.indexOf('>');
                        if (endi > 0) {
                            address = address.substring(starti + 1, endi);
                        }
                    }
                    to[i] = new HashMap(2);
                    to[i].put("addressForDisplay", str);
                    to[i].put("emailAddress", address);
                    if (debug) {
                        System.out.println("To: " + to[i].get("addressForDisplay").toString());
                    }
                }
            } else {
                to = new HashMap[0];
            }
            if (replyToAddrs != null) {
                replyTo = new HashMap[replyToAddrs.length];
                for (int i = 0; i < replyToAddrs.length; i++) {
                    String address = replyToAddrs[i].toString();
                    String str = address.replaceAll("<", "&lt;");
                    str = str.replaceAll(">", "&gt;");
                    starti = address.indexOf('<');
                    if (starti >= 0) {
                        int endi = address.indexOf('>');
                        if (endi > 0) {
                            address = address.substring(starti + 1, endi);
                        }
                    }
                    replyTo[i] = new HashMap(2);
                    replyTo[i].put("addressForDisplay", str);
                    replyTo[i].put("emailAddress", address);
                    if (debug) {
                        System.out.println("reply To: " + replyTo[i].get("addressForDisplay").toString());
                    }
                }
            } else {
                replyTo = new HashMap[0];
            }

            if (debug) {
                System.out.println("-----------------------------------");
            }

            if (debug) {
                System.out.println(message.getContentType());
            }
            // A multipart body is walked part by part, while a single html or plain body is taken
            // as it stands; a single html body is not passed through parseHtmlPart, so its whole
            // document is kept and its cid: references are left unchanged.
            Object obj = message.getContent();
            if (obj instanceof MimeMultipart) {
                this.handleMultiPart((MimeMultipart) obj);
            } else if (message.getContentType().toLowerCase().startsWith(MIMETYPE_HTML)) {
                this.htmlPart = message.getContent().toString();
            } else if (message.getContentType().toLowerCase().startsWith(MIMETYPE_PLAIN)) {
                this.plainPart = message.getContent().toString();
            }
            // Rendering comes last because it reads every field that the steps above have filled.
            if (outputFile != null) {
                this.createHtmlFile(outputFile);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * Dispatches each part on a lower-cased content-type prefix. A later plain or html part
     * overwrites an earlier one, so the last one in part order wins. multipart/related parts are
     * skipped together with everything nested in them, and types matched by no branch, such as
     * image/png, are ignored.
     */
    private void handleMultiPart(MimeMultipart mpart) {
        try {
            int k = mpart.getCount();
            for (int i = 0; i < k; i++) {
                BodyPart bpart = (BodyPart) mpart.getBodyPart(i);
                if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_PLAIN)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_PLAIN);
                    }
                    this.plainPart = this.handlePlainPart(bpart);
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_HTML)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_HTML);
                    }
                    this.htmlPart = this.handleHtmlPart(bpart);
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_RELATED)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_RELATED);
                    }
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_APPLICATION)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_APPLICATION);
                    }
                    this.handleApplicationPart(bpart);
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_MIX)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_MIX);
                    }
                    this.handleMixPart(bpart);
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_MESSAGE)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_MESSAGE);
                    }
                    this.handleMessage(bpart);
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_ALTERNATIVE)) {
                    if (debug) {
                        System.out.println(i + ":" + MIMETYPE_ALTERNATIVE);
                    }
                    this.handleAlternativePart(bpart);
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_IMAGE_GIF)) {
                    if (debug) {
                        System.out.println(i + ":" + "img");
                    }
                    this.handleImagePart(bpart, ".gif");
                } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_IMAGE_JPEG)) {
                    if (debug) {
                        System.out.println(i + ":" + "img");
                    }
                    this.handleImagePart(bpart, ".jpg");
                } else {
                    if (debug) {
                        System.out.println(i + ":" + "unknown!");
                    }
                }
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }


    /**
     * The display name is the text between the first two quotes of the first Content-Type header
     * containing a quote (matched case-sensitively). For message/rfc822; name="a.eml" the first
     * quote is at index 21, so substring(22) gives a.eml" and cutting at the next quote leaves
     * a.eml.
     */
    private void handleMessage(BodyPart bpart) {
        try {
            String messagename = null;
            Enumeration enm = bpart.getAllHeaders();
            while (enm.hasMoreElements()) {
                Header h = (Header) enm.nextElement();
                if (h.getName().startsWith("Content-Type") && h.getValue().indexOf('"') >= 0) {
                    messagename = h.getValue();
                    messagename = messagename.substring(messagename.indexOf('"') + 1, messagename.length());
                    messagename = messagename.substring(0, messagename.indexOf('"'));
                    break;
                }
            }
            Object obj = bpart.getContent();
            if (obj instanceof MimeMessage) {
                // The child instance shares only the loader and temporary paths, so its images
                // land in this instance's directory while its headers and lists stay separate.
                Eml2Html eml2html = new Eml2Html(this.velocityLoaderPath, this.temporaryPath);
                eml2html.message2Html((MimeMessage) obj, null);
                String messageContent = eml2html.createMessageContent();
                // A null result means that rendering the nested message failed, and that message
                // is then left out.
                if (messageContent != null) {
                    HashMap map = new HashMap(2);
                    if (messagename == null) {
                        messagename = " ";
                    }
                    map.put("name", messagename);
                    map.put("messageContent", messageContent);
                    if (this.attachedMessages == null) {
                        attachedMessages = new Vector(5);
                    }
                    attachedMessages.add(map);
                }
            }

        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * When the content is itself multipart it is walked by handleMultiPart; otherwise the single
     * part is treated according to its own content type, using the same prefixes as
     * handleMultiPart.
     */
    private void handleMixPart(BodyPart bpart) {
        try {
            Object obj = bpart.getContent();
            if (obj instanceof MimeMultipart) {
                this.handleMultiPart((MimeMultipart) obj);
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_PLAIN)) {
                this.plainPart = this.handlePlainPart(bpart);
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_HTML)) {
                this.htmlPart = this.handleHtmlPart(bpart);
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_RELATED)) {
                // related parts are skipped
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_APPLICATION)) {
                this.handleApplicationPart(bpart);
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_MIX)) {
                this.handleMixPart(bpart);
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_ALTERNATIVE)) {
                this.handleAlternativePart(bpart);
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_IMAGE_GIF)) {
                this.handleImagePart(bpart, ".gif");
            } else if (bpart.getContentType().toLowerCase().startsWith(MIMETYPE_IMAGE_JPEG)) {
                this.handleImagePart(bpart, ".jpg");
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * Alternatives are not chosen here: both the plain and the html version are kept, and
     * createHtmlFile prefers htmlPart whenever it is set.
     */
    private void handleAlternativePart(BodyPart bodyPart) {
        this.handleMixPart(bodyPart);
    }

    /**
     * When getContent yields a QPDecoderStream instead of a String, its toString is the class name
     * plus a hash code; such a part is decoded from the raw input stream with the platform charset
     * and bypasses parseHtmlPart. The method sets htmlPart itself and also returns it for the
     * caller's own assignment.
     */
    private String handleHtmlPart(BodyPart bodyPart) {
        try {
            String htmlStr = bodyPart.getContent().toString();
            if (htmlStr.startsWith("com.sun.mail.util.QPDecoderStream@")) {
                QPDecoderStream qp = new QPDecoderStream(bodyPart.getInputStream());
                byte[] strByte = new byte[qp.available()];
                qp.read(strByte);
                this.htmlPart = new String(strByte);
                if (debug) {
                    System.out.println("QUOTED-PRINTABLE decoded:\n" + this.htmlPart);
                }
            } else {
                this.htmlPart = parseHtmlPart(htmlStr);
            }
            if (debug) {
                System.out.println(this.htmlPart);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            // The caller assigns this null to htmlPart, so a failing html part clears any html
            // part collected before it.
            return null;
        }
        return this.htmlPart;
    }

    /**
     * Keeps only the body's inner html, with the head's style and script blocks put in front, then
     * applies the replaceMap renames and rewrites "cid:" references. For "<html><head><style
     * t>s</style></head><body bgcolor=x>Hi</body></html>", "<BODY>" is not found but "<BODY " is,
     * the '>' sits at 15 and "</BODY>" at 18, so the result is the style block followed by "Hi".
     */
    private String parseHtmlPart(String htmlPart) {
        int i = indexOfStringIgnoreCase(htmlPart, "<HTML>");
        int j = indexOfStringIgnoreCase(htmlPart, "<BODY>");
        if (j < 0) {
            j = indexOfStringIgnoreCase(htmlPart, "<BODY ");
        }
        // Cutting happens only when an exact "<HTML>" tag is present; otherwise, and also for an
        // html tag carrying attributes, the whole text is kept. The value 6 is the length of
        // "<HTML>".
        if (i >= 0 && j > 0) {
            String str = htmlPart.substring(i + 6, j);
            String style = this.getHtmlContent(str, "<STYLE ", "</STYLE>");
            // Only "<STYLE " with attributes and a bare "<SCRIPT>" are found. Because script is
            // prepended last, the order is script, then style, then body, and removeScripts drops
            // the script again when the page is rendered.
            String script = this.getHtmlContent(str, "<SCRIPT>", "</SCRIPT>");
            str = htmlPart.substring(j);
            i = str.indexOf('>');
            int k = indexOfStringIgnoreCase(str, "</BODY>");
            // str starts with "<BODY", so a found '>' is never at index 0; -1 means that the body
            // tag is never closed, and then null is returned.
            if (i <= 0) {
                return null;
            }
            // without a closing body tag take the rest of the document
            if (k < 0) {
                k = str.length();
            }
            htmlPart = str.substring(i + 1, k);
            if (style != null) {
                htmlPart = style + htmlPart;
            }
            if (script != null) {
                htmlPart = script + htmlPart;
            }
        }
        if (this.replaceMap != null && !this.replaceMap.isEmpty()) {
            for (Iterator itr = replaceMap.entrySet().iterator(); itr.hasNext();) {
                Map.Entry entry = (Map.Entry) itr.next();
                htmlPart = StringUtils.replaceToken(htmlPart, (String) entry.getKey(), (String) entry.getValue());
            }
        }
        // "cid:abc" becomes "$cidabc", the same text as the key "cidabc" that handleImagePart puts
        // into cid_img and that the rendering methods pass to the template.
        htmlPart = StringUtils.replaceToken(htmlPart, "cid:", "$cid");
        return htmlPart;
    }

    /**
     * Returns the html without its script blocks, so that the mail's scripts
     * don't run in the page (an unclosed one takes the rest of the html with it).
     */
    private String removeScripts(String html) {
        // The search restarts from the front after each cut, and the loop ends because each pass
        // removes at least the "<SCRIPT" text. For "a<script>x</script>b", i is 1, j is 9, so i +
        // j is 10 and the '>' is found at 18, giving "ab".
        for (int i = indexOfStringIgnoreCase(html, "<SCRIPT"); i >= 0; i = indexOfStringIgnoreCase(html, "<SCRIPT")) {
            int j = indexOfStringIgnoreCase(html.substring(i), "</SCRIPT");
            int k = j < 0 ? -1 : html.indexOf('>', i + j);
            html = html.substring(0, i) + (k < 0 ? "" : html.substring(k + 1));
        }
        return html;
    }

    /**
     * Returns the first index at which substring matches regardless of case, or -1 when it does
     * not fit; an empty substring matches at 0.
     */
    private int indexOfStringIgnoreCase(String string, String substring) {
        // char by char: the lower case of a whole string may be longer ("\u0130" becomes two chars)
        for (int i = 0; i + substring.length() <= string.length(); i++) {
            if (string.regionMatches(true, i, substring, 0, substring.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the text from the first opening tag through the end of the first closing tag, tags
     * included, or null when either tag is missing; any text between several blocks falls inside
     * the same span.
     */
    private String getHtmlContent(String html, String htmlTag, String htmlCloseTag) {
        String content = null;
        int i = indexOfStringIgnoreCase(html, htmlTag);
        int j = indexOfStringIgnoreCase(html, htmlCloseTag);
        if (i >= 0 && j > 0) {
            content = html.substring(i, j + htmlCloseTag.length());
        }
        return content;
    }

    /**
     * Returns the content's text, or null on failure, which the caller assigns to plainPart.
     */
    private String handlePlainPart(BodyPart bodyPart) {
        String plain = null;
        try {
            plain = bodyPart.getContent().toString();
            if (debug) {
                System.out.println(plain);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            return null;
        }
        return plain;
    }

    /**
     * The file is written before the disposition is checked, so an image without a disposition is
     * saved but never listed. "attachment" puts it in the attachment list, while "inline" also
     * records its content id so that the html can point to it. Callers ignore the result.
     */
    private boolean handleImagePart(BodyPart bodyPart, String filetype) {
        try {
            InputStream in = bodyPart.getInputStream();
            String fileName = bodyPart.getFileName();
            if (fileName == null) {
                fileName = this.imgCount + filetype;
                this.imgCount++;
            }
            File file;
            if ((file = createAttachmentFile(in, fileName, this.temporaryPath)) == null) {
                return false;
            }
            String disp = bodyPart.getDisposition();
            if (disp == null) {
                return false;
            }
            if (disp.indexOf(MIMETYPE_DISPOSITION_ATTACHMENT) >= 0) {
                if (this.imageattachment == null) {
                    imageattachment = new Vector(5);
                }
                this.imageattachment.add(fileName);
            } else if (disp.indexOf(MIMETYPE_DISPOSITION_INLINE) >= 0) {
                String[] ids = bodyPart.getHeader(MIMETYPE_HEADER_CONTENT_ID);
                if (ids != null && ids[0] != null) {
                    // Takes the text between the first '<' and the first '>', so "<a.b@h>" yields
                    // "a.b@h".
                    String cid = ids[0].substring(ids[0].indexOf('<') + 1, ids[0].indexOf('>'));
                    if (cid != null) {
                        String cidTmp = cid;
                        int stopCharIndex = -1;
                        // Each stop character found is replaced throughout, so "a.b$c" becomes
                        // "aXbXc"; stopCharIndex only records that at least one replacement took
                        // place.
                        for (int i = 0; i < stopList.length; i++) {
                            int strIndex = cid.indexOf(stopList[i]);
                            if (strIndex >= 0) {
                                cid = cid.replace(stopList[i], replaceStop);
                                stopCharIndex = strIndex;
                            }
                        }
                        // When html already exists, the rename is applied to it now, turning
                        // "$cida.b" into "$cidaXb"; otherwise it is stored for parseHtmlPart,
                        // which applies it before turning "cid:aXb" into "$cidaXb", and both
                        // orders end with the same text.
                        if (stopCharIndex >= 0) {
                            if (htmlPart != null) {
                                htmlPart = StringUtils.replaceToken(htmlPart, cidTmp, cid);
                            } else {
                                if (replaceMap == null) {
                                    replaceMap = new HashMap();
                                }
                                replaceMap.put(cidTmp, cid);
                            }
                        }
                    }
                    if (cid_img == null) {
                        cid_img = new HashMap();
                    }
                    // Only the file name is stored, with no directory, because the page and the
                    // image files share the temporary directory.
                    cid_img.put("cid" + cid, file.getName());
                }
                // Inline images are listed too; createHtmlFile later removes those whose cid key
                // occurs in the html.
                if (imageattachment == null) {
                    imageattachment = new Vector(5);
                }
                this.imageattachment.add(fileName);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    /**
     * The file is named after the part's file name, and the name is listed only when
     * createAttachmentFile returns a file.
     */
    private void handleApplicationPart(BodyPart bodyPart) {
        try {
            String type = bodyPart.getContentType();
            InputStream in = bodyPart.getInputStream();
            String fileName = bodyPart.getFileName();
            if (createAttachmentFile(in, fileName, this.temporaryPath) != null) {
                if (attachment == null) {
                    attachment = new Vector(5);
                }
                attachment.add(fileName);
            }
            if (debug) {
                System.out.println(type);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * Copies the stream in 8 KB chunks into tmp plus the file's bare name and returns that File,
     * or null when the file cannot be created.
     */
    private File createAttachmentFile(InputStream in, String fileName, String tmp) {
        File file = null;
        try {
            // keep attachment files inside the temporary directory
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            file = new File(tmp + fileName);
            // createNewFile returns false for an existing file, so the old one is deleted first;
            // two parts with the same name therefore leave only the later file, while the name is
            // listed twice.
            if (file.exists()) {
                file.delete();
            }
            if (!file.createNewFile()) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = in.read(buffer, 0, 8192)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            return file;
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
        return file;
    }

    /**
     * Puts the headers, one body text (html preferred over plain) and the attachment lists into
     * the template context under fixed keys, with a single space for a missing body, and writes
     * the page to temporaryPath plus outputFile. Keep the keys and steps in step with
     * createMessageContent, which builds the same context.
     */
    private void createHtmlFile(String outputFile) {
        try {
            TemplateParser tparser = null;
            if (velocityLoaderPath != null) {
                tparser = TemplateParser.getTemplateParserStandalone(velocityLoaderPath);
            } else {
                tparser = TemplateParser.getTemplateParserStandalone(new File("").getAbsolutePath());
            }
            tparser.setContextData("messagepartOnly", "0");
            tparser.setContextData("Subject", subject);
            tparser.setContextData("From", from);
            tparser.setContextData("FromAddress", fromAddress);
            tparser.setContextData("To", to);
            tparser.setContextData("replyto", replyTo);
            tparser.setContextData("receiveddate", receivedDate);
            if (htmlPart != null) {
                if (cid_img != null && imageattachment != null && !imageattachment.isEmpty()) {
                    for (Iterator itr = cid_img.entrySet().iterator(); itr.hasNext();) {
                        Map.Entry entry = (Map.Entry) itr.next();
                        // delete the image in list of attachment if it is already showed on main message content
                        if (htmlPart.indexOf((String) entry.getKey()) >= 0) {
                            imageattachment.remove(entry.getValue());
                        }
                    }
                }
                tparser.setContextData("htmlPart", removeScripts(htmlPart));
                tparser.setContextData("plainPart", " ");
            } else if (plainPart != null) {
                tparser.setContextData("htmlPart", " ");
                tparser.setContextData("plainPart", plainPart);
            } else {
                tparser.setContextData("htmlPart", " ");
                tparser.setContextData("plainPart", " ");
            }
            // attachmentStr stays a single space unless one of the two file lists is non-empty.
            if (attachment != null && !attachment.isEmpty()) {
                attachmentStr = "Attachments:";
                tparser.setContextData("Attachment", attachment);
            }
            if (imageattachment != null && !imageattachment.isEmpty()) {
                attachmentStr = "Attachments:";
                tparser.setContextData("ImageAttachment", imageattachment);
            }
            tparser.setContextData("Attachments", attachmentStr);
            if (attachedMessages != null && !attachedMessages.isEmpty()) {
                tparser.setContextData("AttachedMessages", attachedMessages);
            }
            // With inline images the template is rendered twice: first into a uniquely named file
            // in velocityTmpPath, then that file, named as "tmp/" plus its name relative to the
            // load path, is rendered to the output with cid_img in context. In that second pass
            // the "$cid" text from htmlPart stands as template text.
            if (cid_img != null) {
                tparser.setContextData(cid_img);
                // create temporary index files that have cid's changed
                File velocityTmpDir = new File(velocityTmpPath);
                if (!velocityTmpDir.exists()) {
                    // mkdir creates only the last level, so when the load path itself does not
                    // exist the single-pass branch below is used.
                    velocityTmpDir.mkdir();
                }
                if (velocityTmpDir.exists()) {
                    File tmpFile = File.createTempFile("eml_index", ".tmp", velocityTmpDir);
                    tparser.createFile(templatefile, velocityTmpDir.getCanonicalPath() + File.separator + tmpFile.getName());
                    tparser.createFile("tmp/" + tmpFile.getName(), this.temporaryPath + outputFile);
                    // The intermediate file is removed once the second pass has written the
                    // output.
                    tmpFile.delete();
                } else {
                    tparser.createFile(templatefile, this.temporaryPath + outputFile);
                }
            } else {
                if (debug) {
                    System.out.println("creating html file: " + this.temporaryPath + outputFile);
                }
                tparser.createFile(templatefile, this.temporaryPath + outputFile);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * Builds the same context as createHtmlFile but with messagepartOnly set to "1", and returns
     * the rendered text instead of writing a file, or null on failure; handleMessage calls it on a
     * child instance after message2Html.
     */
    private String createMessageContent() {
        try {
            TemplateParser tparser = null;
            if (velocityLoaderPath != null) {
                tparser = TemplateParser.getTemplateParserStandalone(velocityLoaderPath);
            } else {
                tparser = TemplateParser.getTemplateParserStandalone(new File("").getAbsolutePath());
            }
            tparser.setContextData("messagepartOnly", "1");
            tparser.setContextData("Subject", subject);
            tparser.setContextData("From", from);
            tparser.setContextData("FromAddress", fromAddress);
            tparser.setContextData("To", to);
            tparser.setContextData("replyto", replyTo);
            tparser.setContextData("receiveddate", receivedDate);
            if (htmlPart != null) {
                if (cid_img != null && imageattachment != null && !imageattachment.isEmpty()) {
                    for (Iterator itr = cid_img.entrySet().iterator(); itr.hasNext();) {
                        Map.Entry entry = (Map.Entry) itr.next();
                        // delete the image in list of attachment if it is already showed on main message content
                        if (htmlPart.indexOf((String) entry.getKey()) >= 0) {
                            imageattachment.remove(entry.getValue());
                        }
                    }
                }
                tparser.setContextData("htmlPart", removeScripts(htmlPart));
                tparser.setContextData("plainPart", " ");
            } else if (plainPart != null) {
                tparser.setContextData("htmlPart", " ");
                tparser.setContextData("plainPart", plainPart);
            } else {
                tparser.setContextData("htmlPart", " ");
                tparser.setContextData("plainPart", " ");
            }
            if (attachment != null && !attachment.isEmpty()) {
                attachmentStr = "Attachments:";
                tparser.setContextData("Attachment", attachment);
            }
            if (imageattachment != null && !imageattachment.isEmpty()) {
                attachmentStr = "Attachments:";
                tparser.setContextData("ImageAttachment", imageattachment);
            }
            tparser.setContextData("Attachments", attachmentStr);
            if (attachedMessages != null && !attachedMessages.isEmpty()) {
                attachmentStr = "Attachments:";
                tparser.setContextData("AttachedMessages", attachedMessages);
            }
            if (cid_img != null) {
                tparser.setContextData(cid_img);
                // create temporary index files that have cid's changed
                File velocityTmpDir = new File(velocityTmpPath);
                if (!velocityTmpDir.exists()) {
                    velocityTmpDir.mkdir();
                }
                // The same two-pass rendering as in createHtmlFile, except that the second pass
                // returns a string and the intermediate file is deleted before returning.
                if (velocityTmpDir.exists()) {
                    File tmpFile = File.createTempFile("eml_index", ".tmp", velocityTmpDir);
                    tparser.createFile(templatefile, velocityTmpDir.getCanonicalPath() + File.separator + tmpFile.getName());
                    String result = tparser.createString("tmp/" + tmpFile.getName());
                    tmpFile.delete();
                    return result;

                } else {
                    return tparser.createString(this.templatefile);
                }
            } else {
                if (debug) {
                    System.out.println("creating html String ");
                }
                return tparser.createString(this.templatefile);
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * The directory holding index.html and the attachment files, or null for an instance built
     * with the path-only constructor; nothing in this class deletes it.
     */
    public File getDirectory() {
        return this.tmpDir;
    }


    //**** create the temp directory
    private File createTempDir(String prefix, String suffix, File dir) {
        // Reserves a unique name by creating a temporary file, then deletes it and makes a
        // directory under that name; a null dir means the system temporary directory.
        File tempdir = null;
        try {
            if (dir == null) {
                tempdir = File.createTempFile(prefix, suffix);
            } else {
                tempdir = File.createTempFile(prefix, suffix, dir);
            }
            tempdir.delete();
            tempdir.mkdir();
        } catch (IOException ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
        return tempdir;
    }
}
