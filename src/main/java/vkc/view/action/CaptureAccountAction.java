/*
 * Lets an administrator take over another user's account inside the current session. After
 * checking that the session user has admin privileges, it loads the target user by the userId
 * parameter and clears the session. It keeps the administrator as bean.prev_user, then installs
 * the target as bean.user together with its timeout, locale, tracking bean and view type. Finally
 * it sends the browser to the target's start page: a project-management view if that feature is on
 * and the user's view type asks for it, otherwise the user's home category.
 */
package vkc.view.action;

import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.view.PageId;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.SysLinkForm;

public final class CaptureAccountAction extends Action
{
    private ActionForward INFO_FORWARD = 
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    
    public ActionForward execute(
    	ActionMapping mapping, 
    	ActionForm form, 
    	HttpServletRequest request,
    	HttpServletResponse response) 
	throws Exception
	{
        HttpSession session = request.getSession();
        VKCUser prevUser = (VKCUser)session.getAttribute("bean.user");
        // A missing session user is refused in the same way as a non-admin.
        if (prevUser == null 
                || !prevUser.hasAdminPrivileges())   
        {
            request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
            return INFO_FORWARD;
        }
        VKCUser user = null;
        try 
        {
            // A missing or non-numeric userId makes new Integer throw, which lands in the catch
            // below just like a database error.
            user = VKCUserSerializer.retrieveUser(
                    new Integer(request.getParameter("userId")));
        }
        catch (Exception ex)
        {
            servlet.log("Could not retrieve User from DB:\n"+ex.toString());
            request.setAttribute("vkcinfo", "vkc.error.exceptionOccured");
            return INFO_FORWARD;
        }
        
        // clear session from obsolete data
        ServletUtils.removeSessionAttributes(session);

        // Set after the session has been cleared, so it is present from here on whatever the
        // clearing step removed.
        session.setAttribute("bean.prev_user", prevUser);
        // set session max inactive interval
        if (user.getSessionTimeout() != null 
                && user.getSessionTimeout().intValue() != 0)
        {
            // The stored timeout is in minutes and the servlet API takes seconds, so 30 becomes
            // 1800. A null or 0 timeout keeps the session's current interval.
            session.setMaxInactiveInterval(
                    user.getSessionTimeout().intValue() * 60);
        }

        // update last login
        Timestamp loginTime = new Timestamp(System.currentTimeMillis());
        // Only the in-memory user gets the new login time; no save call follows in this method.
        user.setMostRecentLogin(loginTime);

        // store user in session
        session.setAttribute("bean.user", user);

        // save locale
        session.setAttribute("org.apache.struts.action.LOCALE", 
                user.getLanguage().getLocale());
        // Switches the Struts locale to the captured user's language.
        setLocale(request, user.getLanguage().getLocale());

        // log action
        String log = "User '" + prevUser.getUser() 
          + "' captured account of User '" 
          + user.getUser() + "'";
        // The timeout is read back from the session and divided by 60, so the log shows minutes
        // even when the user's own setting was skipped.
        log += " (userId = " + user.getUserId() 
          + ", session timeout = " 
          + (session.getMaxInactiveInterval() / 60) + "min)";
        VKCLogManager.infoLog(this, log);

        // store tracking info for the current user
        UserTrackingInfo bean = new UserTrackingInfo(
                user.getUserId(),
                user.getLastnameLabel(),
                request.getSession(),
                request.getRemoteAddr(),
                new Date(loginTime.getTime()));
        session.setAttribute("bean.user.tracking", bean);
        // The same view type id is read below to choose the start page.
        session.setAttribute("bean.systemViewTypeId", 
                user.getSystemViewTypeId());

        // Jump to functional view or project view if procoba is enabled
        // and system view type equals procoba variant 
        if (PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())
                && VKCSysParameterSerializer.isProjectManagementEnabled())
            return new ActionForward(
                SysLinkForm.getProcobaFunctionalSysLink());
        else if (PageId.PROJECT_VIEW.equals(
                user.getSystemViewTypeId())
                && VKCSysParameterSerializer.isProjectManagementEnabled())
            return new ActionForward(
                SysLinkForm.getProcobaProjectSysLink());
        else 
        {
            // jump to first screen
            Integer startCategoryId = new Integer(1);
            // Category 1 is the default start page. A home category of 1 or lower, or none, keeps
            // that default; a home id of 42 replaces it, while 0 does not.
            if (user.getHomeCategoryId() != null
                    && user.getHomeCategoryId().intValue() > 1)
            {
            	startCategoryId = user.getHomeCategoryId();
            }
            return new ActionForward(
                SysLinkForm.getCategorySysLink(
                    startCategoryId, "normalUserType"), true);
        }
	}
}
