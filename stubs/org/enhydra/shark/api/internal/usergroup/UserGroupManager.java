/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api.internal.usergroup;

import java.util.List;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

/**
 * The users and groups the engine knows. Declared: the members the engine stand-in calls
 * (VKCUserGroupManager implements many more, which the stand-in does not need).
 */
public interface UserGroupManager {

	void configure(CallbackUtilities cus) throws RootException;

	/** the user names of the group's members */
	List getAllUsers(UserTransaction t, String groupName) throws RootException;

	boolean doesUserExist(UserTransaction t, String username) throws RootException;

	boolean doesGroupExist(UserTransaction t, String groupName) throws RootException;
}
