/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api.internal.authentication;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

/** checks the user name and password of every connect */
public interface AuthenticationManager {

	void configure(CallbackUtilities cus) throws RootException;

	boolean validateUser(UserTransaction t, String username, String password) throws RootException;
}
