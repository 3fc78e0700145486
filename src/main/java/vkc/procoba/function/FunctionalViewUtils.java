/*
 * Collects the functional views a user may read: the child categories of the configured root that
 * are not flagged deleted, ordered by name, each kept only when its ACL grants the user read
 * access. Each kept row becomes a FunctionalViewInfo, and all JDBC resources are opened and closed
 * within one call.
 */
package vkc.procoba.function;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.security.VKCAcl;
import vkc.view.WebShare;

public class FunctionalViewUtils{

	private FunctionalViewUtils(){}

	/*Gets the FunctionalViewInfo objects. For restricting the access, expects user information as parameter.*/
	public static final List getFunctionalViewInfos(VKCUser user) throws DBException{
		Connection conn=null;
		PreparedStatement pStmt=null;
		ResultSet rs=null;

		List infos=new java.util.ArrayList();

		try{
			Integer rootId=WebShare.getCategorySettings().getFunctionalViewRootId();

			// A root id of zero or less yields an empty list without opening a connection.
			if (rootId.intValue()>0){

				conn=WebShare.database.getConnection();
				pStmt=conn.prepareStatement("SELECT NAME, CATEGORYID, ACLID from CATEGORIES WHERE PARENTCATEGORYID = ? AND flag <> ? ORDER BY NAME ASC");
				pStmt.setInt(1, rootId.intValue());
				pStmt.setInt(2, vkc.db.entities.VKCCategory.FLAG_DELETED);
				rs=pStmt.executeQuery();
				while (rs.next()){
					VKCAcl acl=vkc.db.serializer.VKCAclSerializer.retrieveAcl(new Integer(rs.getInt("ACLID")), conn);
					if (vkc.security.PermissionManager.hasPermission(acl, user, 'r')){
						FunctionalViewInfo info=new FunctionalViewInfo();
						info.setCategoryId(new Integer(rs.getInt("CATEGORYID")));
						info.setName(rs.getString("NAME"));

						infos.add(info);
					}
				}
			}

		}         
		catch (Exception e){
			// Any failure, including a null root id or an ACL lookup error, is rethrown as
			// DBException.
			throw new DBException(e);
		}
		finally{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
		return infos;
	}
}
