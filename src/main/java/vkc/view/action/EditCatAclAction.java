/*
 * Lets a user edit a category's access-control list (ACL) by overriding the category-specific
 * steps of EditAclAction. The category is loaded from the "categoryId" request parameter, and its
 * own ACL is fetched by category id. A plain category has no parent ACL. Saving applies the form
 * to the ACL and persists it, then records the outcome as a request attribute. The exit forward
 * redirects back to the page named by the form's sourcePageId.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.ldap.db.serializer.VKCLdapGroupSerializer;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.security.VKCAcl;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.form.EditAclForm;

public class EditCatAclAction extends EditAclAction {

	/**
	 * Read once per instance when it is built: any nonzero value turns on LDAP cleanup after
	 * saves, and a non-numeric value makes construction throw NumberFormatException.
	 */
	private boolean ldapEnabled = Integer.parseInt(WebShare.getSysParameterValue("LDAP", "EnableLdapSupport", "0")) != 0;

	public EditCatAclAction() {
		// Sets the inherited fields that name the permission letter and the context this action
		// checks.
		requiredPermission = 'c';
		permissionsContext = "category";
	}

	protected VKCCategory retrieveCategory(HttpServletRequest request)
		throws DBException {
		// A missing or non-numeric "categoryId" parameter throws NumberFormatException here,
		// before any database access.
		return VKCCategorySerializer.retrieveCategory(new Integer(request.getParameter("categoryId")));
	}

	protected VKCAcl retrieveParentAcl(HttpServletRequest request, VKCCategory category)
		throws DBException {
		return null;
	}

	protected VKCAcl retrieveAcl(HttpServletRequest request, VKCCategory category)
		throws DBException {

		return VKCAclSerializer.getAclByCategoryId(category.getCategoryId());
	}

	protected ActionForward exitActionForward(EditAclForm form) {
		String forwardURL = "";
		// The form's sourcePageId must not be null, because each branch calls equals on it.
		if (form.getSourcePageId().equals(PageId.PROJECT_VIEW)) {
			forwardURL = "/projectView.do?viewMode="+ProjectViewForm.VIEW_MODE_FOLDER+"&projectId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
			forwardURL = "/functionalView.do?functionalViewId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
			// Prefers targetId over categoryId, so targetId 7 gives
			// "/showCategory.do?categoryId=7", and a null targetId falls back to the form's
			// category id.
			if (form.getTargetId() != null) {
				forwardURL = "/showCategory.do?categoryId="+form.getTargetId();
			}
			else {
				forwardURL = "/showCategory.do?categoryId="+form.getCategoryId();
			}
			return new ActionForward(forwardURL, true);
		}
		return new ActionForward("/showCategory.do?categoryId=1", true); // if sourcePageId is unknown
	}

	/**
	 * Updates the ACL from the form and saves it; the outcome is stored as a request attribute.
	 */
	protected void performSaveAcl(HttpServletRequest request,
	                              EditAclForm aclForm,
	                              VKCAcl acl) throws DBException {

		// Failures from updating the form, saving, or the LDAP cleanup all end in the
		// "vkc.acl.failed" attribute instead of propagating to the caller.
		try {
			aclForm.updateAcl(request, acl);

			VKCAclSerializer.saveAcl(acl);

			// Obsolete LDAP group entries are removed only after the ACL save has succeeded.
			if(ldapEnabled){
				VKCLdapGroupSerializer.deleteObsoleteEntries();
			}

			request.setAttribute("vkc.acl.succeeded", "vkc.acl.saved");
		}
		catch (Exception ex) {
			VKCLogManager.errorLog(
				this,
				"",
				ex.getMessage(), ex);
			request.setAttribute("vkc.acl.failed", "vkc.acl.notSaved");
		}
	}

}
