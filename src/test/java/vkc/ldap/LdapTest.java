package vkc.ldap;

import java.net.InetAddress;
import java.util.Iterator;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.ldap.db.entities.VKCLdapGroup;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapGroupSerializer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.security.VKCAcl;

/**
 * LDAP through HTTP: an administrator registers an LDAP server on the admin pages
 * (NewLdapServerAction, LdapServerListAction, EditLdapServerAction), directory users log in
 * with their directory password (LoginAction, LdapUserHelper) and an LDAP group in a
 * category's ACL lets its members read it (PermissionManager, CategoryUtils). The directory
 * is an UnboundID in-memory LDAP server on loopback, started once per test JVM.
 */
public class LdapTest extends TestCase {

	private static final String BASE = "dc=example,dc=org";
	private static final String DIRECTORY_PASSWORD = "directory-secret";
	private static final String DENIED = "Access denied.";

	/**
	 * There is one directory per test JVM, shared by all tests and never stopped, so every entry
	 * added to it needs a unique name from Fixtures.unique.
	 */
	private static InMemoryDirectoryServer directory = null;

	private WebClient admin;

	protected void setUp() throws Exception {
		// Locking on the class keeps two threads from both creating the directory.
		synchronized (LdapTest.class) {
			if (directory == null) {
				InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
				// Port 0 lets the system pick a free port; getListenPort() then gives the port
				// taken, and the server URL in fields() is built from it.
				config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback",
						InetAddress.getByName("127.0.0.1"), 0, null));
				directory = new InMemoryDirectoryServer(config);
				// The base entry and the two containers have to exist before entries are added
				// below them; usersBaseRDN and groupsBaseRDN in fields() name these containers.
				directory.add("dn: " + BASE, "objectClass: domain", "dc: example");
				directory.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
				directory.add("dn: ou=groups," + BASE, "objectClass: organizationalUnit", "ou: groups");
				directory.startListening();
			}
		}
		admin = new WebClient();
		admin.loginAsAdmin();
		VKCSysParameterSerializer.saveValue("LDAP", "EnableLdapSupport", "1");
	}

	/**
	 * an administrator registers an LDAP server through the page (register() checks that the
	 * list then shows it); its edit page shows what was stored; a user without administrator
	 * rights is turned away
	 */
	public void testAdministratorRegistersServer() throws Exception {
		VKCLdapServer server = register();
		assertEquals("ldap://127.0.0.1:" + directory.getListenPort(), server.getLdapServerURL());
		assertEquals(BASE, server.getBaseDN());
		assertEquals("uid", server.getMapping_loginattr());
		assertTrue(server.isEnabled());

		String edit = admin.get("/editLdapServer.do?serverId=" + server.getLdapServerId());
		assertTrue(edit, edit.indexOf("value=\"" + server.getLdapServerURL() + "\"") > 0);

		VKCUser plain = Fixtures.newUser("plain");
		plain.setPasswordChanged(true);
		plain = Fixtures.save(plain);
		WebClient web = new WebClient();
		web.post("/login.do", new String[] {"username", plain.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		// The count is taken before the refused post, so the assertion below shows that the post
		// stored no server.
		int count = VKCLdapServerSerializer.getAllLdapServers().size();
		String page = web.post("/newLdapServer.do", fields("intruder", "enabled", "on", "action.newServer", "Create"));
		assertTrue(page, page.indexOf(DENIED) > 0);
		assertEquals(count, VKCLdapServerSerializer.getAllLdapServers().size());
	}

	/**
	 * the log-in page offers only enabled servers: disabling one in the list takes it away,
	 * saving it enabled on its edit page brings it back; a missing required field is refused
	 */
	public void testOnlyEnabledServersAreOffered() throws Exception {
		VKCLdapServer server = register();
		// This is the start of the server's entry in the log-in page's server choice; -1 from
		// indexOf means the server is not offered.
		String option = "<option value=\"" + server.getLdapServerId() + "\"";
		assertTrue(new WebClient().get("/login.do").indexOf(option) > 0);

		admin.post("/ldapServerList.do", new String[] {"selectedIds", "" + server.getLdapServerId(),
				"action.disableServers", "Disable"});
		assertFalse(VKCLdapServerSerializer.retrieveLdapServer(server.getLdapServerId()).isEnabled());
		assertEquals(-1, new WebClient().get("/login.do").indexOf(option));

		admin.get("/editLdapServer.do?serverId=" + server.getLdapServerId());
		String[] fields = fields(server.getDescription(), "enabled", "on", "action.changeServer", "Save");
		// fields[1] is the server URL value. It is blanked to get the required-field message, then
		// put back for the save.
		fields[1] = "";
		String page = admin.post("/editLdapServer.do", fields);
		assertTrue(page, page.indexOf("Please enter the server URL.") > 0);
		fields[1] = server.getLdapServerURL();
		page = admin.post("/editLdapServer.do", fields);
		assertTrue("back on the list", page.indexOf("name=\"action.disableServers\"") > 0);
		assertTrue(VKCLdapServerSerializer.retrieveLdapServer(server.getLdapServerId()).isEnabled());
		assertTrue(new WebClient().get("/login.do").indexOf(option) > 0);
	}

	/** a directory user logs in with the directory password and gets one VKC account, kept on the next log-in */
	public void testDirectoryUserLogsIn() throws Exception {
		VKCLdapServer server = register();
		String uid = person("people");

		WebClient web = new WebClient();
		ldapLogin(web, server, uid, DIRECTORY_PASSWORD);
		// A successful log-in lands on the category with id 1.
		assertTrue(web.url, web.url.indexOf("/index.jsp?categoryId=1") > 0);
		Integer userId = VKCUserSerializer.retrieveUserIdFromExternalUserId(server.getLdapServerId(), uid);
		assertNotNull(userId);
		VKCUser user = VKCUserSerializer.retrieveUser(userId);
		assertEquals(uid, user.getUser());
		assertEquals("Name " + uid, user.getLastname());
		assertEquals(uid + "@example.org", user.getEmail());
		assertEquals("ldap", user.getExternalServerType());
		// -1 means the denial text is absent, so the new account may read the root category.
		assertEquals(-1, web.get("/showCategory.do?categoryId=" + Fixtures.ROOT).indexOf(DENIED));

		// A second log-in from a fresh client has to map to the same account id rather than create
		// another one.
		ldapLogin(new WebClient(), server, uid, DIRECTORY_PASSWORD);
		assertEquals(userId, VKCUserSerializer.retrieveUserIdFromExternalUserId(server.getLdapServerId(), uid));
	}

	/** a wrong directory password is refused and makes no account */
	public void testWrongDirectoryPasswordIsRefused() throws Exception {
		VKCLdapServer server = register();
		String uid = person("people");

		WebClient web = new WebClient();
		String page = ldapLogin(web, server, uid, "wrong");
		assertTrue(web.url, web.url.endsWith("/login.do"));
		assertTrue(page, page.indexOf("Unknown user name.") > 0);
		assertNull(VKCUserSerializer.retrieveUserIdFromExternalUserId(server.getLdapServerId(), uid));
	}

	/**
	 * an LDAP group with read permission in a category's ACL lets its member see the category,
	 * a directory user outside the group does not
	 */
	public void testLdapGroupGetsReadPermission() throws Exception {
		VKCLdapServer server = register();
		String member = person("people");
		String stranger = person("people");
		// The name is unique because the directory lasts for the whole JVM. substring(3) drops the
		// leading "ou=" for the ou attribute.
		String groupRdn = "ou=" + Fixtures.unique("staff");
		directory.add("dn: " + groupRdn + ",ou=groups," + BASE, "objectClass: organizationalUnit",
				"ou: " + groupRdn.substring(3));
		// the code takes a member for an entry with the login attribute at or below the group's entry
		directory.add("dn: uid=" + member + "," + groupRdn + ",ou=groups," + BASE, "objectClass: account",
				"uid: " + member);

		VKCLdapGroup group = new VKCLdapGroup();
		group.setLdapServerId(server.getLdapServerId());
		group.setLdapGroupRDN(groupRdn);
		VKCLdapGroupSerializer.saveLdapGroup(group);
		String name = Fixtures.unique("ldap-readable");
		// Read permission goes only to the LDAP group, so the member sees the category and the
		// stranger does not.
		Integer category = Fixtures.category(Fixtures.ROOT, Fixtures.admin(),
				Fixtures.grant(new VKCAcl(), VKCAclType.LDAP_GROUP_TYPE, group.getLdapGroupId(), "r"), name)
				.getCategoryId();

		WebClient web = new WebClient();
		ldapLogin(web, server, member, DIRECTORY_PASSWORD);
		assertTrue(web.get("/showCategory.do?categoryId=" + Fixtures.ROOT).indexOf(name) > 0);
		assertEquals(-1, web.get("/showCategory.do?categoryId=" + category).indexOf(DENIED));

		web = new WebClient();
		ldapLogin(web, server, stranger, DIRECTORY_PASSWORD);
		// The stranger does not even see the category listed under the root.
		assertEquals(-1, web.get("/showCategory.do?categoryId=" + Fixtures.ROOT).indexOf(name));
		assertTrue(web.get("/showCategory.do?categoryId=" + category).indexOf(DENIED) > 0);
	}

	// ---------------------------------------------------------------- helpers

	/** the form of an LDAP server pointing at the in-memory directory, with more fields appended */
	private static String[] fields(String description, String a, String b, String c, String d) {
		// Name/value pairs: index 0 is "serverUrl" and index 1 its value. The four extra strings
		// a, b, c, d are appended as two more pairs.
		return new String[] {"serverUrl", "ldap://127.0.0.1:" + directory.getListenPort(),
				"description", description, "authmethod", "simple", "baseDN", BASE,
				"usersBaseRDN", "ou=people", "groupsBaseRDN", "ou=groups",
				"mappingLoginAttr", "uid", "mappingUserId", "uid", "mappingFullName", "cn",
				"mappingEmail", "mail", "mappingLanguage", "preferredLanguage", a, b, c, d};
	}

	/**
	 * registers an enabled server through the admin page, checks that the list shown next
	 * links to it, and reads it back
	 */
	private VKCLdapServer register() throws Exception {
		String description = Fixtures.unique("directory");
		String page = admin.get("/newLdapServer.do");
		assertTrue(page, page.indexOf("name=\"mappingLoginAttr\"") > 0);
		page = admin.post("/newLdapServer.do", fields(description, "enabled", "on", "action.newServer", "Create"));
		// The server is found by its unique description, because the response does not give its
		// id.
		Iterator servers = VKCLdapServerSerializer.getAllLdapServers().values().iterator();
		while (servers.hasNext()) {
			VKCLdapServer server = (VKCLdapServer) servers.next();
			if (description.equals(server.getDescription())) {
				assertTrue(page, page.indexOf("/editLdapServer.do?serverId=" + server.getLdapServerId() + "\">"
						+ description + "</a>") > 0);
				return server;
			}
		}
		// fail throws, so the return below is never reached.
		fail("no LDAP server " + description);
		return null;
	}

	/** a person below ou=people with a unique uid, the directory password, cn "Name <uid>" and a mail address */
	private static String person(String prefix) throws Exception {
		String uid = Fixtures.unique(prefix);
		// The entry carries userPassword for the directory log-in, and cn and mail for the
		// mappings in fields(). The tests expect these as last name "Name <uid>" and e-mail
		// "<uid>@example.org".
		directory.add("dn: uid=" + uid + ",ou=people," + BASE, "objectClass: inetOrgPerson", "uid: " + uid,
				"cn: Name " + uid, "sn: " + uid, "mail: " + uid + "@example.org", "userPassword: " + DIRECTORY_PASSWORD);
		return uid;
	}

	/** the log-in page's LDAP part as a browser posts it */
	private static String ldapLogin(WebClient web, VKCLdapServer server, String uid, String password) throws Exception {
		// useLdap and selectedLdapServerId send the log-in to that LDAP server.
		return web.post("/login.do", new String[] {"username", uid, "password", password, "useLdap", "on",
				"selectedLdapServerId", "" + server.getLdapServerId(), "action.login", "Login"});
	}
}
