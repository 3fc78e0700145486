/*
 * Edits a category's default ACL rather than its own ACL, reusing the category loading from
 * EditCatAclAction. The edited ACL and the parent ACL come from the same getDefaultCatAcl call.
 * Saving goes through saveDefaultAcl with no LDAP cleanup. Leaving the page forwards, without a
 * redirect, to the category ACL editor with init=true.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCAclSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.VKCAcl;
import vkc.view.form.EditAclForm;

public class EditDefaultCatAclAction extends EditCatAclAction {

	protected VKCAcl retrieveAcl(HttpServletRequest request, VKCCategory category)
		throws DBException {
		// The call matches retrieveParentAcl, so the edited ACL and its parent ACL are built from
		// identical arguments.
		return VKCAclSerializer.getDefaultCatAcl(null, category, true);
	}

	protected VKCAcl retrieveParentAcl(HttpServletRequest request, VKCCategory category)
		throws DBException {
		return VKCAclSerializer.getDefaultCatAcl(null, category, true);
	}

	protected ActionForward exitActionForward(EditAclForm form) {
		Integer targetId = form.getTargetId();
		Integer subTargetId = form.getSubTargetId();
		// Only the target ids that are set are added to the URL. For example, targetId 5 with a
		// null subTargetId gives
		// "/editCategoryAcl.do?categoryId=C&init=true&targetId=5&sourcePageId=S".
		if (targetId == null && subTargetId == null) {
			return new ActionForward("/editCategoryAcl.do?categoryId="+form.getCategoryId()+"&init=true"+
				"&sourcePageId="+form.getSourcePageId());
		}
		else if (targetId != null && subTargetId != null) {
			return new ActionForward("/editCategoryAcl.do?categoryId="+form.getCategoryId()+"&init=true"+
				"&targetId="+targetId+"&subTargetId="+subTargetId+"&sourcePageId="+form.getSourcePageId());
		}
		else if (targetId != null && subTargetId == null) {
			return new ActionForward("/editCategoryAcl.do?categoryId="+form.getCategoryId()+"&init=true"+
				"&targetId="+targetId+"&sourcePageId="+form.getSourcePageId());
		}
		else if (targetId == null && subTargetId != null) {
			return new ActionForward("/editCategoryAcl.do?categoryId="+form.getCategoryId()+"&init=true"+
				"&subTargetId="+subTargetId+"&sourcePageId="+form.getSourcePageId());
		}
		else {
			return new ActionForward("/editCategoryAcl.do?categoryId="+form.getCategoryId()+"&init=true"+
				"&sourcePageId="+form.getSourcePageId());
		}
	}

	protected void performSaveAcl(HttpServletRequest request,
	                              EditAclForm aclForm,
	                              VKCAcl acl) {

		VKCLogManager.infoLog(this, "Saving Default-ACL...");
		// Every exception is caught and turned into the "vkc.acl.failed" attribute, so this
		// override declares no DBException.
		try {
			aclForm.updateAcl(request, acl);
			VKCAclSerializer.saveDefaultAcl(acl);
			VKCLogManager.infoLog(this, "...Default-ACL successfully saved!");
			request.setAttribute("vkc.acl.succeeded", "vkc.acl.saved");
		}
		catch (Exception ex) {
			// The log lines before and after the save bracket the attempt, so a missing success
			// line points to a failure in between.
			VKCLogManager.errorLog(this, "1", "...Error while saving Default-ACL!", ex);
			request.setAttribute("vkc.acl.failed", "vkc.acl.notSaved");
		}

	}
}
