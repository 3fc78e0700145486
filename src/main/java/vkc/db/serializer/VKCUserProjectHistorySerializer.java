package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import vkc.db.entities.VKCUserProjectHistory;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCUserProjectHistorySerializer 
{
  
  /**
   * Retrives a history for a given user
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @param maxCount Max number of entries.
   * @return An <code>ArrayList</code> of <code>VKCUserProjectHistory<code>. May be NULL.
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
   * @return An <code>ArrayList</code> of <code>VKCUserProjectHistory<code>. May be NULL.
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
    VKCUserProjectHistory uph;
    int currentCount = 0;
    try
    {
      pStmt = conn.prepareStatement("SELECT userId, projectId, lastAccessed" +
          " FROM userProjectHistories" + 
          " WHERE userid = ?" + 
          " ORDER BY lastAccessed DESC");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();
      
      while (rs.next() && currentCount++ < maxCount)
      {
        uph = new VKCUserProjectHistory();
        uph.setUserId(new Integer(rs.getInt("userId")));
        uph.setProjectId(new Integer(rs.getInt("projectId")));
        uph.setLastAccessed(rs.getTimestamp("lastAccessed"));
        
        historyList.add(uph);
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
   * Retrives projects IDs defined in the history for a given user.
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @return An <code>ArrayList</code> of <code>Integer<code>. May be NULL.
   * @throws DBException
   */
  public static final ArrayList retrieveHistoryProjectIds(Integer userId)
    throws DBException
  {
    // Guards
    if (userId == null)
      return null;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return retrieveHistoryProjectIds(userId, conn);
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
   * Retrives projects IDs defined in the history for a given user.
   * 
   * @param userId The ID of the user the history has to be retrieved.
   * @param conn Connection to the database.
   * @return An <code>ArrayList</code> of <code>Integer<code>. May be NULL.
   * @throws DBException
   */
  private static final ArrayList retrieveHistoryProjectIds(Integer userId, Connection conn)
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
      pStmt = conn.prepareStatement("SELECT projectId" +
          " FROM userProjectHistories"+
          " WHERE userid = ?"+
          " ORDER BY lastAccessed DESC");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();
      
      while (rs.next())
        historyList.add(new Integer(rs.getInt("projectId")));
      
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
   * Saves a project in a user's history, using all default parameters.
   * 
   * @param userId Identifies the user to whom the history has to be amended.
   * @param projectId The ID of the project to be amended to the history.
   * @throws DBException
   */
  public static final void saveProjectHistory(Integer userId, Integer projectId)
    throws DBException
  {
    // Guards
    if (userId == null || projectId == null)
      return;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      saveProjectHistory(userId, projectId, conn);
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
   * Saves a project in a user's history, using all default parameters.
   * 
   * @param userId Identifies the user to whom the history has to be amended.
   * @param projectId The ID of the project to be amended to the history.
   * @param conn <code>Connection</code> to the database.
   * @throws DBException
   */
  public static final void saveProjectHistory(Integer userId, Integer projectId, Connection conn)
    throws DBException
  {
    // Guards
    if (userId == null || projectId == null)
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
      if (getCountProjects(userId, conn) >= historyCount)
      {
        sqlStatement = "DELETE FROM userProjectHistories " +
                       " WHERE userId = ? " +
                       "   AND lastAccessed <= (SELECT min(lastAccessed) " +
                                                "FROM userProjectHistories " +
                                                "WHERE userId = ?)";
        pStmt = conn.prepareStatement(sqlStatement);
        pStmt.setInt(1, userId.intValue());
        pStmt.setInt(2, userId.intValue());
        pStmt.execute();
      }
      
      // Remove the existing entry, if there, then insert the new one
      // to update the lastAccessed field.
      sqlStatement = "DELETE FROM userProjectHistories " +
                     " WHERE userId = ? " +
                     "  AND projectId = ?";
      DBHelper.close(pStmt);
      pStmt = conn.prepareStatement(sqlStatement);
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, projectId.intValue());
      pStmt.execute();
        
      // Save the new entry
      sqlStatement = "INSERT INTO userProjectHistories ( userId, projectId, lastAccessed ) " +
                     "VALUES ( ?, ?, ? )";
      DBHelper.close(pStmt);
      pStmt = conn.prepareStatement(sqlStatement);
      pStmt.setInt(1, userId.intValue());
      pStmt.setInt(2, projectId.intValue());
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
  
  /**
   * Returns the total number of projects in the user's history list.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @return the total number of projects in the user's history list.
   * @throws DBException 
   */
  public static final int getCountProjects(Integer userId)
    throws DBException
  {
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return getCountProjects(userId, conn);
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
   * Returns the total number of projects in the user's history list.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @param conn <code>Connection</code> to the database.
   * @return the total number of projects in the user's history list.
   * @throws DBException 
   */
  public static final int getCountProjects(Integer userId, Connection conn)
    throws DBException
  {
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try
    {
      pStmt = conn.prepareStatement("SELECT count(*) AS countProjects" +
          " FROM userProjectHistories" +
          " WHERE userId = ?");
      pStmt.setInt(1, userId.intValue());
      rs = pStmt.executeQuery();
      if (!rs.next())
        return 0;
      
      return rs.getInt("countProjects");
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
   * Removes the entries for the given user and/or project from the userProjectHistories table
   * and commits the change.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @param projectId Identifies the project whose history has to be evaluated.
   * @throws DBException 
   */
  public static final void deleteProjectHistory(Integer userId, Integer projectId)
    throws DBException
  {
    // Guards
    if (userId == null && projectId == null)
      return;
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      deleteProjectHistory(userId, projectId, conn);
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
   * Removes the entries for the given user and/or project from the userProjectHistories table.
   * Does not commit.
   * 
   * @param userId Identifies the user whose history has to be evaluated.
   * @param projectId Identifies the project whose history has to be evaluated.
   * @param conn <code>Connection</code> to the database.
   * @throws DBException 
   */
  public static final void deleteProjectHistory(Integer userId, Integer projectId, Connection conn)
    throws DBException
  {
    // Guards
    if (userId == null && projectId == null)
      return;
    
    PreparedStatement pStmt = null;
    try
    {
      if (userId != null && projectId == null) //all project related to a user
      {
        pStmt = conn.prepareStatement("DELETE FROM userProjectHistories" +
        		                          " WHERE userId = ?");
        pStmt.setInt(1, userId.intValue());
        pStmt.execute();
      }
      else if (userId == null && projectId != null) //all users related to a project
      {
        pStmt = conn.prepareStatement("DELETE FROM userProjectHistories" +
        		                          " WHERE projectId = ?");
        pStmt.setInt(1, projectId.intValue());
        pStmt.execute();
      }
      else if (userId != null && projectId != null) 
      {
        pStmt = conn.prepareStatement("DELETE FROM userProjectHistories" +
                                      " WHERE userId = ?" +
                                      " AND projectId = ?");
        pStmt.setInt(1, userId.intValue());
        pStmt.setInt(2, projectId.intValue());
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
