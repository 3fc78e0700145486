/*
 * Declares the lifecycle of process instances. instantiateProcess returns a String, and the start,
 * abort, variable and delete methods each take a process id String. Variables are read per process
 * and written either per process or as initial values per package.
 */
package vkc.workflow.service.manager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.api.client.wfbase.BaseException;

import vkc.db.entities.VKCUser;
import vkc.workflow.WorkflowException;
import vkc.workflow.service.WfMConnection;

public interface ProcessManager {
     List getProcessInstances(String packageId,
                             String processDefId, String state)
            throws WorkflowException;
     String instantiateProcess(VKCUser user, String packageId,
                             String processDefId)
            throws WorkflowException;
     void startProcess(VKCUser user, String procId) throws WorkflowException;
     void abortProcess(VKCUser user, String procId) throws WorkflowException;
     /**
      * Declares Shark's BaseException rather than WorkflowException, so callers must handle the
      * engine's own exception type.
      */
     List getContextVariables(WfMConnection conn,
                             Locale locale, String procId, boolean includeInitial)
            throws BaseException;
     void updateVariables(WfMConnection conn,
                          String procId, Map dataValues)
            throws WorkflowException;
     /**
      * Keyed by package id, not process id, unlike updateVariables.
      */
     void updateInitialVariables(WfMConnection conn,
    		 String packageId, Map varValues) throws WorkflowException;
     void deleteClosedProcess(WfMConnection conn, String procId) throws WorkflowException;
    void deleteClosedProcesses(WfMConnection conn)
        throws WorkflowException;
}
