/*
 * Raised when an LDAP URL's search base does not exist on the server.
 */
package vkc.ldap.old;

public class UnknownURLException extends LDAPImportException{

    public UnknownURLException() {}

    public UnknownURLException(String cause) {
       super(cause);
   }
}
