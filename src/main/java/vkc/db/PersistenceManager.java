package vkc.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

/**
 * PersistenceManager is a singleton,
 * which encapsulates all persistence activities
 * associated with the instance of this class.<br/>
 * Moreover, it can be used for getting new IDs.
 */
public class PersistenceManager {

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static PersistenceManager instance = new PersistenceManager(); 

  /**
   * Keys are lower-cased database URLs, so lookups ignore case.
   */
  private Map dbs = new HashMap();
  
  /**
   * Returns the instance of PersistenceManager.
   *
   * @return an object of type PersistenceManager.
   **/
  public static PersistenceManager getInstance() {
    return instance;
  }

  
  public synchronized void init(VKCDatabase db) {
    // Registering the same URL again, in any case, replaces the previous wrapper.
    dbs.put(db.getDbUrl().toLowerCase(), new DBWrapper((GenericDBImpl) db));
  }
  
  
  public synchronized void addDatabaseByProperties(Properties props) {
    dbs.put(props.getProperty("vkc.db.url").toLowerCase(), new DBWrapper(props));
    VKCLogManager.infoLog(this, "PersistentManager for " + props.getProperty("vkc.db.url") + " added!");
  }

  /**
   * Determines a new key for the given table and column.
   *
   * @param dbUrl URL of the database; if null, the first registered database is used.
   * @param tableName table's name.
   * @param columnName name of the primary key attribute.
   *
   * @return the new key.
   *
   * @throws DBException
   **/
  public final synchronized long getNewId(String dbUrl, String tableName, String columnName)
    throws DBException {
    Connection conn = null;
    DBWrapper db = null;
    try {
      // A null URL selects the first entry in HashMap order, which need not be registration order.
      // With no database registered, or an unknown URL, the exception is wrapped in a DBException.
      if (dbUrl == null)
        db = (DBWrapper) dbs.values().iterator().next();
      else
        db = (DBWrapper)dbs.get(dbUrl.toLowerCase());
      
      conn = db.openConnection();

      // The wrapper keeps the URL in its original case, and that form is passed on here.
      return DBHelper.getNewId(conn, db.getDbUrl(), db.getDriverClass(), tableName, columnName).longValue();
    } catch (Exception e) {
      throw new DBException(e);
    } finally {
      // The connection is closed whether the id was obtained or not.
      DBHelper.close(conn);
    }
  }


  public void shutdown() {
  }
  
  public Connection getConnection() throws DBException {
    try {
      // Same first-entry rule as getNewId with a null URL.
      DBWrapper db = (DBWrapper) dbs.values().iterator().next();
      return db.openConnection();
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new DBException(e);
    }
  }
  
  public Connection getConnection(String dbUrl) throws DBException {
    if (dbUrl == null) return getConnection(); 
    
    try {
      DBWrapper db = (DBWrapper) dbs.get(dbUrl.toLowerCase());
      return db.openConnection();
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new DBException(e);
    }
  }
  
  public Set getDbUrls() {
    // A live view of the map's keys, so the URLs are lower-cased.
    return dbs.keySet();
  }

  private class DBWrapper {
    
    private DataSource dataSource = null;
    private String dbUrl = null;
    private String driver_class = null;
    
    public DBWrapper(GenericDBImpl db) {
      dbUrl = db.getDbUrl();
      driver_class = db.getDriverClass();
      dataSource = db.getDataSource();
    }

    public DBWrapper(Properties props) {
      dbUrl = props.getProperty("vkc.db.url");
      driver_class = props.getProperty("vkc.db.driver_class");
      dataSource = GenericDBImpl.buildDataSource(props);
    }
    
    public Connection openConnection() throws SQLException {
      return dataSource.getConnection();
    }

    public String getDriverClass() {
      return driver_class;
    }

    public String getDbUrl() {
      return dbUrl;
    }
    
    public boolean equals(Object obj) {
      if (! (obj instanceof DBWrapper)) return false;
      
      // Two wrappers are equal when URL and driver class, concatenated, match.
      return (dbUrl + driver_class).equals(((DBWrapper)obj).dbUrl + ((DBWrapper)obj).driver_class);
    }
    
    public int hashCode() {
      return (dbUrl + driver_class).hashCode();
    }
    
  }
}
