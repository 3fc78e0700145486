/*
 * Holds a clipboard selection of category and document ids together with a source category, a
 * target category, a pending operation code and the acting user, and checks or runs that operation
 * against the database. The setters fill the state first. execute() then branches on the operation
 * code and asks isOperationPossible() for an ACL check before calling the matching
 * WebShare.database method. getAllCategoryIds() and getAllDocumentIds() lazily expand the
 * selection recursively and cache the result until the id sets are replaced through their setters.
 */
package vkc.view;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.util.CategoryUtils;
import vkc.util.DocumentUtils;

/**
 * This class saves all ids from documents and categories out of the database which are in the clipboard.
 * In addition to the ids it contains the source and target category as well as the operation which should be
 * executed by the clipboard.
 */
public class ClipBoard implements Serializable {

    /**
     * Operation codes stored in operation and switched on by execute() and isOperationPossible();
     * any other value falls to their default branches and yields false.
     */
    public static final int NO_OPERATION = 0;
    public static final int COPY_OPERATION = 1;
    public static final int MOVE_OPERATION = 2;
    public static final int CUT_OPERATION = 3;
    public static final int PASTE_OPERATION = 4;
    public static final int DELETE_OPERATION = 5;


    private int operation = NO_OPERATION;
    private Integer sourceCategoryId = null;
    private Integer targetCategoryId = null;
    /**
     * Status filters with default values; documentFlag is passed to the recursive document lookup,
     * while categoryFlag is only stored and returned here.
     */
    private Integer categoryFlag = VKCCategory.FLAG_ACTIVE;
    private Integer documentFlag = VKCDocument.FLAG_PUBLISHED;
    private Set documentIds = new HashSet();
    private Set categoryIds = new HashSet();
    /**
     * Lazily built caches; null means the expansion must be recomputed on the next call.
     */
    private Set allCategoryIds = null;
    private Set allDocumentIds = null;
    private VKCUser user = null;

    public ClipBoard() {
    }

    /**
     * Executes the operation which was set through setOperation().
     */
    public boolean execute() throws DBException {
        // COPY and CUT make no database call here and only report whether the operation is
        // allowed. MOVE, PASTE and DELETE call the database only when the check passes, so a
        // refused operation returns false without side effects.
        boolean successful = false;
        switch (getOperation()) {
            case COPY_OPERATION:
                successful = isOperationPossible();
                break;
            case MOVE_OPERATION:
                if (isOperationPossible()) {
                    WebShare.database.move(getSourceCategory(), getTargetCategory(), getCategoryIds(), getDocumentIds(), getUser());
                    successful = true;
                } break;
            case CUT_OPERATION:
                successful = isOperationPossible();
                break;
            case PASTE_OPERATION:
                if (isOperationPossible()) {
                    // PASTE uses database.copy with only the target category, so the source
                    // category id is not consulted on this path.
                    WebShare.database.copy(getTargetCategory(), getCategoryIds(), getDocumentIds(), getUser());
                    successful = true;
                } break;
            case DELETE_OPERATION:
                if (isOperationPossible()) {
                    WebShare.database.delete(getSourceCategoryId(), getCategoryIds(), getDocumentIds(), getUser());
                    successful = true;
                } break;
            default:
                successful = false;
                break;
        } return successful;
    }

    public Set getAllCategoryIds() throws DBException {
        // Cached after the first call; for a selection {5} whose subcategories are {7, 9} this
        // yields {5, 7, 9}.
        if (allCategoryIds == null) {
            allCategoryIds = new HashSet();
            for (Iterator i = getCategoryIds().iterator(); i.hasNext(); ) {
                Integer categoryId = (Integer) i.next();
                allCategoryIds.addAll(CategoryUtils.getAllSubCategoryIdsRecursiv(categoryId));
                allCategoryIds.add(categoryId);
            }
        } return allCategoryIds;
    }

    public Set getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(Set categoryIds) {
        // Both caches are cleared because the expanded document set is also derived from the
        // selected categories.
        this.categoryIds = categoryIds;
        this.allCategoryIds = null;
        this.allDocumentIds = null;
    }

    public Set getAllDocumentIds() throws DBException {
        if (allDocumentIds == null) {
            allDocumentIds = new HashSet();
            // Collects the documents of each selected category and its subcategories, filtered by
            // documentFlag, and then adds the directly selected documents. Duplicates collapse in
            // the set.
            for (Iterator i = getCategoryIds().iterator(); i.hasNext(); ) {
                Integer categoryId = (Integer) i.next();
                allDocumentIds.addAll(DocumentUtils.getAllDocumentIdsRecursiv(categoryId, getDocumentFlag()));
            } allDocumentIds.addAll(getDocumentIds());
        } return allDocumentIds;
    }

    public Set getDocumentIds() {
        return documentIds;
    }

    public void setDocumentIds(Set documentIds) {
        // Only the document cache is cleared, since the category expansion does not depend on
        // documents.
        this.documentIds = documentIds;
        this.allDocumentIds = null;
    }

    public VKCCategory getSourceCategory() throws DBException {
        // Looks up the category fresh on every call; nothing is cached.
        return VKCCategorySerializer.retrieveCategory(getSourceCategoryId());
    }

    public Integer getSourceCategoryId() {
        return sourceCategoryId;
    }

    public void setSourceCategoryId(Integer sourceCategoryId) {
        this.sourceCategoryId = sourceCategoryId;
    }

    public VKCCategory getTargetCategory() throws DBException {
        return VKCCategorySerializer.retrieveCategory(getTargetCategoryId());
    }

    public Integer getTargetCategoryId() {
        return targetCategoryId;
    }

    public void setTargetCategoryId(Integer targetCategoryId) {
        this.targetCategoryId = targetCategoryId;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public VKCUser getUser() {
        return user;
    }

    public void setUser(VKCUser user) {
        this.user = user;
    }

    /**
     * Returns whether the given category id is the source category id.
     *
     * @param categoryId the category id to compare
     * @return true if it equals the source category id
     */
    public boolean isSourceCategoryId(Integer categoryId) {
        // The source category id must be set before calling this, otherwise the equals call throws
        // a NullPointerException.
        return getSourceCategoryId().equals(categoryId);
    }

    public boolean isDocumentInClipboard(Integer documentId) throws DBException {
        return getAllDocumentIds().contains(documentId);
    }

    public boolean isCategoryInClipboard(Integer categoryId) throws DBException {
        return getAllCategoryIds().contains(categoryId);
    }

    public boolean isOperationPossible() {
        // Delegates to the private check using the currently stored operation code.
        return isOperationPossible(getOperation());
    }

    /**
     * Returns whether the operation is possible with this set of documents and categories and the user of this
     * clipboard.
     */
    private boolean isOperationPossible(int operationType) {
        // Any exception, including a missing user or a failed ACL lookup, is swallowed and treated
        // as not possible.
        try {
            // Guests are refused before any operation-specific check.
            if (getUser().isGuestUser()) {
                return false;
            } boolean possible = false;
            switch (operationType) {

                case NO_OPERATION:
                    possible = false;
                    break;

                case COPY_OPERATION:
                    possible = true;
                    break;

                // Move and paste are checked against the ACL of the target category.
                case MOVE_OPERATION:
                case PASTE_OPERATION:
                    // The branch depends on which id sets are non-empty. Documents alone need 'w'
                    // on the target ACL, categories alone need 'C', and both together need 'C' and
                    // then 'w'. With both sets empty no branch matches, control runs on through
                    // the cut/delete checks, which also do not match, and reaches default, which
                    // returns false.
                    if (getCategoryIds().isEmpty() && !getDocumentIds().isEmpty()) {
                        if (PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(getTargetCategoryId()), getUser(), 'w')) {
                            possible = true;
                        } break;
                    } else if (!getCategoryIds().isEmpty() && getDocumentIds().isEmpty()) {
                        possible = true;
                        if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(getTargetCategoryId()), getUser(), 'C')) {
                            possible = false;
                        } break;
                    } else if (!getCategoryIds().isEmpty() && !getDocumentIds().isEmpty()) {
                        possible = true;
                        if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(getTargetCategoryId()), getUser(), 'C')) {
                            possible = false;
                        } else if (possible && !PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(getTargetCategoryId()), getUser(), 'w')) {
                            possible = false;
                        } break;
                    }

                // Cut and delete are checked against the source category and, for categories, recursively.
                case CUT_OPERATION:
                case DELETE_OPERATION:
                    // Documents alone need 'd' on the source category ACL.
                    if (getCategoryIds().isEmpty() && !getDocumentIds().isEmpty()) {
                        if (PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(getSourceCategoryId()), getUser(), 'd')) {
                            possible = true;
                        } break;
                    } else if (!getCategoryIds().isEmpty() && getDocumentIds().isEmpty()) {
                        possible = true;
                        // Every selected category must pass hasPermissionsRecursiv with "D". The
                        // first failure stops the loop and returns false.
                        for (Iterator i = getCategoryIds().iterator(); i.hasNext(); ) {
                            if (!PermissionManager.hasPermissionsRecursiv((Integer) i.next(), getUser(), "D")) {
                                possible = false;
                                break;
                            }
                        } break;
                    } else if (!getCategoryIds().isEmpty() && !getDocumentIds().isEmpty()) {
                        possible = true;
                        for (Iterator i = getCategoryIds().iterator(); i.hasNext(); ) {
                            if (!PermissionManager.hasPermissionsRecursiv((Integer) i.next(), getUser(), "D")) {
                                possible = false;
                                break;
                            }
                        } if (possible && !PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(getSourceCategoryId()), getUser(), 'd')) {
                            possible = false;
                        } break;
                    }
                default:
                    possible = false;
                    break;
            } return possible;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isProjectPastePossible() {
        // True only for exactly one category and no documents. For example, {3} with no documents
        // gives true, while {3, 4} or any selected document gives false.
        if (getDocumentIds().isEmpty() && getCategoryIds().size() == 1) {
            return true;
        } return false;
    }

    public Integer getFirstCategoryId() {
        // Requires a non-empty category set, otherwise next() throws NoSuchElementException. With
        // several ids, which one is returned depends on HashSet iteration order.
        return (Integer) getCategoryIds().iterator().next();
    }

    public Integer getCategoryFlag() {
        return categoryFlag;
    }

    public void setCategoryFlag(Integer categoryFlag) {
        this.categoryFlag = categoryFlag;
    }

    public Integer getDocumentFlag() {
        return documentFlag;
    }

    public void setDocumentFlag(Integer documentFlag) {
        this.documentFlag = documentFlag;
    }
}
