/*
 * Ends a user's session. When a user bean is present, it closes an open LDAP context, logs the
 * logout and stores the logout time. The session attributes are then cleared and the session
 * invalidated. This happens whether or not a user was logged in, and the browser is redirected to
 * the login page.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.ldap.VKCLdapUser;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.view.WebShare;

public class LogoutAction extends Action {

    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {

        VKCUser user = (VKCUser) request.getSession().getAttribute("bean.user");
        if (user != null) {
            // LDAP users may hold a directory context from login. It is closed here so the
            // connection does not outlive the session.
            if ( (user instanceof VKCLdapUser) && ((VKCLdapUser) user).getLdapContext() != null )
                ((VKCLdapUser) user).getLdapContext().close();
            
            String log = user.getUserDescription()
                + " logged out of session " + request.getSession().getId()
                + " with locale: " + user.getLanguage().getLocale();
            VKCLogManager.infoLog(this, log);
            VKCUserSerializer.saveMostRecentLogout(user.getUserId());
        }
        ServletUtils.removeSessionAttributes(request.getSession());
        // Invalidated after the attributes are cleared, so the session is unusable from here on.
        request.getSession().invalidate();

        return new ActionForward(WebShare.getLoginPage(), true);
    }
}
