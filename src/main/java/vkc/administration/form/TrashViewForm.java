package vkc.administration.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.view.WebShare;
import vkc.view.bean.CategorySettings;
import vkc.view.form.BasicActionForm;

/**
 * Form for TrashViewAction.
 */
public class TrashViewForm extends BasicActionForm {
	protected CategorySettings categoryInfo = null;
	protected HttpSession session = null;
	protected Integer categoryId = VKCEntity.ID_UNDEFINED;
	protected Integer documentId = VKCEntity.ID_UNDEFINED;
	protected Integer selectedId = VKCEntity.ID_UNDEFINED;
	protected Integer[] showDocumentDetails = new Integer[0];
	protected List accessibleSubCategories = null;
	protected List documentStati = null;
	protected List documents = null;
	protected Integer[] selectedCategoryIds = new Integer[0];
	protected Integer[] selectedDocumentIds = new Integer[0];
	protected String trashAction = "";
	protected VKCCategory category = null;

	public TrashViewForm() {
		super();
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		category = null;
		categoryId = null;
		documentId = null;
		selectedId = null;
		selectedCategoryIds = new Integer[0];
		selectedDocumentIds = new Integer[0];
		accessibleSubCategories = null;
		documentStati = null;
		categoryInfo = (CategorySettings) request.getAttribute("categorySettings");
		showDocumentDetails = new Integer[0];
		session = request.getSession();
		trashAction = "";
	}

	/**
	 * Returns the CategorySettings bean and initializes it if it is called for
	 * the first time.
	 *
	 * @return CategorySettings bean
	 */
	public CategorySettings getCategorySettings() {
		if (categoryInfo == null) {
			categoryInfo = WebShare.getCategorySettings();
		}
		return categoryInfo;
	}

	/**
	 * Returns the category which represents the contents of the CategoryView.
	 *
	 * @return the current category.
	 * @throws DBException
	 *           if database access fails.
	 */
	public VKCCategory getCategory() throws DBException {
		if (category == null) {
			category = VKCCategorySerializer.retrieveCategory(getCategoryId());
		}
		return category;
	}

	public void reloadCategory() throws DBException {
			category = VKCCategorySerializer.retrieveCategory(getCategoryId());
	}

	/**
	 * Returns the id of the displayed category.
	 *
	 * @return the id of the displayed category.
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * Sets the id of the displayed category.
	 *
	 * @param id
	 *          a category id.
	 */
	public void setCategoryId(Integer id) {
		categoryId = id;
		category = null;
	}

	/**
	 * Returns the array of the ids of selected categories as {@link Integer} array.
	 *
	 * @return the array of the ids of selected categories.
	 */
	public Integer[] getSelectedCategoryIds() {
		return selectedCategoryIds;
	}

	/**
	 * Returns the array of the ids of selected documents as {@link Integer} array.
	 *
	 * @return the array of the ids of selected documents.
	 */
	public Integer[] getSelectedDocumentIds() {
		return selectedDocumentIds;
	}

	/**
	 * Sets the array of selected category ids.
	 *
	 * @param cats
	 *          the selected category ids.
	 */
	public void setSelectedCategoryIds(Integer[] cats) {
		selectedCategoryIds = cats;
	}

	/**
	 * Sets the array of selected document ids.
	 *
	 * @param docs
	 *          the selected document ids.
	 */
	public void setSelectedDocumentIds(Integer[] docs) {
		selectedDocumentIds = docs;
	}

	/**
	 * Returns all accessible subcategories of the displayed category.
	 *
	 * @return a list of {@link VKCCategory} objects which are supposed to be
	 *         displayed in the category browser view.
	 */
	public List getAccessibleSubcategories() throws DBException {
		if (accessibleSubCategories == null) {
			if (getUser() != null && getCategory() != null) {
				accessibleSubCategories = getCategory().getAccessibleSubCategories(getUser());
			} else {
				accessibleSubCategories = new ArrayList();
			}
		}
		return accessibleSubCategories;
	}

	/**
	 * Returns the ids of the documents whose details should be shown.
	 */
	public Integer[] getShowDocumentDetails() {
		return showDocumentDetails;
	}

	public void setShowDocumentDetails(Integer[] list) {
		showDocumentDetails = list;
	}

	/**
	 * Returns true if the details of the specified document should be shown,
	 * else false.
	 */
	public boolean getShowDocDetails(int i) {
		List ids = Arrays.asList(getShowDocumentDetails());
		return ids.contains(new Integer(i));
	}

	/**
	 * Returns the id of a category or a document to be selected.
	 *
	 * @return the id of category or document to be selected.
	 */
	public Integer getSelectedId() {
		return selectedId;
	}

	/**
	 * Sets the id of the category or document to be selected.
	 *
	 * @param i
	 *          the id of a category or a document.
	 */
	public void setSelectedId(Integer i) {
		selectedId = i;
	}

	/**
	 * Returns the id of the currently selected sort mode for categories.
	 *
	 * @return the sort mode.
	 */
	public Integer getCategorySortMode() {
		return (Integer) session.getAttribute("categoryViewCategorySortMode");
	}

	/**
	 * Sets the current sortmode of the categories.
	 *
	 * @param i
	 *          the sort mode.
	 */
	public void setCategorySortMode(Integer i) {
		session.setAttribute("categoryViewCategorySortMode", i);
	}

	/**
	 * Returns the current sort mode of the documents.
	 *
	 * @return the current sort mode of the current category for documents.
	 */
	public Integer getDocumentSortMode() {
		return (Integer) session.getAttribute("categoryViewDocumentSortMode");
	}

	/**
	 * Sets the current sortmode for documents for the whole session.
	 *
	 * @param i
	 *          the currently chosen sort mode.
	 */
	public void setDocumentSortMode(Integer i) {
		session.setAttribute("categoryViewDocumentSortMode", i);
	}

	/**
	 * Returns the information if the current category contains documents.
	 *
	 * @return true if the category contains documents else false.
	 * @throws DBException
	 *           if database access fails.
	 */
	public boolean getHasDocuments() throws DBException {
		return !getCategory().getDocuments().isEmpty();
	}

	/**
	 * Returns a list of the documents of the current category.
	 *
	 * @return a list of documents.
	 * @throws DBException
	 *           if database access fails.
	 */
	public List getDocuments() throws DBException {
		List documents = getCategory().getDocuments();
		return documents;
	}

	/**
	 * Returns the name of action which is to be performed on the selected items.
	 *
	 * @return the name of the action to be performed on the selected items.
	 */
	public String getTrashAction() {
		return trashAction;
	}

	/**
	 * Sets the name of action which is to be performed on the selected items.
	 *
	 * @param s
	 *          the name of an action or empty String.
	 */
	public void setTrashAction(String s) {
		trashAction = StringUtils.normalize(s);
	}

	/**
	 * Returns true if the current trash is empty.
	 *
	 * @return true if there are no documents or categories to be displayed.
	 */
	public boolean isEmpty() throws DBException {
		if (getAccessibleSubcategories().isEmpty() && getDocuments().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
}
