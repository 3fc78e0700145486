/*
 * Exposes the numeric database ids of the application's tabs as static int fields, resolved once
 * when the class is first initialized. The static initializer asks VKCTabViewSerializer for a map
 * from unique tab name to Integer id, then looks up each field by the matching TabUniqueName
 * constant. Because the values are read at class initialization, they stay fixed for as long as
 * the class stays loaded, and later changes to the stored tab ids are not seen.
 */
package vkc.view;

import java.util.HashMap;

import vkc.db.serializer.VKCTabViewSerializer;
import vkc.exception.DBException;

/**
 * This class provides ids of the tabs, loaded once from the database.
 */
public final class TabId {

    /**
     * These are blank finals set in the static block, so they are not compile-time constants: they
     * cannot serve as switch case labels, and callers read them from this class at run time
     * instead of holding copies.
     */
    public static final int DOCUMENT_TAB;
    public static final int MESSENGER_TAB;
    public static final int PROFILE_TAB;
    public static final int SEARCH_TAB;
    public static final int HELP_TAB;
    public static final int BESTSELLER_TAB;
    public static final int LATESTADDITIONS_TAB;
    public static final int HISTORY_TAB;
    public static final int FAVORITES_TAB;
    public static final int NEWS_TAB;
    public static final int WORKFLOW_TAB;
    public static final int TRASH_TAB;
    public static final int LICENSE_TAB;
    public static final int ADMIN_USERMANAGEMENT_TAB;
    public static final int ADMIN_GROUPMANAGEMENT_TAB;
    public static final int ADMIN_ACTIVEUSERS_TAB;
    public static final int ADMIN_SENDEMAIL_TAB;
    public static final int ADMIN_SYSTEMPARAMETERS_TAB;
    public static final int ADMIN_SYSTEMDEFAULTS_TAB;
    public static final int ADMIN_SYSTEMMAINTENANCE_TAB;
    public static final int ADMIN_NEWSMANAGEMENT_TAB;
    public static final int ADMIN_SHOWSTATISTICS_TAB;
    public static final int ADMIN_LDAP_TAB;
    public static final int ADMIN_LICENSE_TAB;

    static {
        // Starts as null only as a placeholder, since both the try and the catch branch assign a
        // map before it is read.
        HashMap tabIds = null;
        try {
            // Get the current tab ids from the database by unique name.
            tabIds = VKCTabViewSerializer.getTabIdsMappedByUniqueName();
        } catch (DBException e) {
            tabIds = new HashMap();
        }
        
        // Fill fields with values from the database.
        DOCUMENT_TAB = ((Integer) tabIds.get(TabUniqueName.DOCUMENT_TAB)).intValue();
        MESSENGER_TAB = ((Integer) tabIds.get(TabUniqueName.MESSENGER_TAB)).intValue();
        PROFILE_TAB = ((Integer) tabIds.get(TabUniqueName.PROFILE_TAB)).intValue();
        SEARCH_TAB = ((Integer) tabIds.get(TabUniqueName.SEARCH_TAB)).intValue();
        HELP_TAB = ((Integer) tabIds.get(TabUniqueName.HELP_TAB)).intValue();
        BESTSELLER_TAB = ((Integer) tabIds.get(TabUniqueName.BESTSELLER_TAB)).intValue();
        LATESTADDITIONS_TAB = ((Integer) tabIds.get(TabUniqueName.LATESTADDITIONS_TAB)).intValue();
        HISTORY_TAB = ((Integer) tabIds.get(TabUniqueName.HISTORY_TAB)).intValue();
        FAVORITES_TAB = ((Integer) tabIds.get(TabUniqueName.FAVORITES_TAB)).intValue();
        NEWS_TAB = ((Integer) tabIds.get(TabUniqueName.NEWS_TAB)).intValue();
        WORKFLOW_TAB = ((Integer) tabIds.get(TabUniqueName.WORKFLOW_TAB)).intValue();
        TRASH_TAB = ((Integer) tabIds.get(TabUniqueName.TRASH_TAB)).intValue();
        LICENSE_TAB = ((Integer) tabIds.get(TabUniqueName.LICENSE_TAB)).intValue();
        ADMIN_USERMANAGEMENT_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_USERMANAGEMENT_TAB)).intValue();
        ADMIN_GROUPMANAGEMENT_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_GROUPMANAGEMENT_TAB)).intValue();
        ADMIN_ACTIVEUSERS_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_ACTIVEUSERS_TAB)).intValue();
        ADMIN_SENDEMAIL_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_SENDEMAIL_TAB)).intValue();
        ADMIN_SYSTEMPARAMETERS_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_SYSTEMPARAMETERS_TAB)).intValue();
        ADMIN_SYSTEMDEFAULTS_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_SYSTEMDEFAULTS_TAB)).intValue();
        ADMIN_SYSTEMMAINTENANCE_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_SYSTEMMAINTENANCE_TAB)).intValue();
        ADMIN_NEWSMANAGEMENT_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_NEWSMANAGEMENT_TAB)).intValue();
        ADMIN_SHOWSTATISTICS_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_SHOWSTATISTICS_TAB)).intValue();
        ADMIN_LDAP_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_LDAP_TAB)).intValue();
        ADMIN_LICENSE_TAB = ((Integer) tabIds.get(TabUniqueName.ADMIN_LICENSE_TAB)).intValue();
    }

    /**
     * Private so the class, which only carries ids, is never instantiated.
     */
    private TabId() {
        // Do nothing.
    }
}
