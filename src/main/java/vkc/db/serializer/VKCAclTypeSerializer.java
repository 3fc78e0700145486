/*
 * Loads every row of the acltypes table into a raw HashMap of VKCAclType objects keyed by name.
 * The no-argument overload borrows a connection from WebShare.database and closes it in finally,
 * while the Connection overload leaves that connection to its caller. Any failure is wrapped in
 * DBException.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import vkc.db.entities.VKCAclType;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCAclTypeSerializer {
	/**
	 * The private constructor blocks instantiation, so the static methods are the only entry
	 * points.
	 */
	private VKCAclTypeSerializer () {
		
	}
	
	public final static HashMap retrieveAclTypes() throws DBException {
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			return retrieveAclTypes(conn);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Retrieves all ACL types from the database.
	 * @return HashMap containing all Acl Types (names as key)
	 * @throws DBException
	 */
	public final static HashMap retrieveAclTypes(Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			pStmt = conn.prepareStatement("SELECT acltypeid, name, rank, description FROM acltypes");			
			rs = pStmt.executeQuery();
			HashMap allAclTypes = new HashMap();
			
			while (rs.next()) {
				VKCAclType aclType = new VKCAclType();
				
				// getInt returns 0 for SQL NULL, so a null id or rank becomes 0, not null.
				aclType.setAclTypeId(new Integer(rs.getInt("acltypeid")));
				aclType.setName(rs.getString("name"));
				aclType.setRank(new Integer(rs.getInt("rank")));
				aclType.setDescription(rs.getString("description"));
				
				// Rows sharing a name overwrite each other, and with no ORDER BY the surviving row
				// is whichever the database returns last.
				allAclTypes.put(aclType.getName(), aclType);
			}
			
			return allAclTypes;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			// The result set is closed before the statement that produced it.
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
}
