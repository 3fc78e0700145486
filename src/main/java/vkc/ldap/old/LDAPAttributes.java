package vkc.ldap.old;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import vkc.misc.VKCLogManager;

public class LDAPAttributes {

    /**
     * Key looked up in vkc.ini to obtain the LDAP search filter.
     */
    public static String USER_FILTER = "User_Filter";
    String url;
    boolean inited = false;
    /**
     * JNDI context factory used to build the LDAP directory context.
     */
    private String THIS_INIT_CONT_FAC = "com.sun.jndi.ldap.LdapCtxFactory";
    private String THIS_PROV_URL = null;
    private String THIS_SEARCHBASE = null;
    private String USR_FILTER = null;
    Vector ldapUserAttributes = null;
    /**
     * Relative path, so it is resolved against the process working directory.
     */
    private File iniFile = new File("vkc.ini");

    private Properties props;

    /**
     * Leaves the URL unset, so getUserAttributes returns null until setURL succeeds.
     */
    LDAPAttributes(){
    }


    LDAPAttributes(String _url) throws LDAPImportException {

        url = _url.trim();
        int endIndex = url.indexOf("/",url.indexOf("ldap://") + 7);

        // No slash after the host means no distinguished name was given.
        if(endIndex == -1){
            throw new URLFormatException("Die Url " + url +  " hat ein falsches Format.\n" +
                    "Bitte benutzen Sie folgendes Format:" + "\n\n" +"\"ldap://\"[" + " hostName [\":\"" + " portNumber] ]" +  "\"/\" mdistinguishedName");
        }

        THIS_PROV_URL = url.substring(0,endIndex).trim();
        THIS_SEARCHBASE = url.substring(endIndex+1).trim();

        importAttributes();

    }


    public void setURL(String _url)throws LDAPImportException
    {
        url = _url.trim();
        // Cleared first, so a failed import leaves null rather than the previous server's list.
        ldapUserAttributes = null;
        int endIndex = url.indexOf("/",url.indexOf("ldap://") + 7);

        if(endIndex == -1){
            throw new URLFormatException("Die Url " + url +  " hat ein falsches Format.\n" +
                    "Bitte benutzen Sie folgendes Format:" + "\n\n" +"\"ldap://\"[" + " hostName [\":\"" + " portNumber] ]" +  "\"/\" mdistinguishedName");
        }

        THIS_PROV_URL = url.substring(0,endIndex).trim();
        THIS_SEARCHBASE = url.substring(endIndex+1).trim();

        System.out.println("THIS_PROV_URL = " + THIS_PROV_URL);
        System.out.println("THIS_SEARCHBASE = " +  THIS_SEARCHBASE );

        importAttributes();
    }

    public Vector getUserAttributes()
    {
        return ldapUserAttributes;
    }

    public static void main( String[] args ) {


    }

    /**
     * Returns an empty Vector when there are no results; only attribute IDs are kept, never their
     * values.
     */
    private Vector getAttributes( NamingEnumeration results ) throws NamingException{

        Vector allAttr = new Vector();

        // only the first search result is used to collect the attribute names
        if ( results != null && results.hasMore() ) {
            SearchResult result = (SearchResult)results.next();
            Attributes attrs = result.getAttributes();

            if(attrs != null) {
                NamingEnumeration attrEnum = attrs.getAll();
                while(attrEnum.hasMore()) {
                    Attribute attr = (Attribute)attrEnum.next();
                    if(attr != null)
                        allAttr.add(attr.getID());
                }
            }
        }
        return allAttr;
    }

    /**
     * Each call opens a new context, and the environment sets no credentials.
     */
    private NamingEnumeration doSearch(String THIS_FILTER) throws NamingException {

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, THIS_INIT_CONT_FAC);
        env.put(Context.PROVIDER_URL, THIS_PROV_URL);
        DirContext ctx = new InitialDirContext(env);
        SearchControls constraints = new SearchControls();
        // Subtree scope searches the base entry and all entries below it.
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return ctx.search(THIS_SEARCHBASE, THIS_FILTER, constraints);
    }

    private void importAttributes() throws LDAPImportException
    {
        // The filter comes from the ini file, so it must be loaded before the search.
        if(!inited) init();
        NamingEnumeration results = null;
        try
        {
            results = doSearch(USR_FILTER);
        }
        catch (NamingException e1)
        {
            VKCLogManager.errorLog("UILD", "confUI", "Abbruch beim Suchen", e1);

            // Matched by class name, so a missing search base becomes UnknownURLException, while
            // other naming errors pass on only their message.
            if(e1.getClass().getName().equals("javax.naming.NameNotFoundException"))
                throw new UnknownURLException("Die Url " + url + " existiert nicht");
            else
                throw new LDAPImportException(e1.getMessage());

        }

        try {
            // Reading the enumeration can also fail, so errors here are reported separately from
            // the search itself.
            ldapUserAttributes = getAttributes(results);
        }
        catch (NamingException e2) {

            VKCLogManager.errorLog("UILD", "conf2", "Abbruch beim Bestimmen der LDAP Attribute", e2);
            throw new LDAPImportException(e2.getMessage());

        }
    }

    private void init(){

        if(inited) return;

        props = new Properties();
        try {
            InputStream inStream =   new FileInputStream(iniFile);

            props.load(inStream);

            inStream.close();
            // If the key is absent, the filter stays null and is passed to the search as is.
            USR_FILTER = props.getProperty(USER_FILTER);

        } catch (Exception exc) {
            exc.printStackTrace();
            System.out.println("Init file " + iniFile + " could not be opened. Exiting program.");
            // Any load failure ends the JVM with status 1 instead of throwing to the caller.
            System.exit(1);
        }

        // Set only after a successful load, so a later call would retry.
        inited = true;
    }

}
