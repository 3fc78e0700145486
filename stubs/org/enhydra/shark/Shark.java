/*
 * Stand-in for the Enhydra Shark 1.x engine entry point, written from its one caller,
 * vkc.workflow.service.EmbeddedWorkflowService (which VKC cannot select); not the real library.
 * configure makes the in-memory engine stand-in (org.enhydra.shark.standin.SharkEngine) from the
 * settings; the library client interface (getInstance) is not served by the stand-in.
 */
package org.enhydra.shark;

import java.util.Properties;

import org.enhydra.shark.api.client.wfservice.SharkInterface;
import org.enhydra.shark.standin.SharkEngine;

public final class Shark {

	private static SharkEngine engine = null;

	private Shark() {
	}

	/** makes the engine from the settings (plug-in class names, enginename) */
	public static synchronized void configure(Properties settings) {
		try {
			engine = new SharkEngine(settings);
		} catch (Exception e) {
			throw new IllegalStateException("the engine could not be configured: " + e.getMessage(), e);
		}
	}

	/** not served: the engine stand-in answers the CORBA client interface only (SharkCorbaServer) */
	public static synchronized SharkInterface getInstance() {
		throw new UnsupportedOperationException("the Shark stand-in serves no library client interface; engine "
				+ (engine == null ? "not configured" : engine.getName()) + " is reached through CORBA");
	}
}
