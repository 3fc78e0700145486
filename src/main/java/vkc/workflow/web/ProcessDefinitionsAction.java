/*
 * Dispatches the process-definition page's commands, chosen by the form's action string, to the
 * workflow service's mapping, process and package managers. A connection is built from the current
 * user's name and clear password. pkgId and procDefId come from the form, while pMgrName is read
 * from the raw request. A WorkflowException is reported through WorkflowUtils.handle, and the page
 * then returns to the input forward; only instantiation leaves by a redirect to the instances
 * page.
 */
package vkc.workflow.web;

import java.util.ArrayList;
import java.util.List;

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
import vkc.workflow.model.MappingInfo;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.util.WorkflowUtils;

public class ProcessDefinitionsAction extends Action {
	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ProcessDefinitionsForm form = (ProcessDefinitionsForm)actionForm;
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		WfMConnection sConn = new WfMConnection(user.getUser(), user.getClearPassword());
		String action = form.getAction();
		String pkgId = form.getPkgId();
		String procDefId = form.getProcDefId();
		String pMgrName = request.getParameter("pMgrName");
		try {
			if ("partMapping.save".equals(action)) {
				wfService.getUserMappingManager().setUserMappings(sConn, trimMappings(form.getPartMappings()));
				WorkflowUtils.addMessage(request, "wf.message.partMapping_saved");
			} else if ("instantiateProcess".equals(action)) {
				String procId = wfService.getProcessManager().instantiateProcess(user, pkgId, procDefId);
				List context = wfService.getProcessManager().getContextVariables(
						sConn, user.getLanguage().getLocale(), procId, true);
				// With no context variables the new instance is started at once. Otherwise it
				// stays unstarted, and the redirect with initVariables=true lets the instances
				// page collect the values first.
				if (context.isEmpty()) {
					wfService.getProcessManager().startProcess(user, procId);
					return new ActionForward("/instances.do?detailId=" + procId + "&anchor=" + procId, true);
				} else {
					return new ActionForward("/instances.do?initVariables=true&detailId=" + procId + "&anchor=" + procId, true);
				}
			} else if ("closePackage".equals(action)) {
				wfService.getPackageManager().closePackage(sConn, pkgId);
			} else if ("enable".equals(action)) {
				setEnabled(wfService, sConn, pkgId, pMgrName, true);
			} else if ("disable".equals(action)) {
				setEnabled(wfService, sConn, pkgId, pMgrName, false);
			}
		} catch(WorkflowException e) {
			WorkflowUtils.handle(request, e);
		}
		return mapping.getInputForward();
	}

	/**
	 * Rows A, B, a row with a null participant id, then C, yield [A, B], so anything after the
	 * first row without a participant id is dropped. An empty array yields an empty list.
	 */
	private List trimMappings(MappingInfo[] partMappings) {
		// as soon as a participantId is empty, return the List up to now
		List result = new ArrayList();
		for (int i = 0; i < partMappings.length; i++) {
			MappingInfo info = partMappings[i];
			if (info.getParticipantId() == null) {
				break;
			}
			result.add(info);
		}
		return result;
	}

	/**
	 * Toggles the single definition when pMgrName is set and the whole package when pkgId is set,
	 * in that order. Both calls may run, or neither.
	 */
	private void setEnabled(VKCWorkflowService wfService, WfMConnection sConn,
			String pkgId, String pMgrName, boolean enabled) throws WorkflowException {
		if (pMgrName != null) {
			wfService.getPackageManager().setProcessDefinitionEnabled(sConn, pMgrName, enabled);
		}
		if (pkgId != null) {
			wfService.getPackageManager().setPackageEnabled(sConn, pkgId, enabled);
		}

	}
}
