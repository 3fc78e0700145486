/*
 * Serves the user profile page as a Struts action: guest users get an access-denied info page, and
 * everyone else is dispatched on which submit parameter is present. Requests go to one of three
 * paths: a forward to another action, a profile save, or an edit of the proxy-user selection held
 * in the form. Saving copies form fields onto the session user and persists it, optionally saves
 * proxy users, and resaves the user's documents when the full name changed. It then replaces the
 * session user and locale. Every path that stays on the page calls synchronizeForm before
 * returning a profile forward, and the proxy handlers use the anchored variant.
 */
package vkc.profile.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCProxyUserSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.profile.form.UserProfileForm;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserDynAttr;
import vkc.view.bean.UserInfo;

public final class UserProfileAction
        extends Action
{
    /**
     * These forwards are instance fields shared by all requests, and their paths keep the
     * ${template.name} placeholder as written; nothing in this class substitutes it.
     */
    private ActionForward DEFAULT_FORWARD =
            new ActionForward("/templates/${template.name}/userProfile/userProfile.jsp");
    /**
     * The same page with the anchor=proxys query, returned by the three proxy handlers.
     */
    private ActionForward DEFAULT_FORWARD_ANCHORPROXY =
            new ActionForward("/templates/${template.name}/userProfile/userProfile.jsp?anchor=proxys");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        // Requires a user bean in the session under bean.user, because the guest check below
        // dereferences it without a null test.
        VKCUser user = (VKCUser) request.getSession().getAttribute("bean.user");

        if (user.isGuestUser()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }

        UserProfileForm form = (UserProfileForm) f;

        // Only the first matching parameter in this order is acted on; for example, a request
        // carrying both action.change.password and action.save.profile is forwarded to the
        // password change and nothing is saved.
        if (request.getParameter("action.change.password") != null) {
            return new ActionForward("/userPasswordChange.do");
        } else if (request.getParameter("action.save.profile") != null) {
            return handleSaveProfileAction(form, request);
        } else if (request.getParameter("action.manage.expired.documents") != null) {
            return new ActionForward("/userExpiredDocuments.do");
        } else if (request.getParameter("action.manage.document.view.settings") != null) {
            return new ActionForward("/userDocumentViewSettings.do?initialize=true");
        } else if (request.getParameter("action.proxy.remove.select.changed") !=null) {
            return handleChangeSelectedProxyUserAction(form,request);
        } else if (request.getParameter("action.add.proxyUserToUser") != null) {
            return handleAddProxyUsersToUserAction(form,request);
        } else if (request.getParameter("action.remove.proxyUserFromUser") != null) {
             return handleRemoveProxyUsersFromUserAction(form,request);
        } else {
            // Reached when no known action parameter is sent, and only refreshes the form.
            return handleInitializeAction(form, request);
        }
    }

    private ActionForward handleSaveProfileAction(UserProfileForm form, HttpServletRequest request)
            throws Exception
    {
        boolean languageChanged = false;

        VKCUser user = form.getUser();
        // The stored user is loaded before any edit so that the old full name can be compared
        // after saving and external users' stored name and email can be restored.
        UserInfo oldUser = VKCUserSerializer.retrieveUserInfo(user.getUserId());
        String oldFullName = oldUser.getFullName();
        HttpSession session = request.getSession();

        // save the title and the dynamic attributes
        user.setTitle( VKCStringUtils.filterUnicodeChars(form.getTitle()) );
        // The form's attributes are paired with the user's by list index, so both lists must be in
        // the same order and the user's must be at least as long, or get(i) throws
        // IndexOutOfBoundsException. The new list holds the same attribute objects, so setValue
        // changes the user's own attributes.
        List dynaAttributes = new ArrayList(user.getDynaAttributes());

        for (int i = 0; i < form.getDynaAttributes().size(); i++) {
            UserDynAttr bean = (UserDynAttr)form.getDynaAttributes().get(i);
            VKCDynUserAttribute attr = (VKCDynUserAttribute)dynaAttributes.get(i);

            attr.setValue( VKCStringUtils.filterUnicodeChars(bean.getValue()) );
        }

        // For external users, first name, last name and email typed into the form are replaced
        // with the stored values before being copied onto the user, so those three fields stay
        // unchanged.
        if (user.isExternalUser()) {
            form.setFirstname(oldUser.getFirstname());
            form.setLastname(oldUser.getLastname());
            form.setEmail(oldUser.getEmail());
        }

        // edit user attr
        user.setFirstname( VKCStringUtils.filterUnicodeChars(form.getFirstname()) );
        user.setLastname( VKCStringUtils.filterUnicodeChars(form.getLastname()) );
        user.setEmail(form.getEmail());
        user.setCompany( VKCStringUtils.filterUnicodeChars(form.getCompany()) );
        user.setDepartment( VKCStringUtils.filterUnicodeChars(form.getDepartment()) );
        user.setStreet( VKCStringUtils.filterUnicodeChars(form.getStreet()) );
        user.setZip(form.getZip());
        user.setCity( VKCStringUtils.filterUnicodeChars(form.getCity()) );
        user.setFax(form.getFax());
        user.setPhone(form.getPhone());
        user.setMobile(form.getMobile());
        user.setContactURL(form.getContactURL());
        user.setHomepageURL(form.getHomepageURL());
        user.setShowEmail(form.isShowEmail());
        user.setSystemViewTypeId(form.getSelectedSystemViewTypeId());
        user.setHomeCategoryId(Integer.valueOf(form.getSelectedCategoryId()));
        user.setSearchDocumentSortMode(form.getSearchDocumentSortMode());
        // Each sort mode is also written to a session attribute of the same name, before the save
        // below, so these attributes stay updated even if the save fails.
        session.setAttribute("searchDocumentSortMode", user.getSearchDocumentSortMode());
        user.setBestsellerDocumentSortMode(form.getBestsellerDocumentSortMode());
        session.setAttribute("bestsellerDocumentSortMode", user.getBestsellerDocumentSortMode());
        user.setLatestAdditionsDocumentSortMode(form.getLatestAdditionsDocumentSortMode());
        session.setAttribute("latestAdditionsDocumentSortMode", user.getLatestAdditionsDocumentSortMode());
        user.setCategoryViewDocumentSortMode(form.getCategoryViewDocumentSortMode());
        session.setAttribute("categoryViewDocumentSortMode",user.getCategoryViewDocumentSortMode());
        user.setShowTree(form.getShowTree());

        // Compared before the loop below overwrites the language id. If the selected id matches no
        // language label, the user keeps the old language but languageChanged is still true.
        if (!user.getLanguageId().equals(form.getSelectedLanguageId()))
            languageChanged = true;

        // save the new language id
        for (int i = 0; i < form.getLanguageLabels().size(); i++) {
            VKCLanguage lang = (VKCLanguage) form.getLanguageLabels().get(i);

            if (lang.getLanguageId().equals(form.getSelectedLanguageId())) {
                user.setLanguageId(lang.getLanguageId());
                user.setLanguage(lang);
                break;
            }
        }

        // save changes
        try {
            user.setLastChangerId(user.getUserId());
            user.setLastChanged(new Timestamp(System.currentTimeMillis()));

            VKCUserSerializer.saveUser(user);

            // Proxy users are saved only when the form's edit flag is set, keyed by the id of
            // form.getUser(), which is the same object as user.
            if(form.getEditOwnProxys()) {
                VKCProxyUserSerializer.saveProxyUsers(form.getProxyUsers(),form.getUser().getUserId());
            }

            if (!user.isExternalUser() && !user.getFullName().equals(oldFullName)) // resave the user's documents if the name has changed
            {                                                                       // external users are skipped
                List userDocuments = new ArrayList(VKCDocumentSerializer.getDocuments(user));

                // Each document returned for the user is saved with the flags true and false; a
                // DBException partway through is caught below after the user itself is already
                // saved.
                for (int i = 0; i < userDocuments.size(); i++) {
                    VKCDocument document = (VKCDocument)userDocuments.get(i);
                    VKCDocumentSerializer.saveDocument(document, true, false);
                }
            }

            // The form flag is set only after the save succeeded, since a DBException skips this
            // step.
            if (languageChanged)
                form.setLanguageChanged(true);

            // Replaces the session user and sets the Struts locale from the language chosen above,
            // so later requests use both.
            request.getSession().removeAttribute("bean.user");
            request.getSession().setAttribute("bean.user", user);
            request.getSession().setAttribute(Globals.LOCALE_KEY, user.getLanguage().getLocale());
        } catch (DBException ex) {
            // Database errors are logged and the info page is returned without setting a vkcinfo
            // attribute, unlike the guest path.
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            return INFO_FORWARD;
        }
        return handleInitializeAction(form, request);
    }


    private ActionForward handleInitializeAction(UserProfileForm form, HttpServletRequest request)
    {
        synchronizeForm(form, request);

        return DEFAULT_FORWARD;
    }


    /**
     * Form field values for the proxy currently shown are stashed in dynamic values keyed by proxy
     * id, then the first selected proxy becomes current and its stashed values are loaded. For
     * example, with current 7 and selection [12, 15], the fields go to proxyDescription_7 and so
     * on, and are then read from the _12 keys. With an empty selection the current proxy stays and
     * its just-stored values are read back.
     */
    private ActionForward handleChangeSelectedProxyUserAction(UserProfileForm form, HttpServletRequest request)
    {
        // Must be non-null, since toString is called on it.
        Integer id= form.getCurrentProxyUserId();

        form.setDynaValue("proxyDescription_" + id.toString(), form.getProxyDescription());
        form.setDynaValue("proxyValidFrom_" + id.toString(), form.getProxyValidFrom());
        form.setDynaValue("proxyValidUntil_" + id.toString(), form.getProxyValidUntil());

        if (form.getSelectedRemoveProxyUserIds().length > 0)
            form.setCurrentProxyUserId(form.getSelectedRemoveProxyUserIds()[0]);
        form.setProxyDescription((String)form.getDynaValue("proxyDescription_" + form.getCurrentProxyUserId().toString()));
        form.setProxyValidFrom((String)form.getDynaValue("proxyValidFrom_" + form.getCurrentProxyUserId().toString()));
        form.setProxyValidUntil((String)form.getDynaValue("proxyValidUntil_" + form.getCurrentProxyUserId().toString()));

        synchronizeForm(form, request);
        return DEFAULT_FORWARD_ANCHORPROXY;
    }

    private ActionForward handleAddProxyUsersToUserAction(UserProfileForm form, HttpServletRequest request)
        throws Exception
    {
        // Selected ids are merged into the existing list, keeping order and skipping duplicates;
        // for example, [3, 5] plus a selection of [5, 8] gives [3, 5, 8].
        Integer[] addIds = form.getSelectedAddProxyUserIds();
        List addProxyUserIds = new ArrayList(Arrays.asList(form.getAddProxyUserIds()));

        for (int i = 0; i < addIds.length; i++) {
            if (!addProxyUserIds.contains(addIds[i])) {
                addProxyUserIds.add(addIds[i]);
            }
        }
        form.setAddProxyUserIds((Integer[]) addProxyUserIds.toArray(new Integer[0]));
        synchronizeForm(form, request);
        return DEFAULT_FORWARD_ANCHORPROXY;
    }

    private ActionForward handleRemoveProxyUsersFromUserAction(UserProfileForm form, HttpServletRequest request)
        throws Exception
    {
        Integer[] removeIds = form.getSelectedRemoveProxyUserIds();
        List addProxyUserIds = new ArrayList(Arrays.asList(form.getAddProxyUserIds()));

        for (int i = 0; i < removeIds.length; i++) {
            // remove the element form selection list
            if (addProxyUserIds.contains(removeIds[i])) {
                // removeIds[i] is an Integer, so List.remove(Object) runs and removes the first
                // equal element, not an index. Because the add handler never inserts duplicates,
                // one removal clears the id; for example, removing [5] from [3, 5, 8] leaves [3,
                // 8].
                addProxyUserIds.remove(removeIds[i]);
            }
        }

        form.setAddProxyUserIds((Integer[]) addProxyUserIds.toArray(new Integer[0]));
        synchronizeForm(form, request);
        return DEFAULT_FORWARD_ANCHORPROXY;
    }

    private void synchronizeForm(UserProfileForm form, HttpServletRequest request)
    {
        // Called on every path that returns a profile forward, after the handler has changed the
        // form.
        form.synchronizeForm(request);
    }
}
