/*
 * Holds the request-scoped state of the administration screen's tab bars and builds their contents
 * on demand from the current user's privileges. The three list getters fill their list lazily when
 * it is null or empty and return an empty, uncached list when no user is present. The main tab
 * list drives the selected-tab lookup, and the selected index in turn drives the visible-window
 * and overflow methods. Calling setViewId or reset discards the built lists, so the next getter
 * call rebuilds them.
 */
package vkc.administration.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCTabViewSerializer;
import vkc.help.form.HelpViewForm;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.WebShare;
import vkc.view.bean.TabInfo;
import vkc.view.form.BasicActionForm;

/**
 * This class is responsible for storing all data of tab view.
 */
public class TabViewForm extends BasicActionForm {
  /**
   * Number of tabs shown on each side of the selected tab, so the visible window holds at most 2 *
   * 20 + 1 = 41 tabs.
   */
  public static final int NUM_ADDITIONAL_TABS = 20;

  protected boolean reloadMainview = false;

  protected Integer lastCategoryId = new Integer(1);

  protected Integer lastFunctionalId = new Integer(-1);
  protected Integer lastProjectId = new Integer(-1);

  protected Integer selectedAddTabId = null;

  protected Integer selectedTabId = null;
  protected Integer selectedViewId = PageId.ADMINISTRATION_VIEW;
  protected Integer viewId = null;

  /**
   * Built lazily by the matching getters, and rebuilt whenever found null or empty.
   */
  protected List additionalTabInfos = new ArrayList();
  protected List systemTabInfos = new ArrayList();
  protected List tabInfos = new ArrayList();


  /**
   * This method is called by the servlet container at the beginning of the request.
   *
   * @param mapping the corresponding action mapping object
   * @param request the corresponding request object
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Restores every field to its default at the start of each request; the selected tab ids
    // become -1 here, whereas their field initializers leave them null.
    super.reset(mapping, request);

    reloadMainview = false;
    lastCategoryId = new Integer(1);
    lastFunctionalId = new Integer(-1);
    lastProjectId = new Integer(-1);
    selectedAddTabId = new Integer(-1);
    selectedTabId = new Integer(-1);
    selectedViewId = PageId.ADMINISTRATION_VIEW;
    viewId = PageId.ADMINISTRATION_VIEW;
    additionalTabInfos = new ArrayList();
    systemTabInfos = new ArrayList();
    tabInfos = new ArrayList();
  }

  public Integer getViewId() {
    return viewId;
  }

  /**
   * Changing the view discards all three cached tab lists so that the next getter call rebuilds
   * them.
   */
  public void setViewId(Integer viewId) {
    this.viewId = viewId;
    this.additionalTabInfos = new ArrayList();
    this.systemTabInfos = new ArrayList();
    this.tabInfos = new ArrayList();
  }

  public Integer getSelectedTabId() {
    return selectedTabId;
  }

  public void setSelectedTabId(Integer selectedTabId) {
    this.selectedTabId = selectedTabId;
  }

  /**
   * With no user, a fresh empty list is returned and nothing is cached. A user who qualifies for
   * no tab leaves the list empty, so it is rebuilt on every call. Otherwise the cached list is
   * returned until it is replaced or cleared.
   */
  public List getTabInfos() {

    if (getUser() == null) {
      return new ArrayList();
    }

    if (tabInfos == null || tabInfos.isEmpty()) {
      HashMap tabViews = VKCTabViewSerializer.getTabViews(getLocale(), getResources());
      tabInfos = new ArrayList();
      TabInfo tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_USERMANAGEMENT_TAB));
      // User and group management are open to full admins or to the matching dedicated admin;
      // every tab after these two requires full admin privileges.
      if (tabInfo.isEnabled() && (getUser().hasAdminPrivileges() || getUser().isDedicatedUsersAdmin())) {
        tabInfo.setTabLink("/userList.do");
        tabInfos.add(tabInfo);
      }
      tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_GROUPMANAGEMENT_TAB));
      if (tabInfo.isEnabled() && (getUser().hasAdminPrivileges() || getUser().isDedicatedGroupsAdmin())) {
        tabInfo.setTabLink("/groupList.do");
        tabInfos.add(tabInfo);
      }
      if (getUser().hasAdminPrivileges()) {
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_ACTIVEUSERS_TAB));
        if (tabInfo.isEnabled()) {
          tabInfo.setTabLink("/activeUserList.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_SENDEMAIL_TAB));
        if (tabInfo.isEnabled()) {
          tabInfo.setTabLink("/sendEmail.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_SYSTEMPARAMETERS_TAB));
        if (tabInfo.isEnabled()) {
          tabInfo.setTabLink("/systemParameters.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_SYSTEMDEFAULTS_TAB));
        if (tabInfo.isEnabled()) {
          tabInfo.setTabLink("/systemDefaults.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_SYSTEMMAINTENANCE_TAB));
        if (tabInfo.isEnabled()) {
          tabInfo.setTabLink("/systemMaintenance.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_NEWSMANAGEMENT_TAB));
        if (tabInfo.isEnabled()) {
          tabInfo.setTabLink("/newsList.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_SHOWSTATISTICS_TAB));
        // The three tabs from here on also need a system parameter that parses to a non-zero
        // integer; a missing parameter defaults to "0" and hides the tab, while a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        if (tabInfo.isEnabled() && Integer.parseInt(WebShare.getSysParameterValue("STATISTICS", "EnableStatistics", "0")) != 0) {
          tabInfo.setTabLink("/showStatistics.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_LDAP_TAB));
        if (tabInfo.isEnabled() && Integer.parseInt(WebShare.getSysParameterValue("LDAP", "EnableLdapSupport", "0")) != 0) {
          tabInfo.setTabLink("/ldapServerList.do");
          tabInfos.add(tabInfo);
        }
        tabInfo = (TabInfo) tabViews.get(new Integer(TabId.ADMIN_LICENSE_TAB));
        if (tabInfo.isEnabled() && Integer.parseInt(WebShare.getSysParameterValue("LICENSE", "EnableLicensemanagement", "0")) != 0) {
          tabInfo.setTabLink("/licenseList.do");
          tabInfos.add(tabInfo);
        }
      }
    }
    return tabInfos;
  }

  public void setTabInfos(List tabInfos) {
    // Null is replaced by an empty list, which makes getTabInfos rebuild the list on its next
    // call.
    this.tabInfos = (tabInfos != null ? tabInfos : new ArrayList());
  }

  /**
   * Scans the main tab list linearly for the tab whose id equals the selected tab id and returns
   * its position, or -1 if no tab matches. It unboxes getSelectedTabId, so a null selected id
   * throws NullPointerException.
   */
  protected int getSelectedTabIndex() {
    TabInfo ti = null;
    // find the selected tab in the tab list
    for (int i = 0; i < getTabInfos().size(); i++) {
      ti = (TabInfo) getTabInfos().get(i);
      if (ti.getTabId().intValue() == getSelectedTabId().intValue()) {
        return i;
      }
    }
    return -1;
  }

  public TabInfo getFirstTabInfo() {
    if (getTabInfos().size() > 0) {
      return (TabInfo) getTabInfos().get(0);
    }
    return null;
  }

  public TabInfo getLastTabInfo() {
    if (getTabInfos().size() > 0) {
      return (TabInfo) getTabInfos().get(getTabInfos().size() - 1);
    }
    return null;
  }

  public TabInfo getFirstLeftInvisibleTabInfo() {
    if (getHasMoreLeftSideTabs()) {
      // Returns the tab at selected index minus 19; with the selected tab at index 25 this is the
      // tab at index 6.
      return (TabInfo) getTabInfos().get(getSelectedTabIndex() - NUM_ADDITIONAL_TABS + 1);
    }
    return null;
  }

  public TabInfo getFirstRightInvisibleTabInfo() {
    if (getHasMoreRightSideTabs()) {
      // Returns the tab at selected index plus 19; with the selected tab at index 10 this is the
      // tab at index 29.
      return (TabInfo) getTabInfos().get(getSelectedTabIndex() + NUM_ADDITIONAL_TABS - 1);
    }
    return null;
  }

  public boolean getHasMoreLeftSideTabs() {
    int selectedTabIndex = getSelectedTabIndex();
    if (selectedTabIndex < 0) {
      return false;
    }

    // True only from index 21 upward, because the check is a strict > 0. At index 21 the window
    // starts at 1, which leaves tab 0 outside it.
    if (selectedTabIndex - NUM_ADDITIONAL_TABS > 0) {
      return true;
    }

    return false;
  }

  public boolean getHasMoreRightSideTabs() {
    int selectedTabIndex = getSelectedTabIndex();
    if (selectedTabIndex < 0) {
      return false;
    }
    // True when tabs exist beyond selected index + 20. With 50 tabs and the selected tab at index
    // 10, 50 > 31 gives true.
    if (getTabInfos().size() > (selectedTabIndex + NUM_ADDITIONAL_TABS + 1)) {
      return true;
    }
    return false;
  }

  /**
   * Lists of up to 41 tabs are returned whole. Longer lists are cut to the selected index ±20, and
   * the window is shifted right when it would start before 0.
   */
  public List getVisibleTabInfos() {
    List tabInfos = getTabInfos();
    if (tabInfos.size() <= 2 * NUM_ADDITIONAL_TABS + 1) {
      return tabInfos;
    } else {
      List visibleTabInfos = new ArrayList();
      int selectedTabIndex = getSelectedTabIndex();
      int startIndex = selectedTabIndex - NUM_ADDITIONAL_TABS;
      int endIndex = selectedTabIndex + NUM_ADDITIONAL_TABS;
      if (startIndex < 0) {
        // Example with 50 tabs and the selected tab at index 5: the start is -15, so the end grows
        // from 25 to 40 and the start becomes 0, which yields tabs 0 to 40. An unmatched selection
        // (-1) also yields tabs 0 to 40.
        endIndex = endIndex - startIndex;
        startIndex = 0;
      }
      if (endIndex >= tabInfos.size()) {
        // The end is clamped but the start is not moved back. With 50 tabs and the selected tab at
        // 45, the window runs from 25 to 49, which is only 25 tabs.
        endIndex = tabInfos.size() - 1;
      }
      for (int i = startIndex; i <= endIndex; i++) {
        visibleTabInfos.add(tabInfos.get(i));
      }
      return visibleTabInfos;
    }
  }

  public Integer getSelectedViewId() {
    return selectedViewId;
  }

  public void setSelectedViewId(Integer selectedViewId) {
    this.selectedViewId = selectedViewId;
  }

  public boolean isReloadMainview() {
    return reloadMainview;
  }

  public void setReloadMainview(boolean reloadMainview) {
    this.reloadMainview = reloadMainview;
  }

  /**
   * Picks the link of the first main tab the user can see: user management, then group management,
   * or an empty string when neither applies. getUser must not be null here.
   */
  public String getReloadPath() {
    if (getUser().hasAdminPrivileges() || getUser().isDedicatedUsersAdmin()) {
      return "/userList.do";
    } else if (getUser().isDedicatedGroupsAdmin()) {
      return "/groupList.do";
    } else {
      return "";
    }
  }

  /**
   * Same lazy, user-guarded caching as getTabInfos, but the list holds at most the help tab. Its
   * link carries the help form's admin view id, and its description is taken from the message
   * resources.
   */
  public List getAdditionalTabInfos() {

    if (getUser() == null) {
      return new ArrayList();
    }

    if (additionalTabInfos == null || additionalTabInfos.isEmpty()) {
      HashMap tabViews = VKCTabViewSerializer.getTabViews(getLocale(), getResources());
      additionalTabInfos = new ArrayList();
      TabInfo tabInfo = (TabInfo) tabViews.get(new Integer(TabId.HELP_TAB));
      if (tabInfo.isEnabled()) {
        tabInfo.setTabLink("/helpView.do?viewId=" + HelpViewForm.ADMIN_VIEW);
        tabInfo.setTabDescription(getResources().getMessage(getLocale(), "vkc.open.help"));
        additionalTabInfos.add(tabInfo);
      }
    }

    return additionalTabInfos;
  }

  public void setAdditionalTabInfos(List additionalTabInfos) {
    // Null is replaced by an empty list, so the next getAdditionalTabInfos call rebuilds it.
    this.additionalTabInfos = (additionalTabInfos != null ? additionalTabInfos : new ArrayList());
  }

  public Integer getSelectedAddTabId() {
    return selectedAddTabId;
  }

  public void setSelectedAddTabId(Integer selectedAddTabId) {
    this.selectedAddTabId = selectedAddTabId;
  }

  /**
   * Unlike the main tabs, these entries are new TabInfo objects whose ids are PageId view ids,
   * with names and descriptions from the message resources. The list is cached by the same lazy,
   * user-guarded rule.
   */
  public List getSystemTabInfos() {

    if (getUser() == null) {
      return new ArrayList();
    }

    if (systemTabInfos == null || systemTabInfos.isEmpty()) {
      systemTabInfos = new ArrayList();
      TabInfo tabInfo = null;

      //if 'system switch view type' is allowed by user group
      if (getUser().isAllowManageSystemViewType()) {
        //display categoryView
        tabInfo = new TabInfo();
        tabInfo.setTabId(PageId.CATEGORY_VIEW);
        tabInfo.setTabName(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview"));
        tabInfo.setTabDescription(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview.switch"));
        systemTabInfos.add(tabInfo);
        //if project management is enabled
        if (VKCSysParameterSerializer.isProjectManagementEnabled()) {
          //display projectView
          tabInfo = new TabInfo();
          tabInfo.setTabId(PageId.PROJECT_VIEW);
          tabInfo.setTabName(getResources().getMessage(getLocale(), "projectview"));
          tabInfo.setTabDescription(getResources().getMessage(getLocale(), "projectview.switch"));
          systemTabInfos.add(tabInfo);
          //display functionalView
          tabInfo = new TabInfo();
          tabInfo.setTabId(PageId.FUNCTIONAL_VIEW);
          tabInfo.setTabName(getResources().getMessage(getLocale(), "functionview"));
          tabInfo.setTabDescription(getResources().getMessage(getLocale(), "functionview.switch"));
          systemTabInfos.add(tabInfo);
        }
      }
      //'system switch view type' is not allowed by user group, display current view type
      else {
        // Otherwise only the user's current view type is offered. A project or functional view
        // type yields both the project and functional tabs, but only while project management is
        // enabled. Any other view type adds nothing in this branch.
        if (PageId.CATEGORY_VIEW.equals(getUser().getSystemViewTypeId())) {
          //display categoryView
          tabInfo = new TabInfo();
          tabInfo.setTabId(PageId.CATEGORY_VIEW);
          tabInfo.setTabName(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview"));
          tabInfo.setTabDescription(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview.switch"));
          systemTabInfos.add(tabInfo);
        } else if ((PageId.PROJECT_VIEW.equals(getUser().getSystemViewTypeId()) || PageId.FUNCTIONAL_VIEW.equals(getUser().getSystemViewTypeId())) &&
                VKCSysParameterSerializer.isProjectManagementEnabled()) {
          //display projectView
          tabInfo = new TabInfo();
          tabInfo.setTabId(PageId.PROJECT_VIEW);
          tabInfo.setTabName(getResources().getMessage(getLocale(), "projectview"));
          tabInfo.setTabDescription(getResources().getMessage(getLocale(), "projectview.switch"));
          systemTabInfos.add(tabInfo);
          //display functionalView
          tabInfo = new TabInfo();
          tabInfo.setTabId(PageId.FUNCTIONAL_VIEW);
          tabInfo.setTabName(getResources().getMessage(getLocale(), "functionview"));
          tabInfo.setTabDescription(getResources().getMessage(getLocale(), "functionview.switch"));
          systemTabInfos.add(tabInfo);
        }
      }
      //if dedicated admin or admin is logged in, display admin tab
      if (getUser().hasAdminPrivileges() || getUser().isDedicatedAdmin()) {
        tabInfo = new TabInfo();
        tabInfo.setTabId(PageId.ADMINISTRATION_VIEW);
        tabInfo.setTabName(getResources().getMessage(getLocale(), "vkc.systemviewtype.adminview"));
        tabInfo.setTabDescription(getResources().getMessage(getLocale(), "vkc.systemviewtype.adminview.switch"));
        systemTabInfos.add(tabInfo);
      }
    }
    return systemTabInfos;
  }

  public void setSystemTabInfos(List systemTabInfos) {
    // Null is replaced by an empty list, so the next getSystemTabInfos call rebuilds it.
    this.systemTabInfos = (systemTabInfos != null ? systemTabInfos : new ArrayList());
  }

  public Integer getLastFunctionalId() {
    return lastFunctionalId;
  }

  public void setLastFunctionalId(Integer lastFunctionalId) {
    this.lastFunctionalId = lastFunctionalId;
  }

  public Integer getLastProjectId() {
    return lastProjectId;
  }

  public void setLastProjectId(Integer lastProjectId) {
    this.lastProjectId = lastProjectId;
  }

  public Integer getLastCategoryId() {
    return lastCategoryId;
  }

  public void setLastCategoryId(Integer lastCategoryId) {
    this.lastCategoryId = lastCategoryId;
  }
}
