/*
 * Holds the tab-bar state of the project and functional views as a Struts form and builds the tab
 * lists a page renders from it. getTabInfos fills the main tabs from the user's projects or
 * functional categories, depending on viewId. getAdditionalTabInfos and getSystemTabInfos add the
 * profile/help tabs and the view-switch tabs. getVisibleTabInfos and the left/right helpers cut a
 * window of tabs around the selected one. Each list is cached in a field and rebuilt whenever it
 * is null or empty. reset and setViewId clear those caches. Every list getter returns an empty
 * list when there is no user.
 */
package vkc.procoba;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUserFunctionalHistory;
import vkc.db.entities.VKCUserProjectHistory;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCTabViewSerializer;
import vkc.db.serializer.VKCUserFunctionalHistorySerializer;
import vkc.db.serializer.VKCUserProjectHistorySerializer;
import vkc.exception.DBException;
import vkc.help.form.HelpViewForm;
import vkc.procoba.function.FunctionalViewInfo;
import vkc.procoba.function.FunctionalViewUtils;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.WebShare;
import vkc.view.bean.ProjectInfo;
import vkc.view.form.BasicActionForm;
import vkc.view.form.SysLinkForm;

public class TabViewForm extends BasicActionForm
{
  /**
   * Number of tabs kept on each side of the selected tab, so the visible window holds at most 1 +
   * 2 * 2 = 5 tabs.
   */
  public static final int NUM_ADDITIONAL_TABS = 2;

  /**
   * Arrives from the request parameter of the create-new-project tab link; it counts only together
   * with a selected tab id equal to the project management root id.
   */
  protected boolean newProjectTabSelected = false;
  protected boolean reloadMainview = false;
  
  /**
   * These three ids are appended to every generated tab link, so their current values travel into
   * the next request.
   */
  protected Integer lastCategoryId = new Integer(1);
  protected Integer lastFunctionalId = new Integer(-1);
  protected Integer lastProjectId = new Integer(-1);
  
  /**
   * Starts as null here, but reset sets it to -1.
   */
  protected Integer  selectedAddTabId = null;

  // Id of the currently selected tab
  protected Integer  selectedTabId = WebShare.getCategorySettings().getProjectManagementRootId();

    // Id of the currently selected view
  protected Integer  selectedViewId = PageId.PROJECT_VIEW;
  
  // Id of the current view (project or functional)
  protected Integer  viewId = null;

  /**
   * An empty list means "not loaded": the getters rebuild a list whenever they find it null or
   * empty.
   */
  protected List additionalTabInfos = new ArrayList();
  protected List systemTabInfos = new ArrayList();
  
  protected List tabInfos = new ArrayList(); 
  
  /**
   * Null means "not fetched yet"; once fetched, an empty history is kept and not queried again.
   */
  protected List mostRecentProjects = null;
  protected List mostRecentFunctionals = null;
  
  /**
   * reset the form properties
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {     
    // Brings every field back to its default and drops all cached lists. Unlike the field
    // initializer, which leaves viewId null, reset sets viewId to the project view.
    super.reset(mapping, request);
    
    this.newProjectTabSelected = false;
    this.reloadMainview = false;
    
    this.lastCategoryId = new Integer(1);
    this.lastFunctionalId = new Integer(-1);
    this.lastProjectId = new Integer(-1);

    this.selectedAddTabId = new Integer(-1);
    this.selectedTabId = WebShare.getCategorySettings().getProjectManagementRootId();
    this.selectedViewId = PageId.PROJECT_VIEW;
    this.viewId = PageId.PROJECT_VIEW;

    this.additionalTabInfos = new ArrayList();
    this.systemTabInfos = new ArrayList();    
    this.tabInfos = new ArrayList();
    this.mostRecentProjects = null;
    this.mostRecentFunctionals = null;
  }

  public Integer getViewId() { return this.viewId; }
  /**
   * Clearing the three caches makes the next getter rebuild them for the new view rather than
   * serve tabs built for the old one.
   */
  public void setViewId(Integer viewId)
  {
    this.viewId = viewId;
    
    // reset tab infos
    this.additionalTabInfos = new ArrayList();
    this.systemTabInfos = new ArrayList();
    this.tabInfos = new ArrayList();
  }

  public Integer getSelectedTabId() { return selectedTabId; }
  public void setSelectedTabId(Integer selectedTabId) { this.selectedTabId = selectedTabId; }    

  /**
   * Calling equals on the constant makes a null viewId yield false instead of failing.
   */
  public boolean isProjectViewSelected() { return PageId.PROJECT_VIEW.equals(getViewId()); }
  public boolean isFunctionalViewSelected() { return PageId.FUNCTIONAL_VIEW.equals(getViewId()); }
  
  /**
   * Keeps the order of the user's history. For each history entry it searches the tab list
   * linearly and takes the first tab whose id matches. Entries with no matching tab are skipped,
   * and a view that is neither project nor functional gives an empty list.
   */
  public List getMostRecentTabInfos() throws DBException
  {
	  if(this.getUser() == null)
	  {
		  return new ArrayList();
	  }
	  List mostRecentTabInfos = new ArrayList();
	  if(this.isFunctionalViewSelected())
	  {
		  // getMostRecentFunctionals loads the history on its first call, so this loop may trigger
		  // the database read.
		  for(int i = 0; i < this.getMostRecentFunctionals().size(); i++)
		  {
			  VKCUserFunctionalHistory ufh = (VKCUserFunctionalHistory)
			  this.getMostRecentFunctionals().get(i);
			  for(int j = 0; j < this.getTabInfos().size(); j++)
			  {
				  TabInfo tabInfo = (TabInfo)this.getTabInfos().get(j);
				  if(tabInfo.getTabId().equals(ufh.getFunctionalId()))
				  {
					  mostRecentTabInfos.add(tabInfo);
					  break;
				  }
			  }
		  }
	  }
	  else if(this.isProjectViewSelected())
	  {
		  for(int i = 0; i < this.getMostRecentProjects().size(); i++)
		  {
			  VKCUserProjectHistory uph = (VKCUserProjectHistory)
			  this.getMostRecentProjects().get(i);
			  for(int j = 0; j < this.getTabInfos().size(); j++)
			  {
				  TabInfo tabInfo = (TabInfo)this.getTabInfos().get(j);
				  if(tabInfo.getTabId().equals(uph.getProjectId()))
				  {
					  mostRecentTabInfos.add(tabInfo);
					  break;
				  }
			  }
		  }
	  }
	  return mostRecentTabInfos;
  }
  /**
   * Builds one TabInfo per project (project view) or per functional category (functional view), in
   * the order the source list gives them.
   */
  public List getTabInfos() throws DBException
  {
    if(this.getUser() == null)
    {
    	return new ArrayList();
    }
    // Because an empty list means "not loaded", a user with no projects causes a fresh lookup on
    // every call.
    if(this.tabInfos == null || this.tabInfos.isEmpty())
    {
    	// reload tab infos
    	tabInfos = new ArrayList();
      if(isProjectViewSelected())
      {
        List projectInfos = getUser().getProjectInfos();
        Iterator iter = projectInfos.iterator();
        while(iter.hasNext())
        {
          ProjectInfo info = (ProjectInfo)iter.next();
          TabInfo tabInfo = new TabInfo();
          tabInfo.setTabId(info.getId());
          tabInfo.setTabName(info.getName());
          tabInfo.setTabDescription(info.getDescription());
          
          // For a project tab, lastProjectId is set to the project's own id, so clicking the tab
          // records it as the last project. The other two last ids are passed on unchanged.
          String tabLink = "/procobaTab.do"
              + "?" + "viewId" + "=" + PageId.PROJECT_VIEW 
              + "&" + "selectedTabId" + "=" + info.getId() 
              + "&" + "selectedViewId" +"=" + PageId.PROJECT_VIEW
              + "&" + "reloadMainview" + "=" + true
              + "&" + "lastCategoryId" + "=" + this.getLastCategoryId()
              + "&" + "lastFunctionalId" + "=" + this.getLastFunctionalId()
              + "&" + "lastProjectId" + "=" + info.getId();
          tabInfo.setTabLink(tabLink);
          tabInfo.setTabFlag(info.getProjectflag());
          tabInfo.setTabStatus(info.getProjectstatus());
          // Builds the label from a localized prefix followed by the localized name of the flag. A
          // flag that matches none of the five constants leaves only the prefix, as in "Flag: ".
          String s = getResources().getMessage(getLocale(), "project.label.flag") + ": ";
          if (tabInfo.getTabFlag().equals(VKCCategory.FLAG_CLOSED))
          {
            s += getResources().getMessage(getLocale(), "project.label.flag.closed");
          }
          else if (tabInfo.getTabFlag().equals(VKCCategory.FLAG_CREATED))
          {
            s += getResources().getMessage(getLocale(), "project.label.flag.created");
          }
          else if (tabInfo.getTabFlag().equals(VKCCategory.FLAG_ACTIVE))
          {
            s += getResources().getMessage(getLocale(), "project.label.flag.active");
          }
          else if (tabInfo.getTabFlag().equals(VKCCategory.FLAG_ARCHIVED))
          {
            s += getResources().getMessage(getLocale(), "project.label.flag.archived");
          }
          else if (tabInfo.getTabFlag().equals(VKCCategory.FLAG_DELETED))
          {
            s += getResources().getMessage(getLocale(), "project.label.flag.deleted");
          }
          tabInfo.setTabFlagLabel(s);
          // Only the localized prefixes are stored as creator and created; no creator name or date
          // is added here.
          String creator = getResources().getMessage(getLocale(), "project.label.creator") + ": ";
          tabInfo.setTabCreator(creator);
          String created = getResources().getMessage(getLocale(), "project.label.created") + ": ";
          tabInfo.setTabCreated(created);

          tabInfos.add(tabInfo);
        }
      }  
      else if(isFunctionalViewSelected())
      {
        // Functional tabs take their id from the category id and get only a name and a link, with
        // no description, flag or status.
        List functionInfos = FunctionalViewUtils.getFunctionalViewInfos(getUser());
        Iterator iter = functionInfos.iterator();
        while(iter.hasNext())
        {
        	FunctionalViewInfo info = (FunctionalViewInfo)iter.next();
        	TabInfo tabInfo = new TabInfo();
        	tabInfo.setTabName(info.getName());
        	tabInfo.setTabId(info.getCategoryId());
          
         	// Unlike project links, this link passes lastProjectId through unchanged.
         	String tabLink = "/procobaTab.do"
                + "?" + "viewId" + "=" + PageId.FUNCTIONAL_VIEW 
                + "&" + "selectedTabId" + "=" + info.getCategoryId() 
                + "&" + "selectedViewId" +"=" + PageId.FUNCTIONAL_VIEW
                + "&" + "reloadMainview" + "=" + true
                + "&" + "lastCategoryId" + "=" + this.getLastCategoryId()
                + "&" + "lastFunctionalId" + "=" + this.getLastFunctionalId()
                + "&" + "lastProjectId" + "=" + this.getLastProjectId();
            tabInfo.setTabLink(tabLink);
        	
        	tabInfos.add(tabInfo);
        }
      }
    }
    return tabInfos;
  }
  
  public void setTabInfos(List tabInfos)
  {
    // Passing null stores an empty list, which the getter then treats as "reload".
    this.tabInfos = (tabInfos != null ? tabInfos : new ArrayList());
  }
  
  /**
   * Compares int values, so two different Integer objects holding the same id still match. Returns
   * -1 when the selected id is not in the list.
   */
  protected int getSelectedTabIndex() throws DBException
  {
    for(int i=0; i<getTabInfos().size(); i++)
    {
      TabInfo info = (TabInfo)getTabInfos().get(i);
      if(info.getTabId().intValue() == getSelectedTabId().intValue())
        return i;
    }
    return -1;
  }
  
  public TabInfo getFirstTabInfo() throws DBException
  {
    if(getTabInfos().size() > 0)
    {
      return (TabInfo)getTabInfos().get(0);
    }
    return null;
  }
  
  public TabInfo getLastTabInfo() throws DBException
  {
    if(getTabInfos().size() > 0)
    {
      return (TabInfo)getTabInfos().get(getTabInfos().size()-1);
    }
    return null;
  }
  
  public TabInfo getFirstLeftInvisibleTabInfo() throws DBException
  {
    // Called only when getHasMoreLeftSideTabs holds, which needs a selected index of at least 3. A
    // selected index of 5, for example, returns the tab at 5 - 2 + 1 = 4.
    if(getHasMoreLeftSideTabs())
      return (TabInfo)getTabInfos().get(getSelectedTabIndex()-NUM_ADDITIONAL_TABS+1);
    return null;
  }
  
  public TabInfo getFirstRightInvisibleTabInfo() throws DBException
  {
    // In range because getHasMoreRightSideTabs needs size > index + 3. For example, with index 4
    // this returns the tab at 4 + 2 - 1 = 5.
    if(getHasMoreRightSideTabs())
      return (TabInfo)getTabInfos().get(getSelectedTabIndex()+NUM_ADDITIONAL_TABS-1);
    return null;
  }
  
  public boolean getHasMoreLeftSideTabs() throws DBException
  {
    int tabIndex = getSelectedTabIndex();
    if(tabIndex < 0)
      return false;
    // True when the window, which starts at index - 2, starts after index 0. For example, index 3
    // gives 1 > 0, so tab 0 is hidden.
    if(tabIndex - NUM_ADDITIONAL_TABS > 0)
      return true;
    return false;
  }
  
  public boolean getHasMoreRightSideTabs() throws DBException
  {
    int tabIndex = getSelectedTabIndex();
    if(tabIndex < 0)
      return false;
    // True when a tab exists past the window end at index + 2. For example, 10 tabs with index 6
    // gives 10 > 9, so tab 9 is hidden.
    if(getTabInfos().size() > tabIndex + NUM_ADDITIONAL_TABS + 1)
      return true;
    return false;
  }
  
  public List getVisibleTabInfos() throws DBException
  {
    List tabInfos = getTabInfos();
    // Five tabs or fewer all fit in the window, so the whole list is returned as it is.
    if(tabInfos.size() <= (1 + NUM_ADDITIONAL_TABS * 2))
      return tabInfos;
    List visibleTabInfos = new ArrayList();
    int selectedIndex = getSelectedTabIndex();
    // Takes the selected index plus and minus two. A negative start moves the whole window right.
    // With 8 tabs and index 1, start -1 and end 3 become 0 and 4. With index -1 (not found), the
    // result is the first five tabs. The end is only clamped, so index 7 of 8 gives just tabs 5 to
    // 7.
    int startIndex = selectedIndex - NUM_ADDITIONAL_TABS;
    int endIndex = selectedIndex + NUM_ADDITIONAL_TABS;
    if(startIndex < 0)
    {
      endIndex -= startIndex;
      startIndex = 0;
    }
    if(endIndex >= tabInfos.size())
      endIndex = tabInfos.size()-1;
    
    for(int i=startIndex; i<=endIndex; i++)
      visibleTabInfos.add(tabInfos.get(i));
    
    return visibleTabInfos;
  }
  
  /**
   * The object id is always 1, the same value as the lastCategoryId default.
   */
  public HashMap getRootCategoryLinkParams()
  {
    HashMap params = new HashMap();
    params.put("linkType", "categoryLink");
    params.put("objectId", new Integer(1));
    return params;
  }
  
  public String getRootCategoryLink()
  {
    return SysLinkForm.getCategorySysLink(new Integer(1), null);
  }
  
  /**
   * Link to the category creation action. The project management root serves as target, sub-target
   * and parent, validation is off, the parent ACL is copied, and the current view is passed as
   * source page.
   */
  public String getCreateNewProjectTabLink()
  {
    Integer rootId = WebShare.getCategorySettings().getProjectManagementRootId();
    String actionName = "/createCategory.do";
    String sourcePageIdParam = "sourcePageId" + "=" + getViewId();
    String targetIdParam = "targetId" + "=" + rootId;
    String subTargetIdParam = "subTargetId" + "=" + rootId;
    String parentCategoryIdParam = "parentCategoryId" + "=" + rootId;
    String validateParam = "validate" + "=false";
    String copyParentAclParam = "copyParentAcl" + "=true";
    return actionName + "?" + sourcePageIdParam + "&" + targetIdParam + "&" + subTargetIdParam + "&" + parentCategoryIdParam + "&" + validateParam + "&" + copyParentAclParam;
  }
  
  /**
   * A pseudo-tab with an empty name whose id is the project management root id. Its link sets
   * newProjectTabSelected and ignoreTabviewLoad, which lets isCreateNewProjectTabSelected
   * recognize it.
   */
  public TabInfo getCreateNewProjectTabInfo()
  {
    Integer rootId = WebShare.getCategorySettings().getProjectManagementRootId();
    TabInfo tabInfo = new TabInfo();
    tabInfo.setTabName("");
    tabInfo.setTabId(rootId);
    
    String tabLink = "/procobaTab.do"
            + "?" + "viewId" + "=" + getViewId() 
            + "&" + "selectedTabId" + "=" + rootId 
            + "&" + "selectedViewId" +"=" + getViewId()
            + "&" + "reloadMainview" + "=" + true 
            + "&" + "newProjectTabSelected" + "=" + true 
            + "&" + "ignoreTabviewLoad" + "=" + true
            + "&" + "lastCategoryId" + "=" + this.getLastCategoryId()
            + "&" + "lastFunctionalId" + "=" + this.getLastFunctionalId()
            + "&" + "lastProjectId" + "=" + this.getLastProjectId();
    tabInfo.setTabLink(tabLink);
    return tabInfo;
  }
  
  public boolean isCreateNewProjectTabSelected()
  {
    Integer rootId = WebShare.getCategorySettings().getProjectManagementRootId();
    // Both tests are needed: the default selectedTabId is also the root id, so the id alone would
    // report this tab as selected in the initial state.
    if(getSelectedTabId().equals(rootId) && isNewProjectTabSelected())
      return true;
    return false;
  }

  public Integer getSelectedViewId() { return selectedViewId; }
  public void setSelectedViewId(Integer selectedViewId) { this.selectedViewId = selectedViewId; }

  public boolean getAllowCreateNewProjectTab() throws DBException
  {
    Integer projectManagementRootId = WebShare.getCategorySettings().getProjectManagementRootId();
    VKCAcl acl = VKCAclSerializer.getAclByCategoryId(projectManagementRootId);
    // Checks the 'C' permission of the current user against the ACL of the project management root
    // category.
    if(PermissionManager.hasPermission(acl, getUser(), 'C'))
    {
      return true;
    }
    return false;
  }
  
  public boolean isReloadMainview() { return reloadMainview; }
  public void setReloadMainview(boolean reloadMainview) { this.reloadMainview = reloadMainview; }

  /**
   * The profile tab needs to be enabled and the user not a guest; the help tab needs only to be
   * enabled. If neither qualifies, the empty result is rebuilt on every call.
   */
  public List getAdditionalTabInfos() 
  {
    if(this.getUser() == null)
    {
    	return new ArrayList();
    }
    if(additionalTabInfos == null || additionalTabInfos.isEmpty()) 
    {
      // reload additional tab infos
      HashMap tabViews = VKCTabViewSerializer.getTabViews(getLocale(), getResources());
      additionalTabInfos = new ArrayList();
      
      vkc.view.bean.TabInfo tabInfo = null;
      // The beans taken from the tab view map get their link and description set directly on them.
      tabInfo = (vkc.view.bean.TabInfo)tabViews.get(new Integer(TabId.PROFILE_TAB));
      if(tabInfo.isEnabled() && !getUser().isGuestUser())
      {
        tabInfo.setTabLink("/userProfile.do?initialize=true");
        additionalTabInfos.add(tabInfo);
      }
      tabInfo = (vkc.view.bean.TabInfo)tabViews.get(new Integer(TabId.HELP_TAB));
      if(tabInfo.isEnabled())
      {
        tabInfo.setTabLink("/helpView.do?viewId=" + HelpViewForm.PROCOBA_VIEW);
        tabInfo.setTabDescription(getResources().getMessage(getLocale(), "vkc.open.help"));
        additionalTabInfos.add(tabInfo);
      }
    }
    return additionalTabInfos;
  }
  public void setAdditionalTabInfos(List additionalTabInfos) { this.additionalTabInfos = (additionalTabInfos != null ? additionalTabInfos : new ArrayList()); }

  public Integer getSelectedAddTabId() { return selectedAddTabId; }
  public void setSelectedAddTabId(Integer selectedAddTabId) { this.selectedAddTabId = selectedAddTabId; }  
  
  /**
   * The order is category view (only with system view type management rights), project view,
   * functional view, then administration (admin privileges or dedicated admin). The project and
   * functional entries are always added, so once a user exists the cache never stays empty.
   */
  public List getSystemTabInfos()
  {
	  if(this.getUser() == null)
	  {
		  return new ArrayList();
	  }
	  if(systemTabInfos == null || systemTabInfos.isEmpty())
	  {
		  // reload tab infos
		  this.systemTabInfos = new ArrayList();
		  vkc.view.bean.TabInfo info = null;

		  if(getUser().isAllowManageSystemViewType())
		  {
			  info = new vkc.view.bean.TabInfo();
			  info.setTabId(PageId.CATEGORY_VIEW);
			  info.setTabName(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview"));
          	  info.setTabDescription(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview.switch"));
			  this.systemTabInfos.add(info);
		  }
		  info = new vkc.view.bean.TabInfo();
		  info.setTabId(PageId.PROJECT_VIEW);
		  info.setTabName(getResources().getMessage(getLocale(), "projectview"));
          info.setTabDescription(getResources().getMessage(getLocale(), "projectview.switch"));
		  this.systemTabInfos.add(info);
      
		  info = new vkc.view.bean.TabInfo();
		  info.setTabId(PageId.FUNCTIONAL_VIEW);
		  info.setTabName(getResources().getMessage(getLocale(), "functionview"));
          info.setTabDescription(getResources().getMessage(getLocale(), "functionview.switch"));
		  this.systemTabInfos.add(info);
 
		  if(getUser().hasAdminPrivileges() || getUser().isDedicatedAdmin())
		  {
			  info = new vkc.view.bean.TabInfo();
			  info.setTabId(PageId.ADMINISTRATION_VIEW);
			  info.setTabName(getResources().getMessage(getLocale(), "vkc.systemviewtype.adminview"));
	          info.setTabDescription(getResources().getMessage(getLocale(), "vkc.systemviewtype.adminview.switch"));
			  this.systemTabInfos.add(info);
		  }
	  }
	  return this.systemTabInfos;
  }
  
  public void setSystemTabInfos(List systemTabInfos)
  {
	  this.systemTabInfos = (systemTabInfos != null ? systemTabInfos : new ArrayList());
  }

  public Integer getLastFunctionalId() {
	  return this.lastFunctionalId;
  }

  public void setLastFunctionalId(Integer lastFunctionalId) {
	  this.lastFunctionalId = lastFunctionalId;
  }

  public Integer getLastProjectId() {
	  return this.lastProjectId;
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

  
public boolean isNewProjectTabSelected() {
	return newProjectTabSelected;
}

  
public void setNewProjectTabSelected(boolean newProjectTabSelected) {
	this.newProjectTabSelected = newProjectTabSelected;
}

  /**
   * Reads at most 5 history entries for the current user. This needs a user, and
   * getMostRecentTabInfos checks for one before calling.
   */
  public List getMostRecentFunctionals() throws DBException
  {
	  if(this.mostRecentFunctionals == null)
	  {
		  this.mostRecentFunctionals = 
			  VKCUserFunctionalHistorySerializer.retrieveHistoryInfos(getUser().getUserId(), 5);
	  }
	  return this.mostRecentFunctionals;
  }
  
  /**
   * Same lazy load as the functional history, limited to 5 project entries and cached until reset.
   */
  public List getMostRecentProjects() throws DBException
  {
	  if(this.mostRecentProjects == null)
	  {
		  this.mostRecentProjects = 
			  VKCUserProjectHistorySerializer.retrieveHistoryInfos(getUser().getUserId(), 5);
	  }
	  return this.mostRecentProjects;
  }

}
