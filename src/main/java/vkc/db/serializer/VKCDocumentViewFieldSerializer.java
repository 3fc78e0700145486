/*
 * Stores and loads which document view fields a user has chosen, and maintains the field
 * definitions they refer to. USERDOCVIEWFIELDS links a user id to field ids, and
 * DOCUMENTVIEWFIELDS holds each field's name, name key and default flag. Most operations come in
 * pairs: a public method that borrows a connection from WebShare.database, and an overload that
 * works on a connection the caller supplies. The borrowing save methods commit on success and roll
 * back, log and throw DBException on failure. The connection overloads never commit or close the
 * connection, so several of them can share one transaction.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import vkc.db.entities.VKCDocumentViewField;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.view.bean.DocumentViewSettings;

public class VKCDocumentViewFieldSerializer 
{
	private VKCDocumentViewFieldSerializer ()
	{;}

	/**
	 * A null userId yields settings with an empty map and opens no connection. Otherwise it
	 * delegates to the connection overload, closes the connection in finally and wraps any failure
	 * in DBException.
	 */
	public static final DocumentViewSettings retrieveDocumentViewSettings ( Integer userId ) throws DBException
	{
		if (userId == null)
		{
			HashMap map = new HashMap();
			DocumentViewSettings view = new DocumentViewSettings();
			view.setDocViewElements(map);
			return view;
		}
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			return retrieveDocumentViewSettings ( userId, conn );
		}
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
	 * The caller owns conn, so only the statement and result set are closed here. It reads the
	 * user's field ids and loads each field through retrieveDocumentViewField on the same
	 * connection, which runs one extra query per linked field.
	 */
	public static DocumentViewSettings retrieveDocumentViewSettings ( Integer userId, Connection conn ) throws SQLException, DBException
	{
		if (userId == null)
		{
			HashMap map = new HashMap();
			DocumentViewSettings view = new DocumentViewSettings();
			view.setDocViewElements(map);
			return view;
		}
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try
		{
			pStmt = conn.prepareStatement( "SELECT * FROM USERDOCVIEWFIELDS WHERE USERID = ?" );
			pStmt.setInt( 1, userId.intValue() );
			rs = pStmt.executeQuery();
			HashMap map = new HashMap();
			while ( rs.next() )
			{
				Integer fieldId = new Integer( rs.getInt( "fieldId" ) );
				VKCDocumentViewField field = retrieveDocumentViewField ( fieldId, conn );
				// The map is keyed by field name, so two linked fields with the same name collapse
				// into one entry, and the later row wins.
				map.put(field.getName(), field );
			}
			DocumentViewSettings view = new DocumentViewSettings();
			view.setDocViewElements(map);
			return view;
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	/**
	 * Commits only after the connection overload returns. Any exception triggers a rollback
	 * attempt, is logged and surfaces as DBException.
	 */
	public static final void saveDocumentViewSettings ( DocumentViewSettings view, Integer userId ) throws DBException
	{
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			saveDocumentViewSettings ( view, userId, conn );
			conn.commit();
		}
		catch ( Exception e )
		{
			DBHelper.rollBack(conn);
			VKCLogManager.errorLog(VKCDocumentViewFieldSerializer.class, "", 
										 "Documentview settings could not be saved!", e);
			throw new DBException ( e );
		}
		finally
		{
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Replaces rather than merges: every link row for the user is deleted first, then one row is
	 * inserted per field in the settings map, so an empty map clears the user's selection. It does
	 * not commit.
	 */
	public static void saveDocumentViewSettings ( DocumentViewSettings view, Integer userId, Connection conn )  throws DBException
	{
		PreparedStatement pStmt = null;
		try
		{
			DBHelper.deleteEntry(conn, "USERDOCVIEWFIELDS", "userId", userId );
			pStmt = conn.prepareStatement("INSERT INTO USERDOCVIEWFIELDS ( entryId, fieldId, userId ) VALUES ( ?, ?, ? )");
			Iterator keys = view.getDocumentViewFields().keySet().iterator();
			while ( keys.hasNext() )
			{
				String fieldKey = (String)keys.next();
				VKCDocumentViewField field = (VKCDocumentViewField)view.getDocumentViewFields().get( fieldKey );
				// Each link row gets its own entry id from DBHelper.getNewId, requested on the
				// same connection before every insert.
				Integer id = DBHelper.getNewId(conn, "USERDOCVIEWFIELDS", "ENTRYID");
				pStmt.setInt(1, id.intValue() );
				pStmt.setInt(2, field.getFieldId().intValue() );
				pStmt.setInt(3, userId.intValue() );
				pStmt.execute();
			}
		}
		catch ( Exception e )
		{
			throw new DBException ( e );
		}
		finally
		{
			DBHelper.close(pStmt);
		}
	}
	
	/**
	 * Loads every field through getAllDocumentViewFields and keeps only those flagged as default,
	 * keyed by name; for example, three fields of which one has defaultField 1 give a one-entry
	 * map.
	 */
	public static final HashMap getAllDefaultDocumentViewFields () throws DBException
	{
		HashMap fields = getAllDocumentViewFields();
		HashMap map = new HashMap();
		Iterator keys = fields.keySet().iterator();
		while ( keys.hasNext() )
		{
			String key = (String)keys.next();
			VKCDocumentViewField field = (VKCDocumentViewField)fields.get(key);
			if ( field.isDefaulField() )
				map.put(field.getName(), field );
		}
		return map;
	}
	
	/**
	 * Opens and closes its own connection. Each row becomes a field keyed by name, so rows that
	 * share a name leave only the last one read.
	 */
	public static final HashMap getAllDocumentViewFields () throws DBException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		HashMap fields = new HashMap();
		try
		{
			conn = WebShare.database.getConnection();
			pStmt = conn.prepareStatement( "SELECT * FROM DOCUMENTVIEWFIELDS" );
			rs = pStmt.executeQuery();
			while ( rs.next() )
			{
				Integer fieldId = new Integer( rs.getInt( "fieldId" ) );
				String name = rs.getString("name");
				String nameKey = rs.getString("nameKey");
				// Any non-zero integer counts as default: 1 or 2 give true, and only 0 gives
				// false.
				boolean defaultField = rs.getInt("defaultField") != 0;
				
				// create new instance
				VKCDocumentViewField field = new VKCDocumentViewField();
				// set values
				field.setFieldId ( fieldId );
				field.setName ( (String) name );
				field.setNameKey ( nameKey );
				field.setDefaulField( defaultField );
				fields.put (field.getName(), field );
			}
			return fields;
		}
		catch ( Exception e )
		{
			throw new DBException ( e );
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}
	
	/**
	 * A null id returns null without touching the database; other failures, including failing to
	 * get a connection, are wrapped in DBException.
	 */
	public static final VKCDocumentViewField retrieveDocumentViewField(Integer id) throws DBException
	{
		if ( id == null ) return null;
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			return retrieveDocumentViewField ( id, conn );
		}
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
	 * Returns null when no row has this id, and leaves the caller's connection open. Only the
	 * first matching row is read.
	 */
	public static VKCDocumentViewField retrieveDocumentViewField ( Integer id, Connection conn ) throws SQLException
	{
		if ( id == null ) return null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try
		{
			VKCDocumentViewField field = null;

			pStmt = conn.prepareStatement( "SELECT * FROM DOCUMENTVIEWFIELDS WHERE FIELDID = ?" );
			pStmt.setInt( 1, id.intValue() );
			rs = pStmt.executeQuery();
			// check if a result has been found
			if ( rs.next() )
			{
				String name = rs.getString("name");
				String nameKey = rs.getString("nameKey");
				boolean defaultField = rs.getInt("defaultField") != 0;
				field = new VKCDocumentViewField();
				field.setFieldId (id);
				field.setName ((String) name );
				field.setNameKey(nameKey);
				field.setDefaulField( defaultField );
			}
			return field;
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}

	/**
	 * Wraps the connection overload in the same commit, rollback, log and close sequence that
	 * saveDocumentViewSettings uses.
	 */
	public static final void saveDocumentViewField(VKCDocumentViewField field) throws DBException
	{
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			saveDocumentViewField ( field, conn );
			conn.commit();
		}
		catch ( Exception e )
		{
			DBHelper.rollBack(conn);
			VKCLogManager.errorLog(VKCDocumentViewFieldSerializer.class, "", 
					 "DocumentViewField could not be saved!", e);
			throw new DBException ( e );
		}
		finally
		{
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Upsert keyed on fieldId: a lookup decides between UPDATE and INSERT. getFieldId must be
	 * non-null, because its intValue is used for the lookup. It does not commit.
	 */
	public static void saveDocumentViewField(VKCDocumentViewField field, Connection conn) throws SQLException, DBException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try 
		{
			pStmt = conn.prepareStatement("SELECT * FROM DOCUMENTVIEWFIELDS WHERE FIELDID = ?");
			pStmt.setInt(1, field.getFieldId().intValue());
			rs = pStmt.executeQuery();
			if ( rs.next() ) // update
			{
				// The boolean is stored as 1 or 0, which matches the non-zero test used when
				// reading.
				Integer defaultField = field.isDefaulField() ? new Integer(1) : new Integer(0);
				// The lookup statement is closed before pStmt is reassigned, because the finally
				// block only closes whatever pStmt holds last.
				DBHelper.close(pStmt);
				pStmt = conn.prepareStatement(
						"UPDATE DOCUMENTVIEWFIELDS SET name = ?, nameKey = ?, defaultField = ?  " +
						"WHERE fieldId = ?");
				pStmt.setString(1, field.getName() );
				pStmt.setString(2, field.getNameKey() );
				pStmt.setInt (3, defaultField.intValue() );
				pStmt.setInt (4, field.getFieldId().intValue() );
				pStmt.execute();
			}
			else // insert
			{
				Integer defaultField = field.isDefaulField() ? new Integer(1) : new Integer(0);
				// On insert the incoming id is ignored. A fresh FIELDID comes from
				// DBHelper.getNewId and is written back into field after the insert, so the caller
				// sees the stored id.
				Integer id = DBHelper.getNewId(conn, "DOCUMENTVIEWFIELDS", "FIELDID");
				DBHelper.close(pStmt);
				pStmt = conn.prepareStatement(
						"INSERT INTO DOCUMENTVIEWFIELDS ( fieldId, name, nameKey, defaultField ) " +
						"VALUES ( ?, ?, ?, ? )");
				pStmt.setInt(1, id.intValue() );
				pStmt.setString(2, field.getName() );
				pStmt.setString(3, field.getNameKey() );
				pStmt.setInt (4, defaultField.intValue() );
				pStmt.execute();
				field.setFieldId ( id );
			}
	    } 
		finally
		{	
			DBHelper.close(rs);
			DBHelper.close(pStmt);
	    }
	}
	

}
