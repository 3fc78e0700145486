package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.ObjectCloner;

/**
 * One row of an ACL: an accessor (user, group or other kind given by aclType) holding a permission
 * within the ACL aclId. Creator and accessor name are loaded on first request and kept.
 */
public class VKCAclEntry implements Serializable, Cloneable {
	
	private Integer aclEntryId;
	private Integer aclId;
	private VKCAclType aclType;
	private Integer accessorId;
	private VKCPermission permission;
	private Timestamp created;
	private Integer creatorId;
	
	private VKCUser creator = null;
	private String accessor = null;
	
	
	public VKCAclEntry() {		
	}

	
	/**
	 * @param aclEntryId The aclEntryId to set.
	 */
	public void setAclEntryId(Integer aclEntryId) {
		this.aclEntryId = aclEntryId;
	}


	/**
	 * @return Returns the aclEntryId.
	 */
	public Integer getAclEntryId() {
		return aclEntryId;
	}

	
	/**
	 * @param aclId The aclId to set.
	 */
	public void setAclId(Integer aclId) {
		this.aclId = aclId;
	}


	/**
	 * @return Returns the aclId.
	 */
	public Integer getAclId() {
		return aclId;
	}


	/**
	 * @param aclType The aclType to set.
	 */
	public void setAclType(VKCAclType aclType) {
		this.aclType = aclType;
	}


	/**
	 * @return Returns the aclType.
	 */
	public VKCAclType getAclType() {
		return aclType;
	}


	/**
	 * @param accessorId The accessorId to set.
	 */
	public void setAccessorId(Integer accessorId) {
		this.accessorId = accessorId;
	}


	/**
	 * @return Returns the accessorId.
	 */
	public Integer getAccessorId() {
		return accessorId;
	}


	/**
	 * @param created The created to set.
	 */
	public void setCreated(Timestamp created) {
		this.created = created;
	}


	/**
	 * @return Returns the created.
	 */
	public Timestamp getCreated() {
		return created;
	}


	/**
	 * @param creatorId The creatorId to set.
	 */
	public void setCreatorId(Integer creatorId) {
		this.creatorId = creatorId;
	}


	/**
	 * @return Returns the creatorId.
	 */
	public Integer getCreatorId() {
		return creatorId;
	}

	
	/**
	 * @return Returns the permission.
	 */
	public VKCPermission getPermission() {
		return permission;
	}


	/**
	 * @param permission The permission to set.
	 */
	public void setPermission(VKCPermission permission) {
		this.permission = permission;
	}


	/**
	 * @return Returns the creator.
	 */
	public VKCUser getCreator() {
		// Cached after the first successful lookup. On DBException the error is logged, null is
		// returned, and later calls retry.
		if(creator!=null) return creator;
		
		try {
			creator = VKCUserSerializer.retrieveUser(creatorId);				
		} catch(DBException ex) {	
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
		}
				
		return creator;
	}

	
	/**
	 * @return Returns the accessor.
	 */
	public String getAccessor() {
		// aclType must be set before this call; for types other than user and group the empty
		// string is cached. After a DBException the field stays null, so the next call tries the
		// lookup again.
		if(accessor!=null) return accessor;
		
		if(getAclType().getAclTypeId().intValue()==VKCAclType.USER_TYPE) {
			try {
				// For user entries the accessor name is the user's last-name label.
				accessor = VKCUserSerializer.retrieveUserInfo(accessorId).getLastnameLabel();				
			} catch(DBException ex) {				
				VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			}
		}
		else if(getAclType().getAclTypeId().intValue()==VKCAclType.GROUP_TYPE) {
			try {
				accessor = VKCGroupSerializer.retrieveGroup(accessorId).getName();				
			} catch(DBException ex) {				
				VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			}
		}
		else accessor = ""; 
				
		return accessor;		
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if(!(o instanceof VKCAclEntry)) return false;
		
		VKCAclEntry other = (VKCAclEntry)o;
		
		StringBuilder sb1 = new StringBuilder();
		// Entries are compared by aclId, aclType name, accessorId and permission joined into one
		// string; creator and creation time are ignored. Null fields appear as "null", so two
		// unset fields still match.
		sb1.append(other.getAclId()).append(other.getAclType()).
		append(other.getAccessorId()).append(other.getPermission());
		String unique = sb1.toString();
		
		StringBuilder sb2 = new StringBuilder();
		sb2.append(getAclId()).append(getAclType()).
		append(getAccessorId()).append(getPermission());
		
		return unique.equals(sb2.toString()) ? true : false; 
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		StringBuilder sb = new StringBuilder();
		sb.append(getAclId()).append(getAclType()).
		append(getAccessorId()).append(getPermission());
		return sb.toString().hashCode();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("aclId = ").append(getAclId()).append(", ");
		buf.append("aclType = ").append(getAclType()).append(", ");
		buf.append("accessorId = ").append(getAccessorId()).append(", ");
		buf.append("permission = ").append(getPermission()).append(", ");
		buf.append("creatorId = ").append(getCreatorId()).append(", ");
		buf.append("created = ").append(getCreated());		
		return buf.toString();
	}
	
	
	/**
	 * @return a copy of this entry
	 * @throws Exception
	 */
	public VKCAclEntry cloneEntry() throws Exception {		
		// Deep copy through ObjectCloner; any failure surfaces as the declared Exception.
		return (VKCAclEntry)ObjectCloner.deepCopy(this);
	}
	
}
