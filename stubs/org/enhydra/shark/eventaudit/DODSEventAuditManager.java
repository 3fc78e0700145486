/*
 * Stand-in for Enhydra Shark's DODSEventAuditManager (which writes the engine's events into its
 * database through DODS), written from its one caller, vkc.workflow.shark.VKCEventAuditManager; not
 * the real library. The in-memory engine stand-in (org.enhydra.shark.standin.SharkEngine) keeps no
 * event history: this class only logs the assignment events it is given.
 */
package org.enhydra.shark.eventaudit;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.eventaudit.AssignmentEventAuditPersistenceInterface;
import org.enhydra.shark.api.internal.eventaudit.EventAuditException;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

/** the engine's event audit plug-in; subclasses add to what it does with each event */
public class DODSEventAuditManager {

	private CallbackUtilities callbacks;

	public void configure(CallbackUtilities cus) throws RootException {
		this.callbacks = cus;
	}

	/** an activity was offered to a resource, or accepted by it */
	public void persist(AssignmentEventAuditPersistenceInterface assignment, SharkTransaction t)
			throws EventAuditException {
		if (callbacks != null) {
			callbacks.info("assignment of " + assignment.getActivityId() + " (" + assignment.getActivityName()
					+ ") to " + assignment.getNewResourceUsername() + (assignment.getIsAccepted() ? ", accepted" : ""));
		}
	}
}
