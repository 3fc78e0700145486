/*
 * Describes one accessor by name, numeric type and id, and converts between the type's string
 * labels and its integer codes. The object stores the integer code, while the string-based
 * constructor, setAccessorType and getAccessorType go through the two static converters so callers
 * can work with labels. Equality compares all three fields.
 */
package vkc.security;

import java.io.Serializable;

public class AccessorInfo implements Serializable {

    private String  accessorName;
    private Integer accessorTypeId;
    private Integer accessorId;

    /**
     * Leaves every field null, so the getters return null until a setter runs.
     */
    private AccessorInfo() {
	super();
    }

    public AccessorInfo(String accessorName, Integer accessorTypeId, Integer accessorId) {
	super();
	this.accessorName = accessorName;
	this.accessorTypeId = accessorTypeId;
	this.accessorId = accessorId;
    }

    public AccessorInfo(String accessorName, String accessorType, Integer accessorId) {
	super();
	this.accessorName = accessorName;
	this.accessorTypeId = getAccessorTypeIntegerValue(accessorType);
	this.accessorId = accessorId;
    }

    /**
     * Matching is exact and case-sensitive, so "User" or any unknown label falls back to 3. A null
     * label throws NullPointerException because equals is called on it.
     */
    public static Integer getAccessorTypeIntegerValue(String accessorType) {
	if (accessorType.equals("user"))
	    return new Integer(1);
	else if (accessorType.equals("group"))
	    return new Integer(2);
	else if (accessorType.equals("mask"))
	    return new Integer(4);
	else if (accessorType.equals("owner"))
	    return new Integer(5);
	else if (accessorType.equals("ldap-group"))
	    return new Integer(7);
	else
	    return new Integer(3);
    }

    /**
     * Reverses getAccessorTypeIntegerValue for codes 1, 2, 4, 5 and 7. Any other code, including
     * 3, yields "anyother", so a label such as "role" comes back as "anyother". A null id throws
     * NullPointerException.
     */
    public static String getAccessorTypeStringValue(Integer accessorTypeId) {
	if (accessorTypeId.intValue() == 1)
	    return "user";
	else if (accessorTypeId.intValue() == 2)
	    return "group";
	else if (accessorTypeId.intValue() == 4)
	    return "mask";
	else if (accessorTypeId.intValue() == 5)
	    return "owner";
	else if (accessorTypeId.intValue() == 7)
	    return "ldap-group";
	else
	    return "anyother";
    }

    // ------------------------------------------------
    // ------------------------------------------------
    // OVERRIDED METHODS FROM JAVA.LANG.OBJECT
    // ------------------------------------------------
    // ------------------------------------------------

    /**
     * Compares this object with another object.<br>
     * 
     * @param o
     * @return true if accessor id, name and type id are equal
     */
    @Override
    public boolean equals(Object o) {
	if (!(o instanceof AccessorInfo))
	    return false;
	else {
	    AccessorInfo ai = (AccessorInfo) o;
	    // The getters on both objects must return non-null values, or this comparison throws
	    // NullPointerException.
	    if (ai.getAccessorId().equals(getAccessorId()) && ai.getAccessorName().equals(getAccessorName())
		    && ai.getAccessorTypeId().equals(getAccessorTypeId()))
		return true;
	    else
		return false;
	}
    }

    public String getSelectIdString() {
	// Example: type id 2 and id 42 give "group_42". A null id gives "group_null" through string
	// concatenation.
	return getAccessorTypeStringValue(accessorTypeId) + "_" + accessorId;
    }

    public String getAccessorType() {
	return getAccessorTypeStringValue(accessorTypeId);
    }

    public void setAccessorType(String accessorType) {
	// Only the code is kept, so after an unknown label getAccessorType reports "anyother" rather
	// than the label that was passed.
	this.accessorTypeId = getAccessorTypeIntegerValue(accessorType);
    }

    public Integer getAccessorId() {
	return accessorId;
    }

    public String getAccessorName() {
	return accessorName;
    }

    public Integer getAccessorTypeId() {
	return accessorTypeId;
    }

    public void setAccessorId(Integer integer) {
	accessorId = integer;
    }

    public void setAccessorName(String string) {
	accessorName = string;
    }

    public void setAccessorTypeId(Integer integer) {
	accessorTypeId = integer;
    }
}
