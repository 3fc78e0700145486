/*
 * Struts action that runs one worklist operation, chosen by the form's action value, over a
 * workflow connection opened with the current user's name and clear password. After the operation
 * it closes the connection and returns to the input page. Workflow errors become request messages
 * instead of propagating.
 */
package vkc.workflow.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.enhydra.shark.api.client.wfbase.BaseException;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;
import vkc.workflow.WorkflowException;
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.WorklistManager;
import vkc.workflow.util.WorkflowUtils;

public class WorklistAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		VKCUser user = ServletUtils.getUser(request);
		WorklistForm form = (WorklistForm)actionForm;
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		
		WfMConnection sConn = wfService.connect(user.getUser(), user.getClearPassword());
		WorklistManager wlManager = wfService.getWorklistManager();
		
		String activityId = form.getActivityId();
		String action = form.getAction();
		
		try
		{
			if ("complete".equals(action))
			{
				// Variables are saved before completing only when the request carries an
				// updateVariables parameter, so submitted values are stored before the activity
				// finishes.
				if (request.getParameter("updateVariables") != null)
					wlManager.updateVariables(sConn, activityId, form.getDynaValueMap());
	
				wlManager.completeActivity(sConn, activityId);
			}
			else if ("accept".equals(action))
			{
				// Accept takes the form's detail id, not its activity id.
				wlManager.acceptActivity(sConn, form.getDetailId());
			}
			else if ("updateVariables".equals(action))
			{
				wlManager.updateVariables(sConn, activityId, form.getDynaValueMap());
				WorkflowUtils.addMessage(request, "wf.message.variables_updated");
				sConn.disconnect();
				// Disconnects itself because this return skips the shared disconnect below;
				// activity "a1" gives the input path plus "?detailId=a1", reopening that
				// activity's detail.
				return new ActionForward(mapping.getInputForward().getPath() + "?detailId=" + activityId);
			}
			else if ("reassign.save".equals(action))
			{
				wlManager.reassign(sConn, activityId, form.getNewAssigneeName());
				WorkflowUtils.addMessage(request, new ActionMessage("wf.message.reassigned", form.getNewAssigneeName()));
			}
		}
		catch (WorkflowException wfe)
		{
			// Handling here lets flow reach the disconnect and input page.
			WorkflowUtils.handle(request, wfe);
		}			
		catch (BaseException be)
		{
			// complete and updateVariables wrap the worklist's own errors
			if (!(be.getCause() instanceof WorkflowException))
				throw be;
			// Only a cause of WorkflowException is handled this way.
			WorkflowUtils.handle(request, (WorkflowException) be.getCause());
		}
		
		sConn.disconnect();

		// An unmatched or null action does nothing and lands here.
		return mapping.getInputForward();	
	}
}
