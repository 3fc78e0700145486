/*
 * Reads and writes named string attributes stored as rows of the dynattributes table, where rows
 * of one group share a group id and each row has its own entry id. Each public method that does
 * not take a Connection gets one from WebShare.database, delegates to its Connection-taking
 * overload and closes the connection in finally; any failure is rethrown as DBException. The
 * Connection-taking overloads leave the connection open for the caller. Saving links a document or
 * category to a group id, deletes any existing rows of that group and inserts the current
 * non-blank attributes under fresh entry ids. Loading maps each row through setFields.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCEntity;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCDynaAttributeSerializer {

	
	/**
	 * Only static members exist, so instances are never needed.
	 */
	private VKCDynaAttributeSerializer()
	{;}
	
	public static final VKCDynaAttribute retrieveDynaAttribute( Integer id ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return retrieveDynaAttribute( id, conn );
		} catch ( Exception ex ) {
			throw new DBException( ex );
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Looks up a single attribute by entry id; a null id or no matching row gives null, and only
	 * the first row is read.
	 */
	public static final VKCDynaAttribute retrieveDynaAttribute( Integer id, Connection conn )
		throws DBException {
		if ( id == null ) return null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try 
		{
			pStmt = conn.prepareStatement(	"SELECT * FROM dynattributes " +
											"where daentyrId = ?" );
			pStmt.setInt( 1, id.intValue() );
			rs = pStmt.executeQuery();
			if ( !rs.next() ) return null;
			VKCDynaAttribute attr = new VKCDynaAttribute();
			setFields( attr, rs );
			return attr;
		}
		catch ( Exception ex )
		{
			throw new DBException ( ex );
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}

	}
	
	private static final void setFields( VKCDynaAttribute attr, ResultSet rs ) throws SQLException {
		// getInt returns 0 for a SQL NULL, so wasNull, checked right after each read, turns that 0
		// into a null Integer.
		attr.setDynaEntryId( new Integer(rs.getInt( "daentyrId" )) );
		if ( rs.wasNull() ) attr.setDynaEntryId( null );
		attr.setDynaAttrId( new Integer(rs.getInt( "DYNATTRID" )) );
		if ( rs.wasNull() ) attr.setDynaAttrId( null );
		attr.setName( rs.getString( "name" ) );
		attr.setValue( rs.getString( "valuestring" ) );
	}
	
	private static final void saveDynaAttribute( VKCDynaAttribute attr, Connection conn ) 
		throws DBException {
		if ( attr == null ) return;
		PreparedStatement pStmt = null;
		try {
			String sqlStmt;
			// An existing entry id selects UPDATE; otherwise a new entry id is allocated and the
			// row is inserted.
			if (DBHelper.existsEntry(conn, "dynattributes", "daentyrId", attr.getDynaEntryId()))
			{
				sqlStmt = 	"UPDATE dynattributes " +
							"SET dynAttrId = ?, name = ?, valuestring = ? WHERE daentyrId = ?";
				pStmt = conn.prepareStatement( sqlStmt );
			}
			else
			{
				attr.setDynaEntryId (DBHelper.getNewId( conn, "dynaentries", "daentyrId" ));
				// The INSERT lists its columns in the UPDATE's placeholder order, so the bindings
				// below serve both statements.
				sqlStmt =	"INSERT INTO dynattributes ( dynAttrId, name, valuestring, daentyrId ) " +
							"values ( ?, ?, ?, ? )";
				pStmt = conn.prepareStatement( sqlStmt );
			}
			// The group id and the name must be non-null here; a null throws, and the exception is
			// rethrown as DBException.
			pStmt.setInt( 1, attr.getDynaAttrId().intValue() );
			pStmt.setString( 2, attr.getName().trim() );
			// A null value is stored as SQL NULL; other values are trimmed before storing.
			if ( attr.getValue() == null )
				pStmt.setNull( 3, Types.VARCHAR );
			else
				pStmt.setString( 3, attr.getValue().trim() );
			pStmt.setInt( 4, attr.getDynaEntryId().intValue() );
			pStmt.executeUpdate();
		}
		catch ( Exception ex ) {
			throw new DBException( ex );
		} finally {
			DBHelper.close(pStmt);
		}
	}

	/**
	 * Replaces the document's stored attributes with its current collection; the category overload
	 * below follows the same steps.
	 */
	public static void saveDynaAttributes( Connection conn, VKCDocument entity ) 
		throws DBException
	{
		PreparedStatement pStmt = null;
		try {
			Collection attrs = entity.getDynaAttributes();
			// A null collection leaves everything unchanged, while an empty one only unlinks the
			// document from its group and deletes no attribute rows.
			if ( attrs == null ) return;
			else if ( attrs.isEmpty() ) {
				pStmt = conn.prepareStatement( "UPDATE Documents SET dynAttrsId = NULL " +
											   "WHERE documentId = ?" );
				pStmt.setInt( 1, entity.getDocumentId().intValue() );
				pStmt.execute();
				return;
			}		
			// A document with no group yet gets a newly allocated group id, written to its
			// Documents row before any attribute rows are saved.
			if ( entity.getDynaAttrsId() == null ) {
				entity.setDynaAttrsId(DBHelper.getNewId( conn, "DynAttributes", "dynAttrId" ));
				pStmt = conn.prepareStatement( "UPDATE Documents SET dynAttrsId = ? " +
											   "WHERE documentId = ?" );
				pStmt.setInt( 1, entity.getDynaAttrsId().intValue() );
				pStmt.setInt( 2, entity.getDocumentId().intValue() );
				pStmt.execute();
			} else {
				// With an existing group, its old rows are deleted so that the loop re-inserts the
				// full current set rather than merging into it.
				DBHelper.deleteEntry(conn, "DynAttributes", "dynAttrId", entity.getDynaAttrsId() );
			}
			Iterator i = attrs.iterator();
			while ( i.hasNext() ) {
				VKCDynaAttribute attr = (VKCDynaAttribute) i.next();
				// Blank names are skipped: for names "color", "  " and "size", only two rows are
				// written.
				if ( attr.getName().trim().length() < 1 ) continue;
				// Each attribute gets a new entry id on every save, so entry ids from earlier
				// loads are not kept.
				attr.setDynaEntryId (DBHelper.getNewId( conn, "dynaentries", "daEntyrId" ));
				attr.setDynaAttrId(entity.getDynaAttrsId());
				saveDynaAttribute( attr, conn );
			}
		}
		catch ( Exception ex )
		{
			throw new DBException ( ex );
		}
		finally
		{
			DBHelper.close(pStmt);
		}
	}
		
	/**
	 * Works like the document overload, but on the Categories table keyed by categoryId.
	 */
	public static void saveDynaAttributes( Connection conn, VKCCategory entity ) 
		throws DBException
	{
		PreparedStatement pStmt = null;
		try {		
			Collection attrs = entity.getDynaAttributes();
			if ( attrs == null ) return;
			else if ( attrs.isEmpty() ) {
				pStmt = conn.prepareStatement( "UPDATE Categories SET dynAttrsId = NULL " +
											   "WHERE categoryId = ?" );
				pStmt.setInt( 1, entity.getCategoryId().intValue() );
				pStmt.execute();
				return;
			}
			if ( entity.getDynaAttrsId() == null ) {
				entity.setDynaAttrsId(DBHelper.getNewId( conn, "DynAttributes", "dynAttrId" ));
				pStmt = conn.prepareStatement( "UPDATE Categories SET dynAttrsId = ? " +
											   "WHERE categoryId = ?" );
				pStmt.setInt( 1, entity.getDynaAttrsId().intValue() );
				pStmt.setInt( 2, entity.getCategoryId().intValue() );
				pStmt.execute();
			} else {
				DBHelper.deleteEntry(conn, "DynAttributes", "dynAttrId", entity.getDynaAttrsId () );
			}
			Iterator i = attrs.iterator();
			while ( i.hasNext() ) {
				VKCDynaAttribute attr = (VKCDynaAttribute) i.next();
				if ( attr.getName().trim().length() < 1 ) continue;
				attr.setDynaEntryId(DBHelper.getNewId( conn, "dynaentries", "daEntyrId" ));
				attr.setDynaAttrId(entity.getDynaAttrsId());
				saveDynaAttribute( attr, conn );
			}
		}
		catch ( Exception ex )
		{
			throw new DBException ( ex );
		}
		finally
		{
			DBHelper.close(pStmt);
		}
	}	

	public static void retrieveDynaAttributes( VKCEntity entity ) throws DBException {
		
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			retrieveDynaAttributes( conn, entity );
		}
		catch ( Exception e )
		{
			throw new DBException( e );
		}
		finally
		{
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Fills the entity's attribute collection from the group named by its group id.
	 */
	public static void retrieveDynaAttributes( Connection conn, VKCEntity entity ) 
		throws DBException {
		
		Collection attrs = retrieveDynaAttributes( conn, entity.getDynaAttrsId() );
		// A null result, meaning no valid group id, leaves the entity's current attributes
		// untouched; an empty result clears them.
		if ( attrs == null ) return;
		entity.getDynaAttributes().clear();
		entity.getDynaAttributes().addAll( attrs );
	}
	
	public static Collection retrieveDynaAttributes( Integer dynaAttrsId ) throws DBException {
		
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			return retrieveDynaAttributes( conn, dynaAttrsId );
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
	
	public static Collection retrieveDynaAttributes( Connection conn, Integer dynAttrsId )
		throws DBException {
		
		// A null, zero or negative group id means no group and returns null rather than an empty
		// collection, so callers can tell "no group" from "group with no rows".
		if ( dynAttrsId == null || dynAttrsId.intValue() <= 0  ) return null;
		Collection attrs = new ArrayList();
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			pStmt = conn.prepareStatement( "SELECT * FROM DYNATTRIBUTES where DYNATTRID = ?" );
			pStmt.setInt( 1, dynAttrsId.intValue() );
			rs = pStmt.executeQuery();
			while ( rs.next() )
			{
				VKCDynaAttribute attr = new VKCDynaAttribute();
				setFields( attr, rs );
				attrs.add( attr );
			}
			return attrs;
		}
		catch ( Exception ex )
		{
			throw new DBException ( ex );
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
}
