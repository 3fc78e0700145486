/*
 * Logs a user in against a configured LDAP server and mirrors the result into the local user
 * store. authenticate first enforces the concurrent-user limit, loads the server settings, binds
 * with the user's DN and password, then reads the mapped attributes through that same context. It
 * either builds a new local user or refreshes the stored one found by its external id, saves it,
 * and returns it with the bind context attached. Bind and attribute failures surface as
 * UnknownUserException or NamingException, while any exception during lookup, building or saving
 * is wrapped in DBException.
 */
package vkc.ldap.db.helper;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.HashSet;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;

import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.exception.MaxAllowedUsersExceededException;
import vkc.exception.UnknownUserException;
import vkc.ldap.LdapProxy;
import vkc.ldap.VKCLdapUser;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.util.VKCCoder;
import vkc.view.WebShare;

public class LdapUserHelper
{
  public static VKCLdapUser authenticate(String username, String password, Integer ldapServerId) throws UnknownUserException, NamingException, DBException, MaxAllowedUsersExceededException
  {
    // A limit of 0, the default when the parameter is absent, or any negative value disables the
    // check; with limit 50, 50 active sessions are rejected and 49 proceed.
    int maxAllowedUsers = VKCSysParameterSerializer.retrieveIntValue("LOGIN", "MaxAllowedUsers", 0);
    int activeUsersCount = WebShare.getActiveUsers().length;
    if (maxAllowedUsers>0 && activeUsersCount>=maxAllowedUsers)
    {
      throw new MaxAllowedUsersExceededException("The maximum number of allowed users in VKC exceeded");
    }
    
    VKCLdapUser ldapUser = new VKCLdapUser();
    
    // Read LDAP server information.
    VKCLdapServer ldapServer = VKCLdapServerSerializer.retrieveLdapServer(ldapServerId);
    // Rdn.escapeValue keeps the typed name inside one RDN: "smith, j" becomes "uid=smith\,
    // j,ou=people,o=corp" instead of adding an extra RDN.
    String userDN = new StringBuilder(String.valueOf(ldapServer.getMapping_loginattr()))
                          .append("=").append(Rdn.escapeValue(username)).append(",").append(ldapServer.getUsersBaseRDN()).append(",").append(ldapServer.getBaseDN()).toString();
    // Used only in exception messages.
    String userURL = new StringBuilder(String.valueOf(ldapServer.getLdapServerURL())).append("/").append(userDN).toString();
    
    // Try to authenticate with login and password.
    LdapContext ldapCtx = LdapProxy.getDirContext(ldapServer.getLdapServerURL(), userDN, password, ldapServer.getAuthMethod());
    
    // A missing context, missing attributes and missing mandatory values all raise the same
    // message, so callers cannot tell them apart.
    if (ldapCtx==null)
    {
      throw new UnknownUserException(new StringBuilder("External user ").append(userURL).append(" could not be resolved!").toString());
    }
    
    // Attributes to read, by their mapped names.
    String[] attrIDs = {ldapServer.getMapping_fullname(), ldapServer.getMapping_userid(), ldapServer.getMapping_email(), ldapServer.getMapping_language()};
    
    // The attributes are read through the user's own bound context at the user's own DN.
    Attributes attrs = ldapCtx.getAttributes(userDN, attrIDs);
    if (attrs==null)
    {
      throw new UnknownUserException(new StringBuilder("External user ").append(userURL).append(" could not be resolved!").toString());
    }
    
    // Check if all mandatory attributes are given (commonName and user id); email is optional.
    if ((attrs.get(ldapServer.getMapping_userid())==null) || (attrs.get(ldapServer.getMapping_fullname())==null))
    {
      throw new UnknownUserException(new StringBuilder("External user ").append(userURL).append(" could not be resolved!").toString());
    }
    
    // Now extract the mapped LDAP attribute values
    String ldap_commonName = (String)attrs.get(ldapServer.getMapping_fullname()).get();
    String ldap_userId = (String)attrs.get(ldapServer.getMapping_userid()).get();
    // Email and language stay null when the directory lacks them, which selects the branches
    // below.
    String ldap_email = null;
    if (attrs.get(ldapServer.getMapping_email())!=null)
    {
      ldap_email = (String)attrs.get(ldapServer.getMapping_email()).get();
    }
    
    String ldap_language = null;
    if (attrs.get(ldapServer.getMapping_language())!=null)
    {
      ldap_language = (String)attrs.get(ldapServer.getMapping_language()).get();
    }
    
    try
    {
      // Looked up by server id together with the directory user id, so the same id on two servers
      // maps to different local users; null means no local user yet.
      Integer userId = VKCUserSerializer.retrieveUserIdFromExternalUserId(ldapServer.getLdapServerId(), ldap_userId);
      
      // Generate a throwaway password for the external user:
      byte[] md5Bytes = new StringBuilder(String.valueOf(username))
                             .append(new java.sql.Timestamp(System.currentTimeMillis()).toString()).toString().getBytes("ISO-8859-1");
      // The local password is MD5 over the login name, the current time and 16 random salt bytes,
      // Base64 encoded; a new one is saved on every successful login, and the LDAP password itself
      // is never stored.
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.reset();
      digest.update(md5Bytes);
      byte[] salt = new byte[16];
      new SecureRandom().nextBytes(salt);
      digest.update(salt);
      byte[] fingerPrint = digest.digest();
      fingerPrint = VKCCoder.base64Encode(fingerPrint);
      String md5Password = new java.lang.String(fingerPrint, "ISO-8859-1");
      
      if (userId==null)
      {
        // Create new user!
        ldapUser.setUserId(null);
        // The login name comes from the directory user id, not from the name typed at login.
        ldapUser.setUser(ldap_userId);
        ldapUser.setFirstname(null);
        // The whole common name goes into lastname, and firstname is cleared.
        ldapUser.setLastname(ldap_commonName);
        ldapUser.setPassword(md5Password);
        ldapUser.setAccountValid(true);
        
        // Email presence switches messaging and email display on or off together.
        if (ldap_email!=null)
        {
          ldapUser.setEmail(ldap_email);
          ldapUser.setMessagingEnabled(true);
          ldapUser.setShowEmail(true);
        } else
        {
          ldapUser.setEmail(null);
          ldapUser.setMessagingEnabled(false);
          ldapUser.setShowEmail(false);
        }
        
        ldapUser.setCreatorId(VKCUser.SYSTEM_USER_ID);
        ldapUser.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));

        if (ldap_language!=null)
        {
          // A language value with no matching mapping falls back to the default language.
          VKCLanguage supportedLanguage = VKCLanguageSerializer.guessLanguageByMappingValue(ldap_language);
          if (supportedLanguage==null)
          {
            ldapUser.setLanguage(VKCLanguageSerializer.getDefaultLanguage());
          } else
          {
            ldapUser.setLanguage(supportedLanguage);
          }
        } else
        {
          // Take default language as fallback if no language was found in LDAP.
          ldapUser.setLanguage(VKCLanguageSerializer.getDefaultLanguage());
        }
        
        // New users get empty set by default
        ldapUser.setGroups(new HashSet<>());

        // These external fields let the next login find this user through the server-id and
        // external-id lookup.
        ldapUser.setExternalServerId(ldapServer.getLdapServerId());
        ldapUser.setExternalServerType("ldap");
        ldapUser.setExternalUserId(ldap_userId);
      } else
      {
        // Update stored user!
        VKCUser user = VKCUserSerializer.retrieveUser(userId);
        // An existing user keeps id, login name, creation data, language, groups and external
        // link; name, email settings and password are refreshed from the directory.
        ldapUser.setUserId(user.getUserId());
        ldapUser.setUser(user.getUser());
        ldapUser.setFirstname(null);
        ldapUser.setLastname(ldap_commonName);
        ldapUser.setPassword(md5Password);
        ldapUser.setAccountValid(true);
        
        if (ldap_email!=null)
        {
          ldapUser.setEmail(ldap_email);
          ldapUser.setMessagingEnabled(true);
          ldapUser.setShowEmail(true);
        } else
        {
          ldapUser.setEmail(null);
          ldapUser.setMessagingEnabled(false);
          ldapUser.setShowEmail(false);
        }
        
        ldapUser.setCreatorId(user.getCreatorId());
        ldapUser.setCreated(user.getCreated());
        
        // Keep the stored language of the user.
        ldapUser.setLanguage(user.getLanguage());
        
        ldapUser.setGroups(user.getGroups());
        ldapUser.setExternalServerId(user.getExternalServerId());
        ldapUser.setExternalServerType(user.getExternalServerType());
        ldapUser.setExternalUserId(user.getExternalUserId());

        // Updates are attributed to the system user, matching how new users get it as creator.
        ldapUser.setLastChangerId(VKCUser.SYSTEM_USER_ID);
        ldapUser.setLastChanged(new java.sql.Timestamp(System.currentTimeMillis()));
      }
      
      // Called for both branches, with userId null for a new user.
      VKCUserSerializer.saveUser(ldapUser);
    } catch (Exception ex)
    {
      // Digest, encoding and serializer failures all become DBException, and the bind context is
      // then not returned.
      throw new DBException(ex);
    }
      
    // The context is attached only after a successful save.
    ldapUser.setLdapContext(ldapCtx);
    return ldapUser;
  }

  public VKCLdapUser convertToLdapUser(vkc.db.entities.VKCUser user)
  {
    return null;
  }
}
