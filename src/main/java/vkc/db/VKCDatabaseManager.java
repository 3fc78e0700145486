package vkc.db;

import java.util.Properties;

import vkc.exception.DBException;

/**
 * Creates the database instance.
 *
 */
public class VKCDatabaseManager {

  private static VKCDatabase db = null;

  public synchronized static VKCDatabase getDatabase(Properties properties) throws DBException {
    if (db != null)
      return db;
    
    int DB_TYPE = VKCDatabase.GENERIC;//put generic for other vendors
    
    switch (DB_TYPE) {
    //put specific implementation for other vendors
    case VKCDatabase.GENERIC:
      db = GenericDBImpl.getInstance(properties);
      break;
    default:
      break;
    }

    return db;
  }

}
