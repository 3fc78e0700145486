/*
 * Struts action behind the category page: execute picks exactly one handler by testing request
 * parameters in a fixed order, and falls back to the initial display when none matches. Handlers
 * change the view state held on ShowCategoryForm (visible document ids, ids with details shown,
 * clipboard choice), store user registrations, favorites or the home category, delete items, or
 * run clipboard operations. Each then returns either a forward to the CategoryView template,
 * sometimes with an anchor, or a redirect to another action that carries the current category or
 * document id. Most handlers first ask form.isNotuptodate() and, when it is true, only redisplay
 * the view. Copy and cut keep a ClipBoard in the HTTP session under "clipboard", and a later paste
 * request reads it back.
 */
package vkc.view.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategoryFavoritesSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentFavoritesSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.ArrayUtils;
import vkc.util.VKCStringUtils;
import vkc.view.ClipBoard;
import vkc.view.WebShare;
import vkc.view.bean.RegisteredCategory;
import vkc.view.bean.RegisteredDocument;
import vkc.view.form.ShowCategoryForm;
import vkc.view.form.SysLinkForm;
import vkc.webdav.WebDavServlet;

/**
 * Struts normally reuses one Action instance for all requests, so request data is kept in the
 * form, the request and the session, and the shared forward fields are only returned, never
 * changed.
 */
public final class ShowCategoryAction extends Action {

    /**
     * The false flag makes Struts forward inside the container instead of sending a redirect, so
     * request attributes such as vkcinfo set by the handlers are still there when the JSP renders.
     */
    private ActionForward DEFAULT_FORWARD =
        new ActionForward("/templates/${template.name}/CategoryView.jsp", false);

    /**
     * Same view with anchor=categorysortbar in the query, returned after a category sort-mode
     * change.
     */
    private ActionForward DEFAULT_FORWARD_ANCHORCATEGORYSORTBAR =
        new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=categorysortbar", false);

    /**
     * Same view with anchor=documentsortbar in the query, returned after a document sort-mode
     * change.
     */
    private ActionForward DEFAULT_FORWARD_ANCHORDOCUMENTSORTBAR =
        new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=documentsortbar", false);

    /**
     * Built with the one-argument constructor, so no redirect flag is given; it is returned only
     * by handleInitialzeAction when the read check fails.
     */
    private ActionForward INFO_FORWARD =
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request, HttpServletResponse response)
        throws ServletException {
        // Dispatch is first-match: only one handler runs, so a request carrying both
        // action.clipboard and action.refresh is handled as a clipboard action. When no parameter
        // matches and neither quick-search test is true, the request falls through to the initial
        // display.
        try {
            // The cast assumes the mapping binds a ShowCategoryForm; any other form type throws
            // ClassCastException, which the catch below wraps.
            ShowCategoryForm form = (ShowCategoryForm) f;
            if (request.getParameter("action.clipboard") != null) {
                return handleClipboardAction(form, request);
            }
            else if (request.getParameter("action.category.go2home") != null) {
                return handleGo2HomeCategoryAction(form, request);
            }
            else if (request.getParameter("action.register.document") != null) {
                return handleRegisterDocumentAction(form, request);
            }
            else if (request.getParameter("action.register.category") != null) {
                return handleRegisterCategoryAction(form, request);
            }
            else if (request.getParameter("action.register.home-category") != null) {
                return handleRegisterHomeCategoryAction(form, request);
            }
            else if (request.getParameter("action.delete.document") != null) {
                return handleDeleteDocumentAction(form, request);
            }
            else if (request.getParameter("action.delete.category") != null) {
                return handleDeleteCategoryAction(form, request);
            }
            else if (request.getParameter("action.show.documents") != null) {
                return handleShowDocumentsAction(form, request);
            }
            else if (request.getParameter("action.hide.documents") != null) {
                return handleHideDocumentsAction(form, request);
            }
            else if (request.getParameter("action.show.all.documents") != null) {
                return handleShowAllDocumentsAction(form, request);
            }
            else if (request.getParameter("action.hide.all.documents") != null) {
                return handleHideAllDocumentsAction(form, request);
            }
            else if (request.getParameter("action.show.document.details") != null) {
                return handleShowDocumentDetailsAction(form, request);
            }
            else if (request.getParameter("action.hide.document.details") != null) {
                return handleHideDocumentDetailsAction(form, request);
            }
            else if (request.getParameter("action.show.all.document.details") != null) {
                return handleShowAllDocumentDetailsAction(form, request);
            }
            else if (request.getParameter("action.hide.all.document.details") != null) {
                return handleHideAllDocumentDetailsAction(form, request);
            }
            else if (request.getParameter("action.addtofavorites-category") != null) {
                return handleAddCategoryToFavorites(form, request);
            }
            else if (request.getParameter("action.addtofavorites-document") != null) {
                return handleAddDocumentToFavorites(form, request);
            }
            else if (request.getParameter("action.change.category.sortmode") != null) {
                return handleCategoryChangeSortMode(form, request);
            }
            else if (request.getParameter("action.change.document.sortmode") != null) {
                return handleDocumentChangeSortMode(form, request);
            }
            else if (request.getParameter("action.change.document.property") != null) {
                return handleDocumentChangeProperty(form, request);
            }
            else if (request.getParameter("action.change.document.publisher") != null) {
                return handleDocumentChangePublisher(form, request);
            }
            else if (request.getParameter("action.search.related-documents") != null) {
                return handleSearchRelatedDocuments(form, request);
            }
            else if (request.getParameter("action.new.document.version") != null) {
                return handleNewDocumentVersion(form, request);
            }
            else if (request.getParameter("action.cluster.category") != null) {
                return handleClusterCategory(form, request);
            }
            else if (request.getParameter("action.archive.category") != null) {
                return handleArchiveCategory(form, request);
            }
            else if (request.getParameter("action.edit.category") != null) {
                return handleEditCategory(form, request);
            }
            else if (request.getParameter("action.edit.category.acl") != null) {
                return handleEditCategoryAcl(form, request);
            }
            else if (form.isQuickSearchAction(request)) {
                return handleQuickSearchAction(form, request);
            }
            else if (form.isQuickSearchCategoryAction(request)) {
                return handleQuickSearchCategoryAction(form, request);
            }
            else if (request.getParameter("action.refresh") != null) {
                return refresh(form, request);
            }
            // The method name is spelled Initialze; any rename has to change this call as well.
            return handleInitialzeAction(form, request);
        }
        catch (Exception ex) {
            // Any Exception from a handler, checked or unchecked, is logged with code "1" and
            // rethrown as ServletException, so the container's error handling decides what the
            // user sees.
            VKCLogManager.errorLog(this, "1", "Exception while retrieving category!", ex);
            throw new ServletException(ex);
        }
    }

    /**
     * Does no work of its own: the view is simply rendered again with the form as it stands.
     */
    private ActionForward refresh(ShowCategoryForm form, HttpServletRequest request) {
        return DEFAULT_FORWARD;
    }

    /**
     * Like the other redirecting handlers here, it redisplays the view when isNotuptodate is true;
     * otherwise it sends a redirect (flag true) with the current categoryId and init=true.
     */
    private ActionForward handleEditCategoryAcl(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/editCategoryAcl.do?init=true&categoryId="+form.getCategoryId(), true);
    }

    /**
     * Redirects to the category editor with validate=false, passing only the current category id.
     */
    private ActionForward handleEditCategory(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/editCategory.do?validate=false&categoryId="+form.getCategoryId(), true);
    }

    /**
     * Redirects to clustering with initialize=true for the current category.
     */
    private ActionForward handleClusterCategory(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/clusterCategory.do?initialize=true&categoryId="+form.getCategoryId(), true);
    }

    /**
     * Redirects to archiving with just the category id; nothing is archived in this class.
     */
    private ActionForward handleArchiveCategory(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/archiveCategory.do?categoryId="+form.getCategoryId(), true);
    }

    /**
     * Both the selected document and the current category go into the query; string concatenation
     * turns a null id into the text "null".
     */
    private ActionForward handleSearchRelatedDocuments(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/searchRelatedDocuments.do?documentId="+form.getDocumentId()+"&categoryId="+form.getCategoryId(), true);
    }

    /**
     * Refuses a new version while the document holds a WebDAV lock: a non-null lock user name
     * yields a message naming that user, and the view is shown again.
     */
    private ActionForward handleNewDocumentVersion(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        String lockUser = WebDavServlet.getLockUserName(form.getDocumentId());
        if (lockUser != null) {
            // This message goes into vkcmessage, not vkcinfo, and is formatted here with the
            // form's resources and locale, so the attribute holds finished text and not a key.
            request.setAttribute("vkcmessage", form.getResources().getMessage(form.getLocale(), "vkc.string.lockUserInfo", lockUser));
            return DEFAULT_FORWARD;
        }
        // The document id is passed as newDocumentPreDocId, and the category id goes along as
        // well.
        return new ActionForward("/newDocumentVersion.do?newDocumentPreDocId="+form.getDocumentId()+"&categoryId="+form.getCategoryId(), true);
    }

    /**
     * Redirects to the publisher change with only the document id.
     */
    private ActionForward handleDocumentChangePublisher(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/changeDocumentPublisher.do?documentId="+form.getDocumentId(), true);
    }

    /**
     * Property changes are handled by the document editor, which gets only the document id.
     */
    private ActionForward handleDocumentChangeProperty(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        return new ActionForward("/editDocument.do?documentId="+form.getDocumentId(), true);
    }

    /**
     * Changes nothing itself and only picks the forward anchored at the category sort bar.
     */
    private ActionForward handleCategoryChangeSortMode(ShowCategoryForm form, HttpServletRequest request) {
        return DEFAULT_FORWARD_ANCHORCATEGORYSORTBAR;
    }

    /**
     * Changes nothing itself and only picks the forward anchored at the document sort bar.
     */
    private ActionForward handleDocumentChangeSortMode(ShowCategoryForm form, HttpServletRequest request) {
        return DEFAULT_FORWARD_ANCHORDOCUMENTSORTBAR;
    }

    /**
     * An empty array, not null, is stored, because the show and hide handlers pass this array to
     * Arrays.asList, which throws NullPointerException when given a null array.
     */
    private ActionForward handleHideAllDocumentsAction(ShowCategoryForm form, HttpServletRequest request) {
        form.setShowDocuments(new Integer[] {});
        return DEFAULT_FORWARD;
    }

    /**
     * Collects ids from the category's own documents, then the virtual documents, then the
     * to-be-published ones, and makes them all visible. For example, own documents 7 and 9,
     * virtual 12 and none to publish give {7, 9, 12}. An id present in two lists is added twice.
     */
    private ActionForward handleShowAllDocumentsAction(ShowCategoryForm form, HttpServletRequest request)
        throws DBException {
        List ids = new ArrayList();
        for (int i = 0; i < form.getCategory().getDocuments().size(); i++) {
            VKCDocument doc = (VKCDocument) form.getCategory().getDocuments().get(i);
            ids.add(doc.getDocumentId());
        }
        for (int i = 0; i < form.getVirtualDocuments().size(); i++) {
            VKCDocument doc = (VKCDocument) form.getVirtualDocuments().get(i);
            ids.add(doc.getDocumentId());
        }
        for (int i = 0; i < form.getToBePublishedDocuments().size(); i++) {
            VKCDocument doc = (VKCDocument) form.getToBePublishedDocuments().get(i);
            ids.add(doc.getDocumentId());
        }
        form.setShowDocuments((Integer[]) ids.toArray(new Integer[] {}));
        return DEFAULT_FORWARD;
    }

    private ActionForward handleHideDocumentsAction(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        // The copy into an ArrayList is needed because Arrays.asList returns a fixed-size list
        // that throws UnsupportedOperationException on add or remove.
        List ids = new ArrayList((Collection) Arrays.asList(form.getShowDocuments()));
        ids.remove(form.getSelectedId());
        form.setShowDocuments((Integer[]) ids.toArray(new Integer[] {}));
        // Anchors the view at the toggled document; selectedId 42 gives
        // CategoryView.jsp?anchor=doc42.
        return new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=doc"+form.getSelectedId(), false);
    }

    /**
     * Appends without checking whether the id is already there, so showing a visible document
     * stores its id a second time.
     */
    private ActionForward handleShowDocumentsAction(ShowCategoryForm form, HttpServletRequest request) {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        List ids = new ArrayList((Collection) Arrays.asList(form.getShowDocuments()));
        ids.add(form.getSelectedId());
        form.setShowDocuments((Integer[]) ids.toArray(new Integer[] {}));
        return new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=doc"+form.getSelectedId(), false);
    }

    /**
     * Clears only the details set; the set of visible documents stays as it was.
     */
    private ActionForward handleHideAllDocumentDetailsAction(ShowCategoryForm form, HttpServletRequest request) {
        form.setShowDocumentDetails(new Integer[] {});
        return DEFAULT_FORWARD;
    }

    /**
     * Fills the details set with the same ids, in the same order, as the show-all-documents
     * handler.
     */
    private ActionForward handleShowAllDocumentDetailsAction(ShowCategoryForm form, HttpServletRequest request)
        throws DBException {
        List ids = new ArrayList();
        for (int i = 0; i < form.getCategory().getDocuments().size(); i++) {
            VKCDocument doc = (VKCDocument) form.getCategory().getDocuments().get(i);
            ids.add(doc.getDocumentId());
        }
        for (int i = 0; i < form.getVirtualDocuments().size(); i++) {
            VKCDocument doc = (VKCDocument) form.getVirtualDocuments().get(i);
            ids.add(doc.getDocumentId());
        }
        for (int i = 0; i < form.getToBePublishedDocuments().size(); i++) {
            VKCDocument doc = (VKCDocument) form.getToBePublishedDocuments().get(i);
            ids.add(doc.getDocumentId());
        }
        form.setShowDocumentDetails((Integer[]) ids.toArray(new Integer[] {}));
        // The visible set is filled only when it is empty: with visible {} both sets become {7, 9,
        // 12}, but with visible {9} it stays {9} while details become {7, 9, 12}.
        if (form.getShowDocuments().length == 0) {
            form.setShowDocuments((Integer[]) ids.toArray(new Integer[] {}));
        }
        return DEFAULT_FORWARD;
    }

    /**
     * Unlike the document show and hide handlers, the detail toggles skip the isNotuptodate check
     * and always apply the change.
     */
    private ActionForward handleHideDocumentDetailsAction(ShowCategoryForm form, HttpServletRequest request) {
        List ids = new ArrayList((Collection) Arrays.asList(form.getShowDocumentDetails()));
        ids.remove(form.getSelectedId());
        form.setShowDocumentDetails((Integer[]) ids.toArray(new Integer[] {}));
        return new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=doc"+form.getSelectedId(), false);
    }

    private ActionForward handleShowDocumentDetailsAction(ShowCategoryForm form, HttpServletRequest request) {
        List ids = new ArrayList((Collection) Arrays.asList(form.getShowDocumentDetails()));
        ids.add(form.getSelectedId());
        form.setShowDocumentDetails((Integer[]) ids.toArray(new Integer[] {}));
        return new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=doc"+form.getSelectedId(), false);
    }

    /**
     * The search text is passed through VKCStringUtils.base64Encode instead of going raw into the
     * redirect URL, and searchFromHere is added only when the form holds one.
     */
    private ActionForward handleQuickSearchAction(ShowCategoryForm form, HttpServletRequest request) {
        if (form.getSearchFromHere() != null) {
            return new ActionForward("/searchDocuments.do?searchFromHere="+form.getSearchFromHere()+"&searchFromHereText="+VKCStringUtils.base64Encode(form.getSearchFromHereText()), true);
        }
        return new ActionForward("/searchDocuments.do?searchFromHereText="+VKCStringUtils.base64Encode(form.getSearchFromHereText()), true);
    }

    /**
     * Stays on the category view without a redirect and adds openSearchCategoriesView=true;
     * searchFromHere 5, for example, gives
     * CategoryView.jsp?openSearchCategoriesView=true&searchCategoryId=5.
     */
    private ActionForward handleQuickSearchCategoryAction(ShowCategoryForm form, HttpServletRequest request) {
        String params = "?openSearchCategoriesView=true";
        if (form.getSearchFromHere() != null) {
            params = params + "&searchCategoryId="+form.getSearchFromHere();
        }
        return new ActionForward("/templates/${template.name}/CategoryView.jsp"+params, false);
    }

    /**
     * The steps run in this order: up-to-date check, refusal of category 1, then guest and
     * recursive-permission checks. The guest test comes first, so PermissionManager is asked only
     * for registered users.
     */
    private ActionForward handleDeleteCategoryAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        //check if deleting root
        if (form.getCategoryId().intValue() == 1) {
            // vkcinfo is set to a message key, not to text, as in the other handlers.
            request.setAttribute("vkcinfo", "vkc.info.root.not.deletable");
            return DEFAULT_FORWARD;
        }
        // The permission is given as the string "D" to hasPermissionsRecursiv, unlike the char
        // codes passed to hasPermission elsewhere in this class.
        if (!form.getUser().isGuestUser()
            && PermissionManager.hasPermissionsRecursiv(form.getCategoryId(), form.getUser(), "D")) {
            // The parent id is read before deleting, because the redirect goes to the parent once
            // the category is gone.
            Integer parentCategoryId = form.getCategory().getParentCategoryId();
            VKCUser user = form.getUser();
            // The third argument is the inverse of WebShare.isTrashEnabled(), so its value follows
            // the trash setting.
            VKCCategorySerializer.deleteCategory(user, form.getCategoryId(), !WebShare.isTrashEnabled(), null);
            request.setAttribute("vkcinfo", "category.deleted");
            // The redirect adds refreshTreeView=true so the next page is told the category tree
            // has changed.
            return new ActionForward("/showCategory.do?categoryId=" + parentCategoryId + "&refreshTreeView=true", true);
        }
        else {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
        }
        return DEFAULT_FORWARD;
    }

    /**
     * prevCategoryId must be present and numeric: new Integer throws NumberFormatException on null
     * or bad text, which execute wraps. For example, home id 0 keeps the previous category, while
     * home id 17 that can be retrieved gives categoryId=17.
     */
    private ActionForward handleGo2HomeCategoryAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        VKCUser user = form.getUser();
        //without a valid home category stay on the previous category
        Integer homeCategoryId = new Integer(request.getParameter("prevCategoryId"));
        // The home id is used only if it is set, above zero and still retrievable, so a home
        // category that has been deleted sends the user back to the previous one.
        if (user.getHomeCategoryId() != null
            && user.getHomeCategoryId().intValue() > 0
            && VKCCategorySerializer.retrieveCategory(user.getHomeCategoryId()) != null) {
            homeCategoryId = user.getHomeCategoryId();
        }
        return new ActionForward("/showCategory.do?categoryId=" + homeCategoryId, true);
    }

    /**
     * Guests get the anchored view with no message and no change. Dedicated admins and users with
     * admin privileges are sent to group registration with both ids instead of being registered
     * themselves.
     */
    private ActionForward handleRegisterDocumentAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        VKCUser user = form.getUser();
        if (!user.isGuestUser()) {
            //admins may register for groups
            if (user.isDedicatedAdmin() || user.hasAdminPrivileges()) {
                //ask what changes to be done
                return new ActionForward("/registerGroup.do?initialize=true&categoryId=" + form.getCategoryId() + "&documentId=" + form.getDocumentId(), true);
            }
            //ensure all existing documents are retrieved
            user.retrieveRegisteredDocuments();
            // A document already registered only gets an info message; the stored registrations
            // are not saved again.
            if (user.isRegisteredDocument(form.getDocumentId())) {
                request.setAttribute("vkcinfo", "vkc.document.allreadyRegistered");
            }
            else {
                RegisteredDocument document = new RegisteredDocument();
                document.setDocumentId(form.getDocumentId());
                // A new registration always starts with threshold 10, a fixed value that is not
                // read from the request.
                document.setThreshold(new Integer(10));
                user.addRegisteredDocument(document);
                user.saveRegisteredDocuments();
                request.setAttribute("vkcinfo", "vkc.document.registered");
            }
        }
        // Every path after the up-to-date check, including the guest case, returns to the
        // document's anchor, for example anchor=doc42.
        return new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=doc"+form.getDocumentId(), false);
    }

    /**
     * Follows the same order as document registration: guest check, admin redirect to group
     * registration, loading of the existing registrations, duplicate check, then save.
     */
    private ActionForward handleRegisterCategoryAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        VKCUser user = form.getUser();
        if (!user.isGuestUser()) {
            //admins may register for groups
            if (user.isDedicatedAdmin() || user.hasAdminPrivileges()) {
                //ask what changes to be done
                return new ActionForward("/registerGroup.do?initialize=true&categoryId=" + form.getCategoryId(), true);
            }
            //ensure all existing categories are retrieved
            user.retrieveRegisteredCategories();

            if (user.isRegisteredCategory(form.getCategoryId())) {
                request.setAttribute("vkcinfo", "vkc.category.allreadyRegistered");
            }
            else {
                RegisteredCategory category = new RegisteredCategory();
                category.setCategoryId(form.getCategoryId());
                // Sub-directories are always included for a registration made here; the request
                // has no say.
                category.setIncludeSubDirs(Boolean.TRUE);
                user.addRegisteredCategory(category);
                user.saveRegisteredCategories();
                request.setAttribute("vkcinfo", "vkc.category.registered");
            }
        }
        // Returns the plain view, not a document anchor, in every case after the up-to-date check.
        return DEFAULT_FORWARD;
    }

    /**
     * Replaces any earlier home category with the current one and saves the whole user, which is
     * what the go-to-home handler reads later. Guests change nothing and get no message.
     */
    private ActionForward handleRegisterHomeCategoryAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        VKCUser user = form.getUser();
        if (!user.isGuestUser()) {
            user.setHomeCategoryId(form.getCategoryId());
            VKCUserSerializer.saveUser(user);
            request.setAttribute("vkcinfo", "vkc.category.home.registered");
        }
        return DEFAULT_FORWARD;
    }

    /**
     * All three conditions must hold: not a guest, 'd' permission on the current category's ACL,
     * and the document listed in this category. The last one keeps this category's delete right
     * from being used on a document that is not in its lists.
     */
    private ActionForward handleDeleteDocumentAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        VKCCategory category = form.getCategory();
        VKCAcl acl = category.getAcl();
        VKCUser user = form.getUser();
        if (!form.getUser().isGuestUser() && PermissionManager.hasPermission(acl, form.getUser(), 'd')
            && isCategoryDocument(form, form.getDocumentId())) {
            //allowed
            VKCDocumentSerializer.deleteDocument(user, form.getDocumentId(), !WebShare.isTrashEnabled(), null);
            // The category is reloaded only after a delete that went through; a refusal leaves the
            // form as it was.
            form.reloadCategory();
        }
        else {
            //not allowed
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
        }
        return DEFAULT_FORWARD;
    }

    /**
     * Linear search with equals over the category's documents, the virtual documents and the
     * to-be-published documents. A null list is skipped and a null id returns false. equals
     * between different types, such as Integer and String, is false, so the id must have the type
     * that VKCDocument ids have.
     */
    private boolean isCategoryDocument(ShowCategoryForm form, Object documentId)
        throws DBException {
        if (documentId == null) {
            return false;
        }
        List[] lists = new List[] {
            form.getCategory().getDocuments(),
            form.getVirtualDocuments(),
            form.getToBePublishedDocuments() };
        for (int l = 0; l < lists.length; l++) {
            if (lists[l] == null) {
                continue;
            }
            for (int i = 0; i < lists[l].size(); i++) {
                VKCDocument doc = (VKCDocument) lists[l].get(i);
                if (documentId.equals(doc.getDocumentId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *  Handles copy, cut, delete, paste and paste-as-project of the selected
     *  categories and documents.
     */
    private ActionForward handleClipboardAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        // Declared outside the try so the finally block can save whatever the branches added, on
        // every exit including early returns.
        ActionErrors errors = new ActionErrors();
        try {
            VKCUser user = form.getUser();
            VKCCategory category = form.getCategory();
            //validate form
            if (form.getClipboardAction().equals("noaction")) {
                errors.add("error.noaction_choosen", new ActionError("error.noaction_choosen"));
            }
            if (form.getSelectedCategoryIds().length + form.getSelectedDocumentIds().length == 0
                && !form.getClipboardAction().equals("paste") && !form.getClipboardAction().equals("pasteAsProject")) {
                errors.add("error.noitem_checked", new ActionError("error.noitem_checked"));
            }
            if (errors.size() > 0) {
                // The errors are stored under Globals.ERROR_KEY here, and the finally block saves
                // them again because the list is not empty.
                request.setAttribute(org.apache.struts.Globals.ERROR_KEY, errors);
                return DEFAULT_FORWARD;
            }

            String action = form.getClipboardAction();
            VKCAcl acl = category.getAcl();

            HttpSession session = request.getSession();
            String[] categoryIds = form.getSelectedCategoryIds();
            String[] documentIds = form.getSelectedDocumentIds();
            MessageResources resources = getResources(request);
            // The selected ids become Integer sets, so duplicates collapse. The clipboard is
            // stored in the session, replacing any earlier one, only if execute succeeds.
            if (action.equals("copy") || action.equals("cut")) {
                Set catIdsSet = ArrayUtils.toIntegerSet(categoryIds);
                Set docIdsSet = ArrayUtils.toIntegerSet(documentIds);

                ClipBoard clipBoard = new ClipBoard();
                clipBoard.setCategoryIds(catIdsSet);
                clipBoard.setDocumentIds(docIdsSet);
                clipBoard.setSourceCategoryId(form.getCategoryId());
                clipBoard.setUser(form.getUser());
                //3 = cut, 1 = copy
                clipBoard.setOperation(action.equals("cut") ? 3 : 1);
                //save in clipboard
                if (clipBoard.execute()) {
                    session.setAttribute("clipboard", clipBoard);
                }
                else {
                    // The same "cutfailed" key and cut message are used when a copy fails.
                    errors.add("cutfailed", new ActionError("error.cut.selection"));
                }
            }
            else if (action.equals("delete")) {
                Set catIdsSet = ArrayUtils.toIntegerSet(categoryIds);
                Set docIdsSet = ArrayUtils.toIntegerSet(documentIds);

                ClipBoard clipBoard = new ClipBoard();
                clipBoard.setCategoryIds(catIdsSet);
                clipBoard.setDocumentIds(docIdsSet);
                clipBoard.setSourceCategoryId(form.getCategoryId());
                clipBoard.setUser(form.getUser());
                // Operation 5 runs at once and nothing is stored in the session; on success the
                // view is shown with refreshTreeView=true.
                clipBoard.setOperation(5);
                if (clipBoard.execute()) {
                    return new ActionForward("/templates/${template.name}/CategoryView.jsp?refreshTreeView=true");
                }
                else {
                    errors.add("deletefailed", new ActionError("error.delete.selection"));
                }
            }
            else if (action.equals("paste")) {
                // Only a stored operation of 1 or 3 does anything; no clipboard, or any other
                // stored operation, falls through to the default view with no error.
                ClipBoard clipBoard = (ClipBoard) session.getAttribute("clipboard");
                if (clipBoard != null) {
                    switch (clipBoard.getOperation()) {
                        case 1 :
                            try {
                                clipBoard.setTargetCategoryId(form.getCategoryId());
                                clipBoard.setUser(form.getUser());
                                // The operation is set to 4 to execute and put back to 1 on
                                // failure, so the stored clipboard still holds a copy. On success
                                // it is kept in the session, so the same items can be pasted
                                // again.
                                clipBoard.setOperation(4);
                                if (clipBoard.execute()) {
                                    return new ActionForward("/templates/${template.name}/CategoryView.jsp?refreshTreeView=true");
                                }
                                else {
                                    clipBoard.setOperation(1);
                                    errors.add("pastefailed", new ActionError("error.paste.selection"));
                                }
                            } catch (DBException e) {
                                // Only a DBException whose message is exactly "Quota exceeded!"
                                // becomes a user error carrying the user's quota; any other is
                                // wrapped and rethrown, and ends in execute's ServletException.
                                if ("Quota exceeded!".equals(e.getMessage())) {
                                    errors.add("vkc.document.paste.quota.exceeded", new ActionError("vkc.document.paste.quota.exceeded", user.getQuota()));
                                } else {
                                    throw new DBException(e);
                                }
                            }
                            break;
                        case 3 :
                            clipBoard.setTargetCategoryId(form.getCategoryId());
                            clipBoard.setUser(form.getUser());
                            // The operation is set to 2 to execute; on failure it goes back to 3,
                            // so the cut stays pending in the session for another try.
                            clipBoard.setOperation(2);
                            if (clipBoard.execute()) {
                                //remove clipboard after moved
                                session.removeAttribute("clipboard");
                                return new ActionForward("/templates/${template.name}/CategoryView.jsp?refreshTreeView=true");
                            }
                            else {
                                clipBoard.setOperation(3);
                                errors.add("movefailed", new ActionError("error.move.selection"));
                            }
                            break;
                    }
                }
            }
            else if (action.equals("pasteAsProject")) {
                // Needs a session clipboard and 'w' permission on the current category; if either
                // is missing, nothing happens and no error is added. The clipboard's first
                // category is copied into the current one under a name localized in the user's
                // language, then the request is forwarded, without a redirect, to createProject
                // for the new category.
                ClipBoard clipBoard = (ClipBoard) session.getAttribute("clipboard");
                if (clipBoard != null) {
                    if (PermissionManager.hasPermission(acl, user, 'w')) {

                        VKCCategory projectCategory
                            = WebShare.database.copyCategory(category,
                                                             clipBoard.getFirstCategoryId(),
                                                             resources.getMessage(user.getLanguage().getLocale(), "vkc.projectmgmt.newProject"),
                                                             true,
                                                             form.getUser());
                        ActionForward forward = new ActionForward("/createProject.do?categoryId=" + projectCategory.getCategoryId(), false);
                        return forward;
                    }
                }
            }
            return DEFAULT_FORWARD;
        }
        finally {
            // Runs on every exit, including early returns and exceptions. Setting the action back
            // to noaction means a form shown again starts with no action chosen, and the reload
            // reads the category again after any copy, move or delete. An exception thrown here
            // replaces one thrown in the try block.
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
            }
            //reset form
            form.setClipboardAction("noaction");
            //reload category
            form.reloadCategory();
        }
    }

    /**
     * A missing categoryId becomes 1 before the category is read.
     */
    private ActionForward handleInitialzeAction(ShowCategoryForm form, HttpServletRequest request)
        throws Exception {
        if (form.getCategoryId() == null) {
            //init rootcategory
            form.setCategoryId(new Integer(1));
        }
        VKCCategory category = form.getCategory();
        //skip the acl check if the category is not up to date
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        // A null category skips the read check and is logged below as 200. On refusal a 403 entry
        // with the category's sys link is logged and the info page is shown instead of the view.
        if (category != null && !PermissionManager.hasPermission(category.getAcl(), form.getUser(), 'r')) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            VKCLogManager.accessLog(
                request.getRemoteHost(),
                null,
                form.getUser().getUser(),
                request.getContextPath() + SysLinkForm.getCategorySysLink(category.getCategoryId(), "normalUserType"),
                HttpServletResponse.SC_FORBIDDEN,
                0L);
            return INFO_FORWARD;
        }
        //show an info message passed along with the sys link
        if (request.getParameter("sysLinkMessageKey") != null) {
            // The message key is taken as given from the sysLinkMessageKey parameter.
            request.setAttribute("vkcinfo", request.getParameter("sysLinkMessageKey"));
        }
        // The successful view is logged with status 200, a size of 0 and the sys link of the
        // form's category id.
        VKCLogManager.accessLog(
            request.getRemoteHost(),
            null,
            form.getUser().getUser(),
            request.getContextPath() + SysLinkForm.getCategorySysLink(form.getCategoryId(), "normalUserType"),
            HttpServletResponse.SC_OK,
            0L);
        return DEFAULT_FORWARD;
    }

    /**
     * Guests are skipped silently; no check for an existing favorite is made in this class, so
     * repeats are left to VKCCategoryFavoritesSerializer.
     */
    private ActionForward handleAddCategoryToFavorites(ShowCategoryForm form, HttpServletRequest request)
        throws DBException {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        if (!form.getUser().isGuestUser()) {
            VKCCategoryFavoritesSerializer.addCategoryFavorites(form.getUser().getUserId(), form.getCategoryId());
            request.setAttribute("vkcinfo", "vkc.favorites.category.registered");
        }
        return DEFAULT_FORWARD;
    }

    /**
     * Same as the category favorite, but the result is anchored at the document, for example
     * anchor=doc42, the guest case included.
     */
    private ActionForward handleAddDocumentToFavorites(ShowCategoryForm form, HttpServletRequest request)
        throws DBException {
        if (form.isNotuptodate()) {
            return DEFAULT_FORWARD;
        }
        VKCUser user = form.getUser();
        if (!user.isGuestUser()) {
            VKCDocumentFavoritesSerializer.addDocumentFavorites(form.getUser().getUserId(), form.getDocumentId());
            request.setAttribute("vkcinfo", "vkc.favorites.document.registered");
        }
        return new ActionForward("/templates/${template.name}/CategoryView.jsp?anchor=doc"+form.getDocumentId(), false);
    }
}
