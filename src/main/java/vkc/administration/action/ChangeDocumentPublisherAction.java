package vkc.administration.action;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ChangeDocumentPublisherForm;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.procoba.project.ProjectViewForm;
import vkc.view.PageId;

public final class ChangeDocumentPublisherAction extends Action 
{
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/changeDocumentPublisher.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        ChangeDocumentPublisherForm form = (ChangeDocumentPublisherForm)actionForm;
        VKCUser user = form.getUser();
    	
        // privilege check: you must be an administrator to execute this action
        if (!user.hasAdminPrivileges()) 
        {
        	request.setAttribute("vkcinfo", "vkc.info.access_denied");
        	return INFO_FORWARD;
        }

        if (request.getParameter("action.change.publisher") != null)
        {
            return handleChangeDocumentPublisherAction(form, request);
        }
        else if (request.getParameter("action.back") != null)
        {
            return handleBackAction(form, request);
        }

    	return DEFAULT_FORWARD;
    }
    
    private ActionForward handleChangeDocumentPublisherAction(ChangeDocumentPublisherForm form, HttpServletRequest request) throws Exception
    {
        VKCDocument document = form.getDocument();
        
        document.setPublisherId(form.getSelectedNewPublisherId());
        document.setLastChangerId(form.getUser().getUserId());
        document.setLastChanged(new Date(System.currentTimeMillis()));

        VKCDocumentSerializer.saveDocument(document, true, false);
        
        request.setAttribute(Globals.MESSAGE_KEY, "vkc.administration.changepublisher.succeeded");
        return DEFAULT_FORWARD;
    }
    
	private ActionForward handleBackAction(ChangeDocumentPublisherForm form, HttpServletRequest request) throws DBException
	{
        VKCCategory category = form.getDocumentCategory();
        
		String forwardURL = "";
		if (form.getSourcePageId().equals(PageId.PROJECT_VIEW))
		{
			forwardURL = "/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER + "&projectId=" + form.getTargetId() + "&subfolderId=" + form.getSubTargetId() + "&anchor=doc" + form.getDocumentId();
			return new ActionForward(forwardURL, true);
		}
		else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW))
    	{
			forwardURL = "/functionalView.do?functionalViewId=" + form.getTargetId() + "&subfolderId=" + form.getSubTargetId() + "&anchor=doc" + form.getDocumentId();
			return new ActionForward(forwardURL, true);
    	}
		else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW))
		{
			if (form.getTargetId() != null)
				forwardURL = "/showCategory.do?categoryId=" + form.getTargetId() + "&anchor=doc" + form.getDocumentId();
			else 
				forwardURL = "/showCategory.do?categoryId=" + category.getCategoryId() + "&anchor=doc" + form.getDocumentId();

			return new ActionForward(forwardURL, true);
		}

		forwardURL = "/showCategory.do?categoryId=1";
		return new ActionForward(forwardURL, true);
	}
}
