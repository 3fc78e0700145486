/*
 * Applies one repository command per request. Open and close go through the package manager, while
 * delete and upload go through the repository manager. The file path and package id come straight
 * from request parameters; the command and the uploaded file come from RepositoryForm, whose
 * validation rejects an upload without a file name. After any command, or after a
 * WorkflowException is reported by WorkflowUtils.handle, control forwards without a redirect to
 * /setupRepository.do, which reloads the package list.
 */
package vkc.workflow.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;
import vkc.workflow.WorkflowException;
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.PackageManager;
import vkc.workflow.service.manager.RepositoryManager;
import vkc.workflow.util.WorkflowUtils;

/**
 * 
 * Handle actions on packages in Repository server: open, close, delete, upload.
 */
public class RepositoryAction extends Action {

	/**
	 *  form.action = [
	 *                  open: "Open",
	 *                  close: "Close",
	 *                  delete: "Delete",
	 *                  upload: "Upload"
	 *                 ]
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm f,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RepositoryForm form = (RepositoryForm)f;
		
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		RepositoryManager rep = wfService.getRepositoryManager();
		PackageManager pkgMan = wfService.getPackageManager();
		
		WfMConnection sConn = new WfMConnection(user.getUser(), user.getClearPassword());
		String action = form.getAction();
		String path = request.getParameter("path");
		String pkgId = request.getParameter("pkgId");
		try {
			if("open".equals(action)) {
				pkgMan.openPackage(sConn, path);
			} else if("close".equals(action)) {
				pkgMan.closePackage(sConn, pkgId);
			} else if("delete".equals(action)) {
				rep.deletePackage(sConn, path);
			} else if("upload".equals(action)) {
				FormFile file = form.getWfFile();
				// Whitespace in the file name becomes underscores, so 'order form.xml' is stored
				// as 'order_form.xml'. destroy then releases the upload's data; it is skipped if
				// the upload throws.
				rep.uploadPackage(sConn, file.getFileData(), file.getFileName().replaceAll("\\s", "_"));
				file.destroy();
			}
		} catch(WorkflowException e) {
			WorkflowUtils.handle(request, e);
		}
		return new ActionForward("/setupRepository.do", false);
	}

}
