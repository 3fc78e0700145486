/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api;

/** an error of the engine or of a plug-in */
public class RootException extends Exception {

	public RootException() {
		super();
	}

	public RootException(String message) {
		super(message);
	}

	public RootException(Throwable cause) {
		super(cause);
	}
}
