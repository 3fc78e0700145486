/*
 * Builds edition-specific override maps of system parameters and tab views, then writes them into
 * a base64-encoded license file. main picks an edition from the first command-line argument and
 * calls that edition's pair of builder methods. Each builder fetches entries from SystemParameters
 * or TabViews, sets hide flags, values or view types on them, and keys them by context and name or
 * by unique name. The two maps are turned into strings by ObjectCloner and serialized in a fixed
 * order, sysParams first and tabViews second. The resulting bytes are base64-encoded by VKCCoder
 * and written under a fixed directory.
 */
package vkc.license;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import vkc.db.entities.VKCSysParameter;
import vkc.util.ObjectCloner;
import vkc.util.VKCCoder;
import vkc.view.bean.TabInfo;

/**
 * Holds only static members: builders that return raw HashMaps, and a command-line entry point
 * that writes one license file per run.
 */
public class LicenseManager {

    /**
     * The private constructor keeps the class from being instantiated; every member is used
     * through the class name.
     */
    private LicenseManager() {
    }

    /**
     * Returns 15 parameter overrides for the uni_bi edition, all with hide set to 1. The first ten
     * keep whatever value string the lookup returned, and only the last five are also forced to
     * "0". Keys are context, underscore and name, so the first entry is stored as
     * "ARCHIVECATEGORY_EnableArchiveCategory".
     */
    static HashMap getUniBiSystemParameters() {
        HashMap sysParams = new HashMap();
        VKCSysParameter p = null;
        // The looked-up object is used directly. If a lookup yields null, setHide throws
        // NullPointerException, which main does not catch, so no file is written.
        p = SystemParameters.getSystemParameter("ARCHIVECATEGORY","EnableArchiveCategory");
        p.setHide(new Integer(1));
        // Because the key is built from context and name, fetching the same pair twice would
        // replace the earlier entry instead of adding a second one.
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("ARCHIVECATEGORY","ArchiveCategoryPath");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("DOCUMENT","EnableDocumentStatusCoverage");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("DOCUMENT","EnableDocumentClassCoverage");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("PROJECTMANAGEMENT","EnableProjectManagement");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("PROJECTMANAGEMENT","ProjectRootCategoryId");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("PROJECTMANAGEMENT","TemplatesRootCategoryId");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("FUNCTIONALVIEW","FunctionalViewRootCategoryId");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("LDAP","EnableLdapSupport");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("CATEGORYVIEW","EnableClusterCategory");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        // From here on, each parameter is both hidden and switched to the value string "0".
        p = SystemParameters.getSystemParameter("DOCUMENT","EnableMultiIcon");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("WORKFLOW","Enable");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("WORKFLOW","SendMail");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("WORKFLOW","ShowDatatype");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("VKCSTREAMS","EnablePDF");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        return sysParams;
    }

    /**
     * Returns 22 tab overrides for the uni_bi edition: 12 user tabs and 10 admin tabs. Each one
     * gets viewTypeId 2 and hide set to true. Entries are keyed by the tab's own getUniqueName,
     * not by the string passed to getTabView, so the two must agree for a reader to find a tab
     * under its lookup name.
     */
    static HashMap getUniBiTabViews() {
        HashMap tabViews = new HashMap();
        TabInfo tab = null;
        tab = TabViews.getTabView("DOCUMENT_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("WORKFLOW_TAB");
        tab.setViewTypeId(new Integer(2));
        // WORKFLOW_TAB is the only tab in this method that is also disabled, not just hidden.
        tab.setEnabled(false);
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("TRASH_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("FAVORITES_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("HISTORY_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("LATESTADDITIONS_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("BESTSELLER_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("SEARCH_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("MESSENGER_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("PROFILE_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("NEWS_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("HELP_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);

        // The admin tabs follow the same pattern as the user tabs above: view type 2 and hidden.
        tab = TabViews.getTabView("ADMIN_USERMANAGEMENT_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_GROUPMANAGEMENT_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_ACTIVEUSERS_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SENDEMAIL_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SYSTEMPARAMETERS_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SYSTEMDEFAULTS_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SYSTEMMAINTENANCE_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_NEWSMANAGEMENT_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SHOWSTATISTICS_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_LDAP_TAB");
        tab.setViewTypeId(new Integer(2));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);

        return tabViews;
    }

    /**
     * Returns 15 parameter overrides for the kachel edition, all hidden. Fourteen of them also get
     * a value string. EnableProjectManagement is set to "1" and the other thirteen to "0".
     * ArchiveCategoryPath is the one entry that keeps its looked-up value.
     */
    static HashMap getKachelSystemParameters() {
        HashMap sysParams = new HashMap();
        VKCSysParameter p = null;
        p = SystemParameters.getSystemParameter("ARCHIVECATEGORY","EnableArchiveCategory");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        // Only the hide flag is set here, so the path keeps the value the lookup returned.
        p = SystemParameters.getSystemParameter("ARCHIVECATEGORY","ArchiveCategoryPath");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("LDAP","EnableLdapSupport");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("CATEGORYVIEW","EnableClusterCategory");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("DOCUMENT","EnableMultiIcon");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("WORKFLOW","Enable");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("WORKFLOW","SendMail");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("WORKFLOW","ShowDatatype");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("STATISTICS","EnableStatistics");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        // This is the only value in this method set to "1" instead of "0".
        p = SystemParameters.getSystemParameter("PROJECTMANAGEMENT","EnableProjectManagement");
        p.setValuestring("1");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        // The four LOGIN entries below are all set to "0" and hidden, including
        // MaxPwdMismatchCount and UserLockTime.
        p = SystemParameters.getSystemParameter("LOGIN","UserLockEnabled");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("LOGIN","UserLockNotification");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("LOGIN","MaxPwdMismatchCount");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);
        p = SystemParameters.getSystemParameter("LOGIN","UserLockTime");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        p = SystemParameters.getSystemParameter("VKCSTREAMS","EnablePDF");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        return sysParams;
    }

    /**
     * Covers the same 22 tabs as getUniBiTabViews, in the same order, but sets viewTypeId 1
     * instead of 2. As there, every tab is hidden and only WORKFLOW_TAB is also disabled.
     */
    static HashMap getKachelTabViews() {
        HashMap tabViews = new HashMap();
        TabInfo tab = null;
        tab = TabViews.getTabView("DOCUMENT_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("WORKFLOW_TAB");
        tab.setViewTypeId(new Integer(1));
        // This mirrors the uni_bi workflow tab: disabled as well as hidden.
        tab.setEnabled(false);
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("TRASH_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("FAVORITES_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("HISTORY_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("LATESTADDITIONS_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("BESTSELLER_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("SEARCH_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("MESSENGER_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("PROFILE_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("NEWS_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("HELP_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);

        // The admin tabs use view type 1, matching the user tabs of this edition.
        tab = TabViews.getTabView("ADMIN_USERMANAGEMENT_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_GROUPMANAGEMENT_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_ACTIVEUSERS_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SENDEMAIL_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SYSTEMPARAMETERS_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SYSTEMDEFAULTS_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SYSTEMMAINTENANCE_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_NEWSMANAGEMENT_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_SHOWSTATISTICS_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);
        tab = TabViews.getTabView("ADMIN_LDAP_TAB");
        tab.setViewTypeId(new Integer(1));
        tab.setHide(true);
        tabViews.put(tab.getUniqueName(),tab);

        return tabViews;
    }

    /**
     * Returns a single override for the vkcdemo edition, keyed "LOGIN_EnableUserRegistration",
     * with value "0" and hide 1. This is the only builder that also calls setReadOnly(true).
     */
    static HashMap getVKCDemoSystemParameters() {
        HashMap sysParams = new HashMap();
        VKCSysParameter p = null;
        p = SystemParameters.getSystemParameter("LOGIN","EnableUserRegistration");
        p.setValuestring("0");
        p.setHide(new Integer(1));
        p.setReadOnly(true);
        sysParams.put(p.getContext() + "_" + p.getName(),p);

        return sysParams;
    }

    /**
     * The demo edition carries no tab overrides, so its file holds an empty map for tabs.
     */
    static HashMap getVKCDemoTabViews() {
        HashMap tabViews = new HashMap();
        return tabViews;
    }

    /**
     * The full edition overrides no parameters, so the map written for it is empty, not null.
     */
    static HashMap getFullSystemParameters() {
        HashMap t = new HashMap();
        return t;
    }

    /**
     * This is empty for the same reason as getFullSystemParameters. The full license therefore
     * contains two serialized empty maps.
     */
    static HashMap getFullTabViews() {
        HashMap t = new HashMap();
        return t;
    }

    /**
     * For each configuration write 2 hashmaps. the first with system parameters, the second
     * with tabviews
     */
    public static void main(String args[]) {
        // Both maps stay null when the argument matches no edition. The empty-name check below
        // keeps them from being serialized in that case.
        HashMap sysParams = null;
        HashMap tabViews = null;
        // An empty file name means no edition was chosen. The test at the branch after the edition
        // chain depends on this starting value.
        String licenseFileName = "";
        // The file name is appended directly to this fixed path, so the path must end with a
        // separator.
        String path = "c:/projects/VKC3/defaultroot/WEB-INF/";

        // With no argument, the message reports "full", matching the branch taken below. Any other
        // argument is echoed as given, even if it is unknown.
        System.out.println("Try to write configuration for " + (args.length == 0 ? "full" : args[0]) + " ...");
        // Only args[0] is examined, and matching is case-sensitive. For example, "kachel" selects
        // the kachel builders, while "Kachel" leaves the name empty.
        if (args.length == 0) {
            // full version
            sysParams = getFullSystemParameters();
            tabViews = getFullTabViews();
            // Each edition writes its own suffixed file, such as license.dat.full, in the same
            // directory.
            licenseFileName = "license.dat.full";
        }
        else if ("uni_bi".equals(args[0])) {
            sysParams = getUniBiSystemParameters();
            tabViews = getUniBiTabViews();
            licenseFileName = "license.dat.uni_bi";
        }
        else if ("kachel".equals(args[0])) {
            sysParams = getKachelSystemParameters();
            tabViews = getKachelTabViews();
            licenseFileName = "license.dat.kachel";
        }
        else if ("vkcdemo".equals(args[0])) {
            sysParams = getVKCDemoSystemParameters();
            tabViews = getVKCDemoTabViews();
            licenseFileName = "license.dat.vkcdemo";
        }
        // The file name is non-empty only when one of the four branches ran, so an unknown
        // argument skips all serialization and file output.
        if (licenseFileName.length() != 0) {
            try {
                // The payload is assembled in memory first, so the whole serialized stream can be
                // base64-encoded in one call before anything touches the file.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                // Each map is first converted by ObjectCloner.toString and then written as an
                // object. A reader must read two objects in this order: parameters, then tabs.
                oos.writeObject(ObjectCloner.toString(sysParams));
                oos.writeObject(ObjectCloner.toString(tabViews));
                oos.flush();
                // Closing the object stream pushes its buffered bytes into bos. Only after that
                // does toByteArray hold the complete serialized payload.
                oos.close();
                // FileOutputStream creates the file or overwrites an existing one with the same
                // name.
                FileOutputStream fos = new FileOutputStream(path + licenseFileName);
                // The file holds the base64 form of the serialized bytes, not the raw object
                // stream, so a reader must decode before deserializing.
                fos.write(VKCCoder.base64Encode(bos.toByteArray()));
                fos.flush();
                fos.close();
                System.out.println("... " + licenseFileName + " written!");
            }
            catch (IOException e) {
                // An I/O failure is only printed. main then returns normally without rethrowing,
                // and the success message is not printed.
                e.printStackTrace();
            }
        }
        else {
            // Reached for any unrecognized first argument. In that case no builder runs and no
            // file is created.
            System.out.println("Unkown configuration! No license file written !");
        }
    }
}
