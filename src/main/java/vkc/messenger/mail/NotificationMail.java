package vkc.messenger.mail;

import java.io.File;
import java.util.HashMap;

import vkc.db.entities.VKCLanguage;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.view.form.SysLinkForm;

/**
 * Base class of the mail notification threads (documents published,
 * expired and deleted). Holds the MAIL system parameters, the links into
 * the VKC used in the mails and the velocity template parsers.
 */
public abstract class NotificationMail extends Thread {

    protected boolean debug = false;

    protected MailManager mailManager = null;

    protected MailUtils mailUtils = null;

    /** address of the current mail's receiver */
    protected String recepient = null;

    /** language of the current mail's receiver */
    protected VKCLanguage language = null;

    /** root URL of the VKC web application (MAIL RootURL + context path) */
    protected String vkc_rootURL = "";

    /** appended to vkc_rootURL and followed by a category id */
    protected String catURL = "/sysLink.do?linkType=" + SysLinkForm.CATEGORY_LINK + "&objectId=";

    /** appended to vkc_rootURL and followed by a document id */
    protected String docURL = "/sysLink.do?linkType=" + SysLinkForm.DOCUMENT_LINK + "&objectId=";

    protected String senderAddr = null;

    protected String smtpServer = null;

    protected String smtpUsername = null;

    protected String smtpPassword = null;

    /** folder for temporary files (mail attachments), ends with a separator */
    protected String rootPath = null;

    protected TemplateParser plainTemplateParser = null;

    protected TemplateParser htmlTemplateParser = null;

    /** values of one document, handed to the templates */
    protected HashMap valueMap = null;


    /**
     * Reads the mail parameters and prepares the helpers.
     * @return false if the parameters could not be read
     */
    protected boolean init() {
        try {
            mailManager = MailManager.getMailManager();
            mailUtils = new MailUtils(null);
            readParameters();

            File tmpDir = new File(WebShare.VKC_ROOT_PATH, "WEB-INF" + File.separator + "tmp");
            if (!tmpDir.isDirectory() && !tmpDir.mkdirs()) {
                tmpDir = new File(System.getProperty("java.io.tmpdir"));
            }
            rootPath = tmpDir.getAbsolutePath() + File.separator;
            return true;
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", "Reading the mail parameters failed", ex);
            return false;
        }
    }


    /**
     * Tells whether mail notification is switched on (MAIL EnableMail,
     * "1" by default as in the system parameter defaults).
     * If so, the mail parameters are read again, so that changes of the
     * system parameters take effect without a restart.
     * @return true if mails are to be sent
     */
    public boolean isEnabled() {
        try {
            if (VKCSysParameterSerializer.retrieveIntValue("MAIL", "EnableMail", 1) == 0) {
                return false;
            }
            readParameters();
            return true;
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", "Reading the mail parameters failed", ex);
            return false;
        }
    }


    /**
     * Creates the parsers for the plain text and the html templates.
     * A parser that can not be created stays null.
     */
    protected void createTemplateParser() {
        // velocity is initialised once for all notification threads
        synchronized (NotificationMail.class) {
            try {
                plainTemplateParser = TemplateParser.getTemplateParser();
            } catch (Exception ex) {
                plainTemplateParser = null;
                VKCLogManager.errorLog(this, "", "Creating the template parser failed", ex);
            }
            try {
                htmlTemplateParser = TemplateParser.getTemplateParser();
            } catch (Exception ex) {
                htmlTemplateParser = null;
                VKCLogManager.errorLog(this, "", "Creating the template parser failed", ex);
            }
        }
    }


    private void readParameters() throws DBException {
        vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();
        senderAddr = VKCSysParameterSerializer.retrieveValue("MAIL", "AdminEmail", "");
        smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");
        smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");
        smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");
    }

}
