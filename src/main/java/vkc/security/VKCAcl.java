package vkc.security;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;

public class VKCAcl implements Serializable {
    private Vector aclEntries = new Vector();
    private Integer aclId     = null;

    public Integer getAclId() {
	return aclId;
    }

    public void setAclId(Integer aclId) {
	this.aclId = aclId;
	for (int i = 0; i < aclEntries.size(); i++) {
	    ((VKCAclEntry) aclEntries.elementAt(i)).setAclId(aclId);
	}
    }

    public boolean contains(VKCAclEntry ae) {
	return aclEntries.contains(ae);
    }

    public void addAclEntry(VKCAclEntry ae) throws AclException {
	if (aclId == null)
	    aclId = ae.getAclId();
	else if (ae.getAclId() == null)
	    ae.setAclId(this.getAclId());

	if (aclId != null && !aclId.equals(ae.getAclId()))
	    throw new AclException("aclId of that entry does not correspond to aclId of this VKCAcl!");

	aclEntries.add(ae);
    }

    public void deleteAclEntry(VKCAclEntry ae) {
	aclEntries.remove(ae);
    }

    public Vector getAclEntries() {
	return aclEntries;
    }

    /**
     * 
     * Returns all permission-token-strings per user.
     * 
     * @return Permission Token String
     */
    public String getUserPermString(Integer userId) {
	return getPermString(new Integer(1), userId);
    }

    /**
     * 
     * Returns all permission-token-strings per acl-group.
     * 
     * @return Permission Token String
     */
    public String getGroupPermString(Integer groupId) {
	return getPermString(new Integer(2), groupId);
    }

    /**
     * 
     * Returns all permission-token-strings of the anyother entries.
     * 
     * @return Permission Token String
     */
    public String getAnyotherPermString() {
	return getPermString(new Integer(3), null);
    }

    public String getMaskPermString() {
	return getPermString(new Integer(4), null);
    }

    public String getUnauthenticatedPermString() {
	return getPermString(new Integer(8), null);
    }

    public String getLdapGroupPermString() {
	return getPermString(new Integer(7), null);
    }

    public String getLdapUserPermString() {
	return getPermString(new Integer(6), null);
    }

    /**
     *
     * @return A vector of AclEntries of the specified type
     */

    public Vector getEntriesOfType(int aclTypeId) {
	Vector entries = new Vector();
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    if (ae.getAclType().getAclTypeId().intValue() == aclTypeId) {
		entries.add(ae);
	    }
	}
	return entries;
    }

    /**
     * 
     * Returns all permissions grouped by the accessors listed in aclTypeId table. <BR>
     * These accessors could be an user ID, a group ID, etc.
     * 
     * @param aclTypeId :
     *            The ID of the ACL-Type as it is listed in the table VKCAclType
     * @return Vector of AccessorPermPair, one per accessor
     */
    public Vector getAccessorPermString(int aclTypeId) {
	// first get entries of the specified type
	Vector aclEntries = getEntriesOfType(aclTypeId);
	// create an hash which contains all accessors as keys identified by
	// their id's
	HashMap accessors = new HashMap();
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    accessors.put(ae.getAccessorId(), ae);
	}
	Vector accessorPermStrings = new Vector();
	Iterator iter = accessors.values().iterator();
	while (iter.hasNext()) {
	    VKCAclEntry ae = (VKCAclEntry) iter.next();
	    AccessorPermPair app = new AccessorPermPair();
	    app.setAccessorId(ae.getAccessorId());
	    app.setAclTypeId(ae.getAclType().getAclTypeId());
	    app.setPermTokenString(getPermString(ae.getAclType().getAclTypeId(), ae.getAccessorId()));
	    accessorPermStrings.add(app);

	}

	return accessorPermStrings;
    }

    /**
     * 
     * Returns all permission-token-strings per group or type.
     * 
     * @return Permission Token String
     */
    private String getPermString(Integer aclTypeId, Integer accessorId) {
	String permString = "";

	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    if (ae.getAclType().getAclTypeId().intValue() == aclTypeId.intValue()) {
		if (accessorId != null) {
		    if (ae.getAccessorId().intValue() == accessorId.intValue()) {
			permString += ae.getPermission().getToken();
		    }
		} else {
		    permString += ae.getPermission().getToken();
		}
	    }
	}
	return permString;
    }

    @Override
    public String toString() {
	StringBuffer b = new StringBuffer();
	b.append("AclId : AclEntryId : AclTypeId : AclType : AccessorId : PermToken : Creator : Created\n");
	b.append("-----------------------------------------------------\n");
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    b.append(ae.getAclId());
	    b.append(" : ");
	    b.append(ae.getAclEntryId());
	    b.append(" : ");
	    b.append(ae.getAclType().getAclTypeId());
	    b.append(" : ");
	    b.append(ae.getAclType().getName());
	    b.append(" : ");
	    b.append(ae.getAccessorId());
	    b.append(" : ");
	    b.append(ae.getPermission().getToken());
	    b.append(" : ");
	    b.append(ae.getCreatorId());
	    b.append(" : ");
	    b.append(ae.getCreated());
	    b.append("\n");
	}
	return b.toString();
    }

    /**
     * 
     * Iterates through all its AclEntries and return true if an aclEntry with
     * aclTypeId = 1 and accessorId = id of the given user found.
     * 
     * @param user
     * @return boolean
     */
    public boolean hasUserEntry(VKCUser user) {
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    if (ae.getAclType().getAclTypeId().intValue() == 1) {
		if (ae.getAccessorId().intValue() == user.getUserId().intValue()) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * 
     * Iterates through all its AclEntries and return true if an aclEntry with
     * aclTypeId = 2 for a group the given user is member of found.
     * 
     * @param user
     * @return boolean
     */
    public boolean hasGroupEntry(VKCUser user) {
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    if (ae.getAclType().getAclTypeId().intValue() == 2) {

		// Check if the user has this group
		if (user.isMemberOf(ae.getAccessorId())) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * 
     * Returns all category permission tokens for administrators, otherwise the
     * user, anyother and mask permission tokens.
     * 
     * @param user
     * @return Permission Token String
     */

    public String getEffectivePermissionString(VKCUser user) throws DBException {
	String effPerm = "";

	if (user.getAdminPrivileges() || user.getAdminPrivilegesByGroup()) {
	    effPerm = VKCPermissionSerializer.retrieveContextPermissionsString("category", true);
	} else {
	    effPerm = getUserPermString(user.getUserId());
	    effPerm += getAnyotherPermString();
	    effPerm += getMaskPermString();
	}

	return effPerm;
    }

    /**
     * 
     * Iterates through all its AclEntries and return true if an aclEntry with
     * aclTypeId = 2 and accessorId = id of the given group found.
     * 
     * @param group
     * @return boolean
     */
    public boolean hasGroupEntry(VKCGroup group) {
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    if (ae.getAclType().getAclTypeId().intValue() == 2) {

		// Check if the entry belongs to this group
		if (group.getGroupId().intValue() == ae.getAccessorId().intValue()) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * 
     * Iterates through all its AclEntries and return true if an aclEntry with
     * aclTypeId = 3 found.
     * 
     * @return boolean
     */
    public boolean hasPublicEntry() {
	Enumeration e = aclEntries.elements();
	while (e.hasMoreElements()) {
	    VKCAclEntry ae = (VKCAclEntry) e.nextElement();
	    if (ae.getAclType().getAclTypeId().intValue() == 3) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Deletes all AclEntries with specified accessorType and accessorId
     * 
     * @param accesorType
     * @param accesorId
     */
    public void deleteAclEntry(int accesorType, int accesorId) {
	Iterator iter = aclEntries.iterator();
	Vector temp = new Vector();
	while (iter.hasNext()) {
	    VKCAclEntry ae = (VKCAclEntry) iter.next();
	    if (ae.getAclType().getAclTypeId().intValue() != accesorType || ae.getAccessorId().intValue() != accesorId) {
		temp.add(ae);
	    }
	}
	aclEntries = temp;
    }
}
