/*
 * Runs commands from the process-instances page on the process manager: deleting closed instances,
 * writing variables, and starting or aborting an instance. Variable values come from the form's
 * dyna value map. Successful commands queue a message on the request, and a WorkflowException is
 * reported through WorkflowUtils.handle. Every path returns to the input forward except a variable
 * update, which adds the instance's detailId.
 */
package vkc.workflow.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;
import vkc.workflow.WorkflowException;
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.util.WorkflowUtils;

public class ProcessInstancesAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ProcessInstancesForm form = (ProcessInstancesForm)actionForm;
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		WfMConnection sConn = new WfMConnection(user.getUser(), user.getClearPassword());
		String action = form.getAction();
		try {
			if ("deleteClosed".equals(action)) {
				// A procId deletes just that closed instance. Without one, the plural call removes
				// closed processes for the whole connection.
				if (form.getProcId() != null) {
					wfService.getProcessManager().deleteClosedProcess(sConn, form.getProcId());
				} else {
					wfService.getProcessManager().deleteClosedProcesses(sConn);
				}
			} else if ("updateVariables".equals(action)) {
				System.out.println(form.getDynaValueMap().get("category_id"));
				wfService.getProcessManager().updateVariables(sConn,
						form.getProcId(), form.getDynaValueMap());
				WorkflowUtils.addMessage(request, "wf.message.variables_updated");
				// The detailId parameter makes the reloaded page, through SetupInstancesAction,
				// show the same instance's variables again.
				return new ActionForward(mapping.getInputForward().getPath() + "?detailId=" + form.getProcId());
			} else if ("startProcess".equals(action)) {
				// Initial variables are written before startProcess, so the instance starts with
				// the values entered on the initVariables view that ProcessDefinitionsAction
				// redirects to.
				wfService.getProcessManager().updateInitialVariables(sConn,
						form.getProcId(), form.getDynaValueMap());
				wfService.getProcessManager().startProcess(user, form.getProcId());
				WorkflowUtils.addMessage(request, "wf.message.process_started");
			} else if ("abortProcess".equals(action)) {
				wfService.getProcessManager().abortProcess(user, form.getProcId());
				WorkflowUtils.addMessage(request, "wf.message.process_aborted");
			}
		} catch(WorkflowException e) {
			WorkflowUtils.handle(request, e);
		}
		return mapping.getInputForward();
	}
}
