/*
 * Handles the self-registration page. execute first checks the LOGIN/EnableUserRegistration system
 * parameter, then dispatches on which submit button is present: back, create, or neither.
 * handleCreateNewUserAction builds a VKCUser with a random password and stores only a hash of it.
 * It merges plain and HTML mail templates that carry the clear password and sends them. The user
 * is saved only after the mail call returns without an exception, so a failed mail leaves nothing
 * in the database.
 */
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
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.ServletUtils;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;
import vkc.view.form.RegisterNewUserForm;

public final class RegisterNewUserAction extends Action {

   /**
    * Registration form page, returned both after a successful creation and after a mail failure.
    */
   private ActionForward DEFAULT_FORWARD  = new ActionForward("/templates/${template.name}/common/RegisterNewUser.jsp");

   /**
    * Generic info page; the message key is passed in the "vkcinfo" request attribute.
    */
   private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

   public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
                throws Exception {

        // check if new user registration is enabled
        if (VKCSysParameterSerializer.retrieveIntValue("LOGIN", "EnableUserRegistration", 0) == 0) {
            // Registration counts as disabled unless the parameter holds a non-zero value; a
            // missing parameter falls back to 0.
            request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
            return INFO_FORWARD;
        }

      RegisterNewUserForm input = (RegisterNewUserForm)actionForm;

      // The presence of the button parameter is what matters, not its value; "true" makes this a
      // client redirect to the login page.
      if (request.getParameter("action.back") != null) {
            return new ActionForward(WebShare.getLoginPage(), true);
      }

      // handle create new user action
      if (request.getParameter("action.create.user") != null) {
         // With neither button present, the mapping's input page is shown again, as on the first
         // visit.
         return handleCreateNewUserAction(input, request);
      }

      return mapping.getInputForward();
   }


   /**
    * Creates a new user with a generated password, mails the password to the user
    * and saves the user once the mail has been sent.
    */
   private ActionForward handleCreateNewUserAction(RegisterNewUserForm inputForm, HttpServletRequest request)
                throws DBException, UnsupportedEncodingException, NoSuchAlgorithmException {
      // Null until the user object is built below; it is saved only if the mail step finishes
      // without an exception.
      VKCUser newUser = null;

      // cleanup username, firstname and lastname
      String username = VKCStringUtils.filterUnicodeChars(inputForm.getUsername());
      // Only username, first name and last name are filtered; the email address is taken unchanged
      // from the form.
      String firstname = VKCStringUtils.filterUnicodeChars(inputForm.getFirstname());
      String lastname = VKCStringUtils.filterUnicodeChars(inputForm.getLastname());
      String email = inputForm.getEmail();

      // Eight characters drawn from letters and digits using SecureRandom. This clear value exists
      // only in memory and in the mail context, never on the user object.
      String password = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());

        // The username acts as a salt: for user "anna" and password "x7Kp2qLm" the digest input is
        // the bytes of "annax7Kp2qLm". Characters outside ISO-8859-1 become '?' before hashing.
        byte[] pwdAsBytes = (username + password).getBytes("ISO-8859-1");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(pwdAsBytes);
        byte[] hash = md5.digest();
        hash = vkc.util.VKCCoder.base64Encode(hash);
        // The 16-byte MD5 digest is passed through VKCCoder and turned back into a String with the
        // same charset, so it can be stored as the password field.
        String md5Password = new String(hash, "ISO-8859-1");

      // create user
      newUser = new VKCUser();
      newUser.setEmail(email);
      newUser.setUser(username);
      newUser.setPassword(md5Password);
      newUser.setFirstname(firstname);
      newUser.setLastname(lastname);

      // remaining profile fields are left empty
      newUser.setTitle("");
      // Profile fields are set to empty strings rather than left unset, so every text column gets
      // a value.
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

      newUser.setShowEmail(Boolean.valueOf(true));
      newUser.setMessagingEnabled(Boolean.valueOf(true));
      // Messaging interval defaults to 15; passwordChanged false marks the generated password as
      // not yet replaced by the user.
      newUser.setMessagingTimePeriod(Integer.valueOf("15"));
      newUser.setPasswordChanged(Boolean.valueOf(false));

      // A self-registered account never receives any admin or self-management rights.
      newUser.setAdminPrivileges(Boolean.valueOf(false));
      newUser.setManageOwnGroups(Boolean.valueOf(false));
      newUser.setManageOwnUsers(Boolean.valueOf(false));
      newUser.setManageOwnProxies(Boolean.valueOf(false));

      newUser.setCreated(new Timestamp(System.currentTimeMillis()));
      newUser.setLastChanged(new Timestamp(System.currentTimeMillis()));
      newUser.setAccountValid(Boolean.valueOf(true));
      newUser.setValidFrom(null);
      newUser.setValidUntil(null);
      // Creator and last changer start as 1 and are overwritten with the new user's own id after
      // the first save.
      newUser.setCreatorId(Integer.valueOf(1));
      newUser.setLastChangerId(Integer.valueOf(1));


      // set language
      newUser.setLanguage(VKCLanguageSerializer.getLanguageByShortName("de"));

      // do not show tree in detailed view
      newUser.setShowTree(Boolean.valueOf(false));


      // send email notification to user
      try {
         // All mail work sits in one try block, so any exception here, including one from lookups
         // or template merging, aborts the registration.
         TemplateParser asciiTemplate = null;
         TemplateParser htmlTemplate = null;
         HashMap context = null;
         String asciiTemplateName = null;
         String htmlTemplateName = null;


         // Mail settings default to empty strings when the MAIL parameters are missing; how empty
         // values behave is left to MailUtils.
         String sender = VKCSysParameterSerializer.retrieveValue("MAIL", "AdminEmail", "");
         String smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");
         String smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");
         String smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");

         // Base link inserted into the mail as "homepage".
         String vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();

         // create mail message subject
         String subject = WebShare.resources.getMessage(newUser.getLanguage().getLocale(), "vkc.newuser");

         // The stored address may hold XML entities, so it is decoded before it is used as the
         // SMTP recipient.
         String recipient = VKCStringUtils.decodeXmlEntities(newUser.getEmail());

         // Both parsers get the same context map, so the plain and HTML mails show identical data,
         // including the clear password.
         asciiTemplate = TemplateParser.getTemplateParser();
         htmlTemplate = TemplateParser.getTemplateParser();
         context = new HashMap();
         context.put("adminEmail", sender);
         context.put("homepage", vkc_rootURL);
         context.put("newuser", newUser);
         // Built separately from the already filtered name fields and filtered again, because the
         // joined name is new text.
         context.put("fullname", VKCStringUtils.filterUnicodeChars((String)newUser.getFirstname() + " " + (String)newUser.getLastname()));
         context.put("password", password);
         context.put("dateutils", new DateUtils());
         context.put("resources", new ResourceInfo(WebShare.resources, newUser.getLanguage().getLocale()));
         context.put("vkcstringutils", new VKCStringUtils());
         context.put("template", newUser.getTemplate().getName());

         asciiTemplate.setContextData(context);
         htmlTemplate.setContextData(context);

         // get templates
         asciiTemplateName = "templates/${template.name}/velocitytemplates/mail/newuser_notification.plain";
         // The ${template.name} placeholder is resolved against the new user by replacePathVars
         // before the template is loaded.
         htmlTemplateName = "templates/${template.name}/velocitytemplates/mail/newuser_notification.html";

         // merge templates with the context data
         String asciiMessage = asciiTemplate.createString(ServletUtils.replacePathVars(asciiTemplateName, newUser));
         String htmlMessage = htmlTemplate.createString(ServletUtils.replacePathVars(htmlTemplateName, newUser));

         MailUtils mailUtils = new MailUtils(newUser);
         mailUtils.sendSMTPMailWithVKCLogo(sender, recipient, subject,
                           asciiMessage, htmlMessage,
                           null, null,
                           smtpServer, smtpUsername, smtpPassword);

      } catch (Exception ex) {
            // The exception is only logged; the user sees a generic error key instead.
            VKCLogManager.errorLog(this, "1", " - email sending failed!", ex);
            ActionErrors errors = new ActionErrors();
            errors.add("mailmessage.failure", new ActionError("vkc.administration.newuser.mailfailure"));
            // Stored under the Struts error key so the registration page can show the mail failure
            // message.
            request.setAttribute("org.apache.struts.action.ERROR", errors);

            // forward to default view
         return DEFAULT_FORWARD;
      }


      // save the user when mail has been sent
      VKCUserSerializer.saveUser(newUser);

      // set creator and lastchanger id's to new user
      newUser.setCreatorId(newUser.getUserId());
        // The first save must come before this, because the user's own id is read from it; the
        // second save stores the corrected creator and changer ids.
        newUser.setLastChangerId(newUser.getUserId());
        VKCUserSerializer.saveUser(newUser);

      // display info
        request.setAttribute("vkcinfo", "login.newuser.created");

      // Success also returns the registration page, now with the "login.newuser.created" info key
      // set.
      return DEFAULT_FORWARD;
   }

}
