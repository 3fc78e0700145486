/*
 * Prepares the LDAP accessor ACL form. It turns guest users away just as the plain accessor action
 * does, then loads all active LDAP servers from the database into the form and returns to the
 * mapping's input page. A database failure is only logged, so the page still opens with whatever
 * server list the form already held.
 */
package vkc.view.action;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.misc.VKCLogManager;
import vkc.view.form.AddLdapAccessorAclForm;

public final class AddLdapAccessorAclAction extends Action
{
    private ActionForward INFO_FORWARD = 
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    public ActionForward execute(
            ActionMapping mapping, 
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
    {
        AddLdapAccessorAclForm form = (AddLdapAccessorAclForm)actionForm;

        VKCUser user = (VKCUser)request.getSession().getAttribute("bean.user");
        if (user.isGuestUser())
        {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }
        
        try
        {
            // Only the values of the returned map are kept, so the form gets the server objects
            // without their keys.
            Collection activeLdaps = 
                VKCLdapServerSerializer.getAllActiveLdapServers().values();
            form.setLdapServers(activeLdaps);
        }
        catch (DBException e)
        {
            VKCLogManager.errorLog(
                this,
                "",
                "Error retrieving all active LDAP Servers from DB",
                e);
        }
        
        // Reached both on success and after a logged DB error.
        return mapping.getInputForward();
    }
}
