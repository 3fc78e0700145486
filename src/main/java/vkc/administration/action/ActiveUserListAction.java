package vkc.administration.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ActiveUserListForm;
import vkc.db.entities.VKCUser;

public class ActiveUserListAction extends Action 
{
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/activeUserList.jsp", false);
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws JspException 
    {
        ActiveUserListForm form = (ActiveUserListForm)actionForm;
        VKCUser user = form.getUser();
        
        // privilege check: only administrators are allowed to execute this action
        if (!user.hasAdminPrivileges()) 
        {
        	request.setAttribute("vkcinfo", "vkc.info.access_denied");
        	return INFO_FORWARD;
        }

        if (request.getParameter("action.show.sessionids") != null)
        {
            return handleShowSessionIdsAction(form, request);
        }
        else if (request.getParameter("action.hide.sessionids") != null)
        {
            return handleHideSessionIdsAction(form, request);
        }

    	return DEFAULT_FORWARD;
    }
    
    private ActionForward handleHideSessionIdsAction(ActiveUserListForm form, HttpServletRequest request)
    {
        form.setSessionIdsVisible(false);
        return DEFAULT_FORWARD;
    }
    
    private ActionForward handleShowSessionIdsAction(ActiveUserListForm form, HttpServletRequest request)
    {
        form.setSessionIdsVisible(true);
        return DEFAULT_FORWARD;
    }
}
