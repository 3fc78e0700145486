/*
 * Loads and stores categories over JDBC: reading one with its subcategory summaries, documents,
 * keywords, ACL and project data; saving it by insert or update; deleting a subtree outright or
 * moving it into a user's trash; and handling flags, registered categories, search queries and
 * parent paths. Many operations come in pairs. A public wrapper takes a connection from
 * WebShare.database, delegates, commits or rolls back for writes, then closes it. An overload
 * works on the caller's Connection without committing, so several steps can share one transaction.
 * The categoryType column (1 project, 2 project subfolder, else plain) decides whether PROJECTS or
 * PROJECTSUBFOLDERS rows accompany a CATEGORIES row.
 */
package vkc.db.serializer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import vkc.db.entities.VKCCatProjectStep;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.search.Search;
import vkc.util.CategoryUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCCategoryPathNode;
import vkc.util.sort.SubCategorySortFactory;
import vkc.util.treeview.TreeViewManager;
import vkc.view.WebShare;
import vkc.view.bean.RegisteredCategory;

/**
 * Declares no fields and only static methods, so all shared state lives in the database tables, in
 * the WebShare singletons (database, classifier) and in the TreeViewManager instance that the
 * write paths update.
 */
public class VKCCategorySerializer {

    /**
     * Private so the class cannot be instantiated; callers use the static methods directly.
     */
    private VKCCategorySerializer() {
    }

    /**
     * Retrieve a category, with given category Id.
     *
     * @param categoryId id of desired category
     * @return  desired category
     * @exception DBException if an error occured
     */
    public final static VKCCategory retrieveCategory(Integer categoryId) throws DBException {
        // A null id returns null without opening a connection; ids of zero or below are filtered
        // by the overload instead.
        if (categoryId == null) {
            return null;
        }
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            // Delegates on a fresh connection; the load only reads, so nothing is committed, and
            // the finally block closes the connection whether the delegate returns or throws.
            return retrieveCategory(categoryId, conn);
        } catch (Exception e) {
            // Every failure, including a DBException already raised by the overload, is wrapped
            // once more in a new DBException.
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve a category, with given category Id and in a given db connection.
     *
     * @param categoryId id of desired category
     * @param conn connection
     * @return  desired category
     * @exception DBException if an error occured
     */
    public final static VKCCategory retrieveCategory(Integer categoryId, Connection conn) throws DBException {
        // Ids of zero or below count as absent, e.g. 0 or -1 return null without querying; a
        // missing row likewise returns null a few lines below.
        if (categoryId == null || categoryId.intValue() <= 0) {
            return null;
        }
        PreparedStatement pStmt1 = null, pStmt2 = null;
        ResultSet rs = null;
        VKCCategory category = null;

        try {
            String statement = "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?";
            pStmt1 = conn.prepareStatement(statement);
            pStmt1.setInt(1, categoryId.intValue());
            rs = pStmt1.executeQuery();
            if (!rs.next()) {
                return null;
            }
            // categoryType picks the subclass: 1 builds a VKCProject and requires a matching
            // PROJECTS row, 2 builds a VKCProjectSubfolder and requires a PROJECTSUBFOLDERS row,
            // and any other value, including a NULL column that getInt reads as 0, gives a plain
            // VKCCategory.
            int type = rs.getInt("categoryType");
            if (type == 1) {
                category = new VKCProject();
                // setFields must run before the extension loader, because retrieveProjectFields
                // and retrieveProjectSubfolderFields read the category id that setFields copies
                // from the row.
                setFields(category, rs);
                retrieveProjectFields((VKCProject) category, conn);
            } else if (type == 2) {
                category = new VKCProjectSubfolder();
                setFields(category, rs);
                retrieveProjectSubfolderFields((VKCProjectSubfolder) category, conn);
            } else {
                category = new VKCCategory();
                setFields(category, rs);
            }
            // The description lives in a separate note keyed by noteId; a NULL noteId and a note
            // that yields no text both end as an empty string, so later code can rely on a
            // non-null description.
            if (category.getNoteId() != null) {
                String description = VKCNoteSerializer.retrieveNote(category.getNoteId(), conn);
                if (description != null) {
                    category.setDescription(description);
                } else {
                    category.setDescription("");
                }
            } else {
                category.setDescription("");
            }
            // Keywords come from the categoryKeywords association table, matched on the categoryId
            // column.
            category.setKeywords(VKCKeywordSerializer.retrieveKeywords(conn, "categoryKeywords", "categoryId", category.getCategoryId()));
            // setFields stored only the aclId column on the category's ACL object; this replaces
            // that placeholder with the full ACL loaded by that id on the same connection.
            category.setAcl(VKCAclSerializer.retrieveAcl(category.getAcl().getAclId(), conn));

            // System parameters are read as integers with default "0"; any non-zero value turns
            // the feature on, and a value parseInt cannot read makes the whole load fail with
            // DBException. computeCount decides whether each subcategory costs two extra count
            // queries in isEmpty.
            boolean computeCount = Integer.parseInt(WebShare.getSysParameterValue("CATEGORYVIEW", "DisplayEmptyFoldersWithEmptyIcon", "0")) != 0;
            boolean trashEnabled = Integer.parseInt(WebShare.getSysParameterValue("TRASH", "EnableTrash", "0")) != 0;
            // trashCatId has two uses: it is excluded from the subcategory list only when the
            // trash is enabled, but it is compared with categoryId for the document flag below
            // whether or not the trash is enabled.
            Integer trashCatId = new Integer(WebShare.getSysParameterValue("TRASH", "TrashCategoryId", "0"));
            // Two variants of the same subcategory query; the trash variant binds a second
            // parameter so the configured trash category never appears among the children.
            if (!trashEnabled) {
                // get subCategories
                pStmt2 = conn.prepareStatement("SELECT categoryId, flag,"
                                               + "        status, name,"
                                               + "        creatorId, created,"
                                               + "       lastChangerId, lastchanged,"
                                               + "       lastAccessorId, lastaccessed"
                                               + "   FROM Categories"
                                               + "  WHERE parentCategoryId = ?");

                pStmt2.setInt(1, category.getCategoryId().intValue());
            } else {
                // get subCategories, leaving out the trash category
                pStmt2 = conn.prepareStatement("SELECT categoryId, flag,"
                                               + "        status, name,"
                                               + "        creatorId, created,"
                                               + "       lastChangerId, lastchanged,"
                                               + "       lastAccessorId, lastaccessed"
                                               + "   FROM Categories "
                                               + "  WHERE parentCategoryId = ?"
                                               + "    AND categoryId <> ?");

                pStmt2.setInt(1, category.getCategoryId().intValue());
                pStmt2.setInt(2, trashCatId.intValue());
            }
            // The subcategory result set has its own try/finally because the outer finally closes
            // only rs, pStmt1 and pStmt2.
            ResultSet result = pStmt2.executeQuery();
            try {
                while (result.next()) {
                    VKCSubCategory subCat = new VKCSubCategory();
                    // Unlike setFields, these getInt calls do not check wasNull, so NULL creator,
                    // changer or accessor ids arrive on the subcategory as 0 rather than null;
                    // timestamps come through as null from getTimestamp.
                    subCat.setSubCategoryId(new Integer(result.getInt("categoryId")));
                    subCat.setCreatorId(new Integer(result.getInt("creatorId")));
                    subCat.setCreated(result.getTimestamp("created"));
                    subCat.setStatus(new Integer(result.getInt("status")));
                    subCat.setFlag(new Integer(result.getInt("flag")));
                    subCat.setName(result.getString("name"));
                    subCat.setLastChangerId(new Integer(result.getInt("lastChangerId")));
                    subCat.setLastChanged(result.getTimestamp("lastchanged"));
                    subCat.setLastAccessorId(new Integer(result.getInt("lastAccessorId")));
                    subCat.setLastAccessed(result.getTimestamp("lastaccessed"));
                    // With computeCount on, a parent with N children issues 2N extra queries;
                    // otherwise every child is reported as not empty.
                    if (computeCount) {
                        subCat.setEmpty(isEmpty(subCat.getSubCategoryId(), conn));
                    } else {
                        subCat.setEmpty(false);
                    }
                    category.addSubCategory(subCat);
                }
            } finally {
                DBHelper.close(result);
            }
            // Children are sorted in place on the category's own list through
            // SubCategorySortFactory before documents are attached.
            SubCategorySortFactory.sort(category.getSubCategories(), 1);
            // get documents
            Integer flag = VKCDocument.FLAG_PUBLISHED;
            if ((trashCatId.intValue() == categoryId.intValue())
                 || VKCCategory.FLAG_DELETED.equals(retrieveFlag(categoryId, conn))) {
                flag = VKCDocument.FLAG_DELETED;
            }
            // The chosen flag is concatenated into the SQL text while the category id is bound
            // from params; rows come newest published first.
            String query = new StringBuilder(
                " SELECT Documents.documentId FROM CategoryDocuments, Documents "
                + " WHERE CategoryDocuments.categoryId = ? AND CategoryDocuments.documentId = Documents.documentId"
                + " AND Documents.flag = ").append(flag).append(" order by Documents.published desc"
                )
                .toString();
            Object params[] = new Object[] {categoryId};
            // getDocumentsByQuery turns the selected document ids into document objects, which are
            // appended to the category's existing document collection.
            Collection docs = VKCDocumentSerializer.getDocumentsByQuery(conn, query, params);
            category.getDocuments().addAll(docs);
            // Additional attributes are read with the fully built category at hand; dynamic
            // attributes are attached to the category by VKCDynaAttributeSerializer, whose return
            // value is not used.
            category.setAddAttributes(VKCAddAttributeSerializer.retrieveAddCatAttributes(conn, category));
            VKCDynaAttributeSerializer.retrieveDynaAttributes(conn, category);
            return category;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            // pStmt2 is still null when an early return happens before the subcategory query; the
            // close helper is called on it regardless.
            DBHelper.close(rs);
            DBHelper.close(pStmt1);
            DBHelper.close(pStmt2);
        }
    }

    /**
     * Retrieve fields of the extended part of a category (e.g. externalContacts of a project), entry in conn.
     *
     * @param p VKCProject to fill
     * @param conn connection
     * @exception DBException if an error occured
     */
    private final static void retrieveProjectFields(VKCProject p, Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            // One PROJECTS row per project category is expected; a missing row throws a
            // DBException naming the id, which the catch below wraps again, so callers see it as
            // the cause.
            String statement = "SELECT * FROM PROJECTS WHERE CATEGORYID = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setInt(1, p.getCategoryId().intValue());
            rs = pStmt.executeQuery();
            if (!rs.next()) {
                throw new DBException(new StringBuilder(
                    "Project fields for categeory with id ").append(p.getCategoryId()).append(" missing in table PROJECTS").
                    toString());
            }
            p.setExternalContacts(rs.getString("EXTERNALCONTACTS"));
            // Project steps are loaded on the same connection after external contacts, so a loaded
            // VKCProject carries its steps ordered by step number.
            retrieveProjectSteps(conn, p);
        } catch (Exception ex) {
            throw new DBException(ex);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Retrieve fields of the extended part of a category (the project id of a project subfolder), entry in conn.
     *
     * @param ps VKCProjectSubfolder to fill
     * @param conn connection
     * @exception DBException if an error occured
     */
    private final static void retrieveProjectSubfolderFields(VKCProjectSubfolder ps, Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            // Same shape as the project loader: a missing PROJECTSUBFOLDERS row is an error, and
            // only PROJECTID is copied, with a NULL column read as 0 because wasNull is not
            // checked.
            String statement = "SELECT * FROM PROJECTSUBFOLDERS WHERE CATEGORYID = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setInt(1, ps.getCategoryId().intValue());
            rs = pStmt.executeQuery();
            if (!rs.next()) {
                throw new DBException(new StringBuilder(
                    "Projectsubfolder fields for categeory with id ").
                    append(ps.getCategoryId()).
                    append(" missing in table PROJECTSUBFOLDERS").
                    toString());
            }
            ps.setProjectId(new Integer(rs.getInt("PROJECTID")));
        } catch (Exception ex) {
            throw new DBException(ex);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Fill given target category with data from given resultset.
     *
     * @param category target category
     * @param rs given set
     * @exception SQLException if an error occured
     */
    private final static void setFields(VKCCategory category, ResultSet rs) throws SQLException, DBException {
        // Each nullable column is read with a getter and then tested with wasNull, which reports
        // only on the most recent getter; that is why every check sits directly after its read. A
        // NULL parent id thus becomes null instead of 0, and moving a read away from its check
        // would break that mapping.
        category.setCategoryId(new Integer(rs.getInt("categoryId")));
        category.setName(rs.getString("name"));
        category.setLastAccessorId(new Integer(rs.getInt("lastAccessorId")));
        if (rs.wasNull()) {
            category.setLastAccessorId(null);
        }

        // A null parent id marks a top-level category; getCategoryAbsPath stops its upward walk
        // when it reads 0 from the same column.
        category.setParentCategoryId(new Integer(rs.getInt("parentCategoryId")));
        if (rs.wasNull()) {
            category.setParentCategoryId(null);
        }

        // Only the ACL id is set here; retrieveCategory later swaps in the full ACL loaded by this
        // id.
        category.getAcl().setAclId(new Integer(rs.getInt("aclId")));
        if (rs.wasNull()) {
            category.getAcl().setAclId(null);
        }

        category.setDynaAttrsId(new Integer(rs.getInt("dynattrsid")));
        if (rs.wasNull()) {
            category.setDynaAttrsId(null);
        }

        category.setLastChangerId(new Integer(rs.getInt("lastChangerId")));
        if (rs.wasNull()) {
            category.setLastChangerId(null);
        }

        category.setCreatorId(new Integer(rs.getInt("creatorId")));
        if (rs.wasNull()) {
            category.setCreatorId(null);
        }

        category.setAccessCount(new Integer(rs.getInt("accessCounter")));
        if (rs.wasNull()) {
            category.setAccessCount(null);
        }

        category.setStatus(new Integer(rs.getInt("status")));
        if (rs.wasNull()) {
            category.setStatus(null);
        }

        category.setFlag(new Integer(rs.getInt("flag")));
        if (rs.wasNull()) {
            category.setFlag(null);
        }

        category.setCreated(rs.getTimestamp("created"));
        if (rs.wasNull()) {
            category.setCreated(null);
        }

        category.setLastChanged(rs.getTimestamp("lastChanged"));
        if (rs.wasNull()) {
            category.setLastChanged(null);
        }

        category.setLastAccessed(rs.getTimestamp("lastAccessed"));
        if (rs.wasNull()) {
            category.setLastAccessed(null);
        }

        // The two boolean columns have no null check: NULL reads as 0 and so as false, and any
        // non-zero value means true.
        category.setShowDescription((rs.getInt("showDescription") != 0));

        category.setInitialCategory(rs.getInt("initialCategory") != 0);

        // A null noteId means the category has no description note; retrieveCategory then sets an
        // empty description.
        category.setNoteId(new Integer(rs.getInt("noteId")));
        if (rs.wasNull()) {
            category.setNoteId(null);
        }
    }

    /**
     * Save given category in given db connection.
     *
     * @param category category to save
     * @param conn connection
     * @exception DBException if an error occured
     */
    public final static void saveCategory(VKCCategory category, Connection conn) throws DBException {
        try {
            // The ACL is saved first so its id exists when executeCategoryStatement binds aclId,
            // which it unboxes without a null check.
            VKCAclSerializer.saveAcl(category.getAcl(), conn);
            // A null or non-positive id selects the insert path; the new id is assigned before any
            // SQL so the description note and the extension rows can reference it.
            if (category.getCategoryId() == null || category.getCategoryId().intValue() <= 0) {
                category.setCategoryId(DBHelper.getNewId(conn, "Categories", "categoryId"));

                String stmt = "INSERT INTO CATEGORIES ( ";
                stmt += "name, ";
                stmt += "lastAccessorId, ";
                stmt += "parentCategoryId, ";
                stmt += "aclId, ";
                stmt += "dynAttrsId, ";
                stmt += "showDescription, ";
                stmt += "lastChangerId, ";
                stmt += "lastChanged, ";
                stmt += "initialCategory, ";
                stmt += "lastAccessed, ";
                stmt += "noteId, ";
                stmt += "creatorId, ";
                stmt += "created, ";
                stmt += "accessCounter, ";
                stmt += "categoryType, ";
                stmt += "status, ";
                stmt += "flag, ";
                stmt += "CATEGORYID ) ";
                // Eighteen placeholders whose column order must match the binding order in
                // executeCategoryStatement; it ends with CATEGORYID, so the same binder also fits
                // the UPDATE below, where the id is the WHERE parameter.
                stmt += "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
                executeCategoryStatement(stmt, category, conn);
                // Project categories get a PROJECTS row and project subfolders a PROJECTSUBFOLDERS
                // row, each keyed by the same CATEGORYID; plain categories get neither.
                if (category.isProjectCategory()) {
                    String projectStmt = "INSERT INTO PROJECTS ( ";
                    projectStmt += "EXTERNALCONTACTS, ";
                    projectStmt += "CATEGORYID ) ";
                    projectStmt += "values ( ?, ? ) ";
                    executeProjectStatement(projectStmt, (VKCProject) category, conn);
                } else if (category.isProjectSubfolder()) {
                    String folderStmt = "INSERT INTO PROJECTSUBFOLDERS ( ";
                    folderStmt += "PROJECTID, ";
                    folderStmt += "CATEGORYID ) ";
                    folderStmt += "values ( ?, ? ) ";
                    executeProjectSubfolderStatement(folderStmt, (VKCProjectSubfolder) category, conn);
                }
                // The classifier and tree view learn of the new category only after its rows are
                // written on this connection, though before the caller commits.
                WebShare.classifier.addCategory(category);
                TreeViewManager.getInstance().add(category);
            } else {
                // The SET list repeats the INSERT column order exactly, with CATEGORYID moved into
                // the WHERE clause, so the positional binding stays identical on both paths.
                String statement = "UPDATE CATEGORIES SET ";
                statement += "name = ?, ";
                statement += "lastAccessorId = ?, ";
                statement += "parentCategoryId = ?, ";
                statement += "aclId = ?, ";
                statement += "dynAttrsId = ?, ";
                statement += "showDescription = ?, ";
                statement += "lastChangerId = ?, ";
                statement += "lastChanged = ?, ";
                statement += "initialCategory = ?, ";
                statement += "lastAccessed = ?, ";
                statement += "noteId = ?, ";
                statement += "creatorId = ?, ";
                statement += "created = ?, ";
                statement += "accessCounter = ?, ";
                statement += "categoryType = ?, ";
                statement += "status = ?, ";
                statement += "flag = ? ";
                statement += "WHERE CATEGORYID = ?";
                executeCategoryStatement(statement, category, conn);
                // Updates the extension row in place; if no row exists for this id, the UPDATE
                // changes nothing and no row is created.
                if (category.isProjectCategory()) {
                    String projectStmt = "UPDATE PROJECTS SET ";
                    projectStmt += "EXTERNALCONTACTS = ? ";
                    projectStmt += "WHERE CATEGORYID = ?";
                    executeProjectStatement(projectStmt, (VKCProject) category, conn);
                } else if (category.isProjectSubfolder()) {
                    String folderStmt = "UPDATE PROJECTSUBFOLDERS SET ";
                    folderStmt += "PROJECTID = ? ";
                    folderStmt += "WHERE CATEGORYID = ?";
                    executeProjectSubfolderStatement(folderStmt, (VKCProjectSubfolder) category, conn);
                }
                WebShare.classifier.updateCategory(category);
                TreeViewManager.getInstance().update(category);
            }

            // Dependent data is written on both paths after the category row exists: keywords,
            // additional and dynamic attributes, and for projects the full step list.
            VKCKeywordSerializer.saveKeywords(conn, category.getKeywords(), "CategoryKeywords", "categoryId", category.getCategoryId());
            VKCAddAttributeSerializer.saveAddCatAttributes(conn, category);
            VKCDynaAttributeSerializer.saveDynaAttributes(conn, category);
            if (category instanceof VKCProject) {
                VKCProject project = (VKCProject) category;
                saveProjectSteps(conn, project);
            }
            // Records the current time as the structure change time on WebShare.database; the
            // catch below records it on failure as well.
            WebShare.database.setStructureChangedAt(System.currentTimeMillis());
        } catch (Exception ex) {
            // On failure the category is dropped from the classifier whenever it has an id, on the
            // update path too; an IOException from that removal is only logged, so the original
            // error is the one rethrown. An id assigned on the insert path stays on the object.
            if (category.getCategoryId() != null) {
                try {
                    WebShare.classifier.removeCategory(category.getCategoryId());
                } catch (IOException ioe) {
                    VKCLogManager.errorLog(VKCCategorySerializer.class, "", ioe.getMessage(), ioe);
                }
            }
            WebShare.database.setStructureChangedAt(System.currentTimeMillis());
            throw new DBException(ex);
        }
    }

    /**
     * Save given category in new db connection.
     *
     * @param category category to save
     * @exception DBException if an error occured
     */
    public final static void saveCategory(VKCCategory category) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            saveCategory(category, conn);
            // Commits only after every step of the overload has succeeded on this connection.
            conn.commit();
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "", e.getMessage(), e);
            // The rollback undoes the rows, but the tree view may already hold the add or update
            // made in memory, so a full tree refresh is requested before rethrowing.
            DBHelper.rollBack(conn);
            TreeViewManager.getInstance().requestUpdate();
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Execute a database insert or update in given db connection.
     *
     * @param stmt prepared statement
     * @param category category to use fields from
     * @param conn connection
     * @exception DBException if an error occured
     */
    private final static void executeCategoryStatement(String stmt, VKCCategory category, Connection conn) throws SQLException, DBException {
        PreparedStatement pStmt = null;
        // The note is handled before binding because its id is one of the bound columns: an empty
        // description stores a NULL noteId, otherwise saveNote returns the id of the note it
        // created or overwrote for this category.
        try {
            // Store description
            if (StringUtils.isEmpty(category.getDescription())) {
                category.setNoteId(null);
            } else {
                // Saving creates or overrides extended note.
                category.setNoteId(VKCNoteSerializer.saveNote(
                    category.getCategoryId(), "CATEGORIES", category.getDescription(), conn));
            }
            pStmt = conn.prepareStatement(stmt);
            // index advances with every bind so the 18 parameters land in column order, name first
            // and CATEGORYID last; a new column needs its bind inserted at the matching position
            // here and in both statement strings.
            int index = 1;
            pStmt.setString(index++, category.getName());
            if (category.getLastAccessorId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getLastAccessorId().intValue());
            }
            if (category.getParentCategoryId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getParentCategoryId().intValue());
            }
            // aclId is unboxed without a null check, so callers must have saved the ACL first, as
            // saveCategory and importCategory do.
            pStmt.setInt(index++, category.getAcl().getAclId().intValue());
            if (category.getDynaAttrsId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getDynaAttrsId().intValue());
            }
            pStmt.setInt(index++, category.getShowDescription() ? 1 : 0);
            if (category.getLastChangerId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getLastChangerId().intValue());
            }
            // Dates are copied into new Timestamp objects from their getTime() value before
            // binding; a null date binds as SQL NULL of type TIMESTAMP.
            if (category.getLastChanged() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, new Timestamp(category.getLastChanged().getTime()));
            }
            pStmt.setInt(index++, category.isInitialCategory() ? 1 : 0);
            if (category.getLastAccessed() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, new Timestamp(category.getLastAccessed().getTime()));
            }
            if (category.getNoteId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getNoteId().intValue());
            }
            if (category.getCreatorId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getCreatorId().intValue());
            }
            if (category.getCreated() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, new Timestamp(category.getCreated().getTime()));
            }
            if (category.getAccessCount() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getAccessCount().intValue());
            }
            // category type: 1 = project, 2 = project subfolder, 0 = normal
            if (category.isProjectCategory()) {
                // The project check comes first, then the subfolder check. Example: a
                // VKCProjectSubfolder answers isProjectSubfolder, so 2 is bound, and
                // retrieveCategory maps 2 back to the same subclass.
                pStmt.setInt(index++, 1);
            } else if (category.isProjectSubfolder()) {
                pStmt.setInt(index++, 2);
            } else {
                pStmt.setInt(index++, 0);
            }

            if (category.getStatus() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getStatus().intValue());
            }

            if (category.getFlag() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, category.getFlag().intValue());
            }

            // The id is the last parameter: CATEGORYID in the INSERT column list, and the WHERE
            // value in the UPDATE.
            pStmt.setInt(index++, category.getCategoryId().intValue());
            pStmt.execute();
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Save the extended part of given category (e.g. externalContacts of project) in given db connection.
     *
     * @param stmt prepared statement
     * @param p VKCProject to save
     * @param conn connection
     * @exception DBException if an error occured
     */
    private final static void executeProjectStatement(String stmt, VKCProject p, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            // Both the INSERT and UPDATE strings built by saveCategory and importCategory put
            // external contacts first and the category id second, which is the order bound here.
            pStmt = conn.prepareStatement(stmt);
            pStmt.setString(1, p.getExternalContacts());
            pStmt.setInt(2, p.getCategoryId().intValue());
            pStmt.execute();
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Save the extended part of given category (the project id of a project subfolder) in given db connection.
     *
     * @param stmt prepared statement
     * @param ps VKCProjectSubfolder to save
     * @param conn connection
     * @exception DBException if an error occured
     */
    private final static void executeProjectSubfolderStatement(String stmt, VKCProjectSubfolder ps, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(stmt);
            // projectId is unboxed, so a subfolder must carry a project id before it is saved.
            pStmt.setInt(1, ps.getProjectId().intValue());
            pStmt.setInt(2, ps.getCategoryId().intValue());
            pStmt.execute();
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Delete a category from database
     *
     * @param user user performing the deletion
     * @param categoryDelId category to delete
     * @param definite true to delete permanently, false to move it to the user's trash
     * @param userTrashCategoryId trash category of the user (optional)
     * @exception DBException thrown in case of db access error
     */
    public final static void deleteCategory(VKCUser user, Integer categoryDelId, boolean definite, Integer userTrashCategoryId) throws DBException {

        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            // Runs the delete on one connection and commits only after every cascaded step
            // succeeds; any failure is logged and rolled back.
            deleteCategory(user, categoryDelId, definite, userTrashCategoryId, conn);
            conn.commit();
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "", e.getMessage(), e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Deletes categoryDelId and its whole subtree on the caller's connection without committing.
     * With definite set, rows and documents are removed for good, deepest categories first;
     * otherwise the subtree is moved under the user's trash category and flagged deleted. pStmt1
     * and pStmt2 are only closed in the finally block.
     */
    public static final void deleteCategory(VKCUser user, Integer categoryDelId, boolean definite, Integer userTrashCategoryId, Connection conn) throws DBException {
        PreparedStatement pStmt = null, pStmt1 = null, pStmt2 = null;
        try {
            int aclId;
            // tmpCatIds works as a stack of pending ids and starts with just the requested
            // category.
            Vector tmpCatIds = new Vector();
            tmpCatIds.add(categoryDelId);
            // The definite branch ends, after the loop, with a single tree-view removal of the top
            // category. The other branch calls move2Trash, which reparents the subtree under the
            // user's trash and flags it deleted, leaving the rows in place.
            if (definite) {
                // DEFINITE: real deletion of categories, documents to consider
                // their storage, revisions etc.
                int vectorSize = tmpCatIds.size();
                // Depth-first removal: the last pending id is examined; if it has children they
                // are pushed and the loop repeats, otherwise it is deleted and popped. Example:
                // deleting 10 with children 11 and 12, where 12 has child 13, goes [10] →
                // [10,11,12] → [10,11,12,13], deletes 13, re-examines 12 and deletes it, then 11,
                // then 10. The loop ends when the vector is empty.
                while (vectorSize > 0) {
                    Integer categoryId = (Integer) tmpCatIds.lastElement();
                    // The classifier removal runs on each examination, so a category with children
                    // is removed again when it is revisited after its children are gone.
                    WebShare.classifier.removeCategory(categoryId);
                    DBHelper.close(pStmt);
                    pStmt = conn.prepareStatement(
                            "SELECT categoryId FROM Categories"
                            + " WHERE parentCategoryId = ?");
                    pStmt.setInt(1, categoryId.intValue());
                    ResultSet result = pStmt.executeQuery();
                    boolean hasSubCategories = false;
                    while (result.next()) {
                        // vector ensures putting projectSubfolders behind projects
                        tmpCatIds.add(new Integer(result.getInt("categoryId")));
                        hasSubCategories = true;
                    }
                    result.close();
                    // Only a category with no remaining children is deleted, so no
                    // parentCategoryId ever refers to a row already removed in this loop.
                    if (!hasSubCategories) {
                        DBHelper.close(pStmt);
                        // Rows that reference the category go before the category row: keywords,
                        // allowed document types, user registrations, additional attribute values,
                        // default ACLs starting at this category, stored search queries and
                        // project steps, then favourites.
                        pStmt = conn.prepareStatement(
                                "DELETE FROM CategoryKeywords"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM AllowedDocumentTypes"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM UserRegisteredCategories"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM AddCatAttrValues"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM DefaultCatAcls"
                                + " WHERE startcatid = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM SearchQueries"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM CatProjectSteps"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        VKCCategoryFavoritesSerializer.deleteCategoryFavorite(null, categoryId, conn);
                        // aclId is reset for each category so a missing row or a NULL aclId, both
                        // read as 0, does not reuse the previous category's ACL id.
                        aclId = 0;
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "SELECT aclId FROM categories"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        result = pStmt.executeQuery();
                        while (result.next()) {
                            aclId = result.getInt("aclId");
                        }
                        result.close();
                        DBHelper.close(pStmt);
                        // ACL entries are deleted by the id read above; the category row is still
                        // needed at this point to read that id, which is one reason it is deleted
                        // last.
                        pStmt = conn.prepareStatement(
                                "DELETE FROM CategoryAcls"
                                + " WHERE aclId = ?");
                        pStmt.setInt(1, aclId);
                        pStmt.execute();
                        // delete stored and versioned documents.
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "SELECT documentId FROM CategoryDocuments"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        result = pStmt.executeQuery();
                        // collect the ids first, then delete the documents
                        Vector ids = new Vector();
                        // Document ids are gathered and the result closed before any deletion,
                        // because deleteDocument runs its own statements on this same connection.
                        while (result.next()) {
                            ids.add(new Integer(result.getInt("documentId")));
                        }
                        result.close();
                        for (int i = 0; i < ids.size(); i++) {
                            VKCDocumentSerializer.deleteDocument(user, (Integer) ids.get(i), true, null, false, conn);
                        }

                        // Note and extension rows go after the documents; both extension tables
                        // are cleared by id, whichever type the category had.
                        VKCNoteSerializer.deleteNote(categoryId, "CATEGORIES", conn);
                        DBHelper.deleteEntry(conn, "PROJECTSUBFOLDERS", "CATEGORYID", categoryId);
                        DBHelper.deleteEntry(conn, "PROJECTS", "CATEGORYID", categoryId);
                        DBHelper.close(pStmt);
                        pStmt = conn.prepareStatement(
                                "DELETE FROM Categories"
                                + " WHERE categoryId = ?");
                        pStmt.setInt(1, categoryId.intValue());
                        pStmt.execute();
                        // category deleted from persistence layer,
                        // now delete it from vector and go on with the next category
                        tmpCatIds.remove(categoryId);
                        // The id was removed from the vector by equality just above; the size is
                        // re-read to decide whether another round is needed.
                        vectorSize = tmpCatIds.size();
                    } else {
                        // subcategories are handled first, this category later.
                        vectorSize = tmpCatIds.size();
                    }
                }
                // categories deleted, remove nodes from enterprise tree
                TreeViewManager.getInstance().remove(categoryDelId.toString());
            } else {
                // in case of deletion without dir removal (soft delete)
                // silently moves category data to trash category in
                // user home directory
                move2Trash(conn, categoryDelId, user, userTrashCategoryId);
            }
            WebShare.database.setStructureChangedAt(System.currentTimeMillis());
        } catch (Exception e) {
            WebShare.database.setStructureChangedAt(System.currentTimeMillis());
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
            DBHelper.close(pStmt1);
            DBHelper.close(pStmt2);
        }
    }

    /**
     * create user trash folder and move categories and there documents to it
     *
     * The documents inside the categories contained in specified categoryId are
     * removed from search , roled back to document_status = 'deleted' and
     * though implicitely deleted.
     *
     * @param conn
     * @param categoryId
     * @param user
     * @param userTrashCategoryId
     * @throws DBException
     */
    private static final void move2Trash(
        Connection conn,
        Integer categoryId,
        VKCUser user,
        Integer userTrashCategoryId) throws DBException {
        // Invalid ids or users end the move silently and leave the category where it was; the user
        // id is unboxed, so it must be non-null.
        if (categoryId == null || categoryId.intValue() <= 0) {
            return;
        }
        if (user == null || user.getUserId().intValue() <= 0) {
            return;
        }
        // Get the the trash category for the user
        VKCCategory userTrash;
        // Without a trash id, the user's trash category is created here on the same connection and
        // its id is used from then on.
        if (userTrashCategoryId == null || userTrashCategoryId.intValue() <= 0) {
            userTrash = CategoryUtils.createUserTrashCategory(user, conn);
            userTrashCategoryId = userTrash.getCategoryId();
        }

        PreparedStatement pStmt = null, pStmt2 = null;
        try {
            // set userTrashCategoryId as new parentCategoryId
            pStmt = conn.prepareStatement(
                "UPDATE Categories SET parentCategoryId = ?"
                + " WHERE categoryId = ?");
            // Only the top category is reparented; its descendants follow because they still point
            // at it through parentCategoryId. The tree view move is done last, after all database
            // changes on this connection.
            pStmt.setInt(1, userTrashCategoryId.intValue());
            pStmt.setInt(2, categoryId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);
            // Recursively get all subCategories and itself
            Set catIds = CategoryUtils.getAllSubCategoryIdsRecursiv(categoryId, conn);
            // The set of descendants plus the category itself drives the per-category cleanup
            // below.
            catIds.add(categoryId);
            Iterator iter = catIds.iterator();
            while (iter.hasNext()) {
                Integer delCatId = (Integer) iter.next();
                // For each moved category: drop it from the classifier, from all users' favourites
                // and registrations, then clean up each of its documents, then flag the category
                // deleted.
                WebShare.classifier.removeCategory(delCatId);
                VKCCategoryFavoritesSerializer.deleteCategoryFavorite(null, delCatId, conn);
                // delete category from all users registeredCatgory list.
                pStmt = conn.prepareStatement(
                    "DELETE FROM UserRegisteredCategories"
                    + " WHERE categoryId = ?");
                pStmt.setInt(1, delCatId.intValue());
                pStmt.execute();
                DBHelper.close(pStmt);
                // get all the documents for the deleted category id,
                // roll back doucment state and delete implicitely from index. The document
                // itself is moved to trash via its category which was moved above.
                pStmt = conn.prepareStatement(
                    "SELECT documentId FROM CategoryDocuments"
                    + " WHERE categoryId = ?");
                pStmt.setInt(1, delCatId.intValue());
                ResultSet rs = pStmt.executeQuery();
                while (rs.next()) {
                    Integer documentId = new Integer(rs.getInt("documentId"));
                    // Per document, Userdocmails, registration and conversion status rows, history
                    // and favourites are removed, the document leaves the search index, and its
                    // flag becomes FLAG_DELETED. Its CategoryDocuments link stays, which keeps it
                    // inside the moved category.
                    pStmt2 = conn.prepareStatement(
                            "DELETE FROM Userdocmails"
                            + " WHERE documentId = ?");
                    pStmt2.setInt(1, documentId.intValue());
                    pStmt2.execute();
                    DBHelper.close(pStmt2);
                    pStmt2 = conn.prepareStatement(
                            "DELETE FROM UserRegisteredDocuments"
                            + " WHERE documentId = ?");
                    pStmt2.setInt(1, documentId.intValue());
                    pStmt2.execute();
                    DBHelper.close(pStmt2);
                    pStmt2 = conn.prepareStatement(
                            "DELETE FROM ConversionStati"
                            + " WHERE documentId = ?");
                    pStmt2.setInt(1, documentId.intValue());
                    pStmt2.execute();
                    DBHelper.close(pStmt2);
                    VKCUserDocHistorySerializer.deleteDocumentHistory(null, documentId, conn);
                    VKCDocumentFavoritesSerializer.deleteDocumentFavorite(null, documentId, conn);
                    Search.removeDocument(documentId, true);
                    VKCDocumentSerializer.setFlag(documentId, VKCDocument.FLAG_DELETED, true, conn);
                }
                // After the documents the category's own flag becomes FLAG_DELETED through a
                // non-recursive setFlag, so only the category row changes and the null document
                // flag is not used.
                DBHelper.close(rs);
                DBHelper.close(pStmt);

                // set flag to deleted
                setFlag(delCatId, VKCCategory.FLAG_DELETED, null, false, conn);
            }
            // move folder in enterprise tree
            TreeViewManager.getInstance().move(categoryId, userTrashCategoryId.toString());
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    /**
     * Set the flags of given category and optionally that of all descendants
     *
     * @param categoryId id of desired affected category
     * @param categoryFlag new flag for affected category
     * @param documentFlag new flag for documents in affected category
     * @param recursive true to set to subgategories, else flase
     * @exception DBException if an error occured
     */
    public final static void setFlag(Integer categoryId, Integer categoryFlag, Integer documentFlag, boolean recursive) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            // Commits the flag change on a fresh connection; failures are logged and rolled back.
            setFlag(categoryId, categoryFlag, documentFlag, recursive, conn);
            conn.commit();
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "", e.getMessage(), e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Set the flags of given category and optionally that of all descendants. Perform within given db connection.
     *
     * @param categoryId id of desired affected category
     * @param categoryFlag new flag for affected category
     * @param documentFlag new flag for documents in affected category
     * @param recursive true to set to subgategories, else flase
     * @param conn Database connection.
     * @exception DBException if an error occured
     */
    public final static void setFlag(Integer categoryId, Integer categoryFlag, Integer documentFlag, boolean recursive, Connection conn) throws DBException {
        // A null id is a no-op.
        if (categoryId == null) {
            return;
        }
        PreparedStatement pStmt = null, pStmt2 = null;
        try {
            // Recursive mode covers the category and every descendant, updating each category's
            // documents before the category row. The non-recursive branch touches only the
            // category row and ignores documentFlag.
            if (recursive) {
                Set catIds = CategoryUtils.getAllSubCategoryIdsRecursiv(categoryId, conn);
                catIds.add(categoryId);
                String statement = " SELECT Documents.documentId "
                                   + " FROM CategoryDocuments, Documents "
                                   + " WHERE CategoryDocuments.categoryId = ? AND CategoryDocuments.documentId = Documents.documentId";
                pStmt = conn.prepareStatement(statement);
                // categoryFlag is written into the SQL text while the id is bound; both statements
                // are prepared once and rebound for each category in the loop.
                String statement2 = new StringBuilder("UPDATE Categories SET flag = ").
                                    append(categoryFlag).append(" WHERE categoryId = ?").
                                    toString();
                pStmt2 = conn.prepareStatement(statement2);
                Iterator it = catIds.iterator();
                while (it.hasNext()) {
                    Integer catId = (Integer) it.next();
                    // Document ids go into a HashSet so each document's flag is set once per
                    // category even if the join returns it more than once.
                    Set docIds = new HashSet();
                    pStmt.setInt(1, catId.intValue());
                    ResultSet rs = pStmt.executeQuery();
                    while (rs.next()) {
                        // fill unique set
                        docIds.add(new Integer(rs.getInt("documentId")));
                    }
                    for (Iterator i = docIds.iterator(); i.hasNext();) {
                        Integer docId = (Integer) i.next();
                        VKCDocumentSerializer.setFlag(docId, documentFlag, true, conn);
                    }
                    rs.close();
                    pStmt2.setInt(1, catId.intValue());
                    pStmt2.execute();
                }
            } else {
                // This branch unboxes categoryFlag, so it needs a non-null value.
                pStmt = conn.prepareStatement("UPDATE categories SET flag = ? WHERE categoryId = ?");
                pStmt.setInt(1, categoryFlag.intValue());
                pStmt.setInt(2, categoryId.intValue());
                pStmt.execute();
            }
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
            DBHelper.close(pStmt2);
        }
    }

    /**
     * Get and return flag of given category
     *
     * @param categoryId id of desired category
     * @return flag
     * @exception DBException if an error occured
     */
    public final static Integer retrieveFlag(Integer categoryId) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            return retrieveFlag(categoryId, conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Get and return flag of given category in given db connection.
     *
     * @param categoryId id of desired category
     * @param conn connection
     * @return flag
     * @exception DBException if an error occured
     */
    public final static Integer retrieveFlag(Integer categoryId, Connection conn) throws DBException {
        // Three cases return null: a null id, no matching row, and a NULL flag column;
        // retrieveCategory relies on this when comparing with FLAG_DELETED.
        if (categoryId == null) {
            return null;
        }
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            try {
                String statement = " SELECT flag "
                                   + " FROM categories "
                                   + " WHERE categoryId = ?";
                pStmt = conn.prepareStatement(statement);
                pStmt.setInt(1, categoryId.intValue());
                rs = pStmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                Integer flag = new Integer(rs.getInt("flag"));
                if (rs.wasNull()) {
                    return null;
                } else {
                    return flag;
                }
            } catch (Exception e) {
                throw new DBException(e);
            }
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Get and return list of all category Ids
     *
     * @return id list
     * @exception DBException if an error occured
     */
    public final static Collection getAllCategoryIds() throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Collection categories = new ArrayList();
        try {
            conn = WebShare.database.getConnection();
            // Every row of CATEGORIES is read, whatever its flag or type; the result is an
            // ArrayList, empty when the table is.
            pStmt = conn.prepareStatement("SELECT CATEGORYID FROM CATEGORIES");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                Integer cat = new Integer(rs.getInt("CATEGORYID"));
                if (cat != null) {
                    categories.add(cat);
                }
            }
            return categories;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Get and return list of category Ids of categories with certain dynamic (name, value) attribute maps.
     *
     * @param dynAttrName name of desired dynamic attribute mao
     * @param dynAttrValue value of desired dynamic attribute mao
     * @return id list
     * @exception DBException if an error occured
     */
    public final static Collection getIdsOfCategoriesWithDynaAttribute(String dynAttrName, String dynAttrValue) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Collection catIds = new ArrayList();

        try {
            conn = WebShare.database.getConnection();
            // Joins each category to its dynamic attributes through DYNATTRSID and keeps exact
            // name and string value matches; a category matched by several attribute rows appears
            // once per row, since duplicates are not removed.
            String statement = "SELECT CATEGORIES.CATEGORYID AS CATID "
                               + "FROM CATEGORIES, DYNATTRIBUTES WHERE "
                               + "CATEGORIES.DYNATTRSID = DYNATTRIBUTES.DYNATTRID AND "
                               + "DYNATTRIBUTES.NAME = ?"
                               + "AND DYNATTRIBUTES.VALUESTRING = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setString(1, dynAttrName);
            pStmt.setString(2, dynAttrValue);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                Integer catId = new Integer(rs.getInt("CATID"));
                if (catId != null) {
                    catIds.add(catId);
                }
            }
            return catIds;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * update the category when it was accessed i.e.
     * access counter, last accessor, last accessed date
     * @param cat
     */
    public static void updateAccessInformation(VKCCategory cat) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        try {
            conn = WebShare.database.getConnection();

            // The counter and accessor are written as the caller set them, with no increment here,
            // while lastAccessed comes from the current clock instead of the object. Both Integer
            // getters are unboxed, so a null value fails the update and triggers the rollback.
            pStmt = conn.prepareStatement(
                    "UPDATE Categories SET accessCounter = ?, lastAccessorId = ?, lastAccessed = ? WHERE categoryId = ?");
            pStmt.setInt(1, cat.getAccessCount());
            pStmt.setInt(2, cat.getLastAccessorId());
            pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            pStmt.setInt(4, cat.getCategoryId().intValue());
            pStmt.execute();
            conn.commit();
        } catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve i.e. load all entries for the project which has the given id.
     * Entries would be projectsteps and process entries.
     *
     * @param conn DB Connection
     * @param p Category to select project steps for.
     */
    private static void retrieveProjectSteps(Connection conn, VKCProject p) throws SQLException {
        // Normally this shouldn't happen, but eliminate all possibility of major trouble.
        if (p == null || p.getCategoryId().equals(VKCEntity.ID_UNDEFINED)) {
            // Nothing is loaded for a missing project or one whose id still equals
            // VKCEntity.ID_UNDEFINED.
            return;
        }

        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            String query = "SELECT * FROM CATPROJECTSTEPS WHERE CATEGORYID = ? ORDER BY STEP ASC";
            pStmt = conn.prepareStatement(query);
            pStmt.setInt(1, p.getCategoryId().intValue());
            rs = pStmt.executeQuery();
            // Rows are appended to the project's existing list without clearing it, ordered by
            // STEP ascending.
            List list = p.getProjectSteps();
            while (rs.next()) {
                VKCCatProjectStep s = new VKCCatProjectStep();
                s.setCatProjStepId(new Integer(rs.getInt("catProjStepId")));
                s.setCategoryId(new Integer(rs.getInt("categoryId")));
                s.setStep(new Integer(rs.getInt("step")));
                s.setEnabled(rs.getInt("enabled") != 0);
                s.setStartDate(rs.getTimestamp("startdate"));
                s.setEndDate(rs.getTimestamp("enddate"));
                s.setActivity(rs.getString("activity"));
                // keep processorId null if not set
                int processorId = rs.getInt("processorId");
                if (rs.wasNull()) {
                    s.setProcessorId(null);
                } else {
                    s.setProcessorId(new Integer(processorId));
                }
                s.setProcessedTS(rs.getTimestamp("processedts"));
                int checkerId = rs.getInt("checkerId");
                // keep checkerId null if not set
                if (rs.wasNull()) {
                    s.setCheckerId(null);
                } else {
                    s.setCheckerId(new Integer(checkerId));
                }
                s.setCheckedTS(rs.getTimestamp("checkedts"));

                list.add(s);
            }
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Save i.e. update or insert all project activities.
     * @param conn DB Connection
     * @param p Category to select project steps for.
     * @throws DBException
     */
    private static void saveProjectSteps(Connection conn, VKCProject p) throws DBException {
        PreparedStatement pStmt = null;
        // Saving replaces rather than merges: all rows of the category are deleted, then the
        // in-memory list is inserted, so an empty list leaves the project with no stored steps.
        try {
            // If we save, we _must_ override all existing entries by
            // deleting all entries and adding new ones!
            DBHelper.deleteEntry(conn, "CATPROJECTSTEPS", "CATEGORYID", p.getCategoryId());
            if (!p.getProjectSteps().isEmpty()) {
                String sqlStatement = "INSERT INTO CATPROJECTSTEPS "
                                      + "( CATPROJSTEPID, CATEGORYID, STEP, ENABLED, ACTIVITY, STARTDATE, ENDDATE, PROCESSORID, PROCESSEDTS, CHECKERID, CHECKEDTS ) VALUES "
                                      + "( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                pStmt = conn.prepareStatement(sqlStatement);
                for (Iterator it = p.getProjectSteps().iterator(); it.hasNext();) {
                    VKCCatProjectStep step = (VKCCatProjectStep) it.next();
                    // Each row gets a new id from DBHelper.getNewId; the catProjStepId held by the
                    // step object is neither reused nor updated.
                    pStmt.setInt(1, DBHelper.getNewId(conn, "CATPROJECTSTEPS", "CATPROJSTEPID"));
                    pStmt.setInt(2, p.getCategoryId().intValue());
                    pStmt.setInt(3, step.getStep().intValue());
                    pStmt.setInt(4, step.isEnabled() ? 1 : 0);
                    pStmt.setString(5, step.getActivity());
                    pStmt.setTimestamp(6, step.getStartDate());
                    pStmt.setTimestamp(7, step.getEndDate());
                    // set null for processorId, processedTS, checkerId, checkedTS if not set
                    if (step.getProcessorId() == null) {
                        pStmt.setNull(8, Types.INTEGER);
                    } else {
                        pStmt.setInt(8, step.getProcessorId().intValue());
                    }
                    if (step.getProcessedTS() == null) {
                        pStmt.setNull(9, Types.TIMESTAMP);
                    } else {
                        pStmt.setTimestamp(9, step.getProcessedTS());
                    }
                    if (step.getCheckerId() == null) {
                        pStmt.setNull(10, Types.INTEGER);
                    } else {
                        pStmt.setInt(10, step.getCheckerId().intValue());
                    }
                    if (step.getCheckedTS() == null) {
                        pStmt.setNull(11, Types.TIMESTAMP);
                    } else {
                        pStmt.setTimestamp(11, step.getCheckedTS());
                    }
                    pStmt.execute();
                }
            }
        } catch (Exception ex) {
            throw new DBException(ex);
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Retrieve user defined registered categories.
     *
     * @param userId id of desired user
     * @return registered categories of the user, keyed by category id
     * @exception DBException if an error occured
     */
    public final static HashMap retrieveUserRegisteredCategories(Integer userId) throws DBException {
        Connection conn = null;
        // A null user id returns null rather than an empty map.
        if (userId == null) {
            return null;
        }
        try {
            conn = WebShare.database.getConnection();
            // The user table and key column are passed as fixed names into the shared loader.
            return retrieveRegisteredCategories(conn, "UserRegisteredCategories", "userId", userId);
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "1", "Error while retrieving userregisteredcategories ", e);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve and optionally restore saved registered categories
     *
     * @param conn connection
     * @param associationTable table for lookup
     * @param keyColumn column for lookup
     * @param keyId id for lookup
     * @return registered categories retrieved
     * @exception DBException if an error occured
     * @exception SQLException sql processing error
     */
    private final static HashMap retrieveRegisteredCategories(
        Connection conn, String associationTable, String keyColumn, Integer keyId) throws DBException, SQLException {
        HashMap categories = new HashMap();
        PreparedStatement pStmt = null, pStmt2 = null;
        ResultSet rs = null;
        try {
            // Table and column names are concatenated into the SQL, so only fixed names, such as
            // those passed by the user wrappers, belong in these parameters.
            String sqlStatement = new StringBuilder(
                "SELECT categoryId, inclSubDirs FROM ").
                append(associationTable).
                append(" WHERE ").append(keyColumn).
                append(" = ?").toString();

            pStmt = conn.prepareStatement(sqlStatement);
            pStmt.setInt(1, keyId.intValue());
            rs = pStmt.executeQuery();
            while (rs.next()) {
                RegisteredCategory category = new RegisteredCategory();
                category.setCategoryId(new Integer(rs.getInt("categoryId")));
                category.setIncludeSubDirs(new Boolean(rs.getInt("inclSubDirs") != 0));
                // First pass: one RegisteredCategory per row, keyed by category id; a repeated
                // category id keeps the inclSubDirs of the last row read.
                categories.put(category.getCategoryId(), category);
            }
            rs.close();
            rs = null; // GC
            DBHelper.close(pStmt);

            // Now load all other aspects of the category.
            Iterator it = categories.keySet().iterator();
            // Second pass prepares both statements once and rebinds them for every registered
            // category: one for the category's own name, parent and note, one for its direct
            // children.
            pStmt = conn.prepareStatement(
                    "SELECT parentCategoryId, name, noteId"
                    + " FROM categories"
                    + " WHERE categoryId = ?");
            // subcats
            pStmt2 = conn.prepareStatement(
                    "SELECT categoryId, name"
                    + " FROM categories"
                    + " WHERE parentCategoryId = ?");
            while (it.hasNext()) {
                Integer catId = (Integer) it.next();
                RegisteredCategory category = (RegisteredCategory) categories.get(catId);

                pStmt.setInt(1, catId.intValue());
                rs = pStmt.executeQuery();
                rs.next();
                category.setParentCategoryId(new Integer(rs.getInt("parentCategoryId")));
                category.setName(rs.getString("name"));
                category.setDescription(
                        VKCNoteSerializer.retrieveNote(
                        new Integer(rs.getInt("noteId")), conn));
                // wasNull still refers to the noteId read, since that getInt ran as an argument
                // before retrieveNote; a NULL noteId or a note without text both leave an empty
                // description.
                if (rs.wasNull() || category.getDescription() == null) {
                    category.setDescription("");
                }

                DBHelper.close(rs);
                pStmt2.setInt(1, catId.intValue());
                rs = pStmt2.executeQuery();
                Vector subCats = new Vector();
                while (rs.next()) {
                    VKCSubCategory subCat = new VKCSubCategory();
                    subCat.setSubCategoryId(new Integer(rs.getInt("categoryId")));
                    subCat.setName(rs.getString("name"));
                    subCats.add(subCat);
                }
                SubCategorySortFactory.sort(subCats, 1);
                category.setSubCategories(subCats);
                // cat abs path
                category.setAbsPathDescr(getCategoryAbsPath(catId, conn));
                // The path is built on the same connection; putting under an existing key is not a
                // structural change, so the key iterator stays valid.
                categories.put(category.getCategoryId(), category);
            }
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(pStmt2);
        }

        return categories;
    }

    /**
     * Save user defined registered categories
     *
     * @param user user for registered categories
     * @exception DBException if an error occured
     */
    public final static void saveUserRegisteredCategories(VKCUser user) throws DBException {

        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();

            // Writes the user's whole in-memory map as a replacement for the stored registrations
            // and commits; on failure the rollback restores the old rows.
            saveRegisteredCategories(conn, user.getRegisteredCategories(), "UserRegisteredCategories", "userId", user.getUserId());
            conn.commit();
        } catch (Exception e) {
            DBHelper.rollBack(conn);
            VKCLogManager.errorLog(VKCCategorySerializer.class, "1", "Error while saving userregisteredcategories: ", e);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Save registered categories
     *
     * @param conn connection
     * @param categories registered categories to save
     * @param associationTable table for save
     * @param keyColumn column for save
     * @param keyId id for save
     * @exception DBException if an error occured
     */
    private final static void saveRegisteredCategories(
        Connection conn, HashMap categories, String associationTable, String keyColumn, Integer keyId) throws DBException {

        PreparedStatement pStmt = null;
        try {
            // Replace semantics: every row for the key is deleted, then each map value is
            // inserted, so an empty map clears the registrations.
            DBHelper.deleteEntry(conn, associationTable, keyColumn, keyId);

            String statement = new StringBuilder("INSERT INTO ").
                               append(associationTable).
                               append(" (").append(keyColumn).
                               append(", categoryId, inclSubDirs) VALUES ( ?, ?, ? )").
                               toString();

            pStmt = conn.prepareStatement(statement);

            for (Iterator it = categories.values().iterator(); it.hasNext();) {
                RegisteredCategory category = (RegisteredCategory) it.next();
                // inclSubDirs is stored as 1 or 0; the Boolean is unboxed, so it must be set on
                // every entry.
                Integer subDirs =
                    (category.getIncludeSubDirs().booleanValue())
                    ? new Integer(1) : new Integer(0);
                pStmt.setInt(1, keyId.intValue());
                pStmt.setInt(2, category.getCategoryId().intValue());
                pStmt.setInt(3, subDirs.intValue());
                pStmt.execute();
            }
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Return the path of categories up to root
     * starting with the category with given id.
     *
     * @param catId id of start category
     * @param conn  connection
     * @return path, or null if the category was not found
     * @exception DBException
     */
    public final static VKCCategoryAbsPath getCategoryAbsPath(Integer catId,
                                                              Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        int count = 0;
        VKCCategoryAbsPath catAbsPath;
        try {
            catAbsPath = new VKCCategoryAbsPath();
            // A null id becomes 0, which skips the loop, leaves count at 0 and so returns null.
            int categoryId = (catId != null) ? catId.intValue() : 0;
            pStmt = conn.prepareStatement(
                    "SELECT Name, CategoryId, ParentCategoryId"
                    + " FROM Categories"
                    + " WHERE CategoryId = ?");
            // Walks upward from the start category, one query per level, until a parent id of 0 (a
            // NULL column also reads as 0) or a missing row ends the walk.
            for (; categoryId > 0; ) {
                ResultSet rs = null;
                try {
                    pStmt.setInt(1, categoryId);
                    rs = pStmt.executeQuery();
                    if (rs.next()) {
                        VKCCategoryPathNode pathNode = new VKCCategoryPathNode();
                        // count is 0 only for the start category, so only that node is flagged as
                        // the last node; nodes are added start first, moving toward the root.
                        pathNode.setLastNode(count == 0);
                        pathNode.setPathName(rs.getString("Name"));
                        pathNode.setPathId(new Integer(rs.getInt("CategoryId")));
                        catAbsPath.addNode(pathNode);
                        // Each name is prepended, with the separator, to the string built so far.
                        // Example: start 30 named Reports under 20 named Finance under nothing
                        // gives, after two rounds, Finance, separator, Reports, separator, then
                        // the path's initial string.
                        catAbsPath.setAbsolutePathString(
                                new StringBuilder(String.valueOf(pathNode.getPathName())).
                                append("\u200E/ \u200E").
                                append(catAbsPath.getAbsolutePathString()).
                                toString());
                        categoryId = rs.getInt("ParentCategoryId");
                        if (categoryId == 0) {
                            // A node whose parent reads 0 is the root, and the loop ends on the
                            // next check.
                            pathNode.setRootNode(true);
                        }
                        count++;
                    } else {
                        categoryId = 0;
                    }
                } finally {
                    DBHelper.close(rs);
                }
            }
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "1", new StringBuilder(
                "Error while retrieving absoulte path of categoryId =").
                append(catId).
                toString(), e);
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }
        // null means the start id was not found at all; otherwise the filled path is returned.
        return (count > 0) ? catAbsPath : null;
    }

    public final static VKCCategoryAbsPath getCategoryAbsPath(Integer catId) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            // Opens its own connection; errors are logged with the id and wrapped.
            return VKCCategorySerializer.getCategoryAbsPath(catId, conn);
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "1", new StringBuilder(
                "Error while retrieving absoulte path of categoryId =").
                append(catId).
                toString(), e);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve a query hashmap for given category id.
     *
     * @param categoryId id of desired category category
     * @return associated query
     * @exception DBException if an error occured
     */
    public final static VKCSearchQuery retrieveSearchQuery(Integer categoryId) throws DBException {
        if (categoryId == null) {
            return null;
        }
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            return retrieveSearchQuery(categoryId, conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve a query hashmap for given category id and db connection.
     *
     * @param categoryId id of desired category category
     * @param conn db connection
     * @return associated query
     * @exception SQLException if an error occured
     */
    public static VKCSearchQuery retrieveSearchQuery(Integer categoryId, Connection conn) throws SQLException {
        if (categoryId == null) {
            return null;
        }
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            // Each SEARCHQUERIES row holds one query element string; there is no ORDER BY, so rows
            // come in no specified order.
            String statement = "SELECT * FROM SEARCHQUERIES WHERE CATEGORYID = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setInt(1, categoryId.intValue());
            rs = pStmt.executeQuery();
            // queryHashMap stores query data.
            // Query data constituates following structure:
            // key: query identifier
            // value: query element stored in entry
            // The key is the element up to and including its first '(' or '['
            HashMap map = new HashMap();
            while (rs.next()) {
                String value = rs.getString("queryfield");
                // The key is the text up to and including the first bracket of whichever marker,
                // ":(" or ":[", occurs first. Example: "title:(report)" has ":(" at 5 and no ":[",
                // so its key is "title:(", and "size:[1 TO 5]" gives "size:[".
                int normalIndex = value.indexOf(":(");
                int rangeIndex = value.indexOf(":[");
                // A value with neither marker keeps the empty key, so all such rows share one map
                // entry and the last one read wins; the same holds for any two rows with equal
                // keys.
                String key = "";
                // rebuild query map structure i.e
                if (normalIndex != -1 && rangeIndex != -1) {
                    // Prefer that which comes first
                    if (normalIndex < rangeIndex) {
                        key = value.substring(0, value.indexOf("(") + 1);
                    } else {
                        key = value.substring(0, value.indexOf("[") + 1);
                    }
                } else if (normalIndex != -1 && rangeIndex == -1) {
                    key = value.substring(0, value.indexOf("(") + 1);
                } else if (normalIndex == -1 && rangeIndex != -1) {
                    key = value.substring(0, value.indexOf("[") + 1);
                }
                map.put(key, value);
            }
            // A query object is returned even when there are no rows, holding an empty map.
            VKCSearchQuery query = new VKCSearchQuery();
            query.setQueryElements(map);
            return query;
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Persist given query for given category in new db connection. Description in saveSearchQuery(VKCSearchQuery query, Integer categoryId, Connection conn)
     *
     * @param query query to persist
     * @param categoryId id of target category
     * @exception DBException if errors occur
     * @see #saveSearchQuery(VKCSearchQuery query, Integer categoryId, Connection conn)
     */
    public final static void saveSearchQuery(VKCSearchQuery query, Integer categoryId) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            saveSearchQuery(query, categoryId, conn);
            conn.commit();
        } catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Persist given query for given category in given db connection.
     *
     * @param query query to persist
     * @param categoryId id of target category
     * @param conn connection
     * @exception DBException if errors occur
     */
    public static void saveSearchQuery(VKCSearchQuery query, Integer categoryId, Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        try {
            // Existing rows of the category are deleted first, so saving replaces the stored
            // query; an empty query only deletes.
            DBHelper.deleteEntry(conn, "SEARCHQUERIES", "categoryId", categoryId);
            if (!query.isEmpty()) {
                // Only the map values are stored; retrieveSearchQuery rebuilds the keys from each
                // value's text.
                Iterator it = query.getQueryElements().values().iterator();
                String statement =
                    "INSERT INTO SEARCHQUERIES ( queryId, categoryId, queryField ) VALUES ( ?, ?, ? )";
                pStmt = conn.prepareStatement(statement);
                while (it.hasNext()) {
                    String field = (String) it.next();
                    // Each element gets a new QUERYID from DBHelper.getNewId before it is
                    // inserted.
                    Integer id = DBHelper.getNewId(conn, "SEARCHQUERIES", "QUERYID");
                    pStmt.setInt(1, id.intValue());
                    pStmt.setInt(2, categoryId.intValue());
                    pStmt.setString(3, field);
                    pStmt.execute();
                }
            }
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Compute whether given category is empty without studying subcategories.
     *
     * @param categoryId id of desired category
     * @return true if empty, else false
     * @exception DBException if an error occured
     */
    public final static boolean isEmpty(Integer categoryId) throws DBException {

        // A null id counts as empty without opening a connection.
        if (categoryId == null) {
            return true;
        }

        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            return isEmpty(categoryId, conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Compute whether given category is empty without studying subcategories.
     *
     * @param categoryId id of desired category
     * @param conn db connection
     * @return true if empty, else false
     * @exception SQLException if an error occured
     */
    private static boolean isEmpty(Integer categoryId, Connection conn) throws SQLException {
        // Query for counting number of subcats as well as number of documents
        if (categoryId == null) {
            return true;
        }
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int countSubCats = 0, countDocs = 0;
        // Counts direct children and direct document links only; deeper levels are not examined,
        // and any child or link, whatever its flag, makes the category non-empty. Example: 0
        // children and 3 documents gives false.
        try {
            // statement for subcats
            String statement = "SELECT count(*) as count_subCats"
                               + " FROM categories"
                               + " WHERE parentCategoryId = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setInt(1, categoryId.intValue());
            rs = pStmt.executeQuery();
            rs.next();
            countSubCats = rs.getInt("count_subCats");
            rs.close();
            DBHelper.close(pStmt);
            // statement for docs
            statement = "SELECT count(*) as count_docs"
                        + " FROM categoryDocuments"
                        + " WHERE categoryId = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setInt(1, categoryId.intValue());
            rs = pStmt.executeQuery();
            rs.next();
            countDocs = rs.getInt("count_docs");
            if (countSubCats > 0 || countDocs > 0) {
                return false;
            }
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
        return true;
    }

    /**
     * Change folder creator
     */
    public final static void changeCreatorId(
        Integer categoryId, Integer oldCreatorId, Integer newCreatorId, Integer changerId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = WebShare.database.getConnection();
            // A positive categoryId narrows the change to that category, and only if its creator
            // is still oldCreatorId; a null or non-positive id reassigns every category of
            // oldCreatorId. Both record the changer and the current time, and all three user ids
            // are unboxed, so they must be non-null.
            if (categoryId != null && categoryId.intValue() > 0) {
                // Change creator of the given category only.
                pStmt = conn.prepareStatement("UPDATE Categories SET creatorId = ?, lastChangerId = ?,"
                                              + " lastChanged = ?"
                                              + " WHERE creatorId = ? AND categoryId = ?");
                pStmt.setInt(1, newCreatorId.intValue());
                pStmt.setInt(2, changerId.intValue());
                pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                pStmt.setInt(4, oldCreatorId.intValue());
                pStmt.setInt(5, categoryId.intValue());
            } else {
                // Change creator of all categories of the old creator.
                pStmt = conn.prepareStatement("UPDATE Categories SET creatorId = ?, lastChangerId = ?,"
                                              + " lastChanged = ?"
                                              + " WHERE creatorId = ? ");
                pStmt.setInt(1, newCreatorId.intValue());
                pStmt.setInt(2, changerId.intValue());
                pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                pStmt.setInt(4, oldCreatorId.intValue());
            }
            pStmt.execute();
            conn.commit();
        } catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve all folders (VKCCategory objects) which have no AclId or
     * whose ACL lacks the permission 'READ'.
     * Main goal is cleaning from lost folders.
     */
    public final static List retrieveLostFolders() throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            return retrieveLostFolders(conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    public final static List retrieveLostFolders(Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // A HashSet unions the ids from the three queries, so a category found by more than one
        // query is loaded once.
        HashSet ids = new HashSet();
        try {
            // Get all categories which are not marked as 'deleted'
            // (which has Flag <> VKCCategory.FLAG_DELETED)
            // and have no assigned acl (which has AclId is null)
            pStmt = conn.prepareStatement("SELECT * FROM CATEGORIES WHERE ACLID IS NULL AND FLAG <> ?");
            // Each query skips FLAG_DELETED rows; under SQL comparison rules a row whose FLAG is
            // NULL fails FLAG <> ? and is skipped as well.
            pStmt.setInt(1, VKCCategory.FLAG_DELETED);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                ids.add(new Integer(rs.getInt("CATEGORYID")));
            }
            DBHelper.close(rs);
            DBHelper.close(pStmt);

            // Get all categories which are not marked as 'deleted'
            // (which has Flag <> VKCCategory.FLAG_DELETED)
            // and have no permission entry (which AclId is not member
            // of CATEGORYACLS aclids)
            pStmt = conn.prepareStatement(
                    "SELECT CATEGORYID FROM CATEGORIES"
                    + " WHERE CATEGORIES.FLAG <> ?"
                    + " AND CATEGORIES.ACLID NOT IN (SELECT CATEGORIES.ACLID FROM CATEGORIES, CATEGORYACLS"
                    + " WHERE CATEGORIES.FLAG <> ? AND CATEGORIES.ACLID = CATEGORYACLS.ACLID)");
            // NOT IN against a NULL ACLID yields unknown rather than true, so categories without
            // an ACL id are not found here; the first query covers them.
            pStmt.setInt(1, VKCCategory.FLAG_DELETED);
            pStmt.setInt(2, VKCCategory.FLAG_DELETED);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                Integer id = new Integer(rs.getInt("CATEGORYID"));
                ids.add(id);
            }

            // Get all categories which are not marked as 'deleted'
            // (which has Flag <> VKCCategory.FLAG_DELETED)
            // and have permission but _without_ 'read'-permission
            // Get Integer for read permission first, otherwise the
            // all filter algorithm is disturbed.
            Map permissions = VKCPermissionSerializer.getPermissions("category");
            // The third query runs only when the category permission map has an entry under "r";
            // it finds categories whose ACL has no row with that permission id.
            if (permissions != null) {
                VKCPermission read = (VKCPermission) permissions.get("r");
                if (read != null) {
                    DBHelper.close(rs);
                    DBHelper.close(pStmt);
                    pStmt = conn.prepareStatement(
                            "SELECT CATEGORYID FROM CATEGORIES"
                            + " WHERE CATEGORIES.FLAG <> ?"
                            + " AND CATEGORIES.ACLID NOT IN (SELECT CATEGORIES.ACLID FROM"
                            + " CATEGORIES, CATEGORYACLS WHERE CATEGORIES.FLAG <> ?"
                            + " AND CATEGORIES.ACLID = CATEGORYACLS.ACLID"
                            + " AND CATEGORYACLS.PERMISSIONID = ?)");
                    pStmt.setInt(1, VKCCategory.FLAG_DELETED);
                    pStmt.setInt(2, VKCCategory.FLAG_DELETED);
                    pStmt.setInt(3, read.getPermissionId().intValue());
                    rs = pStmt.executeQuery();
                    while (rs.next()) {
                        Integer id = new Integer(rs.getInt("CATEGORYID"));
                        ids.add(id);
                    }
                }
            }

            // Each id is loaded fully through retrieveCategory on this connection; list order
            // follows HashSet iteration and is unspecified.
            List cats = new ArrayList();
            // Fill list
            for (Iterator iter = ids.iterator(); iter.hasNext();) {
                Integer id = (Integer) iter.next();
                cats.add(retrieveCategory(id, conn));
            }
            return cats;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Given a (list of) user and category name query, write a list of all matching categories
     * which given user has read access to. If query is restricted by given category id,
     * only sub categories of given category are regarded.
     */
    public final static List retrieveCategoriesForUserByQueries(
        Integer fromCategoryId, VKCUser user, String queries[]) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            return retrieveCategoriesForUserByQueries(fromCategoryId, user, queries, conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Given a (list of) user and category name query, write a list of all matching categories
     * which given user has read access to. If query is restricted by given category id,
     * only sub categories of given category are regarded.
     */
    public final static List retrieveCategoriesForUserByQueries(
        Integer fromCategoryId, VKCUser user, String queries[], Connection conn) throws DBException {

        // write empty list for nothing to search within.
        if (user == null || queries == null || queries.length == 0) {
            // A null user, a null array or an empty array gives an empty list without querying.
            return new ArrayList();
        }
        PreparedStatement pStmt1 = null;
        ResultSet rs = null;
        List categories = new ArrayList();
        Set ids = null;
        try {
            String condition = "( ";
            Object params[] = new Object[2 * queries.length];
            // Each query string adds two LIKE terms, one for its upper-case and one for its
            // lower-case form, all joined by OR, and both sides pass through UPPER. The strings
            // act as LIKE patterns, so % and _ are wildcards unless escaped with a backslash.
            // Example: {"rep%"} binds "REP%" and "rep%" to two terms inside one outer pair of
            // parentheses.
            for (int i = 0; i < queries.length; i++) {
                // Care about case insensitivity
                condition += "( UPPER(name) LIKE UPPER(?) ESCAPE '\\' )";
                condition += " OR ";
                condition += "( UPPER(name) LIKE UPPER(?) ESCAPE '\\' )";
                if (i < queries.length - 1) {
                    condition += " OR ";
                }
                String upper = queries[i].toUpperCase();
                String lower = queries[i].toLowerCase();
                int offset = 2 * i;
                params[offset] = upper;
                params[offset + 1] = lower;
            }
            condition += " )";

            pStmt1 = conn.prepareStatement("SELECT categoryId FROM CATEGORIES"
                                           + " WHERE " + condition);

            // fill statement.
            DBHelper.setElements(pStmt1, params);
            // DBHelper.setElements binds params in order, so params[2i] and params[2i+1] go to the
            // two terms of query i.
            rs = pStmt1.executeQuery();
            while (rs.next()) {
                // Iterate only on need
                // Get readable categories and cut them if required
                if (ids == null) {
                    // Readable ids are computed lazily on the first matching row, so a search with
                    // no hits skips the permission lookup; with fromCategoryId set they are cut
                    // down to that category and its descendants.
                    ids = CategoryUtils.getReadableCategoryIds(user);
                    if (fromCategoryId != null) {
                        // Get all subcategories and self
                        Set catIds = CategoryUtils.getAllSubCategoryIdsRecursiv(fromCategoryId, conn);
                        catIds.add(fromCategoryId);
                        // And drop all other categories, not members of this set.
                        ids.retainAll(catIds);
                    }
                }
                Integer categoryId = new Integer(rs.getInt("categoryId"));
                // if category id contained in filtered categories, retrieve item and add to result
                if (ids.contains(categoryId)) {
                    // Matches outside the user's readable set or the chosen subtree are dropped;
                    // each remaining one is loaded fully on this connection.
                    categories.add(retrieveCategory(categoryId, conn));
                }
            }
            return categories;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt1);
        }
    }

    public final static void importCategory(ArrayList categories) throws DBException {
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            // Commits once after the whole list is imported; any failure rolls back every category
            // of the batch and asks the tree view for a refresh.
            importCategory(categories, conn);
            conn.commit();
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCCategorySerializer.class, "", e.getMessage(), e);
            DBHelper.rollBack(conn);
            TreeViewManager.getInstance().requestUpdate();
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    public final static void importCategory(ArrayList categories, Connection conn) throws DBException {
        // Same column list and order as the insert in saveCategory, because
        // executeCategoryStatement binds in that order.
        String stmt = "INSERT INTO CATEGORIES ( ";
        stmt += "name, ";
        stmt += "lastAccessorId, ";
        stmt += "parentCategoryId, ";
        stmt += "aclId, ";
        stmt += "dynAttrsId, ";
        stmt += "showDescription, ";
        stmt += "lastChangerId, ";
        stmt += "lastChanged, ";
        stmt += "initialCategory, ";
        stmt += "lastAccessed, ";
        stmt += "noteId, ";
        stmt += "creatorId, ";
        stmt += "created, ";
        stmt += "accessCounter, ";
        stmt += "categoryType, ";
        stmt += "status, ";
        stmt += "flag, ";
        stmt += "CATEGORYID ) ";
        stmt += "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        // Every category is inserted, never updated; unlike saveCategory, only a null or negative
        // id gets a new one, so an id of 0 is written as given.
        for (Iterator iterCategories = categories.iterator(); iterCategories.hasNext();) {
            VKCCategory category = (VKCCategory) iterCategories.next();
            try {
                VKCAclSerializer.saveAcl(category.getAcl(), conn);
                if (category.getCategoryId() == null || category.getCategoryId().intValue() < 0) {
                    category.setCategoryId(DBHelper.getNewId(conn, "Categories", "categoryId"));
                }

                // only save note with content
                if (category.getDescription() != null && !category.getDescription().equals("")) {
                    // A non-empty description is saved as a note before binding, through the
                    // saveNote overload that takes no connection.
                    category.setNoteId(VKCNoteSerializer.saveNote(
                        category.getCategoryId(), "CATEGORIES", category.getDescription()));
                }

                executeCategoryStatement(stmt, category, conn);
                if (category.isProjectCategory()) {
                    String projectStmt = "INSERT INTO PROJECTS ( ";
                    projectStmt += "EXTERNALCONTACTS, ";
                    projectStmt += "CATEGORYID ) ";
                    projectStmt += "values ( ?, ? ) ";
                    executeProjectStatement(projectStmt, (VKCProject) category, conn);
                } else if (category.isProjectSubfolder()) {
                    String folderStmt = "INSERT INTO PROJECTSUBFOLDERS ( ";
                    folderStmt += "PROJECTID, ";
                    folderStmt += "CATEGORYID ) ";
                    folderStmt += "values ( ?, ? ) ";
                    executeProjectSubfolderStatement(folderStmt, (VKCProjectSubfolder) category, conn);
                }

                // The classifier and tree view learn of each category as soon as its rows are
                // written, before the batch commits.
                WebShare.classifier.addCategory(category);
                TreeViewManager.getInstance().add(category);
                VKCKeywordSerializer.saveKeywords(conn, category.getKeywords(),
                                                  "CategoryKeywords", "categoryId",
                                                  category.getCategoryId());
                VKCAddAttributeSerializer.saveAddCatAttributes(conn, category);
                VKCDynaAttributeSerializer.saveDynaAttributes(conn, category);
                if (category instanceof VKCProject) {
                    VKCProject project = (VKCProject) category;
                    saveProjectSteps(conn, project);
                }
                WebShare.database.setStructureChangedAt(System.currentTimeMillis());
            } catch (Exception ex) {
                // A failing category stops the loop: its classifier entry is removed, the change
                // time is set and the error rethrown; categories imported earlier in the batch are
                // left to the caller's rollback.
                if (category.getCategoryId() != null) {
                    try {
                        WebShare.classifier.removeCategory(category.getCategoryId());
                    } catch (IOException ioe) {
                        VKCLogManager.errorLog(VKCCategorySerializer.class, "", ioe.getMessage(), ioe);
                    }
                }
                WebShare.database.setStructureChangedAt(System.currentTimeMillis());
                throw new DBException(ex);
            }
        }
    }

}
