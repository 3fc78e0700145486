package vkc.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Set;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.util.treeview.TreeView;
import vkc.view.bean.VKCQuotaInfo;

/**
 * Common super interface for VKCDatabase implementations of, e.g. file base or Oracle.
 *
 */
public interface VKCDatabase {
  
  int GENERIC = 1;
  
  String FIREBIRD_DRIVER = "org.firebirdsql.jdbc.FBDriver";
	String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
  String POSTGRES_DRIVER = "org.postgresql.Driver";
  String QUOTA_EXCEEDED = "Quota exceeded!";

  long getStructureChangedAt();

  void setStructureChangedAt(long structureChangedAt);
  
  Connection getConnection() throws DBException;

  void buildTree(TreeView tree) throws DBException;

  void move(VKCCategory targetCategory, VKCCategory sourceCategory,
 		        Set documentIds, Set catetgoryIds, VKCUser user) throws DBException;

  void copy(VKCCategory targetCategory,
            Set documentIds, Set catetgoryIds, VKCUser user) throws DBException;

  void copyDocument(VKCCategory targetCategory,
                    Integer documentId,
                    String newDocumentName,
                    VKCUser user)
      throws DBException;

  /**
   * Copies (or moves) the given category to the designated destination
   * and reflecting
   * the quota-settings to either the admin or - if none present for
   * the user - the usual system-user, regarding the permissions of the
   * copier.
   * <br><b>Attention:</b> in case of a copy, the source-category is <b>not</b> changed,
   * especially its document-structure remains the same.
   *
   * @param source The source to copy from ...
   * @param destCat ... to this category.
   * @param newCatName The name of the destination-folder.
   * @param performMove If true, then the old category will be removed
   * after the copy-procedure. Result: a move.
   * @param user User who has initiated the copy (or move).
   * @return The newly created category with all its children below it.
   * @throws DBException In case of any problems.
   */
  VKCCategory copyCategory(final VKCCategory source,
                           final Integer destCat,
                           final String newCatName,
                           boolean performMove,
                           VKCUser user)
      throws DBException;

  /**
   * Copies (or moves) the given category to the designated destination
   * using the given connection and reflecting
   * the quota-settings to either the admin or - if none present for
   * the user - the usual system-user, regarding the permissions of the
   * copier.
   * <br><b>Attention:</b> in case of a copy, the source-category is <b>not</b> changed,
   * especially its document-structure remains the same.
   *
   * @param conn The connection to use.
   * @param source The source to copy from ...
   * @param destCat ... to this category.
   * @param newCatName The name of the destination-folder.
   * @param performMove If true, then the old category will be removed
   * after the copy-procedure. Result: a move.
   * @param user User who has initiated the copy (or move).
   * @return The newly created category with all its children below it.
   * @throws DBException In case of any problems.
   */
  VKCCategory copyCategory(Connection conn,
  		                     final VKCCategory source,
                           final Integer destCat, 
                           final String newCatName, 
                           final boolean performMove,
                           VKCUser user)
        throws DBException;

  /**
   * Deletes as the superuser the categoryIds before the given documentIds.
   * Updates the quota.
   * When the parametrized category is null, then all quota is set to 0.
   *
   * @param targetCategoryId in this category the quota's are updated (can be null).
   * @param documentIds
   * @param categoryIds
   * @param user
   * @throws DBException
   */
  void delete(Integer targetCategoryId, Set documentIds, Set categoryIds, VKCUser user) throws
      DBException;


  VKCQuotaInfo getQuotaInfo(Integer categoryId) throws DBException;

  /**
   * Gets the quota for the given category, either recursively (also for
   * all children) or not.
   *
   * @param categoryId Parent-category.
   * @param recursive If false, then only the given category
   * will be regarded.
   * @return The quota info.
   * @throws DBException In case of any trouble.
   */
  VKCQuotaInfo getQuotaInfo(Integer categoryId,
                            boolean recursive)
      throws DBException;

  /**
  * Gets the quota for the complete tree.
  * @return Mapping from infoitems (value-objects).
   * @throws DBException In case of any trouble.
  */
  HashMap getQuotaInfos()
      throws DBException;
  
  public abstract String getDbUrl();

}
