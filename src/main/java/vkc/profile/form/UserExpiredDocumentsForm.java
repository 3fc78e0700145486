package vkc.profile.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.view.form.DynaForm;

/**
 * VKC Document Manager, Form bean for expired documents page.
 */
public final class UserExpiredDocumentsForm extends DynaForm {
	
	/**
	 * List with the expired documents.
	 */
	private List expiredDocuments = null;
	/**
	 * The id of the document to recover.
	 */
	private Integer recoverDocumentId = new Integer(-1);
	/**
	 * The id of the document to delete.
	 */
	private Integer deleteDocumentId = new Integer(-1);
	/*
	 * ====================================================================
	 * Other form fields.
	 * ====================================================================
	 */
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
	 * The id of the selected command action button.
	 */
	private String selectedCmdAction = "noaction";	
	
	
	/*
	 * @see vkc.view.form.DynaForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
		super.reset(map, req);
		deleteDocumentId = new Integer(-1);
		recoverDocumentId = new Integer(-1);
		selectedId = null;
		selectedIds = new Integer[0];
		showDocumentDetails = new Integer[0];
		showDocuments = new Integer[0];
		expiredDocuments = null;
		selectedCmdAction = "noaction";
	}
	
	/**
	 * @see vkc.view.form.DynaForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping map, HttpServletRequest req) {
		ActionErrors errors = new ActionErrors();
		
		if (req.getParameter("action.recover.documents") != null) {
			// 1. check the recovery dates
			Integer[] arrNExDocs = getSelectedIds();
	
			for (int i = 0; i < arrNExDocs.length; i++) {
				String date = (String) getDynaValue("expiredId_" + arrNExDocs[i]);
				if (!isEmpty(date)) {
					if (DateUtils.parseDate(date) == null) {
						errors.add("invalid_date[" + arrNExDocs[i] + "]", new ActionError("vkc.profile.error.invalid_date"));
					} else {
						Date today = new Date(System.currentTimeMillis());
	
						Date expiredDate = DateUtils.parseDate(date);
	
						if (today.after(expiredDate)) {
							errors.add("invalid_date[" + arrNExDocs[i] + "]", new ActionError("vkc.profile.error.invalid_date"));
						}
					}
				}
			}
		}
		
		if (isRecoverButtonPressed(req)) {
			// 1. check the recovery date of the selected document
			Integer id = getRecoverDocumentId();
			String date = (String) getDynaValue("expiredId_" + id);
			if (!isEmpty(date)) {
				if (DateUtils.parseDate(date) == null) {
					errors.add("invalid_date[" + id + "]", new ActionError("vkc.profile.error.invalid_date"));
				} else {
					Date today = new Date(System.currentTimeMillis());

					Date expiredDate = DateUtils.parseDate(date);
					if (today.after(expiredDate)) {
						errors.add("invalid_date[" + id + "]", new ActionError("vkc.profile.error.invalid_date"));
					}
				}
				
			}
		}
		
		
		return errors;
	}
	// ==========================================================

	/**
	 * Returns the selectedCmdAction.
	 * @return String
	 */
	public String getSelectedCmdAction() {
		return selectedCmdAction;
	}

	/**
	 * Sets the selectedCmdAction.
	 * @param selectedCmdAction The selectedCmdAction to set.
	 */
	public void setSelectedCmdAction(String selectedCmdAction) {
		this.selectedCmdAction = selectedCmdAction;
	}

	/**
	 * Getter for the property selected.
	 * @returns list of selected document ids.
	 */
	public Integer[] getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Setter for the property selected.
	 * @param integers list of selected document ids.
	 */
	public void setSelectedIds(Integer[] integers) {
		selectedIds = integers;
	}
	
	/**
	 * Returns the list with the expired documents of this user.
	 * @return the expired documents.
	 * @throws DBException
	 */
	public List getExpiredDocuments() throws DBException {
		if (expiredDocuments == null) {

			expiredDocuments = new ArrayList(VKCDocumentSerializer.getExpiredDocuments(getUser()));
		}
		return expiredDocuments;
	}

	/**
	 * Returns the id of the document that must be recovered.
	 * @return the id.
	 */
	public Integer getRecoverDocumentId() {
		return recoverDocumentId;
	}

	/**
	 * Sets the id of the document that must be recovered.
	 * @param recoverDocumentId the id to set.
	 */
	public void setRecoverDocumentId(Integer recoverDocumentId) {
		this.recoverDocumentId = recoverDocumentId;
	}

	/**
	 * Returns true if the "recover"-button is pressed.
	 * @param request the HttpServletRequest.
	 * @return true if the "recover"-button is pressed.
	 */
	public boolean isRecoverButtonPressed(HttpServletRequest request) {
		String x = request.getParameter("btn_recover.x");
		String y = request.getParameter("btn_recover.y");
		if ((x != null) || (y != null)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the id of the document that must be deleted.
	 * @return the id.
	 */
	public Integer getDeleteDocumentId() {
		return deleteDocumentId;
	}

	/**
	 * Sets the id of the document that must be deleted.
	 * @param deleteDocumentId the id to set.
	 */
	public void setDeleteDocumentId(Integer deleteDocumentId) {
		this.deleteDocumentId = deleteDocumentId;
	}

	/**
	 * Returns true if the "delete"-button is pressed.
	 * @param request the HttpServletRequest.
	 * @return true if the "delete"-button is pressed.
	 */
	public boolean isDeleteButtonPressed(HttpServletRequest request) {
		String x = request.getParameter("btn_delete.x");
		String y = request.getParameter("btn_delete.y");
		if ((x != null) || (y != null)) {
			return true;
		}
		return false;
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
	
	/**
	 * Returns the ids of the document(s) whose details must be shown.
	 * @return array with ids.
	 */
	public Integer[] getShowDocumentDetails() {
		return showDocumentDetails;
	}
	
	/**
	 * Sets the ids of the document(s) whose details must be shown.
	 * @param integers the array with ids.
	 */
	public void setShowDocumentDetails(Integer[] integers) {
		showDocumentDetails = integers;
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
	 * Returns the id of the current selected document.
	 * @return the id.
	 */
	public Integer getSelectedId() {
		return selectedId;
	}
	
	/**
	 * Setter for the property selectedId.
	 * @param integer the id of the current selected document.
	 */
	public void setSelectedId(Integer integer) {
		selectedId = integer;
	}
}
