/*
 * Provides package and process-definition administration for a Shark workflow engine reached over
 * CORBA, using the CORBAWorkflowService given to the constructor. Each method takes an admin or
 * repository interface from that service, connects it with the caller's credentials and the
 * service's engine name, makes its calls, and disconnects it in a finally block, so the connection
 * is released on success and on failure. Engine exceptions become WorkflowException with a message
 * key, except in getProcessesToStart, which logs the error and returns an empty list. Query
 * strings built from package ids pass through escapeLiteral, and getOpenPackages uses getPath to
 * pair ids with repository paths.
 */
package vkc.workflow.service.corba;

import WfBase.NameValue;

import WorkflowModel.TransitionNotAllowed;
import WorkflowModel.WfProcessMgr;
import WorkflowModel.process_mgr_stateType;

import WorkflowService.AdminMisc;
import WorkflowService.ExecutionAdministration;
import WorkflowService.ExternalPackageInvalid;
import WorkflowService.NotConnected;
import WorkflowService.PackageAdministration;
import WorkflowService.PackageHasActiveProcesses;
import WorkflowService.PackageInUse;
import WorkflowService.PackageInvalid;
import WorkflowService.RepositoryMgr;
import WorkflowService.WfProcessMgrIterator;

import java.util.ArrayList;
import java.util.List;

import vkc.db.entities.VKCUser;
import vkc.misc.VKCLogManager;
import vkc.workflow.WorkflowException;
import vkc.workflow.model.PackageInfo;
import vkc.workflow.model.ProcessDefinitionInfo;
import vkc.workflow.service.CORBAWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.PackageManager;
import vkc.workflow.util.SharkUtils;

/**
 * CORBA PackageManager Interface Impl.
 */
public class CORBAPackageManager implements PackageManager  {

	/**
	 * Supplies the Shark interfaces and the engine name that every connect call in this class
	 * uses.
	 */
	private CORBAWorkflowService wfService = null;


	public CORBAPackageManager(CORBAWorkflowService wfService) {
		this.wfService = wfService;
	}

	
	/**
	 * Returns a list of processes that registered by specified package id.
	 * 
	 * @param user workflow user
	 * @param pkgId package id
	 * 
	 * @return List of instances of ProcessDefinitionInfo
	 * @see ProcessDefinitionInfo
	 */
	public List getProcessesToStart(VKCUser user, String pkgId) {
		// Declared before the try so the finally block can disconnect it even when fetching it
		// fails; adminMisc is fetched outside the try, so a failure there propagates instead of
		// being logged.
		ExecutionAdministration ea = null;
		AdminMisc adminMisc = wfService.getShark().
			getAdminInterface().getAdminMisc();
		
		try {
			ea = wfService.getShark().getAdminInterface().
				getExecutionAdministration();
			ea.connect(user.getUser(), user.getClearPassword(), wfService.getEngine(), "");
			// Both interfaces need a connection because each definition's fields are read from the
			// manager and from AdminMisc.
			adminMisc.connect(user.getUser(), user.getClearPassword(), wfService.getEngine(), "");
			WfProcessMgrIterator wpmgi = ea.get_iterator_processmgr();
			// Selects only managers whose packageId equals pkgId; escaping stops a quote in the id
			// from ending the literal early, so an id of a"b is sent as a\"b.
			wpmgi.set_query_expression("packageId.equals(\"" + escapeLiteral(pkgId) + "\")");
			WfProcessMgr [] processMgrs = wpmgi.get_next_n_sequence(0);

			List processes = new ArrayList(processMgrs.length);
			for (int i = 0; i < processMgrs.length; i++) {
				WfProcessMgr pMgr = processMgrs[i];
				ProcessDefinitionInfo pInfo = new ProcessDefinitionInfo();
				pInfo.setMgrName(pMgr.name());
				pInfo.setPackageId(adminMisc.getProcessMgrPkgId(pMgr.name()));
				pInfo.setProcessDefId(adminMisc.getProcessMgrProcDefId(pMgr.name()));
				pInfo.setName(adminMisc.getProcessMgrProcDefName(pMgr.name()));
				pInfo.setDescription(pMgr.description());
				pInfo.setCategory(pMgr.category());
				// A definition counts as enabled only when the manager's state code equals the
				// _enabled constant.
				pInfo.setEnabled(pMgr.process_mgr_state().value() == process_mgr_stateType._enabled); 
				
				// Admins see disabled definitions as well, while other users see only enabled
				// ones.
				if (user.hasAdminPrivileges() || pInfo.isEnabled()) {
					processes.add(pInfo);
				}
			}

			return processes;
		} catch (Exception e) {
			// A failure is logged and the method falls through to the empty list below, so callers
			// cannot tell an error from a package with no definitions.
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		} finally {
			SharkUtils.disconnect(ea);
			SharkUtils.disconnect(adminMisc);
		}
		
		return new ArrayList(0);
	}
	
	
	public String openPackage(WfMConnection sConn, String xpdlName) throws WorkflowException {
		PackageAdministration pa = wfService.getShark().
			getAdminInterface().getPackageAdministration();
		RepositoryMgr rm = wfService.getShark().
			getRepositoryManager();
		
		try {
			pa.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			rm.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			
			// The id is resolved from the XPDL name through the repository first, so a package
			// that is already open is returned without opening it again.
			String pkgId = rm.getPackageId(xpdlName);
						
			if (pa.isPackageOpened(pkgId)) {
				return pkgId;
			} else {
				pa.openPkg(xpdlName);
				return pkgId;
			}
		} catch (PackageInvalid e) {
			// The specific engine exceptions are caught first; anything else, including a failed
			// connect, is reported as notConnected.
			throw new WorkflowException("wf.error.packageInvalid", e);
		} catch (ExternalPackageInvalid e) {
			throw new WorkflowException("wf.error.externalPackageInvalid", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} finally {
			SharkUtils.disconnect(pa);
			SharkUtils.disconnect(rm);
		}
	}
	
	
	public void closePackage(WfMConnection sConn, String pkgId) throws WorkflowException {
		PackageAdministration pa = wfService.getShark().
			getAdminInterface().getPackageAdministration();
		
		try {
			pa.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			// PackageInUse and PackageHasActiveProcesses from the engine each get their own
			// message key below.
			pa.closePkg(pkgId);
		} catch (PackageInUse e) {
			throw new WorkflowException("wf.error.packageInUse", e);
		} catch (PackageHasActiveProcesses e) {
			throw new WorkflowException("wf.error.packageHasActiveProcesses", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} finally {
			SharkUtils.disconnect(pa);			
		}
	}
	

	public List getOpenPackages(WfMConnection sConn) throws WorkflowException {
		List l = new ArrayList();
		
		PackageAdministration pa = wfService.getShark().
			getAdminInterface().getPackageAdministration();
		RepositoryMgr rm = wfService.getShark().
			getRepositoryManager();
		
		try {
			pa.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			rm.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			
			String [] openPkgIds = pa.getOpenedPackageIds();
			// Each entry holds a package path as its name and that package's id as a wide-string
			// value, which getPath searches.
			NameValue [] pathIdMapping = rm.getPackagePathToIdMapping();
			
			for (int i = 0; i < openPkgIds.length; i++) {
				String pkgId = openPkgIds[i];
				PackageInfo pinfo = new PackageInfo();
				pinfo.setPath(getPath(pkgId, pathIdMapping));
				pinfo.setPackageId(pkgId);
				// Always true here, because the list is built only from the ids the engine reports
				// as opened.
				pinfo.setOpened(true);
				
				l.add(pinfo);
			}
			
			return l;
		} catch (Exception e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} finally {
			SharkUtils.disconnect(pa);
			SharkUtils.disconnect(rm);
		}
	}
	
	
	private static String escapeLiteral(String value) {
		// String.valueOf turns a null id into the text "null", so the loop never sees null and the
		// query then matches that literal text.
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Backslash, double quote, newline and carriage return are escaped, and other
			// characters are copied unchanged; for example, C:\x becomes C:\\x.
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
	
	
	private String getPath(String pkgId, NameValue [] pathIdMapping) {
		for (int i = 0; i < pathIdMapping.length; i++) {
			NameValue value = pathIdMapping[i];
			// The first entry whose value equals the id supplies the path; when no entry matches,
			// the method returns null and the PackageInfo gets a null path.
			if (pkgId.equals(value.the_value.extract_wstring())) {
				return value.the_name;
			}
		}
		
		return null;
	}
	
	
	public void setProcessDefinitionEnabled(WfMConnection sConn, String pMgrName, boolean enabled) throws WorkflowException {
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		
		try {
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			WfProcessMgr processMgr = ea.getProcessMgrByName(pMgrName);
			// An unknown manager name returns without changing anything or raising an error.
			if(processMgr == null)
				return;
			// The engine throws TransitionNotAllowed if it refuses the state change, and that
			// exception is mapped to its own key.
			processMgr.set_process_mgr_state(enabled ? process_mgr_stateType.enabled : process_mgr_stateType.disabled);
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (TransitionNotAllowed e) {
			throw new WorkflowException("wf.error.transitionNotAllowed", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(ea);			
		}
	}

	
	public void setPackageEnabled(WfMConnection sConn, String pkgId, boolean enabled) throws WorkflowException {
		ExecutionAdministration ea = wfService.getShark().
			getAdminInterface().getExecutionAdministration();
		
		try {
			ea.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			WfProcessMgrIterator wpmgi = ea.get_iterator_processmgr();
			wpmgi.set_query_expression("packageId.equals(\"" + escapeLiteral(pkgId) + "\")");
			WfProcessMgr [] processMgrs = wpmgi.get_next_n_sequence(0);
			// Managers are updated one at a time, so if one throws, the managers already updated
			// keep their new state.
			for (int i = 0; i < processMgrs.length; i++)
				processMgrs[i].set_process_mgr_state(enabled ? process_mgr_stateType.enabled : process_mgr_stateType.disabled);
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (TransitionNotAllowed e) {
			throw new WorkflowException("wf.error.transitionNotAllowed", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(ea);			
		}
	}
}
