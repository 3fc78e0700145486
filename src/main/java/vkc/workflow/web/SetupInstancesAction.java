/*
 * Loads the process-instances page. Open and closed instances, fetched with the current user's
 * credentials, go on the request as 'open.workflows' and 'closed.completed'. When the form has a
 * detailId, that instance's context variables in the user's locale are added as 'process.context'.
 */
package vkc.workflow.web;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;

public class SetupInstancesAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ProcessInstancesForm form = (ProcessInstancesForm)actionForm;
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		WfMConnection sConn = new WfMConnection(user.getUser(), user.getClearPassword());
		List processes = wfService.getProcessManager().getProcessInstances(
				user.getUser(), user.getClearPassword(), "open");
		request.setAttribute("open.workflows", processes);
		processes = wfService.getProcessManager().getProcessInstances(
				user.getUser(), user.getClearPassword(), "closed");
		request.setAttribute("closed.completed", processes);

		if (form.getDetailId() != null) {
			// The last argument is true only when the request carries an initVariables parameter,
			// as in the redirect ProcessDefinitionsAction sends for a new process whose variables
			// are still to be set.
			List context = wfService.getProcessManager().getContextVariables(
					sConn, user.getLanguage().getLocale(), form.getDetailId(),
					request.getParameter("initVariables") != null);
			request.setAttribute("process.context", context);
		}
		return mapping.getInputForward();
	}
}
