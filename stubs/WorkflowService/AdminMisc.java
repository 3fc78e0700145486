/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;
import WfBase.NameValue;

/** what the XPDL and the engine know about managers, processes, activities and variables */
public interface AdminMisc {

	/** logs the user in (the engine's AuthenticationManager checks the password) */
	void connect(String userName, String password, String engine, String scope) throws BaseException, ConnectFailed;

	void disconnect() throws BaseException, NotConnected;

	String getProcessMgrPkgId(String mgrName) throws BaseException, NotConnected;

	String getProcessMgrProcDefId(String mgrName) throws BaseException, NotConnected;

	String getProcessMgrProcDefName(String mgrName) throws BaseException, NotConnected;

	String getProcessRequesterUsername(String procId) throws BaseException, NotConnected;

	/** the user who accepted the activity, else the first it is offered to */
	String getActivityResourceUsername(String procId, String actId) throws BaseException, NotConnected;

	String getVariableName(String procId, String varId) throws BaseException, NotConnected;

	String getVariableDescription(String procId, String varId) throws BaseException, NotConnected;

	/** java.lang.String, java.lang.Boolean, java.lang.Long, java.lang.Double, java.util.Date */
	String getVariableJavaClassName(String procId, String varId) throws BaseException, NotConnected;

	/** the activity definition's extended attributes, values as wstring */
	NameValue[] getActivitiesExtendedAttributeNameValuePairs(String procId, String actId)
			throws BaseException, NotConnected;

	String getParticipantName(String pkgId, String pDefId, String participantId) throws BaseException, NotConnected;

	String getProcessDefinitionId(String procId) throws BaseException, NotConnected;

	/** the block activity the activity runs in; "" (the stand-in has no block activities) */
	String getBlockActivityId(String procId, String actId) throws BaseException, NotConnected;

	String getActivityDefinitionId(String procId, String actId) throws BaseException, NotConnected;
}
