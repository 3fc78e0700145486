/*
 * Runs the expired-documents page of a user's profile as a Struts action. Guests go to an info
 * page; for everyone else, the first matching request parameter picks one handler. The show/hide
 * handlers edit id arrays on the form that decide which documents or document details are
 * expanded, then forward back to the page anchored at that document. The delete and recover
 * handlers look documents up by id in the form's list of expired documents, persist the change
 * through VKCDocumentSerializer, and drop them from that list, so the re-rendered page no longer
 * lists them.
 */
package vkc.profile.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.profile.form.UserExpiredDocumentsForm;
import vkc.util.DateUtils;
import vkc.view.WebShare;

public final class UserExpiredDocumentsAction
    extends Action
{
    /**
     * Shared page forward, returned by the delete, recover and initialize handlers.
     */
    private ActionForward DEFAULT_FORWARD =
            new ActionForward("/templates/${template.name}/userProfile/userExpiredDocuments.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");


    /**
     * Synchronized on the action instance, so concurrent requests to this action run one at a
     * time; Struts normally shares one action instance per mapping. Parameters are tested in the
     * order written, so if a request carries several action parameters, only the first match in
     * this chain runs. The form's button checks come after all named parameters, and with none of
     * them the page is just shown.
     */
    public synchronized ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request,
                                              HttpServletResponse response) throws Exception
    {
        UserExpiredDocumentsForm form = (UserExpiredDocumentsForm)f;

        // The guest check runs before any dispatch, so a guest cannot reach even the back action.
        if (form.getUser().isGuestUser()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }

        if (request.getParameter("action.back") != null) {
            return new ActionForward("/userProfile.do?initialize=true");
        } else if (request.getParameter("action.show.document.details") != null) {
            return handleShowDocumentDetailsAction(form, request);
        } else if (request.getParameter("action.hide.document.details") != null) {
            return handleHideDocumentDetailsAction(form, request);
        } else if (request.getParameter("action.show.documents") != null) {
            return handleShowDocumentsAction(form, request);
        } else if (request.getParameter("action.hide.documents") != null) {
            return handleHideDocumentsAction(form, request);
        } else if (request.getParameter("action.delete.documents") != null) {
            return handleDeleteDocumentsAction(form, request);
        } else if (request.getParameter("action.recover.documents") != null) {
            return handleRecoverDocumentsAction(form, request);
        } else if (form.isDeleteButtonPressed(request)) {
            return handleDeleteDocumentAction(form, request);
        } else if (form.isRecoverButtonPressed(request)) {
            return handleRecoverDocumentAction(form, request);
        } else {
            return handleInitializeAction(form, request);
        }
    }


    private ActionForward handleHideDocumentDetailsAction(UserExpiredDocumentsForm form, HttpServletRequest request)
    {
        // remove id from shown elements
        List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
        // The array is copied into an ArrayList because Arrays.asList gives a fixed-size list; the
        // edited list then replaces the form's array.
        ids.remove(form.getSelectedId());
        form.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));

        // Forwards (redirect false) to the JSP with anchor=doc plus the id, e.g. doc17 for id 17,
        // so the page can return to that document.
        return new ActionForward("/templates/${template.name}/userProfile/" +
                                 "userExpiredDocuments.jsp?anchor=doc" +
                                 form.getSelectedId(), false);
    }


    private ActionForward handleShowDocumentDetailsAction(UserExpiredDocumentsForm form, HttpServletRequest request)
    {
        // add id to shown elements
        List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
        ids.add(form.getSelectedId());
        form.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));

        return new ActionForward("/templates/${template.name}/userProfile/" +
                                 "userExpiredDocuments.jsp?anchor=doc" +
                                 form.getSelectedId(), false);
    }


    private ActionForward handleHideDocumentsAction(UserExpiredDocumentsForm form, HttpServletRequest request)
    {
        // remove id from shown elements
        List ids = new ArrayList(Arrays.asList(form.getShowDocuments()));
        ids.remove(form.getSelectedId());
        form.setShowDocuments((Integer[])ids.toArray(new Integer[0]));

        return new ActionForward("/templates/${template.name}/userProfile/" +
                                 "userExpiredDocuments.jsp?anchor=doc" +
                                 form.getSelectedId(), false);
    }


    private ActionForward handleShowDocumentsAction(UserExpiredDocumentsForm form, HttpServletRequest request)
    {
        // add id to shown elements
        List ids = new ArrayList(Arrays.asList(form.getShowDocuments()));
        // Same pattern as the details handlers, but applied to the showDocuments array.
        ids.add(form.getSelectedId());
        form.setShowDocuments((Integer[])ids.toArray(new Integer[0]));

        return new ActionForward("/templates/${template.name}/userProfile/" +
                                 "userExpiredDocuments.jsp?anchor=doc" +
                                 form.getSelectedId(), false);
    }


    private ActionForward handleDeleteDocumentAction(UserExpiredDocumentsForm form, HttpServletRequest request)
        throws DBException
    {
        List documents = form.getExpiredDocuments();
        // The single document to delete comes from getDeleteDocumentId; if no document in the list
        // matches, nothing is deleted and the page is shown as before.
        Integer documentId = form.getDeleteDocumentId();
        VKCUser user = form.getUser();

        for (int i = 0; i < documents.size(); i++) {
            VKCDocument document = (VKCDocument)documents.get(i);

            if (document.getDocumentId().equals(documentId)) {
                // The in-memory flag is set before the serializer call; the third argument passed
                // is the negation of WebShare.isTrashEnabled().
                document.setFlag(VKCDocument.FLAG_DELETED);

                VKCDocumentSerializer.deleteDocument(user, documentId, !WebShare.isTrashEnabled(), null);

                // Removing at index i shifts the later elements, so the loop stops right after via
                // break.
                documents.remove(i);
                break;
            }
        }

        return DEFAULT_FORWARD;
    }


    private ActionForward handleDeleteDocumentsAction(UserExpiredDocumentsForm form, HttpServletRequest request)
        throws DBException
    {
        List documents = form.getExpiredDocuments();
        Integer[] documentIds = form.getSelectedIds();
        VKCUser user = form.getUser();

        // For each selected id, the inner loop removes at most the first matching document; ids
        // with no match are skipped. Example: ids [3, 9] with a list holding documents 3 and 5
        // deletes 3 and leaves 5.
        for (int i = 0; i < documentIds.length; i++) {
            for (int j = 0; j < documents.size(); j++) {
                VKCDocument document = (VKCDocument)documents.get(j);

                if (document.getDocumentId().equals(documentIds[i])) {
                    document.setFlag(VKCDocument.FLAG_DELETED);

                    VKCDocumentSerializer.deleteDocument(user, documentIds[i], !WebShare.isTrashEnabled(), null);

                    documents.remove(j);
                    break;
                }
            }
        }

        return DEFAULT_FORWARD;
    }


    private ActionForward handleRecoverDocumentAction(UserExpiredDocumentsForm form, HttpServletRequest request)
        throws DBException
    {
        VKCUser user = form.getUser();
        List documents = form.getExpiredDocuments();
        Integer documentId = form.getRecoverDocumentId();

        for (int i = 0; i < documents.size(); i++) {
            VKCDocument document = (VKCDocument)documents.get(i);

            if (document.getDocumentId().equals(documentId)) {
                // The new expiry date comes from the form's dynamic property named expiredId_ plus
                // the id, e.g. expiredId_42 for document 42, parsed by DateUtils.
                String dateValue = (String)form.getDynaValue("expiredId_" + documentId);
                Date date = DateUtils.parseDate(dateValue);

                document.setExpires(date);
                document.setLastChanged(new Timestamp(System.currentTimeMillis()));
                document.setLastChangerId(user.getUserId());
                // The document is stamped with the current time and the acting user's id, then
                // flagged published, before it is saved.
                document.setFlag(VKCDocument.FLAG_PUBLISHED);

                // saveDocument gets true and false as its extra arguments; after saving, the
                // document is dropped from the expired list so it no longer shows on the page.
                VKCDocumentSerializer.saveDocument(document, true, false);
                documents.remove(i);
                break;
            }
        }

        return DEFAULT_FORWARD;
    }


    private ActionForward handleRecoverDocumentsAction(UserExpiredDocumentsForm form, HttpServletRequest request)
        throws DBException
    {
        VKCUser user = form.getUser();
        List documents = form.getExpiredDocuments();
        Integer[] documentIds = form.getSelectedIds();

        // Same nested lookup as the bulk delete: each selected id recovers at most one document,
        // each reading its own expiredId_ date field.
        for (int i = 0; i < documentIds.length; i++) {
            for (int j = 0; j < documents.size(); j++) {
                VKCDocument document = (VKCDocument)documents.get(j);

                if (document.getDocumentId().equals(documentIds[i])) {
                    String dateValue = (String)form.getDynaValue("expiredId_" + documentIds[i]);
                    Date date = DateUtils.parseDate(dateValue);

                    document.setExpires(date);
                    document.setLastChanged(new Timestamp(System.currentTimeMillis()));
                    document.setLastChangerId(user.getUserId());
                    document.setFlag(VKCDocument.FLAG_PUBLISHED);

                    VKCDocumentSerializer.saveDocument(document, true, false);
                    documents.remove(j);
                    break;
                }
            }
        }

        return DEFAULT_FORWARD;
    }


    private ActionForward handleInitializeAction(UserExpiredDocumentsForm form, HttpServletRequest request)
    {
        // No state change; it just renders the page with the form's current data.
        return DEFAULT_FORWARD;
    }
}
