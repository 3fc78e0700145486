/*
 * Shows the version history of one document and handles the buttons on that page. The first
 * request parameter found picks a handler: back, delete a version, expand or collapse a version's
 * details, or compare versions. Without any of them the history is reloaded. Most paths end in
 * handleInitialzeAction, which loads the document named by the form's documentId and puts its
 * category id and all its versions on the form. documentId is the state the handlers share, so a
 * delete may repoint it before the reload. Any exception is logged and rethrown as a
 * ServletException.
 */
package vkc.view.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.view.PageId;
import vkc.view.form.ShowDocumentVersionsForm;

/**
 * Diese Klasse dient dem Anzeigen der Historie eines Dokumentes.
 *
 */

public final class ShowDocumentVersionsAction extends Action {

    /**
     * A forward, not a redirect, to the history template; the ${template.name} placeholder stays
     * literally in the path and is not filled in by this class.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward ("/templates/${template.name}/common/ShowDocumentVersionsTemplate.jsp",false);


    public ActionForward execute (ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException {

        try
        {
            ShowDocumentVersionsForm form = (ShowDocumentVersionsForm)actionForm;

            // The checks run in this fixed order, so if a request carries several action
            // parameters, the first match wins; a request with none of them falls through to a
            // plain reload.
            if (request.getParameter("action.back") != null)
                return handleBackAction (form,request);
            if (request.getParameter("action.delete.document.version") != null)
                return handleDeleteDocumentVersionAction (form,request);
            if (request.getParameter("action.show.document.details") != null)
                return handleShowDocumentDetailsAction (form,request);
            if (request.getParameter("action.hide.document.details") != null)
                return handleHideDocumentDetailsAction (form,request);

           if (request.getParameter("action.compare.documents") != null)
                return handleCompareVersionsAction (form,request);


           return handleInitialzeAction (form,request);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new ServletException (e);
        }
    }



    private ActionForward handleDeleteDocumentVersionAction (ShowDocumentVersionsForm form, HttpServletRequest request) throws Exception
    {
        // Nothing is deleted unless the form allows managing versions and a delete id was sent;
        // either way the history is reloaded afterwards.
        if (form.isManageDocumentVersions() && form.getDeleteId() != null)
        {
            // the displayed version is deleted: switch to a neighbouring version, or go back if none is left
            if (form.getDeleteId().equals(form.getDocumentId()))
            {
                // When the displayed version is deleted, the successor is preferred over the
                // predecessor: deleting version 2 of versions 1 to 3 leaves version 3 displayed.
                Integer successorId = VKCDocumentSerializer.getSuccessorVersionDocId(form.getDeleteId());
                Integer predecessorId = VKCDocumentSerializer.getPredecessorVersionDocId(form.getDeleteId());

                // The only remaining version is being deleted, so there is nothing left to reload;
                // documentId becomes -1 and the back redirect then anchors on "doc-1".
                if (successorId == null && predecessorId == null)
                {
                   VKCDocumentSerializer.deleteDocumentVersion(form.getDeleteId(),form.getUser());
                   form.setDocumentId(new Integer(-1));

                   return  handleBackAction (form,request);
                }

                if (successorId != null)
                    form.setDocumentId(successorId);
                else
                    form.setDocumentId(predecessorId);
            }
            // Runs after documentId has been repointed, so the reload below reads a version that
            // still exists.
            VKCDocumentSerializer.deleteDocumentVersion(form.getDeleteId(),form.getUser());
        }
        return handleInitialzeAction (form,request);
    }



    private ActionForward handleCompareVersionsAction (ShowDocumentVersionsForm form, HttpServletRequest request) throws Exception
    {
        // Exactly two versions must be ticked; the forward itself carries no ids, only
        // initialize=true.
        if (form.getSelectedDocuments().length == 2)
        {
            String forwardURL = "/compareVersions.do?initialize=true";


            // A forward rather than a redirect, so the compare action receives this same request
            // with its parameters and form.
            return new ActionForward (forwardURL,false);
        }
        else
        {
            // With one, three or more versions ticked, the error is stored in the request and the
            // history is redisplayed so the message appears on it.
            ActionErrors errors = new ActionErrors();
            errors.add ("error.twoitem_checked",new ActionError("error.twoitem_checked"));
            saveErrors (request,errors);
        }

        return handleInitialzeAction (form,request);
    }



    /**
     * Builds a redirect back to the page that opened the history, chosen by sourcePageId, with
     * anchor=doc<documentId> so that page scrolls to the document; sourcePageId must not be null.
     */
    private ActionForward handleBackAction (ShowDocumentVersionsForm form, HttpServletRequest request)
    {
        String forwardURL = "";

        if (form.getSourcePageId().equals(PageId.PROJECT_VIEW))
        {
            forwardURL = "/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER + "&projectId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId()+"&anchor=doc" + form.getDocumentId();
            return new ActionForward (forwardURL,true);
        }
        else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW))
        {
                forwardURL = "/functionalView.do?functionalViewId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId()+"&anchor=doc" + form.getDocumentId();
                return new ActionForward (forwardURL,true);
        }
        else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW))
        {
            // The category id set on the form by handleInitialzeAction is used only when no
            // targetId was passed.
            if (form.getTargetId() != null)
            {
                forwardURL = "/showCategory.do?categoryId="+form.getTargetId()+"&anchor=doc"+ form.getDocumentId();
            }
            else
            {
                forwardURL = "/showCategory.do?categoryId="+form.getCategoryId()+"&anchor=doc"+ form.getDocumentId();
            }
            return new ActionForward (forwardURL,true);
        }

        // An unknown source page falls back to the category with id 1.
        return new ActionForward ("/showCategory.do?categoryId=1",true);
    }



    private ActionForward handleHideDocumentDetailsAction (ShowDocumentVersionsForm form, HttpServletRequest request) throws DBException
    {
            // The array is copied into an ArrayList because the list from Arrays.asList cannot
            // shrink; since selectedId is an Integer, remove(Object) is chosen and drops the first
            // equal id, not the entry at that index.
            List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
            ids.remove(form.getSelectedId());
            form.setShowDocumentDetails((Integer [])ids.toArray(new Integer [0]));

            // Unlike handleInitialzeAction, this reload refreshes only the version list, not the
            // category id.
            VKCDocument doc = VKCDocumentSerializer.retrieveDocument(form.getDocumentId());
            form.setDocuments (doc.getAllVersions());

            return new ActionForward ("/templates/${template.name}/common/ShowDocumentVersionsTemplate.jsp?anchor=doc" + form.getSelectedId(),false);
    }


    private ActionForward handleShowDocumentDetailsAction (ShowDocumentVersionsForm form, HttpServletRequest request) throws DBException
    {
            List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
            // The id is added without a duplicate check, so expanding twice stores it twice and
            // one collapse removes only one copy.
            ids.add(form.getSelectedId());
            form.setShowDocumentDetails((Integer [])ids.toArray(new Integer [0]));

            VKCDocument doc = VKCDocumentSerializer.retrieveDocument(form.getDocumentId());
            form.setDocuments (doc.getAllVersions());

            return new ActionForward ("/templates/${template.name}/common/ShowDocumentVersionsTemplate.jsp?anchor=doc" + form.getSelectedId(),false);
    }

    /**
     * Shared reload step: needs a documentId that retrieveDocument can resolve, and leaves
     * documents and categoryId on the form for the template.
     */
    private ActionForward handleInitialzeAction (ShowDocumentVersionsForm form, HttpServletRequest request) throws Exception
    {
        VKCDocument doc = VKCDocumentSerializer.retrieveDocument(form.getDocumentId());

        form.setCategoryId (doc.getCategoryId());

        form.setDocuments (doc.getAllVersions());
        return DEFAULT_FORWARD;
    }

}
