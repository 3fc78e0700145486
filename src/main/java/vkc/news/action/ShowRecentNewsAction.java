/*
 * Struts action behind the recent-news page. It stops with an info page when news is disabled and
 * redirects to the login page when the form carries no user. Without the "action.redirect"
 * parameter it only applies the user's locale and shows the page. With that parameter it marks the
 * news as seen, stores it, and rebuilds the session for the logged-in user. It then sends the user
 * on to their start page.
 */
package vkc.news.action;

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
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.news.form.ShowRecentNewsForm;
import vkc.util.ServletUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.SysLinkForm;

/**
 * this struts action displays the current infos for announcements
 * 
 */

public final class ShowRecentNewsAction extends Action {	

	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/news/showRecentNews.jsp");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	public ActionForward execute(ActionMapping mapping, ActionForm f,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
	
		if(VKCSysParameterSerializer.retrieveIntValue("NEWS",  "EnableNews", 0) == 0) {
			request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
			return INFO_FORWARD;
		}
		ShowRecentNewsForm form = (ShowRecentNewsForm) f;
		VKCUser user = form.getUser(); 
		// The boolean true makes this a client redirect rather than a forward.
		if (user == null) {
			return new ActionForward(WebShare.getLoginPage(), true); 
		}
		
		// Only the presence of the parameter matters; its value is never read.
		if( request.getParameter("action.redirect")!= null) {			
			return handleRedirectAction(form, request);
		}		
		setLocale(request, user.getLanguage().getLocale());
		return DEFAULT_FORWARD;
	}

	private ActionForward handleRedirectAction(ShowRecentNewsForm form, HttpServletRequest request) throws DBException {
		//update the user mostRecentNews with the actual time
		VKCUser user = form.getUser();
		// Saving right away records that the user has now seen the news.
		user.setMostRecentNews(new Timestamp(System.currentTimeMillis()));
		VKCUserSerializer.saveUser(user);

		//save user to session
		HttpSession session = request.getSession();

		// get the session timeout for the user
		if (user.getSessionTimeout() != null && user.getSessionTimeout().intValue() != 0) {
			// The user's timeout is in minutes and the servlet API wants seconds, so 30 becomes
			// 1800. A null or 0 timeout leaves the session's current interval untouched.
			session.setMaxInactiveInterval(user.getSessionTimeout().intValue() * 60);
		}
		// Runs before the setAttribute calls below, so the user, locale and tracking beans are
		// stored on the session after this cleanup.
		ServletUtils.removeSessionAttributes(session);

		// One timestamp serves as both the login time and the tracking bean's date.
		Timestamp loginTime = new Timestamp(System.currentTimeMillis());
		user.setMostRecentLogin(loginTime);
		session.setAttribute("bean.user", user);
		session.setAttribute(Globals.LOCALE_KEY, user.getLanguage().getLocale());
		setLocale(request, user.getLanguage().getLocale());
        String log = "User '"+user.getUser();
        log += "' logged in (userId = "+user.getUserId();
        // Converts back to minutes for the log; 1800 seconds logs as "30min".
        log += ", session timeout = "+session.getMaxInactiveInterval() / 60+"min)";
        VKCUserSerializer.saveMostRecentLogin(user.getUserId());
        VKCLogManager.infoLog(this,log);
        UserTrackingInfo bean = new UserTrackingInfo(user.getUserId(),user.getLastnameLabel(),
                request.getSession(), request.getRemoteAddr(), new Date(loginTime.getTime()));
        session.setAttribute("bean.user.tracking", bean);
        session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());
        // Target order: an explicit sysLink on the form wins. Next come the functional and then
        // the project view links, each only when project management is enabled. Otherwise the user
        // goes to a category page.
        if(form.isSysLink()) {
        	return new ActionForward(form.getSysLink());
        }
        if(PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())
        		&& VKCSysParameterSerializer.isProjectManagementEnabled()) {
        	return new ActionForward(SysLinkForm.getProcobaFunctionalSysLink());
        }
        if(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId())
        		&& VKCSysParameterSerializer.isProjectManagementEnabled()) {
        	return new ActionForward(SysLinkForm.getProcobaProjectSysLink());
        }
        //home category set in userprofil is not the top category
        Integer startCategoryId= new Integer(1);
        // Category 1 is the default. A home category replaces it only when above 1, so null or 1
        // gives 1 and 5 gives 5.
        if(user.getHomeCategoryId()!= null && user.getHomeCategoryId().intValue()> 1){
        	startCategoryId = user.getHomeCategoryId();
        }
        // Redirects, unlike the sysLink and project forwards above.
        return new ActionForward(SysLinkForm.getCategorySysLink(startCategoryId, "normalUserType"), true);
	}
}
