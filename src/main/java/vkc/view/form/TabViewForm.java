/*
 * Holds the navigation state for the main view: the last category, project and functional ids, the
 * selected tab, view and additional tab, and three cached tab lists. Each list getter builds its
 * list on first use from the user's permissions and system settings (the main and additional lists
 * also from VKCTabViewSerializer), and reuses it while it is non-empty. reset, setViewId and the
 * list setters empty the caches, so the next getter call rebuilds them for the current user.
 * getSelectedTabIndex maps selectedTabId to a position in the main list; the left and right
 * helpers and getVisibleTabInfos use that position to show a window of NUM_ADDITIONAL_TABS tabs on
 * each side of the selected one.
 */
package vkc.view.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCTabViewSerializer;
import vkc.exception.DBException;
import vkc.help.form.HelpViewForm;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.WebShare;
import vkc.view.bean.TabInfo;

public class TabViewForm extends BasicActionForm {

    /**
     * Tabs shown on each side of the selected tab; with 20, lists of up to 2*20+1 = 41 tabs are
     * shown whole.
     */
    public static final int NUM_ADDITIONAL_TABS = 20;

    protected boolean reloadMainview = false;
    // ids
    protected Integer lastCategoryId = new Integer(1);
    /**
     * reset restores these same defaults: 1 for the category, and -1 for the functional and
     * project ids.
     */
    protected Integer lastFunctionalId = new Integer(-1);
    protected Integer lastProjectId = new Integer(-1);

    /**
     * reset sets both tab selections to -1, which matches no tab, so getSelectedTabIndex returns
     * -1 until a real id is set.
     */
    protected Integer selectedAddTabId = null;
    protected Integer selectedTabId = null;
    protected Integer selectedViewId = PageId.CATEGORY_VIEW;

    /**
     * Changing the view through setViewId discards all three cached tab lists.
     */
    protected Integer viewId = null;
    // additional tab information
    protected List additionalTabInfos = new ArrayList();
    // system tab information
    protected List systemTabInfos = new ArrayList();
    // tab information
    protected List tabInfos = new ArrayList();

    /**
     * Restores every default and empties all three caches, so each list is rebuilt on its next
     * request for whoever is logged in then.
     */
    public void reset(final ActionMapping mapping, final HttpServletRequest request) {
        super.reset(mapping, request);
        reloadMainview = false;
        lastCategoryId = new Integer(1);
        lastFunctionalId = new Integer(-1);
        lastProjectId = new Integer(-1);
        selectedAddTabId = new Integer(-1);
        selectedTabId = new Integer(-1);
        selectedViewId = PageId.CATEGORY_VIEW;
        viewId = PageId.CATEGORY_VIEW;
        additionalTabInfos = new ArrayList();
        systemTabInfos = new ArrayList();
        tabInfos = new ArrayList();
    }

    public Integer getViewId() {
        return viewId;
    }

    /**
     * The lists depend on the active view, so they are emptied here and rebuilt lazily by their
     * getters.
     */
    public void setViewId(final Integer viewId) {
        this.viewId = viewId;
        // reset additional, system and main tabs
        additionalTabInfos = new ArrayList();
        systemTabInfos = new ArrayList();
        tabInfos = new ArrayList();
    }


    public Integer getSelectedTabId() {
        return selectedTabId;
    }

    public void setSelectedTabId(final Integer tabId) {
        this.selectedTabId = tabId;
    }

    /**
     * With no user, a fresh empty list is returned and nothing is cached. Otherwise the list is
     * built only while the cache is empty, in a fixed order: document, workflow, trash, favorites,
     * history, latest additions, bestseller, search, messenger, news, license. If no tab
     * qualifies, the list stays empty and is rebuilt on every call.
     */
    public List getTabInfos() {
        if (getUser() == null) {
            return new ArrayList();
        }
        if ((tabInfos == null) || (tabInfos.isEmpty())) {
            final HashMap tabViews = VKCTabViewSerializer.getTabViews(getLocale(), getResources());
            tabInfos = new ArrayList();
            TabInfo tabInfo = (TabInfo) tabViews.get(new Integer(TabId.DOCUMENT_TAB));
            if (tabInfo.isEnabled()) {
                // The link holds lastCategoryId as it is when the list is built; a later
                // setLastCategoryId does not change it until the cache is cleared.
                tabInfo.setTabLink("/showCategory.do?categoryId=" + getLastCategoryId());
                tabInfos.add(tabInfo);
            }
            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.WORKFLOW_TAB));
            // Workflow needs four things: the tab enabled, the property vkc.workflow.enabled equal
            // to "true" (any case), the WORKFLOW/Enable parameter equal to "1", and a user who is
            // not a guest.
            if (tabInfo.isEnabled()
                    && (WebShare.getProperties().getProperty("vkc.workflow.enabled", "false").equalsIgnoreCase("true"))
                    && (WebShare.getSysParameterValue("WORKFLOW", "Enable", "0").equals("1") && !getUser().isGuestUser())) {
                tabInfo.setTabLink("/workflow/worklist.do");
                tabInfos.add(tabInfo);
            }
            // The trash tab appears only when a trash category exists and the user has admin
            // privileges; its label is replaced with that category's name.
            if (WebShare.getTrashCategory() != null) {
                tabInfo = (TabInfo) tabViews.get(new Integer(TabId.TRASH_TAB));
                if (tabInfo.isEnabled() && getUser().hasAdminPrivileges()) {
                    tabInfo.setTabName(WebShare.getTrashCategory().getName());
                    tabInfo.setTabLink("/showTrash.do?categoryId=" + WebShare.getTrashCategory().getCategoryId());
                    tabInfos.add(tabInfo);
                }
            }
            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.FAVORITES_TAB));
            if (tabInfo.isEnabled() && !getUser().isGuestUser()) {
                tabInfo.setTabLink("/showCategoryFavorites.do?initialize=true");
                tabInfos.add(tabInfo);
            }

            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.HISTORY_TAB));
            if (tabInfo.isEnabled() && !getUser().isGuestUser()) {
                tabInfo.setTabLink("/showHistory.do");
                tabInfos.add(tabInfo);
            }

            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.LATESTADDITIONS_TAB));
            if (tabInfo.isEnabled()) {
                tabInfo.setTabLink("/showLatestAdditions.do?initialize=true");
                tabInfos.add(tabInfo);
            }

            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.BESTSELLER_TAB));
            if (tabInfo.isEnabled()) {
                tabInfo.setTabLink("/showBestseller.do?initialize=true");
                tabInfos.add(tabInfo);
            }

            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.SEARCH_TAB));
            if (tabInfo.isEnabled()) {
                tabInfo.setTabLink("/searchDocuments.do?action.searchInit=true");
                tabInfos.add(tabInfo);
            }

            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.MESSENGER_TAB));
            if (tabInfo.isEnabled() && !getUser().isGuestUser()) {
                tabInfo.setTabLink("/editMessenger.do?initialize=true");
                tabInfos.add(tabInfo);
            }

            //News
            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.NEWS_TAB));
            if (tabInfo.isEnabled()) {
                try {
                    // News is shown only when the NEWS/EnableNews parameter is non-zero and the
                    // user is not a guest; a DBException just leaves the tab out.
                    if (VKCSysParameterSerializer.retrieveIntValue("NEWS", "EnableNews", 0) != 0) {
                        // only show news if logged in
                        if (!getUser().isGuestUser()) {
                            tabInfo.setTabLink("/showNews.do");
                            tabInfos.add(tabInfo);
                        }
                    }
                } catch (final DBException e) {
                    // do not add to the list if a db error occurs
                }
            }

            // end of News
            // license tab
            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.LICENSE_TAB));
            // The license parameter must be a numeric string, since Integer.parseInt throws on
            // anything else; "0", or the default when the parameter is unset, hides the tab.
            if (tabInfo.isEnabled()
                    && (Integer.parseInt(WebShare.getSysParameterValue("LICENSE", "EnableLicensemanagement", "0")) != 0)) {
                tabInfo.setTabLink("/userLicense.do");
                tabInfos.add(tabInfo);
            }
        }
        return tabInfos;
    }

    public void setTabInfos(final List tabInfos) {
        // A null argument is stored as an empty list, so the next getTabInfos call rebuilds the
        // tabs.
        this.tabInfos = ((tabInfos == null) ? new ArrayList() : tabInfos);
    }

    /**
     * Linear scan that compares ids with equals; it returns -1 when selectedTabId is null, is -1,
     * or matches no built tab.
     */
    protected int getSelectedTabIndex() {
        for (int i = 0; i < getTabInfos().size(); i++) {
            final TabInfo info = (TabInfo) getTabInfos().get(i);
            if (info.getTabId().equals(getSelectedTabId())) {
                return i;
            }
        }

        return -1;
    }

    public TabInfo getFirstTabInfo() {
        if (getTabInfos().size() > 0) {
            return (TabInfo) getTabInfos().get(0);
        } else {
            return null;
        }
    }

    public TabInfo getLastTabInfo() {
        if (getTabInfos().size() > 0) {
            return (TabInfo) getTabInfos().get(getTabInfos().size() - 1);
        } else {
            return null;
        }
    }


    /**
     * For a selected index of 25, getHasMoreLeftSideTabs is true (25 - 20 = 5 > 0), and this
     * returns the tab at index 25 - 20 + 1 = 6.
     */
    public TabInfo getFirstLeftInvisibleTabInfo() {
        if (getHasMoreLeftSideTabs()) {
            return (TabInfo) getTabInfos().get(getSelectedTabIndex() - NUM_ADDITIONAL_TABS + 1);
        } else {
            return null;
        }
    }


    /**
     * For 30 tabs and a selected index of 5, getHasMoreRightSideTabs is true (30 > 5 + 20 + 1),
     * and this returns the tab at index 5 + 20 - 1 = 24.
     */
    public TabInfo getFirstRightInvisibleTabInfo() {
        if (getHasMoreRightSideTabs()) {
            return (TabInfo) getTabInfos().get(getSelectedTabIndex() + NUM_ADDITIONAL_TABS - 1);
        } else {
            return null;
        }
    }

    /**
     * True only when the selected index is greater than 20; an index of exactly 20 gives false.
     */
    public boolean getHasMoreLeftSideTabs() {
        final int tabIndex = getSelectedTabIndex();

        if (tabIndex < 0) {
            return false;
        } else if (tabIndex - NUM_ADDITIONAL_TABS > 0) {
            return true;
        }

        return false;
    }

    /**
     * True only when the list size exceeds the selected index plus 21; -1 (nothing selected)
     * always gives false.
     */
    public boolean getHasMoreRightSideTabs() {
        final int tabIndex = getSelectedTabIndex();

        if (tabIndex < 0) {
            return false;
        } else if (getTabInfos().size() > tabIndex + NUM_ADDITIONAL_TABS + 1) {
            return true;
        }

        return false;
    }

    /**
     * Lists of up to 41 tabs are returned as the cached list itself. Otherwise the result is a new
     * list holding a window of selected index ±20. If the window starts below 0, the overflow is
     * added to the end, so it keeps 41 entries. Example with 50 tabs: selected 3 gives start -17
     * and end 23, shifted to 0..40. Selected 45 gives 25..65, clipped to 25..49 (25 tabs). With no
     * selection (-1), the first 41 tabs are shown.
     */
    public List getVisibleTabInfos() {
        final List tabInfos = getTabInfos();

        if (tabInfos.size() <= 2 * NUM_ADDITIONAL_TABS + 1) {
            return tabInfos;
        } else {
            final List visibleTabInfos = new ArrayList();

            final int selectedIndex = getSelectedTabIndex();
            int startIndex = selectedIndex - NUM_ADDITIONAL_TABS;
            int endIndex = selectedIndex + NUM_ADDITIONAL_TABS;

            // ensure start and end index to be in valid range
            if (startIndex < 0) {
                endIndex -= startIndex;
                startIndex = 0;
            }
            if (endIndex >= tabInfos.size()) {
                endIndex = tabInfos.size() - 1;
            }

            for (int i = startIndex; i <= endIndex; i++) {
                visibleTabInfos.add(tabInfos.get(i));
            }

            return visibleTabInfos;
        }
    }


    /**
     * The keys are the request parameters that SysLinkForm.reset reads; objectId 1 matches the
     * default lastCategoryId.
     */
    public HashMap getRootCategoryLinkParams() {
        final HashMap params = new HashMap();
        params.put("linkType", SysLinkForm.CATEGORY_LINK);
        params.put("objectId", new Integer(1));
        return params;
    }

    public Integer getSelectedViewId() {
        return selectedViewId;
    }

    public void setSelectedViewId(final Integer selectedViewId) {
        this.selectedViewId = selectedViewId;
    }

    public Integer getLastCategoryId() {
        return lastCategoryId;
    }

    public void setLastCategoryId(final Integer lastCategoryId) {
        this.lastCategoryId = lastCategoryId;
    }

    public boolean isReloadMainview() {
        return reloadMainview;
    }

    public void setReloadMainview(final boolean reloadMainview) {
        this.reloadMainview = reloadMainview;
    }

    /**
     * Only the document tab has a reload path, built from the current lastCategoryId.
     * selectedTabId must be non-null here, since intValue is called on it.
     */
    public String getReloadPath() {
        if (TabId.DOCUMENT_TAB == getSelectedTabId().intValue()) {
            return "/showCategory.do?categoryId=" + getLastCategoryId();
        }
        return "";
    }

    /**
     * Uses the same lazy pattern as getTabInfos: the profile tab only for users who are not
     * guests, then the help tab pointing at the help view for this application.
     */
    public List getAdditionalTabInfos() {
        if (getUser() == null) {
            return new ArrayList();
        }
        if ((additionalTabInfos == null) || (additionalTabInfos.isEmpty())) {
            final HashMap tabViews = VKCTabViewSerializer.getTabViews(getLocale(), getResources());
            additionalTabInfos = new ArrayList();
            TabInfo tabInfo = (TabInfo) tabViews.get(new Integer(TabId.PROFILE_TAB));
            if (tabInfo.isEnabled() && !getUser().isGuestUser()) {
                tabInfo.setTabLink("/userProfile.do?initialize=true");
                additionalTabInfos.add(tabInfo);
            }
            tabInfo = (TabInfo) tabViews.get(new Integer(TabId.HELP_TAB));
            if (tabInfo.isEnabled()) {
                tabInfo.setTabLink("/helpView.do?viewId=" + HelpViewForm.VKC_VIEW);
                additionalTabInfos.add(tabInfo);
            }
        }
        return additionalTabInfos;
    }

    public void setAdditionalTabInfos(final List additionalTabInfos) {
        this.additionalTabInfos = ((additionalTabInfos == null) ? new ArrayList() : additionalTabInfos);
    }

    public Integer getSelectedAddTabId() {
        return selectedAddTabId;
    }

    public void setSelectedAddTabId(final Integer selectedAddTabId) {
        this.selectedAddTabId = selectedAddTabId;
    }

    /**
     * This condition matches exactly the cases in which getSystemTabInfos builds more than the
     * single category-view entry.
     */
    public boolean isAllowSystemViewTypeSwitch() {
        if (getUser().hasAdminPrivileges() || getUser().isDedicatedAdmin()
                || (VKCSysParameterSerializer.isProjectManagementEnabled()
                && getUser().isAllowManageSystemViewType())) {
            return true;
        }
        return false;
    }

    /**
     * The system tabs are built from resource messages rather than from the tab-view serializer.
     * The category view is always first. The project and functional views are added as a pair, and
     * the admin view is added for admins and dedicated admins, so the list holds 1 to 4 entries.
     */
    public List getSystemTabInfos() {
        if (getUser() == null) {
            return new ArrayList();
        }
        if ((systemTabInfos == null) || (systemTabInfos.isEmpty())) {
            systemTabInfos = new ArrayList();

            TabInfo tabInfo = new TabInfo();
            tabInfo.setTabId(PageId.CATEGORY_VIEW);
            tabInfo.setTabName(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview"));
            tabInfo.setTabDescription(getResources().getMessage(getLocale(), "vkc.systemviewtype.categoryview.switch"));
            systemTabInfos.add(tabInfo);

            if (VKCSysParameterSerializer.isProjectManagementEnabled()
                    && getUser().isAllowManageSystemViewType()) {
                tabInfo = new TabInfo();
                tabInfo.setTabId(PageId.PROJECT_VIEW);
                tabInfo.setTabName(getResources().getMessage(getLocale(), "projectview"));
                tabInfo.setTabDescription(getResources().getMessage(getLocale(), "projectview.switch"));
                systemTabInfos.add(tabInfo);
                tabInfo = new TabInfo();

                tabInfo.setTabId(PageId.FUNCTIONAL_VIEW);
                tabInfo.setTabName(getResources().getMessage(getLocale(), "functionview"));
                tabInfo.setTabDescription(getResources().getMessage(getLocale(), "functionview.switch"));
                systemTabInfos.add(tabInfo);
            }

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

    public void setSystemTabInfos(final List systemTabInfos) {
        this.systemTabInfos = ((systemTabInfos == null) ? new ArrayList() : systemTabInfos);
    }

    public Integer getLastFunctionalId() {
        return lastFunctionalId;
    }

    public void setLastFunctionalId(final Integer lastFunctionalId) {
        this.lastFunctionalId = lastFunctionalId;
    }

    public Integer getLastProjectId() {
        return lastProjectId;
    }

    public void setLastProjectId(final Integer lastProjectId) {
        this.lastProjectId = lastProjectId;
    }
}
