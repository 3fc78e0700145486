package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

import vkc.db.serializer.VKCGroupSerializer;
import vkc.exception.DBException;
import vkc.security.Accessor;
import vkc.util.ObjectCloner;
import vkc.util.StringUtils;

/**
 * User group data bean for VKC<br> <br>
 * 
 */
public final class VKCGroup implements Accessor, Cloneable, Serializable {

  /**
   * Bean field
   */
  private Boolean accountValid = Boolean.TRUE;

  /**
   * Bean field
   */
  private Boolean adminPrivileges = Boolean.FALSE;

  /**
   * Bean field
   */
  private Timestamp created = new Timestamp(System.currentTimeMillis());

  /**
   * Bean field
   */
  private Integer creatorId;

  /**
   * Bean field
   */
  private String description;

  /**
   * Bean field
   */
  private Integer groupId = null;

  /**
   * Bean field
   */
  private Timestamp lastChanged = new Timestamp(System.currentTimeMillis());

  /**
   * Bean field
   */
  private Integer lastChangerId;

  /**
   * Bean field
   */
  private String name;

  /**
   * Bean field
   */
  private Timestamp validFrom;

  /**
   * Bean field
   */
  private Timestamp validUntil;

  /**
   * Constructor
   */
  public VKCGroup() {
  }

  /**
   * Constructor
   * 
   * @param name
   * @param description
   * @param creatorId
   * @param lastChangerId
   */
  public VKCGroup(String name, String description, Integer creatorId, Integer lastChangerId) {
    // Fields are assigned directly, so name and description skip the StringUtils.normalize step
    // that setName and setDescription apply.
    this.name = name;
    this.description = description;
    this.creatorId = creatorId;
    this.lastChangerId = lastChangerId;
  }

  /**
   * Set administrative privileges.
   * 
   * @param adminPrivileges
   *          the adminPrivileges to set
   */
  public void setAdminPrivileges(Boolean adminPrivileges) {
    this.adminPrivileges = adminPrivileges;
  }

  /**
   * Return administrative privileges.
   * 
   */
  public Boolean getAdminPrivileges() {
    return adminPrivileges;
  }

  /**
   * Set creation timestamp.
   * 
   * @param created
   *          the created to set
   */
  public void setCreated(Timestamp created) {
    this.created = created;
  }

  /**
   * Return creation timestamp.
   * 
   */
  public Timestamp getCreated() {
    return created;
  }

  /**
   * Set id of creator.
   * 
   * @param creatorId
   *          the creatorId to set
   */
  public void setCreatorId(Integer creatorId) {
    this.creatorId = creatorId;
  }

  /**
   * Return id of creator.
   * 
   */
  public Integer getCreatorId() {
    return creatorId;
  }

  /**
   * Set description.
   *
   * @param description
   *          the description to set of group
   */
  public void setDescription(String description) {
    this.description = StringUtils.normalize(description);
  }

  /**
   * Return description .
   *
   * @return description of group
   */
  public String getDescription() {
    return description;
  }

  /**
   * set group id.
   * 
   * @param groupId
   *          the groupId to set
   */
  public void setGroupId(Integer groupId) {
    this.groupId = groupId;
  }

  /**
   * Return group id.
   * 
   */
  public Integer getGroupId() {
    return groupId;
  }

  /**
   * set last changed timestamp.
   * 
   * @param lastChanged
   *          the lastChanged to set
   */
  public void setLastChanged(Timestamp lastChanged) {
    this.lastChanged = lastChanged;
  }

  /**
   * Return last changed timestamp.
   * 
   */
  public Timestamp getLastChanged() {
    return lastChanged;
  }

  /**
   * Set id of last changer.
   * 
   * @param lastChangerId
   *          the lastChangerId to set
   */
  public void setLastChangerId(Integer lastChangerId) {
    this.lastChangerId = lastChangerId;
  }

  /**
   * Return id of last changer.
   * 
   */
  public Integer getLastChangerId() {
    return lastChangerId;
  }

  /**
   * set name of group.
   *
   * @param name
   *          the name to set of group
   */
  public void setName(String name) {
    this.name = StringUtils.normalize(name);
  }

  /**
   * Return name of group.
   *
   * @return the name of group
   */
  public String getName() {
    return name;
  }

  /**
   * set valid from timestamp.
   * 
   * @param validFrom
   *          the validFrom to set
   */
  public void setValidFrom(Timestamp validFrom) {
    this.validFrom = validFrom;
  }

  /**
   * Return valid from timestamp.
   * 
   */
  public Timestamp getValidFrom() {
    return validFrom;
  }

  /**
   * set valid until timestamp.
   * 
   * @param validUntil
   *          the validUntil to set
   */
  public void setValidUntil(Timestamp validUntil) {
    this.validUntil = validUntil;
  }

  /**
   * Return valid until timestamp.
   * 
   */
  public Timestamp getValidUntil() {
    return validUntil;
  }

  /**
   * As an Accessor, a group is identified by its group id and name, so the accessor id is null
   * until a group id is set.
   */
  public Integer getAccessorId() {
    return this.getGroupId();
  }

  public String getAccessorName() {
    return this.getName();
  }

  /**
   * Once a group id is set, equality depends only on that id. Before that, a group equals only
   * itself. Either way the comparison stays symmetric, because a group without an id is never
   * equal to one with an id.
   */
  public boolean equals(Object o) {
    if (!(o instanceof VKCGroup)) {
      return false;
    }
    VKCGroup group = (VKCGroup) o;
    if (getGroupId() == null) {
      return this == group;
    }
    return getGroupId().equals(group.getGroupId());
  }

  /**
   * This matches equals, so the hash changes when the group id is first set. Do not set the id
   * while the group sits in a hashed set or map.
   */
  public int hashCode() {
    return getGroupId() == null ? System.identityHashCode(this) : getGroupId().hashCode();
  }

  public void printGroup() {
    System.out.println("name = " + getName());
    System.out.println("description = " + getDescription());
  }

  /**
   * The deep copy keeps the group id, so the copy equals the original and has the same hash.
   */
  public VKCGroup cloneGroup() throws Exception {
    VKCGroup cloneGroup = null;
    cloneGroup = (VKCGroup) ObjectCloner.deepCopy(this);

    return cloneGroup;
  }

  /**
   * set account valid.
   * 
   * @param accountValid
   *          the accountValid to set
   */
  public void setAccountValid(Boolean accountValid) {
    this.accountValid = accountValid;
  }

  /**
   * Return account valid.
   * 
   */
  public Boolean getAccountValid() {
    return accountValid;
  }

  /**
   * Checks account validity.
   * 
   * @return check result
   */
  public Boolean isGroupValid() {
    // The validity window is open-ended on any side whose bound is null, and both bounds are
    // exclusive. A validFrom equal to the current instant is not yet valid, and a validUntil equal
    // to it has already expired.
    Timestamp today = new Timestamp(System.currentTimeMillis());
    // A null accountValid throws NullPointerException when unboxed here. A false accountValid
    // overrides any date range.
    if (getAccountValid()) {
      if (getValidFrom() != null && getValidUntil() == null) {
        if (getValidFrom().before(today)) {
          return getAccountValid();
        }
        return Boolean.FALSE;
      } else if (getValidFrom() == null && getValidUntil() != null) {
        if (getValidUntil().after(today)) {
          return getAccountValid();
        }
        return Boolean.FALSE;
      } else if (getValidFrom() != null && getValidUntil() != null) {
        if (getValidFrom().before(today) && getValidUntil().after(today)) {
          return getAccountValid();
        }
        return Boolean.FALSE;
      }
      // With no bounds set, validity depends only on the accountValid flag.
      return getAccountValid();
    }
    // This is reached only when accountValid is false, so it always returns FALSE.
    return getAccountValid();
  }

  /**
   * Returns group's user Ids.
   * 
   * @return Set of user id objects
   */
  public Set getGroupUserIds() throws DBException {
    // The ids are fetched from the database on every call rather than cached in the bean.
    return VKCGroupSerializer.getGroupUserIds(getGroupId());
  }
}
