/*
 * Reads and writes access control lists as rows of the CategoryAcls table, and per-category
 * default lists as rows of DefaultCatAcls, turning them into VKCAcl objects holding VKCAclEntry,
 * VKCAclType and VKCPermission objects and back. Most operations come in pairs: an overload that
 * takes a connection from WebShare.database, delegates, commits writes, rolls back and logs on
 * failure, and closes the connection; and a connection overload that never commits, so callers can
 * group several steps in one transaction. Saving replaces all rows of an ACL id by deleting and
 * then inserting. Default lists can be looked up by climbing the category parent chain. Failures
 * are rethrown wrapped in DBException.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.AccessorPermPair;
import vkc.security.VKCAcl;
import vkc.view.WebShare;

public class VKCAclSerializer {
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private VKCAclSerializer() {
		
	}
	
	/**
	 * Saves an ACL-Object into the database.
	 * If the given ACL has already  an Id, it is deleted
	 * from the database and replaced with the new given ACL.
	 *
	 */
	public final static void saveAcl(VKCAcl acl) throws DBException {
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			// Delete and inserts run on this one connection, so the commit below makes the
			// replacement atomic and the rollback in the catch undoes a partly written ACL.
			saveAcl(acl, conn);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
					"Error while saving ACL: \n"+acl, e);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Saves an ACL to the database using the given connection.
	 * If the given ACL has already an aclId,
	 * it is deleted from and replaced with the given ACL.
	 * Important: You have to commit the given connection!
	 * @param acl
	 * @param conn
	 * @throws DBException
	 */
	public final static void saveAcl(VKCAcl acl, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		
		try {
			// Without an id a fresh one is drawn from ACLIDS. With an id, all existing rows for it
			// are removed first, so the inserts below replace the stored entries rather than
			// adding to them. An ACL with no entries ends up with no rows at all.
			if (acl.getAclId() == null) {
				acl.setAclId(DBHelper.getNewId(conn, "ACLIDS", "aclId"));
			}
			else {
				deleteAcl(acl, conn);
			}
			
			String stmt = " INSERT INTO CategoryAcls ( "
					+ "aclEntryId, aclId, aclTypeId, accessorId, permissionId, created, creatorId ) "
					+ " VALUES ( ?, ?, ?, ?, ?, ?, ? )";
		
			// One statement is prepared and reused for every entry; each iteration overwrites all
			// seven parameters before executing.
			pStmt = conn.prepareStatement(stmt);
			
			Enumeration e = acl.getAclEntries().elements();
			
			while (e.hasMoreElements()) {
				VKCAclEntry catAcl = (VKCAclEntry) e.nextElement();
				// Every entry gets a new aclEntryId on each save, even if it already had one,
				// because its old row was just deleted; callers must not hold on to entry ids
				// across saves.
				catAcl.setAclEntryId(DBHelper.getNewId(conn, "CategoryAcls", "aclEntryId"));
				// An existing creation time is kept, so re-saving an ACL preserves when each entry
				// was first created; only entries without one get the current time.
				if (catAcl.getCreated() == null) {
					catAcl.setCreated(new Timestamp(System.currentTimeMillis()));
				}
				pStmt.setInt(1, catAcl.getAclEntryId());
				pStmt.setInt(2, acl.getAclId());
				// Each entry must have an ACL type and a permission set; a missing one throws a
				// NullPointerException, which surfaces as DBException.
				pStmt.setInt(3, catAcl.getAclType().getAclTypeId());
				pStmt.setInt(4, catAcl.getAccessorId());
				pStmt.setInt(5, catAcl.getPermission().getPermissionId());
				pStmt.setTimestamp(6, catAcl.getCreated());
				pStmt.setInt(7, catAcl.getCreatorId());
				pStmt.execute();
			}
		} catch (Exception e) {
			// No rollback happens here; with this overload the caller owns the connection and must
			// roll back itself.
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
	}

	/**
	 * Deletes an ACL-Object from the database. 
	 */
	public final static void deleteAcl(VKCAcl acl) throws DBException {
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			deleteAcl(acl, conn);
			// Clearing the id after the delete makes a later saveAcl allocate a new id instead of
			// deleting again.
			acl.setAclId(null);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
					"Error while saving ACL: \n"+acl, e);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Deletes an ACL-Object from the database using the given connection.
	 * Important: You have to commit the given connection!
	 * @param acl
	 * @param conn
	 * @throws DBException
	 */
	public final static void deleteAcl(VKCAcl acl, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		
		try {
			pStmt = conn.prepareStatement(
					"DELETE FROM CategoryAcls WHERE aclId = ?");
			// The id is unboxed to int, so an ACL without an id fails here and is reported as
			// DBException. Only CategoryAcls rows go; a Categories row that refers to this id is
			// left untouched.
			pStmt.setInt(1, acl.getAclId());
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
	}
	
	/**
	 * Tries to retrieve an ACL from the database.
	 * @param aclId
	 * @return Filled ACL-Object, null if aclId == null
	 * @throws DBException
	 */
	public final static VKCAcl retrieveAcl(Integer aclId) throws DBException {
		// A null id returns null without opening a connection.
		if (aclId == null) {
			return null;
		}
		else {
			Connection conn = null;
			try {
				conn = WebShare.database.getConnection();
				return retrieveAcl(aclId, conn);
			} catch (Exception e) {
				VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
						"Error retrieving Acl ID="+aclId, e);
				throw new DBException(e);
			}
			finally {
				DBHelper.close(conn);
			}
		}
	}
	
	/**
	 * Builds the ACL from an inner join, so entries whose permission or ACL type row is missing
	 * are left out. An id with no rows still yields a non-null, empty ACL carrying that id. The
	 * caller owns and closes the connection.
	 */
	public final static VKCAcl retrieveAcl (Integer aclId, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement =
				"SELECT categoryacls.aclEntryId, categoryacls.aclId, "
				+ "      acltypes.aclTypeId, acltypes.name, acltypes.rank, acltypes.description, "
				+ "      categoryacls.accessorId, "
				+ "      permissions.permissionId, permissions.context, permissions.token, permissions.numvalue, permissions.printstring, permissions.description as perm_descr, "
				+ "      categoryacls.created, categoryacls.creatorId "
				+ " FROM categoryacls, permissions, acltypes"
				+ " WHERE categoryacls.aclid = ?"
				+ "   AND categoryacls.permissionId = permissions.permissionId"
				+ "   AND categoryacls.aclTypeId = acltypes.aclTypeId";
			
			pStmt = conn.prepareStatement(sqlStatement);
			pStmt.setInt(1, aclId);			
			
			rs = pStmt.executeQuery();
			
			VKCAcl acl = new VKCAcl();
			acl.setAclId(aclId);
			
			while (rs.next()) {
				VKCAclEntry catAcl = new VKCAclEntry();
				VKCAclType aclType = new VKCAclType();
				VKCPermission perm = new VKCPermission(); 
				
				// getInt returns 0 for SQL NULL, so a NULL column becomes 0 here rather than null.
				catAcl.setAclEntryId(new Integer(rs.getInt("aclEntryId")));
				catAcl.setAclId(new Integer(rs.getInt("aclId")));
				
				aclType.setAclTypeId(new Integer(rs.getInt("aclTypeId")));
				aclType.setName(rs.getString("name"));
				aclType.setRank(new Integer(rs.getInt("rank")));
				aclType.setDescription(rs.getString("description"));
				catAcl.setAclType(aclType);
				
				catAcl.setAccessorId(new Integer(rs.getInt("accessorId")));
				
				perm.setPermissionId(new Integer(rs.getInt("permissionId")));
				perm.setPrintstring(rs.getString("printstring"));
				perm.setNumvalue(new Integer(rs.getInt("numvalue")));
				// Only the first character of the token column is kept; a NULL or empty token
				// makes the whole retrieval fail.
				perm.setToken(rs.getString("token").charAt(0));
				perm.setContext(rs.getString("context"));
				perm.setDescription(rs.getString("perm_descr"));
				catAcl.setPermission(perm);
				
				catAcl.setCreated(rs.getTimestamp("created"));
				catAcl.setCreatorId(new Integer(rs.getInt("creatorId")));
				acl.addAclEntry(catAcl);
			}
			return acl;
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	/**
	 * Same as the two-argument overload with no ACL type filter.
	 */
	public final static List retrieveAccessorPermList (Integer aclId) throws DBException {
		if (aclId == null) {
			return null;
		} else {
			Connection conn = null;
			try {
				conn = WebShare.database.getConnection();
				return retrieveAccessorPermList(aclId, null, conn);
			} catch (Exception e) {
				VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
						"Error retrieving Acl ID="+aclId, e);
				throw new DBException(e);
			}
			finally {
				DBHelper.close(conn);
			}
		}
	}
	
	public final static List retrieveAccessorPermList (Integer aclId, Integer aclTypeId) throws DBException {
		if (aclId == null) {
			return null;
		} else {
			Connection conn = null;
			try {
				conn = WebShare.database.getConnection();
				return retrieveAccessorPermList(aclId, aclTypeId, conn);
			} catch (Exception e) {
				VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
						"Error retrieving Acl ID="+aclId, e);
				throw new DBException(e);
			}
			finally {
				DBHelper.close(conn);
			}
		}
	}
	
	/**
	 * Works in two passes: first the distinct accessor/ACL type pairs of the ACL, then one query
	 * per pair collecting that pair's permission tokens into a string. For example rows (accessor
	 * 7, type 1, token r) and (7, 1, w) give one pair with token string "rw". The query has no
	 * ORDER BY, so character order follows whatever order the database returns.
	 */
	public final static List retrieveAccessorPermList (Integer aclId, Integer aclTypeId, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		PreparedStatement pStmt2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		
		List accessorPermList = new ArrayList();
		
		try {
			String sqlStatement =
				"SELECT DISTINCT categoryAcls.accessorId, categoryAcls.aclTypeId "
				+ "          FROM categoryAcls "
				+ "         WHERE categoryAcls.aclid = ?";

			// The extra condition and the binding of parameter 2 below must stay in step; both
			// depend only on whether aclTypeId is null.
			if (aclTypeId != null) {
				sqlStatement = sqlStatement + " AND aclTypeId = ?";				
			}

			pStmt = conn.prepareStatement(sqlStatement);
			pStmt.setInt(1, aclId);
			if (aclTypeId != null) {
				pStmt.setInt(2, aclTypeId.intValue());				
			}
			
			rs = pStmt.executeQuery();
			
			while (rs.next()) {
				AccessorPermPair app = new AccessorPermPair();
				app.setAclTypeId(new Integer(rs.getInt("aclTypeId")));
				app.setAccessorId(new Integer(rs.getInt("accessorId")));
				accessorPermList.add(app);
			}
			
			Iterator iter = accessorPermList.iterator();
			
			while (iter.hasNext()) {
				AccessorPermPair app = (AccessorPermPair) iter.next();
				
				sqlStatement = "SELECT permissions.token FROM categoryAcls, permissions WHERE categoryAcls.aclId = ? AND categoryAcls.accessorId = ? AND categoryAcls.aclTypeId = ? AND categoryAcls.permissionId = permissions.permissionId ";
				// Releases the previous pass's result set and statement before preparing a new
				// one, so at most one of each is open; the last pair is closed in the finally
				// block.
				DBHelper.close(rs2);
				DBHelper.close(pStmt2);
				pStmt2 = conn.prepareStatement(sqlStatement);
				pStmt2.setInt (1, aclId.intValue());
				pStmt2.setInt (2, app.getAccessorId().intValue());
				pStmt2.setInt (3, app.getAclTypeId().intValue());
			
				rs2 = pStmt2.executeQuery();
				// Stays empty when the pair has no matching permission rows, giving an empty
				// string and an empty char array.
				String tokenString = "";
				
				while (rs2.next()) {
					tokenString = tokenString + rs2.getString("token").charAt(0);
				}
				app.setPermTokenString(tokenString);
				// Both fields hold the same tokens, once as a string and once as characters.
				app.setPermTokenList(tokenString.toCharArray());
			}
			return accessorPermList;
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(rs2);
			DBHelper.close(pStmt);
			DBHelper.close(pStmt2);
		}		
	}
	
	/**
	 * Tries to lookup an ACL by the Category in which it belongs to
	 * @param categoryId
	 * @return null if none was found.
	 * @throws DBException
	 */
	public final static VKCAcl getAclByCategoryId(Integer categoryId) throws DBException {
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			// Unlike the other convenience methods, failures here are wrapped but not logged.
			return getAclByCategoryId(categoryId, conn);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	public final static VKCAcl getAclByCategoryId(Integer categoryId, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			// categoryId is unboxed, so a null id fails with DBException.
			pStmt = conn.prepareStatement("SELECT aclId FROM Categories WHERE categoryId = ?");
			pStmt.setInt(1, categoryId);
			rs = pStmt.executeQuery();
			
			// Returns null only when no Categories row exists. A row whose aclId is NULL reads as
			// 0, and retrieveAcl then returns an empty ACL with id 0.
			if (rs.next()) {
				return retrieveAcl(new Integer(rs.getInt("aclId")), conn);
			}
			else {
				return null;
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	/**
	 * Saves a Default-ACL to the database. These Default-ACLs are
	 * used as default ACLs for new categories, so that the right
	 * settings are already there at the beginning of a category's
	 * lifetime.
	 * @param acl
	 * @param conn
	 * @throws DBException
	 */
	public final static void saveDefaultAcl(VKCAcl acl, Connection conn) throws DBException {
		// Default rows are keyed by startCatId, which takes the ACL id. getDefaultCatAcl sets that
		// id to the category id, so saving a retrieved default ACL back replaces that category's
		// defaults. Without an id, a new one from ACLIDS becomes the startCatId. Like saveAcl, it
		// deletes then inserts, and the caller must commit.
		PreparedStatement pStmt = null;
		
		try {
			Vector aclEntries = acl.getAclEntries();
			if (acl.getAclId() == null) {
				acl.setAclId(DBHelper.getNewId(conn, "ACLIDS", "aclId"));
			}
			else {
				// Old Entries have to be deleted.
				pStmt = conn.prepareStatement("DELETE FROM DefaultCatAcls WHERE StartCatId = ?");
				pStmt.setInt(1, acl.getAclId());				
				pStmt.execute();
			}
			
			String stmt = " INSERT INTO DefaultCatAcls ( "
					+ "aclEntryId, startCatId, aclTypeId, accessorId, permissionId, created, creatorId ) "
					+ " VALUES ( ?, ?, ?, ?, ?, ?, ? )";
			// Releases the DELETE statement, if one was prepared, before the variable is reused
			// for the INSERT.
			DBHelper.close(pStmt);
			pStmt = conn.prepareStatement(stmt);
			Iterator iter = aclEntries.iterator();
			while (iter.hasNext()) {
				VKCAclEntry catAcl = (VKCAclEntry) iter.next();
				// Entry ids are drawn from DefaultCatAcls, separate from the ids used for
				// CategoryAcls.
				catAcl.setAclEntryId(DBHelper.getNewId(conn, "DefaultCatAcls", "aclEntryId"));
				
				pStmt.setInt(1, catAcl.getAclEntryId());
				pStmt.setInt(2, acl.getAclId());
				pStmt.setInt(3, catAcl.getAclType().getAclTypeId());
				pStmt.setInt(4, catAcl.getAccessorId());
				pStmt.setInt(5, catAcl.getPermission().getPermissionId());
				// Unlike saveAcl, the creation time is always the current time; the entries' own
				// created values are neither read nor updated.
				pStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pStmt.setInt(7, catAcl.getCreatorId());
				pStmt.execute();
			}
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
		}
	}
	
	public final static void saveDefaultAcl(VKCAcl acl) throws DBException {
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			saveDefaultAcl(acl, conn);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
					"Error while saving Default-ACL: \n"+acl, e);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Retrieves the Default-ACL of the given category. If the category
	 * has none and searchParentCategories is set, its parent categories
	 * are searched instead.
	 * @param user if given, becomes creator of all entries and owner of
	 * 			the entries of ACL type 5
	 * @param parentCategory
	 * @param searchParentCategories
	 * @return The Default-ACL found; null if the category has none and
	 * 			parent categories are not searched
	 * @throws DBException
	 */
	public final static VKCAcl getDefaultCatAcl(VKCUser user, VKCCategory parentCategory, boolean searchParentCategories) throws DBException {
		Connection conn = null;
		
		try {			
			conn = WebShare.database.getConnection();
			return getDefaultCatAcl(conn, user, parentCategory, searchParentCategories);
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCAclSerializer.class, "1", 
					"Error retrieving DefaultACL for Category-ID: "+parentCategory.getCategoryId(), e);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}	
	}
	
	/**
	 * Recursive worker. Category 1 is treated as the root: its defaults are read without the
	 * existence check, which ends the climb. Example: categories 12, 4 and 1, each the parent of
	 * the one before, with defaults only on 1. A call for 12 with searching on recurses to 4, then
	 * to 1, and returns the root's rows with ACL id 1.
	 */
	private final static VKCAcl getDefaultCatAcl(Connection conn, VKCUser user, VKCCategory parentCategory, boolean searchParentCategories) throws DBException {
		PreparedStatement pStmt = null;
		PreparedStatement pStmt2 = null;
		PreparedStatement pStmt3 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		
		// Unboxed once; when the parent lookup fails, this local is reassigned to 1 while
		// parentCategory stays unchanged.
		int categoryId = parentCategory.getCategoryId();
		boolean hasDefaultCatAcl;
		
		try {
			if (categoryId != 1) {
				pStmt3 = conn.prepareStatement("SELECT Count(*) AS HasDefaultCatAcl FROM defaultcatacls WHERE defaultcatacls.startcatid = ?");
				pStmt3.setInt(1, categoryId);
				rs3 = pStmt3.executeQuery();
				
				if (rs3.next()) {
					// Any count above zero means the category has its own defaults.
					hasDefaultCatAcl = ((rs3.getInt("HasDefaultCatAcl") == 0) ? false : true);
				} else {
					hasDefaultCatAcl = false;
				}
				
				if (!hasDefaultCatAcl) {
					if (!searchParentCategories) {
						return null;
					}
					
					VKCCategory parentParentCategory;
					try {
						// Each call climbs one level and reuses the same connection; it stops at
						// the first category that has defaults or at category 1.
						parentParentCategory = VKCCategorySerializer.retrieveCategory(parentCategory.getParentCategoryId());
						return getDefaultCatAcl(conn, user, parentParentCategory, true);
					} catch (DBException e) {
						VKCLogManager.errorLog(VKCAclSerializer.class, "", "getDefaultAcl: Error retrieving parent category of category "+categoryId, e);
						// Falls through to read the root's rows, but the ACL id set below still
						// comes from parentCategory, so the result carries the original category's
						// id.
						categoryId = 1; // We use the defaults of the root category, no choice...
					}
				}
			}
			
			String sqlStatement =
				"SELECT defaultcatacls.aclTypeId, defaultcatacls.accessorId, defaultcatacls.permissionId, defaultcatacls.creatorid, "
				+ "      acltypes.aclTypeId, acltypes.name, acltypes.rank, acltypes.description, "
				+ "      permissions.permissionId, permissions.context, permissions.token, permissions.numvalue, "
				+ "permissions.printstring, permissions.description as perm_descr "
				+ "  FROM defaultcatacls, permissions, acltypes"
				+ " WHERE defaultcatacls.startcatid = ?"
				+ "   AND defaultcatacls.permissionId = permissions.permissionId"
				+ "   AND defaultcatacls.aclTypeId = acltypes.aclTypeId";
			
			String sqlStatement2 = 
					"SELECT name, rank, description FROM acltypes WHERE acltypeid = ?";
			
			boolean replaceOwner = (user != null);
			
			pStmt = conn.prepareStatement(sqlStatement);
			pStmt.setInt(1, categoryId);

			pStmt2 = conn.prepareStatement(sqlStatement2);
			// ACL type 1 is looked up once and its single row reused for every replaced entry. If
			// that row is missing, reading it fails only when a replacement actually happens.
			pStmt2.setInt(1, 1);

			rs = pStmt.executeQuery();
			rs2 = pStmt2.executeQuery();
			rs2.next(); // Type information of ACL type 1, used for replaced owner entries
			
			VKCAcl acl = new VKCAcl();
			// Default entries get no creation time; saveAcl fills in the current time when such an
			// ACL is later saved.
			acl.setAclId(parentCategory.getCategoryId()); // For default ACLs, set the Id of the category this dACL belongs to as ACL-Id
			
			while (rs.next()) {
				VKCAclEntry catAcl = new VKCAclEntry();
				VKCAclType aclType = new VKCAclType();
				VKCPermission perm = new VKCPermission(); 
				
				int aclTypeId = rs.getInt("aclTypeId");
				
				// With a user given, entries of ACL type 5 become entries of type 1 for that user
				aclType.setAclTypeId(new Integer(((aclTypeId == 5) && replaceOwner) ? 1 : aclTypeId ));
				aclType.setName(((aclTypeId == 5) && replaceOwner) ? rs2.getString("name") : rs.getString("name"));
				aclType.setRank(new Integer(((aclTypeId == 5) && replaceOwner) ? rs2.getInt("rank") : rs.getInt("rank")));
				aclType.setDescription(((aclTypeId == 5) && replaceOwner) ? rs2.getString("description") : rs.getString("description"));
				catAcl.setAclType(aclType);
				
				catAcl.setAccessorId(new Integer(((aclTypeId == 5) && replaceOwner) ? user.getUserId().intValue() : rs.getInt("accessorId")));
				perm.setPermissionId(new Integer(rs.getInt("permissionId")));
				perm.setPrintstring(rs.getString("printstring"));
				perm.setNumvalue(new Integer(rs.getInt("numvalue")));
				perm.setToken(rs.getString("token").charAt(0));
				perm.setContext(rs.getString("context"));
				perm.setDescription(rs.getString("perm_descr"));
				catAcl.setPermission(perm);
				
				// A given user becomes creator of every entry; otherwise the stored creator id is
				// kept.
				if (user != null) {	
					catAcl.setCreatorId(user.getUserId());					
				} else {
					catAcl.setCreatorId(new Integer(rs.getInt("creatorid")));
				}
				
				catAcl.setAclId(acl.getAclId());
				// After type 5 entries are replaced, several rows can map to the same entry;
				// VKCAcl.contains decides what counts as already present, and such entries are
				// added only once.
				if (!acl.contains(catAcl)) {
					acl.addAclEntry(catAcl);
				}
			}
			return acl;
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(rs2);
			DBHelper.close(rs3);
			DBHelper.close(pStmt);
			DBHelper.close(pStmt2);
			DBHelper.close(pStmt3);
		}
	}
}
