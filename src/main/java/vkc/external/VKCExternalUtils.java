/*
 * Loads database settings and license data from a web root, hands two deserialized maps to
 * WebShare, and creates projects by copying the root category using an integer stored in its
 * PWS_STA_ID dynamic attribute. init must run before createProjectFromTemplate, because it assigns
 * the static database that the copy goes through.
 */
package vkc.external;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Properties;

import vkc.db.GenericDBImpl;
import vkc.db.VKCDatabase;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDynaAttribute;
import vkc.exception.DBException;
import vkc.util.FileUtils;
import vkc.util.ObjectCloner;
import vkc.util.VKCCoder;
import vkc.view.WebShare;

public class VKCExternalUtils
{
    public static final String DYN_ATTR_PWS_STA_ID = "PWS_STA_ID";
    
    /**
     * Assigned only by init, so it stays null until init has run.
     */
    private static VKCDatabase database = null;

    public static void init(String webpath) throws Exception
    {
       
        Properties props = new Properties(); 
        // The properties file is read from WEB-INF under the given web root; if it is missing,
        // init throws before database is assigned.
        FileInputStream in = new FileInputStream(webpath + "/WEB-INF/vkc.properties");
        props.load(in);
        in.close();
        database = GenericDBImpl.getInstance(props);
        // Lizenzdaten laden
        byte[] b = FileUtils.getFileAsByteArray(new File(webpath + "/WEB-INF/license.dat"));
        // The file is read as Base64 text and decoded, then turned back into bytes with
        // ISO-8859-1, which maps each char to one byte, so the object stream can read them.
        ByteArrayInputStream bin = new ByteArrayInputStream(VKCCoder.base64Decode(new String(b)).getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bin);
        
        // Jeder Eintrag liegt als String vor und wird einzeln in eine HashMap umgewandelt
        String s = (String )ois.readObject();
        HashMap systemParameters = (HashMap)ObjectCloner.toObject(s);
        WebShare.setPermanentSystemParameters(systemParameters);
        // Order matters: the first string read holds the system parameters and the second holds
        // the tab views.
        s = (String )ois.readObject();
        HashMap tabViews = (HashMap)ObjectCloner.toObject(s);
        WebShare.setPermanentTabViews(tabViews);
        // WebShare.init runs only after both permanent maps have been set.
        WebShare.init(webpath);        
        try
        {
            // feste Wartezeit, damit die Initialisierung abgeschlossen werden kann
            Thread.sleep(10000);
        }
        catch(InterruptedException e)
        {
            // An interruption only prints the stack trace, and init still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Erstellt Projekt mit dem übergebenen namen auf Basis des systemweiten Default projektes.
     */
    public static VKCCategoryDAO createProjectFromTemplate(VKCUserDAO user, String projectName)
            throws VKCExternalException, DBException
    {
        VKCCategoryDAO rootCategorie = VKCCategoryDAO.retrieveVKCRootCategoryDAO(user);
        // The attribute value must parse as an integer, or Integer.valueOf below throws
        // NumberFormatException.
        VKCDynaAttribute attr = rootCategorie.internalCategory.getDynaAttribute(
                DYN_ATTR_PWS_STA_ID);
        if (attr == null)
            throw new VKCExternalException(VKCExternalException.STA_NOT_FOUND);
        // The parsed attribute value, the new name, true and the user's internal user are all
        // passed to copyCategory, and the resulting category is wrapped for the caller.
        VKCCategory templateInstance = database.copyCategory(rootCategorie.internalCategory, Integer
                .valueOf(attr.getValue()), projectName, true, user.getIntUser());
        return new VKCCategoryDAO(templateInstance);
    }

    public static void main(String[] args) throws Exception
    {
        // Runs init against a local web root, logs in and creates one project.
        VKCExternalUtils.init("C:/Projekte/Eclipse/VKC3/defaultroot");
        VKCUserDAO user = VKCUserDAO.login("Admin", "ADMIN_PASSWORD");
        VKCExternalUtils.createProjectFromTemplate(user, "Projekt X");
    }
}
