package vkc.administration.action;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ChangeCreatorPublishershipForm;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;

public final class ChangeCreatorPublishershipAction extends Action 
{
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/changeCreatorPublishership.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        ChangeCreatorPublishershipForm form = (ChangeCreatorPublishershipForm)actionForm;
        VKCUser user = form.getUser();
    	
        // privilege check: you must be an administrator or a dedicated users admin to execute this action
        if (!user.hasAdminPrivileges() && !user.isDedicatedUsersAdmin()) 
        {
        	request.setAttribute("vkcinfo", "vkc.info.access_denied");
        	return INFO_FORWARD;
        }

        if (request.getParameter("action.change.publisher") != null)
        {
            return handleChangeCreatorPublishershipAction(form, request);
        }
        else if (request.getParameter("action.back") != null)
        {
            return handleBackAction(form, request);
        }

    	return DEFAULT_FORWARD;
    }
    
    private ActionForward handleChangeCreatorPublishershipAction(ChangeCreatorPublishershipForm form, HttpServletRequest request) throws Exception
    {
    	// update the publisher of each document one by one
    	List documents = new ArrayList(VKCDocumentSerializer.getDocuments(form.getOldPublisherId()));
    	Iterator iter = documents.iterator();
    	while (iter.hasNext())
    	{
    		VKCDocument document = (VKCDocument)iter.next();
    		document.setPublisherId(form.getSelectedNewPublisherId());
			document.setLastChangerId(form.getUser().getUserId());
			document.setLastChanged(new Date(System.currentTimeMillis()));
			VKCDocumentSerializer.saveDocument(document, true, false);
    	}
    	
        VKCCategorySerializer.changeCreatorId(null, form.getOldPublisherId(), form.getSelectedNewPublisherId(), form.getUser().getUserId());
        request.setAttribute(Globals.MESSAGE_KEY, "vkc.administration.changecreatorpublishership.succeeded");
        return DEFAULT_FORWARD;
    }
    
	private ActionForward handleBackAction(ChangeCreatorPublishershipForm form, HttpServletRequest request)
	{
		return new ActionForward(form.getRedirectPath(), true);
	}
}
