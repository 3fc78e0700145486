/*
 * Loads the worklist page. Through a connection opened by the workflow service, it puts the user's
 * open and accepted work items on the request. When a detailId is set, it also adds the context
 * variables of that activity. For reassign.display the form also receives the full user list. A
 * WorkflowException is reported through WorkflowUtils.handle before the page returns to the input
 * forward.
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
import vkc.db.serializer.VKCUserSerializer;
import vkc.util.ServletUtils;
import vkc.workflow.WorkflowException;
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.WorklistManager;
import vkc.workflow.util.WorkflowUtils;

public class SetupWorklistAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		VKCUser user = ServletUtils.getUser(request);
		WorklistForm form = (WorklistForm)actionForm;
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		WfMConnection sConn = wfService.connect(user.getUser(), user.getClearPassword());
		WorklistManager wlManager = wfService.getWorklistManager();
		try {
			List workItems = wlManager.getOpenWorkItems(sConn);
			request.setAttribute("workitems.open", workItems);
			workItems = wlManager.getAcceptedWorkItems(sConn);
			request.setAttribute("workitems.accepted", workItems);
			if (form.getDetailId() != null) {
				List actContext = wlManager.getContextVariables(sConn, user.getLanguage().getLocale(), form.getDetailId());
				request.setAttribute("activity.context", actContext);
			}
			// Disconnect runs only after every read above succeeds. The user list below comes from
			// the user serializer, not through this connection.
			sConn.disconnect();
			if( "reassign.display".equals(form.getAction()) ) {
				form.setUserInfos(VKCUserSerializer.retrieveUserInfos());
			}
		} catch(WorkflowException e) {
			WorkflowUtils.handle(request, e);
		}
		return mapping.getInputForward();
	}

}
