/*
 * Answers category questions against the categories table and its permission tables: name checks,
 * whether a category exists, walking the tree up and down, path lookup, which categories a user
 * may read or write, and document and size totals per subtree. Each public method without a
 * Connection parameter takes one from WebShare.database, delegates to the overload that takes a
 * Connection, and closes it in finally. Overloads that take a Connection leave commit, rollback
 * and closing to the caller. Database and other errors are wrapped in DBException. The category
 * tree is walked through parentCategoryId, by recursion or by an explicit work list.
 */
package vkc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.exception.DBException;
import vkc.ldap.VKCLdapUser;
import vkc.misc.VKCLogManager;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.view.WebShare;
import vkc.view.bean.VKCCountCatDocs;

public class CategoryUtils {
  
  private CategoryUtils() {
    // Not meant to be instantiated.
  }
  
  /**
   * Returns false when any entry in subCategories has the same name as category, ignoring case,
   * but a different id. An entry with the category's own id is skipped, so renaming a category to
   * a different capitalisation of its current name still passes. Every element must be a
   * VKCSubCategory, and category and every entry need a non-null name.
   */
  public final static boolean isCategoryNameUnique(VKCCategory category , 
      Collection subCategories) {
  
    VKCSubCategory subCat = null;
    String name = category.getName().toLowerCase();
    Iterator it = subCategories.iterator();
  
    while (it.hasNext()) {
      subCat = (VKCSubCategory) it.next();
  
      
      // If category has no id yet, equals never matches, so every sibling with the same name
      // counts as a clash.
      if ( (!subCat.getSubCategoryId().equals(category.getCategoryId()))
        && (subCat.getName().toLowerCase().equals(name)) ) {
        return false;
      }
    }
    return true;
  }  
  
    /**
     * Case-insensitive membership test of a name among sub-categories. A null name is never
     * contained, and an empty collection gives false.
     */
    public final static boolean isContained(String catName, Collection subCategories) {
    if (catName == null) return false;
    
    // Only the candidate is trimmed; stored names are only lowercased, so a stored name with
    // surrounding blanks never matches.
    catName = catName.trim().toLowerCase();
    VKCSubCategory subCat = null;
    Iterator it = subCategories.iterator();
    while (it.hasNext()) {
      subCat = (VKCSubCategory) it.next();
      if (subCat.getName().toLowerCase().equals(catName)) {
        return true;
      }
    }
    return false;
  }  
  
  /**
   * Opens its own connection for the check. Any failure is logged and rethrown as DBException, and
   * the connection is closed either way.
   */
  public final static boolean existsCategory(Integer categoryId, Integer flag,
      boolean flagPositivLogic) throws DBException {
    Connection conn = null;
    boolean exists = false;
    
    try {
      conn = WebShare.database.getConnection();
      exists = existsCategory(categoryId, flag, flagPositivLogic, conn);
      
    } catch(Exception e) {
      VKCLogManager.errorLog(VKCCategorySerializer.class, "1", 
          "Error while resolving existence of categoryId =" + categoryId, e );
      throw new DBException(e);
      
    } finally {
      DBHelper.close(conn);
    }
    
    return exists;
  }  
  
  /**
   * Creates the per-user trash folder in a transaction of its own: commits when both saves succeed
   * and rolls back on any exception, so a half-built date and user folder pair is not left behind.
   */
  public final static VKCCategory createUserTrashCategory(VKCUser user) throws DBException {
    
    Connection conn = null;
    VKCCategory userCategory = null;
    
    try {
      
      conn = WebShare.database.getConnection();
      userCategory = createUserTrashCategory(user, conn);
      conn.commit();
      
    } catch(Exception e) {
      VKCLogManager.errorLog(VKCCategorySerializer.class, "", 
          e.getMessage(), e );
      DBHelper.rollBack(conn);
      throw new DBException(e);
      
    } finally {
      DBHelper.close(conn);
    }
    return userCategory;
  }
  
  /**
   * Builds a two-level branch under the trash root: a folder named after today's date, shared by
   * all users and created only if missing, and under it a new folder named after the current
   * timestamp and the user's login. Both get FLAG_DELETED. The caller owns the transaction on conn
   * and must commit it.
   */
  public final static VKCCategory createUserTrashCategory(VKCUser user, Connection conn) 
    throws DBException {
    
    // The trash root id comes from system parameter TRASH/TrashCategoryId, defaulting to "0". A
    // non-numeric value throws NumberFormatException here.
    Integer trashCategoryId = new Integer(
        WebShare.getSysParameterValue("TRASH", "TrashCategoryId", "0"));
    String dateCatName = DateUtils.getYYYY_MM_DD(new java.util.Date(System.currentTimeMillis()));

    // existsSubCategory takes its own connection from WebShare.database instead of using conn.
    VKCCategory dateCat = CategoryUtils.existsSubCategory(trashCategoryId, dateCatName);
    
    if (dateCat == null) {
      dateCat = new VKCCategory();
      dateCat.setName(dateCatName);
      dateCat.setParentCategoryId(trashCategoryId);
      dateCat.setCreatorId(user.getUserId());
      dateCat.setFlag(VKCCategory.FLAG_DELETED);
      VKCCategorySerializer.saveCategory(dateCat, conn);
    }

    // A new user folder is made on every call, so two calls within the same second for the same
    // user give two folders with the same name under one date folder.
    VKCCategory userCat = new VKCCategory();
    String userCatName = 
        DateUtils.getYYYY_MM_DD_HH_MM_SS(new Date(System.currentTimeMillis()))
        + "_" + user.getUser();
    userCat.setName(userCatName);
    userCat.setParentCategoryId(dateCat.getCategoryId());
    userCat.setCreatorId(user.getUserId());
    userCat.setFlag(VKCCategory.FLAG_DELETED);
    VKCCategorySerializer.saveCategory(userCat, conn);

    return userCat;    
    
  }
  
  /**
   * Counts rows in categories with the given id, optionally filtered by flag. A null id returns
   * false without a query. Statement and result set are closed here; conn stays open.
   */
  public static boolean existsCategory(Integer categoryId, Integer flag,
      boolean flagPositivLogic, Connection conn) throws SQLException {
    
    if (categoryId == null) {
      return false;
    }
    
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    boolean exists = false;
    
    try {
      String statement = "SELECT COUNT(*) AS anzahl FROM categories WHERE categoryid = ?";
      
      // With flagPositivLogic the row must carry exactly this flag. Without it, rows whose flag is
      // NULL or different pass. For example, flag = FLAG_DELETED with false asks whether the
      // category exists and is not marked deleted.
      if (flag != null) {
        if (flagPositivLogic) {
          statement += " AND (flag IS NOT NULL AND flag = ?)";
        }  else {
          statement += " AND (flag IS NULL OR flag <> ?)";
        }
      }
      
      pStmt = conn.prepareStatement(statement);
      pStmt.setInt(1, categoryId.intValue());
      if (flag != null) {
        pStmt.setInt(2, flag.intValue());
      }
      
      rs = pStmt.executeQuery();
      // COUNT(*) always returns exactly one row, so next() is not checked.
      rs.next();
      int anzahl = rs.getInt("anzahl");
      if (anzahl > 0) exists = true;
      
    } finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
    return exists;
  }
  
  /**
   * Finds a direct child of parentCatId by exact name, as the database compares strings, and loads
   * the whole category through VKCCategorySerializer. Returns null when there is no such child. If
   * several children share the name, only the first row returned is used. A null parentCatId fails
   * inside the try and becomes a DBException.
   */
  public final static VKCCategory existsSubCategory (Integer parentCatId,
      String subCatName) throws DBException {
    
      Connection          conn = null;
      PreparedStatement  pStmt = null;
      ResultSet ergebnis = null;
      Integer categoryId = null;
      VKCCategory foundCat = null;
      
      try {
          conn = WebShare.database.getConnection();
          pStmt = conn.prepareStatement("SELECT categoryId " +
                 " FROM categories" + 
                 " WHERE parentCategoryId =  ? " +
                 "   AND name = ?");
                 
          pStmt.setInt(1, parentCatId.intValue());
          pStmt.setString(2, subCatName);
          ergebnis = pStmt.executeQuery();
          
          if (ergebnis.next()){
            categoryId = new Integer(ergebnis.getInt("categoryId"));
            foundCat = VKCCategorySerializer.retrieveCategory(categoryId);
          }

      } catch (Exception e) {
          throw new DBException(e);

      } finally {
          DBHelper.close(ergebnis);
          DBHelper.close(pStmt);
          DBHelper.close(conn);
      }
          
      return (foundCat);
  }
  
  /**
   * Collects the ids of the categories the user may write to. Invalid users get an empty set, and
   * admins get every category id. Everyone else gets the union of direct user grants, grants to
   * their valid groups and, for LDAP users, grants to LDAP groups they belong to. The return
   * statements inside try still run finally, so the connection is closed on every path.
   */
  public final static Set getWritableCategoryIds (VKCUser user) throws DBException {
    
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    Set catIds = new HashSet();
    Set validGroupIds = null;
    
    try {
      conn = WebShare.database.getConnection();
      if ( ! user.isUserValid()) {
        return catIds;
      } else if (user.hasAdminPrivileges()) {
        catIds.addAll(VKCCategorySerializer.getAllCategoryIds());
        return catIds;
      }
      
      // USERID = 0 rows are matched for every user, so grants stored with user id 0 apply to all
      // valid users.
      pStmt = conn.prepareStatement("SELECT CATEGORYID from " +
          "CATEGORIES_WRITABLE_BY_USER WHERE USERID = ? OR USERID = 0");
      pStmt.setInt(1, user.getUserId().intValue());
      rs = pStmt.executeQuery();
      
      while (rs.next()) {
        catIds.add(new Integer(rs.getInt("CATEGORYID")));
      }
      DBHelper.close(rs);
      
      // Valid group ids are only loaded when the user belongs to some group, which saves one
      // query. Otherwise the empty set is never consulted, because the group loop below has
      // nothing to iterate.
      if ( ! user.getGroupIds().isEmpty()) {
        validGroupIds = VKCGroupSerializer.getAllValidGroupIds(conn); 
      } else {
        validGroupIds = new HashSet();
      }
      DBHelper.close(pStmt);
      
      pStmt = conn.prepareStatement("SELECT CATEGORYID from " +
          "CATEGORIES_WRITABLE_BY_GROUP WHERE GROUPID = ?");

      Iterator iter = user.getGroupIds().iterator();
      Integer groupId;
      while (iter.hasNext()) {
        groupId = (Integer) iter.next();
         pStmt.setInt(1, groupId.intValue());
         rs = pStmt.executeQuery();
         while (rs.next()) {
           // Rows are still fetched for groups outside the valid set; the membership test only
           // keeps their ids out of the result. For example, a user in groups 3 and 8 where only 3
           // is valid gains just group 3's categories.
           if (validGroupIds.contains(groupId))
           catIds.add(new Integer(rs.getInt("CATEGORYID")));
         }
         DBHelper.close(rs);
       }
      
      // Now check permissions for LdapGroups
      if (user instanceof VKCLdapUser) {
        // Every LDAP grant row is read and membership is tested per row in Java, because the
        // user's LDAP groups are known only through isMemberOfLdapGroup.
        VKCLdapUser ldapUser = (VKCLdapUser) user;
        DBHelper.close(pStmt);
        pStmt = conn.prepareStatement("SELECT categoryId, ldapGroupId FROM " +
            "CATEGORIES_WRITABLE_BY_LGROUP");
        rs = pStmt.executeQuery();
        
        while (rs.next()) {
          if (ldapUser.isMemberOfLdapGroup(new Integer(rs.getInt("ldapGroupId")))) {
            catIds.add(new Integer(rs.getInt("categoryId")));
          }
        }
      }
      
    } catch (Exception e) {
      throw new DBException(e);
      
    } finally  {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
    return catIds;
  }
  
  
  /**
   * Same three-source union as getWritableCategoryIds, but read from the CATEGORIES_READABLE_BY_*
   * tables. Invalid users get an empty set, admins get all ids.
   */
  public final static Set getReadableCategoryIds (VKCUser user) throws DBException {
    
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    Set catIds = new HashSet();
    Set validGroupIds = null;

    try {
      conn = WebShare.database.getConnection();
      if ( ! user.isUserValid()) {
        return catIds;
      } else if (user.hasAdminPrivileges()) {
        catIds.addAll(VKCCategorySerializer.getAllCategoryIds());
        return catIds;
      }

      pStmt = conn.prepareStatement("SELECT CATEGORYID from " +
          "CATEGORIES_READABLE_BY_USER WHERE USERID = ? OR USERID = 0");
      pStmt.setInt(1, user.getUserId().intValue());
      rs = pStmt.executeQuery();
      while (rs.next()) {
        catIds.add(new Integer(rs.getInt("CATEGORYID")));
      }
      
      if ( ! user.getGroupIds().isEmpty()) {
        validGroupIds = VKCGroupSerializer.getAllValidGroupIds(conn); 
      } else {
        validGroupIds = new HashSet();
      }      
      DBHelper.close(rs);
      DBHelper.close(pStmt);
      
      pStmt = conn.prepareStatement("SELECT CATEGORYID from " +
          "CATEGORIES_READABLE_BY_GROUP WHERE GROUPID = ?");

      Iterator iter = user.getGroupIds().iterator();
      Integer groupId;
      while (iter.hasNext()) {
        groupId = (Integer) iter.next();
         pStmt.setInt(1, groupId.intValue());
         rs = pStmt.executeQuery();
         while (rs.next()) {
           if (validGroupIds.contains(groupId))
           catIds.add(new Integer(rs.getInt("CATEGORYID")));
         }
         DBHelper.close(rs);
       }
      
      // Now check permissions for LdapGroups
      if (user instanceof VKCLdapUser) {
        VKCLdapUser ldapUser = (VKCLdapUser) user;
        DBHelper.close(pStmt);
        pStmt = conn.prepareStatement("SELECT categoryId, ldapGroupId FROM " +
            "CATEGORIES_READABLE_BY_LGROUP");
        rs = pStmt.executeQuery();
        
        while (rs.next()) {
          if (ldapUser.isMemberOfLdapGroup(new Integer(rs.getInt("ldapGroupId")))) {
            catIds.add(new Integer(rs.getInt("categoryId")));
          }
        }
      }
      
      return catIds;
      
    } catch(Exception e) {
      throw new DBException(e);
      
    } finally {
      DBHelper.close(rs);      
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }  

  /**
   * Decides permission by each category's own ACL rather than the grant tables. Every category row
   * is scanned, its ACL is loaded on the same connection and tested with PermissionManager for
   * permToken. The cost grows with the total number of categories.
   */
  public final static Set getCategoryIds (VKCUser user, char permToken)
    throws DBException {
    
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    VKCAcl catAcl = null;    
    Set catIds = new HashSet();
    
    try {
      conn = WebShare.database.getConnection();    
      pStmt = conn.prepareStatement("SELECT categoryId, aclId FROM Categories");
      rs = pStmt.executeQuery();
      while (rs.next()) {
        catAcl = 
          VKCAclSerializer.retrieveAcl(new Integer(rs.getInt("aclId")), conn);

        if ( ! PermissionManager.hasPermission(catAcl, user, permToken)) {
          continue;
        }
                
        catIds.add(new Integer(rs.getInt("categoryId")));
      }
    } catch (Exception e) {
        throw new DBException(e);

    } finally  {
        DBHelper.close(rs);        
        DBHelper.close(pStmt);
        DBHelper.close(conn);
    }
    return catIds;
  }  
  
  /**
   * Resolves a slash-separated path of category names to an id by starting at category 1 and
   * descending one name at a time. Returns null as soon as a segment cannot be resolved. The path
   * must not be empty after filtering, because its last character is read before any check.
   */
  public final static Integer retrieveCategoryIdByPath(String path) 
    throws DBException {
    
    String filteredPath = VKCStringUtils.filterUnicodeChars(path);
    
    // One trailing slash is dropped. Empty segments are skipped by StringTokenizer anyway, so
    // "/A//B/" resolves like "A/B".
    int lastChar = filteredPath.length()-1;
    if (filteredPath.charAt(lastChar) == '/') {
      filteredPath = filteredPath.substring(0,lastChar);
    }

    int currCatId = 1;    
    StringTokenizer tokenizer = new StringTokenizer(filteredPath, "/");

    String query = "SELECT categoryId FROM categories WHERE name"
      + " = ? AND parentcategoryId = ?";

    Connection conn = null;
    ResultSet rs = null;
    PreparedStatement pStmt2 = null;
    
    try {
      conn = WebShare.database.getConnection();
      pStmt2 = conn.prepareStatement(query);
      
      // currCatId becomes -1 on the first miss, which ends the loop early and makes the method
      // return null.
      while (currCatId > -1 && tokenizer.hasMoreTokens()) {
        String currCatName = tokenizer.nextToken();
        pStmt2.setString(1, currCatName);
        pStmt2.setInt(2, currCatId);
        rs = pStmt2.executeQuery();
        if (rs.next()) {
          currCatId = rs.getInt("categoryId");
        } else if (currCatName.indexOf("(CID ") == 0 && tokenizer.hasMoreTokens() ) {
          // A segment not found by name may name an id directly as "(CID n)..." when more segments
          // follow. For "/A/(CID 42)/B", B is then searched under category 42. The text between
          // index 5 and the first ')' must parse as an int. A "(CID ...)" final segment is not
          // accepted and yields null.
          int idEnd = currCatName.indexOf( ')' );
          String id = currCatName.substring( 5, idEnd );
          currCatId = Integer.parseInt( id );
        } else {
          // Reaching here means a name was not found, or a "(CID" segment was last, so the path
          // does not resolve.
          currCatId = -1;
        }
        DBHelper.close(rs);
      }
      
    } catch (Exception e) {
      throw new DBException(e);
      
    } finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt2);
      DBHelper.close(conn);
    }
    
    if (currCatId < 0) {
      return null;
    } else {
      return new Integer(currCatId);
    }
  }  

  /**
   * Shortcut for the subtree walk below with permission token 'w'.
   */
  public final static Set getWriteableCategoryIds(Integer categoryId, VKCUser user) 
    throws DBException {

    return getCategoryIds(categoryId, user, 'w');
  }

  /**
   * Shortcut for the subtree walk below with permission token 'r'.
   */
  public final static Set getReadableCategoryIds(Integer categoryId, VKCUser user) 
    throws DBException {

    return getCategoryIds(categoryId, user, 'r');
  }
  
  /**
   * Breadth-first walk of the subtree under categoryId that keeps only children whose ACL grants
   * permToken to the user. A denied child is neither added nor descended into, so permitted
   * categories below it are left out too. The start id itself is always in the result without any
   * check.
   */
  public final static Set getCategoryIds(Integer categoryId, VKCUser user, char permToken) 
    throws DBException {
    
    Connection conn = null;
    PreparedStatement pSubCatsStmt = null;
    ResultSet rs = null;
    Integer subCatId = null;
    Integer aclId = null;

    try {
      conn = WebShare.database.getConnection();
      pSubCatsStmt = conn.prepareStatement(
          "SELECT Categories.categoryId, Categories.aclId"
          + " FROM Categories WHERE " 
          + "parentCategoryId = ?");
      
      Set catIds = new HashSet(); // final set with all permitted categories
      // The root is added unconditionally; callers that need the root checked must test it
      // themselves.
      catIds.add(categoryId);

      List tmpCatIds = new ArrayList();
      tmpCatIds.add(categoryId);
            
      Integer tmpCategoryId;
      // tmpCatIds is the work queue. Removing from the front gives level-by-level order. Each
      // permitted child is queued once per parent row, so a well-formed tree ends the loop.
      while ( ! tmpCatIds.isEmpty()) {
        tmpCategoryId = (Integer) tmpCatIds.remove(0);
        pSubCatsStmt.setInt(1, tmpCategoryId.intValue());
        rs = pSubCatsStmt.executeQuery();
        while (rs.next()) {
          subCatId = new Integer(rs.getInt("categoryId"));
          aclId = new Integer(rs.getInt("aclId"));
          if (PermissionManager.hasPermission(
              VKCAclSerializer.retrieveAcl(aclId), user, permToken)) {
            // retrieveAcl is called here without conn, so the ACL lookup does not use this
            // method's connection.
            tmpCatIds.add(subCatId);
            catIds.add(subCatId);
          }
        }
        DBHelper.close(rs);
      }
      
      return catIds;
      
    } catch (Exception e) {
      throw new DBException(e);
      
    } finally  {
      DBHelper.close(rs);
      DBHelper.close(pSubCatsStmt);
      DBHelper.close(conn);
    }
  }
  
  /**
   * Returns the category holding the document, or null if the document is in none. When several
   * rows link the document, only the first one returned is used.
   */
  public final static Integer retrieveCategoryIdForDocument(
       Integer docId) throws DBException {

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;

    try {
      conn = WebShare.database.getConnection();
      pStmt = conn.prepareStatement(
          "SELECT categoryId" + 
          " FROM categorydocuments" + 
          " WHERE documentId = ?");
      pStmt.setInt(1, docId.intValue());
      rs = pStmt.executeQuery();

      Integer cat;
      if (rs.next()) {
        cat = new Integer(
            rs.getInt("categoryId"));
      } else {
        cat = null;
      }
      return cat;
        
    } catch (Exception e) {
        throw new DBException(e);

    } finally {
        DBHelper.close(rs);
        DBHelper.close(pStmt);
        DBHelper.close(conn);
    }
  }  
  
  /**
   * Returns null unless system parameter CATEGORYVIEW/EnableCountCatDocs is non-zero. Otherwise it
   * returns the full recursive totals for the category, with no permission filtering.
   */
  public final static VKCCountCatDocs  getCountCatDocs( Integer categoryId) throws DBException {
    String enableValue = WebShare.getSysParameterValue("CATEGORYVIEW", 
            "EnableCountCatDocs", "0");
    int enable = Integer.parseInt(enableValue);
    
    if (enable == 0){
      return null;}
    
    Connection conn = null;
    VKCCountCatDocs countCatDocs = null;
    try {
      conn = WebShare.database.getConnection();
      countCatDocs = getCountCatDocs(categoryId, conn);
    } catch (Exception e) {
        VKCLogManager.errorLog(CategoryUtils.class, 
       "1", "Error occured while retrieving Contexts of Sysparameters!", e);
        throw new DBException(e);
    } finally {
        DBHelper.close(conn);
    }
    return countCatDocs;
  }
  
  /**
   * Totals for one category and, recursively, all its sub-categories except the trash category.
   * countDocs counts each published document plus every earlier version reached through preDocId.
   * amountDocs sums their docsize, and amountAddDocs sums the sizes of their additional formats.
   * Each level prepares its own statements, and the child-category result set stays open while the
   * recursion runs on the same connection.
   */
  private final static VKCCountCatDocs getCountCatDocs(Integer categoryId,  Connection conn) throws DBException { 
    
    PreparedStatement pStmt = null;
    PreparedStatement pStmt1 = null;
    PreparedStatement pStmt2 = null;
    PreparedStatement pStmt3 = null;
    ResultSet rs = null;
    ResultSet rsVersion = null;
    ResultSet rsAddDoc = null;
    
    try{
      int countDocs = 0;
      long docSize = 0;
      long addDocSize = 0;
      int currDocId = 0;
      VKCCountCatDocs countCatDocsCurrent = new VKCCountCatDocs();
      countCatDocsCurrent.setCategoryId(categoryId);     
      // Only documents flagged FLAG_PUBLISHED are counted directly; older versions are reached
      // through the chain rather than by flag.
      pStmt = conn.prepareStatement("SELECT " 
              + "documents.documentId, " 
              + "documents.docsize, " 
              + "documents.preDocId" 
              +"  FROM categoryDocuments, documents" 
              + " WHERE categoryDocuments.documentId"   
              + " = documents.documentId" 
              + "   AND documents.flag = " + 
              VKCDocument.FLAG_PUBLISHED
              + "   AND categoryDocuments.categoryId = ?");
     pStmt.setInt(1, categoryId);
     rs = pStmt.executeQuery();   
     // previous versions  
     pStmt1 = conn.prepareStatement("SELECT documentId, " 
                                    + "docsize, "
                                    + "preDocId"
                                    + " FROM documents"
                                    + " WHERE documentId" 
                                    + " = ?");
     // additional document formats of the versions 
     pStmt2 = conn.prepareStatement("SELECT SUM(docsize" +
             ") as SUM_DOCSIZE FROM additionaldocumentformats WHERE " +
             "documentId = ?");
     
     // pStmt1 and pStmt2 are prepared once and reused with new parameters for every document and
     // version in this category.
     while (rs.next()) {
       countDocs++;
       docSize += rs.getLong("docsize");
       pStmt2.setInt(1, rs.getInt("documentId"));
       rsAddDoc = pStmt2.executeQuery();
       if (rsAddDoc.next()){
         addDocSize += rsAddDoc.getLong("SUM_DOCSIZE");
       }
       DBHelper.close(rsAddDoc);
       // A NULL preDocId means no earlier version. getInt returns 0 for it, and 0 also stops the
       // chain below.
       currDocId = rs.getInt("preDocId");
       if (!rs.wasNull()){
         // Follows the version chain backwards. For published doc 10 with preDocId 7, and doc 7
         // with NULL preDocId, countDocs rises by 2, both sizes are added, and the additional
         // formats of both are summed. A preDocId pointing to a missing row also stops the chain.
         while (currDocId != 0) {
           pStmt1.setInt(1, currDocId);
           rsVersion = pStmt1.executeQuery();
           if (rsVersion.next()) {
             countDocs++;
             docSize += rsVersion.getLong("docsize");
             pStmt2.setInt(1, currDocId);
             rsAddDoc = pStmt2.executeQuery();
             if (rsAddDoc.next()){
               addDocSize += rsAddDoc.getLong("SUM_DOCSIZE");
             }
             DBHelper.close(rsAddDoc);
             // A missing preDocId on the older version is mapped to 0 explicitly, so the loop
             // ends.
             currDocId = rsVersion.getInt("preDocId");
     
             if (rsVersion.wasNull()){
               currDocId = 0;
             }
           }else{
             currDocId = 0;
           }   
          DBHelper.close(rsVersion);    
         }
       }  
     }   
     countCatDocsCurrent.setCountDocs(countDocs);
     countCatDocsCurrent.setAmountDocs(docSize);
     countCatDocsCurrent.setAmountAddDocs(addDocSize);
     DBHelper.close(rs);
     pStmt3 = conn.prepareStatement("SELECT " + 
                "categoryId AS subCatId " +
                "FROM categories" +
                " WHERE parentCategoryId = ?");

     pStmt3.setInt(1, categoryId);
     rs = pStmt3.executeQuery();
     Integer subCategoryId;
     VKCCategory trashCategory = WebShare.getTrashCategory();
     while (rs.next()) {
       subCategoryId = new Integer(rs.getInt("subCatId"));
       // The trash category is skipped at any depth, so deleted branches do not inflate the totals
       // of the category that holds the trash.
       if (trashCategory != null && trashCategory.getCategoryId().equals(subCategoryId)) {
         continue;
       }
       VKCCountCatDocs countCatDocsSub = getCountCatDocs(subCategoryId, conn);
       // countCats adds the child's own sub-count plus one for the child. If fresh objects start
       // at zero, a category with children A and B, where A has one child, gets countCats = (1 +
       // 1) + (0 + 1) = 3.
       countCatDocsCurrent.setCountCats(countCatDocsCurrent.getCountCats() + countCatDocsSub.getCountCats() + 1);
       countCatDocsCurrent.setCountDocs(countCatDocsCurrent.getCountDocs() + countCatDocsSub.getCountDocs());
       countCatDocsCurrent.setAmountDocs(countCatDocsCurrent.getAmountDocs() + countCatDocsSub.getAmountDocs());
       countCatDocsCurrent.setAmountAddDocs(countCatDocsCurrent.getAmountAddDocs() + countCatDocsSub.getAmountAddDocs());
       countCatDocsCurrent.addCountSubCatDoc(countCatDocsSub);
     }
     return countCatDocsCurrent;
   } catch(Exception ex) {   
     throw new DBException(ex);
   } finally {
     DBHelper.close(rs);
     DBHelper.close(rsVersion);
     DBHelper.close(rsAddDoc);
     DBHelper.close(pStmt);
     DBHelper.close(pStmt1);
     DBHelper.close(pStmt2);
     DBHelper.close(pStmt3);
   }
  } 
   
  /**
   * Same switch as getCountCatDocs. Admins, or any user when
   * CATEGORYVIEW/ListAccessibleCategoriesOnly is 0, get the unfiltered totals. Otherwise only
   * sub-categories the user may read are counted.
   */
  public final static VKCCountCatDocs getAccessibleCountCatDocs(Integer categoryId, VKCUser user) throws DBException { 

      String enableValue = WebShare.getSysParameterValue("CATEGORYVIEW", 
              "EnableCountCatDocs", "0");
      int enable = Integer.parseInt(enableValue);

      if (enable == 0){
        return null;}
    
    Connection conn = null;

    try {
      conn = WebShare.database.getConnection();
      
      if (user.hasAdminPrivileges() ||
        Integer.parseInt(WebShare.getSysParameterValue(
          "CATEGORYVIEW", "ListAccessibleCategoriesOnly", "0")) == 0) {
        return getCountCatDocs(categoryId, conn);
      }
      // The readable set comes from the ACL walk starting at categoryId, so it holds the root and
      // every readable category reachable without passing a denied one.
      Set categoryIds = getReadableCategoryIds(categoryId, user);
      return getAccessibleCountCatDocs(categoryId, categoryIds, conn);
    } catch (Exception e) {
        VKCLogManager.errorLog(CategoryUtils.class, 
       "1", "Error occured while retrieving Contexts of Sysparameters!", e);
        throw new DBException(e);
    } finally {
        DBHelper.close(conn);
    }
  } 
  
  /**
   * Same counting as the private getCountCatDocs. The only difference is that a child is counted
   * and descended into only when its id is in categoryIds. The category passed in is always
   * counted itself.
   */
  private final static VKCCountCatDocs getAccessibleCountCatDocs(Integer categoryId, Set categoryIds, Connection conn) 
    throws DBException {

    PreparedStatement pStmt = null;
    PreparedStatement pStmt1 = null;
    PreparedStatement pStmt2 = null;
    PreparedStatement pStmt3 = null;
    ResultSet rs = null;
    ResultSet rsVersion = null;
    ResultSet rsAddDoc = null;

    try{
      int countDocs = 0;
      long docSize = 0;
      long addDocSize = 0;
      int currDocId = 0;
      VKCCountCatDocs countCatDocsCurrent = new VKCCountCatDocs();
      countCatDocsCurrent.setCategoryId(categoryId);     
      pStmt = conn.prepareStatement("SELECT " 
              + "documents.documentId, " 
              + "documents.docsize, " 
              + "documents.preDocId" 
              +"  FROM categoryDocuments, documents" 
              + " WHERE categoryDocuments.documentId"   
              + " = documents.documentId" 
              + "   AND documents.flag = " + 
              VKCDocument.FLAG_PUBLISHED
              + "   AND categoryDocuments.categoryId = ?");
     pStmt.setInt(1, categoryId);
     rs = pStmt.executeQuery();   
     
     // previous versions  
     pStmt1 = conn.prepareStatement("SELECT documentId, " 
                                    + "docsize, "
                                    + "preDocId"
                                    + " FROM documents"
                                    + " WHERE documentId" 
                                    + " = ?");
     
     // additional document formats of the versions 
     pStmt2 = conn.prepareStatement("SELECT SUM(docsize" +
             ") as SUM_DOCSIZE FROM additionaldocumentformats WHERE " +
             "documentId = ?");
     
     while (rs.next()) {
       countDocs++;
       docSize += rs.getLong("docsize");
       pStmt2.setInt(1, rs.getInt("documentId"));
       rsAddDoc = pStmt2.executeQuery();
       if (rsAddDoc.next()){
         addDocSize += rsAddDoc.getLong("SUM_DOCSIZE");
       }
       DBHelper.close(rsAddDoc);
       currDocId = rs.getInt("preDocId");
       if (!rs.wasNull()){
         while (currDocId != 0) {
           pStmt1.setInt(1, currDocId);
           rsVersion = pStmt1.executeQuery();
           if (rsVersion.next()) {
             countDocs++;
             docSize += rsVersion.getLong("docsize");
             pStmt2.setInt(1, currDocId);
             rsAddDoc = pStmt2.executeQuery();
             if (rsAddDoc.next()){
               addDocSize += rsAddDoc.getLong("SUM_DOCSIZE");
             }
             DBHelper.close(rsAddDoc);
             currDocId = rsVersion.getInt("preDocId");
     
             if (rsVersion.wasNull()){
               currDocId = 0;
             }
           }else{
             currDocId = 0;
           }   
          DBHelper.close(rsVersion);    
         }
       }  
     }   
     countCatDocsCurrent.setCountDocs(countDocs);
     countCatDocsCurrent.setAmountDocs(docSize);
     countCatDocsCurrent.setAmountAddDocs(addDocSize);
     DBHelper.close(rs);
     pStmt3 = conn.prepareStatement("SELECT " + 
                "categoryId AS subCatId " +
                "FROM categories" +
                " WHERE parentCategoryId = ?");

     pStmt3.setInt(1, categoryId);
     rs = pStmt3.executeQuery();
     Integer subCategoryId;
     VKCCategory trashCategory = WebShare.getTrashCategory();
     while (rs.next()) {
       subCategoryId = new Integer(rs.getInt("subCatId"));
       // Children outside the readable set are skipped with their whole subtree, matching how the
       // set was built.
       if (categoryIds.contains(subCategoryId)) {
         if (trashCategory != null && trashCategory.getCategoryId().equals(subCategoryId)) {
           continue;
         }
         VKCCountCatDocs countCatDocsSub = getAccessibleCountCatDocs(subCategoryId, categoryIds, conn);
         countCatDocsCurrent.setCountCats(countCatDocsCurrent.getCountCats() + countCatDocsSub.getCountCats() + 1);
         countCatDocsCurrent.setCountDocs(countCatDocsCurrent.getCountDocs() + countCatDocsSub.getCountDocs());
         countCatDocsCurrent.setAmountDocs(countCatDocsCurrent.getAmountDocs() + countCatDocsSub.getAmountDocs());
         countCatDocsCurrent.setAmountAddDocs(countCatDocsCurrent.getAmountAddDocs() + countCatDocsSub.getAmountAddDocs());
         countCatDocsCurrent.addCountSubCatDoc(countCatDocsSub);
       }
     }
     return countCatDocsCurrent;
   } catch(Exception ex) {   
     throw new DBException(ex);
    } finally {
      DBHelper.close(rs);
      DBHelper.close(rsVersion);
      DBHelper.close(rsAddDoc);
      DBHelper.close(pStmt);
      DBHelper.close(pStmt1);
      DBHelper.close(pStmt2);
      DBHelper.close(pStmt3);
    }
  }
         
  
  /**
   * Returns all descendant ids of rootId, not including rootId. A null root gives an empty set
   * without touching the database.
   */
  public final static Set getAllSubCategoryIdsRecursiv(Integer rootId)
    throws DBException {
    
    if (rootId == null) return new HashSet();
    
    Connection conn = null;
    
    try {
      
      conn = WebShare.database.getConnection();
      return getAllSubCategoryIdsRecursiv(rootId, conn);

    } catch (Exception e) {
      throw new DBException(e);
      
    } finally {
      DBHelper.close(conn);
    }
  }
  
  public final static Set getAllSubCategoryIdsRecursiv(Integer rootId, Connection conn)
    throws DBException {
    
    // The helper includes the root in its result, so it is removed here. A leaf root therefore
    // yields an empty set.
    if (rootId == null) return new HashSet();
    Set catIds = new HashSet();
    try {
      catIds = getSubCategoryIdsRecursiv(rootId, conn);
      catIds.remove(rootId);
      return catIds;

    } catch (Exception e) {
      throw new DBException(e);
    }
  }
  
  /**
   * Depth-first recursion that returns rootId together with all its descendants. A new statement
   * is prepared at each level, while the parent's result set is still open on the same connection.
   */
  private final static Set getSubCategoryIdsRecursiv(Integer rootId, Connection conn)
  throws DBException {
    
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    Integer subId = null;
    Set catIds = new HashSet();

    try {
        pStmt = conn.prepareStatement(
            "SELECT categoryId FROM " +
            "Categories WHERE " + 
            "parentCategoryId = ?");
        pStmt.setInt(1, rootId.intValue());
        rs = pStmt.executeQuery();
        
        while (rs.next()) {
          subId = new Integer(rs.getInt("categoryId"));
          catIds.addAll(getSubCategoryIdsRecursiv(subId, conn));
        }
        // The root is added after its children, so each call's set holds its whole subtree
        // including itself.
        catIds.add(rootId);
        
    } catch (Exception e) {
        throw new DBException(e);

    } finally  {      
        DBHelper.close(rs);
        DBHelper.close(pStmt);
    }
    return catIds;
  }  

    /**
     * False when the id is null or trash is disabled. Otherwise true when the category is the
     * configured trash root or lies anywhere below it.
     */
    public final static boolean isInTrash(Integer categoryId) throws DBException {
      if (categoryId == null) return false;
      if ( ! WebShare.isTrashEnabled()) return false;
      // The trash root id is read from TRASH/TrashCategoryId, defaulting to "0", and must parse as
      // an integer.
      return isInTree(new Integer(WebShare.getSysParameterValue(
          "TRASH", "TrashCategoryId", "0")), categoryId);
    }
    
    /**
     * Connection-managing wrapper around the three-argument check. Null ids return false before
     * any connection is taken.
     */
    public final static boolean isInTree(Integer rootCategoryId, Integer categoryId)
    throws DBException {
      if (rootCategoryId == null || categoryId == null ) return false;
      
      Connection conn = null;
      
      try {
        conn = WebShare.database.getConnection();
        return isInTree(rootCategoryId, categoryId, conn);

      } catch (Exception e) {
        throw new DBException(e);
        
      } finally {
        DBHelper.close(conn);
      }
    }    
      
    /**
     * True when categoryId equals the root or appears among its descendants. The whole subtree is
     * loaded to answer, so cost grows with subtree size.
     */
    public final static boolean isInTree(Integer rootCategoryId, Integer categoryId, Connection conn)
      throws DBException {
      if (rootCategoryId == null || categoryId == null ) return false;
      if (rootCategoryId.equals(categoryId)) return true;
      Set catIds = getAllSubCategoryIdsRecursiv(rootCategoryId, conn);
      return catIds.contains(categoryId);
    }  
    
    /**
     * Collects user ids from the category's ACL entries whose permission token is exactly 'r'.
     * User entries add their accessor id. Group entries add all members, but only when the group
     * exists and is among the valid groups. Entries of any other type or token are ignored.
     */
    public final static Set getUserIdsWithReadAccess(VKCCategory category, Connection conn)
      throws DBException {
      
      HashSet userIds = new HashSet();
      Set validGroupIds = VKCGroupSerializer.getAllValidGroupIds(conn);     
      VKCAcl acl;
      VKCAclEntry entry;
      VKCGroup group;
 
      acl = category.getAcl();
      Iterator iter = acl.getAclEntries().iterator();
      while (iter.hasNext()) {
        entry = (VKCAclEntry) iter.next();
        if (entry.getPermission().getToken() == 'r') {
          if (entry.getAclType().isGroupType()) {
            group = VKCGroupSerializer.retrieveGroup(entry.getAccessorId(), conn);
            // retrieveGroup may return null, for example when a group entry outlived its group, so
            // the null check precedes the membership test.
            if ((group != null) && validGroupIds.contains(group.getGroupId())) {
              userIds.addAll(group.getGroupUserIds());
            }
          } else if (entry.getAclType().isUserType()) {
            userIds.add(entry.getAccessorId());
          }
        }
      }
      return userIds;
    }
    
    /**
     * Connection-managing wrapper for the name lookup below.
     */
    public final static String getCategoryName(Integer categoryId) 
      throws DBException {
      
      Connection conn = null;
      
      try {
        conn = WebShare.database.getConnection();
        return getCategoryName(categoryId, conn);
        
      } catch (Exception e) {
        throw new DBException(e);
        
      } finally {
        DBHelper.close(conn);
      }
    }
    
    /**
     * Returns "" for a null id, an unknown id or a NULL name, so callers never receive null.
     */
    public final static String getCategoryName(Integer categoryId, Connection conn)
    throws DBException {
    
      if (categoryId == null) return "";
      
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      String name = "";
      
      try {
        pStmt = conn.prepareStatement("SELECT name FROM "
            + "Categories WHERE categoryId"
            + " = ?");
        pStmt.setInt(1, categoryId.intValue());
        rs = pStmt.executeQuery();
        if (rs.next()) {
          name = rs.getString("name");
          if (rs.wasNull()) {
            name = "";
          }
        }
      } catch (Exception e) {
          throw new DBException(e);

      } finally {
          DBHelper.close(rs);
          DBHelper.close(pStmt);
      }
      return name;
    }  
    
  /**
   * Connection-managing wrapper. Failures are logged here, and already once inside the overload,
   * before being rethrown.
   */
  public final static Integer getParentCategoryId(Integer categoryId)  throws DBException {
    
    Connection conn = null;
    Integer parentCategoryId = null;

    try {
      conn = WebShare.database.getConnection();
      parentCategoryId = getParentCategoryId(categoryId, conn);
      
    } catch(Exception e) {
      VKCLogManager.errorLog(VKCCategorySerializer.class, "", 
          "Exception while retrieving parentCategoryId of category with id = "
          + categoryId, e);
      throw new DBException(e);
      
    } finally {
      DBHelper.close(conn);
    }
    return parentCategoryId;
  }
    
  /**
   * Returns null when no category has the id. A SQL NULL parent is returned as 0 by getInt. A null
   * categoryId fails inside the try and is logged and wrapped as DBException.
   */
  public final static Integer getParentCategoryId(Integer categoryId, Connection conn) 
    throws DBException {
    
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    
    try {
      pStmt = conn.prepareStatement("SELECT PARENTCATEGORYID" 
        + " FROM CATEGORIES WHERE CATEGORYID" 
        + " = ?");
      pStmt.setInt(1, categoryId.intValue());
      rs = pStmt.executeQuery();
      if (!rs.next()) return null;
      return new Integer(rs.getInt("PARENTCATEGORYID"));
      
    } catch(Exception e) {
      VKCLogManager.errorLog(VKCCategorySerializer.class, "", 
          "Exception while retrieving parentCategoryId of category with id = "
          + categoryId, e);
      throw new DBException(e);
      
    } finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
    }
  }
}
