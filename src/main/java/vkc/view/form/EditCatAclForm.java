/*
 * Backs a Struts page for editing the access entries of a category. It holds twelve permission
 * checkboxes and an enabled flag for each, and for six of them the creator and creation time of
 * the entry that granted it. initEnabledPermissions reads a map of one-character permission tokens
 * to decide which boxes may be changed, and setCheckboxValue ticks one box per stored entry and
 * records who created it. reset clears checkbox fields when the request parameter it checks for
 * them is missing, before Struts copies the submitted values in, and then stores the form in the
 * HTTP session. The constructor fixes the token order, which getAllCheckboxValues mirrors index by
 * index, and getEditDefaultAclLink builds a relative link to the default-ACL editor for the same
 * category.
 */
package vkc.view.form;

import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCUser;

public class EditCatAclForm extends EditAclForm {

    /**
     * State of each permission checkbox, where true means the permission is ticked. Struts fills
     * these from submitted parameters through the matching setters, and setCheckboxValue sets them
     * from stored entries.
     */
    protected boolean changeAcl;
    protected boolean readCategory;
    protected boolean writeCategory;
    protected boolean deleteDocuments;
    protected boolean deleteCategory;
    protected boolean createSubcategory;
    protected boolean createLinkToCategory;
    protected boolean followLinkToCategory;
    protected boolean followLinkToDocument;
    protected boolean createLinkToDocument;
    protected boolean archiveCategory;
    protected boolean editQueryVirtualDocs;
    
    /**
     * Whether each checkbox may be changed, computed by initEnabledPermissions from the permission
     * map. A token absent from that map leaves its flag false.
     */
    protected boolean changeAclEnabled;
    protected boolean readCategoryEnabled;
    protected boolean writeCategoryEnabled;
    protected boolean deleteDocumentsEnabled;
    protected boolean deleteCategoryEnabled;
    protected boolean createSubcategoryEnabled;
    protected boolean createLinkToCategoryEnabled;
    protected boolean followLinkToCategoryEnabled;
    protected boolean followLinkToDocumentEnabled;
    protected boolean createLinkToDocumentEnabled;
    protected boolean archiveCategoryEnabled;
    protected boolean editQueryVirtualDocsEnabled;

    /**
     * Creator label and creation time of the entry behind a ticked box. setCheckboxValue fills
     * these only for tokens c, r, w, d, D and C. The label has the form "name (id)", and both
     * values are null until such an entry is seen or a setter is called.
     */
    protected String changeAclCreator;
    protected Timestamp changeAclCreated;

    protected String readCategoryCreator;
    protected Timestamp readCategoryCreated;

    protected String writeCategoryCreator;
    protected Timestamp writeCategoryCreated;

    protected String deleteDocumentsCreator;
    protected Timestamp deleteDocumentsCreated;

    protected String createSubcategoriesCreator;
    protected Timestamp createSubcategoriesCreated;

    protected String deleteCategoryCreator;
    protected Timestamp deleteCategoryCreated;

    protected String createSubcategoryCreator;
    protected Timestamp createSubcategoryCreated;

    /**
     * Sets the inherited permissionsContext and the twelve permission tokens. The token at each
     * index names the same permission as the value at that index in getAllCheckboxValues, so both
     * arrays must change together when a permission is added or reordered.
     */
    public EditCatAclForm() {
        permissionsContext = "category";
        permTokens = new char[] { 'c', 'r', 'w', 'd', 'C', 'D', 'L', 'F',
                'l', 'f', 'a', 'q' };

    }

    /**
     * Sets each enabled flag from a raw map keyed by the one-character token as a String, whose
     * values are cast to VKCPermission. A missing key means disabled, and a present entry is
     * enabled when getEnabled() is nonzero. For example, an entry under "r" with enabled 1 sets
     * readCategoryEnabled to true, and enabled 0 sets it false. A value of another type would
     * throw ClassCastException at the cast.
     */
    protected void initEnabledPermissions(Map permissions) {

        // The null check comes first so a token with no permission entry yields false, instead of
        // failing when getEnabled() is called on a null value.
        if (permissions.get("c") == null) {
            changeAclEnabled = false;
        } else {
            // The flag is a test against zero, so any nonzero number enables the box, not only 1.
            changeAclEnabled = ((VKCPermission) permissions
                    .get("c"))
                    .getEnabled()
                    .intValue() != 0;
        }
        if (permissions.get("r") == null) {
            readCategoryEnabled = false;
        } else {
            readCategoryEnabled = ((VKCPermission) permissions
                    .get("r"))
                    .getEnabled()
                    .intValue() != 0;
        }
        if (permissions.get("w") == null) {
            writeCategoryEnabled = false;
        } else {
            writeCategoryEnabled = ((VKCPermission) permissions
                    .get("w"))
                    .getEnabled()
                    .intValue() != 0;
        }

        if (permissions.get("d") == null) {
            deleteDocumentsEnabled = false;
        } else {
            deleteDocumentsEnabled = ((VKCPermission) permissions
                    .get("d"))
                    .getEnabled()
                    .intValue() != 0;
        }

        if (permissions.get("a") == null) {
            archiveCategoryEnabled = false;
        } else {
            archiveCategoryEnabled = ((VKCPermission) permissions
                    .get("a"))
                    .getEnabled()
                    .intValue() != 0;
        }

        if (permissions.get("q") == null) {
            editQueryVirtualDocsEnabled = false;
        } else {
            editQueryVirtualDocsEnabled = ((VKCPermission) permissions
                    .get("q"))
                    .getEnabled()
                    .intValue() != 0;
        }

        if (permissions.get("D") == null) {
            deleteCategoryEnabled = false;
        } else {
            deleteCategoryEnabled = ((VKCPermission) permissions
                    .get("D"))
                    .getEnabled()
                    .intValue() != 0;
        }
        // Upper and lower case tokens are separate keys here. "C" feeds createSubcategoryEnabled
        // while "c" feeds changeAclEnabled, and "L"/"F" differ from "l"/"f" the same way.
        if (permissions
                .get("C") == null) {
            createSubcategoryEnabled = false;
        } else {
            createSubcategoryEnabled = ((VKCPermission) permissions
                    .get("C"))
                    .getEnabled()
                    .intValue() != 0;
        }
        if (permissions
                .get("L") == null) {
            createLinkToCategoryEnabled = false;
        } else {
            createLinkToCategoryEnabled = ((VKCPermission) permissions
                    .get("L"))
                    .getEnabled()
                    .intValue() != 0;
        }
        if (permissions
                .get("F") == null) {
            followLinkToCategoryEnabled = false;
        } else {
            followLinkToCategoryEnabled = ((VKCPermission) permissions
                    .get("F"))
                    .getEnabled()
                    .intValue() != 0;
        }
        if (permissions.get("l") == null) {
            createLinkToDocumentEnabled = false;
        } else {
            createLinkToDocumentEnabled = ((VKCPermission) permissions
                    .get("l"))
                    .getEnabled()
                    .intValue() != 0;
        }
        if (permissions
                .get("f") == null) {
            followLinkToDocumentEnabled = false;
        } else {
            followLinkToDocumentEnabled = ((VKCPermission) permissions
                    .get("f"))
                    .getEnabled()
                    .intValue() != 0;
        }
    }

    /**
     * Sets all twelve checkbox fields to one value through their setters. Clearing with false and
     * then calling setCheckboxValue for each stored entry leaves exactly those permissions ticked,
     * though creator labels and times are not cleared by this.
     */
    public void setAllCheckboxesToValue(boolean value) {

        this.setChangeAcl(value);
        this.setReadCategory(value);
        this.setWriteCategory(value);
        this.setDeleteDocuments(value);
        this.setDeleteCategory(value);
        this.setCreateSubcategory(value);
        this.setCreateLinkToCategory(value);
        this.setFollowLinkToCategory(value);
        this.setCreateLinkToDocument(value);
        this.setFollowLinkToDocument(value);
        this.setArchiveCategory(value);
        this.setEditQueryVirtualDocs(value);
    }

    /**
     * Returns a new array of the twelve checkbox states in permTokens order: index 0 is "c", 3 is
     * "d", 4 is "C", 5 is "D" and 11 is "q". The array is built on each call, so writing into it
     * does not change the form.
     */
    protected boolean[] getAllCheckboxValues() {

        boolean[] values = { this.changeAcl, this.readCategory,
                this.writeCategory, this.deleteDocuments,
                this.createSubcategory, this.deleteCategory,
                this.createLinkToCategory, this.followLinkToCategory,
                this.createLinkToDocument, this.followLinkToDocument,
                this.archiveCategory, this.editQueryVirtualDocs };
        return values;
    }

    /**
     * Handles one entry: its permission token picks the box to tick, and for c, r, w, d, D and C
     * it also records the entry's creation time and a creator label. It never unticks a box, so
     * calls for several entries accumulate, and a token outside the twelve changes nothing.
     */
    protected void setCheckboxValue(VKCAclEntry c) {

        // Tick the checkbox matching this entry's permission token

        VKCUser user = c.getCreator();
        // The creator fetched above is only dereferenced in the six branches that build a label,
        // so entries with tokens L, F, l, f, a or q never read its fields.
        char token = c.getPermission().getToken();
        if (token == 'c') {
            setChangeAcl(true);
            setChangeAclCreated(c.getCreated());
            // The label joins user name and id, so a user named admin with id 7 gives "admin (7)".
            // A later entry with the same token overwrites both label and time.
            setChangeAclCreator(user.getUser() + " (" + user.getUserId() + ")");
        }
        if (token == 'r') {
            setReadCategory(true);
            setReadCategoryCreated(c.getCreated());
            setReadCategoryCreator(user.getUser() + " (" + user.getUserId() + ")");
        }
        if (token == 'w') {
            setWriteCategory(true);
            setWriteCategoryCreated(c.getCreated());
            setWriteCategoryCreator(user.getUser() + " (" + user.getUserId() + ")");
        }
        if (token == 'd') {
            setDeleteDocuments(true);
            setDeleteDocumentsCreated(c.getCreated());
            setDeleteDocumentsCreator(user.getUser() + " (" + user.getUserId() + ")");
        }
        if (token == 'D') {
            setDeleteCategory(true);
            setDeleteCategoryCreated(c.getCreated());
            setDeleteCategoryCreator(user.getUser() + " (" + user.getUserId() + ")");
        }
        if (token == 'C') {
            setCreateSubcategory(true);
            setCreateSubcategoryCreated(c.getCreated());
            setCreateSubcategoryCreator(user.getUser() + " (" + user.getUserId() + ")");
        }
        // These six tokens only tick their box, and no creator or time is kept for them.
        if (token == 'L')
            setCreateLinkToCategory(true);
        if (token == 'F')
            setFollowLinkToCategory(true);
        if (token == 'l')
            setCreateLinkToDocument(true);
        if (token == 'f')
            setFollowLinkToDocument(true);
        if (token == 'a')
            setArchiveCategory(true);
        if (token == 'q')
            setEditQueryVirtualDocs(true);
    }

    /**
     * Unticked HTML checkboxes are left out of a submitted form, so without this step a box ticked
     * on an earlier request would stay true on a form reused across requests. A field is set false
     * when the parameter checked for it is missing. A box whose parameter is present keeps its
     * value here and is then set by Struts from the request.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        super.reset(mapping, request);

        // The isChangeAcl() test only skips a redundant write, and the outcome is the same without
        // it.
        if (request.getParameter("changeAcl") == null && isChangeAcl()) {
            setChangeAcl(false);
        }
        if (request.getParameter("readCategory") == null && isReadCategory()) {
            setReadCategory(false);
        }
        if (request.getParameter("writeCategory") == null && isWriteCategory()) {
            setWriteCategory(false);
        }
        if (request.getParameter("deleteDocuments") == null
                && isDeleteDocuments()) {
            setDeleteDocuments(false);
        }
        if (request.getParameter("deleteCategory") == null
                && isDeleteCategory()) {
            setDeleteCategory(false);
        }
        if (request.getParameter("createSubategory") == null
                && isCreateSubcategory()) {
            setCreateSubcategory(false);
        }
        if (request.getParameter("followLinkToDocument") == null
                && isFollowLinkToDocument()) {
            setFollowLinkToDocument(false);
        }
        if (request.getParameter("createLinkToDocument") == null
                && isCreateLinkToDocument()) {
            setCreateLinkToDocument(false);
        }
        if (request.getParameter("followLinkToCategory") == null
                && isFollowLinkToCategory()) {
            setFollowLinkToCategory(false);
        }
        if (request.getParameter("createLinkToCategory") == null
                && isCreateLinkToCategory()) {
            setCreateLinkToCategory(false);
        }
        if (request.getParameter("archiveCategory") == null && isArchiveCategory()) {
            setArchiveCategory(false);
        }
        if (request.getParameter("editQueryVirtualDocs") == null && isEditQueryVirtualDocs()) {
            setEditQueryVirtualDocs(false);
        }

        // Stores this form in the HTTP session under the key EditCatAclForm on every reset,
        // replacing whatever was stored there under that key.
        request.getSession().setAttribute("EditCatAclForm", this);
    }

    public boolean isChangeAcl() {
        return changeAcl;
    }

    public boolean isChangeAclEnabled() {
        return changeAclEnabled;
    }

    public boolean isCreateLinkToCategory() {
        return createLinkToCategory;
    }

    public boolean isCreateLinkToCategoryEnabled() {
        return createLinkToCategoryEnabled;
    }

    public boolean isCreateLinkToDocument() {
        return createLinkToDocument;
    }

    public boolean isCreateLinkToDocumentEnabled() {
        return createLinkToDocumentEnabled;
    }

    public boolean isCreateSubcategory() {
        return createSubcategory;
    }

    public boolean isCreateSubcategoryEnabled() {
        return createSubcategoryEnabled;
    }

    public boolean isDeleteCategory() {
        return deleteCategory;
    }

    public boolean isDeleteCategoryEnabled() {
        return deleteCategoryEnabled;
    }

    public boolean isDeleteDocuments() {
        return deleteDocuments;
    }

    public boolean isDeleteDocumentsEnabled() {
        return deleteDocumentsEnabled;
    }

    public boolean isFollowLinkToCategory() {
        return followLinkToCategory;
    }

    public boolean isFollowLinkToCategoryEnabled() {
        return followLinkToCategoryEnabled;
    }

    public boolean isFollowLinkToDocument() {
        return followLinkToDocument;
    }

    public boolean isFollowLinkToDocumentEnabled() {
        return followLinkToDocumentEnabled;
    }

    public boolean isReadCategory() {
        return readCategory;
    }

    public boolean isReadCategoryEnabled() {
        return readCategoryEnabled;
    }

    public boolean isWriteCategory() {
        return writeCategory;
    }

    public boolean isWriteCategoryEnabled() {
        return writeCategoryEnabled;
    }

    /**
     * Sets the changeAcl.
     * 
     * @param changeAcl
     *            The changeAcl to set
     */
    public void setChangeAcl(boolean changeAcl) {
        this.changeAcl = changeAcl;
    }

    /**
     * Sets the createLinkToCategory.
     * 
     * @param createLinkToCategory
     *            The createLinkToCategory to set
     */
    public void setCreateLinkToCategory(boolean createLinkToCategory) {
        this.createLinkToCategory = createLinkToCategory;
    }

    /**
     * Sets the createLinkToDocument.
     * 
     * @param createLinkToDocument
     *            The createLinkToDocument to set
     */
    public void setCreateLinkToDocument(boolean createLinkToDocument) {
        this.createLinkToDocument = createLinkToDocument;
    }

    /**
     * Sets the createSubcategory.
     * 
     * @param createSubcategory
     *            The createSubcategory to set
     */
    public void setCreateSubcategory(boolean createSubcategory) {
        this.createSubcategory = createSubcategory;
    }

    /**
     * Sets the deleteCategory.
     * 
     * @param deleteCategory
     *            The deleteCategory to set
     */
    public void setDeleteCategory(boolean deleteCategory) {
        this.deleteCategory = deleteCategory;
    }

    /**
     * Sets the deleteDocuments.
     * 
     * @param deleteDocuments
     *            The deleteDocuments to set
     */
    public void setDeleteDocuments(boolean deleteDocuments) {
        this.deleteDocuments = deleteDocuments;
    }

    /**
     * Sets the followLinkToCategory.
     * 
     * @param followLinkToCategory
     *            The followLinkToCategory to set
     */
    public void setFollowLinkToCategory(boolean followLinkToCategory) {
        this.followLinkToCategory = followLinkToCategory;
    }

    /**
     * Sets the followLinkToDocument.
     * 
     * @param followLinkToDocument
     *            The followLinkToDocument to set
     */
    public void setFollowLinkToDocument(boolean followLinkToDocument) {
        this.followLinkToDocument = followLinkToDocument;
    }

    /**
     * Sets the readCategory.
     * 
     * @param readCategory
     *            The readCategory to set
     */
    public void setReadCategory(boolean readCategory) {
        this.readCategory = readCategory;
    }

    /**
     * Sets the writeCategory.
     * 
     * @param writeCategory
     *            The writeCategory to set
     */
    public void setWriteCategory(boolean writeCategory) {
        this.writeCategory = writeCategory;
    }

    /**
     * Builds a relative link to editDefaultCatAcl.do for the current category with init=true. It
     * adds targetId and subTargetId only when they are non-null and always ends with sourcePageId.
     * For example, categoryId 12, targetId 5, no subTargetId and sourcePageId 3 give
     * editDefaultCatAcl.do?categoryId=12&init=true&targetId=5&sourcePageId=3. Values are
     * concatenated as they are, so a null categoryId or sourcePageId appears as the text null.
     */
    public String getEditDefaultAclLink() {
        Integer targetId = getTargetId();
        Integer subTargetId = getSubTargetId();

        // With both ids absent, the link carries only the category, the init flag and the source
        // page.
        if (targetId == null && subTargetId == null) {
            return "editDefaultCatAcl.do?categoryId="
                    + getCategoryId()
                    + "&init=true"
                    + "&sourcePageId="
                    + getSourcePageId();
        } else if (targetId != null && subTargetId != null) {
            // With both ids present, targetId comes before subTargetId, so 5 and 9 give
            // ...&init=true&targetId=5&subTargetId=9&sourcePageId=...
            return "editDefaultCatAcl.do?categoryId="
                    + getCategoryId()
                    + "&init=true"
                    + "&targetId="
                    + targetId
                    + "&subTargetId="
                    + subTargetId
                    + "&sourcePageId="
                    + getSourcePageId();
        } else if (targetId != null && subTargetId == null) {
            // With only targetId present, subTargetId is left out of the link rather than written
            // as null.
            return "editDefaultCatAcl.do?categoryId="
                    + getCategoryId()
                    + "&init=true"
                    + "&targetId="
                    + targetId
                    + "&sourcePageId="
                    + getSourcePageId();
        } else if (targetId == null && subTargetId != null) {
            // With only subTargetId present, targetId is left out and subTargetId follows the init
            // flag directly.
            return "editDefaultCatAcl.do?categoryId="
                    + getCategoryId()
                    + "&init=true"
                    + "&subTargetId="
                    + subTargetId
                    + "&sourcePageId="
                    + getSourcePageId();
        } else {
            return "editDefaultCatAcl.do?categoryId="
                    + getCategoryId()
                    + "&init=true"
                    + "&sourcePageId="
                    + getSourcePageId();
        }
    }

    public boolean isArchiveCategory() {
        return archiveCategory;
    }

    public boolean isArchiveCategoryEnabled() {
        return archiveCategoryEnabled;
    }

    public boolean isEditQueryVirtualDocs() {
        return editQueryVirtualDocs;
    }

    public boolean isEditQueryVirtualDocsEnabled() {
        return editQueryVirtualDocsEnabled;
    }

    public void setArchiveCategory(boolean b) {
        archiveCategory = b;
    }

    /**
     * Only the archive and editQueryVirtualDocs enabled flags have setters in this class. The
     * other ten enabled flags are assigned only inside initEnabledPermissions.
     */
    public void setArchiveCategoryEnabled(boolean b) {
        archiveCategoryEnabled = b;
    }

    public void setEditQueryVirtualDocs(boolean b) {
        editQueryVirtualDocs = b;
    }

    public void setEditQueryVirtualDocsEnabled(boolean b) {
        editQueryVirtualDocsEnabled = b;
    }

    /**
     * Creation time of the last "c" entry passed to setCheckboxValue, null until one is seen or
     * set.
     */
    public Timestamp getChangeAclCreated() {
        return changeAclCreated;
    }

    public void setChangeAclCreated(Timestamp changeAclCreated) {
        this.changeAclCreated = changeAclCreated;
    }

    /**
     * Creator label, in the form "name (id)", of that same "c" entry.
     */
    public String getChangeAclCreator() {
        return changeAclCreator;
    }

    public void setChangeAclCreator(String changeAclCreator) {
        this.changeAclCreator = changeAclCreator;
    }

    public Timestamp getCreateSubcategoriesCreated() {
        return createSubcategoriesCreated;
    }

    public void setCreateSubcategoriesCreated(Timestamp createSubcategoriesCreated) {
        this.createSubcategoriesCreated = createSubcategoriesCreated;
    }

    public String getCreateSubcategoriesCreator() {
        return createSubcategoriesCreator;
    }

    public void setCreateSubcategoriesCreator(String createSubcategoriesCreator) {
        this.createSubcategoriesCreator = createSubcategoriesCreator;
    }

    public Timestamp getDeleteDocumentsCreated() {
        return deleteDocumentsCreated;
    }

    public void setDeleteDocumentsCreated(Timestamp deleteDocumentsCreated) {
        this.deleteDocumentsCreated = deleteDocumentsCreated;
    }

    public String getDeleteDocumentsCreator() {
        return deleteDocumentsCreator;
    }

    public void setDeleteDocumentsCreator(String deleteDocumentsCreator) {
        this.deleteDocumentsCreator = deleteDocumentsCreator;
    }

    /**
     * Filled from the "r" entry by setCheckboxValue, together with readCategoryCreator.
     */
    public Timestamp getReadCategoryCreated() {
        return readCategoryCreated;
    }

    public void setReadCategoryCreated(Timestamp readCategoryCreated) {
        this.readCategoryCreated = readCategoryCreated;
    }

    public String getReadCategoryCreator() {
        return readCategoryCreator;
    }

    public void setReadCategoryCreator(String readCategoryCreator) {
        this.readCategoryCreator = readCategoryCreator;
    }

    public Timestamp getWriteCategoryCreated() {
        return writeCategoryCreated;
    }

    public void setWriteCategoryCreated(Timestamp writeCategoryCreated) {
        this.writeCategoryCreated = writeCategoryCreated;
    }

    public String getWriteCategoryCreator() {
        return writeCategoryCreator;
    }

    public void setWriteCategoryCreator(String writeCategoryCreator) {
        this.writeCategoryCreator = writeCategoryCreator;
    }

    /**
     * Creator label of the "D" entry, whose box is deleteCategory at index 5 of
     * getAllCheckboxValues.
     */
    public String getDeleteCategoryCreator() {
        return deleteCategoryCreator;
    }

    public void setDeleteCategoryCreator(String string) {
        deleteCategoryCreator = string;
    }

    public Timestamp getDeleteCategoryCreated() {
        return deleteCategoryCreated;
    }

    public void setDeleteCategoryCreated(Timestamp timestamp) {
        deleteCategoryCreated = timestamp;
    }

	/**
	 * @return the createSubcategoryCreator
	 */
	public String getCreateSubcategoryCreator() {
		// Set from the "C" entry in setCheckboxValue, together with createSubcategoryCreated.
		return createSubcategoryCreator;
	}

	/**
	 * @param createSubcategoryCreator the createSubcategoryCreator to set
	 */
	public void setCreateSubcategoryCreator(String createSubcategoryCreator) {
		this.createSubcategoryCreator = createSubcategoryCreator;
	}

	/**
	 * @return the createSubcategoryCreated
	 */
	public Timestamp getCreateSubcategoryCreated() {
		return createSubcategoryCreated;
	}

	/**
	 * @param createSubcategoryCreated the createSubcategoryCreated to set
	 */
	public void setCreateSubcategoryCreated(Timestamp createSubcategoryCreated) {
		// setCheckboxValue passes the "C" entry's creation time here, and a null value is stored
		// as given.
		this.createSubcategoryCreated = createSubcategoryCreated;
	}

}
