/*
 * Reads and writes additional attributes: their definitions (tables addcatattrs, adddocattrs) and
 * the values that each category or document holds (addcatattrvalues, adddocattrvalues). The
 * category and document methods share private helpers that choose table and column names from the
 * entity's runtime type. Overloads without a Connection get one from WebShare.database, commit,
 * roll back on failure and close it. Overloads that take a Connection do the work without
 * committing, so a caller can group several of them in one transaction. An entity's values are
 * saved by deleting all its value rows and then inserting the current list.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Holds only static methods; callers never need an instance.
 */
public class VKCAddAttributeSerializer {
	
	/**
	 * Private so the class cannot be instantiated.
	 */
	private VKCAddAttributeSerializer() {}
	
	// ||
	// update & saves attribute values connected with a document
	// ||
	public static final void saveAddDocAttributes ( Connection conn, VKCDocument document ) {
		// Does not commit; the caller owns the transaction on conn.
		saveAddAttributes(conn, document);
	}
	
	// ||
	// update & saves attribute values connected with a category
	// ||
	public static final void saveAddCatAttributes ( Connection conn, VKCCategory category ) {
		saveAddAttributes(conn, category);
	}
	
	// ||
	// update & saves attribute values connected with a category or document
	// ||
	private static final void saveAddAttributes ( Connection conn, VKCEntity entity ) {
		// Two statement handles are kept so the finally block can close whichever of them was
		// opened, including on the early return.
		PreparedStatement pStmt1 = null;
		PreparedStatement pStmt2 = null;
		String sqlStmt = null;
		String tableValuesName = null;
		String entityIdString = null;
		String entityAttrId = null;
		Integer entityId = null;
		
		try {
			// || determines which type is queried
			if (entity instanceof VKCCategory) {
				// Only these literal table and column names are concatenated into the SQL text;
				// the entity id is always bound as a parameter. Any entity type other than these
				// two saves nothing.
				tableValuesName = "addcatattrvalues";
				entityIdString = "categoryId";
				entityAttrId = "catAttrId";
				// If the id is null, intValue at the delete throws a NullPointerException, which
				// is logged and rethrown below.
				entityId = ((VKCCategory)entity).getCategoryId();
			} else if (entity instanceof VKCDocument) {
				tableValuesName = "adddocattrvalues";
				entityIdString = "documentId";
				entityAttrId = "docAttrId";
				entityId = ((VKCDocument)entity).getDocumentId();
			} else {
				// || not recognized, return
				return;
			}
			// A null list leaves the stored values untouched, while an empty list deletes every
			// value of the entity and inserts none.
			if (entity.getAddAttributes() != null) {
				// || remove old values (if exists)
				sqlStmt = new StringBuilder("DELETE FROM ").append(tableValuesName).append(" WHERE ")
					.append(entityIdString).append(" = ?").toString();
				// Deleting first makes the insert loop write the complete set; without it, old
				// rows would remain alongside the new ones.
				pStmt1 = conn.prepareStatement(sqlStmt);
				pStmt1.setInt(1, entityId.intValue());
				pStmt1.executeUpdate();
				// || insert new values for additional attributes
				sqlStmt = new StringBuilder("INSERT INTO ").append(tableValuesName).append(" (")
					.append(entityIdString).append(", ").append(entityAttrId).append(", valuestring) ")
					.append("VALUES (?, ?, ?)").toString();
				// One prepared statement is reused for every attribute; all three parameters are
				// set again on each pass.
				pStmt2 = conn.prepareStatement(sqlStmt);
				Enumeration e = entity.getAddAttributes().elements();
				while (e.hasMoreElements()) {
					// Every element must be a VKCAddAttribute, or the cast throws; an attribute
					// with a null id fails at intValue.
					VKCAddAttribute addAttr = (VKCAddAttribute)e.nextElement();
					pStmt2.setInt(1, entityId.intValue());
					pStmt2.setInt(2, addAttr.getAttrId().intValue());
					pStmt2.setString(3, addAttr.getValuestring());
					pStmt2.executeUpdate();
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and rethrown unchecked. The delete may already have run;
			// nothing is rolled back here, so the caller's transaction decides.
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while save additional attributes!", ex);
			throw new RuntimeException(ex);
		} finally {
			DBHelper.close(pStmt1);
			DBHelper.close(pStmt2);
		}
	}
	
	// ||
	// retrieval of the list of additional attributes for categories
	// ||
	public static final Vector retrieveAddCatAttributes ( Connection conn ) throws SQLException {
		// The new VKCCategory only selects the category tables; with attributesOnly true its id is
		// never read.
		return retrieveAddAttributes(conn, new VKCCategory(), true);
	}
	
	// ||
	// retrieval of additional attribute list for a category (w/ values)
	// ||
	public static final Vector retrieveAddCatAttributes ( Connection conn, VKCCategory category ) throws SQLException {
		// A null category falls back to definitions only, so no valuestring is filled.
		if (category == null) {
			return retrieveAddCatAttributes(conn);
		}
		return retrieveAddAttributes(conn, category, false);
	}
	
	// ||
	// retrieval of additional attributes (with or without values) for a certain entity
	// ||
	private static final Vector retrieveAddAttributes ( Connection conn, VKCEntity entity, boolean attributesOnly ) throws SQLException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			// || constants / variables depending on entity type variables
			String entityAttrIdName = null;
			String tableName = null;
			String tableValuesName = null;
			String entityIdString = null;
			Integer entityId = null;

			// || set variables
			if (entity instanceof VKCCategory) {
				entityAttrIdName = "catAttrId";
				tableName = "addcatattrs";
				tableValuesName = "addcatattrvalues";
				entityIdString = "categoryId";
				entityId = ((VKCCategory)entity).getCategoryId();
			} else if (entity instanceof VKCDocument) {
				entityAttrIdName = "docAttrId";
				tableName = "adddocattrs";
				tableValuesName = "adddocattrvalues";
				entityIdString = "documentId";
				entityId = ((VKCDocument)entity).getDocumentId();
			} else {
				// Unknown entity types yield null, unlike an empty Vector when the query finds no
				// rows.
				return null;
			}

			// || generate SQL statement
			if(attributesOnly) {
				// Definitions-only query: no join and no parameters.
				sqlStatement = new StringBuilder("SELECT ").append(tableName).append(".").append(entityAttrIdName)
					.append(", ").append(tableName).append(".name, ")
					.append(tableName).append(".allowNull, ").append(tableName).append(".defaultvalue, ")
					.append(tableName).append(".description")
					.append("  FROM ").append(tableName).toString();
				pStmt = conn.prepareStatement(sqlStatement);
			} else {
				// The entity id sits in the ON clause, not in WHERE, so every definition is
				// returned even when the entity has no value for it. Example: three category
				// attributes, and category 7 has a value only for attribute 2; the query returns
				// three rows, with valuestring null for attributes 1 and 3.
				sqlStatement = new StringBuilder("SELECT ").append(tableName).append(".").append(entityAttrIdName)
					.append(", ").append(tableName).append(".name, ")
					.append(tableName).append(".allowNull, ").append(tableName).append(".defaultvalue, ")
					.append(tableName).append(".description, ").append(tableValuesName).append(".valuestring")
					.append("  FROM ").append(tableName)
					.append(" LEFT OUTER JOIN ").append(tableValuesName)
					.append("    ON ").append(tableName).append(".").append(entityAttrIdName).append(" = ")
					.append(tableValuesName).append(".").append(entityAttrIdName)
					.append("   AND ").append(tableValuesName).append(".").append(entityIdString)
					.append(" = ?").toString();
				pStmt = conn.prepareStatement(sqlStatement);
				// A null entity id fails here, when intValue is called.
				pStmt.setInt(1, entityId.intValue());
			}

			// || execute statement and retrieve data
			rs = pStmt.executeQuery();
			Vector addEntityAttrs = new Vector();
			while (rs.next()) {
				VKCAddAttribute attr = new VKCAddAttribute();
				// getInt returns 0 for SQL NULL, so a NULL allowNull, which the save methods write
				// for anything but 1, reads back as 0.
				attr.setAttrId(new Integer(rs.getInt(entityAttrIdName)));
				attr.setName(rs.getString("name"));
				attr.setDescription(rs.getString("description"));
				attr.setAllowNull(new Integer(rs.getInt("allowNull")));
				attr.setDefaultValue(rs.getString("defaultvalue"));
				if (!attributesOnly) {
					// The valuestring column exists only in the join query; reading it in
					// definitions-only mode would fail.
					attr.setValuestring(rs.getString("valuestring"));
				}
				addEntityAttrs.add(attr);
			}
			// The query has no ORDER BY, so row order is whatever the database returns.
			return addEntityAttrs;
		} finally{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	} // end retrieveAddAttributes
	
	// ||
	// retrieve additional doc attributes for current doc
	// ||
	public static final Vector retrieveAddDocAttributes ( Connection conn, VKCDocument document ) throws SQLException {
		if (document == null) {
			// A null document falls back to definitions only.
			return retrieveAddDocAttributes(conn);
		}
		return retrieveAddAttributes(conn, document, false);
	}
	
	// ||
	// retrieval of all document related additional attributes
	// ||
	public static final Vector retrieveAddDocAttributes ( Connection conn ) throws SQLException {
		// The new VKCDocument is a type marker only; its id is never read.
		return retrieveAddAttributes(conn, new VKCDocument(), true);
	}
	
	// ||
	// returns a vector of available additional document attributes
	// ||
	public static final Vector getAllAddDocAttributes () throws DBException {
		Connection conn = null;
		try {
			// Each call opens its own connection, and the finally block closes it.
			conn = WebShare.database.getConnection();
			// Passing null selects definitions only, without values.
			return retrieveAddDocAttributes(conn, null);
		} catch(Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while retrieving document additional attributes!", e);
			// This is only a read, so there is no commit or rollback; the failure is logged and
			// wrapped.
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// returns a vector of available additional category attributes
	// ||
	public static final Vector getAllAddCatAttributes () throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return retrieveAddCatAttributes(conn, null);
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while retrieving category additional attributes!", e);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// delete category additional attribute(s)
	// ||
	public static final void deleteAddCatAttribute ( Integer[] attrIds ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			// Every id is deleted on the same connection, and commit runs only after the whole
			// loop, so the batch forms one transaction when the connection is not in auto-commit
			// mode. A null array fails here and is handled below.
			for (int i=0; i < attrIds.length; i++) {
				deleteAddCatAttribute(conn, attrIds[i]);
			}
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while deleting category additional attributes!", e);
			// Rolls back before rethrowing so that partial deletions are not committed.
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// delete category additional attribute
	// ||
	public static final void deleteAddCatAttribute ( Integer attrId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			// Deletes the attribute's values first, then its definition, before the single commit.
			deleteAddCatAttribute(conn, attrId);
			conn.commit();
		} catch(Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while deleting category additional attribute!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// delete category additional attribute (w/o commit)
	// ||
	public static final void deleteAddCatAttribute ( Connection conn, Integer attrId ) throws SQLException {
		// || table: addcatattrvalues
		DBHelper.deleteEntry(conn, "AddCatAttrValues", "catAttrId", attrId);
		// || table: addcatattrs
		DBHelper.deleteEntry(conn, "AddCatAttrs", "catAttrId", attrId);
	}
	
	// ||
	// delete doc additional attribute(s)
	// ||
	public static final void deleteAddDocAttribute ( Integer[] attrIds ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			// Same pattern as the category batch: all deletions, then one commit.
			for(int i=0; i < attrIds.length; i++) {
				deleteAddDocAttribute(conn, attrIds[i]);
			}
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while deleting document additional attributes!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// delete doc additional attribute
	// ||
	public static final void deleteAddDocAttribute ( Integer attrId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			deleteAddDocAttribute(conn, attrId);
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while deleting document additional attribute!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// delete doc additional attribute (w/o commit)
	// ||
	public static final void deleteAddDocAttribute ( Connection conn, Integer attrId ) throws SQLException {
		// || table: adddocattrvalues
		DBHelper.deleteEntry(conn, "AddDocAttrValues", "docAttrId", attrId);
		// || table: adddocattrs
		DBHelper.deleteEntry(conn, "AddDocAttrs", "docAttrId", attrId);
	}
	
	// ||
	// save category additional attributes
	// ||
	public static final void saveAddCatAttribute ( List attributes ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			// Every element must be a VKCAddAttribute; null elements are skipped by the helper.
			for (int i =0; i < attributes.size(); i++) {
				VKCAddAttribute attribute = (VKCAddAttribute)attributes.get(i);
				saveAddCatAttribute(conn, attribute);
			}
			// Commits all inserts and updates together; a failure on any element rolls back the
			// whole list.
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while saving category additional attributes!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// save category additional attribute
	// ||
	public static final void saveAddCatAttribute ( VKCAddAttribute attribute ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			// The Connection overload may assign a new id to the attribute before this commit.
			saveAddCatAttribute(conn, attribute);
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while saving category additional attribute!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// save category additional attribute (utilities)
	// ||
	public static final void saveAddCatAttribute ( Connection conn, VKCAddAttribute attribute ) throws DBException {
		// || nothing to save
		if (attribute == null) { return; }
		// Upsert: if a definition row with this id exists it is updated, otherwise a new id is
		// assigned and a row is inserted.
		PreparedStatement pStmt = null;
		try {
			// || existing attribute: update, otherwise insert
			if (DBHelper.existsEntry(conn, "addCatAttrs", "catAttrId", attribute.getAttrId())) {
				String str = "UPDATE addCatAttrs SET name = ?, description = ?, allowNull = ?, defaultValue = ? WHERE catAttrId = ?";
				pStmt = conn.prepareStatement(str);
				pStmt.setString(1, attribute.getName());
				pStmt.setString(2, attribute.getDescription());
				// allowNull is stored only as 1 or SQL NULL. For example, 0 or 2 becomes NULL and
				// reads back as 0.
				if (attribute.getAllowNull() != null && attribute.getAllowNull().intValue() == 1) {
					pStmt.setInt(3, attribute.getAllowNull().intValue());
				} else {
					pStmt.setNull(3, Types.INTEGER);
				}
				pStmt.setString(4, attribute.getDefaultValue());
				pStmt.setInt(5, attribute.getAttrId().intValue());
			} else {
				// The new id from DBHelper.getNewId is written back into the attribute so the
				// caller sees it. This also replaces an id that was set but had no matching row.
				attribute.setAttrId(DBHelper.getNewId(conn, "addCatAttrs", "catAttrId"));
				String str = "INSERT INTO addCatAttrs ( catAttrId, name, description, allowNull, defaultValue ) values ( ?, ?, ?, ?, ? )";
				pStmt = conn.prepareStatement(str);
				pStmt.setInt(1, attribute.getAttrId().intValue());
				pStmt.setString(2, attribute.getName());
				pStmt.setString(3, attribute.getDescription());
				// Same rule as the update branch: only 1 is stored, and anything else becomes
				// NULL.
				if (attribute.getAllowNull() != null && attribute.getAllowNull().intValue() == 1) {
					pStmt.setInt(4, attribute.getAllowNull().intValue());
				} else {
					pStmt.setNull(4, Types.INTEGER);
				}
				pStmt.setString(5, attribute.getDefaultValue());
			}
			// Exactly one statement runs, whichever branch prepared it.
			pStmt.executeUpdate();
		} catch (Exception ex) {
			// Wrapped without logging here; the committing overloads log before rethrowing.
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
		}
	}
	
	// ||
	// save doc additional attributes
	// ||
	public static final void saveAddDocAttribute ( List attributes ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			for (int i =0; i < attributes.size(); i++) {
				VKCAddAttribute attribute = (VKCAddAttribute)attributes.get(i);
				// Each attribute is upserted on the shared connection, and the commit follows the
				// loop.
				saveAddDocAttribute(conn, attribute);
			}
			conn.commit();
		} catch(Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while saving document additional attributes!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// save doc additional attribute
	// ||
	public static final void saveAddDocAttribute ( VKCAddAttribute attribute ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			// The Connection overload may assign a new id to the attribute before this commit.
			saveAddDocAttribute(conn, attribute);
			conn.commit();
		} catch(Exception e) {
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1",
				"Error occured while saving document additional attribute!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// save doc additional attribute (utilities)
	// ||
	public static final void saveAddDocAttribute ( Connection conn, VKCAddAttribute attribute ) throws DBException {
		// || nothing to save
		if (attribute == null) { return; }
		PreparedStatement pStmt = null;
		try {
			// || existing attribute: update, otherwise insert
			if (DBHelper.existsEntry(conn, "addDocAttrs", "docAttrId", attribute.getAttrId())) {
				// Document counterpart of the category upsert, keyed by docAttrId in addDocAttrs.
				String str = "UPDATE addDocAttrs SET name = ?, description = ?, allowNull = ?, defaultValue = ? WHERE docAttrId = ?";
				pStmt = conn.prepareStatement(str);
				pStmt.setString(1, attribute.getName());
				pStmt.setString(2, attribute.getDescription());
				// allowNull is stored only as 1 or SQL NULL, and reads back as 1 or 0.
				if (attribute.getAllowNull() != null && attribute.getAllowNull().intValue() == 1) {
					pStmt.setInt(3, attribute.getAllowNull().intValue());
				} else {
					pStmt.setNull(3, Types.INTEGER);
				}
				pStmt.setString(4, attribute.getDefaultValue());
				pStmt.setInt(5, attribute.getAttrId().intValue());
			} else {
				// Assigns and stores back a fresh docAttrId before inserting.
				attribute.setAttrId(DBHelper.getNewId(conn, "addDocAttrs", "docAttrId"));
				String str = "INSERT INTO addDocAttrs ( docAttrId, name, description, allowNull, defaultValue ) values ( ?, ?, ?, ?, ? )";
				pStmt = conn.prepareStatement(str);
				pStmt.setInt(1, attribute.getAttrId().intValue());
				pStmt.setString(2, attribute.getName());
				pStmt.setString(3, attribute.getDescription());
				if (attribute.getAllowNull() != null && attribute.getAllowNull().intValue() == 1) {
					pStmt.setInt(4, attribute.getAllowNull().intValue());
				} else {
					pStmt.setNull(4, Types.INTEGER);
				}
				pStmt.setString(5, attribute.getDefaultValue());
			}
			// Runs the update or insert prepared above; the statement is closed in finally on
			// every path.
			pStmt.executeUpdate();
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
		}
	}
	
} // end class
