/*
 * Declares the contract a workflow service implementation offers: it opens a user session as a
 * WfMConnection, hands out five manager objects, and writes process or process-definition graphs
 * to a caller's stream. The graph methods take credentials on each call rather than an existing
 * WfMConnection.
 */
package vkc.workflow.service;

import java.io.OutputStream;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;

import vkc.workflow.service.manager.PackageManager;
import vkc.workflow.service.manager.ProcessManager;
import vkc.workflow.service.manager.RepositoryManager;
import vkc.workflow.service.manager.UserMappingManager;
import vkc.workflow.service.manager.WorklistManager;

public interface VKCWorkflowService {
    /**
     * As a static final boolean set to false, code guarded by this flag can be removed by the
     * compiler.
     */
    public static final boolean debug = false;
    
    /**
     * Both ConnectFailed and BaseException are Shark library types, so implementers return
     * failures in library form.
     */
    public WfMConnection connect(String userName, String pwd) throws BaseException, ConnectFailed;
  
    public PackageManager getPackageManager() ;
    public RepositoryManager getRepositoryManager() ;
    public UserMappingManager getUserMappingManager() ;
    public WorklistManager getWorklistManager();
    public ProcessManager getProcessManager();
    
    public void writeProcessGraph(String userName, String pwd, String procId, OutputStream out) throws BaseException;
    /**
     * A definition graph is looked up by package id plus process definition id, while a running
     * process graph needs only its process id.
     */
    public void writeProcessDefGraph(String userName, String pwd,String  pkgId, String pDefId, OutputStream out) throws BaseException;
}
