/*
 * Handles a Struts admin page that builds a recipient list from users and groups and sends one
 * HTML and plain-text email to all of them over SMTP. execute first rejects non-admins, then picks
 * a handler by which submit parameter is present. The add and remove handlers edit the form's user
 * and group id arrays and then call synchronizeForm before redisplaying the page. The send handler
 * resolves those ids into addresses, builds and sends the message, and on success clears the lists
 * and resets the form through handleInitializeAction. Send failures go back to the mapping's input
 * page as Struts errors.
 */
package vkc.administration.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.administration.form.SendEmailForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;

public final class SendEmailAction extends Action {
    /**
     * Both forwards are built once per action instance and returned as is by the handlers; the
     * ${template.name} placeholder in the path is left in the string here.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/sendEmail.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param actionForm The ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if the application business logic throws an exception
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse response) throws Exception {     
        // The cast assumes the mapping always binds a SendEmailForm to this action; any other form
        // type throws ClassCastException.
        SendEmailForm form = (SendEmailForm)actionForm;
        VKCUser user = (VKCUser)form.getUser();
        
        /* check admin privileges */
        if (!user.hasAdminPrivileges()) {
            // Only the message key is stored; the info page is expected to resolve it. No handler
            // runs for a non-admin.
            request.setAttribute("vkcinfo", "vkc.info.access_denied" );
            return INFO_FORWARD;
        }

        /* check for action */
        if (request.getParameter("action.send.email")!=null)
            return handleSendEmailAction(mapping, form, request);
        // Buttons are tested in a fixed order, so if several parameters arrive together, sending
        // wins, then groups, then users. A request with none of them falls through to the
        // initialize handler.
        if (request.getParameter("action.add.groups")!=null)
            return handleAddGroupsAction(form, request);
        if (request.getParameter("action.remove.groups")!=null)
            return handleRemoveGroupsAction(form, request);
        if (request.getParameter("action.add.users")!=null)
            return handleAddUsersAction(form, request);
        if (request.getParameter("action.remove.users")!=null)
            return handleRemoveUsersAction(form, request);
        if (request.getParameter("action.add.activUsers")!=null)
            return handleAddActivUsersAction(form, request);
        // Toggling the editor toolbar changes no lists; the form is only synchronized and the page
        // is shown again.
        if (request.getParameter("action.toggle.tinymcetoolbar")!=null) {
            synchronizeForm(form);
            return DEFAULT_FORWARD;
        }
        return handleInitializeAction(form, request);
    }
    
    /**
     * Single point through which every handler refreshes the form's derived state after changing
     * its id arrays.
     */
    private void synchronizeForm(SendEmailForm form) {
        form.synchronizeForm();
    }

    /**
     * Handles action to remove selected users.
     */
    private ActionForward handleRemoveUsersAction(SendEmailForm form, HttpServletRequest request) throws Exception {
        // Each selected id is removed from a mutable copy of the current list, which is then
        // written back as a new array.
        Integer[] removeIds = form.getSelectedRemoveUserIds();
        List sendUserIds = new ArrayList(Arrays.asList(form.getSendUserIds()));
        for (int i=0; i<removeIds.length; i++) 
            if (sendUserIds.contains(removeIds[i]))
                sendUserIds.remove(removeIds[i]);
        form.setSendUserIds((Integer[])sendUserIds.toArray(new Integer[0]));
        synchronizeForm(form);
        return DEFAULT_FORWARD;
    }

    /**
     * Handles action to add selected users.
     */
    private ActionForward handleAddUsersAction(SendEmailForm form, HttpServletRequest request) throws Exception {
        // Appends each selected id not already present, keeping the existing order. For example,
        // current [3,5] plus selected [5,7] gives [3,5,7].
        Integer[] addIds = form.getSelectedAddUserIds();
        List sendUserIds = new ArrayList(Arrays.asList(form.getSendUserIds()));
        for (int i=0; i<addIds.length; i++) 
            if (!sendUserIds.contains(addIds[i]))
                sendUserIds.add(addIds[i]);
        form.setSendUserIds((Integer[])sendUserIds.toArray(new Integer[0]));
        synchronizeForm(form);
        return DEFAULT_FORWARD;
    }

    
    /**
     * Handles action to add all activ users.
     */
    private ActionForward handleAddActivUsersAction(SendEmailForm form, HttpServletRequest request) 
    throws DBException 
    {
        // Adds every user returned by retrieveValidUserInfos to the send list, skipping ids
        // already present. A DBException from the lookup propagates out unchanged.
        List sendUserIds = new ArrayList(Arrays.asList(form.getSendUserIds()));
        Object[] selectedAllValidUserInfos = VKCUserSerializer.retrieveValidUserInfos().toArray();
        // User ids are first copied into a plain array, then merged with the same
        // contains-then-add rule as handleAddUsersAction.
        Integer[] selectedAllValidUserIds = new Integer[selectedAllValidUserInfos.length];
        for (int i=0; i<selectedAllValidUserInfos.length; i++) 
          selectedAllValidUserIds[i] = ((UserInfo)selectedAllValidUserInfos[i]).getUserId();
		
		for (int i=0; i<selectedAllValidUserIds.length; i++) 
            if (!sendUserIds.contains(selectedAllValidUserIds[i]))
                sendUserIds.add(selectedAllValidUserIds[i]);
        form.setSendUserIds((Integer[])sendUserIds.toArray(new Integer[0]));
        synchronizeForm(form);
        return DEFAULT_FORWARD;
    }
    
    
    /**
     * Handles action to remove selected groups.
     */
    private ActionForward handleRemoveGroupsAction(SendEmailForm form, HttpServletRequest request) throws Exception {
        // Same value-based removal as handleRemoveUsersAction, applied to the group id list.
        Integer[] removeIds = form.getSelectedRemoveGroupIds();
        List sendGroupIds = new ArrayList(Arrays.asList(form.getSendGroupIds()));
        for (int i=0; i<removeIds.length; i++) 
            if (sendGroupIds.contains(removeIds[i]))
                sendGroupIds.remove(removeIds[i]);
        form.setSendGroupIds((Integer[])sendGroupIds.toArray(new Integer[0]));
        synchronizeForm(form);
        return DEFAULT_FORWARD;
    }
    
    /**
     * Handles action to add selected groups.
     */
    private ActionForward handleAddGroupsAction(SendEmailForm form, HttpServletRequest request) throws Exception {
        // Same order-preserving merge without duplicates as handleAddUsersAction, applied to the
        // group id list.
        Integer[] addIds = form.getSelectedAddGroupIds();
        List sendGroupIds = new ArrayList(Arrays.asList(form.getSendGroupIds()));
        for (int i=0; i<addIds.length; i++) 
            if (!sendGroupIds.contains(addIds[i]))
                sendGroupIds.add(addIds[i]);
        form.setSendGroupIds((Integer[])sendGroupIds.toArray(new Integer[0]));
        synchronizeForm(form);
        return DEFAULT_FORWARD;
    }

    /**
     * Handles action to send the email message.
     */
    private ActionForward handleSendEmailAction(ActionMapping mapping, SendEmailForm form, HttpServletRequest request) throws Exception {
        /* get form values */
        VKCUser user = (VKCUser)form.getUser();
        // Sender and subject are filtered with filterUnicodeChars and then entity-decoded, so the
        // mail headers carry plain characters rather than XML entities.
        String sender = VKCStringUtils.decodeXmlEntities(VKCStringUtils.filterUnicodeChars(form.getSender()));
        String subject = VKCStringUtils.decodeXmlEntities(VKCStringUtils.filterUnicodeChars(form.getSubject()));
        
        // The HTML part and the text part start from the same form content. The HTML part stops
        // after entity decoding.
        String htmlContent = VKCStringUtils.filterUnicodeChars(form.getContent());
          htmlContent = VKCStringUtils.htmlFormatedText(htmlContent);
          htmlContent = VKCStringUtils.decodeXmlEntities(htmlContent);
        String textContent = VKCStringUtils.filterUnicodeChars(form.getContent());
          textContent = VKCStringUtils.htmlFormatedText(textContent);
          textContent = VKCStringUtils.decodeXmlEntities(textContent);
          // For the text part, newlines are encoded before removeHtmlTags and decoded after it, so
          // tag stripping runs on the encoded form. Named entities are also decoded here.
          textContent = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(textContent);
          textContent = VKCStringUtils.encodeNewLine(textContent);
          textContent = VKCStringUtils.removeHtmlTags(textContent);
          textContent = VKCStringUtils.decodeNewLine(textContent);

        
        /* get users */
        List addUsers = form.getAddUsers();
        List addGroups = form.getAddGroups();
        // Recipients are keyed by user id, so a user reached several ways gets one address.
        HashMap recepients = new HashMap();

        /* retrieve email addresses from users */
        for (int i=0; i<addUsers.size(); i++) {
          UserInfo u = (UserInfo)addUsers.get(i);
          // Directly chosen users are put without a check. Parsing happens before the try block,
          // so an address that fails to parse propagates out of the method rather than reaching
          // the catch clauses below.
          recepients.put(u.getUserId(), new InternetAddress(VKCStringUtils.decodeXmlEntities(u.getEmail())));
        }
        
        /* retrieve email addresses from groups */
        for (int i=0; i<addGroups.size(); i++) {
            GroupInfo g = (GroupInfo)addGroups.get(i);
            Integer[] ids = (Integer[])VKCGroupSerializer.getGroupUserIds(g.getGroupId()).toArray(new Integer[0]);
            for (int j=0; j<ids.length; j++) {
                // A group member already present is skipped. For example, user 4 chosen directly
                // and also in group 2 yields a single address, and one lookup per new member
                // fetches the email.
                if (!recepients.containsKey(ids[j])) {
                    recepients.put(ids[j], new InternetAddress(VKCStringUtils.decodeXmlEntities(VKCUserSerializer.retrieveUserInfo(ids[j]).getEmail())));
                }
            }
        }
        
        // Order of receivers follows the HashMap's iteration order, not the order in the form.
        InternetAddress[] receivers = (InternetAddress[])recepients.values().toArray(new InternetAddress[0]);    

        /* Properties for mail connections */
        String smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");      
		String smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");      
		String smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");      
        int smtpPort = VKCSysParameterSerializer.retrieveIntValue("MAIL", "MailPort", 25);      
        boolean smtpSSL = VKCSysParameterSerializer.retrieveIntValue("MAIL", "MailSsl", 0)==0 ? false : true;
        boolean smtpUntrustedCert = VKCSysParameterSerializer.retrieveIntValue("MAIL", "MailUntrustedCertificate", 0)==0 ? false : true;
        
        
        /* Send the message */
        try {
        
            // Final copies are needed so the anonymous Authenticator can capture the credentials.
            final String username = smtpUsername;
            final String password = smtpPassword;
            
            Authenticator auth = new Authenticator() {
              protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			  }
            };

            Properties props = new Properties();
            props = new Properties();
            if (smtpSSL) {
              // With SSL the smtps protocol and its mail.smtps.* keys are used; the keys must
              // match the protocol chosen, or the session ignores them.
              props.put("mail.transport.protocol", "smtps");
              if (smtpUntrustedCert) {
                  // The custom socket factory is used only when untrusted certificates are
                  // allowed. A fallback of false keeps JavaMail from retrying with a plain socket
                  // if the factory fails.
                  props.put("mail.smtps.socketFactory.class", "vkc.messenger.mail.VKCSSLSocketFactory");
                  props.put("mail.smtps.socketFactory.fallback", "false");
              }
              props.put("mail.smtps.host", smtpServer);
              props.put("mail.smtps.auth", "true");
              props.put("mail.smtps.port", String.valueOf(smtpPort));
            
            } else {
              props.put("mail.transport.protocol", "smtp");
              props.put("mail.smtp.host", smtpServer);
              props.put("mail.smtp.auth", "true");
              props.put("mail.smtp.port", String.valueOf(smtpPort));
            }
            
            Session session = Session.getInstance(props, auth);
            
            MimeMessage message = new MimeMessage(session);
            // Subject is encoded in UTF8 so non-ASCII characters survive in the header.
            message.setSubject(subject, "UTF8");
            message.setFrom(new InternetAddress(sender));

            
            // Set Recepients to BCC to protect the email addresses !
            if (receivers.length==1)
                message.addRecipient(Message.RecipientType.BCC, receivers[0]);
            else
                message.addRecipients(Message.RecipientType.BCC, receivers);
            
            // Plain text is added before HTML in the alternative part. By MIME convention clients
            // prefer the last part they can show, so HTML is preferred and text is the fallback.
            MimeBodyPart MbpText = new MimeBodyPart();
            MbpText.setContent(textContent, "text/plain; charset=utf-8");
            
            MimeBodyPart MbpHtml = new MimeBodyPart();
            MbpHtml.setContent(htmlContent,  "text/html; charset=utf-8");
            
            MimeMultipart MmpAlt = new MimeMultipart("alternative");
            MmpAlt.addBodyPart(MbpText);
            MmpAlt.addBodyPart(MbpHtml);
            
            // The alternative part is wrapped as the single body part of a related multipart,
            // which becomes the message content.
            MimeMultipart mmp = new MimeMultipart("related");
            MimeBodyPart mpbase = new MimeBodyPart();
            mpbase.setContent(MmpAlt);
            mmp.addBodyPart(mpbase);    

            message.setContent(mmp);  
            
            // getTransport picks smtp or smtps from mail.transport.protocol set above. connect
            // then passes host, port and credentials explicitly.
            Transport transport = session.getTransport();
            transport.connect(smtpServer, smtpPort, smtpUsername, smtpPassword);
            // getAllRecipients returns the BCC addresses too, so every receiver is delivered to
            // even though none appears in a visible header.
            transport.sendMessage(message, message.getAllRecipients()); 
            transport.close();          
            
            /* Empty recepient lists of mail form */
            form.setSendGroupIds(new Integer[0]);
            // Lists are cleared only after a successful send, so a failure keeps the recipient
            // selection for a retry.
            form.setSendUserIds(new Integer[0]);
            // Success falls through to handleInitializeAction below, which also resets sender,
            // subject and content.
            request.setAttribute("vkcinfo", "vkc.administration.sendEmail.success");         
                    
        } catch (SendFailedException e) {
        	// This clause must come before the MessagingException clause because
        	// SendFailedException is its subclass.
        	VKCLogManager.errorLog(this, "", e.getMessage(), e);
            /* set locale and message recources */
            Locale locale = user.getLanguage().getLocale();
            MessageResources mRes = form.getResources();
            
            /* write message and show errors */
            String msg = "<br>" + mRes.getMessage(locale, "vkc.administration.sendEmail.invalidAddress");
            // getInvalidAddresses may be null, in which case only the heading text is shown.
            // Addresses are joined with ", " and no separator after the last, so a and b give "a,
            // b".
            Address[] address = (Address[])e.getInvalidAddresses();
            if (address != null)
                for (int i=0; i < address.length; i++)
                   if (i == (address.length - 1)) 
                       msg += address[i].toString();
                   else
                       msg += address[i].toString() + ", ";
            ActionErrors errors = new ActionErrors();
            errors.add("mailmessage.failure", new ActionError("vkc.administration.sendEmail.mailfailure", msg));
            // Errors are stored under the standard Struts error attribute key, and the page is
            // forwarded, not redirected, to the mapping's input so the request attributes survive.
            request.setAttribute("org.apache.struts.action.ERROR", errors);
            return new ActionForward(mapping.getInput(), false);
        } catch (MessagingException e) {
        	// Any other mail error, including connection and authentication failures, shows its
        	// exception message in the same error slot.
        	VKCLogManager.errorLog(this, "", e.getMessage(), e);
            /* write message and show errors */
            String msg = "<br>" + e.getMessage();
            ActionErrors errors = new ActionErrors();
            errors.add("mailmessage.failure", new ActionError("vkc.administration.sendEmail.mailfailure", msg));
            request.setAttribute("org.apache.struts.action.ERROR", errors);
            return new ActionForward(mapping.getInput(), false);
        }       

        
        return handleInitializeAction(form, request);
    }

    /**
     * Handles non-existing action or the initialize action. 
     * 
     * @param form
     * @param request
     * @return the default forward
     */
    private ActionForward handleInitializeAction(SendEmailForm form, HttpServletRequest request) 
    throws Exception {
        synchronizeForm(form);
        // Sender defaults to the logged-in admin's email; subject and content are emptied, while
        // the recipient lists are left as they are.
        form.setSender(form.getUser().getEmail());
        form.setSubject("");
        form.setContent("");
        return DEFAULT_FORWARD;
    }


}
