/*
 * Handles the login form and dispatches on which submit parameter is present: log in, change LDAP
 * server, or just show the login page. Login authenticates either against the selected LDAP server
 * or locally. Every failure records one error in the session, waits five seconds on a shared lock,
 * and returns to the login page. A successful user may first be detoured to license acceptance,
 * or, for non-LDAP users only, to a forced password change or unread news; each detour parks the
 * user under "bean.temp_user". Otherwise the session is reset, and the user, locale and tracking
 * data are stored before forwarding to a system link or start page.
 */
package vkc.view.action;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCLicense;
import vkc.db.entities.VKCUser;
import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.exception.DisabledUserAccountException;
import vkc.exception.MaxAllowedUsersExceededException;
import vkc.exception.PasswordMismatchException;
import vkc.exception.UnknownUserException;
import vkc.ldap.VKCLdapUser;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.helper.LdapUserHelper;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.LoginForm;
import vkc.view.form.SysLinkForm;

public final class LoginAction extends Action 
{
    /**
     * This lock is static, so one object is shared by every request. Delays for failed logins
     * therefore run one after another, never in parallel.
     */
    private static Object wrongAuthenthication = new Object();

    public ActionForward execute(ActionMapping mapping, 
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws Exception
    {
    	LoginForm form = (LoginForm)actionForm;
    	
    	// If both submit parameters are present, login wins over the server change.
    	if(request.getParameter("action.login") != null)
    		return handleLoginAction(form, request);
    	
    	if(request.getParameter("action.change.ldapserver") != null)
    		return handleChangeLdapServerAction(form, request);
    	
		if(request.getLocale() == null) {
			VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
			setLocale(request, lang.getLocale());
		}
    	return new ActionForward(WebShare.getLoginPage(), false);
    }

    private ActionForward handleChangeLdapServerAction(LoginForm form, HttpServletRequest request)
    throws DBException
    {
    	
    	if(form.getUseLdap())
    	{
    		// When no server is selected yet, the first value of the HashMap becomes the default;
    		// HashMap does not define which entry that is. The server's base DN is then copied
    		// into the form for display.
    		HashMap ldapServers = form.getLdapServers();
    		if(ldapServers.size() > 0)
    		{
    			if(form.getSelectedLdapServerId() == null) {
    				VKCLdapServer[] ldapServerArray = (VKCLdapServer[])ldapServers.values().toArray(new VKCLdapServer[0]);
    				form.setSelectedLdapServerId(ldapServerArray[0].getLdapServerId());
    			}
        		VKCLdapServer selectedServer = (VKCLdapServer)ldapServers.get(form.getSelectedLdapServerId());
    			form.setLdapServerBaseDN(selectedServer.getBaseDN());
    		}
    	}
    	
    	return new ActionForward(WebShare.getLoginPage(), false);
    }
    
    private ActionForward handleLoginAction(LoginForm form, HttpServletRequest request)
    throws DBException
    {
        ActionForward forward;
        
		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();

		// The username is filtered and trimmed, but the password is only trimmed, so surrounding
		// spaces in a password are ignored.
		String username = VKCStringUtils.filterUnicodeChars(form.getUsername().trim());
		String password = form.getPassword().trim();

		VKCUser user = null;
		try {
			// The form flag alone picks the authentication path; the LDAP path needs the selected
			// server id.
			if(form.getUseLdap()) {
				user = LdapUserHelper.authenticate(username, password, form.getSelectedLdapServerId());
			}
			else {
				user = UserHelper.authenticate(username, password, request);
			}
		}
		catch(UnknownUserException e) {
			// Each catch block follows the same pattern: it adds one error keyed to a form field
			// or "general", stores it under Globals.ERROR_KEY in the session, and delays. It then
			// forwards to the login page without a redirect.
			errors.add("username", new ActionError("login.user.unknown"));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}
		catch(DisabledUserAccountException e) {
			errors.add("username", new ActionError("error.account.disabled"));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}
		catch(PasswordMismatchException e) {
			errors.add("password", new ActionError("error.password.mismatch"));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}
		catch(NamingException e) {
			errors.add("general", new ActionError("error.general", e.getMessage()));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}
		catch(UnsupportedEncodingException e) {
			errors.add("general", new ActionError("error.general", e.getMessage()));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}
		catch(NoSuchAlgorithmException e) {
			errors.add("general", new ActionError("error.general", e.getMessage()));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}
		catch(MaxAllowedUsersExceededException e)
		{
			// The locale is set only when the request has none, so the cap message can be
			// rendered.
			if(request.getLocale() == null) {
				VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
				setLocale(request, lang.getLocale());
			}
			errors.add("maxAllowedUsers", 
				   new ActionError("error.maxallowedusers.exceeded", e.getMessage()));
			session.setAttribute(Globals.ERROR_KEY, errors);
			delayResponse();
			forward = new ActionForward(WebShare.getLoginPage(), false);
			return forward;
		}

		VKCLicense license = VKCLicenseSerializer.retrieveActiveLicense();
		// The detour happens only when all three hold: license management is on, an active license
		// exists, and this user has not accepted it. A non-numeric parameter value makes parseInt
		// throw.
		if(Integer.parseInt(WebShare.getSysParameterValue("LICENSE", "EnableLicensemanagement", "0")) != 0
			&& license != null
			&& VKCLicenseSerializer.hasUserAcceptedLicense(user.getUserId(), license.getLicenseId()) == false)
		{
			request.getSession().setAttribute("bean.temp_user", user);
			forward = new ActionForward("/loginLicenseFrameset.do", false);
			return forward;
		}
		
		// LDAP users skip both the forced password change and the news detour.
		if(!(user instanceof VKCLdapUser)) {
                    if (!user.isPasswordChanged()) {
                            // The error stays in the session so the change-password page can show
                            // why the user was sent there.
                            errors.add("password.neverchanged", new ActionError("error.password.neverchanged"));
                            session.setAttribute(Globals.ERROR_KEY, errors);

                            request.getSession().setAttribute("bean.temp_user", user);
                            forward = new ActionForward("/loginChangePassword.do", false);
                            return forward;
                    }

                    if(VKCSysParameterSerializer.retrieveIntValue("NEWS", "EnableNews", 0) != 0
                            && user.hasUnreadNews()) {
                            request.getSession().setAttribute("bean.temp_user", user);
                            forward = new ActionForward("/showRecentNewsFrameset.do", false);
                            return forward;
                    }
                }

                // The timeout is stored in minutes and converted to seconds, so 30 gives 1800. A
                // null or 0 value leaves the container's default.
                if (user.getSessionTimeout() != null && user.getSessionTimeout().intValue() != 0) {
                    session.setMaxInactiveInterval(user.getSessionTimeout().intValue() * 60);
                }
		// Clearing runs after every detour check, so "bean.temp_user" only survives on the detour
		// branches.
		ServletUtils.removeSessionAttributes(session);

		Timestamp loginTime = new Timestamp(System.currentTimeMillis());
		user.setMostRecentLogin(loginTime);
		
		session.setAttribute("bean.user", user);
		session.setAttribute(Globals.LOCALE_KEY, user.getLanguage().getLocale());
		setLocale(request, user.getLanguage().getLocale());

		String log = user.getUserDescription();
		log += " logged in (userId = " + user.getUserId();
		// Integer division turns 1800 seconds into "30min"; an interval that is not a whole number
		// of minutes is rounded down.
		log += ", session timeout = " + session.getMaxInactiveInterval()/60 + "min)";
		VKCUserSerializer.saveMostRecentLogin(user.getUserId());
		VKCLogManager.infoLog(this, log);

		UserTrackingInfo bean = new UserTrackingInfo(user.getUserId(),
													 user.getLastnameLabel(),
													 request.getSession(),
													 request.getRemoteAddr(),
													 new Date(loginTime.getTime()));

		session.setAttribute("bean.user.tracking", bean);
		session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());
		
		// A system link carried by the form takes precedence over the user's view type.
		if(form.isSysLink()) {
			forward = new ActionForward(form.getSysLink());
		}
		else {
			// The functional and project views are used only while project management is enabled;
			// otherwise the category start page is used.
			if(PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled()) {
	    		forward = new ActionForward(SysLinkForm.getProcobaFunctionalSysLink());
	    	}
			else if(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled()) {
	    		forward = new ActionForward(SysLinkForm.getProcobaProjectSysLink());
	    	}
			else {
				// Category 1 is used unless the home category is above 1. A home category of 7
				// gives 7, while null, 0 or 1 give 1. Only this branch redirects.
				Integer startCategoryId = new Integer(1);
				if(user.getHomeCategoryId() != null && user.getHomeCategoryId().intValue() > 1)
					startCategoryId = user.getHomeCategoryId();
				forward = new ActionForward(SysLinkForm.getCategorySysLink(startCategoryId, "normalUserType") , true);
			}
		}
		
		return forward;
    }

    /**
     * The five-second sleep happens while holding the shared lock, so three simultaneous failures
     * finish after about 5, 10 and 15 seconds. An interruption just ends that wait early.
     */
    private final void delayResponse() {
		synchronized(wrongAuthenthication) {
				try {
						Thread.sleep(5000);
				}
				catch(InterruptedException e) {
				}
		}
    }
}
