package vkc.profile.form;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCDocumentFavoritesSerializer;
import vkc.exception.DBException;
import vkc.view.form.BasicActionForm;

/**
 * VKC Document Manager, Form bean for document favorite page.
 */
public final class ShowDocumentFavoritesForm extends BasicActionForm {
	
	/**
	 * Id of the current selected document.
	 */
	private Integer selectedId = null;
	/**
	 * List with the ids of the selected documents
	 */
	private Integer[] selectedIds = new Integer[0];
	/**
	 * Array with id(s) of document(s) whose details should be shown.
	 */
	private Integer[] showDocumentDetails = new Integer[0];
	/**
	 * Array with id(s) of document(s) that should be shown.
	 */
	private Integer[] showDocuments  = new Integer[0];
	/**
	 * The favorite documents.
	 */
	private List documents  = null;

	/*
	 * @see vkc.view.form.BasicActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
		super.reset(map, req);
		selectedId = null;
		selectedIds = new Integer[0];
		showDocumentDetails = new Integer[0];
		showDocuments = new Integer[0];
		documents = null;
	}
	
	/*
	 * Accessor methods.
	 */
	 
	/**
	 * Returns the favorite documents.
	 * @return Returns the favorite documents.
	 * @throws DBException Exception.
	 */
	public List getDocuments() throws DBException {		
		if (documents == null) {
			documents = VKCDocumentFavoritesSerializer.retrieveDocumentFavorites(getUser().getUserId());
		}
		return documents;
	}
	 
	/**
	 * Getter for the property selectedId.
	 * @return the id of the current selected document.
	 */
	public Integer getSelectedId() {
		return selectedId;
	}
	/**
	 * Getter for the property selected.
	 * @return list of selected document ids.
	 */
	public Integer[] getSelectedIds() {
		return selectedIds;
	}
	/**
	 * Returns true if the details of the document with the specified id
	 * must be shown.
	 * @param idx the document id.
	 * @return true if the document details must be shown.
	 */
	public boolean getShowDocDetails(int idx) {
		List list = Arrays.asList(getShowDocumentDetails());
		return list.contains(new Integer(idx));
	}
	
	/**
	 * Returns the ids of the document(s) whose details must be shown.
	 * @return array with ids.
	 */
	public Integer[] getShowDocumentDetails() {
		return showDocumentDetails;
	}
	/**
	 * Sets the property favorites.
	 * @param favorites The favorites property.
	 */
	public void setDocuments(List favorites) {
		this.documents = favorites;
	}
	/**
	 * Setter for the property selectedId.
	 * @param integer the id of the current selected document.
	 */
	public void setSelectedId(Integer integer) {
		selectedId = integer;
	}
	/**
	 * Setter for the property selected.
	 * @param integers list of selected document ids.
	 */
	public void setSelectedIds(Integer[] integers) {
		selectedIds = integers;
	}

	/**
	 * Sets the ids of the document(s) whose details must be shown.
	 * @param integers the array with ids.
	 */
	public void setShowDocumentDetails(Integer[] integers) {
		showDocumentDetails = integers;
	}

	/**
	 * Returns the ids of the document(s) that must be shown.
	 * @return array with ids.
	 */
	public Integer[] getShowDocuments() {
		return showDocuments;
	}

	/**
	 * Sets the ids of the document(s) that must be shown.
	 * @param integers the array with ids.
	 */
	public void setShowDocuments(Integer[] integers) {
		showDocuments = integers;
	}
	
	/**
	 * Returns true if the document with the specified id must 
	 * be shown.
	 * @param idx the document id.
	 * @return true if the document must be shown.
	 */
	public boolean getShowDocs(int idx) {
		List list = Arrays.asList(getShowDocuments());
		return list.contains(new Integer(idx));
	}

}
