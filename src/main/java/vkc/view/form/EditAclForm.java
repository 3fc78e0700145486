package vkc.view.form;

import java.sql.Timestamp;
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
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclTypeSerializer;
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
 * Abstract base class for an form bean that is used to edit the
 * ACL for a category <i>and</i> document (this form is <i>not</i>
 * used to edit a user's ACL).
 * To be used with struts. A sub class must implement the
 * methods <code>initEnabledPermissions()</code>,
 * <code>setAllCheckboxesToValue(boolean value)</code>,
 * <code>getAllCheckboxValues()</code> and <code>setCheckboxValue(VKCAclEntry curAcl)</code>.
 * Abstract.
 */

public abstract class EditAclForm extends ActionForm {

  /**
   * Ctrl: Initialisation of an ACL.
   */
  public static final int ACTION_INIT = 0;

  /**
   * Ctrl: Save the ACL.
   */
  public static final int ACTION_SAVE = 1;

  /**
   * Ctrl: Delete an ACL.
   */
  public static final int ACTION_DELETE = 2;

  /**
   * Ctrl: Add an accessor to ACL.
   */
  public static final int ACTION_ADDACCESSOR = 3;

  /**
   * Ctrl: Add "anyother" or "owner" entry in ACL.
   */
  public static final int ACTION_ADDANYOTHER = 4;
  
  /**
   * Ctrl: Inherit ACL from parent category.
   */
  public static final int ACTION_INHERIT_FROM_PARENT = 5;

  /**
   * Ctrl: Add an ldap group accessor to ACL.
   */
  public static final int ACTION_ADDLDAPACCESSOR = 6;

  /**
   * Ctrl: Change the select / editing status of some ACL entry.
   */
  public static final int ACTION_CHANGE_SELECT = -1;

  /**
   * Ctrl: "delete" all permissions, but take it to sub categories.
   */
  public static final int SELECT_NONE = 1;

  /**
   * Ctrl: For work in the ACL save action. Merges the edited ACL into
   * all subcategories.
   */
  public static final int SELECT_MERGE_TO_SUBCATS = 2;

  /**
   * For work in the ACL save action. Overwrite the edited ACL into
   * all subcategories.
   */
  public static final int SELECT_OVERWRITE_TO_SUBCATS = 3;

  /**
   * Key of the Resource string: For this user only
   */
  public static final String KEY_FOR_THIS_USER = "vkc.acl.for_this_user";

  /**
   * Key of the Resource string: For this group only
   */
  public static final String KEY_FOR_THIS_GROUP = "vkc.acl.for_this_group";

  /**
   * Key of the Resource string: For this ldap group only
   */
  public static final String KEY_FOR_THIS_LDAP_GROUP = "vkc.acl.for_this_ldap_group";

  /**
   * Key of the Resource string: For anyother
   */
  public static final String KEY_FOR_ANYOTHER = "vkc.acl.for_anyother";

  /**
   * Key of the Resource string: For owner
   */
  public static final String KEY_FOR_OWNER = "vkc.acl.for_owner";

  /**
   * PageId of Page from which we came.
   */
  protected Integer sourcePageId = PageId.CATEGORY_VIEW;

  /**
   * Id of Category or Document number for which we want to
   * change the ACL.
   */
  protected Integer targetId = null;

  /**
   * Id of sub category of document number for finally
   * returning to that specific object.
   */
  protected Integer subTargetId = null;

  /**
   * Form has a selection mode used during the saving
   * of a customized ACL in a category, such as "SELECT_NONE"
   * or "SELECT_MERGE_TO_SUBCATS".
   */
  protected Integer selectionMode = new Integer(SELECT_NONE);

  /**
   * The control action sent by the form.
   */
  private int ctrlAction = ACTION_CHANGE_SELECT;

  /**
   * Used for setting the new accessor type.
   */
  private int addAccessorType;

  /**
   * Used for setting the new accessor id.
   */
  private int addAccessorId;

  /**
   * Used for ldap groups: id of the ldap server.
   */
  private int ldapServerId;

  /**
   * Used for ldap groups: group rdn.
   */
  private String groupRdn;
  
  /**
   * Whether the current user is an admin user.
   */
  private boolean adminUser = false;

  /**
   * String used for specifying which accessor is
   * currently being edited.
   * Its value is of the form <type>_<id>,
   * for example: "1_0", "2_1234567".
   * locateEntry() uses it to find the matching accessor in the
   * lists of anyothers, users, groups and ldap groups.
   */
  private String accessorSelect;

  /**
   * List objects of type AccessorInfo
   */
  private ArrayList users = new ArrayList();

  /**
   * List objects of type AccessorInfo
   */
  private ArrayList groups = new ArrayList();

  /**
   * List objects of type AccessorInfo
   */
  private ArrayList ldapGroups = new ArrayList();

  /**
   * List objects of type AccessorInfo
   */
  private ArrayList anyothers = new ArrayList();

  /**
   * The access control list currently being edited.
   */
  private VKCAcl acl = null;

  /**
   * Map of VKCPermission objects.
   */
  private Map permissions = null;

  /**
   * Map of VKCAclType objects.
   */
  private Map aclTypes = null;

  /**
   * The accessor whose rights are currently being
   * edited.
   */
  private AccessorInfo actualAi = null;

  /**
   * The category object on which this form data are based upon.
   * This is only relevant for category based ACL edits
   */
  private VKCCategory category = null;
  
  /**
   * Context used when retrieving the permissions from the db.
   */
  protected String permissionsContext = null;

  /**
   * The permission tokens, in the same order as the permissions
   * in the ACL form.
   */
  protected char[] permTokens = null;

  /**
   * The id of the category in focus.
   */
  private Integer categoryId = null;  

  /**
   * Sets the ACL being edited and rebuilds the accessor lists
   * (anyother/owner, users, groups and ldap groups) from its entries.
   * Users and groups are sorted by name.
   * @throws DBException
   * @param acl The new acl.
   * @param request The request in which the edit has been made.
   */
  public void setAcl(VKCAcl acl, HttpServletRequest request) throws DBException {
    MessageResources mRes =
      (MessageResources) request.getAttribute("org.apache.struts.action.MESSAGE");
    Locale locale = (Locale) request.getSession().getAttribute("org.apache.struts.action.LOCALE");
    // All four lists are cleared before rebuilding, so accessors from a previously set ACL do not
    // remain.
    this.acl = acl;
    this.users.clear();
    this.groups.clear();
    this.ldapGroups.clear();
    this.anyothers.clear();
    Collection aclEntries = acl.getAclEntries();
    // The ACL holds one entry per permission, so the same accessor appears several times. The
    // contains() checks keep one AccessorInfo per accessor, as judged by AccessorInfo's equality.
    Iterator it = aclEntries.iterator();
    // Ich führe den Zugriffstyp als Namen für Anzeigezwecke in den 
    // accessorInfo.accessorName-Teil rein
    while (it.hasNext()) {
      VKCAclEntry c = (VKCAclEntry) it.next();
      // Type 3 and type 5 entries take their display name from the message resources for the
      // session locale, not from the database.
      if (c.getAclType().getAclTypeId().intValue() == 3) {
        AccessorInfo ai =
          new AccessorInfo(mRes.getMessage(locale, "vkc.anyother"),
            new Integer(3),
            c.getAccessorId());
        if (!this.anyothers.contains(ai)) {
          this.anyothers.add(ai);
        }
      } else if (c.getAclType().getAclTypeId().intValue() == 5) {
        AccessorInfo ai =
          new AccessorInfo(mRes.getMessage(locale, "vkc.owner"),
            new Integer(5),
            c.getAccessorId());
        if (!this.anyothers.contains(ai)) {
          this.anyothers.add(ai);
        }
      } else if (c.getAclType().getAclTypeId().intValue() == 1) {
        try {
          UserInfo userinfo =
            VKCUserSerializer.retrieveUserInfo(c.getAccessorId());
          AccessorInfo ai =
            new AccessorInfo(
              userinfo.getLastnameLabel(),
              new Integer(1),
              c.getAccessorId());
          if (!this.users.contains(ai)) {
            this.users.add(ai);
          }
        } catch (DBException e) {
          // A failed lookup drops only this accessor from the lists, and the remaining entries are
          // still processed.
          VKCLogManager.errorLog(this,
            "",
            "Error retrieving userinfo in method setAcl()",
            e);
        }
      } else if (c.getAclType().getAclTypeId().intValue() == 2) {
        try {
          GroupInfo groupinfo =
            VKCGroupSerializer.retrieveGroupInfo(c.getAccessorId());
          AccessorInfo ai =
            new AccessorInfo(
              groupinfo.getName(),
              new Integer(2),
              c.getAccessorId());
          if (!this.groups.contains(ai)) {
            this.groups.add(ai);
          }
        } catch (DBException e) {
          VKCLogManager.errorLog(this,
            "",
            "Error retrieving groupinfo in method setAcl()",
            e);
        }
      } else if (c.getAclType().getAclTypeId().intValue() == 7) { 
        try {
          VKCLdapGroup ldapGroup = VKCLdapGroupSerializer.retrieveLdapGroup(c.getAccessorId());
          VKCLdapServer ldapServer = VKCLdapServerSerializer.retrieveLdapServer(ldapGroup.getLdapServerId()); 
          AccessorInfo ai =
            new AccessorInfo(ldapServer.getDescription() + ": " + ldapGroup.getLdapGroupRDN(),
              new Integer(7),
              c.getAccessorId());
          if (!this.ldapGroups.contains(ai)) {
            this.ldapGroups.add(ai);
          }
        } catch (DBException e) {
          // Logged without the exception, unlike the user and group branches.
          VKCLogManager.errorLog(this,
              "",
              "Error retrieving groupinfo in method setAcl()");
        }        
      }
    }

    // Sort by name
    Comparator accessorComparator = new Comparator() {
      // Names are decoded from XML entities before collation, so "&amp;" sorts as "&" under the
      // session locale's rules.
      public int compare(Object o1, Object o2) {
        AccessorInfo u1 = (AccessorInfo) o1;
        AccessorInfo u2 = (AccessorInfo) o2;

        // locale-sensitive comparison of the decoded names
        CollationKey key1 =
          collator.getCollationKey(
            VKCStringUtils.decodeXmlEntities(u1.getAccessorName()));
        CollationKey key2 =
          collator.getCollationKey(
            VKCStringUtils.decodeXmlEntities(u2.getAccessorName()));
        return key1.compareTo(key2);
      }

      // Set once per comparator in the instance initialiser, from the locale read at the start of
      // setAcl().
      Collator collator;
      {
        collator = Collator.getInstance(locale);
      }
    };

    // Only users and groups are sorted. Anyothers and ldapGroups keep the order of the ACL
    // entries.
    AccessorInfo[] aiUsers =
      (AccessorInfo[]) this.users.toArray(new AccessorInfo[] {
      });
    Arrays.sort(aiUsers, accessorComparator);
    List uList = Arrays.asList(aiUsers);
    this.users.clear();
    // A new list replaces the old one, so a list obtained earlier from getUsers() is left empty
    // and no longer reflects the form. The same holds for getGroups().
    this.users = new ArrayList(uList);
    AccessorInfo[] aiGroups =
      (AccessorInfo[]) this.groups.toArray(new AccessorInfo[] {
    });
    Arrays.sort(aiGroups, accessorComparator);
    List gList = Arrays.asList(aiGroups);
    this.groups.clear();
    this.groups = new ArrayList(gList);
    // Switch checkboxes on
    initEnabledPermissions(getPermissions()); 
  }

  /**
   * Sets flags in the form that reflect if a certain
   * accessor has the right for a specific operation
   * or not.
   * Abstract method.
   * @param permissions Map of VKCPermission objects.
   */
  protected abstract void initEnabledPermissions(Map permissions);

  /**
   * Returns the current ACL set in this form.
   */
  public VKCAcl getAcl() {
    return this.acl;
  }

  /**
  * Returns string "vkc.acl.for_this_user", "vkc.acl.for_this_group",
  * "vkc.acl.for_this_ldap_group", "vkc.acl.for_owner" or
  * "vkc.acl.for_anyother", depending on whom the accessor being
  * edited is.
  */
  public String getAccessorTypeKey() {
    // Unlike getActualAccessorType(), a missing accessor or a null type yields the anyother key
    // instead of null. Unknown type ids yield it too.
    if (actualAi == null)
      return KEY_FOR_ANYOTHER;
    Integer type = actualAi.getAccessorTypeId();
    if (type == null)
      return KEY_FOR_ANYOTHER;
    if (type.intValue() == 3)
      return KEY_FOR_ANYOTHER;
    else if (type.intValue() == 5)
      return KEY_FOR_OWNER;
    else if (type.intValue() == 1)
      return KEY_FOR_THIS_USER;
    else if (type.intValue() == 2)
      return KEY_FOR_THIS_GROUP;
    else if (type.intValue() == 7)
      return KEY_FOR_THIS_LDAP_GROUP;
    else
      return KEY_FOR_ANYOTHER;
  }

  /**
   * @return Map of the permissions, each permission
   * mapped to its corresponding VKCPermission object.
   * @throws DBException
   */
  protected Map getPermissions() throws DBException {
    // Cached for the life of the form, so permissionsContext must be set before the first call,
    // and later changes to it are ignored.
    if (this.permissions != null)
      return this.permissions;
    this.permissions = VKCPermissionSerializer.getPermissions(permissionsContext);
    return this.permissions;
  }

  /**
   * @return Map of the acl types, each acl id
   * mapped to its corresponding VKCAclType object.
   * @throws DBException
   */
  private Map getAclTypes() throws DBException {
    if (this.aclTypes != null)
      return this.aclTypes;
    this.aclTypes = VKCAclTypeSerializer.retrieveAclTypes();
    return this.aclTypes;
  }

  /**
   * Updates the ACL of the current accessor with the values from the form.
   * Does this only in memory, not in the DB.
   * @param request The request from which we need session information.
   * @param acl The access control list to be modified, as to the
   * permissions currently defined in this <code>ActionForm</code>.
   * @throws DBException
   */
  public void updateAcl(HttpServletRequest request, VKCAcl acl)
    throws DBException {
    VKCUser aclCreator =
      (VKCUser) request.getSession().getAttribute("bean.user");
    // Loaded before the guard clauses, so even an early return leaves both maps cached.
    this.permissions = getPermissions();
    this.aclTypes = getAclTypes();
    VKCAclEntry newCatAcl;
    if (acl == null)
      return;
    if (this.actualAi == null)
      return;
    Vector aclEntries = acl.getAclEntries();
    if (aclEntries.size() == 0)
      return;
    boolean gefunden = false;
    VKCAclEntry c = new VKCAclEntry();
    int i = 0;
    // The first entry matching the accessor's id and type serves as the template for aclId and
    // type. The ACL holds one entry per granted permission, so any of them will do.
    while (!gefunden && i < aclEntries.size()) {
      c = (VKCAclEntry) aclEntries.elementAt(i);
      if (c.getAccessorId().equals(actualAi.getAccessorId())
        && c.getAclType().getAclTypeId().equals(actualAi.getAccessorTypeId()))
        gefunden = true;
      ++i;
    }
    // Returns without changes when the accessor has no entry at all, so an accessor whose last
    // permission was removed cannot be given rights through this method.
    if (!gefunden)
      return;
    boolean enthalten, newPerms[];
    // getAllCheckboxValues() must return at least permTokens.length values, in permTokens order,
    // because pindex pairs each checkbox with its token. Example: with tokens {a, b}, checkboxes
    // {true, false}, and an ACL holding only a b-entry for this accessor, the b-entry is removed
    // and an a-entry is added.
    newPerms = getAllCheckboxValues();
    // Loop over the permission tokens to have the same iteration
    // sequence as in the ACL form.
    for (int pindex = 0; pindex < permTokens.length; ++pindex) {
      newCatAcl = new VKCAclEntry();
      newCatAcl.setAccessorId(actualAi.getAccessorId());
      newCatAcl.setAccessorId(c.getAccessorId());
      newCatAcl.setAclId(c.getAclId());
      newCatAcl.setAclType(c.getAclType());
      // Permissions are looked up with the token as a one-character string key.
      newCatAcl.setPermission((VKCPermission)permissions.get(String.valueOf(permTokens[pindex]))); 
      enthalten = acl.contains(newCatAcl);
      // Entries whose checkbox state already matches are left untouched and keep their original
      // creation time and creator.
      if (enthalten && !newPerms[pindex]) {
        acl.deleteAclEntry(newCatAcl);
      }
      if (!enthalten && newPerms[pindex]) {
        // Only newly added entries need the creator, so the "bean.user" session attribute must
        // hold a user whenever a checkbox is newly ticked.
        newCatAcl.setCreated(new Timestamp(System.currentTimeMillis()));
        newCatAcl.setCreatorId(aclCreator.getUserId());
        try {
          acl.addAclEntry(newCatAcl);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Sets all checkboxes to a certain value.
   * Abstract method.
   * @param value true or false.
   */
  public abstract void setAllCheckboxesToValue(boolean value);

  /**
   * Returns array of values of checkboxes.
   */
  protected abstract boolean[] getAllCheckboxValues();

  /**
   * Sets the value of checkboxes that correspond to permissions
   * listed in an ACL.
   * Abstract method.
   */
  protected abstract void setCheckboxValue(VKCAclEntry curAcl);

  /**
   * Searches the accessorInfo list for the matching accessor.
   * @param accessorList the list to search in
   * @param type the account type string
   * @param id account id
   * @return the matching accessor, or null if none matches
   */
  private AccessorInfo searchForAccessor(
    ArrayList accessorList,
    String type,
    Integer id) {
    Iterator it = accessorList.iterator();
    while (it.hasNext()) {
      AccessorInfo c = (AccessorInfo) it.next();
      // Matches on the type string together with the accessor id, not on the type id.
      if (c.getAccessorType().equals(type) && c.getAccessorId().equals(id)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Sets the actualAccessorId/Type variables.
   * @param  idString describes the accessor type and id
   *                      in the form "type_id"
   * @param setCheckboxes indicates whether the matching checkbox settings should
   *                      be made.
   */
  public void locateEntry(String idString, boolean setCheckboxes) {
    Vector v = VKCStringUtils.stringToVector(idString, "_");
    String type;
    Integer id;
    AccessorInfo ai = null;
    // Cleared first, so a malformed or unknown idString leaves no accessor selected.
    actualAi = null;
    if (v.isEmpty())
      return;

    try {
      type = (String) v.elementAt(0);
      // For "2_1234567" this gives type "2" and id 1234567. An idString yielding fewer than two
      // parts, or a non-numeric id, throws here, is logged and leaves actualAi null.
      id = new Integer(Integer.parseInt((String) v.elementAt(1)));
    } catch (Exception ex) {
      VKCLogManager.errorLog(
        this,
        "",
        "Could not resolve Accessor Type oder ID from ID-String.",
        ex);
      return;
    }
    // Look in anyothers
    ai = searchForAccessor(this.anyothers, type, id);
    if (ai == null) {
      ai = searchForAccessor(this.users, type, id);
    }
    if (ai == null) {
      ai = searchForAccessor(this.groups, type, id);
    }
    if (ai == null) {
      ai = searchForAccessor(this.ldapGroups, type, id);
    }
    actualAi = ai;
    // Set all checkboxes with a false value first, subsequently the
    // correct ones.
    if (setCheckboxes)
      setAllCheckboxesToValue(false);
    VKCAclEntry c = null;
    boolean gefunden = false;
    if (ai != null) {
      // The ACL must have been set through setAcl() before any accessor can be found here.
      Iterator it = acl.getAclEntries().iterator();
      while (it.hasNext()) {
        c = (VKCAclEntry) it.next();
        // Every matching entry is applied (one per permission), so the checkboxes cleared above
        // are ticked one by one. accessorSelect changes only when an entry is found.
        if (c.getAccessorId().equals(ai.getAccessorId())
          && c.getAclType().getAclTypeId().equals(ai.getAccessorTypeId())) {
          gefunden = true;
          accessorSelect = idString;
          if (setCheckboxes)
            setCheckboxValue(c);
        }
      }
    }
    if (!gefunden || ai == null)
      VKCLogManager.errorLog(this, "", "ACL Entry not found.");
  }

  /**
   * Always returns null.
   */
  public String getAclCreator() {
    return null;
  }

  /**
   * @return Returns the accessorSelect.
   */
  public String getAccessorSelect() {
    return accessorSelect;
  }

  /**
   * @return Returns the anyothers.
   */
  public ArrayList getAnyothers() {
    return anyothers;
  }

  /**
   * @return Returns the ctrlAction.
   */
  public int getCtrlAction() {
    return ctrlAction;
  }

  /**
   * @return Returns the groups.
   */
  public ArrayList getGroups() {
    return groups;
  }

  /**
   * @return Returns the users.
   */
  public ArrayList getUsers() {
    return users;
  }

  /**
   * @param accessorSelect The accessorSelect to set.
   */
  public void setAccessorSelect(String accessorSelect) {
    this.accessorSelect = accessorSelect;
  }

  /**
   * @param ctrlAction The ctrlAction to set.
   */
  public void setCtrlAction(int ctrlAction) {
    this.ctrlAction = ctrlAction;
  }

  /**
   * @return Returns the actualAi.
   */
  public AccessorInfo getActualAi() {
    return this.actualAi;
  }

  /**
   * @param info The actualAi to set.
   */
  public void setActualAi(AccessorInfo info) {
    this.actualAi = info;
  }

  /**
   * @param actualAccessorId The actualAccessorId to set.
   */
  public void setActualAccessorId(Integer actualAccessorId) {
    // After locateEntry(), actualAi is the same object held in one of the accessor lists, so this
    // change also shows in that list. This does nothing when no accessor is selected.
    if (this.actualAi != null)
      this.actualAi.setAccessorId(actualAccessorId);
  }

  /**
   * @param actualTypeId The actualTypeId to set.
   */
  public void setActualTypeId(Integer actualTypeId) {
    if (this.actualAi != null)
      this.actualAi.setAccessorTypeId(actualTypeId);
  }

  /**
   * @return Returns the actualTypeId.
   */
  public Integer getActualTypeId() {
    if (this.actualAi != null)
      return this.actualAi.getAccessorTypeId();
    else
      return null;
  }

  /**
  * Returns string "vkc.acl.for_owner", "vkc.acl.for_this_user",
  * "vkc.acl.for_this_group", "vkc.acl.for_this_ldap_group" or
  * "vkc.acl.for_anyother", depending on whom the accessor being edited is.
  */
  public String getActualAccessorType() {
    // Returns null when no accessor is selected. Type 3 and any unknown type fall through to the
    // anyother key.
    if (this.actualAi == null)
      return null;
    if (this.actualAi.getAccessorTypeId().intValue()
      == 5)
      return KEY_FOR_OWNER;
    else if (this.actualAi.getAccessorTypeId().intValue()
      == 1)
      return KEY_FOR_THIS_USER;
    else if (this.actualAi.getAccessorTypeId().intValue()
      == 2)
      return KEY_FOR_THIS_GROUP;    
    else if (this.actualAi.getAccessorTypeId().intValue()
        == 7)
        return KEY_FOR_THIS_LDAP_GROUP;    
    else
      return KEY_FOR_ANYOTHER;
  }

  /**
   * @return Returns the actualAccessorId.
   */
  public Integer getActualAccessorId() {
    if (this.actualAi != null)
      return this.actualAi.getAccessorId();
    else
      return null;
  }

  /**
  * @return Returns accessor id part of a new AccessorInfo object
  * to be added to to the acl (used in the "add accessor" dialog).
  */
  public int getAddAccessorId() {
    return this.addAccessorId;
  }

  /**
   * @return Returns accessor type id part of a new AccessorInfo object
   * to be added to to the acl (used in the "add accessor" dialog).
   */
  public int getAddAccessorType() {
    return this.addAccessorType;
  }

  /**
   * @param accessorId (see getter).
   */
  public void setAddAccessorId(int accessorId) {
    this.addAccessorId = accessorId;
  }

  /**
   * @param accessorType (see getter).
   */
  public void setAddAccessorType(int accessorType) {
    this.addAccessorType = accessorType;
  }

  /**
   * @return Returns the categoryId.
   */
  public Integer getCategoryId() {
    return this.categoryId;
  }

  /**
   * @param categoryId The categoryId to set.
   */
  public void setCategoryId(Integer categoryId) {
    this.categoryId = categoryId;
  }
  
  /**
   * @return Returns the category.
   */
  public VKCCategory getCategory() {
    return category;
  }
  /**
   * @param category The category to set.
   */
  public void setCategory(VKCCategory category) {
    this.category = category;
  }  
	/**
	 * @return Returns the sourcePageId.
	 */
	public Integer getSourcePageId() {
		return sourcePageId;
	}

	/**
	 * @param targetPageId The sourcePageId to set.
	 */
	public void setSourcePageId(Integer targetPageId) {
		this.sourcePageId = targetPageId;
	}

  /**
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
  	super.reset(mapping, request);
    // Only navigation targets and the selection mode are reset. The ACL, accessor lists, actualAi
    // and ctrlAction keep their values.
    sourcePageId = PageId.CATEGORY_VIEW;
    targetId = null;
    subTargetId = null;
    selectionMode = new Integer(SELECT_NONE);
	}

	
  /**
	 * @return Returns the subTargetId.
	 */
	public Integer getSubTargetId() {
		return subTargetId;
	}
	/**
	 * @return Returns the targetId.
	 */
	public Integer getTargetId() {
		return targetId;
	}
	/**
	 * @param subTargetId The subTargetId to set.
	 */
	public void setSubTargetId(Integer subTargetId) {
		this.subTargetId = subTargetId;
	}
	/**
	 * @param targetId The targetId to set.
	 */
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}
  /**
   * @return Returns the selectionMode.
   */
  public Integer getSelectionMode() {
    return selectionMode;
  }
  /**
   * @param selectionMode The selection mode to set.
   */
  public void setSelectionMode(Integer selectionMode) {
    this.selectionMode = selectionMode;
  }
  /**
   * @return Returns the groupRdn.
   */
  public String getGroupRdn() {
    return groupRdn;
  }
  /**
   * @return Returns the ldapServerId.
   */
  public int getLdapServerId() {
    return ldapServerId;
  }
  /**
   * @param groupRdn The groupRdn to set.
   */
  public void setGroupRdn(String groupRdn) {
    this.groupRdn = groupRdn;
  }
  /**
   * @param ldapServerId The ldapServerId to set.
   */
  public void setLdapServerId(int ldapServerId) {
    this.ldapServerId = ldapServerId;
  }
  /**
   * @return Returns the ldapGroups.
   */
  public ArrayList getLdapGroups() {
    return ldapGroups;
  }
  /**
   * @return Returns the adminUser.
   */
  public boolean isAdminUser() {
    return adminUser;
  }
  /**
   * @param adminUser The adminUser to set.
   */
  public void setAdminUser(boolean adminUser) {
    this.adminUser = adminUser;
  }  
}
