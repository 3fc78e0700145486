/*
 * Builds, once when the class is loaded, a fixed lookup table from tab name to a TabInfo bean, and
 * serves entries from it through getTabView. All 24 entries get the same settings: null flag and
 * status, view type id 1, enabled, and not hidden. The only writes to the map happen in the static
 * initializer, which the JVM runs once before getTabView can be reached. Callers therefore always
 * read the same TabInfo instances, so a change one caller makes to a returned bean is seen by
 * every later caller.
 */
package vkc.license;

import java.util.HashMap;

import vkc.view.bean.TabInfo;

public class TabViews {

    /**
     * Raw map from the unique-name string to its TabInfo; it is filled only by the static block
     * below and read only by getTabView.
     */
    private static HashMap tabViews = new HashMap();

    static {
        // One local reference is reused for every entry; each block assigns a fresh TabInfo to it
        // before configuring and storing it, so no two keys share a bean.
        TabInfo tab;

        //DOCUMENT_TAB
        tab = new TabInfo();
        // The unique name stored in the bean matches the map key in every block, so a bean fetched
        // by name reports that same name.
        tab.setUniqueName("DOCUMENT_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        // Every tab gets view type 1; no entry in this table uses any other view type.
        tab.setViewTypeId(new Integer(1));
        // Enabled and not hidden is the default state of every entry; to disable or hide a tab,
        // change these two calls in its block.
        tab.setEnabled(true);
        tab.setHide(false);
        // HashMap.put replaces any earlier value for the same key, so reusing a name in a later
        // block would silently override the earlier entry instead of adding a new one.
        tabViews.put("DOCUMENT_TAB", tab);

        //WORKFLOW_TAB
        tab = new TabInfo();
        tab.setUniqueName("WORKFLOW_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("WORKFLOW_TAB", tab);

        //TRASH_TAB
        tab = new TabInfo();
        tab.setUniqueName("TRASH_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("TRASH_TAB", tab);

        //FAVORITES_TAB
        tab = new TabInfo();
        tab.setUniqueName("FAVORITES_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("FAVORITES_TAB", tab);

        //HISTORY_TAB
        tab = new TabInfo();
        tab.setUniqueName("HISTORY_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("HISTORY_TAB", tab);

        //LATEST ADDITIONS_TAB
        tab = new TabInfo();
        // The key has no space even though the block's heading has one, so lookups must use
        // "LATESTADDITIONS_TAB" exactly.
        tab.setUniqueName("LATESTADDITIONS_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("LATESTADDITIONS_TAB", tab);

        //BESTSELLER_TAB
        tab = new TabInfo();
        tab.setUniqueName("BESTSELLER_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("BESTSELLER_TAB", tab);

        //SEARCH_TAB
        tab = new TabInfo();
        tab.setUniqueName("SEARCH_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("SEARCH_TAB", tab);

        //MESSENGER_TAB
        tab = new TabInfo();
        tab.setUniqueName("MESSENGER_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("MESSENGER_TAB", tab);

        //PROFILE_TAB
        tab = new TabInfo();
        tab.setUniqueName("PROFILE_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("PROFILE_TAB", tab);

        //NEWS_TAB
        tab = new TabInfo();
        tab.setUniqueName("NEWS_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("NEWS_TAB", tab);

        //HELP_TAB
        tab = new TabInfo();
        tab.setUniqueName("HELP_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("HELP_TAB", tab);

        //ADMIN_USERMANAGEMENT_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_USERMANAGEMENT_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_USERMANAGEMENT_TAB", tab);

        //ADMIN_GROUPMANAGEMENT_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_GROUPMANAGEMENT_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_GROUPMANAGEMENT_TAB", tab);

        //ADMIN_ACTIVEUSERS_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_ACTIVEUSERS_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_ACTIVEUSERS_TAB", tab);

        //ADMIN_SENDEMAIL_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_SENDEMAIL_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_SENDEMAIL_TAB", tab);

        //ADMIN_SYSTEMPARAMETERS_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_SYSTEMPARAMETERS_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_SYSTEMPARAMETERS_TAB", tab);

        //ADMIN_SYSTEMDEFAULTS_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_SYSTEMDEFAULTS_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_SYSTEMDEFAULTS_TAB", tab);

        //ADMIN_SYSTEMMAINTENANCE_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_SYSTEMMAINTENANCE_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_SYSTEMMAINTENANCE_TAB", tab);

        //ADMIN_NEWSMANAGEMENT_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_NEWSMANAGEMENT_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_NEWSMANAGEMENT_TAB", tab);

        //ADMIN_SHOWSTATISTICS_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_SHOWSTATISTICS_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_SHOWSTATISTICS_TAB", tab);

        //ADMIN_LDAP_TAB
        tab = new TabInfo();
        tab.setUniqueName("ADMIN_LDAP_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_LDAP_TAB", tab);

        //ADMIN_LICENSE_TAB
        tab = new TabInfo();
        // "ADMIN_LICENSE_TAB" and the later "LICENSE_TAB" are separate keys with separate beans;
        // looking up one never returns the other.
        tab.setUniqueName("ADMIN_LICENSE_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("ADMIN_LICENSE_TAB", tab);

        //LICENSE_TAB
        tab = new TabInfo();
        tab.setUniqueName("LICENSE_TAB");
        tab.setTabFlag(null);
        tab.setTabStatus(null);
        tab.setViewTypeId(new Integer(1));
        tab.setEnabled(true);
        tab.setHide(false);
        tabViews.put("LICENSE_TAB", tab);
    }

    /**
     * Package-private, so only classes in vkc.license can call it. It returns the stored bean
     * itself rather than a copy, and returns null for a name not in the table, including null.
     */
    static TabInfo getTabView(String uniqueName) {
        // The cast is needed because the map is raw; it always succeeds, because only TabInfo
        // objects are ever put into the map.
        return (TabInfo) tabViews.get(uniqueName);
    }
}
