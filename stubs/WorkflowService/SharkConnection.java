/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;
import WorkflowModel.InvalidRequester;
import WorkflowModel.NotEnabled;
import WorkflowModel.RequesterRequired;
import WorkflowModel.WfProcess;
import WorkflowModel.WfResource;

/** a user's session: its work list and the processes it creates */
public interface SharkConnection {

	/** logs the user in (the engine's AuthenticationManager checks the password) */
	void connect(String userName, String password, String engine, String scope) throws BaseException, ConnectFailed;

	void disconnect() throws BaseException, NotConnected;

	/** the connected user as resource */
	WfResource getResourceObject() throws BaseException, NotConnected;

	/** a new, not yet started process of the opened package's definition, requested by the user */
	WfProcess createProcess(String pkgId, String pDefId)
			throws BaseException, NotConnected, NotEnabled, InvalidRequester, RequesterRequired;
}
