package vkc.administration;

import java.sql.Timestamp;

import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;

/**
 * Users that log in straight to the tab view: the initial password changed and the
 * news read (otherwise the log-in first asks for a new password or shows the news).
 */
public class Users {

	public static VKCUser ready(String prefix) throws Exception {
		VKCUser user = Fixtures.newUser(prefix);
		user.setPasswordChanged(true);
		// A second ahead of now, so news that exists when the user is made already counts as read
		// at the first log-in.
		user.setMostRecentNews(new Timestamp(System.currentTimeMillis() + 1000));
		return Fixtures.save(user);
	}

	/** logs the user in with Fixtures.PASSWORD, returns the page */
	public static String login(WebClient client, VKCUser user) throws Exception {
		return client.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD,
				"action.login", "Login"});
	}
}
