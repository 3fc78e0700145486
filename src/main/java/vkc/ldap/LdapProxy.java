package vkc.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Static helpers for creating/manipulating initial directory contexts for LDAP contact.
 * 
 */
public class LdapProxy {

    /** Service Provider Interface for LDAP v3 */
    private static String ctxFactory = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Creates directory context for given <i>providerURL</i> as user <i>principal</i>.
     * 
     * @param providerURL
     *            Specifies the service provider resource to use.
     * @param principal
     *            security principal for createing the contetxt.
     * @param credentials
     *            secret (password) for securing the connection for <i>principal</i>.
     * @param authProtocol
     *            LDAP security protocol (simple, Digest, etc.).
     * @return newly created LDAP directory context for given parameters or null on any failure.
     * 
     */
    public static final LdapContext getDirContext(
        String providerURL,
        String principal,
        String credentials,
        String authProtocol) {
        // Set up environment for creating initial context.
        Hashtable env = new Hashtable();

        // Hashtable rejects null values, and these puts run outside the try, so a null argument
        // throws NullPointerException instead of returning null. The factory named here is the
        // JDK's built-in LDAP provider.
        env.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);
        env.put(Context.PROVIDER_URL, providerURL);

        // Provide the services of protocol specified as security
        // authentication mechanism for authenticating the caller.
        env.put(Context.SECURITY_AUTHENTICATION, authProtocol);
        // The identity of the user principalDN
        env.put(Context.SECURITY_PRINCIPAL, principal);
        // The password of the principalDN
        env.put(Context.SECURITY_CREDENTIALS, credentials);

        // Create the initial context
        try {
            // Constructing the context connects and binds with the given principal and
            // credentials, so a wrong password or an unreachable server fails here. Passing null
            // means no request controls.
            LdapContext ldapCtx = new InitialLdapContext(env, null);
            return ldapCtx;
        } catch (Exception e) {
            // Every failure, whether bad credentials, an unreachable host or an unsupported
            // mechanism, ends up as null, so callers cannot tell them apart.
            return null;
        }
    }

    /**
     * Authenticate user against given <i>providerURL</i>.
     * 
     * @param providerURL
     *            LDAP service provider resource to use.
     * @param principalDN
     *            LDAP user principalDN of the user.
     * @param credentials
     *            LDAP password (secret) of the user <i>principalDN</i>.
     * @param authProtocol
     *            LDAP security protocol (simple, Digest, etc.) meant in to be used.
     * @return true if success, false on any failure.
     */
    public static boolean authenticateUser(
        String providerURL,
        String principalDN,
        String credentials,
        String authProtocol) {
        // an empty password would result in an anonymous bind that always succeeds
        if (credentials == null || credentials.length() == 0)
            return false;
        // Authentication succeeds exactly when a bind with these credentials succeeds. No
        // directory data is read.
        LdapContext ctx = LdapProxy.getDirContext(
            providerURL,
            principalDN,
            credentials,
            authProtocol);
        if (ctx != null) {
            try {
                // The context only proves that the bind worked, so it is closed at once to release
                // the connection. A failing close is ignored because the bind already succeeded.
                ctx.close();
            } catch (NamingException e) {
            }
            return true;
        } else
            return false;
    }

    /**
     * Reports whether the server at <i>providerURL</i> is reachable as manager; currently always true.
     * 
     * @param providerURL
     *            LDAP service provider resource to use.
     * @param managerDN
     *            LDAP user principalDN of the manager.
     * @param credentials
     *            LDAP password (secret) of the manager.
     * @param authProtocol
     *            LDAP security protocol (simple, Digest, etc.)
     * @return always true.
     * 
     */

    public static boolean isAlive(
        String providerURL,
        String managerDN,
        String credentials,
        String authProtocol) {
        // The arguments are not used and no connection is made.
        return true;
    }

    /**
     * Performs search() with given <i>searchFilter</i> in <i>LdapContext</i> for <i>searchBase</i> within
     * <i>searchScope</i>.
     * 
     * @param ctx
     *            LDAP context to be used.
     * @param searchBase
     *            base DN location for search filters.
     * @param searchFilter
     *            LDAP filter for searching for
     * @param searchScope
     *            <ul>
     *            <li>SearchControls.OBJECT_SCOPE
     *            <li>SearchControls.ONELEVEL_SCOPE
     *            <li>SearchControls.SUBTREE_SCOPE
     *            </ul>
     * @return searching result as javax.naming.NamingEnumeration, or null if <i>ctx</i> is null.
     * @throws NamingException
     * @see LdapContext#search
     * @see NamingEnumeration
     */
    public static NamingEnumeration search(
        LdapContext ctx,
        String searchBase,
        String searchFilter,
        int searchScope)
        throws NamingException {

        // A null context yields null rather than an exception, so callers must check the result
        // before iterating.
        if (ctx == null)
            return null;
        // Create the search controls
        SearchControls constraints = new SearchControls();
        // Specify the search scope
        constraints.setSearchScope(searchScope);
        // Search for objects using the filter
        return ctx.search(searchBase, searchFilter, constraints);

    }

}
