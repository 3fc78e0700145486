/*
 * Raised when an LDAP URL has no slash after its host part.
 */
package vkc.ldap.old;

public class URLFormatException extends LDAPImportException{

   public URLFormatException() {}

   public URLFormatException(String cause) {
      super(cause);
   }
}
