package vkc.procoba;

import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

/**
 *  One function or project item of beans within session.
 */
public class TabInfo
{
  private Integer tabId         = null;
  private Integer tabFlag       = null;
  private Integer tabStatus    = null;
  private String  tabDescription = "";
  private String  tabLink         = "";
  private String  tabName         = "";
  private String  tabFlagLabel  = "";
  private String  tabStatusLabel  = "";
  private String  tabCreator   = "";
  private String  tabCreated   = "";

  /**
   * @return gets tabDescription
   */
  public String getTabDescription()
  {
    return tabDescription;
  }

  /**
   * @param value sets tabDescription
   */
  public void setTabDescription(String value)
  {
    tabDescription = value;
  }

  /**
   * @return gets tabId
   */
  public Integer getTabId()
  {
    return tabId;
  }

  /**
   * @param value sets tabId
   */
  public void setTabId(Integer value)
  {
    tabId = value;
  }

  public String getTabLabel()
  {
    String label = getTabName();
    if (!StringUtils.isEmpty(getTabDescription())) label += "\n\n" + getTabDescription();
    if (! StringUtils.isEmpty(getTabFlagLabel()) ) label += "\n\n" + getTabFlagLabel();
    if (! StringUtils.isEmpty(getTabStatusLabel()) ) label += "\n\n" + getTabStatusLabel();
    if (!StringUtils.isEmpty(getTabCreator())) label += "\n\n" + getTabCreator();
    if (!StringUtils.isEmpty(getTabCreated())) label += "\n" + getTabCreated();
    return label;
  }

  /**
   * @return gets tabLink
   */
  public String getTabLink()
  {
    return tabLink;
  }

  /**
   * @param value sets link
   */
  public void setTabLink(String value)
  {
    tabLink = value;
  }

  /**
   * @return gets tabName
   */
  public String getTabName()
  {
    return tabName;
  }

  /**
   * @param value sets tabName
   */
  public void setTabName(String value)
  {
    tabName = value;
  }

  public String getTabShortName()
  {
    String name = VKCStringUtils.decodeXmlEntities(getTabName());

    if (name.length() > 12)
    {
      // shorter name with '...' and reencoded to contain only entities known by xslt
      return VKCStringUtils.encodeXmlEntities(name.substring(0,11)) + "...";
    }
    else
    {
      //reencoded to contain only entities known by xslt
      return VKCStringUtils.encodeXmlEntities(name);
    }
  }

  /**
   * @return gets tabFlag
   */
  public Integer getTabFlag()
  {
    return tabFlag;
  }

  /**
   * @param value sets tabFlag
   */
  public void setTabFlag(Integer value)
  {
    tabFlag = value;
  }
  
  public Integer getTabStatus()
  {
    return tabStatus;
  }
  public void setTabStatus(Integer v)
  {
    tabStatus = v;
  }

  /**
   * @return gets tabFlagLabel
   */
  public String getTabFlagLabel()
  {
    return tabFlagLabel;
  }

  /**
   * @param value sets tabFlagLabel
   */
  public void setTabFlagLabel(String value)
  {
    tabFlagLabel = value;
  }
  
  public String getTabStatusLabel()
  {
    return tabStatusLabel;
  }
  public void setTabStatusLabel(String v)
  {
    tabStatusLabel = v;
  }

  /**
   * @return gets tabCreated
   */
  public String getTabCreated()
  {
    return tabCreated;
  }
  /**
   * @param tabCreated sets tabCreated
   */
  public void setTabCreated(String tabCreated)
  {
    this.tabCreated = tabCreated;
  }

  /**
   * @return gets tabCreator
   */
  public String getTabCreator()
  {
    return tabCreator;
  }
  /**
   * @param tabCreator sets tabCreator
   */
  public void setTabCreator(String tabCreator)
  {
    this.tabCreator = tabCreator;
  }
}
