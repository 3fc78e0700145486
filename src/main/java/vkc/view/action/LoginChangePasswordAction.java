/*
 * Struts action behind the change-password page shown during login, working on the user held in
 * its form. When the password is submitted, it stores a Base64 MD5 hash of user name plus new
 * password and saves the user. It then either sends the user to the news frameset, or finishes the
 * login in the session and picks a landing page. The back button clears the temporary login state
 * and returns to the login page.
 */
package vkc.view.action;

import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.util.VKCCoder;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.LoginChangePasswordForm;
import vkc.view.form.SysLinkForm;

public final class LoginChangePasswordAction extends Action 
{
	/**
	 * Returned when the request carries neither the change-password nor the back parameter, so the
	 * page is shown again.
	 */
	private ActionForward DEFAULT_FORWARD =  
		new ActionForward("/templates/${template.name}/common/ChangePassword.jsp");
	
	public ActionForward execute(ActionMapping mapping,
								 ActionForm actionForm,
								 HttpServletRequest request,
								 HttpServletResponse response)
	throws Exception
	{
		LoginChangePasswordForm form = (LoginChangePasswordForm)actionForm;
		VKCUser user = form.getUser();

		// Without a user in the form there is nothing to change, so the browser is redirected to
		// the login page.
		if(user == null) {
			return new ActionForward(WebShare.getLoginPage(), true);
		}
    	
		// The change-password parameter is checked first, so it wins if both buttons' parameters
		// are present.
		if(request.getParameter("action.change.password") != null)
			return handleChangePasswordAction(form, request);
		
		if(request.getParameter("action.back") != null) {
			request.getSession().removeAttribute(Globals.ERROR_KEY);
			request.getSession().removeAttribute("bean.temp_user");
			return new ActionForward(WebShare.getLoginPage(), false);
		}
    	
		return DEFAULT_FORWARD;
	}
	
	public ActionForward handleChangePasswordAction(LoginChangePasswordForm form, HttpServletRequest request)
	throws Exception
	{
		LoginChangePasswordForm loginForm = form;
		VKCUser user = loginForm.getUser();
		
		String username = user.getUser();
		// Trimming means leading and trailing spaces are never part of the hashed or stored
		// password.
		String newpassword = loginForm.getNewpassword().trim();

		// Base64-encoded MD5 hash of user name and new password
		byte[] md5Bytes = (username + newpassword).getBytes("ISO-8859-1");	
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.reset();
		digest.update(md5Bytes);
		byte[] fingerPrint = digest.digest();
		fingerPrint = VKCCoder.base64Encode(fingerPrint);
		String md5Password = new String(fingerPrint, "ISO-8859-1");
		
		user.setPassword(md5Password);
		user.setClearPassword(newpassword);
		user.setPasswordChanged(true);
		user.setPasswordChangedTs(new Timestamp(System.currentTimeMillis()));
		
		// Saved before the news check, so the new password persists even when login is diverted to
		// the news page.
		VKCUserSerializer.saveUser(user);
				
		HttpSession session = request.getSession();

                // News is off unless the NEWS/EnableNews parameter is nonzero, with 0 as the
                // default. When it is on and news is unread, the user is parked as the temporary
                // user and the rest of this login is skipped.
                if(VKCSysParameterSerializer.retrieveIntValue("NEWS", "EnableNews", 0) != 0
                        && user.hasUnreadNews()) {
                    request.getSession().removeAttribute(Globals.ERROR_KEY);

                    request.getSession().setAttribute("bean.temp_user", user);
                    return new ActionForward("/showRecentNewsFrameset.do", false);
                }

                // The timeout is in minutes and the servlet API wants seconds, so 30 becomes 1800.
                // Null or 0 keeps the container default.
                if (user.getSessionTimeout() != null && user.getSessionTimeout().intValue() != 0) {
                    session.setMaxInactiveInterval(user.getSessionTimeout().intValue() * 60);
                }
		ServletUtils.removeSessionAttributes(session);
		
		Timestamp loginTime = new Timestamp(System.currentTimeMillis());
		user.setMostRecentLogin(loginTime);
		
		session.setAttribute("bean.user", user);
		session.setAttribute(Globals.LOCALE_KEY, user.getLanguage().getLocale());
		setLocale(request, user.getLanguage().getLocale());

		String log = "User '" + user.getUser();
		log += "' logged in (userId = " + user.getUserId();
		// Integer division turns the interval back into minutes, so 1800 seconds logs as 30min.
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
		
		ActionForward forward;
		// A system link carried in the form takes precedence over the user's view type.
		if(loginForm.isSysLink()) {
			forward = new ActionForward(loginForm.getSysLink());
		}
		else {
			if(PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled()) {
	    		forward = new ActionForward(SysLinkForm.getProcobaFunctionalSysLink());
	    	}
			else if(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled()) {
	    		forward = new ActionForward(SysLinkForm.getProcobaProjectSysLink());
	    	}
			else {
				// Only a home category above 1 is used, so null, 0 or 1 all start in category 1.
				// Unlike the other targets, this one is a redirect.
				Integer startCategoryId = new Integer(1);
				if(user.getHomeCategoryId() != null && user.getHomeCategoryId().intValue() > 1)
					startCategoryId = user.getHomeCategoryId();
				forward = new ActionForward(SysLinkForm.getCategorySysLink(startCategoryId, "normalUserType") , true);
			}
		}
		
		return forward;
	}

}
