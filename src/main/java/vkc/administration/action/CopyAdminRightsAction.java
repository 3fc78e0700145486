/*
 * Lets an admin copy management rights and/or transfer group membership from the user held in the
 * form (the source) to a user picked from a list (the destination). execute checks admin
 * privileges, dispatches on the copy or back button, and otherwise initializes the form and shows
 * the page. The copy handler checks the selection against the form's user list, loads both users
 * from the serializer, runs the two optional steps independently and reports success using the
 * destination's label.
 */
package vkc.administration.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.CopyAdminRightsForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.util.StrutsUtils;
import vkc.view.bean.UserInfo;

/**
 * Action für <code>Benutzerverwaltung</code> 
 * -> <code>Adminrechte kopieren</code>.
 */
public final class CopyAdminRightsAction extends Action {
    
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/copyAdminRights.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        CopyAdminRightsForm form = (CopyAdminRightsForm)actionForm;
        
        VKCUser user = form.getUser();
        if (!user.hasAdminPrivileges()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }
            
        if (request.getParameter("action.copy.adminrights") != null) {
            return handleCopyAdminRightsAction(form, request);
        }
        else if (request.getParameter("action.back") != null) {
            return handleBackAction(form, request);
        }

        // init runs only when no button was pressed, so copy and back keep the form state as
        // submitted.
        form.init();
        return DEFAULT_FORWARD;
    }
    
    private ActionForward handleCopyAdminRightsAction(CopyAdminRightsForm form,
            HttpServletRequest request) throws Exception {
        Integer dstUserId = form.getSelectedUserId();
        UserInfo dstUserInfo = form.getUserInfoFromList(dstUserId);
        
        // If the selected id is not in the form's list, the raw id is used as the error parameter
        // (42 gives "42", and a null id gives "null"), and nothing is saved.
        if (dstUserInfo == null) {
            String[] params = { String.valueOf(dstUserId) };
            StrutsUtils.addErrorMessage(request, "vkc.administration.copyAdminRights.selectedUserFailed", params);
            return DEFAULT_FORWARD;
        }
        
        VKCUser dstUser = VKCUserSerializer.retrieveUser(dstUserId);
        VKCUser srcUser = VKCUserSerializer.retrieveUser(form.getUserInfo().getUserId());
        
        // All four management settings are copied together and saved only when this option is set.
        // The two steps are independent, so either, both or neither may run, and the success
        // message is shown in every case.
        if (form.isCopyAdminRights()) {
            dstUser.setManageOwnUsers(srcUser.getManageOwnUsers());
            dstUser.setManageOwnGroups(srcUser.getManageOwnGroups());
            dstUser.setManageOwnProxies(srcUser.getManageOwnProxies());
            dstUser.setManageOwnUsersSystemViews(srcUser.isManageOwnUsersSystemViews());
            VKCUserSerializer.saveUser(dstUser);
        }
        
        if (form.isTransGroupMembers()) {
            // The acting user's id is passed first, followed by the source and the destination.
            VKCUserSerializer.transGroupMembers(form.getUser().getUserId(), srcUser.getUserId(), dstUser.getUserId());
        }
        
        String[] params = { dstUserInfo.getUsernameLabel() };
        StrutsUtils.addInfoMessage(request, "vkc.administration.copyAdminRights.succeeded", params);
        return DEFAULT_FORWARD;
    }
    
    private ActionForward handleBackAction(CopyAdminRightsForm form,
            HttpServletRequest request) {
        // The true flag makes this a client redirect to the path the form holds.
        return new ActionForward(form.getRedirectPath(), true);
    }

}
