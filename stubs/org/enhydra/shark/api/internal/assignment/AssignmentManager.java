/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api.internal.assignment;

import java.util.List;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

/**
 * Decides who gets an activity that starts. The engine stand-in passes: the users that the
 * participant mappings give for the activity's performer (group mappings expanded through the
 * UserGroupManager) as the first list, the process requester as the responsibles, the
 * activity's name, the performer, and the users the activity is offered to so far (none).
 * The result: the user (or group) names that get a work item.
 */
public interface AssignmentManager {

	void configure(CallbackUtilities cus) throws RootException;

	List getAssignments(SharkTransaction t, String engineName, String packageId, String processDefinitionId,
			List processRequesterId, List responsibles, String additionalData, String activityName,
			PerformerData performerData, List currentAssignments) throws RootException;
}
