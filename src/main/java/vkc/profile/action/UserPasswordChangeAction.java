/*
 * Struts action for changing a logged-in user's password. Guests are sent to an info page.
 * Otherwise the request parameter that is present picks the path: back returns to the profile
 * page, change hashes the new password and saves the user, and anything else redisplays the form.
 */
package vkc.profile.action;

import java.security.MessageDigest;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.profile.form.UserPasswordChangeForm;
import vkc.util.VKCCoder;

public final class UserPasswordChangeAction
        extends Action
{
    private ActionForward DEFAULT_FORWARD =
            new ActionForward("/templates/${template.name}/userProfile/userPasswordChange.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");


    public ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        UserPasswordChangeForm form = (UserPasswordChangeForm) f;

        // The guest check comes before any dispatch, so a guest can reach neither the back nor the
        // change path.
        if (form.getUser().isGuestUser()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }

        // Back is tested first, so a request carrying both parameters goes back without changing
        // anything.
        if (request.getParameter("action.back") != null) {
            return new ActionForward("/userProfile.do?initialize=true");
        } else if (request.getParameter("action.change.user.password") != null) {
            return handleChangePasswordAction(form, request);
        } else {
            return DEFAULT_FORWARD;
        }
    }


    /**
     * Builds the stored password as Base64 of the MD5 digest of username followed by the trimmed
     * new password, updates the user, persists it and refreshes the session copy.
     */
    public ActionForward handleChangePasswordAction(UserPasswordChangeForm form, HttpServletRequest request)
            throws Exception
    {
        VKCUser user = form.getUser();
        String username = user.getUser();
        String newpassword = form.getNewpassword().trim();
        // Prefixing the username makes the same password hash differently for different users,
        // e.g. "bob"+"pw" versus "amy"+"pw".
        byte[] md5Bytes = (username+newpassword).getBytes("ISO-8859-1");
        MessageDigest digest;
        digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(md5Bytes);
        byte[] fingerPrint = digest.digest();
        fingerPrint = VKCCoder.base64Encode(fingerPrint);
        String md5Password = new String(fingerPrint, "ISO-8859-1");

        user.setPassword(md5Password); // save only md5password
        user.setClearPassword(newpassword); // the workflow engine's log-in of this session
        user.setPasswordChanged(true);
        user.setPasswordChangedTs(new Timestamp(System.currentTimeMillis()));

        VKCUserSerializer.saveUser(user);
        form.setPasswordChanged(true);

        // Replacing the session bean lets later requests in this session see the new password
        // fields and change flags.
        request.getSession().setAttribute("bean.user", user);
        return DEFAULT_FORWARD;
    }
}
