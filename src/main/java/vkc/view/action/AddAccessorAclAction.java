/*
 * Guards the accessor-ACL page. A guest user in the session gets the shared info page with an
 * access-denied message key, and every other user goes back to the mapping's input page.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;

public final class AddAccessorAclAction extends Action
{
    private ActionForward INFO_FORWARD = 
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    public ActionForward execute(
            ActionMapping mapping, 
            ActionForm form, 
            HttpServletRequest request,
            HttpServletResponse response)
    {
        VKCUser user = (VKCUser)request.getSession().getAttribute("bean.user");
        if (user.isGuestUser())
        {
            // The message key is left in the request attribute vkcinfo for the forwarded info
            // page.
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }
        return mapping.getInputForward();
    }
}
