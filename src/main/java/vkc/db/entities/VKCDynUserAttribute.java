package vkc.db.entities;

import java.io.Serializable;

/**
 * Dyn attribute data bean for VKC users<br> <br>
 * 
 */
public class VKCDynUserAttribute implements Serializable {

  /**
   * Bean field
   */
  private Integer dynaAttrId;

  /**
   * Bean field
   */
  private Integer userId;

  /**
   * Bean field
   */
  private String name;

  /**
   * Bean field
   */
  private String value;

  /**
   * Bean field
   */
  private Integer autorization;

  /**
   * The user does not have an authorization over the dyn Attr
   */
  public static final int AUTORIZATION_NO = 0;

  /**
   * The authorization consist of reading information over the dyn Attr
   */
  public static final int AUTORIZATION_READ = 1;

  /**
   * The authorization consist of reading and writing information over the dyn Attr
   */
  public static final int AUTORIZATION_WRITE = 2;

  /**
   * Constructor
   */
  public VKCDynUserAttribute() {
    // A new attribute starts with no authorization (0 is AUTORIZATION_NO) and empty name and
    // value, so equals and hashCode work on it before any setter runs.
    autorization = new Integer(0);
    dynaAttrId = VKCEntity.ID_UNDEFINED;
    userId = VKCEntity.ID_UNDEFINED;
    name = "";
    value = "";
  }

  /**
   * Constructor
   * 
   * @param userId
   * @param dynaAttrId
   * @param name
   * @param value
   * @param autorization
   */
  public VKCDynUserAttribute(Integer userId, Integer dynaAttrId, String name, String value,
      Integer autorization) {
    // The arguments come as userId then dynaAttrId, which is not the field order. Nothing is
    // checked here, so a null dynaAttrId or name makes equals and hashCode throw later.
    this.dynaAttrId = dynaAttrId;
    this.userId = userId;
    this.name = name;
    this.value = value;
    this.autorization = autorization;
  }

  /**
   * Return dyna attribute id.
   * 
   */
  public Integer getDynaAttrId() {
    return dynaAttrId;
  }

  /**
   * Set dyna attribute id.
   * 
   * @param dynaAttrId
   *          the dynaAttrId to set
   */
  public void setDynaAttrId(Integer dynaAttrId) {
    this.dynaAttrId = dynaAttrId;
  }

  /**
   * Return name of attribute.
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Set name of attribute.
   * 
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Return value of attribute.
   * 
   */
  public String getValue() {
    return value;
  }

  /**
   * Set value of attribute.
   * 
   * @param value
   *          the value to set
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Return id of owner of attribute.
   * 
   */
  public Integer getUserId() {
    return userId;
  }

  /**
   * Set id of owner of attribute.
   * 
   * @param userId
   *          the userId to set
   */
  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  /**
   * Two attributes are equal when dynaAttrId and name match. userId, value and autorization are
   * ignored, so the same attribute held by two users compares equal. A null id or name on this
   * side throws NullPointerException.
   */
  public boolean equals(Object o) {
    if (!(o instanceof VKCDynUserAttribute)) {
      return false;
    }
    VKCDynUserAttribute dynaAttr = (VKCDynUserAttribute) o;
    if (getDynaAttrId().equals(dynaAttr.getDynaAttrId())
        && getName().equals(dynaAttr.getName())) {
      return true;
    }
    return false;
  }

  public int hashCode() {
    // The hash uses the same two fields as equals, joined as text, so equal objects hash alike.
    // For example, id 7 and name "color" hash the string "7color".
    return (new StringBuffer(getDynaAttrId().toString())).append(getName()).toString().hashCode();
  }

  /**
   * Return some detail information about this object
   * 
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("User dyna attribute properties: userId = ").append(getUserId());
    sb.append(" | dynaAttrId = ").append(getDynaAttrId());
    sb.append(" | authorizationId = ").append(getAutorization());
    sb.append(" | name = ").append(getName());
    sb.append(" | value = ").append(getValue());
    return sb.toString();
  }

  /**
   * The value is stored as given and not checked against the AUTORIZATION_ constants 0 to 2.
   */
  public Integer getAutorization() {
    return autorization;
  }

  public void setAutorization(Integer autorization) {
    this.autorization = autorization;
  }

}
