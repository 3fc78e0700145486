package vkc.security;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;
import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DisabledUserAccountException;
import vkc.exception.PasswordMismatchException;
import vkc.exception.UnknownUserException;

/**
 * The log-in rules of UserHelper.authenticate on users saved through
 * VKCUserSerializer, with the LOGIN system parameters of the start-up rows
 * (UserLockEnabled 1, MaxPwdMismatchCount, UserLockTime).
 */
public class UserHelperTest extends TestCase {

	protected void setUp() throws Exception {
		TestWebapp.start();
	}

	/**
	 * the right password lets the user in and clears the mismatch count; a password
	 * never changed stays flagged, which is what makes LoginAction force a change
	 */
	public void testRightPassword() throws Exception {
		VKCUser user = Fixtures.newUser("right");
		// Starting at 2 lets the test show that a successful log-in resets the count to 0.
		user.setPwdMismatchCount(new Integer(2));
		user = Fixtures.save(user);

		VKCUser in = authenticate(user, Fixtures.PASSWORD);

		assertEquals(user.getUserId(), in.getUserId());
		assertEquals(Fixtures.PASSWORD, in.getClearPassword());
		assertFalse(in.isPasswordChanged());
		assertEquals(new Integer(0), reload(user).getPwdMismatchCount());
	}

	/**
	 * every wrong password is counted; the one after MaxPwdMismatchCount locks the
	 * account, and then the right password is refused too
	 */
	public void testWrongPasswordsAreCountedThenLock() throws Exception {
		VKCUser user = Fixtures.user("wrong");
		// The limit is read from the system parameters, so the test follows whatever the start-up
		// rows set.
		int max = VKCSysParameterSerializer.retrieveIntValue("LOGIN", "MaxPwdMismatchCount");

		// Attempts 1 to max are each refused as a mismatch, and the stored count rises by one
		// every time.
		for (int i = 1; i <= max; i++) {
			try {
				authenticate(user, "wrong");
				fail("wrong password accepted");
			} catch (PasswordMismatchException e) {
				assertEquals(new Integer(i), reload(user).getPwdMismatchCount());
			}
		}
		// Attempt max + 1 locks the account. With a max of 3, the fourth wrong password disables
		// it.
		try {
			authenticate(user, "wrong");
			fail("not locked after " + (max + 1) + " wrong passwords");
		} catch (DisabledUserAccountException e) {
			assertFalse(reload(user).isUserValid());
		}
		try {
			authenticate(user, Fixtures.PASSWORD);
			fail("locked account let in");
		} catch (DisabledUserAccountException e) {
		}
	}

	/** a disabled account, an account whose validity has ended and an unknown name are refused with the right password */
	public void testAccountsThatMayNotLogIn() throws Exception {
		VKCUser disabled = Fixtures.newUser("disabled");
		disabled.setAccountValid(false);
		disabled = Fixtures.save(disabled);
		VKCUser expired = Fixtures.newUser("expired");
		// The validity ended one hour (60 * 60 * 1000 ms) ago.
		expired.setValidUntil(new Timestamp(System.currentTimeMillis() - 60 * 60 * 1000));
		expired = Fixtures.save(expired);

		VKCUser[] refused = {disabled, expired};
		for (int i = 0; i < refused.length; i++) {
			try {
				authenticate(refused[i], Fixtures.PASSWORD);
				fail(refused[i].getUser() + " let in");
			} catch (DisabledUserAccountException e) {
			}
		}
		try {
			// The unique name belongs to no user, so the name itself is what gets refused.
			UserHelper.authenticate(Fixtures.unique("nobody"), Fixtures.PASSWORD, request());
			fail("unknown user let in");
		} catch (UnknownUserException e) {
		}
	}

	private static VKCUser authenticate(VKCUser user, String password) throws Exception {
		return UserHelper.authenticate(user.getUser(), password, request());
	}

	private static VKCUser reload(VKCUser user) throws Exception {
		return VKCUserSerializer.retrieveUser(user.getUserId());
	}

	/** the log-in request, of which UserHelper reads the remote host and address when it locks an account */
	private static HttpServletRequest request() {
		// Only getRemoteHost and getRemoteAddr give an answer; every other method returns null, so
		// calling one with a primitive result would throw.
		return (HttpServletRequest) Proxy.newProxyInstance(UserHelperTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return "getRemoteHost".equals(name) || "getRemoteAddr".equals(name) ? "127.0.0.1" : null;
					}
				});
	}
}
