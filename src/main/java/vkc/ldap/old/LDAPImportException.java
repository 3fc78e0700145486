/*
 * Checked base exception for failures while importing LDAP attribute names.
 */
package vkc.ldap.old;

public class LDAPImportException extends Exception{

    public LDAPImportException() {}

    public LDAPImportException(String cause) {
       super(cause);
   }
}
