/*
 * Logs in an anonymous guest without credentials. System parameters first decide whether guest
 * login is allowed and whether the user cap is reached. It then builds a guest user and may send
 * it to license acceptance. Otherwise it resets the session, picks a language from the request
 * locale, and stores the user, locale, view type and tracking bean in the session. Finally it
 * forwards either to a system link taken from request parameters or to the index page.
 */
package vkc.view.action;

import java.sql.Timestamp;
import java.util.Date;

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
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;

public class GuestLoginAction extends Action 
{
	public final ActionForward execute(ActionMapping mapping,
									   ActionForm form,
									   HttpServletRequest request,
									   HttpServletResponse response)
	throws DBException
	{
		ActionForward forward;
		
		// The default 0 means guest login stays off unless the parameter is set to a nonzero
		// value; the forward redirects to the login page.
		if(VKCSysParameterSerializer.retrieveIntValue("LOGIN", "EnableGuestLogin", 0) == 0) {
			forward = new ActionForward(WebShare.getLoginPage(), true);
			return forward;
		}
		
		// A cap of 0 or below means no limit. With a cap of 10 and 10 active users the guest is
		// refused, because this guest is not yet counted.
		int maxAllowedUsers = VKCSysParameterSerializer.retrieveIntValue("LOGIN", "MaxAllowedUsers", 0);
		int activeUsersCount = WebShare.getActiveUsers().length;
		if(maxAllowedUsers > 0 && activeUsersCount >= maxAllowedUsers)
		{
			// A locale is set only when the request has none, so the error message can be resolved
			// on the login page.
			if(request.getLocale() == null) {
				VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
				setLocale(request, lang.getLocale());
			}

			ActionErrors errors = new ActionErrors();
			errors.add("maxAllowedUsers", 
					   new ActionError("error.maxallowedusers.exceeded"));
			// Errors go into the session, not the request, because the redirect starts a new
			// request that would lose request attributes.
			request.getSession().setAttribute(Globals.ERROR_KEY, errors);
			forward = new ActionForward(WebShare.getLoginPage(), true);
			return forward;
		}
		
		HttpSession session = request.getSession();

		VKCUser user = VKCUser.createGuestUser();
		VKCLicense license = VKCLicenseSerializer.retrieveActiveLicense();
		// Unlike a named login, any active license sends the guest to acceptance; the user is
		// parked as "bean.temp_user", not yet as "bean.user".
		if(Integer.parseInt(WebShare.getSysParameterValue("LICENSE", "EnableLicensemanagement", "0")) != 0
				&& license != null)
		{
			request.getSession().setAttribute("bean.temp_user", user);
			forward = new ActionForward("/loginLicenseFrameset.do", false);
			return forward;
		}
		// Clearing happens only after the license detour, so on that branch the parked user sits
		// alongside the old attributes.
		ServletUtils.removeSessionAttributes(session);

		if(request.getLocale() == null) {
			VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
			user.setLanguage(lang);
			setLocale(request, lang.getLocale());
		}
		else {
			// Only the language part of the locale is matched, so "de_AT" looks up "de". An
			// unknown code falls back to the default language.
			VKCLanguage lang = VKCLanguageSerializer.getLanguageByShortName(request.getLocale().getLanguage());
			if(lang != null) {
				user.setLanguage(lang);
				setLocale(request, lang.getLocale());								
			}
			else {
				lang =  VKCLanguageSerializer.getDefaultLanguage(); 
				user.setLanguage(lang);
				setLocale(request, lang.getLocale());								
			}
		}
		
		Timestamp loginTime = new Timestamp(System.currentTimeMillis());
		user.setMostRecentLogin(loginTime);
		
		session.setAttribute("bean.user", user);
		session.setAttribute(Globals.LOCALE_KEY, user.getLanguage().getLocale());

		String log = new StringBuilder("User 'guest' logged on in session ")
			.append(session.getId())
			.append(" with locale: ")
			.append(user.getLanguage().getLocale()).toString(); 			
			
		VKCLogManager.infoLog(this, log);

		UserTrackingInfo bean = new UserTrackingInfo(user.getUserId(),
				user.getLastnameLabel(),
				request.getSession(),
				request.getRemoteAddr(),
				new Date(loginTime.getTime()));

		session.setAttribute("bean.user.tracking", bean);
		session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());
		
		// The forward is not a redirect, and loginType is optional.
		if (isSysLink(request)) {
			forward = new ActionForward(getSysLink(request));
		}
		else {
			forward = new ActionForward("/index.jsp", true);
		}

		return forward;
	}	
	
	/**
	 * linkType=a and objectId=5 give "/sysLink.do?linkType=a&objectId=5".
	 */
	private String getSysLink(HttpServletRequest request) {
		return new StringBuilder("/sysLink.do?linkType=")
			.append(request.getParameter("linkType"))
			.append("&objectId=")
			.append(request.getParameter("objectId"))
			.append(request.getParameter("loginType") != null ? "&loginType=" + request.getParameter("loginType") : "")
			.toString();
	}
	
	private boolean isSysLink(HttpServletRequest request) {
		// An empty parameter value still counts as present; only absent parameters are rejected.
		if (request.getParameter("linkType") != null && 
			request.getParameter("objectId") != null) {
			return true;
		}
		return false;
	}
	
}
