/*
 * Holds one LDAP user's id, server id and relative name, and derives the user's full directory URL
 * on demand from the server record it points to. The URL is cached after the first call, so later
 * setter calls do not change what getLdapGroupURL returns.
 */
package vkc.ldap.db.entities;

import vkc.exception.DBException;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;

public final class VKCLdapUser
{
  private Integer ldapUserId = null;
  private Integer ldapServerId = null;
  private String ldapUserRDN = null;
  private String ldapUserURL = null;

  public Integer getLdapUserId()
  {
    return ldapUserId;
  }
  
  public void setLdapUserId(Integer ldapUserId)
  {
    this.ldapUserId = ldapUserId;
  }
  
  public String getLdapUserRDN()
  {
    return ldapUserRDN;
  }
  
  public void setLdapUserRDN(String ldapUserRDN)
  {
    this.ldapUserRDN = ldapUserRDN;
  }
  
  public Integer getLdapServerId()
  {
    return ldapServerId;
  }
  
  public void setLdapServerId(Integer ldapServerId)
  {
    this.ldapServerId = ldapServerId;
  }
  
  public String getLdapGroupURL() throws DBException
  {
    // Built lazily on first access.
    if (this.ldapUserURL==null)
    {
      // A DBException from this lookup leaves the cache null, so a later call repeats the lookup.
      VKCLdapServer server = VKCLdapServerSerializer.retrieveLdapServer(this.ldapServerId);
      this.ldapUserURL = new StringBuilder(String.valueOf(server.getLdapServerURL())).append("/").append(this.ldapUserRDN).append(",").append(server.getUsersBaseRDN()).append(",").append(server.getBaseDN()).toString();
    }
    
    return this.ldapUserURL;
  }
}
