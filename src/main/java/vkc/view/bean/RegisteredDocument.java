/*
 * Holds one document's form values: its name, title, description, ids, threshold and document
 * type. The type's extension decides whether the document counts as a link, a note or a file. The
 * category id is resolved to a category path through the category serializer, and a fresh path
 * object stands in when that lookup returns null.
 */
package vkc.view.bean;

import java.io.Serializable;

import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.util.VKCCategoryAbsPath;

public final class RegisteredDocument implements Serializable {

    private String name;
    private String title;
    private String description;
    private Integer documentId;
    
    private Integer categoryId;
    private Integer threshold;
    
    private VKCDocumentType docType;
    
    /**
     * Fresh beans start with empty strings, undefined ids and a threshold of 10, while docType
     * stays null until setDocType is called.
     */
    public RegisteredDocument() {
        this.name = "";
        this.title = "";
        this.description = "";
        this.documentId = VKCEntity.ID_UNDEFINED;
        
        this.categoryId = VKCEntity.ID_UNDEFINED;
        this.threshold = new Integer(10);
    }

	/**
	 * Returns the docType.
	 * @return VKCDocumentType
	 */
	public VKCDocumentType getDocType() {
		return docType;
	}

	/**
	 * Sets the docType.
	 * @param docType The docType to set
	 */
	public void setDocType(VKCDocumentType docType) {
		this.docType = docType;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }
    
	
	/**
	 * Gets a value indicating whether this document is a link
	 * @return boolean
	 */
	public final boolean isLink(){
		// setDocType must have been called first, because a null docType throws a
		// NullPointerException here; a null extension just gives false, since the constant is the
		// receiver of equals.
		return "LINK".equals(getDocType().getExtension());
	}
	
	/**
	 * Gets a value indicating whether this document is a note
	 * @return boolean
	 */
	public final boolean isNote(){
		return "NOTE".equals(getDocType().getExtension());
	}
	
	
	public final boolean isFile(){
		// Any extension other than the two markers counts as a file, so "PDF" gives true while
		// "NOTE" gives false.
		return !isNote() && !isLink(); 
	}
	
	
	/**
	 * Gets the categoryAbsPath attribute of the RegisteredDocument object
	 * 
	 * @return The categoryAbsPath value
	 * @exception DBException
	 */
	public VKCCategoryAbsPath getCategoryAbsPath() throws DBException {
		VKCCategoryAbsPath catAbsPath = 
			VKCCategorySerializer.getCategoryAbsPath(getCategoryId());
		// Callers never get null here: a missing path becomes an empty VKCCategoryAbsPath, but a
		// DBException from the lookup still propagates.
		if (catAbsPath != null) {
			return catAbsPath;
		} else {
			return new VKCCategoryAbsPath();
		}
	 }
	
}
