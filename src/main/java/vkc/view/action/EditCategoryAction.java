package vkc.view.action;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.text.BadLocationException;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.procoba.project.entities.VKCProject;
import vkc.security.PermissionManager;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.form.BasicActionForm;
import vkc.view.form.EditCategoryForm;

public final class EditCategoryAction extends Action {

	/**
	 * The default values for the forwards
	 */
	private ActionForward DEFAULT_FORWARD =
		new ActionForward("/templates/${template.name}/admin/EditCategoryTemplate.jsp");

	private ActionForward DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES =
		new ActionForward("/templates/${template.name}/admin/EditCategoryTemplate.jsp?anchor=dynaattributes");

	private ActionForward INFO_FORWARD =
		new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	/**
	 * Action to edit a VKCCategory or VKCProject.
	 *
	 * @param mapping  The ActionMapping used to select this instance
	 * @param f        The form bean associated with this request
	 * @param request  The servlet request we are processing
	 * @param response The servlet response we are creating
	 * @return The forward to the included view page
	 */
	public ActionForward execute(ActionMapping mapping,
	                             ActionForm f,
	                             HttpServletRequest request,
	                             HttpServletResponse response)
		throws ServletException {

		try {

			// The form representing the edit category page.
			EditCategoryForm form = (EditCategoryForm) f;

			// Show info page if current user is guest or may not edit the category
			if (form.getUser().isGuestUser() ||
				!PermissionManager.hasPermission(form.getCategory().getAcl(), form.getUser(), 'c')) {
				request.setAttribute("vkcinfo", "category.edit.denied");
				return INFO_FORWARD;
			}
			else if (request.getParameter("action.save") != null) {
				return handleSaveAction(form, request);
			}
			else if (request.getParameter("action.cancel") != null) {
				return handleCancelAction(form);
			}
			else if (request.getParameter("action.edit.searchquery") != null) {
				return handleEditSearchQueryAction(form);
			}
			else if (request.getParameter("action.change.category") != null) {
				return handleChangeCategoryAction(form, request);
			}
			else if (request.getParameter("action.save.searchquery") != null) {
				return handleSaveSearchQueryAction(form);
			}
			else if (request.getParameter("action.back.searchquery") != null) {
				form.setQuery(new VKCSearchQuery()); // dummy
				form.setEditMode("EDITCATEGORY");
				return DEFAULT_FORWARD;
			}
			else if (request.getParameter("action.delete.searchquery") != null) {
				form.setSearchQuery("");
				form.setQuery(new VKCSearchQuery()); // dummy
				form.setEditMode("EDITCATEGORY");
				return DEFAULT_FORWARD;
			}
			else if (request.getParameter("btn_query.validFrom.x") != null
					 || request.getParameter("btn_query.validUntil.x") != null) {
				// calendar popped up, just set editMode 'SEARCHQUERY' again
				form.setEditMode("SEARCHQUERY");
				return DEFAULT_FORWARD;
			}
			else if (request.getParameter("action.toggle.tinymcetoolbar") != null) {
				// just display the form as it is now.
				return DEFAULT_FORWARD;
			}
			else if (request.getParameter("action.add.dynaattribute") != null) {
				return handleAddDynAttributeAction(form, request);
			}
			else if (request.getParameter("action.delete.dynaattribute.x") != null) {
				return handleDeleteDynAttributeAction(form, request);
			}
			else {
				return handleInitializeAction(form, request);
			}

		}
		catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}

	}

	/**
	 * Pre-process the form-fields before opening the 'edit'-view
	 */
	private ActionForward handleInitializeAction(EditCategoryForm form, HttpServletRequest request)
		throws DBException, BadLocationException {

		VKCCategory category = form.getCategory();
		form.setName(category.getName());
		form.setKeywords(category.getKeywordsAsString());
		String description = category.getDescription();
		if (!form.isTinyMCECompatible()) {
			// Prepare the description as plain text for the non-TinyMCE editor
			description = VKCStringUtils.filterUnicodeChars(description);
			description = VKCStringUtils.htmlFormatedText(description);
			description = VKCStringUtils.decodeXmlEntities(description);
			description = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(description);
			description = VKCStringUtils.encodeNewLine(description);
			description = VKCStringUtils.removeHtmlTags(description);
			description = VKCStringUtils.decodeNewLine(description);
		}
		else {
			// Prepare the description-field for TinyMCE, the editor expects html-code
			description = VKCStringUtils.convertNewLineInHTML(description);
		}
		form.setDescription(description);

		if (category.isProjectCategory()) {
			VKCProject project = (VKCProject) category;
			// ..same procedure as description-field before
			String externalContacts = project.getExternalContacts();
			if (!form.isTinyMCECompatible()) {
				externalContacts = VKCStringUtils.filterUnicodeChars(externalContacts);
				externalContacts = VKCStringUtils.htmlFormatedText(externalContacts);
				externalContacts = VKCStringUtils.decodeXmlEntities(externalContacts);
				externalContacts = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(externalContacts);
				externalContacts = VKCStringUtils.encodeNewLine(externalContacts);
				externalContacts = VKCStringUtils.removeHtmlTags(externalContacts);
				externalContacts = VKCStringUtils.decodeNewLine(externalContacts);
			}
			else {
				// Prepare the externalContacts-field for TinyMCE, the editor expects html-code
				externalContacts = VKCStringUtils.convertNewLineInHTML(externalContacts);
			}
			form.setExternalContacts(externalContacts);
		}

		if (category.getAddAttributes() != null 
			&& !category.getAddAttributes().isEmpty()) {

			for (int i=0; i < category.getAddAttributes().size(); i++) {
				VKCAddAttribute attr = (VKCAddAttribute) category.getAddAttributes().get(i);
				// use the default value when no value is set
				if (BasicActionForm.isEmpty(attr.getValuestring())) {
					form.getAddCatAttributes().put("addcatattrId_" + attr.getAttrId(),
												   attr.getDefaultValue());
				}
				else {
					form.getAddCatAttributes().put("addcatattrId_" + attr.getAttrId(),
												   attr.getValuestring());
				}
			}
		}
		//
		// Prepare the dynamic attributes
		Iterator iter = category.getDynaAttributes().iterator();
		while (iter.hasNext()) {
			VKCDynaAttribute dynaAttr = (VKCDynaAttribute) iter.next();
			LabelValueBean bean = new LabelValueBean(dynaAttr.getName(), dynaAttr.getValue());
			form.getDynaAttributes().add(bean);
		}

		VKCSearchQuery query =
			VKCCategorySerializer.retrieveSearchQuery(form.getCategoryId());
		form.setSearchQuery(query.getQuery());

		form.setEditMode("EDITCATEGORY");
		return DEFAULT_FORWARD;
	}

	/**
	 * Handle the save label pressed action. Update the category and
	 * forward back to the source page.
	 *
	 * @param form    Form for receiving request parameters.
	 * @param request Request from web page.
	 * @return The forward to the page the edit was started from.
	 */
	private ActionForward handleSaveAction(EditCategoryForm form,
	                                       HttpServletRequest request)
		throws DBException {

		//
		VKCCategory category = form.getCategory();
		// Filter the unicode characters of the entered texts.
		category.setName(VKCStringUtils.filterUnicodeChars(form.getName()));
		category.setKeywordsByString(VKCStringUtils.filterUnicodeChars(form.getKeywords()));
		String description = VKCStringUtils.filterUnicodeChars(form.getDescription());
		if (!form.isTinyMCECompatible()) {
			description = VKCStringUtils.decodeXmlEntities(description);
			description = VKCStringUtils.encodeNamedXmlEntities(description);
		}
		category.setDescription(description);

		category.setLastChanged(new Date(System.currentTimeMillis()));
		category.setLastChangerId(form.getUser().getUserId());

		if (category.isProjectCategory()) {
			VKCProject project = (VKCProject) category;
			String externalContacts = VKCStringUtils.filterUnicodeChars(form.getExternalContacts());
			if (!form.isTinyMCECompatible()) {
				externalContacts = VKCStringUtils.decodeXmlEntities(externalContacts);
				externalContacts = VKCStringUtils.encodeNamedXmlEntities(externalContacts);
			}
			project.setExternalContacts(externalContacts);
		}
		//
		// Store all the additional Attributes
		// === iter over indexed addCatAttributes -> getAttribute(Id) -> setValuestring(...)
		Iterator it = form.getAllAddCatAttributes().keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			VKCAddAttribute attr = (VKCAddAttribute) form.getAllAddCatAttributes().get(key);
			attr.setValuestring(VKCStringUtils.filterUnicodeChars((String) form.getAddCatAttributeValue(key)));
		}
		// The valuestring has been updated by accessing the stored reference of the attribute
		// === store the potentially updated addAttributes
		category.setAddAttributes(new Vector(form.getAllAddCatAttributes().values()));
		//
		// Store the dynamic Attributes
		List dynaAttributes = new ArrayList();
		for (int i = 0; i < form.getDynaAttributes().size(); i++) {
			LabelValueBean bean = (LabelValueBean) form.getDynaAttributes().get(i);
			VKCDynaAttribute dynaAttr = new VKCDynaAttribute();
			dynaAttr.setName(VKCStringUtils.filterUnicodeChars(bean.getLabel()));
			dynaAttr.setValue(VKCStringUtils.filterUnicodeChars(bean.getValue()));
			dynaAttributes.add(dynaAttr);
		}
		category.setDynaAttributes(dynaAttributes);
		//
		// Reset the AbsPathDescr
		category.setAbsPathDescr(null); 
		//
		if (form.isHasPermissionForSearchQueries()) {
			VKCSearchQuery query = new VKCSearchQuery();
			query.setQuery(form.getSearchQuery());
			VKCCategorySerializer.saveSearchQuery(query, category.getCategoryId());
		}

		VKCCategorySerializer.saveCategory(category);

		String forwardURL = "";
		if (form.getSourcePageId().equals(PageId.PROJECT_VIEW)) {
			forwardURL = "/projectView.do?viewMode="+ProjectViewForm.VIEW_MODE_FOLDER+"&projectId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
			forwardURL = "/functionalView.do?functionalViewId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
			if (form.getTargetId() != null) {
				forwardURL = "/showCategory.do?categoryId="+form.getTargetId();
			}
			else {
				forwardURL = "/showCategory.do?categoryId="+form.getCategoryId()+"&refreshTreeView=true";
			}
			return new ActionForward(forwardURL, true);
		}
		return new ActionForward("/showCategory.do?categoryId=1&refreshTreeView=true", true); // if sourcePageId is unknown
	}

	private ActionForward handleSaveSearchQueryAction(EditCategoryForm form) {

		form.setSearchQuery(form.getQuery().getQuery());
		form.setEditMode("EDITCATEGORY");
		return DEFAULT_FORWARD;
	}

	private ActionForward handleEditSearchQueryAction(EditCategoryForm form) {

		VKCSearchQuery query = new VKCSearchQuery();
		query.setQuery(form.getSearchQuery());

		form.setQuery(query);
		form.setEditMode("SEARCHQUERY");
		return DEFAULT_FORWARD;
	}

	/**
	 * Store the category selected by the user for the search query.
	 */
	private ActionForward handleChangeCategoryAction(EditCategoryForm form, HttpServletRequest request) {

		form.getQuery().setSelectedCategoryId(request.getParameter("selectedCategoryId"));
		// we only stay in search query edit mode
		form.setEditMode("SEARCHQUERY");
		return DEFAULT_FORWARD;
	}

	/**
	 * Handle the cancel label pressed action.
	 *
	 * @param form Form for receiving request parameters.
	 * @return The forward to the page the edit was started from.
	 */
	private ActionForward handleCancelAction(EditCategoryForm form) {
		String forwardURL = "";
		if (form.getSourcePageId().equals(PageId.PROJECT_VIEW)) {
			forwardURL = "/projectView.do?viewMode="+ProjectViewForm.VIEW_MODE_FOLDER+"&projectId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
			forwardURL = "/functionalView.do?functionalViewId="+form.getTargetId()+"&subfolderId="+form.getSubTargetId();
			return new ActionForward(forwardURL, true);
		} else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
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

	private ActionForward handleAddDynAttributeAction(EditCategoryForm form,
	                                                  HttpServletRequest request) {

		form.getDynaAttributes().add(new LabelValueBean("", ""));
		form.setEditMode("EDITCATEGORY");

		return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
	}

	private ActionForward handleDeleteDynAttributeAction(EditCategoryForm form,
	                                                     HttpServletRequest request) {

		int index = form.getSelectedIndex();
		if (index >= 0 && index < form.getDynaAttributes().size()) {
			form.getDynaAttributes().remove(index);
		}
		form.setEditMode("EDITCATEGORY");

		return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
	}
}
