package vkc.administration.action;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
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

import vkc.administration.form.NewUserForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;

/**
 * This action class is used in the <em>newUser.jsp</em> template and handles the user's creation
 * in the system
 */
public final class NewUserAction extends Action {

    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/newUser.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        NewUserForm form = (NewUserForm) actionForm;
        VKCUser user = form.getUser();

        // Check if the logged in user has admin priviliges for creating a user
        if (!user.hasAdminPrivileges() && !user.getManageOwnUsers()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return(INFO_FORWARD);
        }

        // check the triggered action button
        if (request.getParameter("action.create.user") != null) {
            return this.handleCreateAction(form, request);
        } else if (request.getParameter("action.back") != null) {
            return this.handleBackAction(form, request);
        } else {
            return DEFAULT_FORWARD;
        }
    }

    /**
     * Handling of the 'Back' button
     *
     * @param form
     *            the newUserForm
     * @param request
     * @return action forward to the userList.jsp template
     */
    private ActionForward handleBackAction(NewUserForm form,
            HttpServletRequest request) {
        return(new ActionForward(
                "/templates/${template.name}/administration/userList.jsp"));
    }

    /**
     * Create a new user with the specified information
     *
     * @param form
     *            the newUserForm
     * @param request
     * @return action forward to the editUser.jsp template
     * @throws ServletException
     */
    private ActionForward handleCreateAction(NewUserForm form,
                                             HttpServletRequest request) throws ServletException {
        try {
            VKCUser user = form.getUser();

            // -- Create new user --

            // filter unicode chars
            String username = VKCStringUtils.filterUnicodeChars(form.getUsername());
            String firstname = VKCStringUtils.filterUnicodeChars(form.getFirstname());
            String lastname = VKCStringUtils.filterUnicodeChars(form.getLastname());
            String email = form.getEmail();

            // generate a random 8-character-string for the password
            String password = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());

            // Calculate the MD5 Hash of this random pw so we can use it for the VKCUser object
            byte[] md5Bytes = new StringBuilder(String.valueOf(username)).append(password).toString().getBytes("ISO-8859-1");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(md5Bytes);
            byte[] fingerPrint = digest.digest();

            // The Password hash is kept base64 encoded
            fingerPrint = VKCCoder.base64Encode(fingerPrint);
            String md5Password = new String(fingerPrint, "ISO-8859-1");

            // create the user object and set the parameters from the entry fields
            VKCUser newUser = new VKCUser();
            newUser.setEmail(email);
            newUser.setUser(username);
            newUser.setPassword(md5Password);
            newUser.setFirstname(firstname);
            newUser.setLastname(lastname);
            newUser.setTitle("");
            newUser.setCompany("");
            newUser.setDepartment("");
            newUser.setCity("");
            newUser.setZip("");
            newUser.setStreet("");
            newUser.setPhone("");
            newUser.setFax("");
            newUser.setMobile("");
            newUser.setHomepageURL("");
            newUser.setContactURL("");
            newUser.setShowEmail(true);
            newUser.setShowTree(false);
            newUser.setMessagingEnabled(true);
            newUser.setPasswordChanged(false);
            newUser.setAdminPrivileges(false);
            newUser.setManageOwnGroups(false);
            newUser.setManageOwnUsers(false);
            newUser.setManageOwnProxies(false);
            newUser.setCreated(new Timestamp(System.currentTimeMillis()));
            newUser.setLastChanged(new Timestamp(System.currentTimeMillis()));
            newUser.setAllowManageSystemViewType(form.isAllowManageSystemViewType());
            // set the selected system view type id
            newUser.setSystemViewTypeId(form.getSelectedSystemViewTypeId());

            // set the selected state for the account switch
            newUser.setAccountValid(form.isAccountActive());
            if (newUser.getAccountValid()) {
                // set the account validity time, if there was specified any
                String from = form.getValidFrom();
                String until = form.getValidUntil();

                if (!StringUtils.isEmpty(from)) {
                    Date d = DateUtils.parseDate(from);
                    newUser.setValidFrom(new Timestamp(d.getTime()));
                } else {
                    newUser.setValidFrom(null);
                }

                if (!StringUtils.isEmpty(until)) {
                    // set the time to one second before the next day to include the day in the range - otherwise we'd end with e.g.
                    // valid from: 2008-08-01 00:00:00
                    // valid until: 2008-08-05 00:00:00
                    // but the timestamp at 2008-08-05 12:00:00 would be excluded although this should be valid for '08-05
                    Date d = DateUtils.parseDate(until);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    newUser.setValidUntil(new Timestamp(c.getTimeInMillis()));
                } else {
                    newUser.setValidUntil(null);
                }

            } else {
                newUser.setValidFrom(null);
                newUser.setValidUntil(null);
            }
            newUser.setCreatorId(user.getUserId());
            newUser.setLastChangerId(user.getUserId());
            newUser.setPasswordChanged(false);

            newUser.setLanguage(VKCLanguageSerializer.getLanguage(form.getSelectedLanguageId()));

            // send an email to the user to notify about the password created for him
            try {
                // Collect all the system parameters necessary to send the email
                String senderAddr = VKCSysParameterSerializer.retrieveValue("MAIL", "AdminEmail", "");
                String smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");
                String smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");
                String smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");

                String vkc_rootURL = WebShare.getRootURL();
                vkc_rootURL += WebShare.getContextPath();

                // Retrieve the subjectline of the the email from the application resources, so they can be localized
                String subject = WebShare.resources.getMessage(newUser.getLanguage().getLocale(), "vkc.newuser");

                String recepient = VKCStringUtils.decodeXmlEntities(newUser.getEmail());

                // -- Setting up the template stuff...--

                // parser for the ASCII Mailmessage
                TemplateParser asciiTemplate = TemplateParser.getTemplateParser();

                // parser for the html multipart message
                TemplateParser htmlTemplate = TemplateParser.getTemplateParser();

                // populate the Context with all Objects the templates might use
                HashMap context = new HashMap();
                context.put("adminEmail", senderAddr);
                context.put("homepage", vkc_rootURL);
                context.put("newuser", newUser);
                context.put("fullname", VKCStringUtils.filterUnicodeChars(new StringBuilder(String.valueOf(newUser.getFirstname())).append(" ").append(newUser.getLastname()).toString()));
                context.put("password", password);
                context.put("dateutils", new DateUtils());
                context.put("resources", new ResourceInfo(WebShare.resources, newUser.getLanguage().getLocale()));
                context.put("vkcstringutils", new VKCStringUtils());
                context.put("template", newUser.getTemplate().getName());


                // Pass the context on to the Parser objects
                asciiTemplate.setContextData(context);
                htmlTemplate.setContextData(context);

                // -- preparing the actual mail...--

                // get evaluated template text
                String asciiPath = "templates/${template.name}/velocitytemplates/mail/newuser_notification.plain";
                String htmlPath = "templates/${template.name}/velocitytemplates/mail/newuser_notification.html";

                String asciiText = asciiTemplate.createString(ServletUtils.replacePathVars(asciiPath, newUser));
                String htmlText = htmlTemplate.createString(ServletUtils.replacePathVars(htmlPath, newUser));

                // MailUtils-Objekt erstellen
                MailUtils m = new MailUtils(newUser);

                // send the notification email
                m.sendSMTPMailWithVKCLogo(senderAddr, recepient, subject, asciiText, htmlText, null, null, smtpServer, smtpUsername, smtpPassword);

            } catch (Exception e) {
                VKCLogManager.errorLog(this, "1", " - email sending failes: " + e.getMessage(), e);
                ActionErrors errors = new ActionErrors();
                errors.add("mailmessage.failure", new ActionError("vkc.administration.newuser.mailfailure"));
                request.setAttribute(Globals.ERROR_KEY, errors);

                return DEFAULT_FORWARD;
            }

            // Save the updated user properties
            VKCUserSerializer.saveUser(newUser);

            request.setAttribute("vkcinfo", "vkc.administration.newuser.created");
            return new ActionForward(
                    "/editUser.do?initialize=true&userId="
                    + newUser.getUserId(), false);

        } catch (Exception ex) {
            // turn the exception that occured into a servlet exception in
            // order to display a system exception
            // page
            throw new ServletException(ex);
        }

    }
}
