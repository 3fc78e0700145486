/*
 * Declares reading the user mappings for a package and process definition, and writing a list of
 * mappings.
 */
package vkc.workflow.service.manager;

import java.util.List;

import vkc.workflow.WorkflowException;
import vkc.workflow.service.WfMConnection;

public interface UserMappingManager
{
    List getUserMappings(WfMConnection conn, String packageId, String processDefId)
            throws WorkflowException;
    void setUserMappings(WfMConnection conn, List mappings)
            throws WorkflowException;
}
