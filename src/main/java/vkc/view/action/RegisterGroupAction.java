/*
 * Lets an administrator subscribe chosen users, and every member of chosen groups, to a category
 * or a single document. The form keeps two accumulating id lists, groups and users. The add and
 * remove buttons edit these lists, and each round trip re-renders the page after
 * form.synchronizeForm. The register button writes the subscriptions and redirects to the form's
 * return path. Only users with admin privileges or dedicated admins get past the first check.
 */
package vkc.view.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.view.bean.RegisteredCategory;
import vkc.view.bean.RegisteredDocument;
import vkc.view.form.RegisterGroupForm;

public final class RegisterGroupAction extends Action {

    private ActionForward DEFAULT_FORWARD =
        new ActionForward("/templates/${template.name}/admin/RegisterGroup.jsp");
    private ActionForward INFO_FORWARD =
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(
            ActionMapping mapping,
            ActionForm f,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        RegisterGroupForm form = (RegisterGroupForm) f;

        VKCUser user = form.getUser();
        // Either privilege is enough. Anyone else sees an access-denied info page.
        if ( !user.hasAdminPrivileges() && !user.isDedicatedAdmin() ) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }
        
        // Buttons are checked in this order. A request without any of them falls through to
        // initialization.
        if (request.getParameter("action.register") != null)
            return handleRegisterAction(form, request);

        else if (request.getParameter("action.back") != null)
            return new ActionForward(form.getRedirectPath(), true);

        else if (request.getParameter("action.add.groupToRegister") != null)
            return handleAddGroupToRegisterAction(form, request);

        else if (request.getParameter("action.remove.groupFromRegister") != null)
            return handleRemoveGroupFromRegisterAction(form, request);

        else if (request.getParameter("action.add.userToRegister") != null)
            return handleAddUserToRegisterAction(form, request);

        else if (request.getParameter("action.remove.userFromRegister") != null)
            return handleRemoveUserFromRegisterAction(form, request);

        return handleInitializeAction(form, request);
    }

    private void synchronizeForm(RegisterGroupForm form, HttpServletRequest request) {
        form.synchronizeForm(request);
    }

    private ActionForward handleAddGroupToRegisterAction(RegisterGroupForm groupForm, HttpServletRequest request)
        throws Exception {

        // Merges the selected ids into the list without duplicates, keeping the existing order.
        // For example, [3, 5] plus the selection [5, 7] gives [3, 5, 7].
        Integer[] addIds = groupForm.getSelectedAddGroupIds();
        List addGroupIds = new ArrayList(Arrays.asList(groupForm.getAddGroupIds()));
        for (int i = 0; i < addIds.length; i++) {
            if (!addGroupIds.contains(addIds[i]))
                addGroupIds.add(addIds[i]);
        }
        groupForm.setAddGroupIds((Integer[]) addGroupIds.toArray(new Integer[0]));

        // Called after the list is written back to the form, so it sees the updated ids.
        synchronizeForm(groupForm, request);
        return DEFAULT_FORWARD;
    }

    private ActionForward handleRemoveGroupFromRegisterAction(RegisterGroupForm groupForm, HttpServletRequest request)
        throws Exception {

        // The ids are Integer objects, so remove drops the first equal element rather than an
        // index. For example, [3, 5, 7] minus [5, 9] gives [3, 7], and ids not in the list are
        // ignored.
        Integer[] removeIds = groupForm.getSelectedRemoveGroupIds();
        List addGroupIds = new ArrayList(Arrays.asList(groupForm.getAddGroupIds()));
        for (int i = 0; i < removeIds.length; i++) {
            if (addGroupIds.contains(removeIds[i]))
                addGroupIds.remove(removeIds[i]);
        }
        groupForm.setAddGroupIds((Integer[]) addGroupIds.toArray(new Integer[0]));

        synchronizeForm(groupForm, request);
        return DEFAULT_FORWARD;
    }

    private ActionForward handleAddUserToRegisterAction(RegisterGroupForm groupForm, HttpServletRequest request)
        throws Exception {

        // Same merge as for groups: selected user ids are appended only if not already listed.
        Integer[] addIds = groupForm.getSelectedAddUserIds();
        List addUserIds =
            new ArrayList(Arrays.asList(groupForm.getAddUserIds()));
        for (int i = 0; i < addIds.length; i++) {
            if (!addUserIds.contains(addIds[i]))
                addUserIds.add(addIds[i]);
        }
        groupForm.setAddUserIds((Integer[]) addUserIds.toArray(new Integer[0]));

        synchronizeForm(groupForm, request);
        return DEFAULT_FORWARD;
    }

    private ActionForward handleRemoveUserFromRegisterAction(RegisterGroupForm groupForm, HttpServletRequest request)
        throws Exception {

        // Same removal as for groups, by value rather than by index.
        Integer[] removeIds = groupForm.getSelectedRemoveUserIds();
        List addUserIds =
            new ArrayList(Arrays.asList(groupForm.getAddUserIds()));
        for (int i = 0; i < removeIds.length; i++) {
            if (addUserIds.contains(removeIds[i]))
                addUserIds.remove(removeIds[i]);
        }
        groupForm.setAddUserIds((Integer[]) addUserIds.toArray(new Integer[0]));

        synchronizeForm(groupForm, request);
        return DEFAULT_FORWARD;
    }

    /**
     * With no button pressed, the form is only synchronized and the page is shown.
     */
    private ActionForward handleInitializeAction(RegisterGroupForm groupForm, HttpServletRequest request)
        throws Exception {

        synchronizeForm(groupForm, request);
        return DEFAULT_FORWARD;
    }

    /**
     * Writes the registrations. The document id decides the mode: document when it is above 0,
     * otherwise category. Directly listed users are handled first, then group members. Two sets of
     * handled ids make sure each user is loaded and saved at most once per run. A user's existing
     * registrations are loaded before the check, so an existing one is never duplicated, and
     * saving happens only when something was added.
     */
    public ActionForward handleRegisterAction(RegisterGroupForm groupForm, HttpServletRequest request)
        throws Exception {

        VKCUser user = null;
        
        Integer[] addGroupIds = groupForm.getAddGroupIds();
        Integer[] addUserIds = groupForm.getAddUserIds();
        
        Set registeredCategoryUserIds = new HashSet();
        Set registeredDocumentUserIds = new HashSet();
        
        // A null or non-positive category id skips all work and the info message. The redirect
        // still happens.
        if (groupForm.getCategoryId() != null && groupForm.getCategoryId().intValue() > 0) {

            for (int i = 0; i < addUserIds.length; i++) {
                
                user = VKCUserSerializer.retrieveUser(addUserIds[i]);
                
                // Document mode still needs a valid category id because of the outer check.
                if (groupForm.getDocumentId() != null && groupForm.getDocumentId().intValue() > 0 ) { // register document
                    // The id is recorded before the group loop, so a group member who was also
                    // listed directly is skipped there.
                    registeredDocumentUserIds.add(addUserIds[i]);
                    user.retrieveRegisteredDocuments();
                    
                    if (!user.isRegisteredDocument(groupForm.getDocumentId())) {
                        RegisteredDocument document = new RegisteredDocument();
                        document.setDocumentId(groupForm.getDocumentId());        
                        // Every new document registration gets a threshold of 10.
                        document.setThreshold(new Integer(10));
                        user.addRegisteredDocument(document);
                        user.saveRegisteredDocuments();
                    }
                }
                else {  // register category
                    registeredCategoryUserIds.add(addUserIds[i]);
                    user.retrieveRegisteredCategories();
                    
                    if (!user.isRegisteredCategory(groupForm.getCategoryId())) {
                        RegisteredCategory category = new RegisteredCategory();
                        category.setCategoryId(groupForm.getCategoryId());
                        // New category registrations always include subdirectories.
                        category.setIncludeSubDirs(Boolean.TRUE);
                        user.addRegisteredCategory(category);
                        user.saveRegisteredCategories();
                    }
                }
            }
            
            for (int i = 0; i < addGroupIds.length; i++) {
                // A user in several selected groups is handled only for the first group, thanks to
                // the handled-id sets.
                Set userIds = VKCGroupSerializer.getGroupUserIds(addGroupIds[i]);
                
                Iterator iter = userIds.iterator();
                while (iter.hasNext()) {
                    Integer userId = (Integer) iter.next();
                    
                    if (groupForm.getDocumentId() != null && groupForm.getDocumentId().intValue() > 0 ) { // register document
                        if (!registeredDocumentUserIds.contains(userId)) {
                            registeredDocumentUserIds.add(userId);
                            user = VKCUserSerializer.retrieveUser(userId);
                            user.retrieveRegisteredDocuments();
                            
                            if (!user.isRegisteredDocument(groupForm.getDocumentId())) {
                                RegisteredDocument document = new RegisteredDocument();
                                document.setDocumentId(groupForm.getDocumentId());        
                                document.setThreshold(new Integer(10));
                                user.addRegisteredDocument(document);
                                user.saveRegisteredDocuments();
                            }
                        }
                    }
                    else { // register category
                        if (!registeredCategoryUserIds.contains(userId)) {
                            registeredCategoryUserIds.add(userId);
                            user = VKCUserSerializer.retrieveUser(userId);
                            user.retrieveRegisteredCategories();
                            
                            if (!user.isRegisteredCategory(groupForm.getCategoryId())) {
                                RegisteredCategory category = new RegisteredCategory();
                                category.setCategoryId(groupForm.getCategoryId());
                                category.setIncludeSubDirs(Boolean.TRUE);
                                user.addRegisteredCategory(category);
                                user.saveRegisteredCategories();
                            }
                        }
                    }
                }
            }
            
            // The message depends only on something having been selected, even if every user was
            // already registered.
            if (addUserIds.length > 0 || addGroupIds.length > 0) {
                if (groupForm.getDocumentId() != null && groupForm.getDocumentId().intValue() > 0 )
                    request.setAttribute("vkcinfo", "vkc.admin.registerGroup.document.registered");
                else
                    request.setAttribute("vkcinfo", "vkc.admin.registerGroup.category.registered");
            }
        }
        // Every path through registration ends with a redirect to the form's return path.
        return new ActionForward(groupForm.getRedirectPath(), true);
    }
}
