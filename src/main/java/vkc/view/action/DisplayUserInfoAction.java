/*
 * Loads the user whose id the form carries and puts it on that same form, with its creator, its
 * last editor and its creation and last-change times as text. It then forwards to a fixed
 * user-info page. The flow matches the group view: a failed user lookup is logged, the user stays
 * null, and the page still renders.
 */
package vkc.view.action;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.view.form.DisplayUserInfoForm;

/**
 * @package         vkc.view.action
 * @extends         Action
 * 
**/
public final class DisplayUserInfoAction
    extends Action
{
    /******************************************************************************** ATTRIBUTES */

    private ActionForward   DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/common/displayUserInfo.jsp");

    /********************************************************************************** METHODS */

    /**
     * Display user information.
     */
    public ActionForward execute(
        ActionMapping           mapping,
        ActionForm              actionForm,
        HttpServletRequest      request,
        HttpServletResponse     response)
    throws Exception
    {
        // variables
        DisplayUserInfoForm         form = (DisplayUserInfoForm) actionForm;
        // The id is taken from the form as is and not validated here.
        Integer                     userId = form.getUserId();
        VKCUser                     user = null;

        // retrieve user
        try {
            user = VKCUserSerializer.retrieveUser(userId);
        } catch (Exception e) {
            // Logging replaces rethrowing, so a missing or failing user yields a null user rather
            // than an error response.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }

        // set values to form
        form.setUser(user);
        // The creator, editor and time fields are filled only when a user was found; with a null
        // user, only setUser(null) happens.
        if (user != null) {
            form.setCreator(VKCUserSerializer.retrieveUserInfo(user.getCreatorId()));
            if (user.getCreated() != null) {
                // The stored value is copied into a java.util.Date by its millisecond time, then
                // formatted as the date part, a comma and space, then the time part.
                Date d = new Date(user.getCreated().getTime());
                form.setCreationDate(
                    DateUtils.getDD_MM_YYYY(d) + ", " +
                    DateUtils.getHH_MM_SS(d)
                );
            }
            // The editor lookup is not guarded by the try above, so any exception from it leaves
            // execute.
            form.setLastEditor(VKCUserSerializer.retrieveUserInfo(user.getLastChangerId()));
            if (user.getLastChanged() != null) {
                Date d = new Date(user.getLastChanged().getTime());
                form.setLastEditingDate(
                    DateUtils.getDD_MM_YYYY(d) + ", " +
                    DateUtils.getHH_MM_SS(d)
                );
            }
        }

        // forward
        return DEFAULT_FORWARD;
    }

}
