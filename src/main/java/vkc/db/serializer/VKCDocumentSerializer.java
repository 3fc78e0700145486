/*
 * Maps VKCDocument objects to rows of the Documents table and its companion tables
 * (CategoryDocuments, DocumentKeywords, notes, attributes, additional formats, user
 * registrations), and keeps the search index, the classifier and the publish-mail queue in step
 * with those rows. Most operations come in pairs: one form borrows a connection from
 * WebShare.database, delegates to the form that takes a Connection, then commits or rolls back and
 * closes it, while the Connection form does the work and leaves transaction control to its caller
 * so several calls can share one transaction. Document versions form a chain through preDocId,
 * each row pointing at its predecessor, and saving a new version moves the category link from the
 * predecessor to the new row. Reads rebuild full objects through retrieveDocument, which fills
 * columns via setFields and then loads related data. Writes bind one fixed column order through
 * executeDocumentStatement for both insert and update.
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.messenger.mail.UserDocMailsPopulator;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.server.archive.DataStoreException;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.ProjectUtils;
import vkc.util.StringUtils;
import vkc.view.WebShare;
import vkc.view.bean.RegisteredDocument;
import vkc.view.bean.VKCQuotaInfo;

/**
 * This class serves as the mapping between a document objectinstance in Java and its representation in the
 * database. A document objectcan be stored into and retrieved from the database.
 * 
 *  
 * @see VKCDocument
 */
public class VKCDocumentSerializer {
 
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private VKCDocumentSerializer() {
    }
	
	
	/**
	 * execute the given query, which must return a list of documentId, and create a collection of VKCDocument objects,
	 * where every document is fully initialized
	 * 
	 * @return 			the document collection; if no documents are found that match the query, an empty document collection is returned
	 * 
	 * @throws DBException 		
	 * 						 	if something went wrong with the database
	 */
	public static final Collection getDocumentsByQuery ( Connection conn, String query, Object [] params )
    throws DBException {
		// The query must select a column named documentId; each returned id is turned into a fully
		// loaded document by retrieveDocument on the same connection, so a query yielding N ids
		// costs N further rounds of lookups.
		Collection docs = new ArrayList();
		VKCDocument doc;
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			pStmt = conn.prepareStatement ( query );
			// Callers in this class pass null for params when the query has no placeholders, and a
			// plain array whose order matches the placeholders otherwise.
			DBHelper.setElements( pStmt, params );
			
			rs = pStmt.executeQuery();
			while ( rs.next() ) {
				// Reusing the caller's connection keeps each nested lookup inside the caller's
				// transaction and avoids borrowing a second connection while this result set is
				// still open.
				doc = VKCDocumentSerializer.retrieveDocument ( new Integer ( rs.getInt ( "documentId" ) ), conn );
				docs.add ( doc );
			}
			return docs;
		} catch ( Exception ex ) {
			// Every failure, including a DBException already raised by retrieveDocument, is
			// wrapped once more so callers only need to handle DBException.
			throw new DBException ( ex );
		} finally {
			// The connection is not closed here because it belongs to the caller; only the
			// statement and result set opened by this method are released.
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
		}
	}
	
	
	/**
	 * execute the given query, which must return a list of documentId, and create a collection of VKCDocument objects,
	 * where every document is fully initialized
	 * 
	 * @return 			the document collection; if no documents are found that match the query, an empty document collection is returned
	 * 
	 * @throws DBException 		
	 * 						 	if something went wrong with the database
	 */
	public static final Collection getDocumentsByQuery ( String query, Object [] params ) throws DBException {
		// Read-only wrapper: it borrows a connection, delegates, and closes it without committing
		// because nothing is written.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getDocumentsByQuery ( conn, query, params );
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Get all documents by a user.
	 * 
	 * @param user		The user who uploaded the document.
	 * @return 			The document collection; if no documents are found that match the query, an empty document collection is returned.
	 * 
	 * @throws DBException 		
	 * 						 	If something went wrong with the database.
	 */
	public static final Collection getDocuments ( VKCUser user ) throws DBException {
		// No flag filter is applied, so documents in every state (published, pending, expired,
		// deleted) that list this user as publisher are returned.
		String query = "SELECT documentId FROM Documents WHERE publisherId = ?";
		Object [] params = new Object [] { user.getUserId() };
		
		return VKCDocumentSerializer.getDocumentsByQuery ( query, params );
	}
	

	/**
	 * Same lookup as the VKCUser form, for callers that only hold the numeric id.
	 */
	public static final Collection getDocuments ( Integer userId ) throws DBException {
		String query = "SELECT documentId FROM Documents WHERE publisherId = ?";
		Object [] params = new Object [] { userId };
		
		return VKCDocumentSerializer.getDocumentsByQuery ( query, params );
	}
	
	
	/**
	 * @param user	 	the document's publisher
	 * 
	 * @return			a collection of all expired documents by the given user
	 */
	public static final Collection getExpiredDocuments ( VKCUser user ) throws DBException {
		// The flag value is appended into the SQL text, while the publisher id is bound as the
		// only parameter.
		String query = "SELECT documentId FROM Documents WHERE publisherId = ? AND FLAG = " + VKCDocument.FLAG_EXPIRED;
		Object [] params = new Object [] { user.getUserId() };
		
		return VKCDocumentSerializer.getDocumentsByQuery ( query, params );
	}
	
	
    public static final Collection getToBePublishedDocuments(VKCUser u, Integer categoryId) throws DBException {
      // A null user yields an empty list rather than an exception, so callers can pass an
      // unauthenticated session's user directly.
      if (u == null) {
         return new ArrayList();
      }
      // Four queries are chosen by two tests: whether a category restricts the result, and whether
      // the user has admin privileges. Admins see every publisher's pending documents; others see
      // only their own. All four sort by publishing date, newest first.
      if(categoryId == null) {
         if(u.hasAdminPrivileges()) {
            // No parameters are needed here, so null is passed as the parameter array.
            String query = new StringBuilder(" SELECT Documents.documentId").append(" FROM Documents ").append(" WHERE Documents.flag = ").append(VKCDocument.FLAG_TOBEPUBLISHED).append(" order by Documents.published desc").toString();
            return VKCDocumentSerializer.getDocumentsByQuery(query, null);
            }
         else {
            String query = new StringBuilder(" SELECT Documents.documentId FROM Documents  WHERE Documents.publisherId = ? AND Documents.flag = ").append(VKCDocument.FLAG_TOBEPUBLISHED).append(" order by Documents.published desc").toString();
            // The single placeholder is the publisher id.
            Object[] params = new Object[] {u.getUserId()};
            return VKCDocumentSerializer.getDocumentsByQuery(query, params);
            }
         }
      else {
         if(u.hasAdminPrivileges()) {
            // The category restriction joins CategoryDocuments, so pending documents without a
            // category link never appear in this branch.
            String query = new StringBuilder(" SELECT Documents.documentId FROM CategoryDocuments, Documents ").append(" WHERE CategoryDocuments.categoryId = ? AND CategoryDocuments.documentId = Documents.documentId AND Documents.flag = ").append(VKCDocument.FLAG_TOBEPUBLISHED).append(" order by Documents.published desc").toString();
            Object[] params = new Object[] {categoryId};
            return VKCDocumentSerializer.getDocumentsByQuery(query, params);
            }
         else {
            String query = new StringBuilder(" SELECT Documents.documentId FROM CategoryDocuments, Documents ").append(" WHERE CategoryDocuments.categoryId = ? AND CategoryDocuments.documentId = Documents.documentId AND Documents.publisherId = ? AND Documents.flag = ").append(VKCDocument.FLAG_TOBEPUBLISHED).append(" order by Documents.published desc").toString();
            // Parameters follow placeholder order: for a non-admin user 7 looking at category 12
            // the array is {12, 7}.
            Object[] params = new Object[] {categoryId, u.getUserId()};
            return VKCDocumentSerializer.getDocumentsByQuery(query, params);
            }
         }
      } 
	
	/**
	 * @return		the documents flagged to be published whose publishing date has been reached
	 */
    public static final Collection getToBePublishedDocuments() throws DBException {
         // Picks pending documents whose publishing date is at or before the moment the timestamp
         // below is taken, newest publishing date first.
         String query = new StringBuilder(" SELECT Documents.documentId FROM Documents ").append(" WHERE Documents.flag = ").append(VKCDocument.FLAG_TOBEPUBLISHED).append(" AND Documents.published <= ?").append(" ORDER by Documents.published desc").toString();
         // The current time is bound as a parameter so the database compares it against the
         // published column directly.
         Object[] params = new Object[] {new Timestamp(System.currentTimeMillis())};
         return VKCDocumentSerializer.getDocumentsByQuery(query, params);
      } 
	
	
	/**
	 * Only ids are read, no documents are built, so this is the light form of getAllDocuments.
	 */
	public static final Collection getAllDocumentIds()
    	throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		// The inner join with categoryDocuments drops published documents that have no category
		// link; a document linked to several categories is listed once per link because the result
		// is an ArrayList with no de-duplication.
		String query = new StringBuilder ( 
				"SELECT documents.documentId ").append (
				"  FROM categoryDocuments, documents").append ( 
				" WHERE categoryDocuments.documentId = documents.documentId ").append (
				"   AND documents.flag = " ).append ( 
				VKCDocument.FLAG_PUBLISHED ).toString();
		
		// Empty when no published, linked document exists.
		Collection docs = new ArrayList();
		Integer doc;
		
		try {
			conn = WebShare.database.getConnection();	
			pStmt = conn.prepareStatement( query );
			rs = pStmt.executeQuery();
			
			while ( rs.next() ) {
				doc = new Integer ( rs.getInt ( "documentId" ) );
				docs.add( doc );
			}
			
			return docs;
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Same query as getAllDocumentIds, but each id is expanded into a full document while the
	 * connection is still open.
	 */
	public static final Collection getAllDocuments()
    	throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		String query = new StringBuilder ( 
				"SELECT documents.documentId ").append (
				"  FROM categoryDocuments, documents").append ( 
				" WHERE categoryDocuments.documentId = documents.documentId ").append (
				"   AND documents.flag = " ).append ( 
				VKCDocument.FLAG_PUBLISHED ).toString();
		
		Collection docs = new ArrayList();
		VKCDocument doc;
		
		try {
			conn = WebShare.database.getConnection();	
			pStmt = conn.prepareStatement( query );
			rs = pStmt.executeQuery();
			
			while ( rs.next() ) {
				// Each row costs a full retrieveDocument on the shared connection before the
				// connection is closed in the finally block.
				doc = VKCDocumentSerializer.retrieveDocument ( new Integer ( rs.getInt ( "documentId" ) ), conn );
				docs.add( doc );
			}
			
			return docs;
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
			DBHelper.close ( conn );
		}
	}
	
    /** This method returns a representative name of a document. The name contains
     *  the selected category path and the document's name. 
     *  @param documentId the desired document's ID
     *  @return a name
     */
    public static final String getDocumentRepresentation(Integer documentId)
    throws DBException {
        // The result is the category's absolute path string followed directly by the document
        // name, with no separator added here; without a category link it is the name alone.
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;
        PreparedStatement pstmt2 = null;
        ResultSet result2 = null;
        // Stays empty when no Documents row matches the id, so an unknown id yields just the path
        // or an empty string.
        String name = "";
        
        try {
            conn = WebShare.database.getConnection();
            pstmt = conn.prepareStatement((new StringBuilder("SELECT NAME, TITLE FROM DOCUMENTS WHERE DOCUMENTID = ?")).toString());
            pstmt.setInt(1, documentId.intValue());
            // Both statements are prepared up front; the category lookup runs only after the name
            // has been read.
            pstmt2 = conn.prepareStatement((new StringBuilder("SELECT CATEGORYID FROM CATEGORYDOCUMENTS WHERE DOCUMENTID = ?")).toString());
            pstmt2.setInt(1, documentId.intValue());
            result = pstmt.executeQuery();
            if(result.next()) {
                name = result.getString("NAME");
                // Falls back from NAME to TITLE when NAME is SQL NULL, and to an empty string when
                // both are NULL; an empty but non-NULL NAME is kept as is.
                if(result.wasNull()) {
                    name = result.getString("TITLE");
                    if(result.wasNull()) {
                        name = "";
                    }
                }
            }
            result2 = pstmt2.executeQuery();
            // Only the first CategoryDocuments row is used when a document is linked to several
            // categories.
            if(result2.next()) {
                // The category path is resolved through VKCCategorySerializer on the same
                // connection, and its absolute path string is prefixed verbatim to the name.
                return (new StringBuilder(String.valueOf(
                    VKCCategorySerializer.getCategoryAbsPath(
                        new Integer(result2.getInt("CATEGORYID")), conn).getAbsolutePathString()))).append(name).toString();
            } else {
                return name;
            }
        } catch(Exception e) {
            // The id is logged with the exception before wrapping, since the wrapped DBException
            // carries no id.
            VKCLogManager.errorLog(vkc.db.serializer.VKCDocumentSerializer.class, "", (new StringBuilder("Exception obtaining documentrepresentation for docId= ")).append(documentId).toString(), e);
            throw new DBException(e);
        } finally {
            DBHelper.close(result);
            DBHelper.close(result2);
            DBHelper.close(pstmt);
            DBHelper.close(pstmt2);
            DBHelper.close(conn);
        }
    }
    
    
    public static final String getDocumentDescription(Integer documentId)
    	throws DBException {
		// Read-only wrapper around the Connection form; nothing is committed.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getDocumentDescription ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
    }
    
    
	public static final String getDocumentDescription(Integer documentId, Connection conn)
		throws DBException {
		
		// A null id returns an empty string without touching the database.
		if ( documentId == null )
			return "";
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
			
		String description = "";
		
		try {
			pStmt = conn.prepareStatement ( "SELECT noteId FROM Documents WHERE documentId = ?" );
			pStmt.setInt ( 1, documentId.intValue() );
			
			rs = pStmt.executeQuery();
	
			if ( rs.next() ) {
				// The note is read with the single-argument retrieveNote form, not the caller's
				// connection.
				description = VKCNoteSerializer.retrieveNote ( new Integer ( rs.getInt ( "noteId" ) ) );
				// wasNull here refers to the noteId column read just before: a NULL noteId reads
				// as 0, is still passed to retrieveNote, and the result is then replaced by an
				// empty string, as is a null note text.
				if ( rs.wasNull() || description == null )
					description = "";
			}
	
			// Also empty when no Documents row matches.
			return description;
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
		}
	}
	
	public static final Integer getAccessCount(Integer documentId)
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getAccessCount ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
    public static final Integer getAccessCount(Integer documentId, Connection conn)
    	throws DBException {
    	
    	// A null id, a missing row and a NULL counter all yield 0, so callers always get a usable
    	// number.
    	if ( documentId == null )
    		return new Integer ( 0 );
    	
    	PreparedStatement pStmt = null;
    	ResultSet rs = null;
    		
    	Integer accesscount = new Integer ( 0 );
    	
    	try {
    		pStmt = conn.prepareStatement ( "SELECT accesscounter FROM Documents WHERE documentId = ?" );
    		pStmt.setInt ( 1, documentId.intValue() );
    		
    		rs = pStmt.executeQuery();
    
    		if ( rs.next() ) {
    			// getInt returns 0 for SQL NULL; the wasNull check below makes that case explicit.
    			accesscount = new Integer ( rs.getInt ( "accesscounter" ) );
    			if ( rs.wasNull() )
    				accesscount = new Integer ( 0 );
    		}
    
    		return accesscount;
    	} catch ( Exception e ) {
    		throw new DBException ( e );
    	} finally {
    		DBHelper.close ( rs );
    		DBHelper.close ( pStmt );
    	}
    }
	
    
    /**
     * Get all the access counter data from all documents.
     * 
     * @return	A hash map whith all document ids as keys and their access counter as values.
     */
    public static final HashMap getAccessCounterIds()
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getAccessCounterIds ( conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
    }
    
    
    /**
     * Get all the access counter data from all documents.
     * 
     * @return	A hash map whith all document ids as keys and their access counter as values.
     */
    public static final HashMap getAccessCounterIds( Connection conn )
    	throws DBException {
    	
    	PreparedStatement pStmt = null;
    	ResultSet rs = null;
    		
    	// Keyed by document id over every row in Documents, regardless of flag or category link.
    	HashMap accessCounterIds = new HashMap();
    	
    	try {
    		pStmt = conn.prepareStatement ( "SELECT documentId, accesscounter FROM Documents" );
    		rs = pStmt.executeQuery();
    
    		while ( rs.next() ) {
    				// A NULL accesscounter is stored as 0 because getInt maps SQL NULL to 0 and no
    				// wasNull check is made here.
    				accessCounterIds.put(new Integer( rs.getInt( "documentId" ) ), 
    						new Integer ( rs.getInt ( "accesscounter" )) );
			}
    		return accessCounterIds;
    	} catch ( Exception e ) {
    		throw new DBException ( e );
    	} finally {
    		DBHelper.close ( rs );
    		DBHelper.close ( pStmt );
    	}
    }

	public static final Timestamp getLastAccessed(Integer documentId)
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getLastAccessed ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
    public static final Timestamp getLastAccessed(Integer documentId, Connection conn)
    	throws DBException {
    	
    	// Null id, missing row and NULL column all yield null.
    	if ( documentId == null )
    		return null;
    	
    	PreparedStatement pStmt = null;
    	ResultSet rs = null;
    		
    	Timestamp lastAccessed = null;
    	
    	try {
    		pStmt = conn.prepareStatement ( "SELECT lastaccessed FROM Documents WHERE documentId = ?" );
    		pStmt.setInt ( 1, documentId.intValue() );
    		
    		rs = pStmt.executeQuery();
    
    		if ( rs.next() ) {
    			lastAccessed = rs.getTimestamp ( "lastaccessed" );
    			if ( rs.wasNull() )
    				lastAccessed = null;
    		}
    
    		return lastAccessed;
    	} catch ( Exception e ) {
    		throw new DBException ( e );
    	} finally {
    		DBHelper.close ( rs );
    		DBHelper.close ( pStmt );
    	}
    }
    
    public static final void setFlag ( Integer documentId, Integer flag, boolean recursiv )
    	throws DBException {
		// Runs the Connection form and commits, so the flag change on the whole version chain is
		// applied as one unit.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			VKCDocumentSerializer.setFlag ( documentId, flag, recursiv, conn );
			conn.commit();
		} catch ( Exception e ) {
			VKCLogManager.errorLog(vkc.db.serializer.VKCCategorySerializer.class, "", e.getMessage(), e);
			// On failure every update made so far on this connection is undone before the error is
			// rethrown.
			DBHelper.rollBack ( conn );
			throw new DBException ( e );
		} finally {
			DBHelper.close ( conn );
		}
    }
    
    
	public static final void setFlag ( Integer documentId, Integer flag, boolean recursiv, Connection conn )
		throws DBException {
		// A null id is ignored; a null flag fails at unboxing inside the try and surfaces as
		// DBException.
		if ( documentId == null )
			return;
		
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		ResultSet rs = null;
		
		try {
			// This statement is reused for every version in the chain; only its parameters change.
			pStmt = conn.prepareStatement ( "UPDATE documents SET flag = ? WHERE documentId = ?" );
			pStmt.setInt ( 1, flag.intValue() );	
			pStmt.setInt ( 2, documentId.intValue() );
			pStmt.execute();
			
			// When recursiv is set, the same flag is written to every predecessor by following
			// preDocId backwards. Example: rows 30 (preDocId 20), 20 (preDocId 10), 10 (preDocId
			// NULL); a call for 30 updates 30, then 20, then 10, and stops when the lookup for 10
			// reads NULL.
			if ( recursiv ) {
				int curDocId = 0;
				pStmt1 = conn.prepareStatement ( "SELECT preDocId FROM documents WHERE documentId = ?" );
				pStmt1.setInt ( 1, documentId.intValue() );
				
				rs = pStmt1.executeQuery();
				// If the starting row itself is missing, curDocId stays 0 and the loop is skipped.
				if ( rs.next() ) {
					curDocId = rs.getInt ( "preDocId" );
					// Returning from inside the try still runs the finally block, so statements
					// are closed.
					if ( rs.wasNull() )
						return;
				}
				
				// An id of 0 is treated as the end of the chain, the same as a NULL preDocId or a
				// missing row.
				while ( curDocId != 0 ) {
					pStmt.setInt ( 1, flag.intValue() );
					pStmt.setInt ( 2, curDocId );
					pStmt.execute();
					
					// The previous result set is closed before pStmt1 is executed again, since
					// re-executing a statement replaces its result set.
					DBHelper.close ( rs );
					pStmt1.setInt ( 1, curDocId );
					
					rs = pStmt1.executeQuery();
					if ( rs.next() ) {
						curDocId = rs.getInt ( "preDocId" );
						if ( rs.wasNull() )
							curDocId = 0;
					} else {
						curDocId = 0;
					}
				}
			}
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
			DBHelper.close ( pStmt1 );
		}
	}
	
	
	public static final Integer getLastAccessorId(Integer documentId)
		throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getLastAccessorId ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	public static final Integer getLastAccessorId(Integer documentId, Connection conn)
		throws DBException {
		
		// Null id, missing row and NULL column all yield VKCEntity.ID_UNDEFINED instead of null.
		if ( documentId == null )
			return VKCEntity.ID_UNDEFINED;
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
			
		Integer lastAccessorId = VKCEntity.ID_UNDEFINED;
		
		try {
			pStmt = conn.prepareStatement ( "SELECT lastaccessorid FROM Documents WHERE documentId = ?" );
			pStmt.setInt ( 1, documentId.intValue() );
			
			rs = pStmt.executeQuery();
	
			if ( rs.next() ) {
				lastAccessorId = new Integer ( rs.getInt ( "lastaccessorid" ) );
				if ( rs.wasNull() )
					lastAccessorId = VKCEntity.ID_UNDEFINED;
			}
	
			return lastAccessorId;
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
		}
	}	
	
	
	/**
	 * Ids of the published documents last accessed within the given period.
	 */
	public static final Set getLastAccessedDocumentIds(Date from, Date until)
		throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getLastAccessedDocumentIds ( from, until, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Ids of the published documents last accessed within the given period.
	 */
	public static final Set getLastAccessedDocumentIds(Date from, Date until, Connection conn)
	    throws DBException {
			
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		// Parameters are added in the same order as their placeholders are appended, which
		// DBHelper.setElements relies on.
		List params = new ArrayList();
	
		try {
			StringBuffer query = new StringBuffer();
			
			query.append ( "  SELECT Documents.documentId AS documentId" );
			// The joins with CategoryDocuments and Categories drop published documents without a
			// category link.
			query.append ( "    FROM Documents, CategoryDocuments, Categories " );
			query.append ( "   WHERE Documents.FLAG = " );
			query.append ( VKCDocument.FLAG_PUBLISHED );
			query.append ( "     AND Documents.documentId = CategoryDocuments.documentId " );
			query.append ( "     AND CategoryDocuments.categoryId = Categories.categoryId " );
			
			if ( from != null ) {
				// Rows with a NULL lastaccessed pass both bounds, so documents never accessed are
				// always included. With only from given, the list holds one timestamp; with both,
				// two, from first.
				query.append ( "     AND (Documents.lastaccessed >= ? OR Documents.lastaccessed IS NULL)" );
				
				params.add ( new Timestamp ( from.getTime() ) );
			}
			
			if ( until != null ) {
				query.append ( "     AND (Documents.lastaccessed <= ? OR Documents.lastaccessed IS NULL)" );
				
				params.add ( new Timestamp ( until.getTime() ) );
			}
			
			query.append ( " ORDER BY Documents.lastaccessed DESC " );
			
			// A HashSet holds each id once even when a document is linked to several categories,
			// and it does not keep the ORDER BY sequence.
			Set lastIds = new HashSet();
			
			pStmt = conn.prepareStatement ( query.toString() );
			DBHelper.setElements ( pStmt, params.toArray() );

			rs = pStmt.executeQuery();
	
			while ( rs.next() ) {
				lastIds.add ( new Integer ( rs.getInt ( "documentId" ) ) );
			}
			
			return lastIds;
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
		}
	}	
	
	
	public static final Timestamp getLastChanged(Integer documentId)
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getLastChanged ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
    public static final Timestamp getLastChanged(Integer documentId, Connection conn)
    	throws DBException {
    	
    	// Null id, missing row and NULL column all yield null.
    	if ( documentId == null )
    		return null;
    	
    	PreparedStatement pStmt = null;
    	ResultSet rs = null;
    		
    	Timestamp lastChanged = null;
    	
    	try {
    		pStmt = conn.prepareStatement ( "SELECT lastchanged FROM Documents WHERE documentId = ?" );
    		pStmt.setInt ( 1, documentId.intValue() );
    		
    		rs = pStmt.executeQuery();
    
    		if ( rs.next() ) {
    			lastChanged = rs.getTimestamp ( "lastchanged" );
    			if ( rs.wasNull() )
    				lastChanged = null;
    		}
    
    		return lastChanged;
    	} catch ( Exception e ) {
    		throw new DBException ( e );
    	} finally {
    		DBHelper.close ( rs );
    		DBHelper.close ( pStmt );
    	}
    }
	
	
	public static final Integer getLastChangerId(Integer documentId)
		throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getLastChangerId ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	public static final Integer getLastChangerId(Integer documentId, Connection conn)
		throws DBException {
		
		// Null id, missing row and NULL column all yield VKCEntity.ID_UNDEFINED.
		if ( documentId == null )
			return VKCEntity.ID_UNDEFINED;
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
			
		Integer lastChangerId = VKCEntity.ID_UNDEFINED;
		
		try {
			pStmt = conn.prepareStatement ( "SELECT lastchangerid FROM Documents WHERE documentId = ?" );
			pStmt.setInt ( 1, documentId.intValue() );
			
			rs = pStmt.executeQuery();
	
			if ( rs.next() ) {
				lastChangerId = new Integer ( rs.getInt ( "lastchangerid" ) );
				if ( rs.wasNull() )
					lastChangerId = VKCEntity.ID_UNDEFINED;
			}
	
			return lastChangerId;
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
		}
	}	
	
	
	/**
	 * The published documents within the given period that the user may read, ranked by publishing date.
	 */
	public static final List getPublishedDocuments(VKCUser user, Date from, Date until)
		throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getPublishedDocuments ( user, from, until, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * The published documents within the given period that the user may read, ranked by publishing date.
	 */
	public static final List getPublishedDocuments(VKCUser user, Date from, Date until, Connection conn)
	    throws DBException {
			
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		List params = new ArrayList();
	
		try {
			StringBuffer query = new StringBuffer();
	
			// The category's aclId is selected alongside the document so read permission can be
			// checked per row without loading the document first.
			query.append ( "  SELECT Documents.documentId AS documentId, Categories.aclId AS aclId" );
			query.append ( "    FROM Documents, CategoryDocuments, Categories " );
			query.append ( "   WHERE Documents.FLAG = " );
			query.append ( VKCDocument.FLAG_PUBLISHED );
			query.append ( "     AND Documents.documentId = CategoryDocuments.documentId " );
			query.append ( "     AND CategoryDocuments.categoryId = Categories.categoryId " );
			
			if ( from != null ) {
				// As in getLastAccessedDocumentIds, NULL publishing dates pass both bounds, and
				// the parameter list grows in placeholder order.
				query.append ( "     AND (Documents.published >= ? OR Documents.published IS NULL)" );
				
				params.add ( new Timestamp ( from.getTime() ) );
			}
			
			if ( until != null ) {
				query.append ( "     AND (Documents.published <= ? OR Documents.published IS NULL)" );
				
				params.add ( new Timestamp ( until.getTime() ) );
			}
			
			query.append ( " ORDER BY Documents.published DESC " );
			
			List latestAdds = new ArrayList();
			
			pStmt = conn.prepareStatement ( query.toString() );
			DBHelper.setElements ( pStmt, params.toArray() );

			rs = pStmt.executeQuery();
	
			// Ranking counts only documents the user may read, starting at 1 in the query's
			// publishing-date order. Example: rows A (allowed), B (denied), C (allowed) give A
			// rank 1 and C rank 2.
			int ranking = 1;
			while ( rs.next() ) {
				// Permission is checked against the ACL of the category the document is linked to,
				// not the document's own aclId.
				VKCAcl catAcl = VKCAclSerializer.retrieveAcl ( new Integer ( rs.getInt ( "aclId" )), conn );
				if ( PermissionManager.hasPermission ( catAcl, user, 'r' ) ) {
					// The full document is loaded only after the permission check passes, so
					// denied rows cost one ACL lookup each.
					VKCDocument doc = VKCDocumentSerializer.retrieveDocument ( new Integer ( rs.getInt ( "documentId" ) ), conn );
					doc.setRanking(ranking++);
					latestAdds.add(doc);
				}
			}
			
			return latestAdds;
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( pStmt );
		}
	}	
	
		
	public static final void deleteCategoryDocument(Integer documentId)
		throws DBException {
		// Own-transaction wrapper: commits on success, rolls back and logs the id on failure.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			VKCDocumentSerializer.deleteCategoryDocument( documentId, conn );
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack ( conn );
			VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", (new StringBuilder( "Error occured while deleting document ID=" ).append( documentId ).toString()), e );
			throw new DBException(e);
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	public static final void deleteCategoryDocument(Integer documentId, Connection conn)
		throws DBException {
		// Null and non-positive ids are ignored.
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return;
		}
		
		PreparedStatement pStmt = null;
		
		try {
			// Removes every category link of the document; the Documents row and its other data
			// stay in place.
			String statement = "DELETE FROM CategoryDocuments WHERE documentId = ?";
			
			pStmt = conn.prepareStatement(statement);
			pStmt.setInt(1, documentId.intValue());
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
	}

	
	public static final void deleteDocument( VKCUser user, Integer documentId, boolean definite, Integer userTrashCategoryId )
		throws DBException {
		// Runs the full deletion with the classifier update enabled and commits it as one
		// transaction. Search-index and archive removals made inside are not database work, so a
		// rollback here does not restore them.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			VKCDocumentSerializer.deleteDocument( user, documentId, definite, userTrashCategoryId, true, conn );
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack ( conn );
			VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", (new StringBuilder( "Error occured while deleting document ID=" ).append( documentId ).toString()), e );
			throw new DBException(e);
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	public static final void deleteDocument(VKCUser user, Integer documentId, boolean definite, Integer userTrashCategoryId, boolean updateClassifyIndex, Connection conn)
		throws DBException {
		// Null and non-positive ids are ignored, as is an id with no Documents row below.
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return;
		}
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			// The document is loaded first so its category id, dynamic-attribute id and
			// predecessor id are still known after its rows are deleted.
			VKCDocument document = VKCDocumentSerializer.retrieveDocument(documentId, conn);
			
			if ( document == null )
				return;
			
			// remove the deleted document from the search index
			Search.removeDocument(documentId, true);
			
			// get the document's category id for classifyindex update later on.
			Integer categoryId = document.getCategoryId();
			// Reused for each statement below; each earlier statement is closed before the next is
			// prepared.
			String statement;
			
			// definite removes the whole version chain row by row; otherwise the chain is moved to
			// the user's trash category by move2Trash.
			if ( definite == true ) {
				// delete all documents that are linked with this document id
				do {
					// Closes the statement left open by the previous pass's final Documents
					// delete.
					DBHelper.close( pStmt );
					
					// delete all entries in the user doc mail table that relate to this document
					statement = "DELETE FROM Userdocmails WHERE documentId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();

					DBHelper.close( pStmt );
					
					// Only the link to the top document's category is removed; later passes over
					// predecessors use the same category id.
					statement = "DELETE FROM CategoryDocuments WHERE documentId = ? AND categoryId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.setInt(2, categoryId.intValue());
					pStmt.execute();
					
					DBHelper.close( pStmt );
					
					statement = "DELETE FROM DocumentKeywords WHERE documentId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();
					
					DBHelper.close( pStmt );
					
					statement = "DELETE FROM UserRegisteredDocuments WHERE documentId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();
					
					DBHelper.close( pStmt );
					
					statement = "DELETE FROM AddDocAttrValues WHERE documentId = ?";
						
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();
					
					// delete the UserDocHistories and the DocFavorites
					VKCUserDocHistorySerializer.deleteDocumentHistory(null, documentId, conn);
					VKCDocumentFavoritesSerializer.deleteDocumentFavorite(null, documentId, conn);
					
					// Closes the archive-id result set left from the previous pass before a new
					// one is opened.
					DBHelper.close ( rs );
					DBHelper.close( pStmt );
					
					// Remove the archive files of the additional formats
					statement = "SELECT archiveId FROM AdditionalDocumentFormats WHERE documentId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					rs = pStmt.executeQuery();
					
					// Each archive file of an additional format is removed from WebShare.archive;
					// a DataStoreException is only logged so the database cleanup continues.
					while (rs.next()) {
						String archiveId = rs.getString("archiveId");
						try {
							WebShare.archive.delete(archiveId);
						} catch (DataStoreException e) {
							VKCLogManager.errorLog(VKCDocumentSerializer.class, "", e.getMessage(), e);
						}
					}
					
					DBHelper.close( pStmt );
					
					statement = "DELETE FROM AdditionalDocumentFormats WHERE documentId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();
					
					// Check, if the document has a dynamic attribute
					if (document.getDynaAttrsId() != null) {
						DBHelper.close( pStmt );
						
						statement = "DELETE FROM DynAttributes WHERE dynAttrId = ?";
						
						pStmt = conn.prepareStatement(statement);
						pStmt.setInt(1, document.getDynaAttrsId().intValue());
						pStmt.execute();
					}
					
					DBHelper.close( pStmt );
					
					statement = "DELETE FROM ConversionStati WHERE documentId = ?";
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();
					
					// The note is removed before the Documents row that references it.
					VKCNoteSerializer.deleteNote ( documentId, "DOCUMENTS", conn );
					
					DBHelper.close( pStmt );
					
					// The Documents row is deleted last, after every table keyed by its id has
					// been cleaned.
					statement = "DELETE FROM Documents WHERE documentId = ?";
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.execute();

					// Delete the version history as well
					if ( document.getPreDocId() != null ) {
						document = VKCDocumentSerializer.retrieveDocument(document.getPreDocId(), conn );
						
						if ( document != null )
							documentId = document.getDocumentId();
						else
							documentId = null;
					} else {
						documentId = null;
					}
				} while ( documentId != null );
			} else {
				// The trash path passes the given trash category id, which may be null; move2Trash
				// then creates a trash category.
				VKCDocumentSerializer.move2Trash( user, documentId, userTrashCategoryId, conn );
			}
			
			// The classifier and CategoryKeywords are rebuilt for the category the document
			// belonged to, captured before deletion.
			if ( updateClassifyIndex == true ) {
				VKCCategory category = VKCCategorySerializer.retrieveCategory ( categoryId, conn );
				WebShare.classifier.updateCategory ( category );
				VKCKeywordSerializer.saveKeywords ( conn, category.getKeywords(),
						"CategoryKeywords", "categoryId", category.getCategoryId() );
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}

	
	public static final void move2Trash( VKCUser user, Integer documentId, Integer userTrashCategoryId )
		throws DBException {
		// Own-transaction wrapper around the private move2Trash.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			VKCDocumentSerializer.move2Trash( user, documentId, userTrashCategoryId, conn );
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack ( conn );
			VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", ( new StringBuilder( "Error occured while deleting document ID=" ).append( documentId ).toString() ), e );
			throw new DBException(e);
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	private static final void move2Trash(VKCUser user, Integer documentId, Integer userTrashCategoryId, Connection conn)
		throws DBException {
		// Nothing happens for an invalid document id or for a user whose id is not positive.
		if (documentId == null || documentId.intValue() <= 0)
			return;
		if (user == null || user.getUserId().intValue() <= 0)
			return;
		// get a new created user trash category, if no userTrashCategoryId was given for the deletion.
		if (userTrashCategoryId == null || userTrashCategoryId.intValue() <= 0)
			userTrashCategoryId = CategoryUtils.createUserTrashCategory(user, conn).getCategoryId();
		
		PreparedStatement pStmt = null;
				
		try {
			// The document is loaded so the loop can follow preDocId through the version chain.
			VKCDocument document = VKCDocumentSerializer.retrieveDocument(documentId, conn);
			
			if ( document == null )
				return;
			
			// move all documents that are linked with the given document id.
			do {
				// change the related category document to the users doc trash category
				String statement = "UPDATE CategoryDocuments SET categoryId = ? WHERE documentId = ?";
				
				// Every category link of the version is re-pointed to the trash category.
				// Keywords, attributes, formats, notes and the Documents row stay in place.
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, userTrashCategoryId.intValue());
				pStmt.setInt(2, documentId.intValue());
				pStmt.execute();
				
				DBHelper.close ( pStmt );
					
				// remove related userdocmail entries
				statement = "DELETE FROM Userdocmails WHERE documentId = ?";

				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				DBHelper.close ( pStmt );

				statement = "DELETE FROM UserRegisteredDocuments WHERE documentId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				DBHelper.close ( pStmt );
				
				// remove the UserDocHistories and the DocFavorites
				VKCUserDocHistorySerializer.deleteDocumentHistory(null, documentId, conn);
				VKCDocumentFavoritesSerializer.deleteDocumentFavorite(null, documentId, conn);
					
				statement = "DELETE FROM ConversionStati WHERE documentId = ?";
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				// Each version is flagged deleted one at a time (recursiv false), since this loop
				// already walks the chain itself.
				setFlag(documentId, VKCDocument.FLAG_DELETED, false, conn);

				// move the version history as well
				if ( document.getPreDocId() != null ) {
					document = VKCDocumentSerializer.retrieveDocument(document.getPreDocId(), conn );
					
					if ( document != null )
						documentId = document.getDocumentId();
					else
						documentId = null;
				} else {
					documentId = null;
				}
			} while ( documentId != null );
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
		}
	}

	
	public static final void deleteDocumentVersion ( Integer documentId, VKCUser user )
		throws DBException {
		// Own-transaction wrapper: the relinking, cleanup and any trash move either all commit or
		// all roll back.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			VKCDocumentSerializer.deleteDocumentVersion( documentId, user, conn );
			conn.commit();
		} catch ( Exception e ) {
			DBHelper.rollBack ( conn );
			VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", (new StringBuilder( "Error occured while deleting document ID=" ).append( documentId ).toString()), e );
			throw new DBException(e);
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	public static final void deleteDocumentVersion ( Integer documentId, VKCUser user, Connection conn )
		throws DBException {
		// Null and non-positive ids are ignored, as is an id with no Documents row.
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return;
		}
		
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		ResultSet rs = null;
		
		try {
			VKCDocument document = VKCDocumentSerializer.retrieveDocument( documentId, conn );
			
			// if the document does not exist anymore, we are done
			if ( document == null )
				return;
			
			// When the trash feature is disabled the version's rows are deleted; when it is
			// enabled the version is detached and moved to the trash.
			boolean definite = !WebShare.isTrashEnabled ();
			
			String statement;
			
			// get the document's category id for classifyindex update later on.
			Integer categoryId = document.getCategoryId() != null ? document.getCategoryId() : new Integer ( -1 );
			
			// check, if the document id is the current top version.
			if ( documentId.equals(getTopVersionDocId(documentId, conn)) ) {
				Search.removeDocument(documentId, true);
				
				// Removing the top version hands its category link to the predecessor, which then
				// becomes the visible version and is added to the search index.
				if ( document.getPreDocId() != null && document.getPreDocId().intValue() > 0 ) {
					// delete the document from the category
					statement = "DELETE FROM CategoryDocuments WHERE documentId = ? AND categoryId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, documentId.intValue());
					pStmt.setInt(2, categoryId.intValue());
					pStmt.execute();
					
					DBHelper.close ( pStmt );
					
					// add the predecessor to the category
					statement = "INSERT INTO CategoryDocuments ( CATDOCID, CATEGORYID, DOCUMENTID, " +
					"INITIALCATEGORY, CREATED, CREATORID ) VALUES ( ?, ?, ?, ?, ?, ? )";
					
					pStmt = conn.prepareStatement ( statement );
					// A new catDocId is generated for the predecessor's link; the creator is the
					// removed version's publisher.
					pStmt.setInt ( 1, DBHelper.getNewId ( conn, "CategoryDocuments", "catDocId" ) );
					pStmt.setInt ( 2, document.getCategoryId() );
					pStmt.setInt ( 3, document.getPreDocId() );
					pStmt.setInt ( 4, 1 );
					pStmt.setTimestamp ( 5, new Timestamp ( System.currentTimeMillis() ) );
					pStmt.setInt ( 6, document.getPublisherId() );
					
					pStmt.execute();
					
					VKCDocument preDocument = VKCDocumentSerializer.retrieveDocument ( document.getPreDocId(), conn );
					Search.addDocument ( preDocument, true );
				}

				// classifyindex update
				VKCCategory category = VKCCategorySerializer.retrieveCategory ( categoryId, conn );
				WebShare.classifier.updateCategory ( category );
				VKCKeywordSerializer.saveKeywords ( conn, category.getKeywords(),
						"CategoryKeywords", "categoryId", category.getCategoryId() );
			} else if ( documentId.equals(getFirstVersionDocId(documentId, conn)) ) {
				// delete the first version
				// change the preDocId of the second version
				Integer successorId = getSuccessorVersionDocId(documentId, conn);	

				statement = "UPDATE documents SET preDocId = ? WHERE documentId = ?";
				pStmt = conn.prepareStatement ( statement );
					
				pStmt.setNull ( 1, java.sql.Types.INTEGER );
				pStmt.setInt ( 2, successorId.intValue() );			
				pStmt.execute();
			} else {
				// if it is not the current version nor the first,
				// so its a document in the middle of the chain
				Integer successorId = getSuccessorVersionDocId(documentId, conn);
				Integer predecessorId = document.getPreDocId();
				
				statement = "UPDATE documents SET preDocId = ? WHERE documentId = ?";
				pStmt = conn.prepareStatement ( statement );
				
				pStmt.setInt ( 1, predecessorId.intValue() );
				pStmt.setInt ( 2, successorId.intValue() );			
				pStmt.execute();
			}
			
			if ( definite == true ) {
				// Closes whichever statement the branch above left open before the cleanup reuses
				// pStmt.
				DBHelper.close( pStmt );
				
				// delete all entries in the user doc mail table that relate to this document
				statement = "DELETE FROM Userdocmails WHERE documentId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();

				DBHelper.close( pStmt );
				
				// Same cleanup order as in deleteDocument, applied to this one version only; the
				// Documents row is deleted last.
				statement = "DELETE FROM CategoryDocuments WHERE documentId = ? AND categoryId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.setInt(2, categoryId.intValue());
				pStmt.execute();
				
				DBHelper.close( pStmt );
				
				statement = "DELETE FROM DocumentKeywords WHERE documentId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				DBHelper.close( pStmt );
				
				statement = "DELETE FROM UserRegisteredDocuments WHERE documentId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				DBHelper.close( pStmt );
								
				statement = "DELETE FROM AddDocAttrValues WHERE documentId = ?";
					
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				//	delete the UserDocHistories and the DocFavorites
				VKCUserDocHistorySerializer.deleteDocumentHistory(null, documentId, conn);
				VKCDocumentFavoritesSerializer.deleteDocumentFavorite(null, documentId, conn);
				
				DBHelper.close ( rs );
				DBHelper.close( pStmt );
				
				// Remove the archive files of the additional formats
				statement = "SELECT archiveId FROM AdditionalDocumentFormats WHERE documentId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				rs = pStmt.executeQuery();
				
				// Archive failures are logged and skipped so the database rows are still removed.
				while (rs.next()) {
					String archiveId = rs.getString("archiveId");
					try {
						WebShare.archive.delete(archiveId);
					} catch (DataStoreException e) {
						VKCLogManager.errorLog(VKCDocumentSerializer.class, "", e.getMessage(), e);
					}
				}
				
				DBHelper.close( pStmt );
				
				statement = "DELETE FROM AdditionalDocumentFormats WHERE documentId = ?";
				
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				// Check, if the document has a dynamic attribute
				if (document.getDynaAttrsId() != null) {
					DBHelper.close( pStmt );
					
					statement = "DELETE FROM DynAttributes WHERE dynAttrId = ?";
					
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, document.getDynaAttrsId().intValue());
					pStmt.execute();
				}
				
				DBHelper.close( pStmt );
				
				statement = "DELETE FROM ConversionStati WHERE documentId = ?";
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();
				
				VKCNoteSerializer.deleteNote ( documentId, "DOCUMENTS", conn );
				
				DBHelper.close( pStmt );
				
				statement = "DELETE FROM Documents WHERE documentId = ?";
				pStmt = conn.prepareStatement(statement);
				pStmt.setInt(1, documentId.intValue());
				pStmt.execute();

			} else {
				// change the related category document to the users doc trash category
				statement = "INSERT INTO CategoryDocuments ( CATDOCID, CATEGORYID, DOCUMENTID, " +
				"INITIALCATEGORY, CREATED, CREATORID ) VALUES ( ?, ?, ?, ?, ?, ? )";

				// The detached version gets a CategoryDocuments row of its own, giving
				// move2Trash's UPDATE a link to move into the trash category.
				pStmt1 = conn.prepareStatement(statement);
				pStmt1.setInt(1, DBHelper.getNewId ( conn, "CategoryDocuments", "catDocId" ) );
				pStmt1.setInt(2, 1);
				pStmt1.setInt(3, documentId.intValue());
				pStmt1.setInt(4, 1);
				pStmt1.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pStmt1.setInt(6, document.getPublisherId());
				pStmt1.execute();
				
				DBHelper.close ( pStmt1 );
					
				// Clearing preDocId before calling move2Trash stops it from walking into, and
				// trashing, the rest of the chain.
				statement = "UPDATE documents SET preDocId = ? WHERE documentId = ?";

				pStmt1 = conn.prepareStatement(statement);
				
				pStmt1.setNull ( 1, java.sql.Types.INTEGER );
				pStmt1.setInt(2, documentId.intValue());
				pStmt1.execute();
			
				// A null trash category id makes move2Trash create one for the user.
				VKCDocumentSerializer.move2Trash( user, documentId, null, conn );
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(pStmt1);
		}
	}
	
	
	/**
	 * retrieve the document related to the documentId.
	 * 
	 * @param documentId   the id of the document object to be retrieved
	 * 
	 * @return 		the retrieved document or <code>null</code>, if not found
	 * 
	 * @throws DBException 		
	 * 						 	if something went wrong with the database
	 */
	public static final VKCDocument retrieveDocument( Integer documentId )
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.retrieveDocument( documentId, conn );
		} catch (Exception e) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * retrieve the document related to the documentId.
	 * 
	 * @param documentId   	the id of the document object to be retrieved
	 * @param conn 			a database connection object
	 * 
	 * @return 				the retrieved document or <code>null</code>, if not found.
	 * 
	 * @throws DBException
	 */
	public static final VKCDocument retrieveDocument( Integer documentId, Connection conn )
		throws DBException {
		// Null and non-positive ids return null without querying.
		if ( documentId == null || documentId.intValue() <= 0 )
			return null;

		PreparedStatement pStmt1 = null;
		ResultSet rs = null;
		PreparedStatement pStmt2 = null;
		ResultSet rs_catId = null;
				
		try {
			pStmt1 = conn.prepareStatement( "SELECT * FROM DOCUMENTS WHERE DOCUMENTID = ?" );
			pStmt1.setInt( 1, documentId.intValue() );
			rs = pStmt1.executeQuery();

			// no document with this id
			if ( rs.next() != true )
				return null;
		
			VKCDocument doc = new VKCDocument();
			
			// initialize the document
			setFields( doc, rs );
			
			// fetch the categoryId of the database
			pStmt2 = conn.prepareStatement("SELECT categoryId FROM CategoryDocuments WHERE documentId = ?");
			pStmt2.setInt( 1, doc.getDocumentId().intValue() );
			rs_catId = pStmt2.executeQuery();
			
			if ( rs_catId.next() ) {
				doc.setCategoryId ( new Integer ( rs_catId.getInt ( "categoryId" ) ) );
			} else {
				doc.setCategoryId ( null );
			}
			
			// A missing note and a note with null text both give an empty description, so
			// getDescription is never null after loading.
			if ( doc.getNoteId() != null ) {
				String description = VKCNoteSerializer.retrieveNote ( doc.getNoteId(), conn );
				if ( description != null )
					doc.setDescription ( description );
				else
					doc.setDescription ( "" );
			} else {
				doc.setDescription ( "" );
			}
			
			doc.setKeywords ( VKCKeywordSerializer.retrieveKeywords ( conn, "documentKeywords", "documentId", doc.getDocumentId() ) );
			// Type and class lookups are made without the connection, unlike the other
			// related-data calls.
			doc.setDocumentType ( VKCDocumentTypeSerializer.getDocumentTypeById( doc.getDocTypeId() ) );
			doc.setDocumentClass ( VKCDocumentClassSerializer.getDocumentClass ( doc.getDocClassId() ) );
			doc.setAddAttributes ( VKCAddAttributeSerializer.retrieveAddDocAttributes( conn, doc ) );
			// The dynamic attributes are written into the document by the serializer itself rather
			// than returned.
			VKCDynaAttributeSerializer.retrieveDynaAttributes( conn, doc );
			doc.setAdditionalDocumentFormats(VKCDocumentFormatSerializer.retrieveAdditionalDocumentFormats(doc.getDocumentId(), conn));
			return doc;
		} catch ( Exception ex ) {
			// The failing id is logged before wrapping.
			VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", (new StringBuilder( "Error retrieving document ID=" ).append( documentId ).toString()), ex );
			throw new DBException ( ex );
		} finally {
			DBHelper.close ( rs );
			DBHelper.close ( rs_catId );
			DBHelper.close ( pStmt1 );
			DBHelper.close ( pStmt2 );
		}    
    }
	
	
	/**
	* set the document attributes for a given VKCDocument object.
	*/
	private static final void setFields ( VKCDocument document, ResultSet rs )
		throws SQLException, DBException {
			
		// String and timestamp columns come back null directly for SQL NULL; numeric columns need
		// the wasNull checks below because getInt and getLong return 0 for NULL.
		document.setDocumentId ( new Integer ( rs.getInt ( "documentId" ) ) );
		document.setAuthorName ( rs.getString ( "authorname" ) );
		document.setName ( rs.getString ( "name" ) );
		document.setTitle ( rs.getString ( "title" ) );
		document.setArchiveId ( rs.getString ( "archiveId" ) );
		document.setVersionDescr ( rs.getString ( "version_descr" ) );
		document.setSummary ( rs.getString ( "summary" ) );
    
		document.setCreationDate ( rs.getTimestamp ( "creationdate" ) );
		document.setExpires ( rs.getTimestamp( "expires" ) );
		document.setPublished ( rs.getTimestamp ( "published" ) );
		document.setLastChanged ( rs.getTimestamp ( "lastChanged" ) );
		document.setLastAccessed ( rs.getTimestamp ( "lastAccessed" ) );
    
		document.setDocTypeId ( new Integer ( rs.getInt ( "typeId" ) ) );
		if ( rs.wasNull() )
			document.setDocTypeId(null);
		document.setDocClassId ( new Integer ( rs.getInt ( "docClassId" ) ) );
		if ( rs.wasNull() )
			document.setDocClassId(null);
		document.setAclId ( new Integer ( rs.getInt ( "aclId" ) ) );
		if ( rs.wasNull() )
			document.setAclId(null);
		document.setDynaAttrsId ( new Integer ( rs.getInt ( "dynattrsid" ) ) );	
		if ( rs.wasNull() )
			document.setDynaAttrsId(null);
		document.setPublisherId ( new Integer ( rs.getInt ( "publisherId" ) ) );
		if ( rs.wasNull() )
			document.setPublisherId(null);
    
		document.setVersionNo ( new Integer ( rs.getInt ( "version_no" ) ) );
		if ( rs.wasNull() )
			document.setVersionNo(null);
		document.setVersionLow ( new Integer ( rs.getInt ( "version_low" ) ) );
		if ( rs.wasNull() )
			document.setVersionLow(null);
		document.setVersionHigh ( new Integer ( rs.getInt ( "version_high" ) ) );
		if ( rs.wasNull() )
			document.setVersionHigh(null);
		document.setStatus ( new Integer ( rs.getInt ( "status" ) ) );
		if ( rs.wasNull() )
			document.setStatus(null);
		document.setFlag ( new Integer ( rs.getInt ( "flag" ) ) );
		if ( rs.wasNull() )
			document.setFlag(null);
    
		document.setLastAccessorId ( new Integer ( rs.getInt ( "lastAccessorId" ) ) );
		if ( rs.wasNull() )
			document.setLastAccessorId(null);
		document.setLastChangerId ( new Integer ( rs.getInt ( "lastChangerId" ) ) );
		if ( rs.wasNull() )
			document.setLastChangerId(null);
		document.setAccessCount ( new Integer ( rs.getInt ( "accessCounter" ) ) );
		if ( rs.wasNull() )
			document.setAccessCount(null);
		// Keeping a NULL preDocId as null matters: the version-chain code tests getPreDocId() !=
		// null to decide whether a predecessor exists.
		document.setPreDocId ( new Integer ( rs.getInt ( "preDocId" ) ) );
		if ( rs.wasNull() )
			document.setPreDocId(null);
		// docSize is read as a long to match the BIGINT binding used when saving.
		document.setDocSize ( new Long ( rs.getLong ( "docSize" ) ) );
		if ( rs.wasNull() )
			document.setDocSize(null);
			
		document.setZipped ( new Integer ( rs.getInt ( "zipped" ) ) );
		if ( rs.wasNull() )
			document.setZipped(null);
		document.setLangPackId ( new Integer ( rs.getInt ( "langPackId" ) ) );	
		if ( rs.wasNull() )
			document.setLangPackId(null);
		document.setLockUserId ( new Integer ( rs.getInt ( "lockUserId" ) ) );	
		if ( rs.wasNull() )
			document.setLockUserId(null);
		document.setNoteId ( new Integer ( rs.getInt ( "noteId" ) ) );	
		if ( rs.wasNull() )
			document.setNoteId(null);
	}
	
    
	/**
	 * saves the document to the database using a new connection.
	 * No archive store process is performed.
	 * 
	 * @param   document   the document object to be persistently stored
	 * 
	 * @throws DBException
	 */
	public static final void saveDocument( VKCDocument document, boolean updateSearchIndex, boolean sendMails )
		throws DBException {
		// The steps run in this order: rows, category lookup, classifier, project mails, mail
		// queue, then one commit.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			VKCDocumentSerializer.saveDocument( document, conn, updateSearchIndex );
			
			VKCCategory category = null;
            
			if ( updateSearchIndex || sendMails ) {
				// The category is only loaded when the index or the mails need it.
				category = VKCCategorySerializer.retrieveCategory ( document.getCategoryId(), conn );
			}
            
            if ( updateSearchIndex && category != null ) {
            	try {
            		// The in-memory category gets the document added when missing so the
            		// classifier sees it before its keywords are saved.
            		if ( category.getDocuments().contains(document) == false ) {
            			category.addDocument(document);
            		}
            	
                    WebShare.classifier.updateCategory ( category );
                    VKCKeywordSerializer.saveKeywords ( conn, category.getKeywords(),
                    		"CategoryKeywords", "categoryId", category.getCategoryId() );
            	} catch ( IOException ioe ) {
            		VKCLogManager.errorLog(VKCDocumentSerializer.class, "1", "Classifyindex could not be updated!", ioe);
            	}
            }

			// Project notifications are sent only for project categories or their subfolders.
			if ( sendMails && category != null &&
					( category.isProjectCategory() || category.isProjectSubfolder() ) ) {
				ProjectUtils.populateNewDocumentPublishedMessages ( category, document, conn );
			}
			
			if(WebShare.docPublishMail.isEnabled() && sendMails) {
				// The document is queued for publish mails only when that feature is enabled; the
				// queue entry is completed or withdrawn below.
				UserDocMailsPopulator.getInstance().prepareForPopulation(document);
			}
            
			conn.commit();
		} catch (Exception e) {
			// A failed save withdraws the prepared mail entry before the rollback, so no mail is
			// sent for rows that were never committed.
			UserDocMailsPopulator.getInstance().removePreparedForPopulation ( document );
			
			DBHelper.rollBack ( conn );
      
			// only error log non-quota messages because this is an expected situation
			if ( !e.getMessage().equals( "Quota exceeded!" ) )
				VKCLogManager.errorLog(VKCDocumentSerializer.class, "1", (new StringBuilder ( "Error saving document: " ).append ( document ).toString()), e );
			
			throw new DBException(e);
		} finally {
			// Runs on success and failure alike, so the populator never keeps an outstanding entry
			// for this document.
			UserDocMailsPopulator.getInstance().completeOutstandingDocument( document );

			DBHelper.close ( conn );
		}
	}
	
	
	/**
	* saves the document to the database using the given connection; an existing document entry is updated,
	* otherwise it is inserted as a new document entry.
	* No archive store process is performed.
	* 
	* @param   document   the document object to be persistently stored
	* 
	* @throws DBException
	*/
    public static final void saveDocument( VKCDocument document, Connection conn, boolean updateSearchIndex )
    	throws DBException {
		PreparedStatement pStmt = null;
		
		try {
			// The existence check on documentId chooses between updating an existing document and
			// inserting a new one.
			if ( DBHelper.existsEntry ( conn, "Documents", "documentId", document.getDocumentId() ) == true ) {
				// save document only
				
				executeDocumentStatement( document, conn );
				
				// Every category link of the document is re-pointed when a category id is set;
				// with a null category id the links stay as they are.
				if(document.getCategoryId() != null) {
					pStmt = conn.prepareStatement("UPDATE CategoryDocuments SET categoryId = ? WHERE documentId = ?");
					pStmt.setInt(1, document.getCategoryId().intValue());
					pStmt.setInt(2, document.getDocumentId().intValue());
				
					pStmt.execute();
				}
								
				VKCAddAttributeSerializer.saveAddDocAttributes( conn, document );
				VKCDynaAttributeSerializer.saveDynaAttributes( conn, document );
				
				// An existing document is updated in the index in place; new documents are added
				// below.
				if ( updateSearchIndex ) {
					Search.updateDocument ( document, true );
				}
				
				VKCKeywordSerializer.saveKeywords ( conn, document.getKeywords(), 
						"DocumentKeywords", "documentId", document.getDocumentId() );
			} else {
                // check for the quota
                VKCQuotaInfo qi = WebShare.database.getQuotaInfo( document.getPublisherId() );
                // The quota is in megabytes and compared in bytes. Example: quota 10 gives
                // 10,485,760 bytes; used 10,000,000 plus a 600,000-byte document is 10,600,000,
                // which exceeds it. No quota info or a null quota skips the check.
                if (qi != null && qi.getQuota() != null && 
                    qi.getUsedQuota() + document.getDocSize()>qi.getQuota().longValue()*1024l*1024l ) {
                    throw new DBException("Quota exceeded!");
                }
				
				// save document and link to actual version.
				executeDocumentStatement( document, conn );
			
				// Saving a new version takes over from the predecessor: it leaves the search
				// index, loses its category link, has its expiry cleared, and hands its user
				// history to the new id.
				if ( document.getPreDocId() != null ) {
					// a previous version of the document exists, change the corresponding entries
					
                    if ( updateSearchIndex ) {	
                        Search.removeDocument ( document.getPreDocId(), true );
                    }
                    
					// delete the document from the category
					pStmt = conn.prepareStatement( "DELETE from CategoryDocuments WHERE documentId = ?" );
					pStmt.setInt ( 1, document.getPreDocId() );
					pStmt.execute();
					
					DBHelper.close ( pStmt );
                    
                    pStmt = conn.prepareStatement("UPDATE documents SET expires = ? WHERE documentId = ?");
					
					pStmt.setNull ( 1, java.sql.Types.TIMESTAMP );
					pStmt.setInt ( 2, document.getPreDocId() );
						
					pStmt.execute();
					
					DBHelper.close ( pStmt );
					// change UserDocHistories documentIds to the new one, so not to loose the history of the previous documents
					String statement = "UPDATE userDocHistories SET documentId = ? WHERE documentId = ?";
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, document.getDocumentId().intValue());
					pStmt.setInt(2, document.getPreDocId().intValue());
					pStmt.execute();
				}
				
                // The new version gets the category link the predecessor just lost, with a new
                // catDocId and the publisher as creator.
                if ( document.getCategoryId() != null ) {
					DBHelper.close ( pStmt );
					String statement = "INSERT INTO CategoryDocuments ( CATDOCID, CATEGORYID, DOCUMENTID, " +
					"INITIALCATEGORY, CREATED, CREATORID ) VALUES ( ?, ?, ?, ?, ?, ? )";
					pStmt = conn.prepareStatement(statement);
					pStmt.setInt(1, DBHelper.getNewId ( conn, "CategoryDocuments", "catDocId") );
					pStmt.setInt(2, document.getCategoryId().intValue());
					pStmt.setInt(3, document.getDocumentId().intValue());
					pStmt.setInt(4, 1);
					pStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pStmt.setInt(6, document.getPublisherId().intValue());
                
					pStmt.execute();
                }
				
				VKCAddAttributeSerializer.saveAddDocAttributes( conn, document );
				VKCDynaAttributeSerializer.saveDynaAttributes( conn, document );
				
				if ( updateSearchIndex ) {
                    Search.addDocument ( document, true );
                    
					// update the language package id
					if ( document.getLangPackId() != null ) {
						// Writes the document's langPackId as it stands after Search.addDocument
						// has run.
						DBHelper.close ( pStmt );
						
						String stmt = "UPDATE documents SET langPackId = ? WHERE documentId = ?";
						pStmt = conn.prepareStatement ( stmt );
						
						pStmt.setInt(1, document.getLangPackId());
						pStmt.setInt(2, document.getDocumentId());
						pStmt.execute();
					}	
				}
				
				VKCKeywordSerializer.saveKeywords ( conn, document.getKeywords(), 
						"DocumentKeywords", "documentId", document.getDocumentId() );
			}
		} catch ( Exception e ) {
			throw new DBException ( e );
		} finally {
			DBHelper.close ( pStmt );
		}
	}
    
    
	private static final void executeDocumentStatement(VKCDocument doc, Connection conn)
		throws SQLException, DBException {
		PreparedStatement pStmt = null;
		
        StringBuffer stmt = new StringBuffer();
		
		try {
			// A positive id means update; otherwise a new id is generated and assigned to the
			// document, so the caller sees it after the insert.
			if ( doc.getDocumentId() != null && doc.getDocumentId().intValue() > 0 ) {
				// update the document
				stmt.append( "UPDATE DOCUMENTS SET " );
				stmt.append( "name = ?, " );
				stmt.append( "title = ?, " );
				stmt.append( "archiveId = ?, " );
				stmt.append( "version_descr = ?, " );
				stmt.append( "summary = ?, " );
				stmt.append( "noteId = ?, " );
				stmt.append( "creationdate = ?, " );
				stmt.append( "expires = ?, " );
				stmt.append( "published = ?, " );
				stmt.append( "lastChanged = ?, " );
				stmt.append( "lastAccessed = ?, " );
				stmt.append( "typeId = ?, " );
				stmt.append( "docClassId = ?, " );
				stmt.append( "aclId = ?, " );
				stmt.append( "dynattrsid = ?, " );
				stmt.append( "publisherId = ?, " );
				stmt.append( "version_no = ?, " );
				stmt.append( "version_low = ?, " );
				stmt.append( "version_high = ?, " );
				stmt.append( "status = ?, " );
				stmt.append( "flag = ?, " );
				stmt.append( "lastAccessorId = ?, " );
				stmt.append( "lastChangerId = ?, " );
				stmt.append( "accessCounter = ?, " );
				stmt.append( "preDocId = ?, " );
				stmt.append( "docSize = ?, " );
				stmt.append( "zipped = ?, " );
				stmt.append( "langPackId = ?, " );
				stmt.append( "lockUserId = ?, " );
				stmt.append( "authorName = ? " );
				stmt.append( "WHERE DOCUMENTID = ?" );
			} else {
				// create a new document
				doc.setDocumentId ( DBHelper.getNewId( conn, "Documents", "documentId" ) );
				
				// Both statements list the same thirty value columns in the same order with the id
				// last, so the single bind sequence below serves insert and update alike.
				stmt.append( "INSERT INTO DOCUMENTS ( " );
				stmt.append( "name, " );
				stmt.append( "title, " );
				stmt.append( "archiveId, " );
				stmt.append( "version_descr, " );
				stmt.append( "summary, " );
				stmt.append( "noteId, " );
				stmt.append( "creationdate, " );
				stmt.append( "expires, " );
				stmt.append( "published, " );
				stmt.append( "lastChanged, " );
				stmt.append( "lastAccessed, " );
				stmt.append( "typeId, " );
				stmt.append( "docClassId, " );
				stmt.append( "aclId, " );
				stmt.append( "dynattrsid, " );
				stmt.append( "publisherId, " );
				stmt.append( "version_no, " );
				stmt.append( "version_low, " );
				stmt.append( "version_high, " );
				stmt.append( "status, " );
				stmt.append( "flag, " );
				stmt.append( "lastAccessorId, " );
				stmt.append( "lastChangerId, " );
				stmt.append( "accessCounter, " );
				stmt.append( "preDocId, " );
				stmt.append( "docSize, " );
				stmt.append( "zipped, " );
				stmt.append( "langPackId, " );
				stmt.append( "lockUserId, " );
				stmt.append( "authorName, " );
				stmt.append( "DOCUMENTID ) " );
				stmt.append( "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
			}
			
            // store the note (description); if an empty string or null, no note is referenced
			if ( StringUtils.isEmpty ( doc.getDescription() ) == true ) {
				doc.setNoteId ( null );
			} else {
				doc.setNoteId ( VKCNoteSerializer.saveNote ( doc.getDocumentId(), "DOCUMENTS", doc.getDescription(), conn ) );
			}
			
			pStmt = conn.prepareStatement ( stmt.toString() );
			int index = 1;
		
			// An empty name is stored as a single space while a null name stays NULL. Example: ""
			// becomes " ".
			if ( doc.getName() != null ) {
				if ( doc.getName().length() == 0 )
					pStmt.setString ( index++, " " );
				else
					pStmt.setString ( index++, doc.getName() );
			} else {
				pStmt.setNull ( index++, Types.VARCHAR );
			}
			
			if ( doc.getTitle() != null ) {
				pStmt.setString ( index++, doc.getTitle() );
			} else {
				pStmt.setNull ( index++, Types.VARCHAR );
			}
			
			if ( doc.getArchiveId() != null ) {
				pStmt.setString ( index++, doc.getArchiveId() );
			} else {
				pStmt.setNull ( index++, Types.VARCHAR );
			}
			
			if ( doc.getVersionDescr() != null ) {
				pStmt.setString ( index++, doc.getVersionDescr() );
			} else {
				pStmt.setNull ( index++, Types.VARCHAR );
			}
			
			if ( doc.getSummary() != null ) {
				pStmt.setString ( index++, doc.getSummary() );
			} else {
				pStmt.setNull ( index++, Types.VARCHAR );
			}
			
			if ( doc.getNoteId() != null ) {
				pStmt.setInt ( index++, doc.getNoteId() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getCreationDate() != null ) {
				// Each date is converted to a java.sql.Timestamp through getTime.
				pStmt.setTimestamp ( index++, new Timestamp ( doc.getCreationDate().getTime() ) );
			} else {
				pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
			}
			
			if ( doc.getExpires() != null ) {
				pStmt.setTimestamp ( index++, new Timestamp ( doc.getExpires().getTime() ) );
			} else {
				pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
			}
			
			if ( doc.getPublished() != null ) {
				pStmt.setTimestamp ( index++, new Timestamp ( doc.getPublished().getTime() ) );
			} else {
				pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
			}
			
			if ( doc.getLastChanged() != null ) {
				pStmt.setTimestamp ( index++, new Timestamp ( doc.getLastChanged().getTime() ) );
			} else {
				pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
			}
			
			if ( doc.getLastAccessed() != null ) {
				pStmt.setTimestamp ( index++, new Timestamp ( doc.getLastAccessed().getTime() ) );
			} else {
				pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
			}
			
			if ( doc.getDocTypeId() != null ) {
				pStmt.setInt ( index++, doc.getDocTypeId().intValue() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getDocClassId() != null ) {
				pStmt.setInt ( index++, doc.getDocClassId().intValue() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getAclId() != null ) {
				pStmt.setInt ( index++, doc.getAclId().intValue() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getDynaAttrsId() != null ) {
				pStmt.setInt ( index++, doc.getDynaAttrsId().intValue() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getPublisherId() != null ) {
				pStmt.setInt ( index++, doc.getPublisherId().intValue() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getVersionNo() != null )  {
				pStmt.setInt ( index++, doc.getVersionNo().intValue() );
			} else {
				pStmt.setNull ( index++, Types.INTEGER );
			}
			
			if ( doc.getVersionLow() != null ) {
				pStmt.setInt(index++, doc.getVersionLow().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if(doc.getVersionHigh() != null) {
				pStmt.setInt(index++, doc.getVersionHigh().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if(doc.getStatus() != null) {
				pStmt.setInt(index++, doc.getStatus().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getFlag() != null ) {
				pStmt.setInt(index++, doc.getFlag().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getLastAccessorId() != null ) {
				pStmt.setInt(index++, doc.getLastAccessorId().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getLastChangerId() != null ) {
				pStmt.setInt(index++, doc.getLastChangerId().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getAccessCount() != null ) {
				pStmt.setInt(index++, doc.getAccessCount().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getPreDocId() != null ) {
				pStmt.setInt(index++, doc.getPreDocId().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getDocSize() != null ) {
				pStmt.setLong(index++, doc.getDocSize().longValue());
			} else {
				pStmt.setNull(index++, Types.BIGINT);
			}
			
			if ( doc.getZipped() != null ) {
				pStmt.setInt(index++, doc.getZipped().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getLangPackId() != null ) {
				pStmt.setInt(index++, doc.getLangPackId().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getLockUserId() != null ) {
				pStmt.setInt(index++, doc.getLockUserId().intValue());
			} else {
				pStmt.setNull(index++, Types.INTEGER);
			}
			
			if ( doc.getAuthorName() != null ) {
				pStmt.setString(index++, doc.getAuthorName());
			} else {
				pStmt.setNull(index++, Types.VARCHAR);
			}
			
			// The id fills the last placeholder: WHERE DOCUMENTID in the update, the DOCUMENTID
			// column in the insert.
			pStmt.setInt(index++, doc.getDocumentId().intValue());
			pStmt.execute();
		} finally {
			DBHelper.close ( pStmt );
		}
	}
	
	
    /**
     * retrieve the registered user documents for the given user.
     * 
     * @param userId   the user id of the desired user
     * 
     * @return 		a hash map of RegisteredDocuments for the given user, or <code>null</code> if not found
     * 
     * @throws DBException 		
     * 						 	if something went wrong with the database
     */ 
    public final static HashMap retrieveUserRegisteredDocuments ( Integer userId )
    	throws DBException {
    	Connection conn = null;
    	
    	// A null user id returns null without borrowing a connection.
    	if ( userId == null )
    		return null;
    	
    	try {
    		conn = WebShare.database.getConnection();
			// The table and key column passed here are literals; retrieveRegisteredDocuments
			// concatenates them into its SQL.
			return retrieveRegisteredDocuments ( conn, "UserRegisteredDocuments", "userId", userId );
		} catch (Exception e) {
			VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", "Error while retrieving userregistereddocuments ", e );
			throw new DBException(e);
		} finally {
			DBHelper.close ( conn );
		}
    }
	
    
	/**
	 * @param associationTable   the table holding the registrations
	 * @param keyColumn          the column holding the key id
	 * @param keyId              the id whose registered documents are to be retrieved (including the threshold)
	 * 
	 * @return 		a hash map of RegisteredDocument objects
	 * 
	 * @throws DBException 		
	 * 						 	if something went wrong with the database
	 */
	private final static HashMap retrieveRegisteredDocuments (Connection conn, String associationTable, String keyColumn, Integer keyId )
		throws SQLException, DBException {
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		PreparedStatement pStmt2 = null;
		
		ResultSet rs = null;
		String sqlStatement;
		
		HashMap documents = new HashMap();
		
		try {
			// first get the document id and its threshold
			sqlStatement = new StringBuilder ( "SELECT documentId, threshold FROM " ).append (
					associationTable ).append ( " WHERE " ).append ( keyColumn ).append (
					" = ?" ).toString();
		
			pStmt = conn.prepareStatement ( sqlStatement );
			pStmt.setInt ( 1, keyId );
			rs = pStmt.executeQuery();
			
			while ( rs.next() ) { 	
				RegisteredDocument document = new RegisteredDocument();
				
				document.setDocumentId( new Integer(rs.getInt("documentId")) );
				document.setThreshold( new Integer(rs.getInt("threshold")) );
				
				// add the registeredDocument to the list
				documents.put( document.getDocumentId(), document );
			}
			
			// prepare the statement for the name, description and categoryId of the document
			sqlStatement = "SELECT name, title, noteId, typeId FROM documents WHERE documentId = ?";
			// Both lookup statements are prepared once and reused for every id in the map.
			pStmt1 = conn.prepareStatement( sqlStatement );
			
			sqlStatement = "SELECT categoryId FROM categoryDocuments WHERE documentId = ?";
			pStmt2 = conn.prepareStatement( sqlStatement );
			
			Iterator it = documents.keySet().iterator();
			
			// iterate through the list of documents and fill in the name and description
			while( it.hasNext() ) {
				Integer docId = (Integer)it.next();
				RegisteredDocument document = (RegisteredDocument)documents.get(docId);
				
				// get the name
				DBHelper.close ( rs );
				pStmt1.setInt( 1, docId.intValue() );
				rs = pStmt1.executeQuery();
				while ( rs.next() ) {
					document.setName( rs.getString("name") );
					document.setTitle( rs.getString("title") );
					document.setDocType( VKCDocumentTypeSerializer.getDocumentTypeById( new Integer(rs.getInt("typeId")) ) );
					// wasNull below refers to the noteId column: a NULL noteId reads as 0, and the
					// description is reset to an empty string, as is a null note text.
					document.setDescription( VKCNoteSerializer.retrieveNote( new Integer(rs.getInt("noteId")), conn ) );
					
					if (rs.wasNull() || document.getDescription() == null)
						document.setDescription("");
				}
				
				// get the categoryId
				DBHelper.close ( rs );
				pStmt2.setInt( 1, docId.intValue() );
				rs = pStmt2.executeQuery();
				
				// Only the first category link is used; the category id stays unset when the
				// document has none.
				if ( rs.next() ) {
					document.setCategoryId( new Integer(rs.getInt("categoryId")) );
				}
				
				documents.put ( document.getDocumentId(), document );
			}
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(pStmt1);
			DBHelper.close(pStmt2);
		}
		
		return documents;
	}
	
	
	/** Saves the registered userdocuments list to the database.
	 * 
	 *  @param        user      VKCUser object containing the Registereddocuments (ids and thresholds) to be stored
	 *  												 
	 *  @throws DBException
	 *                            In case of error working with the database
	 */
	public final static void saveUserRegisteredDocuments(VKCUser user)
		throws DBException {
			// Replaces the user's whole registration set in one transaction.
			Connection conn = null;
			
			try {
				conn = WebShare.database.getConnection();
				saveRegisteredDocuments ( conn, user.getRegisteredDocuments(), "UserRegisteredDocuments", "userId", user.getUserId() );
				conn.commit();
			} catch ( Exception e ) {
				DBHelper.rollBack ( conn );
				VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", "Error while saving userregistereddocuments: ", e );
				throw new DBException(e);
			} finally {
				DBHelper.close ( conn );
			}
	}
	
	
	private static final void saveRegisteredDocuments( Connection conn, HashMap documents, String associationTable, String keyColumn, Integer keyId)
		throws DBException {
		PreparedStatement pStmt = null;
		
		try {
			// first, delete all registeredDocuments of the given key id
			DBHelper.deleteEntry ( conn, associationTable, keyColumn, keyId );
			
			String statement = new StringBuilder ( "INSERT INTO " ).append (
					associationTable ).append ( " (" ).append ( keyColumn ).append (
					", documentId, threshold) VALUES ( ?, ?, ? )" ).toString();
			
			pStmt = conn.prepareStatement(statement);
			
			// One row per map value, with the key id repeated in each.
			Iterator it = documents.values().iterator();
			
			while( it.hasNext() ) {
				RegisteredDocument document = (RegisteredDocument)it.next();
				
				pStmt.setInt( 1, keyId.intValue() );
				pStmt.setInt( 2, document.getDocumentId().intValue() );
				pStmt.setInt( 3, document.getThreshold().intValue() );
				
				pStmt.execute();
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
	}
	
	
	/**
	 * Updated the access counter data.
	 * 
	 * @param doc	The VKCDocument to update.
	 * 
	 * @throws DBException
	 */
	public final static void updateAccessData ( VKCDocument doc ) throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		
		try { 
			conn = WebShare.database.getConnection();
			
			pStmt = conn.prepareStatement ( "UPDATE Documents SET accessCounter = ?, lastAccessorId = ?, lastAccessed = ? WHERE documentId = ?" );
			// The counter and accessor are stored as held in the object, not incremented here;
			// lastAccessed is always set to the current time, not the object's value.
			pStmt.setInt ( 1, doc.getAccessCount().intValue() );
			pStmt.setInt ( 2, doc.getLastAccessorId().intValue() );
			pStmt.setTimestamp ( 3, new Timestamp ( System.currentTimeMillis() ) );
			pStmt.setInt ( 4, doc.getDocumentId().intValue() );
      
			pStmt.execute();
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack ( conn );
			throw new DBException ( e );
		} finally {
			DBHelper.close ( pStmt );
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Writes only langPackId, in its own committed transaction.
	 */
	public final static void updateLangPackId ( VKCDocument doc ) throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		
		try { 
			conn = WebShare.database.getConnection();
			
			pStmt = conn.prepareStatement ( "UPDATE documents SET langPackId = ? WHERE documentId = ?" );
			pStmt.setInt ( 1, doc.getLangPackId().intValue() );
			pStmt.setInt ( 2, doc.getDocumentId().intValue() );
      
			pStmt.execute();
			conn.commit();
		} catch ( Exception e ) {
			DBHelper.rollBack ( conn );
			throw new DBException ( e );
		} finally {
			DBHelper.close ( pStmt );
			DBHelper.close ( conn );
		}
	}
	
	
	public final static void changePublisherId ( Integer documentId, Integer oldPublisherId, Integer newPublisherId, Integer changerId )
	throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		
		try { 
			conn = WebShare.database.getConnection();
			
			// A null or non-positive document id reassigns every document of the old publisher;
			// otherwise only that document, and only if it still belongs to the old publisher.
			// Both forms record the changer and the current time.
			if ( documentId == null || documentId.intValue() <= 0 ) {
				pStmt = conn.prepareStatement ( "UPDATE Documents SET publisherId = ?, lastChangerId = ?, lastChanged = ? WHERE publisherId = ? " );
				pStmt.setInt ( 1, newPublisherId.intValue() );
				pStmt.setInt ( 2, changerId.intValue() );
				pStmt.setTimestamp ( 3, new Timestamp ( System.currentTimeMillis() ) );
				pStmt.setInt ( 4, oldPublisherId.intValue() );
			} else {
				pStmt = conn.prepareStatement ( "UPDATE Documents SET publisherId = ?, lastChangerId = ?, lastChanged = ? WHERE publisherId = ? AND documentId = ?" );
				pStmt.setInt ( 1, newPublisherId.intValue() );
				pStmt.setInt ( 2, changerId.intValue() );
				pStmt.setTimestamp ( 3, new Timestamp ( System.currentTimeMillis() ) );
				pStmt.setInt ( 4, oldPublisherId.intValue() );
				pStmt.setInt ( 5, documentId.intValue() );
			}
			
			pStmt.execute();
			conn.commit();
		} catch ( Exception e ) {
			DBHelper.rollBack ( conn );
			throw new DBException ( e );
		} finally {
			DBHelper.close ( pStmt );
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Gets the first document version of the given document id (if the document is the only version, the id will be returned).
	 * 
	 * @param documentId	The document id to get the first version for.
	 * 
	 * @return		The document id of the first version or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getFirstVersionDocId( Integer documentId )
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getFirstVersionDocId ( documentId, conn );
		} catch (Exception e) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close(conn);
		}
    }
    
    
	/**
	 * Gets the first document version of the given document id (if the document is the only version, the id will be returned).
	 * 
	 * @param documentId	The document id to get the first version for.
	 * @param conn			A database connection object.
	 * 
	 * @return		The document id of the first version or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getFirstVersionDocId( Integer documentId, Connection conn )
    	throws DBException {
		// Null and non-positive ids return null.
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return null;
		}
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
	   
		String sqlStatement = "SELECT preDocId FROM documents WHERE documentId = ?";
		// Walks backwards through preDocId until a row has none. Example: 30 → 20 → 10 with
		// 10.preDocId NULL; queries for 30, 20 and 10 return 20, 10 and NULL, so 10 is returned.
		int firstVersionDocId = documentId.intValue();
		int currentPreDocId = 0;
	   
		try {
			pStmt = conn.prepareStatement(sqlStatement);
			do {
				pStmt.setInt(1, firstVersionDocId);
				DBHelper.close ( rs );
				
				rs = pStmt.executeQuery();
				
				rs.next();
				currentPreDocId = rs.getInt("preDocId");
				if (!rs.wasNull()) {
					firstVersionDocId = currentPreDocId;
				}
			} while (!rs.wasNull());
	        
			return new Integer(firstVersionDocId);
		} catch ( Exception e ) {
			throw new DBException(e);
		} finally {
			DBHelper.close( rs );
			DBHelper.close(pStmt);
		}
	}
	
	
	/**
	 * Get the latest version of the given document id (if not other versions exist, the id will be returned).
	 * 
	 * @param documentId	The document id to get the latest version for.
	 * 
	 * @return		The document id of the latest document version or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getTopVersionDocId( Integer documentId )
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getTopVersionDocId ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close(conn);
		}
	}
	
	
	/**
	 * Get the latest version of the given document id (if not other versions exist, the id will be returned).
	 * 
	 * @param documentId	The document id to get the latest version for.
	 * @param conn			A database connection object.
	 * 
	 * @return		The document id of the latest document version or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getTopVersionDocId( Integer documentId, Connection conn )
    	throws DBException {
		// Null and non-positive ids return null.
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return null;
		}
		
	 	PreparedStatement pStmt = null;
	   	ResultSet rs = null;
	   
	   	// Walks forwards by finding the row whose preDocId is the current id. Example: from 10,
	   	// rows 20 and 30 point to 10 and 20; the walk reaches 20, then 30, finds no successor of
	   	// 30, and returns 30. When several rows name the same predecessor, only the first returned
	   	// is followed.
	   	String sqlStatement = "SELECT documentId FROM documents WHERE preDocId = ?";
	   	int topVersionDocId = documentId.intValue();
	   
		try {
			pStmt = conn.prepareStatement(sqlStatement);
			pStmt.setInt(1, topVersionDocId);
			
			rs = pStmt.executeQuery();
			
			while (rs.next()) {
				topVersionDocId = rs.getInt("documentId");
									
				// The result set is closed before the statement is re-executed with the next id.
				DBHelper.close ( rs );			
				pStmt.setInt(1, topVersionDocId);
				rs = pStmt.executeQuery();
			}
			
			return new Integer(topVersionDocId);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
    }
	  
	
	/**
	 * Gets the previous document version of the given document id.
	 * 
	 * @param documentId	The being viewed document id.
	 * 
	 * @return		The previous document version id or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getPredecessorVersionDocId( Integer documentId )
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getPredecessorVersionDocId ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Gets the previous document version of the given document id.
	 * 
	 * @param documentId	The being viewed document id.
	 * @param conn			A database connection object.
	 * 
	 * @return		The previous document version id or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getPredecessorVersionDocId( Integer documentId, Connection conn )
    	throws DBException {
		// Null when the id is invalid, the row is missing, or preDocId is NULL.
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return null;
		}
		
	 	PreparedStatement pStmt = null;
	   	ResultSet rs = null;
	   	Integer preDocId = null;
	   	
	   	String sqlStatement = "SELECT preDocId FROM documents WHERE documentId = ?";
	   
		try {
			pStmt = conn.prepareStatement(sqlStatement);
			
			pStmt.setInt(1, documentId.intValue());
			rs = pStmt.executeQuery();
	
			if (rs.next()) {
				preDocId = new Integer(rs.getInt("preDocId"));
				if (rs.wasNull())
					preDocId = null;
			}
			
			return preDocId;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	
	/**
	 * Gets the next document version of the given document id
	 * 
	 * @param documentId	The being viewed document id.
	 * 
	 * @return		The next document version id or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getSuccessorVersionDocId( Integer documentId )
    	throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getSuccessorVersionDocId ( documentId, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Gets the next document version of the given document id
	 * 
	 * @param documentId	The being viewed document id.
	 * @param conn			A database connection object.
	 * 
	 * @return		The next document version id or null.
	 * 
	 * @throws DBException
	 */
	public static final Integer getSuccessorVersionDocId( Integer documentId, Connection conn )
    	throws DBException {
		if ( documentId == null || documentId.intValue() <= 0 ) {
			return null;
		}
		
	 	PreparedStatement pStmt = null;
	   	ResultSet rs = null;
	   	Integer succDocId = null;
	   	
	   	// Returns only the first row that names this id as its predecessor, or null when none
	   	// does.
	   	String sqlStatement = "SELECT documentId FROM documents WHERE preDocId = ?";
	   	
		try {
			pStmt = conn.prepareStatement(sqlStatement);
			
			pStmt.setInt(1, documentId.intValue());
			rs = pStmt.executeQuery();
	
			if (rs.next()) {
				succDocId = new Integer(rs.getInt("documentId"));
				if (rs.wasNull())
					succDocId = null;
			}
			
			return succDocId;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	
	/**
	 * Check if a publisher uploaded any documents. Published, to be published and
	 * expired documents are checked.
	 * 
	 * @param userId	The user id to be checked.
	 * 
	 * @return	true, if he uploaded any documents at all, otherwise false.
	 * 
	 * @throws DBException
	 */
	public final static boolean hasUserAnyDocuments ( Integer userId ) throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			conn = WebShare.database.getConnection();
			
			// Only published, to-be-published and expired documents count; documents in any other
			// state are ignored.
			String statement = new StringBuilder ( " SELECT documentId FROM documents WHERE publisherId = ? AND ( FLAG = " ).append (
					VKCDocument.FLAG_PUBLISHED ).append ( " OR FLAG = ").append (
					VKCDocument.FLAG_TOBEPUBLISHED ).append ( " OR FLAG = " ).append (
					VKCDocument.FLAG_EXPIRED ).append ( " )" ).toString();
			
			pStmt = conn.prepareStatement ( statement );
			pStmt.setInt( 1, userId.intValue() );
			rs = pStmt.executeQuery();
			
			// One row is enough to answer, so only the first is fetched.
			return rs.next();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close( rs );
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}
	
	
	/**
	 * Get the document ids ascending sorted by their published date.
	 * 
	 * @param   documentIds	The document ids to be sorted.
	 * 
	 * @return	An array of document ids in ascending order by their published date.
	 * 
	 * @throws DBException
	 */
	public static final Integer[] getDocumentIdsAscendingByPublishingDate(Integer[] documentIds)
		throws DBException {
		// Read-only wrapper around the Connection form.
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();
			return VKCDocumentSerializer.getDocumentIdsAscendingByPublishingDate ( documentIds, conn );
		} catch ( Exception e ) {
			throw new DBException ( e );	
		} finally {
			DBHelper.close ( conn );
		}
	}
	
	
	/**
	 * Get the document ids ascending sorted by their published date.
	 * 
	 * @param   documentIds	The document ids to be sorted.
	 * @param   conn		A connection to the database.
	 * 
	 * @return	An array of document ids in ascending order by their published date.
	 * 
	 * @throws DBException
	 */
    public static final Integer[] getDocumentIdsAscendingByPublishingDate(Integer[] documentIds, Connection conn)
    	throws DBException {
    	// A null or empty array returns an empty array without querying.
    	if ( documentIds == null || documentIds.length == 0 ) {
    		return new Integer[0];
    	}
    	
    	PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		Integer[] docIds = new Integer[documentIds.length];
		int index = 0;
		
		try {
			String query = "SELECT documentId FROM documents WHERE ";
			
			// One placeholder per id, joined with OR. Example: three ids give "documentId = ? OR
			// documentId = ? OR documentId = ? ORDER BY published ASC".
			for( int i = 0; i < documentIds.length; i++ ) {
				if ( i == 0 ) {
					query += "documentId = ? ";
				} else {
					query += "OR documentId = ? ";
				}
			}
			
			query += "ORDER BY published ASC";
			
			pStmt = conn.prepareStatement(query);
			// The id array itself serves as the parameter list, in placeholder order.
			DBHelper.setElements(pStmt, documentIds);

			rs = pStmt.executeQuery();
			
			while (rs.next()) {
				docIds[index++] = new Integer(rs.getInt("documentId"));
			}
		  	
			return docIds;
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}
	
	
	/**
	 * Imports documents into the database.
	 * 
	 * @param documents		The documents list.
	 * 
	 * @throws DBException
	 */
	public final static void importDocument ( List documents ) throws DBException {
		// All documents in the list are inserted on one connection and committed together, so one
		// failure rolls back the whole batch.
		Connection conn = null;
		
		try {
			conn = WebShare.database.getConnection();
			importDocument ( documents, conn );
			
			conn.commit();
		} catch ( Exception e ) {
			DBHelper.rollBack ( conn );
			// As in saveDocument, a quota overrun is not written to the error log.
			if ( !e.getMessage().equals( "Quota exceeded!" ) )
				VKCLogManager.errorLog ( VKCDocumentSerializer.class, "1", (new StringBuilder ( "Error import document:s " ).toString()), e );
			
			throw new DBException(e);
		} finally {
			DBHelper.close ( conn );
		}
	}

	
	/**
	 * Imports documents into the database.
	 * 
	 * @param documents		The documents list.
	 * @param conn			A database connection object.
	 * 
	 * @throws DBException
	 */
	public final static void importDocument ( List documents, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		
		// Unlike saveDocument, each document is inserted with the id it already carries; no new id
		// is generated and no quota check is made.
		Iterator iterDocuments = documents.iterator();
		VKCDocument document;
		Set categories = new HashSet();
		
		StringBuffer stmt = new StringBuffer();
		// create a new document
		
		stmt.append( "INSERT INTO DOCUMENTS ( " );
		stmt.append( "name, " );
		stmt.append( "title, " );
		stmt.append( "archiveId, " );
		stmt.append( "version_descr, " );
		stmt.append( "summary, " );
		stmt.append( "noteId, " );
		stmt.append( "creationdate, " );
		stmt.append( "expires, " );
		stmt.append( "published, " );
		stmt.append( "lastChanged, " );
		stmt.append( "lastAccessed, " );
		stmt.append( "typeId, " );
		stmt.append( "docClassId, " );
		stmt.append( "aclId, " );
		stmt.append( "dynattrsid, " );
		stmt.append( "publisherId, " );
		stmt.append( "version_no, " );
		stmt.append( "version_low, " );
		stmt.append( "version_high, " );
		stmt.append( "status, " );
		stmt.append( "flag, " );
		stmt.append( "lastAccessorId, " );
		stmt.append( "lastChangerId, " );
		stmt.append( "accessCounter, " );
		stmt.append( "preDocId, " );
		stmt.append( "docSize, " );
		stmt.append( "zipped, " );
		stmt.append( "langPackId, " );
		stmt.append( "lockUserId, " );
		stmt.append( "authorName, " );
		stmt.append( "DOCUMENTID ) " );
		stmt.append( "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
		
		while ( iterDocuments.hasNext() ) {
			document = (VKCDocument)iterDocuments.next();
			
			try {
				// store the note (description)
				if ( document.getDescription() != null && document.getDescription().equals ( "" ) == false ) {
					document.setNoteId ( VKCNoteSerializer.saveNote ( document.getDocumentId(), "DOCUMENTS", document.getDescription() ) );
				}
				
				try {
					// The statement is prepared per document and closed in the inner finally, so
					// pStmt is free for the category insert below.
					pStmt = conn.prepareStatement ( stmt.toString() );
					int index = 1;
				
					if ( document.getName() != null ) {
						if ( document.getName().length() == 0 )
							pStmt.setString ( index++, " " );
						else
							pStmt.setString(index++, document.getName());
					} else {
						pStmt.setNull ( index++, Types.VARCHAR );
					}
					
					if ( document.getTitle() != null ) {
						pStmt.setString ( index++, document.getTitle() );
					} else {
						pStmt.setNull ( index++, Types.VARCHAR );
					}
					
					if ( document.getArchiveId() != null ) {
						pStmt.setString ( index++, document.getArchiveId() );
					} else {
						pStmt.setNull ( index++, Types.VARCHAR );
					}
					
					if ( document.getVersionDescr() != null ) {
						pStmt.setString ( index++, document.getVersionDescr() );
					} else {
						pStmt.setNull ( index++, Types.VARCHAR );
					}
					
					if ( document.getSummary() != null ) {
						pStmt.setString ( index++, document.getSummary() );
					} else {
						pStmt.setNull ( index++, Types.VARCHAR );
					}
					
					if ( document.getNoteId() != null ) {
						pStmt.setInt ( index++, document.getNoteId().intValue() );
					} else {
						pStmt.setNull ( index++, Types.VARCHAR );
					}
					
					if ( document.getCreationDate() != null ) {
						pStmt.setTimestamp ( index++, new Timestamp ( document.getCreationDate().getTime() ) );
					} else {
						pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
					}
					
					if ( document.getExpires() != null ) {
						pStmt.setTimestamp ( index++, new Timestamp ( document.getExpires().getTime() ) );
					} else {
						pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
					}
					
					if ( document.getPublished() != null ) {
						pStmt.setTimestamp ( index++, new Timestamp ( document.getPublished().getTime() ) );
					} else {
						pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
					}
					
					if ( document.getLastChanged() != null ) {
						pStmt.setTimestamp ( index++, new Timestamp ( document.getLastChanged().getTime() ) );
					} else {
						pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
					}
					
					if ( document.getLastAccessed() != null ) {
						pStmt.setTimestamp ( index++, new Timestamp ( document.getLastAccessed().getTime() ) );
					} else {
						pStmt.setNull ( index++, java.sql.Types.TIMESTAMP );
					}
					
					if ( document.getDocTypeId() != null ) {
						pStmt.setInt ( index++, document.getDocTypeId().intValue() );
					} else {
						pStmt.setNull ( index++, Types.INTEGER );
					}
					
					if ( document.getDocClassId() != null ) {
						pStmt.setInt ( index++, document.getDocClassId().intValue() );
					} else {
						pStmt.setNull ( index++, Types.INTEGER );
					}
					
					if ( document.getAclId() != null ) {
						pStmt.setInt ( index++, document.getAclId().intValue() );
					} else {
						pStmt.setNull ( index++, Types.INTEGER );
					}
					
					if ( document.getDynaAttrsId() != null ) {
						pStmt.setInt ( index++, document.getDynaAttrsId().intValue() );
					} else {
						pStmt.setNull ( index++, Types.INTEGER );
					}
					
					if ( document.getPublisherId() != null ) {
						pStmt.setInt ( index++, document.getPublisherId().intValue() );
					} else {
						pStmt.setNull ( index++, Types.INTEGER );
					}
					
					if ( document.getVersionNo() != null )  {
						pStmt.setInt ( index++, document.getVersionNo().intValue() );
					} else {
						pStmt.setNull ( index++, Types.INTEGER );
					}
					
					if ( document.getVersionLow() != null ) {
						pStmt.setInt(index++, document.getVersionLow().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getVersionHigh() != null ) {
						pStmt.setInt(index++, document.getVersionHigh().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getStatus() != null ) {
						pStmt.setInt(index++, document.getStatus().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getFlag() != null ) {
						pStmt.setInt(index++, document.getFlag().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getLastAccessorId() != null ) {
						pStmt.setInt(index++, document.getLastAccessorId().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getLastChangerId() != null ) {
						pStmt.setInt(index++, document.getLastChangerId().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getAccessCount() != null ) {
						pStmt.setInt(index++, document.getAccessCount().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getPreDocId() != null ) {
						pStmt.setInt(index++, document.getPreDocId().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getDocSize() != null ) {
						pStmt.setLong(index++, document.getDocSize().longValue());
					} else {
						pStmt.setNull(index++, Types.BIGINT);
					}
					
					if ( document.getZipped() != null ) {
						pStmt.setInt(index++, document.getZipped().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getLangPackId() != null ) {
						pStmt.setInt(index++, document.getLangPackId().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getLockUserId() != null ) {
						pStmt.setInt(index++, document.getLockUserId().intValue());
					} else {
						pStmt.setNull(index++, Types.INTEGER);
					}
					
					if ( document.getAuthorName() != null ) {
						pStmt.setString(index++, document.getAuthorName());
					} else {
						pStmt.setNull(index++, Types.VARCHAR);
					}
					
					pStmt.setInt(index++, document.getDocumentId().intValue());
					pStmt.execute();
				} finally {
					DBHelper.close ( pStmt );
				}
				
				// A category link is created only when the document has a category id, with a new
				// catDocId and the publisher as creator.
				if(document.getCategoryId() != null) {
					try {
						String statement = "INSERT INTO CategoryDocuments ( CATDOCID, CATEGORYID, DOCUMENTID, " +
						"INITIALCATEGORY, CREATED, CREATORID ) VALUES ( ?, ?, ?, ?, ?, ? )";
						pStmt = conn.prepareStatement(statement);
						pStmt.setInt(1, DBHelper.getNewId ( conn, "CategoryDocuments", "catDocId") );
						pStmt.setInt(2, document.getCategoryId().intValue());
						pStmt.setInt(3, document.getDocumentId().intValue());
						pStmt.setInt(4, 1);
						pStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
						pStmt.setInt(6, document.getPublisherId().intValue());
						pStmt.execute();
					} catch (Exception e) {
						throw new DBException(e);
					} finally {
						DBHelper.close(pStmt);
					}
				}
				
				VKCAddAttributeSerializer.saveAddDocAttributes( conn, document );
				VKCDynaAttributeSerializer.saveDynaAttributes( conn, document );

				// Only documents due now (see getPublishNow) that have a category are added to the
				// search index.
				if ( getPublishNow(document) && document.getCategoryId() != null ) {
					categories.add ( document.getCategoryId().intValue() );
					
					Search.addDocument ( document, true );
   
					// update the language package id
					if ( document.getLangPackId() != null ) {
						DBHelper.close ( pStmt );
						
						String updateStmt = "UPDATE documents SET langPackId = ? WHERE documentId = ?";
						pStmt = conn.prepareStatement ( updateStmt );
						
						pStmt.setInt(1, document.getLangPackId());
						pStmt.setInt(2, document.getDocumentId());
						pStmt.execute();
					}	
                }
               
				VKCKeywordSerializer.saveKeywords ( conn, document.getKeywords(), 
						"DocumentKeywords", "documentId", document.getDocumentId() );
			} catch ( Exception e ) {
				throw new DBException ( e );	
			} finally {
				// Runs for every processed document, on success or failure, so no populator entry
				// is left outstanding.
				UserDocMailsPopulator.getInstance().completeOutstandingDocument( document );
			}
		}
    }
	
    
	/**
	 * Check if a new document has to be published now.
	 * 
	 * @param doc	The document.
	 * @return		True, if it has to be published now, otherwise false.
	 */
	public static boolean getPublishNow(VKCDocument doc) {
		// The current time is passed through DateUtils.getMinimizedDayTime before the comparison.
		Date now = DateUtils.getMinimizedDayTime(new Date(System.currentTimeMillis()));
		Date p = doc.getPublished();
		
		// A null publishing date means publish now; a date strictly after the computed now means
		// not yet, while an equal date counts as due.
		if(p != null && now.before(p))
			return false;
		
   		return true;
	}
}
