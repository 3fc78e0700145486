/*
 * Describes one tab of the user interface: its id, name, link, flag and status with their labels,
 * and the display switches for enabled, hidden and view type. The two constants are the view type
 * ids this class defines.
 */
package vkc.view.bean;

import java.io.Serializable;

public class TabInfo implements Serializable {
	
	public static final Integer VIEWTYPEID_CLASSIC = new Integer(1);
	public static final Integer VIEWTYPEID_ALTERNATE = new Integer(2);
	
private boolean enabled = true;
private boolean hide = false;

private Integer tabId = null;
private Integer tabFlag = null;
private Integer tabStatus = null;
/**
 * New tabs start with VIEWTYPEID_CLASSIC, but the setter accepts any Integer, including values
 * other than the two constants.
 */
private Integer viewTypeId = VIEWTYPEID_CLASSIC;

private String tabDescription = "";
private String tabLink = "";
private String tabName = "";
private String tabFlagLabel = "";
private String tabStatusLabel = "";

/**
 * Stored apart from tabId and tabName; this class does not check that the value is unique.
 */
private String uniqueName = "";

public TabInfo() {
}


public String getTabDescription() {
	return tabDescription;
}

public void setTabDescription(String tabDescription) {
	this.tabDescription = tabDescription;
}

public Integer getTabId() {
	return tabId;
}

public void setTabId(Integer tabId) {
	this.tabId = tabId;
}


/**
 * The label is the description, not the tab name.
 */
public String getTabLabel() {
	return getTabDescription();
}


public String getTabLink() {
	return tabLink;
}

public void setTabLink(String tabLink) {
	this.tabLink = tabLink;
}

public String getTabName() {
	return tabName;
}

public void setTabName(String tabName) {
	this.tabName = tabName;
}


/**
 * Precondition: tabName must not be null. Names of up to 12 characters are returned unchanged, and
 * longer ones are cut to 11 characters plus "...", so a 13-character name yields 14 characters.
 */
public String getTabShortName() {
	if (getTabName().length() > 12)
		return getTabName().substring(0, 11) + "...";
	else
		return getTabName();
}


public Integer getTabFlag() {
    return tabFlag;
}


public void setTabFlag(Integer tabFlag) {
    this.tabFlag = tabFlag;
}


public Integer getTabStatus() {
    return tabStatus;
}


public void setTabStatus(Integer tabStatus) {
    this.tabStatus = tabStatus;
}


public String getTabFlagLabel() {
    return tabFlagLabel;
}


public void setTabFlagLabel(String tabFlagLabel) {
    this.tabFlagLabel = tabFlagLabel;
}


public String getTabStatusLabel() {
    return tabStatusLabel;
}


public void setTabStatusLabel(String tabStatusLabel) {
    this.tabStatusLabel = tabStatusLabel;
}


public boolean isEnabled() {
	return enabled;
}


public void setEnabled(boolean enabled) {
	this.enabled = enabled;
}


public String getUniqueName() {
	return uniqueName;
}


public void setUniqueName(String uniqueName) {
	this.uniqueName = uniqueName;
}


public Integer getViewTypeId() {
	return viewTypeId;
}


public void setViewTypeId(Integer viewTypeId) {
	this.viewTypeId = viewTypeId;
}


public boolean isHide() {
	return hide;
}


public void setHide(boolean hide) {
	this.hide = hide;
}


}
