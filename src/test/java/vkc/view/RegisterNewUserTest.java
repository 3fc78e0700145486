package vkc.view;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.messenger.mail.TestMailServer;

/**
 * Self-registration (RegisterNewUserAction), allowed by the system parameter
 * LOGIN EnableUserRegistration: the account is made and its password mailed.
 */
public class RegisterNewUserTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		TestMailServer.start();
	}

	/**
	 * Reset even when the test fails, so later tests find self-registration disabled.
	 */
	protected void tearDown() throws Exception {
		VKCSysParameterSerializer.saveValue("LOGIN", "EnableUserRegistration", "0");
	}

	private String register(String username, String email) throws Exception {
		return web.post("/registerNewUser.do", new String[] {"username", username, "firstname", "Self",
				"lastname", "Registered", "email", email, "action.create.user", "Register"});
	}

	public void testRegistrationCreatesTheAccountWhenAllowed() throws Exception {
		VKCSysParameterSerializer.saveValue("LOGIN", "EnableUserRegistration", "1");
		String login = web.get("/common/Login.jsp");
		assertTrue(login, login.indexOf("registerNewUser.do") > 0);
		// The name must be new, or the first registration would fail as a duplicate.
		String name = Fixtures.unique("self");
		String page = register(name, name + "@localhost");
		assertTrue(page, page.indexOf("Your account has been created.") > 0);

		VKCUser user = VKCUserSerializer.retrieveUser(name);
		assertNotNull(user);
		assertEquals("Registered", user.getLastname());
		// A self-registered account never gets administrator rights.
		assertFalse(user.hasAdminPrivileges());
		// the mailed password logs in, to the change page first
		String password = ForgotPasswordTest.mailedPassword(name + "@localhost");
		page = new WebClient().post("/login.do", new String[] {"username", name, "password", password, "action.login", "Login"});
		assertTrue(page, page.indexOf("name=\"newpassword\"") > 0);

		// the name is taken now
		page = register(name, name + "@localhost");
		assertTrue(page, page.indexOf("A user with this name already exists.") > 0);
	}

	/**
	 * Relies on the parameter being "0", as tearDown leaves it.
	 */
	public void testNoAccountWhenRegistrationIsNotAllowed() throws Exception {
		String login = web.get("/common/Login.jsp");
		assertTrue(login, login.indexOf("registerNewUser.do") < 0);
		String name = Fixtures.unique("self");
		register(name, name + "@localhost");
		// The refused registration stores no account and mails nothing.
		assertFalse(VKCUserSerializer.isUserExistent(name));
		assertTrue(TestMailServer.mailsTo(name + "@localhost").isEmpty());
	}
}
