package vkc.ldap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.ldap.db.entities.VKCLdapGroup;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapGroupSerializer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;

/**
 * Represents special VKC user mirrored from LDAP server.
 */
public class VKCLdapUser extends VKCUser {

    /** Ldap Context opened for connection to LDAP Server when user logs in. */
    private LdapContext ldapContext = null;

    /** LDAP Server object */
    private VKCLdapServer ldapServer = null;

    /**
     * Returns the ldapContext.
     * 
     * @return LdapContext
     */
    public LdapContext getLdapContext() {
        return ldapContext;
    }

    /**
     * Sets the ldapContext.
     * 
     * @param ldapContext
     *            The ldapContext to set
     */
    public void setLdapContext(LdapContext ldapContext) {
        this.ldapContext = ldapContext;
    }

    /**
     * Returns the ldapServer assigned to this user.
     * 
     * @return VKCLdapServer
     * @throws DBException
     */
    public VKCLdapServer getLdapServer() throws DBException {
        if (this.ldapServer != null)
            return this.ldapServer;
        return VKCLdapServerSerializer.retrieveLdapServer(
            getExternalServerId());
    }

    /**
     * Returns the user description of this LDAPUser. The description is mainly used for logging on LDAP activity.
     * 
     * @return LDAP login name and server URL.
     */
    public String getUserDescription() {
        VKCLdapServer ldapServer = null;
        String desc = null;
        try {
            ldapServer = getLdapServer();
            desc =
                ldapServer.getLdapServerURL()
                    + "/"
                    + ldapServer.getMapping_loginattr()
                    + "="
                    + this.getUser()
                    + ","
                    + ldapServer.getUsersBaseRDN()
                    + ","
                    + ldapServer.getBaseDN();
        } catch (DBException ex) {
            desc = "unkown";
        }
        return "VKCLdapUser: " + desc;
    }

    /**
     * Checks if this user is member of given <i>ldapGroup</i>.
     * 
     * @param ldapGroup
     *            the vkc ldap group to check this user for.
     * @return true if the user was found below the group on the group's LDAP server.
     * @throws DBException
     *             if LdapServer could not have been retrieved.
     * @throws NamingException
     *             when failing to perform search.
     */
    public boolean isMemberOfLdapGroup(VKCLdapGroup ldapGroup)
        throws DBException, NamingException {

        if (ldapGroup == null) {
            return false;
        } else if (
            !ldapGroup.getLdapServerId().equals(
                this.getLdapServer().getLdapServerId())) {
            return false;
        } else {
            LdapContext ldapContext = this.getLdapContext();
            String searchBase =
                ldapGroup.getLdapGroupRDN()
                    + ","
                    + this.getLdapServer().getGroupsBaseRDN()
                    + ","
                    + this.getLdapServer().getBaseDN();
            String searchFilter =
                "("
                    + this.getLdapServer().getMapping_loginattr()
                    + "="
                    + escapeFilterValue(String.valueOf(this.getUser()))
                    + ")";
            NamingEnumeration namingEnumeration =
                LdapProxy.search(
                    ldapContext,
                    searchBase,
                    searchFilter,
                    SearchControls.SUBTREE_SCOPE);
            if (namingEnumeration != null
                && namingEnumeration.hasMore()) {
                // valid ldap group
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * @param ldapGroupId
     *            id of the vkc ldap group to check this user for.
     * @return true if the user is member of the group with the given id.
     * @throws DBException
     *             if LdapServer could not have been retrieved
     * @throws NamingException
     *             when failing to perform search.
     */
    public boolean isMemberOfLdapGroup(Integer ldapGroupId)
        throws DBException, NamingException {
        VKCLdapGroup ldapGroup =
            VKCLdapGroupSerializer.retrieveLdapGroup(ldapGroupId);
        return this.isMemberOfLdapGroup(ldapGroup);
    }

    /** Escapes characters with special meaning in an LDAP search filter value. */
    private static String escapeFilterValue(String value) {
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\u0000':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
