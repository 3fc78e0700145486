/*
 * Loads the repository page. It asks the repository manager for its package infos, over a
 * connection built from the current user's name and clear password, and puts them on the request
 * as 'package.infos' before forwarding to the input page. RepositoryAction forwards here after
 * each command, so the list shows that command's effect.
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
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.RepositoryManager;

public class SetupRepositoryAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		RepositoryManager rep = wfService.getRepositoryManager();
		WfMConnection sConn = new WfMConnection(user.getUser(), user.getClearPassword());
		
		request.setAttribute("package.infos", rep.getPackageInfos(sConn));
		return mapping.getInputForward();
	}

}
