/*
 * Stand-in for the Enhydra Shark 1.x library client API, written from the call sites in vkc.workflow
 * (EmbeddedWorkflowService, JaWEUtils, ProcessInstanceInfo, WfMConnection, SharkUtils); not the real
 * library. Declarations only: the engine stand-in (org.enhydra.shark.standin) serves the CORBA client
 * interface, and VKC reaches these types only from EmbeddedWorkflowService, which cannot be chosen.
 */
package org.enhydra.shark.api.client.wfmodel;

/** a suspended work item cannot be accepted */
public class CannotAcceptSuspended extends Exception {

	public CannotAcceptSuspended() {
		super();
	}

	public CannotAcceptSuspended(String message) {
		super(message);
	}

	public CannotAcceptSuspended(Throwable cause) {
		super(cause);
	}
}
