package vkc.db.entities;

import java.io.Serializable;

import vkc.util.StringUtils;

/**
 * Document view field data bean for VKC<br> <br>
 *
 */
public class VKCDocumentViewField implements Serializable
{
  private Integer fieldId = new Integer(-1);

  private String name = "";

  private String nameKey = "";

  private boolean defaulField = false;
  
  /**
   * Get, is the default one.
   *
   * @return true, if it true
   */
  public boolean isDefaulField()
  {
    return defaulField;
  }
  
  /**
   * Get field id.
   */
  public Integer getFieldId()
  {
    return fieldId;
  }

  /**
   * Get name.
   * 
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get nameKey.
   * 
   */
  public String getNameKey()
  {
    return nameKey;
  }
  
  /**
   * Set isDefault.
   * 
   * @param bool
   */
  public void setDefaulField(boolean bool)
  {
    defaulField = bool;
  }
  
  /**
   * Set fieldId.
   *
   * @param fieldId 
   */
  public void setFieldId(Integer fieldId)
  {
    this.fieldId = fieldId;
  }
  
  /**
   * Set name.
   *
   * @param name 
   */
  public void setName(String name)
  {
    this.name = StringUtils.normalize(name);
  }
  
  /**
   * Set nameKey.
   *
   * @param nameKey 
   */
  public void setNameKey(String nameKey)
  {
    this.nameKey = StringUtils.normalize(nameKey);
  }

}
