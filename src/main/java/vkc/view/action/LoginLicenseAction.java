/*
 * Handles the license step of login, after a user is known but before the session is fully set up.
 * When a system parameter switches license management off, it shows an info page. Otherwise it
 * acts on the submit button that was pressed. Accepting finishes the login: guests get a language
 * taken from the browser, while other users may first be sent to change their password or read
 * news. The session is then refilled with the user, locale, tracking bean and view type, and the
 * user goes to a deep link, a project view or a start category. Declining drops the temporary
 * session data and returns to the login page.
 */
package vkc.view.action;

import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.ldap.VKCLdapUser;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.LoginLicenseForm;
import vkc.view.form.SysLinkForm;

public class LoginLicenseAction extends Action {

    /**
     * Page shown when the request carries neither the accept nor the decline button.
     */
    private ActionForward DEFAULT_FORWARD =
        new ActionForward("/templates/${template.name}/common/loginLicense.jsp");
    private ActionForward INFO_FORWARD =
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(
        ActionMapping mapping,
        ActionForm f,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {

        // The parameter defaults to "0", so a missing entry turns the action off. A non-numeric
        // value makes parseInt throw out of execute.
        if (Integer.parseInt(WebShare.getSysParameterValue(
            "LICENSE",
            "EnableLicensemanagement",
            "0")) == 0) {
            request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
            return INFO_FORWARD;
        }

        LoginLicenseForm form = (LoginLicenseForm) f;

        // A form without a user means no login is in progress, so the browser is redirected to the
        // login page.
        if (form.getUser() == null) {
            return new ActionForward(WebShare.getLoginPage(), true);
        }

        // Buttons are checked in order, so accept wins if both parameters are sent. A plain
        // request just shows the license page.
        if (request.getParameter("action.accept.license") != null)
            return handleAcceptLicenseAction(form, request);

        else if (request.getParameter("action.decline.license") != null)
            return handleDeclineLicenseAction(form, request);

        else
            return DEFAULT_FORWARD;
    }

    /**
     * Completes a login once the license is accepted. Guests take a short path. Other users pass
     * through the session timeout, session rebuild, login persistence and the choice of a start
     * page.
     */
    private ActionForward handleAcceptLicenseAction(LoginLicenseForm form, HttpServletRequest request) throws DBException {
        ActionErrors errors = new ActionErrors();
        HttpSession session = request.getSession();
        VKCUser user = form.getUser();

        // The guest path skips license saving, the password and news checks, the custom timeout
        // and the stored login time, and returns on its own.
        if (user.isGuestUser()) {
            // The session is cleared before the guest's attributes are set, so they are not
            // removed along with the rest.
            ServletUtils.removeSessionAttributes(session);
            
            // The browser locale's language code picks the language, e.g. "de" from de_DE. An
            // unknown code, or no locale at all, falls back to the default language.
            if (request.getLocale() == null) {
                VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
                user.setLanguage(lang);
                setLocale(request, lang.getLocale());
            }
            else {
                VKCLanguage lang = VKCLanguageSerializer.getLanguageByShortName(request.getLocale().getLanguage());
                if (lang != null) {
                    user.setLanguage(lang);
                    setLocale(request, lang.getLocale());
                }
                else {
                    lang = VKCLanguageSerializer.getDefaultLanguage();
                    user.setLanguage(lang);
                    setLocale(request, lang.getLocale());
                }
            }
            
            Timestamp loginTime = new Timestamp(System.currentTimeMillis());
            user.setMostRecentLogin(loginTime);
            
            session.setAttribute("bean.user", user);
            // Stored under the Struts locale key so message lookups use the user's language.
            session.setAttribute("org.apache.struts.action.LOCALE", user.getLanguage().getLocale());
            
            String log = new StringBuilder("User 'guest' logged on in session ").append(session.getId())
            .append(" with locale: ").append(user.getLanguage().getLocale()).toString();
            VKCLogManager.infoLog(this, log);
            
            // The tracking bean gets the same instant as the recorded login time.
            UserTrackingInfo bean = new UserTrackingInfo(user.getUserId(), user.getLastnameLabel(), request.getSession(), request.getRemoteAddr(), new Date(loginTime.getTime()));
            session.setAttribute("bean.user.tracking", bean);
            session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());
            
            // A pending deep link takes priority and is forwarded to without a redirect.
            if (form.isSysLink())
                return new ActionForward(form.getSysLink());

            return new ActionForward("/index.jsp", true);
        }
        
        // Only non-LDAP users have their license acceptance saved and face the password and news
        // checks.
        if ( !(user instanceof VKCLdapUser) ) { // VKC user
            VKCLicenseSerializer.saveUserLicense(user.getUserId(), form.getLicense().getLicenseId());

            //  password never changed check
            if ( !user.isPasswordChanged() ) {
                // The login stops here. The error goes into the session under the Struts error
                // key, and the user is handed to the password-change action as "bean.temp_user"
                // instead of "bean.user".
                errors.add("password.neverchanged", new ActionError("error.password.neverchanged"));
                session.setAttribute("org.apache.struts.action.ERROR", errors);
                request.getSession().setAttribute("bean.temp_user", user );
                return new ActionForward("/loginChangePassword.do", false);
            }
            
            // News interrupts the login only when the news feature parameter is non-zero and the
            // user has unread items.
            if (VKCSysParameterSerializer.retrieveIntValue("NEWS", "EnableNews", 0) != 0) {
                if ( user.hasUnreadNews() ) {
                    request.getSession().setAttribute("bean.temp_user", user );
                    return new ActionForward("/showRecentNewsFrameset.do", false);
                }
            }
        }
        
        // The stored timeout is in minutes, e.g. 30 becomes 1800 seconds. A null or 0 value keeps
        // the container's default.
        if (user.getSessionTimeout() != null && user.getSessionTimeout().intValue() != 0)
            session.setMaxInactiveInterval( user.getSessionTimeout().intValue() * 60 );

        // This runs after the timeout change and before the new attributes are set, so only
        // earlier values are cleared.
        ServletUtils.removeSessionAttributes(session);
        Timestamp loginTime = new Timestamp(System.currentTimeMillis());
        user.setMostRecentLogin(loginTime);
        
        session.setAttribute("bean.user", user);
        session.setAttribute("org.apache.struts.action.LOCALE", user.getLanguage().getLocale());
        setLocale(request, user.getLanguage().getLocale());
        
        String log = user.getUserDescription();
        log += " logged in (userId = " + user.getUserId();
        // The interval is converted back to minutes for the log, e.g. 1800 / 60 = 30.
        log += ", session timeout = " + (session.getMaxInactiveInterval() / 60) + "min)";
        VKCUserSerializer.saveMostRecentLogin(user.getUserId());
        VKCLogManager.infoLog(this, log);
        
        UserTrackingInfo bean = new UserTrackingInfo(user.getUserId(), user.getLastnameLabel(), request.getSession(), request.getRemoteAddr(), new Date(loginTime.getTime()));
        session.setAttribute("bean.user.tracking", bean);
        session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());
        
        // Destination order: deep link, then the functional or project view (only when project
        // management is on), then the start category.
        if (form.isSysLink())
            return new ActionForward(form.getSysLink());

        if (PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled())
            return new ActionForward(SysLinkForm.getProcobaFunctionalSysLink());

        if (PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled())
            return new ActionForward(SysLinkForm.getProcobaProjectSysLink());
        
        // A home category is used only when it is above 1. A null, 0, 1 or negative value gives
        // category 1, while 5 gives 5.
        Integer startCategoryId = new Integer(1);
        if (user.getHomeCategoryId() != null && user.getHomeCategoryId().intValue() > 1)
            startCategoryId = user.getHomeCategoryId();
        return new ActionForward(SysLinkForm.getCategorySysLink(startCategoryId, "normalUserType"), true);
    }
    
    /**
     * Decline removes only the pending error and the temporary user, then forwards to the login
     * page without a redirect.
     */
    private ActionForward handleDeclineLicenseAction(LoginLicenseForm form, HttpServletRequest request) {
        request.getSession().removeAttribute("org.apache.struts.action.ERROR");
        request.getSession().removeAttribute("bean.temp_user");
        return new ActionForward(WebShare.getLoginPage(), false);
    }
}
