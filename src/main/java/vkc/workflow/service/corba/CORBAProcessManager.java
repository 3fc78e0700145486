package vkc.workflow.service.corba;

import WfBase.NameValue;

import WorkflowModel.AlreadyRunning;
import WorkflowModel.CannotStart;
import WorkflowModel.CannotStop;
import WorkflowModel.InvalidRequester;
import WorkflowModel.NotEnabled;
import WorkflowModel.NotRunning;
import WorkflowModel.RequesterRequired;
import WorkflowModel.WfActivity;
import WorkflowModel.WfProcess;
import WorkflowModel.WfProcessIterator;
import WorkflowModel.WfProcessMgr;

import WorkflowService.AdminMisc;
import WorkflowService.ExecutionAdministration;
import WorkflowService.NotConnected;
import WorkflowService.SharkConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.corbaclient.WorkflowUtilities;
import org.omg.CORBA.Any;

import vkc.db.entities.VKCUser;
import vkc.util.StringUtils;
import vkc.workflow.WorkflowException;
import vkc.workflow.model.ProcessInstanceInfo;
import vkc.workflow.model.VariableInfo;
import vkc.workflow.service.CORBAWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.ProcessManager;
import vkc.workflow.util.SharkUtils;

/**
 * CORBA ProcessManager Interface Impl.
 */
public class CORBAProcessManager implements ProcessManager {

	private CORBAWorkflowService wfService = null;


	public CORBAProcessManager(CORBAWorkflowService wfService) {
		this.wfService = wfService;
	}
	
	
	private static String escapeLiteral(String value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Creates new process instance according to specified data and returns
	 * process instance key.
	 * 
	 * @param user workflow user
	 * @param pkgId external package id
	 * @param pDefId process definition id
	 * 
	 * @return process instance key
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public String instantiateProcess(VKCUser user, String pkgId, String pDefId) 
		throws WorkflowException 
	{		
		SharkConnection sConn = wfService.getShark().getSharkConnection();
		
		try {
			sConn.connect(user.getUser(), user.getClearPassword(), wfService.getEngine(), "");			
			WfProcess proc = sConn.createProcess(pkgId, pDefId);
			return proc.key();
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (NotEnabled e) {
			throw new WorkflowException("wf.error.notEnabled", e);
		} catch (InvalidRequester e) {
			throw new WorkflowException("wf.error.invalidRequester", e);
		} catch (RequesterRequired e) {
			throw new WorkflowException("wf.error.requesterRequired", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(sConn);
		}
	}
	
	
	/**
	 * Starts the process instance according to specified data.
	 * 
	 * @param user workflow user
	 * @param procId process instance key.
	 * 
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public void startProcess(VKCUser user, String procId) 
		throws WorkflowException
	{		
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		
		try {
			ea.connect(user.getUser(), user.getClearPassword(), wfService.getEngine(), "");
			
			WfProcess process = ea.getProcess(procId);
			process.start();
		} catch (CannotStart e) {				
			throw new WorkflowException("wf.error.cannotStart", e);
		} catch (AlreadyRunning e) {
			throw new WorkflowException("wf.error.alreadyRunning", e);
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(ea);
		}
	}
	
	
	/**
	 * Aborts the process instance according to specified data.
	 * 
	 * @param user workflow user
	 * @param procId process instance key.
	 * 
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public void abortProcess(VKCUser user, String procId) 
		throws WorkflowException
	{		
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		
		try {
			ea.connect(user.getUser(), user.getClearPassword(), wfService.getEngine(), "");
			
			WfProcess process = ea.getProcess(procId);
			process.abort();
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (CannotStop e) {
			throw new WorkflowException("wf.error.cannotStop", e);
		} catch (NotRunning e) {
			throw new WorkflowException("wf.error.notRunning", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(ea);
		}
	}


	/**
	 * Returns all process instances(instances of ProcessInstanceInfo) 
	 * for the specified user
	 * name and state.
	 * 
	 * @param userName workflow user name
	 * @param pwd workflow user password
	 * @param state state of the process
	 * 
	 * @return List of instances of ProcessInstanceInfo
	 * @throws WorkflowException throws the wrapper exception when a exception condition occurs
	 * @see ProcessInstanceInfo
	 */
	public List getProcessInstances(String userName, String pwd, String state) throws WorkflowException {
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		AdminMisc am = wfService.getShark().
			getAdminInterface().getAdminMisc();
		
		try {
			ea.connect(userName, pwd, wfService.getEngine(), "");
			am.connect(userName, pwd, wfService.getEngine(), "");
			
			WfProcessMgr[] processMgrs = ea.get_iterator_processmgr().get_next_n_sequence(0);
			List processInstances = new ArrayList(processMgrs.length);
			for (int i = 0; i < processMgrs.length; i++) {
				WfProcessIterator iter = processMgrs[i].get_iterator_process();
				iter.set_query_expression("state.startsWith(\""+escapeLiteral(state)+"\")");
				WfProcess[] procs = iter.get_next_n_sequence(0);
				for (int j = 0; j < procs.length; j++) {
					WfProcess process = procs[j];
					if (am.getProcessRequesterUsername(process.key()).equals(userName)) {
						ProcessInstanceInfo pInfo = new ProcessInstanceInfo(process);
						
						if (process.state().equals("open.running")) {
							WfActivity [] acts = process.get_activities_in_state("open.running").get_next_n_sequence(0);
							String processors = "";
							
							for (int k = 0; k < acts.length; k++) {
								WfActivity activity = acts[k];
								processors += am.getActivityResourceUsername(process.key(), activity.key());
								processors += ", ";
							}

							if (!StringUtils.isEmpty(processors)) {
								pInfo.setProcessors(processors.substring(0, processors.length()-2));
							}
						}				
						
						processInstances.add(pInfo);
					}
				}
			}
			
			return processInstances;			
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(ea);
			SharkUtils.disconnect(am);
		}
	}



	/**
	 * Removes process instance with status closed for specified process
	 * instance key.
	 * 
	 * @param sConn workflow connection information
	 * @param procId process instance key
	 * 
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public void deleteClosedProcess(WfMConnection sConn, String procId) 
		throws WorkflowException
	{
		if (procId == null) {
			return;
		}
		
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		
		try {
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			ea.deleteClosedProcess(procId);
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.couldNotDeleteClosedProcess", e);
		} finally {
			SharkUtils.disconnect(ea);
		}		 
	}
	
	
	/**
	 * Removes all processes with status closed.
	 * 
	 * @param sConn workflow connection information
	 * 
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public void deleteClosedProcesses(WfMConnection sConn) 
		throws WorkflowException
	{
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		
		try {
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			ea.deleteClosedProcesses();
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.couldNotDeleteClosedProcesses", e);
		} finally {
			SharkUtils.disconnect(ea);
		}		
	}


	/**
	 * Returns a list of instances of VariableInfo to the specified process instance key.
	 * 
	 * @param sConn workflow connection information
	 * @param locale locale
	 * @param procId process instance key
	 * @param onlyInitParameters if true variables from process formal
	 * 			parameters list will be returned
	 * 
	 * @return List of instances of VariableInfo
	 * @throws BaseException throws the wrapper exception when
	 * 		a exception condition occurs
	 * @see VariableInfo  
	 */
	public List getContextVariables(WfMConnection sConn, Locale locale, String procId, boolean onlyInitParameters) 
		throws BaseException
	{
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		AdminMisc am = wfService.getShark().
			getAdminInterface().getAdminMisc();
		
		List variables = new ArrayList();
		
		try {
			am.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			WfProcess process = ea.getProcess(procId);
			WfProcessMgr procMgr = process.manager();
			
			Map contextSig = WorkflowUtilities.makeLinkedHashMap(procMgr.context_signature());
			NameValue [] context = process.process_context();
			
			for (int i = 0; i < context.length; i++) {
				NameValue nameValue = context[i];
				String varId = nameValue.the_name;
				Any varVal = nameValue.the_value;
				
				if (onlyInitParameters && !contextSig.containsKey(varId)) {
					continue;
				}
				
				String varType = ((CORBAWorklistManager)wfService.getWorklistManager()).
					getVarType(varVal, procId, varId, am);

				VariableInfo varInfo = new VariableInfo(locale);
				varInfo.setId(varId);
				varInfo.setName(am.getVariableName(procId, varId));
				varInfo.setTypeKey(varType);
				varInfo.setDescription(am.getVariableDescription(procId, varId));
				varInfo.setReadOnly(false);
				
				if (varType.equals("UnknownKey"))
				{
					varInfo.setValue(varVal.toString());
				} else if (varType.equals("EnumerationKey")) {
					varInfo.setValue(WorkflowUtilities.extractChoicesFromDynEnum(varVal));
				} else {
					varInfo.setValue(WorkflowUtilities.exstractValueOfAnyObject(
						nameValue.the_value, varType).toString());
				}
				
				variables.add(varInfo);
			}
			
			return variables;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			SharkUtils.disconnect(am);
			SharkUtils.disconnect(ea);
		}		
	}
	
	
	/**
	 * Updates only initial parameters of the specified process instance.
	 * 
	 * @param sConn workflow connection information
	 * @param procId process instance key
	 * @param vars map of variables which should be updated
	 * 
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public void updateInitialVariables(WfMConnection sConn, String procId, Map vars)
		throws WorkflowException
	{
		if (vars == null || vars.isEmpty()) {
			return;
		}
		
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		AdminMisc am = wfService.getShark().
			getAdminInterface().getAdminMisc();
		
		try {
			am.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			WfProcess process = ea.getProcess(procId);
			WfProcessMgr procMgr = process.manager();
			 
			NameValue [] context = process.process_context();
			Map contextSig = WorkflowUtilities.makeLinkedHashMap(procMgr.context_signature());
			ArrayList formalPars = new ArrayList();
			
			if (context != null && context.length > 0) {
				for (int i = 0; i < context.length; i++) {
					if (contextSig.containsKey(context[i].the_name)) {
						formalPars.add(context[i]);
					}
				}				
			}
			
			if (formalPars.size() < 1) {
				return;
			}		
			
			NameValue [] initContext = new NameValue[formalPars.size()];
			formalPars.toArray(initContext);
			
			for (int i = 0; i < initContext.length; i++) {
				NameValue nameValue = initContext[i];
				Object newValue = vars.get(nameValue.the_name);
				
				if (newValue == null) {
					continue;
				}
				
				String varType = ((CORBAWorklistManager)wfService.getWorklistManager()).
					getVarType(nameValue.the_value, procId, nameValue.the_name, am);
				
				Any value = WorkflowUtilities.insertValueIntoAnyObject(
					nameValue.the_value, newValue.toString(), varType);
				if (value == null) {
					continue;
				}
				
				nameValue.the_value = value;				
			}
			
			// update all initial variables of the process instance
			process.set_process_context(initContext);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(am);
			SharkUtils.disconnect(ea);
		}		
	}
	
		
	/**
	 * Updates all variables to the specified process instance.
	 * 
	 * @param sConn workflow connection information
	 * @param procId process instance key
	 * @param vars map of variables which should be updated
	 * 
	 * @throws WorkflowException throws the wrapper exception when
	 * 		a exception condition occurs
	 */
	public void updateVariables(WfMConnection sConn, String procId, Map vars)
		throws WorkflowException
	{
		if (vars == null) {
			return;
		}
		
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		AdminMisc am = wfService.getShark().
			getAdminInterface().getAdminMisc();
		
		try {
			am.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			WfProcess process = ea.getProcess(procId);
			NameValue [] context = process.process_context();
			
			for (int i = 0; i < context.length; i++) {
				NameValue nameValue = context[i];
				Object newValue = vars.get(nameValue.the_name);
				
				String varType = ((CORBAWorklistManager)wfService.getWorklistManager()).
					getVarType(nameValue.the_value, procId, nameValue.the_name, am);

				if (newValue == null) {
					// a missing boolean value is stored as false
					if ("BooleanKey".equals(varType)) {
						newValue = new String("false");
					} else {
						continue;						
					}
				}
				
				Any value = WorkflowUtilities.insertValueIntoAnyObject(
					nameValue.the_value, newValue.toString(), varType);
				
				if (value == null) {
					continue;
				}
				
				nameValue.the_value = value;
			}
			
			process.set_process_context(context);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(am);
			SharkUtils.disconnect(ea);
		}		
	}		
}
