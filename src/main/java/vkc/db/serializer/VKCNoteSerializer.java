package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.view.WebShare;

/**
 * Retrieves all notes for one instance.
 * The table notes is used to store notes that exceed the size 
 * of one full note text for a given object of type sourceTable.
 * The maximal size of one text-field is 4000 characters.
 */

public class VKCNoteSerializer {

	// the size of one datafield
	private static final int MAX_TEXTCOL_SIZE = 4000;	
	
	/**
     * Retrieves a note instance from the data store. 
     *
     * @param noteId - the id of the note
     * @return String - the note
     * @throws DBException
     */
	public static final String retrieveNote(Integer noteId) 
	throws DBException {
        Connection conn = null;

        try {
        	conn = WebShare.database.getConnection();
        	return retrieveNote(noteId, conn);
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }		
	}

	/**
     * Retrieves a note instance from the data store. 
     *
     * @param noteId - the id of the note
     * @param conn - the connection to the data store
     * @return String - the note
     * @throws DBException
     */
	public static final String retrieveNote(Integer noteId, Connection conn) 
	throws DBException {
        PreparedStatement pStmt = null;            
        ResultSet rs = null;
        String sqlStmt = null; 
        
        Integer successorId = null;
        String note = ""; 

        if (noteId == null)
        	return null;
        
        try {
        	// build the sqlStatement to retrieve a note datafield
            sqlStmt = "SELECT notes.noteId, notes.successorId, notes.text " +
    		          "FROM notes " +
    		          "WHERE notes.noteId = ?"; 
    		// generate a PrepareStatement for one note datafield
            pStmt = conn.prepareStatement(sqlStmt);

            // Setzt den ersten Parameter, die Text ID
            pStmt.setInt(1, noteId.intValue());
            // Fuehrt die Anweisung aus.
            rs = pStmt.executeQuery();
            //noteId is always the first element. 
            while (rs.next()) {
	                // append the next datafield
	                note += rs.getString("text");
                    successorId = new Integer(rs.getInt("successorId"));
                    if(!rs.wasNull()) {
                    	// retrieve next datafield
                    	DBHelper.close(rs);
                        // set the first parameter, the note ID.
                        pStmt.setInt(1, successorId.intValue());
                        rs = pStmt.executeQuery();
                    }	                
            }
        } catch (SQLException e) { 
        	throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
        
        return note;
	}

	/**
     * Saves the given note instance for the object objectId and the
     * srcTabele type. 
     *
     * @param objectId - the id of the object the note belongs to
     * @param srcTabele - the type of the object the note belongs to
     * @param note - the note
     * @return ID - the id of the note
     * @throws DBException
     * @throws SQLException
     */
	public static Integer saveNote(Integer objectId, String srcTabele, String note) 
	throws DBException, SQLException {
        Connection conn = null; 
        Integer noteId = null;

        try {
        	conn = WebShare.database.getConnection();
        	noteId = saveNote(objectId, srcTabele, note, conn);        
        	conn.commit();
        	return noteId;
        } catch (Exception e) { 
        	DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
        	DBHelper.close(conn);
        }
	}
	
	/**
     * Saves the given note instance for the object objectId and the
     * srcTabele type. 
     *
     * @param objectId - the id of the object the note belongs to
     * @param srcTabele - the type of the object the note belongs to
     * @param note - the note
     * @param conn - the connection to the data store
     * @return ID - the id of the note
     * @throws DBException
     */
	public static Integer saveNote(Integer objectId, String srcTabele, String note, Connection conn)
	throws DBException {
        PreparedStatement pStmt = null;            
        
        if ((objectId == null) || StringUtils.isEmpty(srcTabele) ||
        	StringUtils.isEmpty(note)) {
        	return null;
        }
        
        try {
        	// delete existing note
        	deleteNote(objectId, srcTabele, conn);        	
            // erzeugt ein PreparedStatement fuer ein INSERT-Befehl.
            pStmt = conn.prepareStatement("INSERT INTO notes ( noteId, objectId, sourceTable, successorId, text)" +
            							 " VALUES "  +
            							 "( ?, ?, ?, ?, ? )");
        	// split the note in multiple parts to avoid database size limitations
        	int length = (int)Math.ceil((double)note.length()/(double)MAX_TEXTCOL_SIZE);
        	String[] fullNote = new String[length];
        	for (int i = 0; i< length; i++) {
        		int start = i*MAX_TEXTCOL_SIZE;
        		int end = ((i+1)*MAX_TEXTCOL_SIZE);
        		end = note.length() < end ? note.length() : end;
        		fullNote[i] = note.substring(start,end);
        	}
        	// store all parts, each one linked to its successor
        	Integer noteId = DBHelper.getNewId(conn, "notes", "noteId");
        	Integer startId = noteId;
        	for (int i= 0; i<fullNote.length; i++) {
        		// parameter 1 is the note id
        		pStmt.setInt(1, noteId.intValue());
        		// parameter 2 is the object id
        		pStmt.setInt(2, objectId.intValue());
        		// parameter 3 is the name of the sourcetable
        		pStmt.setString(3, srcTabele);
        		// parameter 4 is the successor ID.
        		if (i == (fullNote.length - 1) )
        			pStmt.setNull(4, Types.INTEGER);
        		// update new note id (the last)
        		else {
        			noteId = DBHelper.getNewId(conn, "notes", "noteId");    
        			pStmt.setInt(4, noteId.intValue());
        		}
        		// parameter 5 is the note text
        		pStmt.setString(5, fullNote[i]);
        		// execute
        		pStmt.execute();
        	}
        	return startId;
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }     
	}

    /**
     * Deletes the note from the data store that belongs to 
     * the object objectId in the table sourceTabele. 
     *
     * @param objectId - the id of the object
     * @param sourceTabele - the type of the object the note belongs to.
     * @throws DBException
     */
	public static void deleteNote(Integer objectId, 
								  String sourceTabele) 
	throws DBException {
        Connection conn = null;             
        
        try {
        	conn = WebShare.database.getConnection();
        	deleteNote(objectId, sourceTabele, conn);
        	conn.commit();
        } catch (Exception e) { 
        	DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
        	DBHelper.close(conn);
        }
	}
	
	/**
     * Deletes the note from the data store that belongs to 
     * the object objectId in the table sourceTabele. 
     *
     * @param objectId - the id of the object
     * @param sourceTabele - the type of the object the note belongs to.
     * @param conn - the connection to the data store
     * @throws DBException
     */
	public static void deleteNote(Integer objectId, 
								  String sourceTabele,
								  Connection conn)			
	throws DBException {
        PreparedStatement pStmt = null;            
        
        if ((objectId == null) || StringUtils.isEmpty(sourceTabele)) {
        	return;
        }
        
        // delete all text-notes of given instance and given 
        // objectType
        try { 
            // PreparedStatement fuer die DELETE Anweisung zu generieren.
            pStmt = conn.prepareStatement("DELETE FROM notes " +
            								"WHERE notes.sourceTable = ? AND notes.objectId = ?");  
            // setze den ersten Parameter, den objektType Wert.
            pStmt.setString(1, sourceTabele);
            // setze den zweiten Parameter, die objektId.
            pStmt.setInt(2, objectId.intValue());
            pStmt.execute();
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }
	}
	
}
