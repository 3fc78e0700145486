/*
 * Reads and writes each user's list of recently accessed documents in the userDocHistories table.
 * Most operations come in two forms. One form takes a connection from WebShare.database and always
 * closes it; the writing versions of this form also commit, or roll back on failure. The other
 * form runs on the caller's connection and leaves commit and close to the caller.
 * saveDocumentHistory keeps each user's list near a configured maximum: it drops the oldest
 * entries, replaces any earlier entry for the same document, and stamps the new entry with the
 * current time. The readers return entries newest first.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import vkc.db.entities.VKCUserDocHistory;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCUserDocHistorySerializer {

  /**
   * Delegates to the connection overload and closes the connection afterwards; any failure,
   * including one from the overload, is wrapped in a DBException.
   */
  public static final ArrayList retrieveHistoryInfos(Integer userId, int maxCount) 
    throws DBException
  {
    if (userId == null) return null;

    Connection conn = null;
    try {
      conn = WebShare.database.getConnection();
      return VKCUserDocHistorySerializer.retrieveHistoryInfos(userId, maxCount, conn);  
    }
    catch (Exception e) {
      throw new DBException(e);
    }
    finally {
      DBHelper.close(conn);
    }
  }

  public static final ArrayList retrieveHistoryInfos(Integer userId, int maxCount, Connection conn) 
    throws DBException 
  {
    // A non-positive id is treated like a missing one and yields null rather than an empty list.
    if (userId == null || userId.intValue() <= 0)  return null;

    PreparedStatement pStmt = null;
    ResultSet rs = null;

    ArrayList historyList = new ArrayList();
    int currentCount = 0;
    try {
      pStmt = conn.prepareStatement("SELECT userId, documentId, lastAccessed "+
                                    "FROM userDocHistories "+
                                    "WHERE userid = ? "+
                                    "ORDER BY lastAccessed DESC");
                                     
      pStmt.setInt(1, userId.intValue());

      rs = pStmt.executeQuery();

      // rs.next() runs before the count check, and the post-increment compares the old count: with
      // maxCount 3, rows are taken at counts 0, 1 and 2, and the fourth pass stops when 3 < 3
      // fails. A maxCount of 0 or less returns an empty list.
      while (rs.next() && (currentCount++ < maxCount)) {
        VKCUserDocHistory udh = new VKCUserDocHistory();
				udh.setUserId(new Integer(rs.getInt("userId")));
				udh.setDocumentId(new Integer(rs.getInt("documentId")));
				udh.setLastAccessed(rs.getTimestamp("lastAccessed"));   
				// Each row loads its document with a further query on the same connection while
				// this result set is still open.
				udh.setDocument(VKCDocumentSerializer.retrieveDocument(udh.getDocumentId(), conn));
        historyList.add(udh);
      }

      return historyList;
    }
    catch (Exception e) {
      throw new DBException(e);
    }
    finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }

  public static final ArrayList retrieveHistoryDocIds(Integer userId) 
    throws DBException
  {
    if (userId == null) return null;

    Connection conn = null;
    try {
      conn = WebShare.database.getConnection();
      return VKCUserDocHistorySerializer.retrieveHistoryDocIds(userId, conn);
    }
    catch (Exception e) {
      throw new DBException(e);
    }
    finally {
      DBHelper.close(conn);
    }
  }
  
  private static final ArrayList retrieveHistoryDocIds(Integer userId, Connection conn) 
    throws DBException 
  {
    if (userId == null || userId.intValue() <= 0)  return null;

    PreparedStatement pStmt = null;
    ResultSet rs = null;

    ArrayList historyList = new ArrayList();
    try {
      pStmt = conn.prepareStatement("SELECT documentId "+
                                    "FROM userDocHistories "+ 
                                    "WHERE userid = ? "+
                                    "ORDER BY lastAccessed DESC");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();

      // Unlike retrieveHistoryInfos, this has no row limit and collects every entry, newest first.
      while (rs.next()) {
      	int docId = rs.getInt("documentId");
        historyList.add(new Integer(docId));
      }

      return historyList;
    }
    catch (Exception e) {
      throw new DBException(e);
    }
    finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }

  public static final void saveDocumentHistory(Integer userId, Integer documentId) 
    throws DBException
  {
    if (userId == null || documentId == null) return;

    Connection conn = null;
    try {
      conn = WebShare.database.getConnection(); 
      VKCUserDocHistorySerializer.saveDocumentHistory(userId, documentId, conn);
      // Commits only after the cap delete, the duplicate delete and the insert have all run; any
      // failure rolls back through DBHelper before the error is rethrown as a DBException.
      conn.commit();
    }
    catch (Exception ex) {
      DBHelper.rollBack(conn);
      throw new DBException(ex);
    }
    finally {
      DBHelper.close(conn);
    }
  }

  public static final void saveDocumentHistory(Integer userId, Integer documentId, Connection conn)
    throws DBException
  {
    if (userId == null || documentId == null) return;

    PreparedStatement pStmt = null;
    try {
      String sqlStatement = null;

      // check if user history has already MaxHistoryCount entries, if yes,
      // delete entry with oldest last accessed date
      int historyCount = VKCSysParameterSerializer.retrieveIntValue("DOCUMENT", "MaxHistoryCount", 10);
      // With a limit of 10, a user who has 10 entries loses the oldest, leaving 9, and the insert
      // brings the count back to 10. If the viewed document is already listed, the next delete
      // first brings the count down to 8.
      if (VKCUserDocHistorySerializer.getCountDocuments(userId, conn) >= historyCount) {
        //delete the user's history entries with the oldest date. Brackets are
        //used for subquery compatibility
        sqlStatement = "DELETE FROM userDocHistories "+
                       " WHERE userId = ? "+
                       "  AND lastAccessed <= (SELECT min(lastAccessed) "+
                                                 "FROM userDocHistories "+
                                                 "WHERE userId = ?)";
        pStmt = conn.prepareStatement(sqlStatement);
        pStmt.setInt(1, userId.intValue());
        pStmt.setInt(2, userId.intValue());
        pStmt.execute();
      }

      // remove an existing entry for this document, to prevent from pk violations
      sqlStatement = "DELETE FROM userDocHistories "+
                     " WHERE userId = ? "+
                     "  AND documentId = ?";
      // Releases the statement from the cap delete, if one ran, before pStmt is pointed at a new
      // statement.
      DBHelper.close(pStmt);
      pStmt = conn.prepareStatement(sqlStatement);
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, documentId.intValue());
      pStmt.execute();

      // save actual history entry
      sqlStatement = "INSERT INTO userDocHistories ( userId, documentId, lastAccessed ) "+
                     "VALUES ( ?, ?, ? )";
      DBHelper.close(pStmt);
      pStmt = conn.prepareStatement(sqlStatement);
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, documentId.intValue());
      // lastAccessed comes from the application clock. Both the newest-first ordering in the
      // readers and the oldest-entry delete rely on this value.
      pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      pStmt.execute();
    }
    catch (Exception e) {
      throw new DBException(e);
    }
    finally {
      DBHelper.close(pStmt);
    }
  }

  public static final int getCountDocuments(Integer userId)
    throws DBException
  {
    Connection conn = null;
    try {
      conn = WebShare.database.getConnection();
      return VKCUserDocHistorySerializer.getCountDocuments(userId, conn);
    }
    catch (Exception ex) {
      throw new DBException(ex);
    }
    finally {
      DBHelper.close(conn);
    }
  }

  public static final int getCountDocuments(Integer userId, Connection conn) throws DBException {
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      pStmt = conn.prepareStatement("SELECT count(*) AS countDocs FROM userDocHistories WHERE userId = ?");
      pStmt.setInt(1, userId.intValue());

      rs = pStmt.executeQuery();

      // Returns 0 when the count query yields no row instead of reading from an empty result.
      if (!rs.next()) return 0;

      return rs.getInt("countDocs");
    }

    catch (Exception ex) {
      throw new DBException(ex);
    }
    finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }

  public static final void deleteDocumentHistory(Integer userId, Integer documentId) 
    throws DBException
  {
    if (userId == null && documentId == null) return;
    Connection conn = null;
    try {
      conn = WebShare.database.getConnection(); 
      VKCUserDocHistorySerializer.deleteDocumentHistory(userId, documentId, conn);
      conn.commit();
    }
    catch (Exception e) {
      DBHelper.rollBack(conn);
      throw new DBException(e);
    }
    finally {
      DBHelper.close(conn);
    }
  }

  public static final void deleteDocumentHistory(Integer userId, Integer documentId, Connection conn)
    throws DBException
  {
    if (userId == null && documentId == null) return;
    PreparedStatement pStmt = null;

    try {
     // The non-null arguments choose the filter. userId alone clears that user's whole history,
     // documentId alone removes the document from every user's history, and both together remove
     // that single entry.
     if (userId != null && documentId == null) {
      pStmt = conn.prepareStatement("DELETE FROM userDocHistories WHERE userId = ?");
      pStmt.setInt(1, userId.intValue());
      pStmt.execute();
     }
     else if (userId == null && documentId != null) {
      pStmt = conn.prepareStatement("DELETE FROM userDocHistories WHERE documentId = ?");
      pStmt.setInt(1, documentId.intValue());
      pStmt.execute();
     }
     else if (userId != null && documentId != null) {
      pStmt = conn.prepareStatement("DELETE FROM userDocHistories WHERE userId = ? AND documentId = ?");
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, documentId.intValue());
      pStmt.execute();
     }
    }
    catch (Exception e) {
      throw new DBException(e);
    }
    finally {
      DBHelper.close(pStmt);
    }
  }
}
