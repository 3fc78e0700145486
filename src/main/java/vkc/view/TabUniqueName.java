/*
 * Defines the unique names of the tabs as string constants, each equal to its own field name.
 * TabId uses them as keys into the name-to-id map loaded from the database, so each value has to
 * match a stored unique name exactly.
 */
package vkc.view;

public class TabUniqueName {
    /**
     * These are compile-time constants, so classes that use them hold their own copy of the
     * string, and changing a value means recompiling those classes too.
     */
    public static final String DOCUMENT_TAB = "DOCUMENT_TAB";
    public static final String MESSENGER_TAB = "MESSENGER_TAB";
    public static final String PROFILE_TAB = "PROFILE_TAB";
    public static final String SEARCH_TAB = "SEARCH_TAB";
    public static final String HELP_TAB = "HELP_TAB";
    public static final String BESTSELLER_TAB = "BESTSELLER_TAB";
    public static final String LATESTADDITIONS_TAB = "LATESTADDITIONS_TAB";
    public static final String HISTORY_TAB = "HISTORY_TAB";
    public static final String FAVORITES_TAB = "FAVORITES_TAB";
    public static final String NEWS_TAB = "NEWS_TAB";
    public static final String WORKFLOW_TAB = "WORKFLOW_TAB";
    public static final String TRASH_TAB = "TRASH_TAB";
    public static final String ADMIN_USERMANAGEMENT_TAB = "ADMIN_USERMANAGEMENT_TAB";
    public static final String ADMIN_GROUPMANAGEMENT_TAB = "ADMIN_GROUPMANAGEMENT_TAB";
    public static final String ADMIN_ACTIVEUSERS_TAB = "ADMIN_ACTIVEUSERS_TAB";
    public static final String ADMIN_SENDEMAIL_TAB = "ADMIN_SENDEMAIL_TAB";
    public static final String ADMIN_SYSTEMPARAMETERS_TAB = "ADMIN_SYSTEMPARAMETERS_TAB";
    public static final String ADMIN_SYSTEMDEFAULTS_TAB = "ADMIN_SYSTEMDEFAULTS_TAB";
    public static final String ADMIN_SYSTEMMAINTENANCE_TAB = "ADMIN_SYSTEMMAINTENANCE_TAB";
    public static final String ADMIN_NEWSMANAGEMENT_TAB = "ADMIN_NEWSMANAGEMENT_TAB";
    public static final String ADMIN_SHOWSTATISTICS_TAB = "ADMIN_SHOWSTATISTICS_TAB";
    public static final String ADMIN_LDAP_TAB = "ADMIN_LDAP_TAB";
    public static final String ADMIN_LICENSE_TAB = "ADMIN_LICENSE_TAB";
    public static final String LICENSE_TAB = "LICENSE_TAB";
    
    /**
     * Private so the class serves only as a holder of constants.
     */
    private TabUniqueName() {
        // Do nothing.
    }

}
