package vkc.administration.action;

import java.security.MessageDigest;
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

import vkc.administration.form.ChangeUserPasswordForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;

public final class ChangeUserPasswordAction extends Action 
{
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/changeUserPassword.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        ChangeUserPasswordForm form = (ChangeUserPasswordForm)actionForm;
        VKCUser user = form.getUser();
    	
        // privilege check: you must be an administrator, a dedicated users admin or the creator of the user whose password should be changed
        if (!user.hasAdminPrivileges() && !user.isDedicatedUsersAdmin() && (form.getUserInfo() == null 
        	|| !user.getUserId().equals(form.getUserInfo().getCreatorId()))) 
        {
        	request.setAttribute("vkcinfo", "vkc.info.access_denied");
        	return INFO_FORWARD;
        }

        if (request.getParameter("action.change.password") != null)
        {
            return handleChangePasswordAction(form, request);
        }
        else if (request.getParameter("action.random.password") != null)
        {
            return handleGenerateRandomPasswordAction(form, request);
        }
        else if (request.getParameter("action.back") != null)
        {
            return new ActionForward(form.getRedirectPath(), true);
        }

    	return DEFAULT_FORWARD;
    }
    
    private ActionForward handleGenerateRandomPasswordAction(ChangeUserPasswordForm form, HttpServletRequest request) throws Exception
    {
        VKCUser user = form.getUser();
        VKCUser editUser = VKCUserSerializer.retrieveUser(form.getUserId());
        String username = editUser.getUser();
        String password = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());
        
        byte[] md5Bytes = (username + password).getBytes("ISO-8859-1");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(md5Bytes);
        byte[] fingerPrint = digest.digest();
        
        // base64 encode digest
        fingerPrint = VKCCoder.base64Encode(fingerPrint);
        String md5Password = new String(fingerPrint, "ISO-8859-1");
        editUser.setPassword(md5Password);
        editUser.setClearPassword(password);
        editUser.setPasswordChanged(false);
	    editUser.setPasswordChangedTs(new Timestamp(System.currentTimeMillis()));
        editUser.setLastChanged(new Timestamp(System.currentTimeMillis()));
        editUser.setLastChangerId(user.getUserId());
        
        // send an email to the user with login name and new password
        try 
        {
            String senderAddr = VKCSysParameterSerializer.retrieveValue("MAIL", "AdminEmail", "");
            String smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");
            String smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");
            String smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");
            
            String vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();

            String subject = WebShare.resources.getMessage(editUser.getLanguage().getLocale(), "vkc.changepassword");
            String recepient = VKCStringUtils.decodeXmlEntities(editUser.getEmail());

            TemplateParser asciiTemplate = TemplateParser.getTemplateParser();
            TemplateParser htmlTemplate = TemplateParser.getTemplateParser();
            HashMap context = new HashMap();
            context.put("adminEmail", senderAddr);
            context.put("homepage", vkc_rootURL);
            context.put("username", VKCStringUtils.filterUnicodeChars(editUser.getUser()));
            context.put("fullname", VKCStringUtils.filterUnicodeChars(editUser.getFirstname() + " " + editUser.getLastname()));
            context.put("password", password);
            context.put("resources", new ResourceInfo(WebShare.resources, editUser.getLanguage().getLocale()));
            context.put("vkcstringutils", new VKCStringUtils());
            context.put("template", editUser.getTemplate().getName());
            
            asciiTemplate.setContextData(context);
            htmlTemplate.setContextData(context);

            String asciiPath = "templates/${template.name}/velocitytemplates/mail/changepassword_notification.plain";
            String htmlPath = "templates/${template.name}/velocitytemplates/mail/changepassword_notification.html";
            String asciiText = asciiTemplate.createString(ServletUtils.replacePathVars(asciiPath, editUser));
            String htmlText = htmlTemplate.createString(ServletUtils.replacePathVars(htmlPath, editUser));
        	MailUtils m = new MailUtils(editUser);
            m.sendSMTPMailWithVKCLogo(senderAddr, recepient, subject, asciiText, htmlText, null, null, smtpServer, smtpUsername, smtpPassword);
        }
        catch (Exception e) 
        {
        	ActionErrors errors = new ActionErrors();
            errors.add("mailmessage.failure", new ActionError("vkc.administration.newuser.mailfailure"));
            request.setAttribute(Globals.ERROR_KEY, errors);
        	VKCLogManager.errorLog(this, "1", " - email sending failes: " + e.getMessage(), e);
            return DEFAULT_FORWARD;
        }
        
        VKCUserSerializer.saveUser(editUser);
        form.setPasswordChanged(true);

        // refresh the session user if the user has changed her own password
		if (user.getUserId().equals(editUser.getUserId()))		
			request.getSession().setAttribute("bean.user", editUser);
        
        return DEFAULT_FORWARD;
    }
    
    private ActionForward handleChangePasswordAction(ChangeUserPasswordForm form, HttpServletRequest request) throws Exception
    {
        VKCUser user = form.getUser();
        VKCUser editUser = VKCUserSerializer.retrieveUser(form.getUserId());
        String username = editUser.getUser();
        String newpassword = form.getNewpassword().trim();
        
        // generate digested password
        byte[] md5Bytes = (username + newpassword).getBytes("ISO-8859-1");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(md5Bytes);
        byte[] fingerPrint = digest.digest();
        
        // base64 encode digest
        fingerPrint = VKCCoder.base64Encode(fingerPrint);
        String md5Password = new String(fingerPrint, "ISO-8859-1");
        editUser.setPassword(md5Password);
        editUser.setClearPassword(newpassword);
        editUser.setPasswordChanged(false);
	    editUser.setPasswordChangedTs(new Timestamp(System.currentTimeMillis()));
        editUser.setLastChanged(new Timestamp(System.currentTimeMillis()));
        editUser.setLastChangerId(user.getUserId());
        
        // send an email to the user with login name and new password
        try 
        {
            String senderAddr = VKCSysParameterSerializer.retrieveValue("MAIL", "AdminEmail", "");
            String smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");
            String smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");
            String smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");
            
            String vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();

            String subject = WebShare.resources.getMessage(editUser.getLanguage().getLocale(), "vkc.changepassword");
            String recepient = VKCStringUtils.decodeXmlEntities(editUser.getEmail());

            TemplateParser asciiTemplate = TemplateParser.getTemplateParser();
            TemplateParser htmlTemplate = TemplateParser.getTemplateParser();
            HashMap context = new HashMap();
            context.put("adminEmail", senderAddr);
            context.put("homepage", vkc_rootURL);
            context.put("username", VKCStringUtils.filterUnicodeChars(editUser.getUser()));
            context.put("fullname", VKCStringUtils.filterUnicodeChars(editUser.getFirstname() + " " + editUser.getLastname()));
            context.put("password", newpassword);
            context.put("resources", new ResourceInfo(WebShare.resources, editUser.getLanguage().getLocale()));
            context.put("vkcstringutils", new VKCStringUtils());
            context.put("template", editUser.getTemplate().getName());
            
            asciiTemplate.setContextData(context);
            htmlTemplate.setContextData(context);

            String asciiPath = "templates/${template.name}/velocitytemplates/mail/changepassword_notification.plain";
            String htmlPath = "templates/${template.name}/velocitytemplates/mail/changepassword_notification.html";
            String asciiText = asciiTemplate.createString(ServletUtils.replacePathVars(asciiPath, editUser));
            String htmlText = htmlTemplate.createString(ServletUtils.replacePathVars(htmlPath, editUser));
        	MailUtils m = new MailUtils(editUser);
            m.sendSMTPMailWithVKCLogo(senderAddr, recepient, subject, asciiText, htmlText, null, null, smtpServer, smtpUsername, smtpPassword);
        }
        catch (Exception e) 
        {
        	ActionErrors errors = new ActionErrors();
            errors.add("mailmessage.failure", new ActionError("vkc.administration.newuser.mailfailure"));
            request.setAttribute(Globals.ERROR_KEY, errors);
        	VKCLogManager.errorLog(this, "1", " - email sending failes: " + e.getMessage(), e);
            return DEFAULT_FORWARD;
        }
        
        VKCUserSerializer.saveUser(editUser);
        form.setPasswordChanged(true);

        // refresh the session user if the user has changed her own password
		if (user.getUserId().equals(editUser.getUserId()))		
			request.getSession().setAttribute("bean.user", editUser);
        
        return DEFAULT_FORWARD;
    }
}
