/*
 * Backs the page for handing a document over to a new publisher, holding the chosen user and the
 * navigation ids as form properties. The document is loaded lazily from documentId on first access
 * and cached in the form. The current publisher id, its last-name label, the candidate list and
 * the document's category are all derived from that cached document, so documentId must be set
 * before any of those getters run. Reset clears the cached document and category so the next
 * request reloads them.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.DocumentUtils;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;

public final class ChangeDocumentPublisherForm extends BasicActionForm {
    
    private Integer selectedNewPublisherId = null;
    private Integer documentId = null;
    private VKCDocument document = null;
    private VKCCategory documentCategory = null;
    private Integer categoryId = null;
    private Integer selectedIndex = new Integer(-1);
    private Integer sourcePageId = PageId.CATEGORY_VIEW;
    private Integer subTargetId = null;
    private Integer targetId = null;
    
	/**
	 * Only the selection and the cached document state are cleared here; categoryId,
	 * selectedIndex, sourcePageId, subTargetId and targetId keep their values across a reset.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
	    super.reset(mapping, request);
	    selectedNewPublisherId = null;
	    documentId = null;
	    document = null;
	    documentCategory = null;
	}
	
	/**
	 * Always returns an empty ActionErrors, so a submission never fails validation in this form.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		
		return errors;
	}
	
    /**
     * @return Returns the valid new publishers, sorted by last name.
     */
    public List getNewPublisherList() throws DBException {		

		// The collator follows the current user's language locale, so the sort order of last names
		// matches that user's language rather than plain character codes.
		Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
        Comparator c = new Comparator() {
            public int compare(Object o1, Object o2) {
				UserInfo u1 = (UserInfo)o1;
				UserInfo u2 = (UserInfo)o2;

				// Entities are decoded first so an encoded label sorts by the characters it stands
				// for; collation keys are rebuilt on every comparison.
				CollationKey key1 = collator.getCollationKey(VKCStringUtils
						.decodeXmlEntities(u1.getLastnameLabel()));
				CollationKey key2 = collator.getCollationKey(VKCStringUtils
						.decodeXmlEntities(u2.getLastnameLabel()));
				return key1.compareTo(key2);
            }
        };
    	

		// getDocument loads the document if it is not cached yet, and the candidates are looked up
		// against its current publisher id.
		List users = VKCUserSerializer.retrieveValidNewPublisherInfos(getDocument().getPublisherId());
		// Sorts the list returned by the serializer in place and returns that same list.
		Collections.sort(users, c);
		
		return users;
    }
    
    /**
     * @return Returns the documentId.
     */
    public Integer getDocumentId() {
        return documentId;
    }
    
    /**
     * @param documentId The documentId to set.
     */
    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }
    
    /**
     * @return Returns the selectedNewPublisherId.
     */
    public Integer getSelectedNewPublisherId() {
        return selectedNewPublisherId;
    }
    
    /**
     * @param selectedPublisherId The selectedNewPublisherId to set.
     */
    public void setSelectedNewPublisherId(Integer selectedPublisherId) {
        this.selectedNewPublisherId = selectedPublisherId;
    }
    
    /**
     * @return Returns the document.
     */
    public VKCDocument getDocument() throws DBException {
        // The null check means a lookup that finds nothing is retried on every call; a document
        // passed to setDocument skips the lookup entirely.
        if (document == null)
    		document = VKCDocumentSerializer.retrieveDocument(getDocumentId());
        return document;
    }
    
    /**
     * @param document The document to set.
     */
    public void setDocument(VKCDocument document) {
        this.document = document;
    }
    
    /**
     * @return Returns the oldPublisherId.
     */
    public Integer getOldPublisherId() throws DBException {
        return getDocument().getPublisherId();
    }
    
    /**
     * @return Returns the oldPublisherLastnameLabel.
     */
    public String getOldPublisherLastnameLabel() throws DBException {
        // Falls back to an empty string when no user info is found, so the page shows a blank
        // label instead of failing.
        UserInfo ui = VKCUserSerializer.retrieveUserInfo(getDocument().getPublisherId());
        return ui == null ? "" : ui.getLastnameLabel();
    }
    
    /**
     * @return Returns the categoryId.
     */
    public Integer getCategoryId() {
        return categoryId;
    }
    
    /**
     * @param categoryId The categoryId to set.
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
    
    /**
     * @return Returns the selectedIndex.
     */
    public Integer getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * @param selectedIndex The selectedIndex to set.
     */
    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    /**
     * @return Returns the sourcePageId.
     */
    public Integer getSourcePageId() {
        return sourcePageId;
    }

    /**
     * @param sourcePageId The sourcePageId to set.
     */
    public void setSourcePageId(Integer sourcePageId) {
        this.sourcePageId = sourcePageId;
    }
    
    /**
     * @return Returns the subTargetId.
     */
    public Integer getSubTargetId() {
        return subTargetId;
    }

    /**
     * @param subTargetId The subTargetId to set.
     */
    public void setSubTargetId(Integer subTargetId) {
        this.subTargetId = subTargetId;
    }

    /**
     * @return Returns the targetId.
     */
    public Integer getTargetId() {
        return targetId;
    }

    /**
     * @param targetId The targetId to set.
     */
    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }
    
    public VKCCategory getDocumentCategory() throws DBException {
        // Walks all versions of the document and keeps the first non-null category; for versions
        // [A without category, B in X, C in Y] the result is X.
        if (documentCategory == null && getDocument() != null) {
            List list = DocumentUtils.getDocumentVersions(getDocument().getDocumentId());
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                VKCDocument doc = (VKCDocument)iter.next();
                documentCategory = doc.getCategory();
                if (documentCategory != null)
                    break;
            }
        }
        // Stays null when no version has a category, and is then searched for again on the next
        // call.
        return documentCategory;
    }
}
