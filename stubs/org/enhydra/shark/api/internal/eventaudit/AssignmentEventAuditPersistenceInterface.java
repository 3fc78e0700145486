/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api.internal.eventaudit;

/** the record of an assignment event: an activity offered to a resource, or accepted by it */
public interface AssignmentEventAuditPersistenceInterface {

	boolean getIsAccepted();

	String getNewResourceUsername();

	String getActivityId();

	String getActivityName();

	String getProcessName();
}
