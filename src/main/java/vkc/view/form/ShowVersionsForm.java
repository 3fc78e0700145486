package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.PageId;

/**
 * <p>
 *
 * Implements a Struts ActionForm for retrieving all information
 * for showing two different versions of the same document.
 * </p>
 */
public final class ShowVersionsForm extends BasicActionForm {

    /**
     * Identifier of the last visited category
     */
    private Integer categoryId = VKCEntity.ID_UNDEFINED;

    /**
     * Identifier of the document to show the versions of
     */
    private Integer documentId = null;

    /**
     * Identifier of the last visited element
     */
    private Integer selectedId = null;

    /**
     * Identifier of the source page
     */
    private Integer sourcePageId = PageId.CATEGORY_VIEW;

    /**
     * Identifier of the target page
     */
    private Integer targetId = null;

    /**
     * Identifier of the sub target page
     */
    private Integer subTargetId = null;

    /**
     * Selected document ids (as strings)
     */
    private String[] selectedDocuments = new String[0];

    /**
     * First version of the document to be compared
     */
    private VKCDocument firstVersion = null;

    /**
     * Second version of the document to be compared
     */
    private VKCDocument secondVersion = null;

    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping, HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Restores every field to its declared default so a form reused across requests carries no
        // ids, selections or loaded versions from an earlier request.
        super.reset(mapping, request);
        categoryId = VKCEntity.ID_UNDEFINED;
        documentId = null;
        selectedId = null;
        sourcePageId = PageId.CATEGORY_VIEW;
        targetId = null;
        subTargetId = null;
        selectedDocuments = new String[0];
        firstVersion = null;
        secondVersion = null;
    }

    /**
     * 
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        // Two versions are needed for a comparison
        if (getSelectedDocuments() == null || getSelectedDocuments().length < 2) {
            // Fewer than two checked entries ends validation here, before any retrieval, so both
            // versions keep whatever value they had. Only the first two entries are ever used;
            // further ones are ignored.
            errors.add("error.twoitem_checked", new ActionError("error.twoitem_checked"));
            return errors;
        } // if

        // Selected ids arrive as strings and are converted with Integer.valueOf before retrieval.
        try
        {
			// Retrieve both versions of the document to be compared
			firstVersion = VKCDocumentSerializer.retrieveDocument(
			       Integer.valueOf(getSelectedDocuments()[0]));
			secondVersion = VKCDocumentSerializer.retrieveDocument(
			       Integer.valueOf(getSelectedDocuments()[1]));

			// Make sure that the older document version is placed in
			// front, regardless of the checkbox order.
			if (!firstVersion.getPublished().before(secondVersion.getPublished())) {
				// Swaps whenever the first is not strictly earlier, so equal publish dates also
				// swap. Afterwards the first version is never published after the second.
				VKCDocument temp = firstVersion;
				firstVersion = secondVersion;
				secondVersion = temp;
			} // if
        }
        catch (DBException e)
        {
            // If the second retrieval fails, the first version may already be loaded and stays set
            // alongside the reported error.
            vkc.misc.VKCLogManager.errorLog(this, "",
            		e.getMessage(), e);
			// The database message is passed as the argument of the general error text.
			errors.add("error", new ActionError("error.general", e.getMessage()));
        }


        // An empty result means validation passed and both versions are set, older first.
        return errors;
    }

	/**
     * @return Returns the categoryId.
     */
    public Integer getCategoryId() {
        return categoryId;
    }

	/**
     * @return Returns the documentId.
     */
    public Integer getDocumentId() {
        return documentId;
    }

	/**
     * @return Returns the selectedId.
     */
    public Integer getSelectedId() {
        return selectedId;
    }

	/**
     * @return Returns the sourcePageId.
     */
    public Integer getSourcePageId() {
        return sourcePageId;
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
     * @param categoryId The categoryId to set.
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

	/**
     * @param documentId The documentId to set.
     */
    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

	/**
     * @param selectedId The selectedId to set.
     */
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

	/**
     * @param sourcePageId The sourcePageId to set.
     */
    public void setSourcePageId(Integer sourcePageId) {
        this.sourcePageId = sourcePageId;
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
     * @return Older version of the document to be compared.
     */
    public VKCDocument getFirstVersion() {
        // After a successful validate this is the earlier-published version.
        return firstVersion;
    }

	/**
     * @param firstVersion The version to be shown first
     */
    public void setFirstVersion(VKCDocument firstVersion) {
        this.firstVersion = firstVersion;
    }

	/**
     * @return Younger version of the document to be compared.
     */
    public VKCDocument getSecondVersion() {
        // After a successful validate this is the later-published version, or one with the same
        // date.
        return secondVersion;
    }

	/**
     * @param secondVersion The version to be shown second
     */
    public void setSecondVersion(VKCDocument secondVersion) {
        this.secondVersion = secondVersion;
    }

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
        // Accepts null, which validate treats the same as fewer than two selections.
        this.selectedDocuments = selectedDocuments;
    }
}
