/*
 * Describes one kind of access-control-list accessor: a numeric id, a name, a rank, a description
 * and two integer flags. Public constants pair each known type name with its numeric id. Equality
 * and hash codes go by name alone, so two instances with the same name but different ids count as
 * equal. toString yields that name. The two flags are stored as Integer and read as booleans
 * through isIdRequired and defAclOnly.
 */
package vkc.db.entities;

import java.io.Serializable;

public class VKCAclType implements Serializable {
	
	// generell
	public static final String USER = "user";
	/**
	 * The ids 1 and 2 are also written as literals in isUserType and isGroupType below, so
	 * changing a value here needs the same change there.
	 */
	public static final int USER_TYPE = 1;
	
	public static final String GROUP = "group";
	public static final int GROUP_TYPE = 2;
	
	public static final String ANYOTHER = "anyother";
	public static final int ANYOTHER_TYPE = 3;
	
	// posix
	public static final String MASK = "mask";
	public static final int MASK_TYPE = 4;
	public static final String OWNER = "owner";
	public static final int OWNER_TYPE = 5;
	
	// ldap
	public static final int LDAP_USER_TYPE = 6;
	public static final String LDAP_USER = "ldap-user";
	
	public static final int LDAP_GROUP_TYPE = 7;
	public static final String LDAP_GROUP = "ldap-group";
	
	
	public static final int UNAUTHENTICATED_TYPE = 8;
	public static final String UNAUTENTICATED = "unauthenticated";
	
	
	/**
	 * -1 stays in place when the no-argument constructor is used, so isUserType and isGroupType
	 * both return false until an id is set.
	 */
	private Integer aclTypeId = new Integer(-1);
	private String name;
	private Integer rank;
	private String description;
	
	/**
	 * Both flags default to 0, which the boolean readers treat as false.
	 */
	private Integer defAclOnly = new Integer(0);
	private Integer idRequired = new Integer(0);
	
	
	public VKCAclType() {		
	}
	
	
	public VKCAclType(Integer aclTypeId, String name, Integer rank, String description) {
		this.aclTypeId = aclTypeId;
		this.name = name;
		this.rank = rank;
		this.description = description;
	}


	/**
	 * @param aclTypeId The aclTypeId to set.
	 */
	public void setAclTypeId(Integer aclTypeId) {
		this.aclTypeId = aclTypeId;
	}


	/**
	 * @return Returns the aclTypeId.
	 */
	public Integer getAclTypeId() {
		return aclTypeId;
	}


	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param rank The rank to set.
	 */
	public void setRank(Integer rank) {
		this.rank = rank;
	}


	/**
	 * @return Returns the rank.
	 */
	public Integer getRank() {
		return rank;
	}


	public void setIdRequired(Integer idRequired) {
		this.idRequired = idRequired;
	}


	public Integer getIdRequired() {
		return idRequired;
	}
	
	
	/**
	 * Any nonzero value reads as true, for example 1 or -1; a null idRequired makes this call
	 * throw NullPointerException on intValue.
	 */
	public boolean isIdRequired() {
		if(idRequired.intValue()==0) return false;
		return true;
	}


	/**
	 * @param defAclOnly The defAclOnly to set.
	 */
	public void setDefAclOnly(Integer defAclOnly) {
		this.defAclOnly = defAclOnly;
	}


	/**
	 * @return Returns the defAclOnly.
	 */
	public Integer getDefAclOnly() {
		return defAclOnly;
	}


	/**
	 * Same rule as isIdRequired: 0 is false and any other value is true.
	 */
	public boolean defAclOnly() {
		if(defAclOnly.intValue()==0) return false;
		return true;
	}


	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if(!(o instanceof VKCAclType)) return false;
		VKCAclType other = (VKCAclType)o;
		// Only names are compared; id, rank, description and flags are ignored, which is why
		// hashCode hashes just the name.
		return other.getName().equals(getName());
	}
	
	public int hashCode() {
		return getName() == null ? 0 : getName().hashCode();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getName();
	}
	
	
	/**
	 * The literal 2 matches GROUP_TYPE, and the literal 1 in isUserType matches USER_TYPE.
	 */
	public boolean isGroupType() {
		if(aclTypeId.intValue()==2) return true;
		return false;
	}
	
	
	public boolean isUserType() {
		if(aclTypeId.intValue()==1) return true;
		return false;
	}

}
