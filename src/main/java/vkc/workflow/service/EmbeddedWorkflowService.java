/*
 * Embeds a Shark workflow engine whose configuration comes from a "workflow" directory next to the
 * web application, and exposes operations to connect, start processes, list definitions and
 * instances, read and complete work items, and render process graphs. The constructor loads
 * Shark.conf, substitutes the directory path for "@@" tokens, configures the engine and keeps the
 * resulting SharkInterface that every later method uses. User-level work runs on a
 * SharkConnection, either wrapped in a WfMConnection returned by connect or opened inside the
 * call. Administrative listings and graph rendering open an ExecutionAdministration per call and
 * disconnect it in finally. Failures are logged, then either rethrown as BaseException or replaced
 * by an empty result.
 */
package vkc.workflow.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.CannotAcceptSuspended;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfProcessIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcessMgr;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.enhydra.shark.api.client.wfservice.SharkInterface;

import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.view.WebShare;
import vkc.workflow.model.ProcessDefinitionInfo;
import vkc.workflow.model.ProcessInstanceInfo;
import vkc.workflow.model.WorkItemInfo;
import vkc.workflow.util.JaWEUtils;
import vkc.workflow.util.SharkUtils;

public class EmbeddedWorkflowService {
    /**
     * Fixed to true, so property substitution, listings and process starts are traced to standard
     * error.
     */
    private static boolean debug = true;
    
    /**
     * Replaced by the "enginename" property when Shark.conf defines it; every connect call in this
     * class passes this value.
     */
    private String engineName = "Shark";			   
    /**
     * Assigned once by the constructor after Shark.configure and read by every operation.
     */
    private SharkInterface shark = null;
    
    protected EmbeddedWorkflowService() {
        // The workflow directory is a sibling of the web application directory, not inside it.
        File workflowDir = new File(WebShare.getWebApplicationDir().getParentFile(), "workflow");
        String wfPath=workflowDir.getAbsolutePath();
        Properties p = new Properties();
        try {
            p.load(new FileInputStream(workflowDir.getAbsolutePath()+"/conf/Shark.conf"));
            if(p.getProperty("enginename") != null) this.engineName=p.getProperty("enginename");
            
            // Backslashes become forward slashes so that substituted values use one separator
            // style, e.g. C:\app\workflow becomes C:/app/workflow.
            wfPath = StringUtils.replaceToken(wfPath, "\\", "/");
            Iterator it = p.keySet().iterator();
            while(it.hasNext()) {
                String key = (String)it.next();
                String value = p.getProperty(key);
                // Every "@@" in a value is replaced by the workflow path, e.g. "@@/repository"
                // becomes "C:/app/workflow/repository"; values without the token keep their loaded
                // text.
                if(value.indexOf("@@") >=0) {
                    if(debug) System.err.print("key is "+key+", old value is "+value);
                    value = StringUtils.replaceToken(value, "@@", wfPath);
                    p.setProperty(key, value);
                    if(debug) System.err.println(", new value is "+value);
                }
            }
        }catch(Exception e) {
            // A missing or unreadable Shark.conf is only logged, so the engine is still configured
            // with whatever properties were loaded, possibly none.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
        // Configuration has to come before getInstance so that the instance is built from these
        // properties.
        Shark.configure(p);
        this.shark = Shark.getInstance();
    }
    
    
    /**
     * The returned wrapper holds an open connection that the caller owns and later hands to
     * getWorkItems or completeActivity.
     */
    public WfMConnection connect(String username, String pwd) throws BaseException, ConnectFailed {
        SharkConnection  sConn = shark.getSharkConnection();
        sConn.connect(username, pwd, this.engineName, null);
        return new WfMConnection(sConn);
    }
    
    /**
     * A null id is ignored. Otherwise the assignment is first accepted if it has not been, then
     * its activity is completed; any failure, including a missing assignment, is wrapped in
     * BaseException.
     */
    public void completeActivity(WfMConnection sConn, String activityId) throws BaseException {
        if(activityId == null){
            return;
        }
        try {
            WfAssignment a = this.getAssignment(sConn.getSharkLIBConnection(), activityId);
            if (!isMine(a)) {
                acceptAssignment(a);
            }
            a.activity().complete();
        }catch(Exception e) {
            throw new BaseException(e);
        }
    }
    
    /**
     * Scans the assignments returned for the connected resource and matches on activity key. An
     * unmatched id raises BaseException, which the catch below logs and wraps again.
     */
    private WfAssignment getAssignment(SharkConnection sConn, String activityId)throws BaseException {
        try {
            WfAssignment[] ar = sConn.getResourceObject().get_sequence_work_item(0);
            for (int i = 0; i < ar.length; i++) {
                if (activityId.equals(ar[i].activity().key())) {
                    return  ar[i];
                }
            }
            throw  new BaseException("Activity:" + activityId + " not found in " + sConn.getResourceObject().resource_key() + "'s worklist");
        }catch(Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new BaseException(e);
        }
        
    }
    
    /**
     * Lists the process definitions visible to an administrative session opened with the given
     * credentials. For each manager, the package id, definition id and definition name are looked
     * up by manager name through AdminMisc. Any failure yields an empty list rather than an
     * exception.
     */
    public List getProcessesToStart(String userName, String pwd) {
        ExecutionAdministration ea = null;
        try {
            ea = shark.getAdminInterface().getExecutionAdministration();
            ea.connect(userName, pwd, this.engineName, null);
            WfProcessMgr[] a = ea.get_iterator_processmgr().get_next_n_sequence(0);
            List processes = new ArrayList(a.length);
            for(int i=0;i<a.length; i++) {
                WfProcessMgr pMgr = a[i];
                ProcessDefinitionInfo pInfo = new ProcessDefinitionInfo();
                pInfo.setMgrName(pMgr.name());
                pInfo.setPackageId(this.getAdminMisc().getProcessMgrPkgId(pMgr.name()));
                pInfo.setProcessDefId(this.getAdminMisc().getProcessMgrProcDefId(pMgr.name()));
                pInfo.setName(this.getAdminMisc().getProcessMgrProcDefName(pMgr.name()));
                pInfo.setDescription(pMgr.description());
                if(debug) {
                    System.err.println("--------processToStart");
                    System.err.println(pInfo);
                }
                processes.add(pInfo);
            }
            return processes;
        }catch(Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }finally {
            // Disconnect failures are swallowed so they cannot replace the list already returned
            // or the error already logged.
            try{ea.disconnect();}catch(BaseException e){}catch(NotConnected e){}
        }
        return new ArrayList(0);
    }
    
    
    /**
     * Collects the instances in the given state across all process managers into one flat list;
     * errors give an empty list.
     */
    public List getProcesses(String userName, String pwd,String state) {
        ExecutionAdministration ea = null;
        try {
            ea = shark.getAdminInterface().getExecutionAdministration();
            ea.connect(userName, pwd, this.engineName, null);
            WfProcessMgr[] a = ea.get_iterator_processmgr().get_next_n_sequence(0);
            List processInstances = new ArrayList(a.length);
            for(int i=0;i<a.length; i++) {
                WfProcessIterator iter = a[i].get_iterator_process();
                // The state text is inserted verbatim between quotes, e.g. "open.running" gives
                // the expression state.equals("open.running").
                iter.set_query_expression("state.equals(\""+state+"\")");
                WfProcess[] ps = iter.get_next_n_sequence(0);
                for(int j=0;j<ps.length;j++) {
                    WfProcess process = ps[j];
                    ProcessInstanceInfo pInfo = new ProcessInstanceInfo(process);
                    processInstances.add(pInfo);
                    if(debug) {
                        System.err.println("--------process");
                        System.err.println(pInfo);
                    }
                }
            }
            return processInstances;
        }catch(Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }finally {
            SharkUtils.disconnect(ea);
        }
        return new ArrayList(0);
    }
    
    /**
     * Returns only assignments already accepted, so offered but unaccepted work is left out.
     * NotConnected is logged and wrapped in BaseException.
     */
    public List getWorkItems(WfMConnection sConn) throws BaseException {
        List items = new ArrayList ();
        try {
            SharkConnection sLIBConn = sConn.getSharkLIBConnection();
            WfAssignment[] assignments = sLIBConn.getResourceObject().get_sequence_work_item(0);
            for(int i=0;i<assignments.length;i++){
                WfAssignment assignment = assignments[i];
                if (isMine(assignment)) {
                    WfActivity activity = assignment.activity();
                    WorkItemInfo item = new WorkItemInfo();
                    item.setId(activity.key());
                    item.setName(activity.name());
                    item.setDescription(activity.description());
                    item.setPriority(activity.priority());
                    item.setState(activity.state());
                    // The activity's last state change time is used as the time the item was
                    // received.
                    item.setReceivedAt(new Date(activity.last_state_time().getTime()));
                    item.setContainer(new ProcessInstanceInfo(activity.container()));
                    items.add(item);
                }
            }
        }catch(NotConnected e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new BaseException(e);
        }
        return items;
    }
    
    /**
     * Writes the instance's graph as JPG to out; an unknown process id writes nothing. Errors,
     * including ThreadDeath thrown during rendering, are logged and not propagated, and the admin
     * session is disconnected in every case.
     */
    public void writeProcessGraph(String userName, String pwd, String procId, OutputStream out) {
        ExecutionAdministration ea = null;
        try {
            ea = shark.getAdminInterface().getExecutionAdministration();
            ea.connect(userName, pwd, this.engineName, null);
            WfProcess wfProcess = ea.getProcess(procId);
            if (wfProcess == null)
                return;
            else {
                JaWEUtils.writeProcessGraphAsJPG(this.getAdminMisc(),this.getPackageAdministration(),wfProcess, out);
            }
        }catch(Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }catch(ThreadDeath e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }finally {
            SharkUtils.disconnect(ea);
        }
        return ;
    }
    /**
     * Marks the assignment accepted; CannotAcceptSuspended propagates to the caller, where
     * completeActivity wraps it.
     */
    private void acceptAssignment(WfAssignment a) throws BaseException, CannotAcceptSuspended {
        a.set_accepted_status(true);
    }
    
    /**
     * Accepted status is what this class treats as ownership of a work item.
     */
    private boolean isMine(WfAssignment a) throws BaseException {
        return a.get_accepted_status();
    }
    /**
     * Uses its own short-lived connection: it creates the instance from package and definition
     * ids, starts it, then disconnects. Any failure is logged and rethrown as BaseException.
     */
    public void startProcess(String username, String pwd, String pkgId,String pDefId)  throws BaseException  {
        if (debug) {
            System.err.println(username+" starts process "+pkgId+"#1#"+pDefId);
        }
        SharkConnection sConn = shark.getSharkConnection();
        try {
            sConn.connect(username, pwd, this.engineName, null);
            WfProcess wfP = sConn.createProcess(pkgId,  pDefId);
            wfP.start();
            sConn.disconnect();
        }catch(Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new BaseException(e);
        }
    }
    /**
     * Fetched from the admin interface on each call rather than cached; used when rendering
     * process graphs.
     */
    private PackageAdministration getPackageAdministration()  {
        return this.shark.getAdminInterface().getPackageAdministration();
    }
    private AdminMisc getAdminMisc() {
        return this.shark.getAdminInterface().getAdminMisc();
    }
}
