/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api.internal.working;

import java.util.Properties;

import org.enhydra.shark.api.RootException;

/** what the engine offers its plug-ins: its settings and its log */
public interface CallbackUtilities {

	Properties getProperties();

	void info(String message);

	void info(String message, RootException cause);

	void error(String message, RootException cause);
}
