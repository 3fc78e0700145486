package vkc.view.action;

import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAclEntry;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.security.AccessorInfo;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.form.DisplayAclForm;

/** This action displays the ACL of a category in the web interface. Also it is responsible
 * for selecting the correct accessor information. Unless the page is left, it forwards to
 * the input forward defined in Struts-Config. */
public class DisplayAclAction extends Action {
	
	/** Holds value of property ldapEnabled. */
	private boolean ldapEnabled;
	
	private ActionForward defaultInputForward;

	/** Constructor. */
	public DisplayAclAction() {
		this.defaultInputForward = null;
		this.ldapEnabled = (Integer.parseInt(WebShare.getSysParameterValue("LDAP", "EnableLdapSupport", "0")) != 0);
	}

	/** The entry point to the action class which takes care that the action is forwarded to the
	 * correct Action-method.
	 * 
	 * @param mapping 
	 * @param actionForm 
	 * @param request 
	 * @param response 
	 * @return The forward to the next action.
	 * @throws ServletException */
	@Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {

		DisplayAclForm form = (DisplayAclForm) actionForm;
		defaultInputForward = mapping.getInputForward();			
		// a link opens the display anew (init=true); the session form still holds the last ctrlAction (2 after closing)
		if ("true".equals(request.getParameter("init"))) {
			form.setCtrlAction(DisplayAclForm.ACTION_INIT);
		}

		// load acl for the associated category
		loadAclToForm(form, request);

		// process the forward according to the value in form.ctrlAction (0 = init, 1 = change select, 2 = exit)
		if (form.getCtrlAction() == 0) {
			return performInit(form);
		} 
		else if (form.getCtrlAction() == 1) {
			return performChangeSelect(form);
		} 
		else if (form.getCtrlAction() == 2) {
			return performExitAction(form);
		} 
		else {
			return defaultInputForward;
		}
	}

	/**
	 * This method loads the corresponding ACL to this form bean.
	 * 
	 * @param form DisplayAclForm
	 * @param request HttpServletRequest */
	private void loadAclToForm(DisplayAclForm form, HttpServletRequest request) {
		form.initPermissions(request);
		form.loadAcl(request, form.getCategoryId(), form.isDefaultAcl());
	}

	/** This method performs initial processing.
	 * 
	 * @param form 
	 * @return The forward to the next action. */
	private ActionForward performInit(DisplayAclForm form) {

		// determine which select box value should be selected per default
		form.setAccessorSelect(getFirstAccessorInList(form));

		// perform a selection of the first entry in the accessor select
		return performChangeSelect(form);
	}

	/** This method sets the checkboxes for the entry corresponding to the current Accessor selection.
	 * 
	 * @param form 
	 * @return Forward to the defined input form. */
	private ActionForward performChangeSelect(DisplayAclForm form) {
		setCheckboxValues(form);
		return defaultInputForward;
	}

	/** This method determines the first accessor in the list.
	 * 
	 * @param form 
	 * @return the internal ID of the first accessor in the list */
	private String getFirstAccessorInList(DisplayAclForm form) {

		String accessorSelect = null;
		AccessorInfo ai = null;

		// search for the first ID in the list
		if (form.getAnyothers().size() != 0) {
			ai = (AccessorInfo) form.getAnyothers().get(0);
		} else if (form.getUsers().size() != 0) {
			ai = (AccessorInfo) form.getUsers().get(0);
		} else if (form.getGroups().size() != 0) {
			ai = (AccessorInfo) form.getGroups().get(0);
		} else if (form.getLdapGroups().size() != 0 && this.ldapEnabled) {
			ai = (AccessorInfo) form.getLdapGroups().get(0);
		}
		if (ai != null) {
			accessorSelect = ai.getSelectIdString();
		}

		return accessorSelect;
	}

	/** This method processes the checkboxes for the ACL of the category.
	 * 
	 * @param form */
	public void setCheckboxValues(DisplayAclForm form) {

		if (form.getAccessorSelect() != null && !"".equals(form.getAccessorSelect())) {

			Vector v = VKCStringUtils.stringToVector(form.getAccessorSelect(), "_");

			String type;
			Integer id;
			try {
				type = (String) v.elementAt(0);
				id = new Integer(Integer.parseInt((String) v.elementAt(1)));
			} catch (Exception ex) {
				VKCLogManager.errorLog(this,
					"", //$NON-NLS-1$
			    "Could not resolve Accessor Type oder ID from ID-String.", //$NON-NLS-1$
			    ex);
				return;
			}

			// get all checkboxes and set the corresponding boolean value in the
			// form
			form.setAllCheckboxesToValue(false);
			VKCAclEntry c = null;
			boolean gefunden = false;

			for (Iterator it = form.getAcl().getAclEntries().iterator(); it.hasNext();) {
				c = (VKCAclEntry) it.next();
				if (c.getAccessorId().equals(id)
					&& c.getAclType().getName().equals(type)) {
					gefunden = true;
					form.setCheckboxValue(c);
				}
			}
			if (!gefunden)
				VKCLogManager.errorLog(this,
					"", //$NON-NLS-1$
				"ACL Entry not found."); //$NON-NLS-1$
		} else {
			form.setAllCheckboxesToValue(false);
		}
	}

	/** This method processes requests to leave the current page.
	 * 
	 * @param form DisplayAclForm
	 * @return the ActionForward */
	public ActionForward performExitAction(DisplayAclForm form) {

		String forwardURL = "";
		if (form.getSourcePageId().equals(PageId.PROJECT_VIEW)) {
			forwardURL = "/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER
				+ "&projectId=" + form.getTargetId() 
				+ "&subfolderId=" + form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
			forwardURL = "/functionalView.do?functionalViewId=" + form.getTargetId() 
				+ "&subfolderId=" + form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
			if (form.getTargetId() != null) {
				forwardURL = "/showCategory.do?categoryId=" + form.getTargetId();
			} else {
					forwardURL = "/showCategory.do?categoryId=" + form.getCategoryId();
			}
			return new ActionForward(forwardURL, true);
		}
		
		return new ActionForward("/showCategory.do?categoryId=1", true);
	}
}
