package vkc.security;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCAclTypeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;
import vkc.ldap.LdapProxy;
import vkc.ldap.VKCLdapUser;
import vkc.ldap.db.entities.VKCLdapGroup;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapGroupSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;
import vkc.util.ObjectCloner;

/**
 * THIS CLASS AN UTILITY CLASS. IT SHOULD NEVER BE INSTANTIATED NEITHER
 * IMPLEMENTED INTO OTHER CLASS MODELS.
 * 
 */

public class PermissionManager {

    /**
     * THIS CLASS MAY NEVER BE INSTANTIATED. IT SERVES ONLY FOR UTILITY PURPOUSES
     */
    private PermissionManager() {
	super();
    }

    /**
     * This method checks if user has a specified permission on the object
     * described by the given acl.
     * 
     * @param acl
     * @param user
     * @param permToken
     * @return
     */
    public static final boolean hasPermission(VKCAcl acl, VKCUser user, char permToken) {
	// parameter check
	if (user == null || acl == null)
	    return false;

	// If Benutzer is locked, you dont have any permission.
	if (!user.isUserValid()) {
	    return false;
	}

	// Admins should always have all available permissions
	if (user.hasAdminPrivileges()) {
	    // Administrator has all permissions !
	    return true;
	}

	// First of all check the mask !!! If mask contains requested
	// permission-token. Return
	// false.
	if (acl.getMaskPermString().indexOf(permToken) != -1) {
	    return false;
	}

	// 2. Check if user is in the UserAclEntries of this category
	if (acl.hasUserEntry(user)) {
	    if (hasUserPermission(acl, user.getUserId(), permToken)) {
		return true;
	    } else {
		return false;
	    }
	}

	// 3. Check if user is in any of Groups of GroupAclEntries of this acl
	if (acl.hasGroupEntry(user)) {
	    if (hasGroupPermission(acl, user, permToken)) {
		return true;
	    } else {
		return false;
	    }
	}

	// 4. Check for Ldap-Groups

	if (hasLdapGroupPermission(acl, user, permToken)) {
	    return true;
	}

	// 5. If no specified entries found the seek for anyother-Entry
	if (hasAnyotherPermission(acl, user, permToken)) {
	    return true;
	}

	// 6. The simplest case... look if anonymous has Permission
	if (hasUnauthenticatedPermission(acl, user, permToken)) {
	    return true;
	}

	// 7. return false
	return false;
    }

    public static final boolean hasPermissions(VKCAcl acl, VKCUser user, String permTokens) {
	if (acl == null || user == null || permTokens == null || permTokens.length() <= 0)
	    return false;
	for (int index = 0; index <= (permTokens.length() - 1); index++) {
	    char permToken = permTokens.charAt(index);
	    if (!hasPermission(acl, user, permToken))
		return false;
	}
	return true;
    }

    public static final boolean hasPermissionsRecursiv(Integer categoryId, VKCUser user, String permTokens) throws Exception {
	if (categoryId == null || user == null || permTokens == null || permTokens.length() <= 0)
	    return false;

	VKCAcl acl = VKCAclSerializer.getAclByCategoryId(categoryId);
	VKCAcl tmpAcl = acl;
	if (!hasPermissions(tmpAcl, user, permTokens))
	    return false;

	Set categoryIds = CategoryUtils.getAllSubCategoryIdsRecursiv(categoryId);
	for (int i = 0; i <= (permTokens.length() - 1); i++) {
	    char permToken = permTokens.charAt(i);
	    Set catIds = (Set) ObjectCloner.deepCopy(categoryIds);
	    Set tmpCatIds = (Set) CategoryUtils.getCategoryIds(categoryId, user, permToken);

	    tmpCatIds.remove(categoryId); // hack
	    catIds.removeAll(tmpCatIds);

	    if (!catIds.isEmpty())
		return false;
	}

	return true;
    }

    public static final String getEffectivePermissions(VKCAcl acl, VKCUser user) {
	return "";
    }

    /**
     * 
     * Checks if the user with given id has a specified permission, described by toke
     * received from acl.
     * 
     * @param acl
     * @param userId
     * @param permToken
     * @return true in case the user is allowed to perform the action described by
     *         the specified permission token.
     */
    private static final boolean hasUserPermission(VKCAcl acl, Integer userId, char permToken) {
	VKCAclEntry aclEntries = new VKCAclEntry();
	Enumeration e = acl.getAclEntries().elements();
	while (e.hasMoreElements()) {
	    aclEntries = (VKCAclEntry) e.nextElement();
	    if (aclEntries.getAclType().getAclTypeId().intValue() == 1)
		if (aclEntries.getAccessorId().equals(userId))
		    if (aclEntries.getPermission().getToken() == permToken)
			return true;
	}
	return false;
    }

    private static final boolean hasLdapGroupPermission(VKCAcl acl, VKCUser user, char permToken) {
	VKCAclEntry aclEntries = new VKCAclEntry();

	if (!(user instanceof VKCLdapUser))
	    return false;

	VKCLdapUser ldapUser = (VKCLdapUser) user;
	VKCLdapServer ldapServer = null;

	try {
	    ldapServer = ldapUser.getLdapServer();
	} catch (Exception e) {
	    return false;
	}

	// first get all LdapAcl-Entries with the type of ldaps
	Enumeration e = acl.getAclEntries().elements();
	while (e.hasMoreElements()) {
	    aclEntries = (VKCAclEntry) e.nextElement();

	    if (aclEntries.getAclType().getAclTypeId().intValue() == 7) {
		VKCLdapGroup ldapGroup = null;
		// Check if the ldap group is a member of the same server
		try {
		    ldapGroup = VKCLdapGroupSerializer.retrieveLdapGroup(aclEntries.getAccessorId());
		    if (!ldapGroup.getLdapServerId().equals(ldapServer.getLdapServerId()))
			continue;
		} catch (Exception ex) {
		    continue;
		}

		// Do a search to see if the user belongs to the given ldap
		// group
		LdapContext ldapContext = ldapUser.getLdapContext();
		String searchBase = ldapGroup.getLdapGroupRDN() + "," + ldapServer.getGroupsBaseRDN() + "," + ldapServer.getBaseDN();
		String searchFilter = "(" + ldapServer.getMapping_loginattr() + "=" + escapeLdapFilterValue(String.valueOf(ldapUser.getUser())) + ")";
		try {
		    NamingEnumeration namingEnumeration = LdapProxy.search(ldapContext, searchBase, searchFilter, SearchControls.SUBTREE_SCOPE);
		    if (namingEnumeration != null && namingEnumeration.hasMore()) {
			// User was found in the group
			if (permToken == aclEntries.getPermission().getToken()) {
			    // Permission found !
			    return true;
			}
		    }
		} catch (Exception exp) {

		}
	    }
	}
	return false;

    }

    // Escapes the characters that have a special meaning in an LDAP search filter
    private static String escapeLdapFilterValue(String value) {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < value.length(); i++) {
	    char c = value.charAt(i);
	    switch (c) {
	    case '\\':
		sb.append("\\5c");
		break;
	    case '*':
		sb.append("\\2a");
		break;
	    case '(':
		sb.append("\\28");
		break;
	    case ')':
		sb.append("\\29");
		break;
	    case '\0':
		sb.append("\\00");
		break;
	    default:
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    private static final boolean hasGroupPermission(VKCAcl acl, VKCUser user, char permToken) {

	HashSet userGroupIds = new HashSet();
	VKCAclEntry aclEntries = new VKCAclEntry();

	// first add all user groups to the local hashset
	Set allGroups = user.getGroups();
	Set validGroupIds = new HashSet();
	try {
	    validGroupIds = VKCGroupSerializer.getAllValidGroupIds();
	} catch (DBException e) {
	    VKCLogManager.errorLog(PermissionManager.class, "", e.getMessage(), e);
	}

	Iterator it = allGroups.iterator();
	while (it.hasNext()) {
	    VKCGroup group = (VKCGroup) it.next();
	    userGroupIds.add(group.getGroupId());
	}
	// now check if any of the group ids match with any of the group acl'ses
	Enumeration e = acl.getAclEntries().elements();
	while (e.hasMoreElements()) {
	    aclEntries = (VKCAclEntry) e.nextElement();
	    if (aclEntries.getAclType().getAclTypeId().intValue() == 2) {
		if (userGroupIds.contains(aclEntries.getAccessorId())) {
		    if (aclEntries.getPermission().getToken() == permToken) {
			if (validGroupIds.contains(aclEntries.getAccessorId()))
			    return true;
		    }
		}
	    }
	}
	return false;
    }

    private static final boolean hasAnyotherPermission(VKCAcl acl, VKCUser user, char permToken) {
	VKCAclEntry aclEntries = new VKCAclEntry();
	Enumeration e = acl.getAclEntries().elements();
	while (e.hasMoreElements()) {
	    aclEntries = (VKCAclEntry) e.nextElement();
	    if (aclEntries.getAclType().getAclTypeId().intValue() == 3)
		if (aclEntries.getPermission().getToken() == permToken)
		    return true;
	}
	return false;
    }

    private static final boolean hasUnauthenticatedPermission(VKCAcl acl, VKCUser user, char permToken) {
	// The anonymous user is not implemented
	return false;
    }

    public static final void setCategoryOwnerPermissions(Integer aclTypeId, Integer accessorId, Integer creatorId, VKCAcl acl)
	    throws DBException, AclException {
	if (aclTypeId == null || accessorId == null || accessorId.intValue() < 0 || creatorId == null || creatorId.intValue() < 0 || acl == null)
	    return;

	List permissions = VKCPermissionSerializer.retrieveContextPermissions("category");
	VKCAclType aclType = new VKCAclType();

	switch (aclTypeId.intValue()) {
	case 1: {
	    aclType = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("user");
	    break;
	}
	case 2: {
	    aclType = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("group");
	    break;
	}
	case 3: {
	    aclType = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("anyother");
	    break;
	}
	case 4: {
	    aclType = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("mask");
	    break;
	}
	case 5: {
	    aclType = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("owner");
	    break;
	}
	default:
	    break;
	}

	for (int i = 0; i < permissions.size(); i++) {
	    VKCPermission permission = (VKCPermission) permissions.get(i);

	    if (permission.getEnabled() == null || permission.getEnabled().intValue() == 0) {
		continue;
	    }

	    VKCAclEntry aclEntry = new VKCAclEntry();
	    aclEntry.setAclId(acl.getAclId());
	    aclEntry.setAclType(aclType);
	    aclEntry.setAccessorId(accessorId);
	    aclEntry.setCreatorId(creatorId);
	    aclEntry.setPermission(permission);

	    if (!acl.contains(aclEntry)) {
		acl.addAclEntry(aclEntry);
	    }
	}
    }

    public static final void setCategoriesOwnerPermissions(VKCCategory category, Integer aclTypeId, Integer accessorId, Integer creatorId)
	    throws DBException, AclException {
	if (category == null || category.getCategoryId() == null)
	    return;

	for (int i = 0; i < category.getSubCategories().size(); i++) {
	    VKCSubCategory subCategory = (VKCSubCategory) category.getSubCategories().get(i);
	    VKCCategory cat = VKCCategorySerializer.retrieveCategory(subCategory.getSubCategoryId());
	    setCategoriesOwnerPermissions(cat, aclTypeId, accessorId, creatorId);
	}

	setCategoryOwnerPermissions(aclTypeId, accessorId, creatorId, category.getAcl());
	VKCCategorySerializer.saveCategory(category);

	return;
    }

    public static final void mergeAcls(VKCAcl source, VKCAcl target) throws AclException, Exception {
	if (source == null || target == null)
	    return;

	Integer sourceAclId = source.getAclId();
	source.setAclId(target.getAclId());
	for (int i = 0; i < source.getAclEntries().size(); i++) {
	    VKCAclEntry entry = (VKCAclEntry) source.getAclEntries().get(i);
	    if (!target.contains(entry)) {
		target.addAclEntry(entry.cloneEntry());
	    }
	}

	source.setAclId(sourceAclId);
    }
}
