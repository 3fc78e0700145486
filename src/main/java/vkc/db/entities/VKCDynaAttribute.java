package vkc.db.entities;

import java.io.Serializable;

/**
 * Dyna attribute data bean for VKC<br>
 * <br>
 * 
 */
public class VKCDynaAttribute implements Serializable {

  /**
   * Bean field
   */
  private Integer dynaAttrId;

  /**
   * Bean field
   */
  private Integer dynaEntryId;

  /**
   * Bean field
   */
  private String name;

  /**
   * Bean field
   */
  private String value;

  /**
   * Constructor
   */
  public VKCDynaAttribute() {
  }

  /**
   * Constructor
   * 
   * @param dynaEntryId
   * @param name
   * @param value
   */
  public VKCDynaAttribute(Integer dynaEntryId, String name, String value) {
    this.dynaEntryId = dynaEntryId;
    this.name = name;
    this.value = value;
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
  public Integer getDynaEntryId() {
    return dynaEntryId;
  }

  /**
   * Set id of owner of attribute.
   * 
   * @param dynaEntryId
   *          the dynaEntryId to set
   */
  public void setDynaEntryId(Integer dynaEntryId) {
    this.dynaEntryId = dynaEntryId;
  }

  public boolean equals(Object o) {
    if (!(o instanceof VKCDynaAttribute)) {
      return false;
    }
    VKCDynaAttribute dynaAttr = (VKCDynaAttribute) o;
    String key = new StringBuffer(name).append(value).append(dynaAttrId).toString();
    return key.equals(new StringBuffer(dynaAttr.getName()).append(dynaAttr.getValue()).append(
        dynaAttr.getDynaAttrId()).toString());
  };

  public int hashCode() {
    return new StringBuffer(name).append(value).append(dynaAttrId).toString().hashCode();
  }

  public String toString() {
    return new StringBuffer(name).append(": ").append(value).toString();
  }

}
