package vkc.administration.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ChangeCategoryCreatorForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;

public final class ChangeCategoryCreatorAction extends Action 
{
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/changeCategoryCreator.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        ChangeCategoryCreatorForm form = (ChangeCategoryCreatorForm)actionForm;
        VKCUser user = form.getUser();
    	
        // privilege check: you must be an administrator or a dedicated users admin to execute this action
        if (!user.hasAdminPrivileges() && !user.isDedicatedUsersAdmin()) 
        {
        	request.setAttribute("vkcinfo", "vkc.info.access_denied");
        	return INFO_FORWARD;
        }

        if (request.getParameter("action.change.publisher") != null)
        {
            return handleChangeCategoryCreatorAction(form, request);
        }
        else if (request.getParameter("action.cancel") != null)
        {
            return handleCancelAction(form, request);
        }

    	return DEFAULT_FORWARD;
    }
    
    private ActionForward handleChangeCategoryCreatorAction(ChangeCategoryCreatorForm form, HttpServletRequest request) throws Exception
    {
        VKCCategorySerializer.changeCreatorId(form.getCategoryId(), form.getOldPublisherId(), form.getSelectedNewPublisherId(), form.getUser().getUserId());
        form.getCategory().setCreatorId(form.getSelectedNewPublisherId());
        request.setAttribute(Globals.MESSAGE_KEY, "vkc.administration.changecreator.succeeded");
        return DEFAULT_FORWARD;
    }
    
	private ActionForward handleCancelAction(ChangeCategoryCreatorForm form, HttpServletRequest request)
	{
		return new ActionForward("/editCategory.do?categoryId=" + form.getCategoryId());
	}
}
