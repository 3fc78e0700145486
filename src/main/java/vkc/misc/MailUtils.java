/*
 * Sends SMTP mail through the inherited sendSMTPMail with a logo image attached. The logo path is
 * built from a template path, the current user and the web application root, and the resulting
 * image list is cached in the instance and reused for later sends. If the logo file is missing,
 * the list stays null, so the mail goes out without images and the lookup is tried again on the
 * next send.
 */
package vkc.misc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import vkc.db.entities.VKCUser;
import vkc.util.JavaMailUtils;
import vkc.util.ServletUtils;
import vkc.view.WebShare;

/**
 * This is a wrapper class for JavaMailUtils, defining specific constant
 * information for E-Mails that will be sent over the VKC. <br/>
 * e.g. the VKC logo image.
 *
 *
 */
public class MailUtils
extends JavaMailUtils {
    /**
     * The ${template.name} variable is filled in by ServletUtils.replacePathVars from the user.
     */
    private String vkcLogoPath = "templates/${template.name}/gfx/vkc-logo-blau.gif";
    private Vector images = null;
	private VKCUser user = null;

	private MailUtils() {
		super();
	}

	public MailUtils(VKCUser user) {
		super();
		this.user = user;
	}

    public void sendSMTPMailWithVKCLogo(String sender, String recepient, String subject,
            String asciiText, String htmlText,
            Vector files, String displayedFilename,
            String smtpServer, String smtpUsername, String smtpPassword)
		throws IllegalArgumentException, MessagingException, SendFailedException {

        // This must run first, because it fills the image list passed on below.
        this.initLogoImage();
        this.sendSMTPMail(sender, recepient, subject, asciiText, htmlText,
                        files, displayedFilename, this.images,
                        smtpServer, smtpUsername, smtpPassword);
    }

    private void initLogoImage() {
        if (this.images == null) {
            this.images = new Vector(1);
            MailImage mailImage = null;
            // the webapp folder may come without a trailing separator (Jetty's getRealPath)
            String logoPath = new File(WebShare.VKC_ROOT_PATH,
                    ServletUtils.replacePathVars(this.vkcLogoPath, user)).getPath();
            try {
                mailImage = new MailImage(logoPath, 0);
                this.images.add(mailImage);
            }
            catch (FileNotFoundException ex) {
                // Resetting to null lets the next send look for the file again.
                this.images = null;
                VKCLogManager.infoLog(this, "Logo image file:" + logoPath + " not found!");
            }
        }
    }

	/**
	 * Once a logo is cached, a new user no longer changes it.
	 */
	public void setUser(VKCUser user) {
		this.user = user;
	}

}
