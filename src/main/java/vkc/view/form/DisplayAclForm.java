/*
 * Backs a Struts page that shows a category's access control list (ACL) and a grid of permission
 * checkboxes. loadAcl reads the category and either its own ACL or the default category ACL. It
 * then sorts the ACL entries by accessor type into four lists of AccessorInfo labels, and orders
 * users and groups by the session locale's collation. initPermissions reads the permission
 * definitions for the "category" context and sets one enabled flag per permission token.
 * setCheckboxValue and setAllCheckboxesToValue set the matching checked flags. The remaining
 * members are plain bean properties that share this state with the page.
 */
package vkc.view.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCPermission;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.ldap.db.entities.VKCLdapGroup;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapGroupSerializer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.misc.VKCLogManager;
import vkc.security.AccessorInfo;
import vkc.security.VKCAcl;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;

/**
 * Each of the twelve permissions has a pair of booleans: the plain one records whether its
 * checkbox is checked, and the matching ...Enabled one records whether the permission is enabled
 * in the database definitions.
 */
public class DisplayAclForm extends ActionForm {

   /**
    * Possible values of ctrlAction; in this class only ACTION_INIT is used, as the field's
    * starting value.
    */
   public static final int ACTION_INIT = 0;
   public static final int ACTION_CHANGE_SELECT = 1;
   public static final int ACTION_CLOSE = 2;

   /**
    * Context key passed to VKCPermissionSerializer.getPermissions, so the permissions map holds
    * only the definitions for this context.
    */
   private static final String permissionsContext = "category";

   /**
    * Stays null until loadAcl reads an ACL or setAcl is called; loadAcl reads its entries straight
    * after assigning it.
    */
   private VKCAcl acl = null;
   /**
    * Maps a permission token, a one-character string such as "r" or "D", to its VKCPermission;
    * filled by initPermissions, with case-sensitive keys.
    */
   private Map permissions;
   /**
    * Despite the name, loadAcl stores only the category's name here, taken from
    * VKCCategory.getName.
    */
   private String categoryPath = "";
   private boolean defaultAcl = false;
   /**
    * The four accessor lists hold AccessorInfo items built by loadAcl: users for ACL type 1,
    * groups for type 2, ldapGroups for type 7, and anyothers for types 3 and 5.
    */
   private ArrayList users = new ArrayList();
   private ArrayList groups = new ArrayList();
   private ArrayList anyothers = new ArrayList();
   private ArrayList ldapGroups = new ArrayList();

   private String accessorSelect;

   /**
    * Starts at ACTION_INIT; other values arrive only through setCtrlAction.
    */
   private int ctrlAction = ACTION_INIT;
   /**
    * loadAcl does not write this field because it works from its own categoryId argument; only
    * setCategoryId changes it.
    */
   private Integer categoryId = null;

   /**
    * Held as text rather than a boolean; the default is the string "true".
    */
   private String ownWindow = "true";    //defaults to true

   //permissions checkboxes
   private boolean changeAcl;
   private boolean readCategory;
   private boolean writeCategory;
   private boolean deleteDocuments;
   private boolean deleteCategory;

   private boolean createSubcategory;
   private boolean createLinkToCategory;
   private boolean followLinkToCategory;
   private boolean followLinkToDocument;
   private boolean createLinkToDocument;

   private boolean archiveCategory;
   private boolean editQueryVirtualDocs;

   //permissions checkboxes facility
   private boolean changeAclEnabled;
   private boolean readCategoryEnabled;
   private boolean writeCategoryEnabled;
   private boolean deleteDocumentsEnabled;
   private boolean deleteCategoryEnabled;

   private boolean createSubcategoryEnabled;
   private boolean createLinkToCategoryEnabled;
   private boolean followLinkToCategoryEnabled;
   private boolean followLinkToDocumentEnabled;
   private boolean createLinkToDocumentEnabled;

   private boolean archiveCategoryEnabled;
   private boolean editQueryVirtualDocsEnabled;

   /**
    * Defaults to PageId.CATEGORY_VIEW, while targetId and subTargetId start null; all three change
    * only through their setters.
    */
   protected Integer sourcePageId = PageId.CATEGORY_VIEW;
   protected Integer targetId = null;
   protected Integer subTargetId = null;

   /**
    * Loads Category Acl data
    * @param request
    * @param categoryId
    * @param defaultAcl
    */
   public void loadAcl(HttpServletRequest request, Integer categoryId, boolean defaultAcl) {

      VKCCategory c;

      // A null id is logged and the method returns before touching any field, so the lists keep
      // what they held before.
      if (categoryId == null) {
         VKCLogManager.errorLog(this, "", "DisplayAcl: Missing parameter 'categoryId'");
         return;
      }

      // With defaultAcl false the category's own ACL is read; with true, getDefaultCatAcl builds
      // the default ACL from the category object. Any exception is logged and the method returns
      // before the lists are cleared. The lists then keep their earlier contents, while
      // categoryPath and defaultAcl may already hold the new values.
      try {
         c = VKCCategorySerializer.retrieveCategory(categoryId);
         categoryPath = c.getName();
         this.defaultAcl = defaultAcl;
         if (!defaultAcl)
            acl = VKCAclSerializer.getAclByCategoryId(categoryId);
         else
            acl = VKCAclSerializer.getDefaultCatAcl(null, c, true);
      } catch (Exception ex) {
         VKCLogManager.errorLog(this, "", "DisplayAcl: Error retrieving ACL from database", ex);
         return;
      }

      // Message resources come from a request attribute and the locale from the session. Both feed
      // the labels for type 3 and 5 entries, and the locale also picks the collator used for
      // sorting.
      MessageResources mRes = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
      Locale locale = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);

      // The lists are emptied only after the ACL has loaded, so a failed load above leaves the
      // previous display intact.
      users.clear();
      groups.clear();
      anyothers.clear();
      ldapGroups.clear();

      // Each entry is routed by its ACL type id; entries whose type is not 1, 2, 3, 5 or 7 are
      // skipped without logging.
      Collection aclEntries = acl.getAclEntries();
      Iterator it = aclEntries.iterator();
      while (it.hasNext()) {
         AccessorInfo ai;
         VKCAclEntry c1 = (VKCAclEntry) it.next();
         // Types 3 and 5 need no database lookup: the label is the localized "vkc.anyother" or
         // "vkc.owner" message, and both go into anyothers. The contains check, which relies on
         // AccessorInfo.equals, keeps an accessor listed once even when the ACL holds several
         // entries for it.
         if (c1.getAclType().getAclTypeId().intValue() == 3) {
            ai = new AccessorInfo(mRes.getMessage(locale, "vkc.anyother"), new Integer(3), c1.getAccessorId());
            if (!anyothers.contains(ai))
               anyothers.add(ai);
            continue;

         } else if (c1.getAclType().getAclTypeId().intValue() == 5) {
            ai = new AccessorInfo(mRes.getMessage(locale, "vkc.owner"), new Integer(5), c1.getAccessorId());
            if (!anyothers.contains(ai))
               anyothers.add(ai);
            continue;

         } else if (c1.getAclType().getAclTypeId().intValue() == 1) {
            // A user whose details can't be read is logged and left out, and the loop carries on
            // with the remaining entries.
            try {
               UserInfo userinfo = VKCUserSerializer.retrieveUserInfo(c1.getAccessorId());
               ai = new AccessorInfo(userinfo.getLastnameLabel(), new Integer(1), c1.getAccessorId());
               if (!users.contains(ai))
                  users.add(ai);
            } catch (DBException e) {
               VKCLogManager.errorLog(this, "", "DisplayAcl: Error retrieving userinfo", e);
               continue;
            }

         } else if (c1.getAclType().getAclTypeId().intValue() == 2) {
            try {
               // The group's display name becomes the label; a lookup failure is logged and the
               // group is omitted, as for users.
               GroupInfo groupinfo = VKCGroupSerializer.retrieveGroupInfo(c1.getAccessorId());
               ai = new AccessorInfo(groupinfo.getName(), new Integer(2), c1.getAccessorId());
               if (!groups.contains(ai))
                  groups.add(ai);
            } catch (DBException e) {
               VKCLogManager.errorLog(this, "", "DisplayAcl: Error retrieving groupinfo", e);
               continue;
            }

         } else if (c1.getAclType().getAclTypeId().intValue() == 7) {
            try {
               // Two lookups are needed because the LDAP group carries only its server's id. The
               // label joins the server description and the group RDN; a server described as Main
               // with RDN cn=staff gives "Main: cn=staff". A DBException from either lookup drops
               // the entry after logging.
               VKCLdapGroup ldapGroup = VKCLdapGroupSerializer.retrieveLdapGroup(c1.getAccessorId());
               VKCLdapServer ldapServer = VKCLdapServerSerializer.retrieveLdapServer(ldapGroup.getLdapServerId());
               ai = new AccessorInfo(ldapServer.getDescription() + ": " + ldapGroup.getLdapGroupRDN(), new Integer(7), c1.getAccessorId());
               if (!ldapGroups.contains(ai))
                  ldapGroups.add(ai);
            } catch (DBException e) {
               VKCLogManager.errorLog(this, "", "DisplayAcl: Error retrieving groupinfo", e);
            }

         }
      }

      //sorting users and groups alphabetically
      Collator collator = Collator.getInstance(locale);
      // Names are decoded from XML entities before collation so an encoded name sorts by its
      // readable characters. The collator follows the session locale, so the order is locale-aware
      // rather than by raw character codes.
      Comparator accessorComparator = new Comparator() {
         public int compare(Object o1, Object o2) {
            AccessorInfo u1 = (AccessorInfo) o1;
            AccessorInfo u2 = (AccessorInfo) o2;
            CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getAccessorName()));
            CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getAccessorName()));
            return key1.compareTo(key2);
         }
      };

      // Only users and groups are sorted; anyothers and ldapGroups stay in the order the ACL
      // entries were iterated.
      AccessorInfo[] aiUsers = (AccessorInfo[]) users.toArray(new AccessorInfo[0]);
      Arrays.sort(aiUsers, accessorComparator);
      List uList = Arrays.asList(aiUsers);
      // The old list is cleared and then replaced by a new ArrayList, so a reference fetched
      // earlier through getUsers ends up empty and no longer matches the form.
      users.clear();
      users = new ArrayList(uList);

      AccessorInfo[] aiGroups = (AccessorInfo[]) groups.toArray(new AccessorInfo[0]);
      Arrays.sort(aiGroups, accessorComparator);
      List gList = Arrays.asList(aiGroups);
      // Groups follow the same clear-and-replace step, so earlier references from getGroups are
      // emptied too.
      groups.clear();
      groups = new ArrayList(gList);
   }


   /**
    * Initializes permissions map and their 'disabled' status
    * @param request
    */
   public void initPermissions(HttpServletRequest request) {
      // Each of the twelve tokens follows the same rule: a token missing from the map leaves its
      // checkbox disabled, otherwise the box is enabled when getEnabled is non-zero. For example,
      // an "r" entry with enabled value 0 gives readCategoryEnabled false, and a value of 1 gives
      // true.
      try {
         permissions = VKCPermissionSerializer.getPermissions(permissionsContext);

         if (permissions.get("c") == null)
            setChangeAclEnabled(false);
         else
            setChangeAclEnabled(((VKCPermission) permissions.get("c")).getEnabled().intValue() != 0);

         if (permissions.get("r") == null)
            setReadCategoryEnabled(false);
         else
            setReadCategoryEnabled(((VKCPermission) permissions.get("r")).getEnabled().intValue() != 0);

         if (permissions.get("w") == null)
            setWriteCategoryEnabled(false);
         else
            setWriteCategoryEnabled(((VKCPermission) permissions.get("w")).getEnabled().intValue() != 0);

         if (permissions.get("d") == null)
            setDeleteDocumentsEnabled(false);
         else
            setDeleteDocumentsEnabled(((VKCPermission) permissions.get("d")).getEnabled().intValue() != 0);

         if (permissions.get("a") == null)
            setArchiveCategoryEnabled(false);
         else
            setArchiveCategoryEnabled(((VKCPermission) permissions.get("a")).getEnabled().intValue() != 0);

         if (permissions.get("q") == null)
            setEditQueryVirtualDocsEnabled(false);
         else
            setEditQueryVirtualDocsEnabled(((VKCPermission) permissions.get("q")).getEnabled().intValue() != 0);

         // Upper-case tokens are separate permissions from their lower-case forms: "D" drives
         // deleteCategory while "d" drives deleteDocuments, and "C", "L", "F" likewise differ from
         // "c", "l", "f".
         if (permissions.get("D") == null) setDeleteCategoryEnabled(false);
         else
            setDeleteCategoryEnabled(((VKCPermission) permissions.get("D")).getEnabled().intValue() != 0);
         if (permissions.get("C") == null) setCreateSubcategoryEnabled(false);
         else
            setCreateSubcategoryEnabled(((VKCPermission) permissions.get("C")).getEnabled().intValue() != 0);
         if (permissions.get("L") == null) setCreateLinkToCategoryEnabled(false);
         else
            setCreateLinkToCategoryEnabled(((VKCPermission) permissions.get("L")).getEnabled().intValue() != 0);
         if (permissions.get("F") == null) setFollowLinkToCategoryEnabled(false);
         else
            setFollowLinkToCategoryEnabled(((VKCPermission) permissions.get("F")).getEnabled().intValue() != 0);
         if (permissions.get("l") == null) setCreateLinkToDocumentEnabled(false);
         else
            setCreateLinkToDocumentEnabled(((VKCPermission) permissions.get("l")).getEnabled().intValue() != 0);
         if (permissions.get("f") == null) setFollowLinkToDocumentEnabled(false);
         else
            setFollowLinkToDocumentEnabled(((VKCPermission) permissions.get("f")).getEnabled().intValue() != 0);

      } catch (Exception ex) {
         // Nothing is rethrown. Flags set before the failure keep their new values and the rest
         // keep their previous ones.
         VKCLogManager.errorLog(this, "", "Error retrieving permissions from Database", ex);
      }
   }


   /**
    * Sets an appropriate checkbox 'checked' given its relative aclEntry
    *
    * @param c VKCAclEntry
    */
   public void setCheckboxValue(VKCAclEntry c) {
      // A token matches at most one branch, and an unknown token changes nothing. Boxes are only
      // ever switched on here. To show exactly one accessor's entries, first call
      // setAllCheckboxesToValue(false), or checks left from a previous accessor remain.
      char token = c.getPermission().getToken();

      if (token == 'c') setChangeAcl(true);
      if (token == 'r') setReadCategory(true);
      if (token == 'w') setWriteCategory(true);
      if (token == 'd') setDeleteDocuments(true);
      if (token == 'D') setDeleteCategory(true);
      if (token == 'C') setCreateSubcategory(true);
      if (token == 'L') setCreateLinkToCategory(true);
      if (token == 'F') setFollowLinkToCategory(true);
      if (token == 'l') setCreateLinkToDocument(true);
      if (token == 'f') setFollowLinkToDocument(true);
      if (token == 'a') setArchiveCategory(true);
      if (token == 'q') setEditQueryVirtualDocs(true);
   }

   /**
    * Sets all permission checkboxes to boolean value provided
    *
    * @param value boolean
    */
   public void setAllCheckboxesToValue(boolean value) {
      // Covers the same twelve checked flags as setCheckboxValue and none of the ...Enabled flags,
      // which initPermissions derives from the database.
      setChangeAcl(value);
      setReadCategory(value);
      setWriteCategory(value);
      setDeleteDocuments(value);
      setDeleteCategory(value);
      setCreateSubcategory(value);
      setCreateLinkToCategory(value);
      setFollowLinkToCategory(value);
      setCreateLinkToDocument(value);
      setFollowLinkToDocument(value);
      setArchiveCategory(value);
      setEditQueryVirtualDocs(value);
   }

   /**
    * @return String
    */
   public String getAccessorSelect() {
      return accessorSelect;
   }

   /**
    * @return VKCAcl
    */
   public VKCAcl getAcl() {
      return acl;
   }

   /**
    * @return ArrayList
    */
   public ArrayList getAnyothers() {
      // Returns the live list, not a copy; loadAcl empties this same list in place before
      // refilling it.
      return anyothers;
   }

   /**
    * @return Integer
    */
   public Integer getCategoryId() {
      return categoryId;
   }

   /**
    * @return int
    */
   public int getCtrlAction() {
      return ctrlAction;
   }

   /**
    * @return ArrayList
    */
   public ArrayList getGroups() {
      // After loadAcl this is a new sorted list, not the object returned before the call.
      return groups;
   }

   /**
    * Items are labelled "server description: group RDN" and keep ACL iteration order, since
    * loadAcl does not sort them.
    */
   public ArrayList getLdapGroups() {
      return ldapGroups;
   }

   /**
    * @return ArrayList
    */
   public ArrayList getUsers() {
      return users;
   }

   /**
    * @param string
    */
   public void setAccessorSelect(String string) {
      accessorSelect = string;
   }

   /**
    * @param acl
    */
   public void setAcl(VKCAcl acl) {
      this.acl = acl;
   }

   /**
    * @param list
    */
   public void setAnyothers(ArrayList list) {
      // Replaces the list reference; the next loadAcl clears whatever list is installed here.
      anyothers = list;
   }

   /**
    * @param integer
    */
   public void setCategoryId(Integer integer) {
      categoryId = integer;
   }

   /**
    * @param i
    */
   public void setCtrlAction(int i) {
      ctrlAction = i;
   }

   /**
    * @param list
    */
   public void setGroups(ArrayList list) {
      // The list set here is cleared and then discarded by the next loadAcl, which installs a
      // freshly sorted one.
      groups = list;
   }

   public void setLdapGroups(ArrayList list) {
      ldapGroups = list;
   }

   /**
    * @param list
    */
   public void setUsers(ArrayList list) {
      // As with groups, the next loadAcl clears this list and swaps in a new sorted one.
      users = list;
   }

   /**
    * @return boolean
    */
   public boolean isChangeAcl() {
      return changeAcl;
   }

   /**
    * @return boolean
    */
   public boolean isChangeAclEnabled() {
      // False when the "c" token is absent from the permission map or initPermissions has not yet
      // run.
      return changeAclEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isCreateLinkToCategory() {
      return createLinkToCategory;
   }

   /**
    * @return boolean
    */
   public boolean isCreateLinkToCategoryEnabled() {
      return createLinkToCategoryEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isCreateLinkToDocument() {
      return createLinkToDocument;
   }

   /**
    * @return boolean
    */
   public boolean isCreateLinkToDocumentEnabled() {
      return createLinkToDocumentEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isCreateSubcategory() {
      return createSubcategory;
   }

   /**
    * @return boolean
    */
   public boolean isCreateSubcategoryEnabled() {
      return createSubcategoryEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isDeleteCategory() {
      return deleteCategory;
   }

   /**
    * @return boolean
    */
   public boolean isDeleteCategoryEnabled() {
      return deleteCategoryEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isDeleteDocuments() {
      return deleteDocuments;
   }

   /**
    * @return boolean
    */
   public boolean isDeleteDocumentsEnabled() {
      return deleteDocumentsEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isFollowLinkToCategory() {
      return followLinkToCategory;
   }

   /**
    * @return boolean
    */
   public boolean isFollowLinkToCategoryEnabled() {
      return followLinkToCategoryEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isFollowLinkToDocument() {
      return followLinkToDocument;
   }

   /**
    * @return boolean
    */
   public boolean isFollowLinkToDocumentEnabled() {
      return followLinkToDocumentEnabled;
   }

   /**
    * @return Map
    */
   public Map getPermissions() {
      // Null until initPermissions or setPermissions runs; values are VKCPermission objects keyed
      // by token string.
      return permissions;
   }

   /**
    * @return boolean
    */
   public boolean isReadCategory() {
      return readCategory;
   }

   /**
    * @return boolean
    */
   public boolean isReadCategoryEnabled() {
      return readCategoryEnabled;
   }

   /**
    * @return boolean
    */
   public boolean isWriteCategory() {
      return writeCategory;
   }

   /**
    * @return boolean
    */
   public boolean isWriteCategoryEnabled() {
      return writeCategoryEnabled;
   }

   /**
    * @param b
    */
   public void setChangeAcl(boolean b) {
      changeAcl = b;
   }

   /**
    * @param b
    */
   public void setChangeAclEnabled(boolean b) {
      changeAclEnabled = b;
   }

   /**
    * @param b
    */
   public void setCreateLinkToCategory(boolean b) {
      createLinkToCategory = b;
   }

   /**
    * @param b
    */
   public void setCreateLinkToCategoryEnabled(boolean b) {
      createLinkToCategoryEnabled = b;
   }

   /**
    * @param b
    */
   public void setCreateLinkToDocument(boolean b) {
      createLinkToDocument = b;
   }

   /**
    * @param b
    */
   public void setCreateLinkToDocumentEnabled(boolean b) {
      createLinkToDocumentEnabled = b;
   }

   /**
    * @param b
    */
   public void setCreateSubcategory(boolean b) {
      createSubcategory = b;
   }

   /**
    * @param b
    */
   public void setCreateSubcategoryEnabled(boolean b) {
      createSubcategoryEnabled = b;
   }

   /**
    * @param b
    */
   public void setDeleteCategory(boolean b) {
      deleteCategory = b;
   }

   /**
    * @param b
    */
   public void setDeleteCategoryEnabled(boolean b) {
      deleteCategoryEnabled = b;
   }

   /**
    * @param b
    */
   public void setDeleteDocuments(boolean b) {
      deleteDocuments = b;
   }

   /**
    * @param b
    */
   public void setDeleteDocumentsEnabled(boolean b) {
      deleteDocumentsEnabled = b;
   }

   /**
    * @param b
    */
   public void setFollowLinkToCategory(boolean b) {
      followLinkToCategory = b;
   }

   /**
    * @param b
    */
   public void setFollowLinkToCategoryEnabled(boolean b) {
      followLinkToCategoryEnabled = b;
   }

   /**
    * @param b
    */
   public void setFollowLinkToDocument(boolean b) {
      followLinkToDocument = b;
   }

   /**
    * @param b
    */
   public void setFollowLinkToDocumentEnabled(boolean b) {
      followLinkToDocumentEnabled = b;
   }

   /**
    * @param map
    */
   public void setPermissions(Map map) {
      permissions = map;
   }

   /**
    * @param b
    */
   public void setReadCategory(boolean b) {
      readCategory = b;
   }

   /**
    * @param b
    */
   public void setReadCategoryEnabled(boolean b) {
      readCategoryEnabled = b;
   }

   /**
    * @param b
    */
   public void setWriteCategory(boolean b) {
      writeCategory = b;
   }

   /**
    * @param b
    */
   public void setWriteCategoryEnabled(boolean b) {
      writeCategoryEnabled = b;
   }

   /**
    * @return String
    */
   public String getCategoryPath() {
      // Empty string until loadAcl reads the category; afterwards it holds the category name.
      return categoryPath;
   }

   /**
    * @return boolean <b>true</b> if the last loaded ACL belongs to the default category ACL
    */
   public boolean isDefaultAcl() {
      return defaultAcl;
   }

   /**
    * @param b
    */
   public void setDefaultAcl(boolean b) {
      // Only records the flag; the ACL held in acl is not reloaded to match it.
      defaultAcl = b;
   }

   public boolean isArchiveCategory() {
      return archiveCategory;
   }

   /**
    * Set from the "a" token by initPermissions.
    */
   public boolean isArchiveCategoryEnabled() {
      return archiveCategoryEnabled;
   }

   public boolean isEditQueryVirtualDocs() {
      return editQueryVirtualDocs;
   }

   /**
    * Set from the "q" token by initPermissions.
    */
   public boolean isEditQueryVirtualDocsEnabled() {
      return editQueryVirtualDocsEnabled;
   }

   /**
    * @param b
    */
   public void setArchiveCategory(boolean b) {
      archiveCategory = b;
   }

   /**
    * @param b
    */
   public void setArchiveCategoryEnabled(boolean b) {
      archiveCategoryEnabled = b;
   }

   /**
    * @param b
    */
   public void setEditQueryVirtualDocs(boolean b) {
      editQueryVirtualDocs = b;
   }

   /**
    * @param b
    */
   public void setEditQueryVirtualDocsEnabled(boolean b) {
      editQueryVirtualDocsEnabled = b;
   }

   public String getOwnWindow() {
      // Returns the text value, which is "true" unless setOwnWindow changed it.
      return ownWindow;
   }

   public void setOwnWindow(String string) {
      ownWindow = string;
   }

   public Integer getSourcePageId() {
      // PageId.CATEGORY_VIEW unless setSourcePageId overwrote it.
      return sourcePageId;
   }

   public void setSourcePageId(Integer integer) {
      sourcePageId = integer;
   }

   public Integer getTargetId() {
      // Null until setTargetId is called.
      return targetId;
   }

   public void setTargetId(Integer integer) {
      targetId = integer;
   }

   public Integer getSubTargetId() {
      // Null until setSubTargetId is called.
      return subTargetId;
   }

   public void setSubTargetId(Integer integer) {
      subTargetId = integer;
   }

}
