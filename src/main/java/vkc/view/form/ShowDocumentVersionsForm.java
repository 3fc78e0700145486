package vkc.view.form;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.view.PageId;

/**
 * Implements a Struts ActionForm for showing all document versions within
 * a specific category.
 *
 */
public final class ShowDocumentVersionsForm extends BasicActionForm {

    /**
     * Flag indicating whether the document has an additional document format
     */
    private boolean comparable = false;

    /**
     * Documents with different versions
     */
    private Collection documents = null;

    /**
     * identifier of the last visited category
     */
    private Integer categoryId = null;

    /**
     * id of the document to be deleted
     */
    private Integer deleteId = null;

    /**
     * id of the document to show the versions of
     */
    private Integer documentId = null;

    /**
     * id of the last visited element
     */
    private Integer selectedId = null;

    /**
     * id of the source page
     */
    private Integer sourcePageId = PageId.CATEGORY_VIEW;

    /**
     * id of the sub target page
     */
    private Integer subTargetId = null;

    /**
     * id of the target page
     */
    private Integer targetId = null;

    /**
     * selected document ids (as strings)
     */
    private String[] selectedDocuments = new String[0];
    
    /** 
     * Array of document ids for which some details may be shown
     * (like document information and version history)
     */
    private Integer[] showDocumentDetails = new Integer[0];

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        comparable = false;
        documents = null;
        categoryId = null;
        deleteId = null;
        documentId = null;
        selectedId = null;
        sourcePageId = PageId.CATEGORY_VIEW;
        subTargetId = null;
        targetId = null;
        selectedDocuments = new String[0];
        showDocumentDetails = new Integer[0];
    }

    public void setDocuments(Collection documents) {
        this.documents = documents;
    }

    public Collection getDocuments() {
        return documents;
    }

    /**
     * @return true if the document has additional document formats
     */
    public boolean isComparable() {

        VKCDocument document;
        try {
            document = VKCDocumentSerializer.retrieveDocument(getDocumentId());

            if (document.getAdditionalDocumentFormats()!=null && document.getAdditionalDocumentFormats().size() != 0) {
                comparable = true;
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
        return comparable;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(Integer deleteId) {
        this.deleteId = deleteId;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    public Integer getSourcePageId() {
        return sourcePageId;
    }

    public void setSourcePageId(Integer sourcePageId) {
        this.sourcePageId = sourcePageId;
    }

	/**
	 * @return Returns the showDocumentDetails.
	 */
	public Integer[] getShowDocumentDetails()
	{
		return showDocumentDetails;
	}

	/**
	 * @param showDocuments The showDocumentDetails to set.
	 */
	public void setShowDocumentDetails(Integer[] showDocuments)
	{
		this.showDocumentDetails = showDocuments;
	}

	/**
	 * @return Returns whether the details of the given document id shall be shown.
	 */
	public boolean getShowDocDetails(int id)
	{
	    java.util.List ids = Arrays.asList(getShowDocumentDetails());
	    return ids.contains(new Integer(id));
	}

	/**
     * @return Returns the selectedId.
     */
    public Integer getSelectedId() {
        return selectedId;
    }

	/**
     * @param selectedId The selectedId to set.
     */
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

	/**
     * @return Returns the subTargetId.
     */
    public Integer getSubTargetId() {
        return subTargetId;
    }

	/**
     * @return Returns the targetId.
     */
    public Integer getTargetId() {
        return targetId;
    }


	/**
     * @param subTargetId The subTargetId to set.
     */
    public void setSubTargetId(Integer subTargetId) {
        this.subTargetId = subTargetId;
    }

	/**
     * @param targetId The targetId to set.
     */
    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    /**
     * Method indicating, whether the system-wide parameter
     * EnableDocumentVersionManagement is set to true, the appropriate 
     * category is not closed and the user has the appropriate rights.
     */
    public boolean isManageDocumentVersions() throws DBException {

        if ((VKCSysParameterSerializer.retrieveIntValue("DOCUMENT",
    	    "EnableDocumentVersionManagement", 0)!=0) &&
    	    (!VKCCategory.FLAG_CLOSED.equals(VKCCategorySerializer.retrieveFlag(getCategoryId()))) && 
    	    (!getUser().isGuestUser()) && 
        	(PermissionManager.hasPermission(
                VKCAclSerializer.getAclByCategoryId(getCategoryId()),
                getUser(), 'd'))) {

        	return true;
        }
    	return false;
    } // isManageDocumentVersions

    /**
     * @return Returns the selectedDocuments.
     */
    public String[] getSelectedDocuments()
    {
        return selectedDocuments;
    }

    
    /**
     * @param selectedDocuments The selectedDocuments to set.
     */
    public void setSelectedDocuments(String[] selectedDocuments)
    {
        this.selectedDocuments = selectedDocuments;
    }
}
