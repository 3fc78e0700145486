/*
 * Carries out a batch user deletion prepared in the form. Locked users first have their documents
 * and categories handed to a chosen new publisher and are then deleted, while the other selected
 * users are deleted outright. Afterwards the combined user infos are sorted with a locale-aware
 * collator and joined into a summary message. That message is Base64-encoded into the redirect
 * URL. Access needs admin privileges or the dedicated users-admin role, and cancel redirects back
 * without changes.
 */
package vkc.administration.action;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.administration.form.DeleteUsersForm;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;

public final class DeleteUsersAction extends Action {
    
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/deleteUsers.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        DeleteUsersForm form = (DeleteUsersForm)actionForm;
        
        VKCUser user = form.getUser();
        // Either role is enough, and only a user with neither is refused.
        if (!user.hasAdminPrivileges() && !user.isDedicatedUsersAdmin()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }
        
        if (request.getParameter("action.cancel") != null) {
            return new ActionForward(form.getRedirectPath(), true);
        }
        else if (request.getParameter("action.execute") != null) {
            return handleExecuteAction(form, request);
        }
        
        return handleInitializeAction(form, request);
    }
    
    private ActionForward handleExecuteAction(DeleteUsersForm form,
            HttpServletRequest request) throws DBException {
        // This list serves only the summary message. The ids to delete come separately from
        // getLockedUserIds and getDeletedUserIds.
        List users = form.getDeletedUserInfos();
        users.addAll(form.getLockedUserInfos());
        
        Integer[] ids = form.getLockedUserIds();
        int i;
        for (i = 0; i < ids.length; i++) {
            List documents = new ArrayList(VKCDocumentSerializer.getDocuments(ids[i]));
            // Every document of the locked user gets the new publisher, the acting user as last
            // changer and the current time, and is saved one by one.
            DeleteUsersForm.NewPublisher pub = form.getNewPublisher(ids[i]);
            Iterator iter = documents.iterator();
            while (iter.hasNext()) {
                VKCDocument document = (VKCDocument)iter.next();
                document.setPublisherId(pub.getId());
                document.setLastChangerId(form.getUser().getUserId());
                document.setLastChanged(new Date(System.currentTimeMillis()));
                
                VKCDocumentSerializer.saveDocument(document, true, false);
            }
            // Category creator ids move from the locked user to the new publisher before
            // deleteUser runs, so the user is deleted only after their content has been
            // reassigned.
            VKCCategorySerializer.changeCreatorId(null, ids[i], pub.getId(), form.getUser().getUserId());
            
            VKCUserSerializer.deleteUser(ids[i]);
        }
        
        ids = form.getDeletedUserIds();
        for (i = 0; i < ids.length; i++) {
            VKCUserSerializer.deleteUser(ids[i]);
        }
        
        // The collator follows the acting user's language. Names are entity-decoded before their
        // keys are built, so encoded names sort by their real characters.
        Collator collator = Collator.getInstance(form.getUser().getLanguage().getLocale());
        Comparator usernameComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                UserInfo u1 = (UserInfo)o1;
                UserInfo u2 = (UserInfo)o2;
                
                CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getUsername()));
                CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getUsername()));
                
                return key1.compareTo(key2);
            }
        };
        Collections.sort(users, usernameComparator);
        
        String infoString = "";
        String deletedUsers = null;
        Iterator iter;
        Locale locale = form.getUser().getLanguage().getLocale();
        MessageResources mRes = form.getResources();
        // When a logged-in user id is set, a line from the loggedUser message comes first. "\\n"
        // appends a backslash followed by n, not a newline character.
        if (form.getLoggedUserId() != null)
            infoString += mRes.getMessage(locale, "vkc.administration.userList.deleteUser.loggedUser") + "\\n";
        iter = users.iterator();
        // Names are joined with ", " in sorted order, for example "anna, bert", using the raw
        // undecoded usernames.
        while (iter.hasNext()) {
            UserInfo user = (UserInfo)iter.next();
            if (deletedUsers == null)
                deletedUsers = user.getUsername();
            else
                deletedUsers += ", " + user.getUsername();
        }
        
        if (users.size() > 0) {
            // The message key switches between singular and plural. For example, three users give
            // "3 " plus the plural text plus " anna, bert, carl". With no users, no count line is
            // added.
            if (users.size() == 1)
                infoString += users.size() + " " + 
                        mRes.getMessage(locale, "vkc.administration.userList.deleteUser.done") + 
                        " " + deletedUsers + "\\n";
            else
                infoString += users.size() + " " + 
                    mRes.getMessage(locale, "vkc.administration.userList.deleteUsers.done") + 
                    " " + deletedUsers + "\\n";
        }

        // The summary is Base64-encoded to pass as the infoMessage parameter. It is joined with
        // "&" after whatever query the stored redirect path carries, and the true flag makes it a
        // client redirect.
        String path = form.getRedirectPath() + "&infoMessage=" + VKCStringUtils.base64Encode(infoString);
        return new ActionForward(path, true);
    }
    
    private ActionForward handleInitializeAction(DeleteUsersForm form,
            HttpServletRequest request) {
        // Without a button the page is shown as is, and no form data is changed.
        return DEFAULT_FORWARD;
    }
}
