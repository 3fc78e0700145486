package vkc.view.action;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;
import vkc.view.form.ForgotPasswordForm;

/**
 * A user can change his password, when he forgot his actual password. The system will
 * email him a new password, which is generated with some random characters.
 */
public final class ForgotPasswordAction extends Action
{
	// ================================================ INSTANCE VARIABLES

	/** The default forward for this action, which points to <code>ForgotPassword.jsp</code>. */
	private ActionForward DEFAULT_FORWARD                 = new ActionForward("/templates/${template.name}/common/ForgotPassword.jsp");

	// ===================================================== PUBLIC METHODS

    public ActionForward execute( ActionMapping mapping,
                                  ActionForm    actionForm,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws Exception
    {
        ForgotPasswordForm form = (ForgotPasswordForm) actionForm;

        // the back button ?
        if( request.getParameter( "action.back" ) != null )
            return new ActionForward( WebShare.getLoginPage(), true );


        if( request.getParameter( "action.send.password" ) != null )
            return handleSendPasswordAction( form, request);

        return DEFAULT_FORWARD;
    }

    // ============================================================== METHODS

    /**
     * This method performs the task to send out a password. It
     * generates random letters and numbers for the new password, stores the
     * MD5 digest of username and password and sends the new password by email to the
     * corresponding user.
     */
    private ActionForward handleSendPasswordAction( ForgotPasswordForm form,
                                                    HttpServletRequest request )
        throws DBException,
                UnsupportedEncodingException,
                NoSuchAlgorithmException
    {
        // get the user data
        String username = VKCStringUtils.filterUnicodeChars( form.getUsername() );
        String password = RandomStringUtils.random( 8, 0, 0, true, true, null, new SecureRandom() );

        // First create the md5 fingerprint of the password and the username
        byte[] md5Bytes = ( username + password ).getBytes( "ISO-8859-1" );
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update( md5Bytes );
        byte[] fingerPrint = digest.digest();

        // get base64 encoding
        fingerPrint = VKCCoder.base64Encode( fingerPrint );

        // the fingerprint becomes the new password
        String md5Password = new String( fingerPrint, "ISO-8859-1" );

        // retrieve the user
        VKCUser user = VKCUserSerializer.retrieveUser( username );
        user.setPassword( md5Password );
        user.setPasswordChanged( false );
        user.setLastChanged( new Timestamp( System.currentTimeMillis() ) );
        user.setLastChangerId( user.getUserId() );

        // now create the template URL by using the WebShare-root + contextpath
        try
        {
            String senderAddr = VKCSysParameterSerializer.retrieveValue( "MAIL", "AdminEmail", "" );
            String smtpServer = VKCSysParameterSerializer.retrieveValue( "MAIL", "MailServer", "" );
            String smtpUsername = VKCSysParameterSerializer.retrieveValue( "MAIL", "MailUsername", "" );
            String smtpPassword = VKCSysParameterSerializer.retrieveValue( "MAIL", "MailPassword", "" );
            String vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();
            String subject = WebShare.resources.getMessage( user.getLanguage().getLocale(), "vkc.changepassword" );
            String recepient = VKCStringUtils.decodeXmlEntities( user.getEmail() );

            // then create the template parser for both formats
            TemplateParser asciiTemplate = TemplateParser.getTemplateParser();
            TemplateParser htmlTemplate = TemplateParser.getTemplateParser();

            // fill up the context and the corresponding email message
            HashMap context = new HashMap();

            // fill the context
            context.put( "adminEmail", senderAddr );
            context.put( "homepage", vkc_rootURL );
            context.put( "username", VKCStringUtils.filterUnicodeChars( user.getUser() ) );
            context.put( "fullname", VKCStringUtils.filterUnicodeChars( user.getFirstname() + " " + user.getLastname() ) );
            context.put( "password", password );
            context.put( "resources", new ResourceInfo( WebShare.resources, user.getLanguage().getLocale() ) );
            context.put( "vkcstringutils", new VKCStringUtils() );
            context.put( "template", user.getTemplate().getName() );

            // fill create these parsers
            asciiTemplate.setContextData( context );
            htmlTemplate.setContextData( context );

            String asciiPath = "templates/${template.name}/velocitytemplates/mail/changepassword_notification.plain";
            String htmlPath = "templates/${template.name}/velocitytemplates/mail/changepassword_notification.html";

            String asciiText = asciiTemplate.createString( ServletUtils.replacePathVars( asciiPath, user ) );
            String htmlText = htmlTemplate.createString( ServletUtils.replacePathVars( htmlPath, user ) );

            // and send the confirmation email

            MailUtils m = new MailUtils(user);
            m.sendSMTPMailWithVKCLogo( senderAddr, recepient, subject, asciiText, htmlText, null, null, smtpServer, smtpUsername, smtpPassword);
        }
        catch( Exception e )
        {
            // in that case we can only inform the
            // administrator about this. Simply report the error via an error message
            // and return to this forward
            ActionErrors errors = new ActionErrors();

            errors.add( "mailmessage.failure", new ActionError( "vkc.administration.newuser.mailfailure" ) );
            request.setAttribute( Globals.ERROR_KEY, errors );

            VKCLogManager.errorLog( this, "1", " - email sending failed!", e );
            return DEFAULT_FORWARD;
        }

        // at the end, if nothing gone wrong save the user
        VKCUserSerializer.saveUser( user );
        request.setAttribute( "vkcinfo", "login.newpassword.created" );

        return DEFAULT_FORWARD;
    }
}
