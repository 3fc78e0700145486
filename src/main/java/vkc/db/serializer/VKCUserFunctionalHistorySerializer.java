package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import vkc.db.entities.VKCUserFunctionalHistory;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCUserFunctionalHistorySerializer 
{
  
  /**
   * Retrives a history for a given user
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @param maxCount max number of entries
   * @return An <code>ArrayList</code> of <code>VKCUserFunctionalHistory<code>. May be NULL.
   * @throws DBException
   */
  public static final ArrayList retrieveHistoryInfos(Integer userId, int maxCount)
    throws DBException
  {
    // Guards
    if (userId == null)
      return null;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return retrieveHistoryInfos(userId, maxCount, conn);
    }
    catch(Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(conn);
    }
  }
  
  /**
   * Retrives a history for a given user
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @param maxCount max number of entries
   * @param conn <code>Connection</code> to the database.
   * @return An <code>ArrayList</code> of <code>VKCUserFunctionalHistory<code>. May be NULL.
   * @throws DBException
   */
  public static final ArrayList retrieveHistoryInfos(Integer userId, int maxCount, Connection conn)
    throws DBException
  {
    // Guards
    if (userId == null || userId.intValue() <= 0)
      return null;
    
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    ArrayList historyList = new ArrayList();
    VKCUserFunctionalHistory ufh;
    int currentCount = 0;
    try
    {
      pStmt = conn.prepareStatement("SELECT userId, functionalId, lastAccessed" +
          " FROM userFunctionalHistories" + 
          " WHERE userid = ?" + 
          " ORDER BY lastAccessed DESC");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();
      
      while (rs.next() && currentCount++ < maxCount)
      {
        ufh = new VKCUserFunctionalHistory();
        ufh.setUserId(new Integer(rs.getInt("userId")));
        ufh.setFunctionalId(new Integer(rs.getInt("functionalId")));
        ufh.setLastAccessed(rs.getTimestamp("lastAccessed"));
        
        historyList.add(ufh);
      }
      
      return historyList;
    }
    catch (Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }
  
  /**
   * Retrives functional IDs defined in the history for a given user.
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @return An <code>ArrayList</code> of <code>Integer<code>. May be NULL.
   * @throws DBException
   */
  public static final ArrayList retrieveHistoryFunctionalIds(Integer userId)
    throws DBException
  {
    // Guards
    if (userId == null)
      return null;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return retrieveHistoryFunctionalIds(userId, conn);
    }
    catch(Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(conn);
    }
  }
  
  /*
   * Retrieves functional IDs defined in the history for a given user.
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @param conn <code>Connection</code> to the database.
   * @return An <code>ArrayList</code> of <code>Integer<code>. May be NULL.
   * @throws DBException
   */
  private static final ArrayList retrieveHistoryFunctionalIds(Integer userId, Connection conn)
    throws DBException
  {
    // Guards
    if (userId == null || userId.intValue() <= 0)
      return null;
    
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    ArrayList historyList = new ArrayList();
    try
    {
      pStmt = conn.prepareStatement("SELECT functionalId" +
          " FROM userFunctionalHistories"+
          " WHERE userid = ?"+
          " ORDER BY lastAccessed DESC");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();
      
      while (rs.next())
        historyList.add(new Integer(rs.getInt("functionalId")));
      
      return historyList;
    }
    catch (Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }
  
  /**
   * Saves a functional in a user's history, using all default parameters.
   * 
   * @param userId Identifies the user to whom the history has to be amended.
   * @param functionalId The ID of the functional to be amended to the history.
   * @throws DBException
   */
  public static final void saveFunctionalHistory(Integer userId, Integer functionalId)
    throws DBException
  {
    // Guards
    if (userId == null || functionalId == null)
      return;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      saveFunctionalHistory(userId, functionalId, conn);
      conn.commit();
    }
    catch (Exception ex)
    {
      DBHelper.rollBack(conn);
      throw new DBException(ex);
    }
    finally
    {
      DBHelper.close(conn);
    }
  }
  
  /**
   * Saves a functional in a user's history, using all default parameters.
   * 
   * @param userId Identifies the user to whom the history has to be amended.
   * @param functionalId The ID of the functional to be amended to the history.
   * @param conn <code>Connection</code> to the database.
   * @throws DBException
   */
  public static final void saveFunctionalHistory(Integer userId, Integer functionalId, Connection conn)
    throws DBException
  {
    // Guards
    if (userId == null || functionalId == null)
      return;
    
    PreparedStatement pStmt = null;
    try
    {
      String sqlStatement = null;
      int historyCount = VKCSysParameterSerializer.retrieveIntValue(
                           "PROJECTMANAGEMENT", 
                           "MaxHistoryCount", 
                           10);
      
      // Remove the oldest entry if needed and make room for the new one
      if (getCountFunctionals(userId, conn) >= historyCount)
      {
        sqlStatement = "DELETE FROM userFunctionalHistories " +
                       " WHERE userId = ? " +
                       "   AND lastAccessed <= (SELECT min(lastAccessed) " +
                                                "FROM userFunctionalHistories " +
                                                "WHERE userId = ?)";
        pStmt = conn.prepareStatement(sqlStatement);
        pStmt.setInt(1, userId.intValue());
        pStmt.setInt(2, userId.intValue());
        pStmt.execute();
      }
      
      // Remove the existing entry, if there, then insert the new one
      // to update the lastAccessed field.
      sqlStatement = "DELETE FROM userFunctionalHistories " +
                     " WHERE userId = ? " +
                     "  AND functionalId = ?";
      DBHelper.close(pStmt);
      pStmt = conn.prepareStatement(sqlStatement);
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, functionalId.intValue());
      pStmt.execute();
        
      // Save the new entry
      sqlStatement = "INSERT INTO userFunctionalHistories ( userId, functionalId, lastAccessed ) " +
                     "VALUES ( ?, ?, ? )";
      DBHelper.close(pStmt);
      pStmt = conn.prepareStatement(sqlStatement);
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, functionalId.intValue());
      pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      pStmt.execute();
    }
    catch (Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(pStmt);
    }
  }
  
  public static final int getCountFunctionals(Integer userId)
    throws DBException
  {
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return getCountFunctionals(userId, conn);
    }
    catch (Exception ex)
    {
      throw new DBException(ex);
    }
    finally
    {
      DBHelper.close(conn);
    }
  }
 
  
  /*
   * Returns the total number of functionals in the user's history list.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @param conn <code>Connection</code> to the database.
   * @return the total number of functionals in the user's history list.
   * @throws DBException 
   */
  public static final int getCountFunctionals(Integer userId, Connection conn)
    throws DBException
  {
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try
    {
      pStmt = conn.prepareStatement("SELECT count(*) AS countFunctionals" +
          " FROM userFunctionalHistories" +
          " WHERE userId = ?");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();
      if (!rs.next())
        return 0;
      
      return rs.getInt("countFunctionals");
    }
    catch (Exception ex)
    {
      throw new DBException(ex);
    }
    finally
    {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }
  
   /**
   * Removes the entries for the given user and/or functional from the userFunctionalHistories table
   * and commits the change.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @param functionalId Identifies the functional whose history has to be evaluated.
   * @throws DBException 
   */
  public static final void deleteFunctionalHistory(Integer userId, Integer functionalId)
    throws DBException
  {
    // Guards
    if (userId == null && functionalId == null)
      return;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      deleteFunctionalHistory(userId, functionalId, conn);
      conn.commit();
    }
    catch (Exception e)
    {
      DBHelper.rollBack(conn);
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(conn);
    }   
  }
  
  /**
   * Removes the entries for the given user and/or functional from the userFunctionalHistories table.
   * Does not commit.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @param functionalId Identifies the functional whose history has to be evaluated.
   * @param conn <code>Connection</code> to the database.
   * @throws DBException 
   */
  public static final void deleteFunctionalHistory(Integer userId, Integer functionalId, Connection conn)
    throws DBException
  {
    // Guards
    if (userId == null && functionalId == null)
      return;
    
    PreparedStatement pStmt = null;
    try
    {
      if (userId != null && functionalId == null) //all functionals related to a user
      {
        pStmt = conn.prepareStatement("DELETE FROM userFunctionalHistories" +
        		                          " WHERE userId = ?");
        pStmt.setInt(1, userId.intValue());
        pStmt.execute();
      }
      else if (userId == null && functionalId != null) //all users related to a functional
      {
        pStmt = conn.prepareStatement("DELETE FROM userFunctionalHistories" +
        		                          " WHERE functionalId = ?");
        pStmt.setInt(1, functionalId.intValue());
        pStmt.execute();
      }
      else if (userId != null && functionalId != null) 
      {
        pStmt = conn.prepareStatement("DELETE FROM userFunctionalHistories" +
                                      " WHERE userId = ?" +
                                      " AND functionalId = ?");
        pStmt.setInt(1, userId.intValue());
        pStmt.setInt(2, functionalId.intValue());
        pStmt.execute();
      }
    }
    catch (Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(pStmt);
    }
  }
  
}
