package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import vkc.db.entities.VKCUserRating;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;
import vkc.view.bean.VKCQuotaInfo;

/**
 * Manages database queries related to ratings.
 */
public class VKCUserRatingSerializer
{
  /**
   * Creates a new instance of VKCUserRatingSerializer
   */
  private VKCUserRatingSerializer()
  {
  }
  
  /**
   * Retrieves the list of all user ratings. 
   * 
   * @return data for all user ratings; an empty list if there are none.
   * @throws DBException
   */
  public static final List retrieveAllRatings()
    throws DBException
  {
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return retrieveAllRatings(conn);
    }
    catch (Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(conn);
    }
  }
  
  
  /**
   * Retrieves the list of all user ratings. 
   * 
   * @param conn <code>Connection</code> to the database.
   * @return data for all user ratings; an empty list if there are none.
   * @throws DBException
   */
  public static final List retrieveAllRatings(Connection conn)
    throws DBException
  {
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    ArrayList allEntries = null;
    VKCUserRating ur = null;
    try 
    {
      pStmt = conn.prepareStatement("SELECT * FROM userratings");
      rs = pStmt.executeQuery();
      allEntries = new ArrayList();
      while (rs.next())
      {
        ur = new VKCUserRating();
        ur.setUserRatingId(new Integer(rs.getInt("userRatingId")));
        ur.setMinPubDocsCount(new Integer(rs.getInt("minPubDocsCount")));
        ur.setDescription(rs.getString("description"));
        ur.setDescr_key(rs.getString("descr_key"));
        ur.setIconPath(rs.getString("icon"));
        
        allEntries.add(ur);
      }

      return allEntries;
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
   * Retrieve the rating for a user. 
   * 
   * @param userId Identifies the owner of the object to be retrieved.
   * @return rating for the user if any; <code>null</code> otherwise.
   * @throws DBException
   */
  public static final VKCUserRating retrieveRating(Integer userId)
    throws DBException
  {
    
    Connection conn = null;
    try
    {
      conn = WebShare.database.getConnection();
      return retrieveRating(conn, userId);
    }
    catch (Exception e)
    {
      throw new DBException(e);
    }
    finally
    {
      DBHelper.close(conn);
    }
  }
  
  /**
   * Retrieve the rating for a user. 
   * 
   * @param conn <code>Connection</code> to the database.
   * @param userId Identifies the owner of the object to be retrieved.
   * @return rating for the user if any; <code>null</code> otherwise.
   * @throws DBException
   */
  public static final VKCUserRating retrieveRating(Connection conn, Integer userId)
    throws DBException
  {
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    VKCUserRating ur = null;
    VKCQuotaInfo qi = null;
    try
    {
      //Retrieves the quota.
      qi = WebShare.database.getQuotaInfo(userId);
      
      //Retrieves the rating
      pStmt = conn.prepareStatement("SELECT * FROM userRatings WHERE minPubDocsCount <= ? ORDER BY minPubDocsCount DESC");
      pStmt.setLong(1, qi.getAmountPubDocs());
      rs = pStmt.executeQuery();
      if (rs.next())
      {
        ur = new VKCUserRating();
        ur.setUserRatingId(new Integer(rs.getInt("userRatingId")));
        ur.setMinPubDocsCount(new Integer(rs.getInt("minPubDocsCount")));
        ur.setDescription(rs.getString("description"));
        ur.setDescr_key(rs.getString("descr_key"));
        ur.setIconPath(rs.getString("icon"));
      }
      
      return ur;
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
  
  
}
