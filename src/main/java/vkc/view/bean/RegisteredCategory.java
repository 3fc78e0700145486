/*
 * Describes one category a user is registered for, with its parent id, a path description and a
 * list of child categories, so instances can form a tree. The no-argument constructor sets every
 * field, and absPathDescr is the one it leaves as null.
 */
package vkc.view.bean;

import java.io.Serializable;
import java.util.Vector;

import vkc.db.entities.VKCEntity;
import vkc.util.VKCCategoryAbsPath;

/**
 * Enthält Informationen über Projekte und Kategorien eines Users
 */
public final class RegisteredCategory implements Serializable {

    private String name;
    private String description;
    private Integer categoryId;
    private Integer parentCategoryId; 
    /**
     * Raw Vector of child categories; the getter returns this same object, so callers that add to
     * it change this instance's children.
     */
    private Vector subCategories;     		// Vector von RegisteredCategories
    private VKCCategoryAbsPath absPathDescr;
    /**
     * Held as a Boolean object rather than a boolean; it starts as FALSE, but the setter also
     * accepts null.
     */
    private Boolean includeSubDirs;
    

    public RegisteredCategory() {
        this.name = "";
        this.description = "";
        this.categoryId = VKCEntity.ID_UNDEFINED;
        this.parentCategoryId = VKCEntity.ID_UNDEFINED;
        this.subCategories = new Vector();
        this.absPathDescr = null;
        this.includeSubDirs = Boolean.FALSE;
    }

	
    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public Integer getCategoryId() {
        return categoryId;
    }


    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }


    public Integer getParentCategoryId() {
        return parentCategoryId;
    }


    public void setParentCategoryId(Integer parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }


	/**
	 * returns Vector of RegisteredCategories
	 */
	public Vector getSubCategories() {
		return subCategories;
	}


	/*
	 * 	subCategories must be a Vector of RegisteredCategories
	 */
	public void setSubCategories(Vector subCategories) {
		// Stores the given Vector by reference without checking the types of its elements.
		this.subCategories = subCategories;
	}


	public VKCCategoryAbsPath getAbsPathDescr() {
		return absPathDescr;
	}


	public void setAbsPathDescr(VKCCategoryAbsPath absPathDescr) {
		this.absPathDescr = absPathDescr;
	}


	public Boolean getIncludeSubDirs() {
		return includeSubDirs;
	}


	public void setIncludeSubDirs(Boolean includeSubDirs) {
		this.includeSubDirs = includeSubDirs;
	}
	

}
