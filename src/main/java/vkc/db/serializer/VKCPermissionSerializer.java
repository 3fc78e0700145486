package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vkc.db.entities.VKCPermission;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

/**
 * Retrieves the permissions for one context. To store some permission 
 * entries that should be used in several methods of some classes 
 * simultaneously, the returned collections are stored in an internal 
 * static map for later usage.
 */

public class VKCPermissionSerializer {

	/**
	 * This cache is keyed by (context, enabledOnly). Nothing in this class removes or refreshes
	 * entries, so later changes to the permissions table are not seen through getPermissions.
	 */
	private static final Map permissions = new HashMap();
	
	/**
     * Retrieves a sorted String with the permissions (all) of the given context
     * One char represents one permission which is the token of the permission.
     *
     * @param context - the context (e.g. Projects), can be any string
     * @return String - the permissions for the current context
     * @throws DBException
     */
	public static final String retrieveContextPermissionsString(String context) 
	throws DBException {
		// The string keeps the numvalue order of the query, one token char per permission. For
		// example, tokens R, W and D in that order give "RWD".
		return retrieveContextPermissionsString(context, false);
	}
	
	/**
     * Retrieves a sorted String with the permissions of the given context
     * One char represents one permission which is the token of the permission.
     *
     * @param context - the context (e.g. Projects), can be any string
     * @param enabledOnly - if true all permissions except the one with 0 enabled
     * 						are returned
     * @return String - the permissions for the current context
     * @throws DBException
     */
	public static final String retrieveContextPermissionsString(String context, 
																boolean enabledOnly) 
	throws DBException {
		List permList = retrieveContextPermissions(context, enabledOnly);
        // An unknown context yields an empty list and therefore an empty string.
        String permString = "";
        for(Iterator iter = permList.iterator(); iter.hasNext();) {
            VKCPermission perm = (VKCPermission)iter.next();
            permString += perm.getToken();
        }
		return permString;
	}
	
	/**
     * Retrieves all permissions of the given context
     *
     * @param context - the context (e.g. Projects), can be any string
     * @return List - the permission objects of the current context
     * @throws DBException
     */
	public static final List retrieveContextPermissions(String context) 
	throws DBException {
		return retrieveContextPermissions(context, false);
	}
	
	/**
     * Retrieves all permissions of the given context
     *
     * @param context - the context (e.g. Projects), can be any string
     * @param enabledOnly - if true all permissions except the one with 0 enabled
     * 						are returned
     * @return List - the permission objects of the current context
     * @throws DBException
     */
	public static final List retrieveContextPermissions(String context, boolean enabledOnly) 
	throws DBException {
        // Unlike the news methods, this one opens and closes its own connection and cannot join a
        // caller's transaction.
        Connection conn = null;
        PreparedStatement pStmt = null;            
        ResultSet rs = null;
        List allCtxPerms = new ArrayList();

        try {
        	// generieren einer Connection
            conn = WebShare.database.getConnection();

            String sqlStatement = "  SELECT permissionId, context, token, printstring, description, " +
                                "enabled FROM permissions WHERE " +
                                "context = ?";
            
            // With enabledOnly, rows with enabled 0 or below are excluded; without it, all rows
            // are returned.
            if(enabledOnly)
            	sqlStatement += " AND enabled > 0 ";
            
            sqlStatement += " ORDER BY numvalue ASC";

			
            // generiere eine PrepareStatement aus der Sql-Ausdruecke.
            pStmt = conn.prepareStatement(sqlStatement);			
            // setze den ersten Parameter, den Kontext.
            pStmt.setString(1, context);  	
            
            rs = pStmt.executeQuery();	
            VKCPermission ctxPerm;
            while (rs.next()) {
            	ctxPerm = new VKCPermission();
        		ctxPerm.setPermissionId(new Integer(rs.getInt("permissionId")));
        		ctxPerm.setContext(rs.getString("context"));
        		// Only the first character of token is used. A NULL or empty token throws and
        		// fails the whole call as a DBException.
        		ctxPerm.setToken(rs.getString("token").charAt(0));
        		ctxPerm.setPrintstring(rs.getString("printstring"));
        		ctxPerm.setDescription(rs.getString("description"));
        		// enabled is read as text and parsed, so a non-numeric value fails the call.
        		ctxPerm.setEnabled(new Integer(Integer.parseInt(
        				rs.getString("enabled"))));
            	allCtxPerms.add(ctxPerm);
            }
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
        	// freigeben aller zugewiesenen Ressourcen
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
		return allCtxPerms;
	}
	
	/**
	 * Returns a map of all permissions of the given context
	 * If there has been stored a map for the context in the static
	 * map permissions it will be retrieved from there. If not
	 * the map will be retrieved via the method retrieveContextPermissions.
	 * 
	 * @param context The context for which the permissions should be retrieved
	 * 
	 * @return Map Containing the permissions with key ='token' and value = 'VKCPermission'
	 * @throws DBException
	 */
	public static final Map getPermissions(String context) 
	throws DBException {
		return getPermissions(context, false);
	}
	
	/**
	 * Returns a map of all permissions of the given context
	 * If there has been stored a map for the context in the static
	 * map permissions it will be retrieved from there. If not
	 * the map will be retrieved via the method retrieveContextPermissions.
	 * 
	 * @param context The context for which the permissions should be retrieved
	 * @param enabledOnly - indicates whether all or only enabled permissions
	 * 						should be returned.
	 * @return Map Containing the permissions with key ='token' and value = 'VKCPermission'
	 * @throws DBException
	 */
	public static final Map getPermissions(
			String context, boolean enabledOnly) 
	throws DBException {
		// The lock is held during the database query, so concurrent first requests wait and each
		// key is loaded only once.
		synchronized (permissions) {			
			// List equality is by element, so equal (context, flag) pairs find the same entry.
			// ("Projects", true) and ("Projects", false) are cached separately.
			Object key = Arrays.asList(new Object[] {context, Boolean.valueOf(enabledOnly)});
			Map contextPerms = (Map) permissions.get(key); 

			// An empty result is cached as an empty map, so a context with no rows is never
			// queried again.
			if (contextPerms == null) {	
				contextPerms = new HashMap();
				List list = retrieveContextPermissions(context, enabledOnly);
				for (int i=0; i < list.size(); i++) {
					VKCPermission p = (VKCPermission) list.get(i);
					// The key is the token as a one-char String. A duplicate token keeps the row
					// with the higher numvalue, since it is put last.
					contextPerms.put(""+p.getToken(), p);
				}
				permissions.put(key, contextPerms);	
			}
			// The cached map itself is returned, so changes made by a caller affect every later
			// caller.
			return contextPerms;
		}
	}
	
}
