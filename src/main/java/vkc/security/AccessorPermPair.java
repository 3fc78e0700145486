/*
 * Pairs an accessor id and ACL type with the permission tokens granted to it. The tokens are held
 * as a string and as a char array built from it on demand. getAccessor resolves a display name
 * through the user or group serializer, depending on the ACL type, and caches it. hasPermission
 * checks a single token against the string.
 */
package vkc.security;

import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

public class AccessorPermPair {

    private Integer aclTypeId       = null; // ACL-Type ID
    private Integer accessorId      = null; // User ID or Group ID
    private String  permTokenString = null; // String that contains all
    // Permission-Tokens
    private char permTokenList[] = null; // Array that contains all
    // Permission-Tokens
    private String accessor = null;

    public AccessorPermPair() {
	super();
    }

    public AccessorPermPair(Integer aclTypeId, Integer accessorId) {
	super();
	this.aclTypeId = aclTypeId;
	this.accessorId = accessorId;
    }

    public Integer getAccessorId() {
	return accessorId;
    }

    public void setAccessorId(Integer accessorId) {
	this.accessorId = accessorId;
    }

    public Integer getAclTypeId() {
	return aclTypeId;
    }

    public void setAclTypeId(Integer aclType) {
	aclTypeId = aclType;
    }

    public String getAccessor() {
	if (accessor != null)
	    return accessor;
	// Type 1 is looked up as a user and type 2 as a group; any other type caches an empty string.
	// A null ACL type throws NullPointerException.
	if (getAclTypeId().intValue() == 1) {
	    try {
		accessor = VKCUserSerializer.retrieveUserInfo(accessorId).getLastnameLabel();
	    } catch (DBException ex) {
		// On a database failure the name stays null and null is returned, so the next call repeats
		// the lookup.
		VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
	    }
	} else if (getAclTypeId().intValue() == 2) {
	    try {
		accessor = VKCGroupSerializer.retrieveGroup(accessorId).getName();
	    } catch (DBException ex) {
		VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
	    }
	} else
	    accessor = "";
	return accessor;
    }

    public String getPermTokenString() {
	return permTokenString;
    }

    public char[] getPermTokenList() {
	// The array is built once from the string and then cached, so a later setPermTokenString does
	// not rebuild it. If neither the array nor the string is set, null is returned.
	if (permTokenList != null || permTokenString == null)
	    return permTokenList;
	permTokenList = permTokenString.toCharArray();
	return permTokenList;
    }

    /**
     * @param permTokenList
     */
    public void setPermTokenList(char[] permTokenList) {
	this.permTokenList = permTokenList;
    }

    /**
     * @param permTokenString
     */
    public void setPermTokenString(String permTokenString) {
	this.permTokenString = permTokenString;
    }

    /**
     * 
     * Returns true if the Permission-Object with the specified Permission-Token
     * belongs to this AccessorPermPair-object
     * 
     * @return
     */
    public boolean hasPermission(char token) {
	// Requires a non-null token string: "rw" with token 'w' gives true. This reads only the
	// string, so tokens set through setPermTokenList are not seen here.
	if (permTokenString.indexOf(token) != -1)
	    return true;
	else
	    return false;
    }

}
