/*
 * Returns an HTTP session to the user stored under "bean.prev_user", provided that user has admin
 * privileges. The session is cleared, then rebuilt with that user, their timeout, locale and a
 * fresh tracking bean. The request is then sent to the user's configured start view. Without such
 * a user, an info page reports the action as not allowed.
 */
package vkc.view.action;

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
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.view.PageId;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.SysLinkForm;

/**
 * This class handles the restore account action.
 */
public final class RestoreAccountAction extends Action {

   /**
    * Shown when there is no previous user, or that user lacks admin rights.
    */
   private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");


   public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse res)
                throws Exception {

      HttpSession session = req.getSession();

      VKCUser user = (VKCUser)session.getAttribute("bean.prev_user");
      // Only a stored user with admin privileges may be restored; anything else falls through to
      // the info page.
      if (user != null && user.hasAdminPrivileges()) {

         String log = "";

         // remove session attributes
         ServletUtils.removeSessionAttributes(session);

         // set session timeout
            if (user.getSessionTimeout() != null && user.getSessionTimeout().intValue() != 0) {
                // The stored timeout is in minutes and the servlet API expects seconds, so 30
                // becomes 1800. A null or 0 value keeps the session's current timeout.
                session.setMaxInactiveInterval(user.getSessionTimeout().intValue() * 60);
         }

         // restore the previous user in the session
         session.setAttribute("bean.user", user);

            // set default language for session and for struts
            session.setAttribute("org.apache.struts.action.LOCALE", user.getLanguage().getLocale());
            // The locale is set both in the session attribute Struts reads and through
            // Action.setLocale.
            setLocale(req, user.getLanguage().getLocale());

         // logging
         log = "User '" + user.getUser() + "' has restored his account";
         // Reads the timeout back from the session and divides by 60, so the log shows the value
         // actually in effect, in minutes.
         log += " (userId = " + user.getUserId() + ", session timeout = " + session.getMaxInactiveInterval() / 60 + "min)";
         VKCLogManager.infoLog(this, log);

         // store user information in bean
         UserTrackingInfo bean = new UserTrackingInfo(
                     user.getUserId(), user.getLastnameLabel(), req.getSession(),
                     req.getRemoteAddr(), new Date(user.getMostRecentLogin().getTime()));
         session.setAttribute("bean.user.tracking", bean);
         session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());

         // forward to configured view or home category
         if (PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled()) {
            // The functional and project views are only chosen while project management is
            // enabled; otherwise both fall through to the category view.
            return new ActionForward(SysLinkForm.getProcobaFunctionalSysLink());
         }
         else if (PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) && VKCSysParameterSerializer.isProjectManagementEnabled()) {
            return new ActionForward(SysLinkForm.getProcobaProjectSysLink());
         }
         else {
            // Only a home category id above 1 is used; null, 0 or 1 all start at category 1.
            Integer startCategoryId = Integer.valueOf(1);
            if (user.getHomeCategoryId() != null && user.getHomeCategoryId().intValue() > 1) {
               startCategoryId = user.getHomeCategoryId();
            }
            // Unlike the two project views, this forward is a client redirect.
            return new ActionForward(SysLinkForm.getCategorySysLink(startCategoryId, "normalUserType"), true);
         }


      }

      // action not allowed
      req.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
      return INFO_FORWARD;
   }
}
