/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;
import WorkflowModel.WfProcess;
import WorkflowModel.WfProcessMgr;
import WorkflowModel.WfResource;

/** process managers, processes and resources */
public interface ExecutionAdministration {

	/** logs the user in (the engine's AuthenticationManager checks the password) */
	void connect(String userName, String password, String engine, String scope) throws BaseException, ConnectFailed;

	void disconnect() throws BaseException, NotConnected;

	WfProcessMgrIterator get_iterator_processmgr() throws BaseException, NotConnected;

	/** the process with the key, or null */
	WfProcess getProcess(String procId) throws BaseException, NotConnected;

	/** the manager with the name (pkgId#1#procDefId), or null */
	WfProcessMgr getProcessMgrByName(String name) throws BaseException, NotConnected;

	/** removes a closed process */
	void deleteClosedProcess(String procId) throws BaseException, NotConnected;

	/** removes every closed process */
	void deleteClosedProcesses() throws BaseException, NotConnected;

	/** the user (or group) with the name as resource */
	WfResource getResource(String username) throws BaseException, NotConnected;
}
