/*
 * Loads the group whose id the form carries and puts it on that same form, with its creator, its
 * last editor and its creation and last-change times as text. It then forwards to a fixed
 * group-info page. A failed group lookup is logged rather than thrown, so the page is shown even
 * when the group is null.
 */
package vkc.view.action;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCGroup;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.view.form.DisplayGroupInfoForm;

/**
 * @package         vkc.view.action
 * @extends         Action
 * 
**/
public final class DisplayGroupInfoAction
    extends Action
{
    /******************************************************************************** ATTRIBUTES */

    private ActionForward   DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/common/displayGroupInfo.jsp");

    /********************************************************************************** METHODS */

    /**
     * Display group information.
     */
    public ActionForward execute(
        ActionMapping           mapping,
        ActionForm              actionForm,
        HttpServletRequest      request,
        HttpServletResponse     response)
    throws Exception
    {
        // variables
        DisplayGroupInfoForm        form = (DisplayGroupInfoForm) actionForm;
        // The form value goes to the lookup unchecked.
        Integer                     groupId = form.getGroupId();
        VKCGroup                    group = null;

        // retrieve group
        try {
            group = VKCGroupSerializer.retrieveGroup(groupId);
        } catch (Exception e) {
            // The error is logged and swallowed, so group stays null and the request carries on
            // instead of failing.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }

        // set values to form
        form.setGroup(group);
        // Every step below reads group fields, so it runs only for a found group; otherwise
        // creator, editor and dates are not set in this request.
        if (group != null) {
            form.setCreator(VKCUserSerializer.retrieveUserInfo(group.getCreatorId()));
            if (group.getCreated() != null) {
                // The timestamp becomes a plain Date through its millisecond value, and the date
                // and time parts are joined as "<date>, <time>". A null timestamp leaves the field
                // unset.
                Date d = new Date(group.getCreated().getTime());
                form.setCreationDate(
                    DateUtils.getDD_MM_YYYY(d) + ", " +
                    DateUtils.getHH_MM_SS(d)
                );
            }
            // This lookup, like the creator lookup above, sits outside the try, so a failure here
            // propagates out of execute.
            form.setLastEditor(VKCUserSerializer.retrieveUserInfo(group.getLastChangerId()));
            if (group.getLastChanged() != null) {
                Date d = new Date(group.getLastChanged().getTime());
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
