/*
 * Holds the settings of one configured LDAP server: the connection URL and bind method, the DN
 * parts used to locate users, the names of the directory attributes mapped to local user fields,
 * an enabled flag, and who created and last changed the record and when. It is a plain mutable
 * bean with a no-arg constructor and getters and setters that do no validation, so every object
 * field stays null until set. LdapUserHelper.authenticate reads the URL, auth method, DN parts and
 * mappings from it to bind as a user and fetch that user's attributes.
 */
package vkc.ldap.db.entities;

import java.sql.Timestamp;

public final class VKCLdapServer
{
  /**
   * Key passed to VKCLdapServerSerializer.retrieveLdapServer; it is also stored on each local user
   * created from this server as its external server id.
   */
  private     Integer   ldapServerId;
  /**
   * Used as the bind address and as the prefix of the user URL shown in error messages.
   */
  private     String    ldapServerURL;
  private     String    description;

  /**
   * Appended last when a user DN is built, after the login RDN and usersBaseRDN, e.g.
   * "uid=smith,ou=people" + "," + "o=corp".
   */
  private     String    baseDN;
  private     String    authMethod;

  /**
   * Placed between the login attribute RDN and baseDN, so it must be a relative name such as
   * "ou=people" without a trailing comma.
   */
  private     String    usersBaseRDN;
  private     String    groupsBaseRDN;

  // Attribute mappings.
  private     String    mapping_loginattr;
  private     String    mapping_email;
  /**
   * Mandatory at login: its value becomes both the local login name and the external user id of a
   * new user.
   */
  private     String    mapping_userid;

  private     String    mapping_fullname;  // Representing the 'commonName'-attribute

  /**
   * Optional at login: an unrecognised or absent value falls back to the default language, and
   * only new users take it.
   */
  private     String    mapping_language;

  private     boolean   enabled;

  /**
   * Audit fields: creator and creation time, then last changer and change time.
   */
  private     Integer   creatorId;
  private     Timestamp created;

  private     Integer   lastChangerId;
  private     Timestamp lastChanged;

  public VKCLdapServer()
  {
  }

  public String getAuthMethod()
  {
    return authMethod;
  }

  public void setAuthMethod(String authMethod)
  {
    this.authMethod = authMethod;
  }

  public String getBaseDN()
  {
    return baseDN;
  }

  public void setBaseDN(String baseDN)
  {
    this.baseDN = baseDN;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public Integer getLdapServerId()
  {
    return this.ldapServerId;
  }

  public void setLdapServerId(Integer ldapServerId)
  {
    this.ldapServerId = ldapServerId;
  }

  public String getLdapServerURL()
  {
    return this.ldapServerURL;
  }

  public void setLdapServerURL(String ldapServerURL)
  {
    this.ldapServerURL = ldapServerURL;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Returns a value for display purposes.
   * @return  display name made of description and server URL
   */
  public String getDisplayName()
  {
    // String.valueOf and append both print a null field as "null"; description "Main" with URL
    // "srv1" gives "Main (srv1)".
    return new StringBuilder(String.valueOf(this.description)).append(" (").append(this.ldapServerURL).append(")").toString();
  }

  public String getGroupsBaseRDN()
  {
    return this.groupsBaseRDN;
  }

  public void setGroupsBaseRDN(String groupsBaseRDN)
  {
    this.groupsBaseRDN = groupsBaseRDN;
  }

  public String getMapping_email()
  {
    return this.mapping_email;
  }

  public void setMapping_email(String mapping_email)
  {
    this.mapping_email = mapping_email;
  }

  public String getMapping_loginattr()
  {
    return mapping_loginattr;
  }

  public void setMapping_loginattr(String mapping_loginattr)
  {
    this.mapping_loginattr = mapping_loginattr;
  }

  public String getMapping_fullname()
  {
    return mapping_fullname;
  }

  public void setMapping_fullname(String mapping_fullname)
  {
    this.mapping_fullname = mapping_fullname;
  }

  public String getMapping_userid()
  {
    return mapping_userid;
  }

  public void setMapping_userid(String mapping_userid)
  {
    this.mapping_userid = mapping_userid;
  }

  public String getUsersBaseRDN()
  {
    return usersBaseRDN;
  }

  public void setUsersBaseRDN(String usersBaseRDN)
  {
    this.usersBaseRDN = usersBaseRDN;
  }

  public String getMapping_language()
  {
    return mapping_language;
  }

  public void setMapping_language(String mapping_language)
  {
    this.mapping_language = mapping_language;
  }

  public Timestamp getCreated()
  {
    return this.created;
  }

  public void setCreated(Timestamp created)
  {
    this.created = created;
  }

  public Integer getCreatorId()
  {
    return this.creatorId;
  }

  public void setCreatorId(Integer creatorId)
  {
    this.creatorId = creatorId;
  }

  public Timestamp getLastChanged()
  {
    return this.lastChanged;
  }

  public void setLastChanged(Timestamp lastChanged)
  {
    this.lastChanged = lastChanged;
  }

  public Integer getLastChangerId()
  {
    return this.lastChangerId;
  }

  public void setLastChangerId(Integer lastChangerId)
  {
    this.lastChangerId = lastChangerId;
  }

  private boolean isAlive = false;
  public boolean getIsAlive()
  {
    this.isAlive = true; /* always true */
    return this.isAlive;
  }
}
