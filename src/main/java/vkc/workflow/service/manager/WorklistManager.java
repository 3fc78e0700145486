/*
 * Declares work-item operations on activities by id: accepting, completing, updating variables,
 * reassigning to a group, listing open or accepted items, and reading context variables.
 */
package vkc.workflow.service.manager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.api.client.wfbase.BaseException;

import vkc.workflow.WorkflowException;
import vkc.workflow.service.WfMConnection;

public interface WorklistManager {
     /**
      * Exception types are mixed: completeActivity, the two listing methods and updateVariables
      * declare Shark's BaseException, while acceptActivity, reassign and getContextVariables
      * declare WorkflowException.
      */
     void acceptActivity(WfMConnection conn, String activityId) throws WorkflowException;
     void completeActivity(WfMConnection conn, String activityId) throws BaseException;
     List getOpenWorkItems(WfMConnection conn) throws BaseException;
     void updateVariables(WfMConnection conn,
            String activityId, Map dataValues)
            throws BaseException;
     void reassign(WfMConnection conn, String activityId, String groupId)
            throws WorkflowException;
     List getAcceptedWorkItems(WfMConnection conn)
            throws BaseException;
     List getContextVariables(WfMConnection conn,
            Locale locale, String activityId) throws WorkflowException;
}
