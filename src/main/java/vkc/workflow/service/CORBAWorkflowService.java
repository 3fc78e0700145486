/*
 * Connects to a Shark workflow engine over CORBA and hands out per-user connections, process
 * diagrams and the manager objects built on it. The constructor reads engine name, host and port
 * from the shared properties, resolves the engine through the CORBA naming service, and creates
 * one manager of each kind around this service. connect retries the lookup once if the stored
 * reference fails. The graph methods open admin interfaces as the given user, write a JPG and
 * disconnect them in finally.
 */
package vkc.workflow.service;

import WorkflowModel.WfProcess;

import WorkflowService.AdminMisc;
import WorkflowService.ExecutionAdministration;
import WorkflowService.PackageAdministration;
import WorkflowService.SharkConnection;
import WorkflowService.SharkInterface;
import WorkflowService.SharkInterfaceHelper;

import java.io.OutputStream;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.workflow.service.corba.CORBAPackageManager;
import vkc.workflow.service.corba.CORBAProcessManager;
import vkc.workflow.service.corba.CORBARepositoryManager;
import vkc.workflow.service.corba.CORBAUserMappingManager;
import vkc.workflow.service.corba.CORBAWorklistManager;
import vkc.workflow.service.manager.PackageManager;
import vkc.workflow.service.manager.ProcessManager;
import vkc.workflow.service.manager.RepositoryManager;
import vkc.workflow.service.manager.UserMappingManager;
import vkc.workflow.service.manager.WorklistManager;
import vkc.workflow.util.JaWEUtils;
import vkc.workflow.util.SharkUtils;

public class CORBAWorkflowService implements VKCWorkflowService {

  private String engine = null;
  private SharkInterface shark = null;
  private PackageManager packageManager = null;
  private RepositoryManager repositoryManager = null;
  private UserMappingManager userMappingManager = null;
  private WorklistManager worklistManager = null;
  private ProcessManager processManager = null;

  public CORBAWorkflowService() {
    // Engine must be set before findWorkflowServer runs, because the lookup uses it as the
    // registered name; the defaults are Shark, localhost and 10123.
    engine = WebShare.getProperties().getProperty("vkc.workflow.engine", "Shark").trim();
    String host = WebShare.getProperties().getProperty("vkc.workflow.host", "localhost").trim();
    String port = WebShare.getProperties().getProperty("vkc.workflow.port", "10123").trim();
    try {
      // A failed lookup is only logged, leaving shark null; the service and its managers are still
      // created, and connect retries the lookup later.
      shark = findWorkflowServer(host, port);
    }
    catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      VKCLogManager.errorLog(this, "", "Could not connect to CORBA SharkServer!", e);
    }
    // Each manager receives this service, so all of them share the same shark reference and
    // engine.
    packageManager = new CORBAPackageManager(this);
    repositoryManager = new CORBARepositoryManager(this);
    userMappingManager = new CORBAUserMappingManager(this);
    worklistManager = new CORBAWorklistManager(this);
    processManager = new CORBAProcessManager(this);
  }

  public SharkInterface getShark() {
    return shark;
  }

  /**
   * connects to the Shark WorkflowService using the given username and
   * password.
   * @param username String
   * @param pwd String
   * @throws BaseException
   * @throws ConnectFailed
   * @return WfMConnection
   */
  public WfMConnection connect(String username, String pwd)
      throws BaseException, ConnectFailed {
    SharkConnection sConn = null;
    try {
      sConn = shark.getSharkConnection();
    }
    catch (RuntimeException e1) {
      try {
        shark = findWorkflowServer(WebShare.getProperties().getProperty("vkc.workflow.host", "localhost").trim(),
                                   WebShare.getProperties().getProperty("vkc.workflow.port", "10123").trim());
        sConn = shark.getSharkConnection();
      }
      catch (Exception e2) {
        VKCLogManager.errorLog(this, "", "Connect failed!", e2);
        throw new ConnectFailed(e2);
      }
    }

    try {
      // CORBA-side exceptions are rethrown as the client API BaseException and ConnectFailed
      // declared by this method.
      sConn.connect(username, pwd, engine, "");
    }
    catch (WfBase.BaseException be) {
      throw new BaseException(be);
    }
    catch (WorkflowService.ConnectFailed cf) {
      throw new ConnectFailed(cf);
    }

    // The wrapper keeps the credentials and engine alongside the live Shark connection.
    WfMConnection conn = new WfMConnection(sConn);
    conn.setUsername(username);
    conn.setPassword(pwd);
    conn.setEngine(engine);

    return conn;
  }

  public String getEngine() {
    return engine;
  }

  /**
   * creates the process diagram as jpg and writes the output at the given
   * Outputstream.
   * @param userName String
   * @param pwd String
   * @param procId String
   * @param out OutputStream
   */
  public void writeProcessGraph(String userName, String pwd,
                                String procId, OutputStream out) {
    ExecutionAdministration ea = null;
    // These admin objects are obtained before the try, so a failure here reaches the caller
    // instead of being logged, and the finally block does not run for it.
    AdminMisc adminMisc = shark.getAdminInterface().getAdminMisc();
    PackageAdministration pkgAdmin = getPackageAdministration();
    try {
      ea = shark.getAdminInterface().getExecutionAdministration();
      ea.connect(userName, pwd, engine, "");
      adminMisc.connect(userName, pwd, engine, "");
      pkgAdmin.connect(userName, pwd, engine, "");
      WfProcess process = ea.getProcess(procId);
      // An unknown process id writes nothing to out; the finally block still disconnects all three
      // interfaces.
      if (process == null)
        return;
      JaWEUtils.writeProcessGraphAsJPG(adminMisc, pkgAdmin, process, out);
    }
    catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
    catch (ThreadDeath e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
    finally {
      // All three are disconnected even if an earlier connect or the diagram write failed.
      SharkUtils.disconnect(ea);
      SharkUtils.disconnect(adminMisc);
      SharkUtils.disconnect(pkgAdmin);
    }
  }

  /**
   * creates the process definition diagram as jpg and writes the output at
   * the given Outputstream.
   * @param userName String
   * @param pwd String
   * @param pkgId String
   * @param procDefId String
   * @param out OutputStream
   */
  public void writeProcessDefGraph(String userName, String pwd,
                                   String pkgId, String procDefId,
                                   OutputStream out) {
    PackageAdministration pkgAdmin = getPackageAdministration();
    try {
      pkgAdmin.connect(userName, pwd, engine, "");
      // Any failure is logged rather than thrown, so the caller cannot tell from the return
      // whether out received a diagram.
      JaWEUtils.writeProcessDefGraphAsJPG(pkgAdmin, pkgId, procDefId, out);
    }
    catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
    catch (ThreadDeath e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
    finally {
      SharkUtils.disconnect(pkgAdmin);
    }
  }

  private PackageAdministration getPackageAdministration() {
    return shark.getAdminInterface().getPackageAdministration();
  }

  /**
   * resolves the configured engine name from the nameservice.
   * @param host String
   * @param port String
   * @return SharkInterface
   * @throws Exception
   */
  private SharkInterface findWorkflowServer(String host, String port) throws Exception
  {
    // These ORB options point the initial NameService reference at the naming service on the given
    // host and port, for example localhost port 10123.
    String[] args = {"-ORBInitialHost", host, "-ORBInitialPort", port};
    ORB orb = ORB.init(args, null);
    org.omg.CORBA.Object objRef;
    objRef = orb.resolve_initial_references("NameService");
    NamingContext ncRef = NamingContextHelper.narrow(objRef);
    // The engine is looked up as a one-component name with an empty kind, for example Shark.
    NameComponent nc = new NameComponent(engine, "");
    NameComponent[] path = (new NameComponent[] {nc});
    return SharkInterfaceHelper.narrow(ncRef.resolve(path));
  }

  /**
   * Each getter returns the single manager created in the constructor, shared by every caller.
   */
  public PackageManager getPackageManager() {
    return packageManager;
  }

  public RepositoryManager getRepositoryManager() {
    return repositoryManager;
  }

  public UserMappingManager getUserMappingManager() {
    return userMappingManager;
  }

  public WorklistManager getWorklistManager() {
    return worklistManager;
  }

  public ProcessManager getProcessManager() {
    return processManager;
  }
}
