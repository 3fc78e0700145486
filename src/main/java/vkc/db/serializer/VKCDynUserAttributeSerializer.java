/*
 * Saves and loads a user's dynamic attributes as rows of dynuserattrvalues, each holding a name, a
 * string value and an authorization number. A save deletes all of the user's rows and then inserts
 * the given list, so it replaces the user's set rather than merging into it. Public methods borrow
 * a connection from WebShare.database; the connection overload leaves commit and close to the
 * caller.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

public class VKCDynUserAttributeSerializer {

	private VKCDynUserAttributeSerializer()
	{;}
	
	/**
	 * The caller owns conn and the commit. A null list does nothing; otherwise all the user's rows
	 * are deleted before each attribute is inserted, so an empty list just clears them. Failures
	 * are logged and rethrown as an unchecked RuntimeException.
	 */
	public static final void saveDynUserAttributes(Connection conn, List dynaAttributes,
												   Integer userId) { 
		PreparedStatement pStmt1 = null;
		PreparedStatement pStmt2 = null;
		String sqlStmt = null;
		try {
			// if dynaAttributes are null do nothing
			if ( dynaAttributes != null )
			{
				// first delete
				sqlStmt =	"DELETE FROM dynuserattrvalues " +
			 				"WHERE userId = ?";
				pStmt1 = conn.prepareStatement( sqlStmt );
				pStmt1.setInt( 1, userId.intValue() );
				pStmt1.execute();
				// then insert
				sqlStmt = 	"INSERT INTO dynuserattrvalues (userId, userattrid, name, " +
							" valuestring, autorization ) VALUES (?, ?, ?, ?, ?)";
				pStmt2 = conn.prepareStatement( sqlStmt );
				if ( dynaAttributes.size() > 0 )
				{
					for (int i = 0; i < dynaAttributes.size(); i++) {
						
						VKCDynUserAttribute addAttr = (VKCDynUserAttribute)dynaAttributes.get(i);
						// A fresh userattrid is fetched for each attribute and stored back into
						// the object before it is bound, so the passed attributes carry their new
						// ids after the call.
						addAttr.setDynaAttrId(
								DBHelper.getNewId(conn, "dynuserattrvalues", "userattrid") );
						// The inserted userId comes from each attribute, not from the userId
						// parameter used for the delete.
						pStmt2.setInt(1, addAttr.getUserId().intValue() );
						pStmt2.setInt(2, addAttr.getDynaAttrId().intValue() );
						pStmt2.setString(3, addAttr.getName() );
						pStmt2.setString(4, addAttr.getValue() );
						pStmt2.setInt(5, addAttr.getAutorization().intValue() );
						pStmt2.execute();
					}
				}
			}
	    } 
		catch ( Exception ex ) 
		{
			VKCLogManager.errorLog(VKCAddAttributeSerializer.class, "1", 
					"Error occured while save additional attributes!", ex);
			throw new RuntimeException( ex );
	    } 
		finally 
		{
			DBHelper.close(pStmt1);
			DBHelper.close(pStmt2);
	    }		
	}
	
	/**
	 * Returns null, not an empty Vector, for a null userId.
	 */
	public static final Vector retrieveDynUserAttributes( Integer userId ) throws DBException
	{
		if ( userId == null ) return null;
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			return retrieveDynUserAttributes( conn, userId );		}
		catch ( Exception e )
		{
			throw new DBException ( e );
		}
		finally
		{
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Each row becomes an attribute whose userId is set from the argument; no rows gives an empty
	 * Vector.
	 */
	private static final Vector retrieveDynUserAttributes( Connection conn, Integer userId )
		throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try
		{
			pStmt = conn.prepareStatement( "SELECT * FROM DYNUSERATTRVALUES WHERE USERID = ?" );
			pStmt.setInt( 1, userId.intValue() );
			rs = pStmt.executeQuery();
			// used to put all the attributes
			Vector addEntityAttrs = new Vector();
			while ( rs.next() ) {			
					
				VKCDynUserAttribute attr = new VKCDynUserAttribute();
				attr.setDynaAttrId( new Integer( rs.getInt("userattrid"))  );
				attr.setName( rs.getString("name") );
				attr.setValue(rs.getString("valuestring"));
				attr.setAutorization(new Integer( rs.getInt("autorization"))  );
				attr.setUserId( userId );
				addEntityAttrs.add( attr );
								
			}
			return addEntityAttrs;
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	/**
	 * A null list returns before any connection is opened. Commits after the delete and the
	 * inserts, rolls back and logs on failure, and rethrows as DBException.
	 */
	public static void saveDynUserAttributes( List dynaAttributes, Integer userId ) throws DBException
	{
		if ( dynaAttributes == null )
			return;
		Connection conn = null;
		try 
		{
			conn = WebShare.database.getConnection();
			saveDynUserAttributes( conn, dynaAttributes, userId );
			conn.commit();
		}
		catch ( Exception e )
		{
			DBHelper.rollBack(conn);
			VKCLogManager.errorLog ( VKCUserSerializer.class, "1", 
					"Error saving user: " + dynaAttributes, e );
			throw new DBException (e);
		}
		finally
		{
			DBHelper.close(conn);
		}
	}
}
