package vkc.profile.form;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCUserDocHistorySerializer;
import vkc.exception.DBException;
import vkc.view.form.BasicActionForm;

/**
 * VKC Document Manager, Form bean for document history.
 */
public final class ShowHistoryForm extends BasicActionForm {
	
	
	/**
	 * The documents in the history of the user.
	 */
	private Collection documents  = null;
	
	/**
	 * Id of the current selected document.
	 */
	private Integer selectedId = null;

	/**
	 * IDs of the docs whose details should be shown.
	 */
	private Integer showDocumentDetails[] = new Integer[0];
	
	/**
	 * Array with id(s) of document(s) that should be shown.
	 */
	private Integer showDocuments[] = new Integer[0];	

	/*
	 * @see vkc.view.form.BasicActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
		super.reset(map, req);
		documents = null;
		selectedId = null;
		showDocumentDetails = new Integer[0];
		showDocuments = new Integer[0];
	}
	
	/*
	 * Accessor methods.
	 */
	 
	/**
	 * Returns the history documents of the user (at most 10 entries are requested).
	 * @return Returns the history documents.
	 * @throws DBException Exception.
	 */
	public Collection getDocuments() throws DBException {		
		if (documents == null) {
			documents = VKCUserDocHistorySerializer.retrieveHistoryInfos(getUser().getUserId(), 10);
		}
		return documents;
	}
	
	/**
	 * Returns a list with ids of the documents whose details should be
	 * shown.
	 * @return documents.
	 */
	public Integer[] getShowDocumentDetails() {
		return showDocumentDetails;
	}
	
	/**
	 * Sets a list with ids of the document(s) whose details should be shown.
	 * @param ids documents to set.
	 */
	public void setShowDocumentDetails(Integer ids[]) {
		showDocumentDetails = ids;
	}
	
	/**
	 * Whether document details should be shown for this document.
	 * @param idx document index.
	 * @return true if document details should be shown.
	 */
	public boolean getShowDocDetails(int idx) {
		List list = Arrays.asList(getShowDocumentDetails());
		return list.contains(new Integer(idx));
	}
	
	/**
	 * Returns the id of the current selected document.
	 * @return the id.
	 */
	public Integer getSelectedId() {
		return selectedId;
	}
	
	/**
	 * Sets the id of the current selected document.
	 * @param integer The id to set.
	 */
	public void setSelectedId(Integer integer) {
		selectedId = integer;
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
	 * Returns true if the document that should be opened is the
	 * document with the specified ID.
	 * @param idx document id.
	 * @return true if the document with the specified
	 * id must be opened.
	 */
	public boolean getShowDocs(int idx) {
		List list = Arrays.asList(getShowDocuments());
		return list.contains(new Integer(idx));
	}

}
