/*
 * Plugs into Shark as its assignment manager, choosing the performer ids an activity is assigned
 * to. An unresolved expression performer has its text split on ";" into assignees. Otherwise the
 * defaults apply in order: the process requesters, else the responsibles, else a one-entry list
 * holding the activity name.
 */
package vkc.workflow.shark;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.assignment.AssignmentManager;
import org.enhydra.shark.api.internal.assignment.PerformerData;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

import vkc.util.VKCStringUtils;
import vkc.workflow.util.WorkflowUtils;

public class VKCAssignmentManager implements AssignmentManager {

    /**
     * Needs no configuration, so the callback utilities are not kept.
     */
    public void configure(CallbackUtilities cus) throws RootException {
    }

    public List getAssignments(SharkTransaction srtm, String engineName,
            String packageId, String processDefinitionId, List processRequesterId, List responsibles,
            String additionalData, String activityName, PerformerData performerData,
            List currentAssignmnets) throws RootException {
        // Checking performerData for null first lets activities without performer data fall
        // through to the defaults.
        if (performerData != null && performerData.isUnresolvedExpressionParticipant) {
            return VKCStringUtils.stringToVector(performerData.participantIdOrExpression, ";");
        }
            
        return getDefaultAssignments(processRequesterId, responsibles, activityName);
    }
    
    /**
     * Protected so subclasses can change the fallback; a non-empty input list is returned as given
     * rather than copied.
     */
    protected List getDefaultAssignments(List processRequesterId, List responsibles, String activityName) {
        if (!WorkflowUtils.isEmpty(processRequesterId)) {
            return processRequesterId;
        }
        if (!WorkflowUtils.isEmpty(responsibles)) {
            return responsibles;
        }
        // Example: no requesters, no responsibles and activity name Review give the list [Review].
        List result = new ArrayList();
        result.add(activityName);
        return result;
    }

}
