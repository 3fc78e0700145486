/*
 * Struts action behind the messenger settings page: it turns guests away to an info page, then
 * dispatches on which submit button's parameter is present. The form's editMode switches between
 * "EDITMESSENGER" (the settings overview) and "SEARCHQUERY" (the editor for a single query). Query
 * texts live in form dyna values keyed "queryId_<id>", and the form's queryIds and
 * selectedQueryIds arrays list the ids shown and the ids checked. Saving copies the selected
 * categories, documents and queries into fresh maps on the user, rewrites the keywords, persists
 * everything, and then reloads the queries to rebuild the form's query state.
 */
package vkc.messenger.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCKeyword;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.messenger.form.EditMessengerForm;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.util.sort.KeywordsSortFactory;
import vkc.view.bean.RegisteredCategory;
import vkc.view.bean.RegisteredDocument;

public final class EditMessengerAction extends Action {

    /**
     * Both forwards are built once per action instance and returned unchanged; the
     * ${template.name} placeholder is left for later resolution.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward(
        "/templates/${template.name}/messenger/editMessenger.jsp");

    private ActionForward INFO_FORWARD = new ActionForward(
        "/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {

        EditMessengerForm form = (EditMessengerForm) actionForm;

        // The guest check runs before any dispatch, so a guest never reaches a handler, whatever
        // button parameters are sent.
        if (form.getUser().isGuestUser()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }

        // Only the presence of each parameter matters, not its value, and the first match wins, so
        // a request carrying several action parameters is handled as a save.
        if (request.getParameter("action.save.messenger") != null)
            return handleSaveMessengerAction(form, request);
        else if (request.getParameter("action.change.category") != null)
            return handleChangeCategoryAction(form, request);
        else if (request.getParameter("action.edit.searchquery") != null)
            return handleEditSearchQueryAction(form, request);
        else if (request.getParameter("action.create.searchquery") != null)
            return handleCreateSearchQueryAction(form, request);
        else if (request.getParameter("action.save.searchquery") != null)
            return handleSaveSearchQueryAction(form, request);
        else if (request.getParameter("action.back.searchquery") != null) {
            form.setEditMode("EDITMESSENGER");
            return DEFAULT_FORWARD;
        }

        return handleInitializeAction(form, request);
    }

    private ActionForward handleChangeCategoryAction(EditMessengerForm form, HttpServletRequest request) {

        // Stays in query-edit mode; if the parameter is absent, the selected category becomes
        // null.
        form.getQuery().setSelectedCategoryId(request.getParameter("selectedCategoryId"));
        form.setEditMode("SEARCHQUERY");

        return DEFAULT_FORWARD;
    }

    /**
     * New, unsaved search queries get a negative temporary id.
     */
    private ActionForward handleCreateSearchQueryAction(EditMessengerForm form, HttpServletRequest request) {

        // Example: uniqueId 3 gives query id -3, and uniqueId then becomes 4, so the next new
        // query gets -4. A uniqueId of 0 would give id 0, which the save handler also treats as
        // unsaved.
        form.getQuery().setQueryId(new Integer(-form.getUniqueId().intValue()));
        form.setUniqueId(new Integer(form.getUniqueId().intValue() + 1));
        form.setEditMode("SEARCHQUERY");

        return DEFAULT_FORWARD;
    }

    private ActionForward handleEditSearchQueryAction(EditMessengerForm form, HttpServletRequest request) {

        // Loads the stored text for the chosen id into the editor; the id keeps its sign, so
        // reopening an unsaved query keeps its negative id.
        form.getQuery().setQuery((String) form.getDynaValue("queryId_" + form.getSelectedId()));
        form.getQuery().setQueryId(form.getSelectedId());
        form.setEditMode("SEARCHQUERY");

        return DEFAULT_FORWARD;
    }

    private ActionForward handleSaveSearchQueryAction(EditMessengerForm form, HttpServletRequest request) {

        // An empty query is dropped, but the view still returns to the overview.
        if (!form.getQuery().isEmpty()) {

            // An id below 1 marks a query that has not been persisted yet. Ids of 1 or more skip
            // the list update and only have their text replaced.
            if (form.getQuery().getQueryId().intValue() < 1) {

                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that
                // supports add.
                ArrayList queryIds = new ArrayList((Collection) Arrays.asList(form.getQueryIds()));
                ArrayList selectedQueryIds = new ArrayList((Collection) Arrays.asList(form.getSelectedQueryIds()));

                // This check stops the id from being listed twice when the same unsaved query is
                // saved again; a new query is added to both lists, so it starts out selected.
                if (!queryIds.contains(form.getQuery().getQueryId())) {

                    queryIds.add(form.getQuery().getQueryId());
                    selectedQueryIds.add(form.getQuery().getQueryId());

                    form.setQueryIds((Integer[]) queryIds.toArray(new Integer[0]));
                    form.setSelectedQueryIds((Integer[]) selectedQueryIds.toArray(new Integer[0]));
                }
            }

            // The value is removed and then set again, so the new text always replaces any earlier
            // text for this id.
            form.removeDynaValue("queryId_" + form.getQuery().getQueryId());
            form.setDynaValue("queryId_" + form.getQuery().getQueryId(), form.getQuery().getQuery());
        }

        form.setEditMode("EDITMESSENGER");

        return DEFAULT_FORWARD;
    }

    private ActionForward handleInitializeAction(EditMessengerForm form, HttpServletRequest request) {

        form.setEditMode("EDITMESSENGER");
        return DEFAULT_FORWARD;
    }

    private ActionForward handleSaveMessengerAction(EditMessengerForm form, HttpServletRequest request) throws Exception {

        VKCUser user = form.getUser();
        HashMap categories = user.getRegisteredCategories();
        HashMap documents = user.getRegisteredDocuments();

        HashMap userRegisteredCategories = new HashMap();
        HashMap userRegisteredDocuments = new HashMap();
        HashMap userRegisteredQueries = new HashMap();

        Integer[] queryIds = form.getQueryIds();
        Integer[] selectedCategoryIds = form.getSelectedCategoryIds();
        Integer[] selectedSubDirIds = form.getSelectedSubDirIds();
        Integer[] selectedDocumentIds = form.getSelectedDocumentIds();
        Integer[] selectedQueryIds = form.getSelectedQueryIds();

        // Only selected categories are copied into the new map, so unselected ones are dropped
        // from the user. Example: selected {5, 7} with sub-dir ids {7} gives category 5
        // includeSubDirs false and category 7 true. The form's id arrays must be non-null.
        for (int i = 0; i < selectedCategoryIds.length; i++) {

            RegisteredCategory category = (RegisteredCategory) categories.get(selectedCategoryIds[i]);
            Boolean incSubDirs = Boolean.FALSE;

            for (int j = 0; j < selectedSubDirIds.length; j++) {

                if (category.getCategoryId().intValue() == selectedSubDirIds[j].intValue()) {
                    incSubDirs = Boolean.TRUE;
                    break;
                }
            }

            category.setIncludeSubDirs(incSubDirs);
            userRegisteredCategories.put(category.getCategoryId(), category);
        }

        for (int i = 0; i < selectedDocumentIds.length; i++) {

            RegisteredDocument document = (RegisteredDocument) documents.get(selectedDocumentIds[i]);

            // The threshold text comes from the dyna value "thresholdId_<docId>"; a missing or
            // non-numeric value makes Integer.valueOf throw NumberFormatException, which leaves
            // execute.
            String value = (String) form.getDynaValue("thresholdId_" + document.getDocumentId().toString());
            Integer threshold = Integer.valueOf(value);
            document.setThreshold(threshold);
            userRegisteredDocuments.put(document.getDocumentId(), document);
        }

        for (int i = 0; i < selectedQueryIds.length; i++) {

            // Queries are rebuilt as new objects from the dyna text, including entries with
            // negative ids that have not been saved yet.
            VKCSearchQuery query = new VKCSearchQuery();

            String value = (String) form.getDynaValue("queryId_" + selectedQueryIds[i]);

            query.setQuery(value);
            query.setQueryId(selectedQueryIds[i]);

            userRegisteredQueries.put(query.getQueryId(), query);
        }

        // This walks the user's old document map, captured before it is replaced, and removes
        // threshold values for documents that are no longer selected.
        Iterator i = documents.keySet().iterator();

        /* delete stale entries for the message threshold */
        while (i.hasNext()) {

            Integer docId = (Integer) i.next();

            if (!userRegisteredDocuments.containsKey(docId)) {
                form.removeDynaValue("thresholdId_" + docId.toString());
            }
        }

        /* delete stale entries for the query */
        for (int j = 0; j < queryIds.length; j++) {
            form.removeDynaValue("queryId_" + queryIds[j]);
        }

        user.setRegisteredCategories(userRegisteredCategories);
        user.setRegisteredDocuments(userRegisteredDocuments);
        user.setRegisteredQueries(userRegisteredQueries);
        user.setMessagingEnabled(form.isMessagingEnabled());

        // Lines are split on "\r\n". The user's existing keyword set is cleared and refilled in
        // place, and lines that are blank after normalizing are skipped.
        Vector keywordLines = VKCStringUtils.stringToVector(form.getKeywordsString(), "\r\n");

        Set keywordSet = user.getKeywords();
        keywordSet.clear();

        for (int j = 0; j < keywordLines.size(); j++) {

            String normalized = StringUtils.normalize((String) keywordLines.elementAt(j));

            if (normalized.length() > 0)
                keywordSet.add(new VKCKeyword(normalized));
        }

        // Sorts a copy with sort mode 1 and joins the terms with '\n'; trim removes the final
        // newline, so keywords x and y become "x\ny".
        ArrayList keywords = new ArrayList(user.getKeywords());

        KeywordsSortFactory.sort(keywords, 1);

        StringBuffer sb = new StringBuffer();

        for (Iterator iter = keywords.iterator(); iter.hasNext();) {

            VKCKeyword keyword = (VKCKeyword) iter.next();

            sb.append(keyword.getTerm());
            sb.append('\n');
        }

        form.setKeywordsString(sb.toString().trim());

        // An empty period leaves the user's current value unchanged; a non-numeric value throws
        // NumberFormatException.
        if (!form.getSelectedMessagingTimePeriod().equals(""))
            user.setMessagingTimePeriod(new Integer(form.getSelectedMessagingTimePeriod()));

        user.setLastChangerId(user.getUserId());
        user.setLastChanged(new Timestamp(System.currentTimeMillis()));

        // The saves run in order: categories, documents, queries, then the user. Only DBException
        // is caught here, and saves that ran before a failing one are not undone by this method.
        try {

            user.saveRegisteredCategories();
            user.saveRegisteredDocuments();
            user.saveRegisteredQueries();

            VKCUserSerializer.saveUser(user);

            /* repopulate queries to make them available in the JSP file */
            user.retrieveRegisteredQueries();

            HashMap queries = user.getRegisteredQueries();
            Iterator itQueryKeySet = queries.keySet().iterator();
            ArrayList tmpQueryIds = new ArrayList();

            while (itQueryKeySet.hasNext()) {

                Integer queryId = (Integer) itQueryKeySet.next();
                tmpQueryIds.add(queryId);

                form.setDynaValue("queryId_" + queryId.toString(),
                    ((VKCSearchQuery) queries.get(queryId)).getQuery());
            }

            // Both arrays get the same reloaded keys in map iteration order, so after a save every
            // stored query is listed and checked.
            form.setSelectedQueryIds((Integer[]) tmpQueryIds.toArray(new Integer[0]));
            form.setQueryIds((Integer[]) tmpQueryIds.toArray(new Integer[0]));

            form.setEditMode("EDITMESSENGER");
            return DEFAULT_FORWARD;
        } catch (DBException e) {

            // Errors use the request attribute "infokey", while access denial above uses
            // "vkcinfo", so the info page must read both names.
            VKCLogManager.errorLog(this, "1", "Error while saving user profile!", e);
            request.setAttribute("infokey", "vkc.error.userProfileNotSaved");
            return INFO_FORWARD;
        }
    }
}
