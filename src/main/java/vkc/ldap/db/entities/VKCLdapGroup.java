/*
 * Holds one LDAP group's id, server id and relative name, and derives the group's full directory
 * URL on demand from the server record it points to. The URL is cached once built, so later setter
 * calls do not change what getLdapGroupURL returns.
 */
package vkc.ldap.db.entities;

import vkc.exception.DBException;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;

public final class VKCLdapGroup
{
  private Integer ldapGroupId = null;
  private Integer ldapServerId = null;
  private String ldapGroupRDN = null;
  private String ldapGroupURL = null;

  public Integer getLdapGroupId()
  {
    return ldapGroupId;
  }
  
  public void setLdapGroupId(Integer ldapGroupId)
  {
    this.ldapGroupId = ldapGroupId;
  }
  
  public String getLdapGroupRDN()
  {
    return ldapGroupRDN;
  }
  
  public void setLdapGroupRDN(String ldapGroupRDN)
  {
    this.ldapGroupRDN = ldapGroupRDN;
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
    if (this.ldapGroupURL==null)
    {
      // If this lookup throws DBException, the cached field stays null and the next call tries
      // again.
      VKCLdapServer server = VKCLdapServerSerializer.retrieveLdapServer(this.ldapServerId);
      this.ldapGroupURL = new StringBuilder(String.valueOf(server.getLdapServerURL())).append("/").append(this.ldapGroupRDN).append(",").append(server.getGroupsBaseRDN()).append(",").append(server.getBaseDN()).toString();
    }
    
    return this.ldapGroupURL;
  }
}
