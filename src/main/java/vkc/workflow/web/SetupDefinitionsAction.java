/*
 * Prepares the process-definitions page. The open packages are listed, and when detailId names a
 * package, the definitions the user may start from it are attached to that package. For
 * partMapping.show it also loads the participant mappings of the selected package and definition
 * into the form, together with the user and group lists used to fill them. The package list goes
 * to the request as 'packages'.
 */
package vkc.workflow.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.util.ServletUtils;
import vkc.workflow.WorkflowServiceFactory;
import vkc.workflow.model.MappingInfo;
import vkc.workflow.model.PackageInfo;
import vkc.workflow.service.VKCWorkflowService;
import vkc.workflow.service.WfMConnection;

public class SetupDefinitionsAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ProcessDefinitionsForm defForm = (ProcessDefinitionsForm)form;
		VKCUser user = ServletUtils.getUser(request);
		VKCWorkflowService wfService = WorkflowServiceFactory.getWorkflowService();
		WfMConnection sConn = new WfMConnection(user.getUser(), user.getClearPassword());
		String action = defForm.getAction();
		String detailId = defForm.getDetailId();
		
		if ("partMapping.show".equals(action)) {
			List mappings = 
					wfService.getUserMappingManager().getUserMappings(sConn, defForm.getPkgId(), defForm.getProcDefId());
			debug(mappings);
			// The list is copied into an array of exactly its size, which replaces the 20 empty
			// rows that the form's reset supplies.
			MappingInfo[] partMappings = new MappingInfo[mappings.size()];
			mappings.toArray(partMappings);
			defForm.setPartMappings(partMappings);
			defForm.setUserInfos(VKCUserSerializer.retrieveUserInfos());
			// Groups are copied into a new ArrayList because setGroupInfos adds an 'unknown' entry
			// to the collection it is given.
			Collection newCol = new ArrayList();
			newCol.addAll(VKCGroupSerializer.retrieveGroupInfos());
			defForm.setGroupInfos(newCol);
		}
		List packages = wfService.getPackageManager().getOpenPackages(sConn);
		if (detailId != null) {
			List defs = wfService.getPackageManager().getProcessesToStart(user, detailId);
			compose(packages, defs, detailId);
		}
		
		
		request.setAttribute("packages", packages);
		return mapping.getInputForward();
	}

	/**
	 * Gives the definitions to the first package whose id equals pkgId and then stops. A null or
	 * empty defs list, or no matching package, leaves every package unchanged.
	 */
	private void compose(List packages, List defs, String pkgId) {
		if (defs == null || defs.isEmpty()) return;
		for (Iterator iter = packages.iterator(); iter.hasNext();) {
			PackageInfo pkg = (PackageInfo) iter.next();
			if (pkgId.equals(pkg.getPackageId())) {
				pkg.setProcessDefinitions(defs);
				return;
			}
		}
	}

	private void debug(List mappings) {
		for (Iterator iter = mappings.iterator(); iter.hasNext();) {
			MappingInfo element = (MappingInfo) iter.next();
			System.err.println(element);
		}
	}

}
