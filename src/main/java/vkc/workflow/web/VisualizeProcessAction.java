/*
 * Streams a process graph image into the response. A procId draws that instance, and only without
 * one does a pkgId and procDefId pair draw a definition. The JPEG content type is set before
 * either branch. Returning null tells Struts the response is already handled, so a request with
 * neither parameter gets that content type and no image data.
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
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.service.VKCWorkflowService;

public class VisualizeProcessAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		response.setContentType("image/jpeg");
		if (request.getParameter("procId") != null) {
			wfService.writeProcessGraph(user.getUser(), user.getClearPassword(),
					request.getParameter("procId"), response.getOutputStream());
		} else if (request.getParameter("procDefId") != null &&
				request.getParameter("pkgId") != null) {
			wfService.writeProcessDefGraph(user.getUser(), user.getClearPassword(),
					request.getParameter("pkgId"), request.getParameter("procDefId"),
					response.getOutputStream());
		}
		// the image has been written to the response directly
		return null;
	}

}
