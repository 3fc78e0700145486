package vkc.view.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;
import vkc.procoba.project.ProjectViewForm;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.form.CreateCategoryForm;

/** The action handling the category create process. */
public final class CreateCategoryAction extends Action {
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/admin/CreateCategoryTemplate.jsp");
	private ActionForward DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES = 
			new ActionForward("/templates/${template.name}/admin/CreateCategoryTemplate.jsp?anchor=dynaattributes");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	/** The entry point of the action.
	 * 
	 * @param mapping 
	 * @param actionForm 
	 * @param request 
	 * @param response 
	 * @return The action to be executed next.
	 * @throws ServletException */
	@Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {

		try {
			CreateCategoryForm form = (CreateCategoryForm) actionForm;

			/* return an error page if the current user must not create categories in the target category */
			if (form.getUser().isGuestUser() 
					|| !(PermissionManager.hasPermission(form.getParentCategory().getAcl(), form.getUser(), 'C'))) {
				request.setAttribute("vkcinfo", "category.create.denied"); 
			
				return INFO_FORWARD;
			}
		
			if (request.getParameter("action.create") != null) {
				return handleCreateAction(form, request);
			} else if (request.getParameter("action.cancel") != null) {
				return handleCancelAction(form, request);
			} else if (request.getParameter("action.edit.searchquery") != null) {
                return handleEditSearchQueryAction(form);
            } else if (request.getParameter("action.change.category") != null) {
                return handleChangeCategoryAction(form, request);
            } else if (request.getParameter("action.save.searchquery") != null) {
                return handleSaveSearchQueryAction(form);
            } else if (request.getParameter("action.back.searchquery") != null) {
            	form.setQuery(new VKCSearchQuery());
            	form.setEditMode("EDITCATEGORY");
                return DEFAULT_FORWARD;
            } else if (request.getParameter("action.delete.searchquery") != null) {
            	form.setSearchQuery("");
				form.setQuery(new VKCSearchQuery());
				form.setEditMode("EDITCATEGORY");
            	return DEFAULT_FORWARD;
            } else if (request.getParameter("btn_query.validFrom.x") != null 
             	|| request.getParameter("btn_query.validUntil.x") != null) {
            	form.setEditMode("SEARCHQUERY");
            	return DEFAULT_FORWARD;
            } else if (request.getParameter("action.toggle.tinymcetoolbar") != null) {
				return DEFAULT_FORWARD;
			} else if (request.getParameter("action.add.dynaattribute") != null) {
				return handleAddDynAttributeAction(form, request);
			} else if (request.getParameter("action.delete.dynaattribute.x") != null) {
				return handleDeleteDynAttributeAction(form, request);
			} else {  // Default: First call of page.
				return handleInitializeAction(form, request);
			}

		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	/** This method initializes the create category page.
	 * 
	 * @param form CreateCategoryForm
	 * @param request HttpServletRequest
	 * @return ActionForward
	 * @throws DBException */
	private ActionForward handleInitializeAction(CreateCategoryForm form, HttpServletRequest request) throws DBException {

		// If parentCategory is the project management root category redirect to project creation
		Integer rootId = WebShare.getCategorySettings().getProjectManagementRootId();
		if (form.getParentCategory().getCategoryId().equals(rootId)) {
			return handleCreateProjectAction(form, request);
		}
		
		// get all available additional category attributes and add them to the form
		List addCatAttributes = VKCAddAttributeSerializer.getAllAddCatAttributes();
		for (int i = 0; i < addCatAttributes.size(); i++) {
			VKCAddAttribute attr = (VKCAddAttribute) addCatAttributes.get(i);
			form.getAddCatAttributes().put(new StringBuilder("addcatattrId_").append(attr.getAttrId()).toString(), attr.getDefaultValue());
		}

		form.setEditMode("EDITCATEGORY");

		return DEFAULT_FORWARD;
	}

	/** This method forwards to the project create page.
	 * 
	 * @param form CreateCategoryForm
	 * @param request HttpServletRequest
	 * @return ActionForward */
	private ActionForward handleCreateProjectAction(CreateCategoryForm form, HttpServletRequest request) {

		// gather all necessary information
		// initialize nested targetIds
		Integer targetId = form.getTargetId();
		Integer subTargetId = form.getSubTargetId();
		
		if (targetId != null && subTargetId != null) {
			// both target ids are set
			return new ActionForward("/createProject.do?parentCategoryId=" + form.getParentCategoryId() 
					+ "&sourcePageId=" + form.getSourcePageId() 
					+ "&targetId=" + targetId
					+ "&subTargetId=" + subTargetId
					+ "&validate=false"
					+ "&copyParentAcl=true", true);
		} else if (targetId != null && subTargetId == null) {
			// only the target id is set
			return new ActionForward("/createProject.do?parentCategoryId=" + form.getParentCategoryId() 
					+ "&sourcePageId=" + form.getSourcePageId() 
					+ "&targetId=" + targetId
					+ "&validate=false"
					+ "&copyParentAcl=true", true);
		} else if (targetId == null && subTargetId != null) {
			// only the sub target id is set
			return new ActionForward("/createProject.do?parentCategoryId=" + form.getParentCategoryId() 
					+ "&sourcePageId=" + form.getSourcePageId() 
					+ "&subTargetId=" + subTargetId
					+ "&validate=false"
					+ "&copyParentAcl=true", true);
		} else {
			// no target ids are set (targetId = null && subTargetId = null)
			return new ActionForward("/createProject.do?parentCategoryId=" + form.getParentCategoryId() 
					+ "&sourcePageId=" + form.getSourcePageId() 
					+ "&validate=false"
					+ "&copyParentAcl=true", true);
		}		 
	}

	/** This method creates and saves the new category and forwards back to the source page.
	 * 
	 * @param form CreateCategoryForm
	 * @param request
	 * @return ActionForward
	 * @throws DBException 
	 * @throws AclException */
	private ActionForward handleCreateAction(CreateCategoryForm form, HttpServletRequest request) throws DBException, AclException {

		// create the VKCCategory bean
		VKCCategory parentCategory = form.getParentCategory();
		VKCCategory newCategory = new VKCCategory();
		
		if (parentCategory.isProjectCategory()) {
			// parent is a project, therefore the new category is a project subfolder
			VKCProject project = (VKCProject) parentCategory;
			VKCProjectSubfolder newSubfolder = new VKCProjectSubfolder();
			newSubfolder.setParentCategoryId(project.getCategoryId());
			newSubfolder.setProjectId(project.getCategoryId());
			newCategory = newSubfolder;
		} 
		else if (parentCategory.isProjectSubfolder()) {
			// category is a project subfolder, therefore set necessary information
			VKCProjectSubfolder subfolder = (VKCProjectSubfolder) parentCategory;
			VKCProjectSubfolder newSubfolder = new VKCProjectSubfolder();
			newSubfolder.setParentCategoryId(subfolder.getCategoryId());
			newSubfolder.setProjectId(subfolder.getProjectId());
			newCategory = newSubfolder;
		}
		
		newCategory.setName(VKCStringUtils.filterUnicodeChars(form.getName()));
		newCategory.setKeywordsByString(VKCStringUtils.filterUnicodeChars(form.getKeywords()));
		String description = VKCStringUtils.filterUnicodeChars(form.getDescription());
		if (!form.isTinyMCECompatible()) {
			description = VKCStringUtils.decodeXmlEntities(description);
			description = VKCStringUtils.encodeNamedXmlEntities(description);
		}
		newCategory.setDescription(description);
		newCategory.setParentCategoryId(form.getParentCategoryId());
		newCategory.setCreatorId(form.getUser().getUserId());

		// set the values of the VKCAddAttribute objects in the form
		Iterator it = form.getAllAddCatAttributes().keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			VKCAddAttribute attr = (VKCAddAttribute) form.getAllAddCatAttributes().get(key);
			attr.setValuestring(VKCStringUtils.filterUnicodeChars((String) form.getAddCatAttributeValue(key)));
		}

		// add additional attributes to the category
		newCategory.setAddAttributes(new Vector(form.getAllAddCatAttributes().values()));
		
		// convert dynamic attributes in DTO form and add them to the category
		List dynaAttributes = new ArrayList();
		for (int i = 0; i < form.getDynaAttributes().size(); i++) {
			LabelValueBean bean = (LabelValueBean) form.getDynaAttributes().get(i);
			VKCDynaAttribute dynaAttr = new VKCDynaAttribute();
			dynaAttr.setName(VKCStringUtils.filterUnicodeChars(bean.getLabel()));
			dynaAttr.setValue(VKCStringUtils.filterUnicodeChars(bean.getValue()));
			dynaAttributes.add(dynaAttr);
		}
		newCategory.setDynaAttributes(dynaAttributes);

		// create the ACL depending on the user selection
		VKCAcl acl = null;
		if (form.getPermissionsSettings().equals(CreateCategoryForm.PERMISSIONS_COPY_FROM_PARENT)) {
			acl = VKCAclSerializer.getAclByCategoryId(form.getParentCategoryId());
		} else if (form.getPermissionsSettings().equals(CreateCategoryForm.PERMISSIONS_COPY_FROM_DEFAULT)) {
			acl = VKCAclSerializer.getDefaultCatAcl(form.getUser(), parentCategory, true);
		} else {  // Default case
			acl = VKCAclSerializer.getDefaultCatAcl(form.getUser(), parentCategory, true);
		}

		// make sure that the current user get the necessary permissions to apply changes later in the webinterface
		PermissionManager.setCategoryOwnerPermissions(new Integer(1), form.getUser().getUserId(),
				form.getUser().getUserId(), acl);

		// reset the aclId before storing the ACL so that a new ACL is created
		acl.setAclId(null);
		
		// add ACL to the category DTO
		newCategory.setAcl(acl);

		// save the new category to the database
		VKCCategorySerializer.saveCategory(newCategory);
		
		// Save query
		if (form.isHasPermissionForSearchQueries()) {
			VKCSearchQuery query = new VKCSearchQuery();
			query.setQuery(form.getSearchQuery());
			VKCCategorySerializer.saveSearchQuery(query, newCategory.getCategoryId());
		}

		// Redirect the page to original source page.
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
				forwardURL = "/showCategory.do?categoryId=" + form.getParentCategoryId() 
					+ "&refreshTreeView=true";
			}
			return new ActionForward(forwardURL, true);
		}

		return new ActionForward("/showCategory.do?categoryId=1&refreshTreeView=true", true);
	}

	/** This method is responsible for "cancel" actions.
	 * 
	 * @param form CreateCategoryForm
	 * @param request HttpServletRequest
	 * @return ActionForward */
	private ActionForward handleCancelAction(CreateCategoryForm form, HttpServletRequest request) {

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
					forwardURL = "/showCategory.do?categoryId=" + form.getParentCategoryId();
			}
			return new ActionForward(forwardURL, true);
		}

		return new ActionForward("/showCategory.do?categoryId=1", true);
	}

	/** Processes requests to save a changed search query.
	 *  
	 * @param form
	 * @return ActionForward to this page */
    private ActionForward handleSaveSearchQueryAction(CreateCategoryForm form) {
        
    	// update search query
    	form.setSearchQuery(form.getQuery().getQuery());
    	
        form.setEditMode("EDITCATEGORY");
        return DEFAULT_FORWARD;
    }

    /** Processes requests to edit a search query.
     *  
     * @param form
     * @return ActionForward to this page */
    private ActionForward handleEditSearchQueryAction(CreateCategoryForm form) {
        
    	// Load search query into editor
    	VKCSearchQuery query = new VKCSearchQuery();
    	query.setQuery(form.getSearchQuery());
    	form.setQuery(query);
    	
        form.setEditMode("SEARCHQUERY");
        return DEFAULT_FORWARD;
    }

    /** Processes requests to change the restricted category id of the search query.
     *  
     * @param form
     * @param request
     * @return ActionForward to this page */
    private ActionForward handleChangeCategoryAction(CreateCategoryForm form, HttpServletRequest request) {
       
        // set selected category id from the request parameter
        form.getQuery().setSelectedCategoryId(request.getParameter("selectedCategoryId"));

        form.setEditMode("SEARCHQUERY");
        return DEFAULT_FORWARD;
    }
    
    /** Adds one (1) new dynamic attribute.
     * 
     * @param form
     * @param request
     * @return ActionForward
     */
    private ActionForward handleAddDynAttributeAction(CreateCategoryForm form, HttpServletRequest request) {

    	form.getDynaAttributes().add(new LabelValueBean("", ""));

    	form.setEditMode("EDITCATEGORY");
        return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
	}
    
    /** Deletes one (1) selected dynamic attribute.
     * 
     * @param form
     * @param request
     * @return ActionForward
     */
    private ActionForward handleDeleteDynAttributeAction(CreateCategoryForm form, HttpServletRequest request) {

    	int index = form.getSelectedIndex();

    	// check if index is valid
    	if (index < 0 || index >= form.getDynaAttributes().size())
    		;
    	else
    		form.getDynaAttributes().remove(index);

    	form.setEditMode("EDITCATEGORY");
        return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
	}
}
