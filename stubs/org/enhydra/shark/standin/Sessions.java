/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. The client objects of the CORBA interface (module WorkflowService): each must be
 * connected (user name and password, checked by the engine's AuthenticationManager) before use.
 */
package org.enhydra.shark.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import WfBase.BaseException;
import WfBase.NameValue;
import WorkflowModel.InvalidRequester;
import WorkflowModel.NotEnabled;
import WorkflowModel.RequesterRequired;
import WorkflowModel.WfProcess;
import WorkflowModel.WfProcessMgr;
import WorkflowModel.WfResource;
import WorkflowService.AdminInterface;
import WorkflowService.AdminMisc;
import WorkflowService.ConnectFailed;
import WorkflowService.ExecutionAdministration;
import WorkflowService.ExternalPackageInvalid;
import WorkflowService.MappingAdministration;
import WorkflowService.NotConnected;
import WorkflowService.PackageAdministration;
import WorkflowService.PackageHasActiveProcesses;
import WorkflowService.PackageInvalid;
import WorkflowService.ParticipantMap;
import WorkflowService.RepositoryInvalid;
import WorkflowService.RepositoryMgr;
import WorkflowService.SharkConnection;
import WorkflowService.SharkInterface;
import WorkflowService.WfProcessMgrIterator;

final class Sessions {

	private Sessions() {
	}

	static final class SharkInterfaceImpl implements SharkInterface {
		private final SharkEngine engine;

		SharkInterfaceImpl(SharkEngine engine) {
			this.engine = engine;
		}

		public SharkConnection getSharkConnection() {
			return new SharkConnectionImpl(engine);
		}

		public AdminInterface getAdminInterface() {
			return new AdminInterfaceImpl(engine);
		}

		public RepositoryMgr getRepositoryManager() {
			return new RepositoryMgrImpl(engine);
		}
	}

	static final class AdminInterfaceImpl implements AdminInterface {
		private final SharkEngine engine;

		AdminInterfaceImpl(SharkEngine engine) {
			this.engine = engine;
		}

		public AdminMisc getAdminMisc() {
			return new AdminMiscImpl(engine);
		}

		public ExecutionAdministration getExecutionAdministration() {
			return new ExecutionAdministrationImpl(engine);
		}

		public PackageAdministration getPackageAdministration() {
			return new PackageAdministrationImpl(engine);
		}

		public MappingAdministration getMappingAdministration() {
			return new MappingAdministrationImpl(engine);
		}
	}

	/** connect and disconnect */
	abstract static class Session {
		final SharkEngine engine;
		private String user = null;

		Session(SharkEngine engine) {
			this.engine = engine;
		}

		public void connect(String userName, String password, String engineName, String scope) throws ConnectFailed {
			if (!engine.getName().equals(engineName)) {
				throw new ConnectFailed("no engine " + engineName + " here");
			}
			if (!engine.authenticate(userName, password)) {
				throw new ConnectFailed("log-in of " + userName + " refused");
			}
			user = userName;
		}

		public void disconnect() throws NotConnected {
			user();
			user = null;
		}

		String user() throws NotConnected {
			if (user == null) {
				throw new NotConnected("not connected");
			}
			return user;
		}
	}

	static final class SharkConnectionImpl extends Session implements SharkConnection {
		SharkConnectionImpl(SharkEngine engine) {
			super(engine);
		}

		public WfResource getResourceObject() throws NotConnected {
			return new ResourceImpl(engine, user());
		}

		public WfProcess createProcess(String pkgId, String pDefId)
				throws BaseException, NotConnected, NotEnabled, InvalidRequester, RequesterRequired {
			return engine.createProcess(user(), pkgId, pDefId);
		}
	}

	static final class ExecutionAdministrationImpl extends Session implements ExecutionAdministration {
		ExecutionAdministrationImpl(SharkEngine engine) {
			super(engine);
		}

		public WfProcessMgrIterator get_iterator_processmgr() throws NotConnected {
			user();
			return new Iterators.Managers(engine.managers());
		}

		public WfProcess getProcess(String procId) throws NotConnected {
			user();
			return engine.process(procId);
		}

		public WfProcessMgr getProcessMgrByName(String name) throws NotConnected {
			user();
			return engine.manager(name);
		}

		public void deleteClosedProcess(String procId) throws BaseException, NotConnected {
			user();
			engine.deleteClosed(procId);
		}

		public void deleteClosedProcesses() throws NotConnected {
			user();
			engine.deleteClosed();
		}

		public WfResource getResource(String username) throws BaseException, NotConnected {
			user();
			if (!engine.resourceExists(username)) {
				throw new BaseException("unknown user " + username);
			}
			return new ResourceImpl(engine, username);
		}
	}

	static final class AdminMiscImpl extends Session implements AdminMisc {
		AdminMiscImpl(SharkEngine engine) {
			super(engine);
		}

		private ProcessMgrImpl mgr(String mgrName) throws BaseException, NotConnected {
			user();
			ProcessMgrImpl mgr = engine.manager(mgrName);
			if (mgr == null) {
				throw new BaseException("no process manager " + mgrName);
			}
			return mgr;
		}

		private XpdlPackage.Variable variable(String procId, String varId) throws BaseException, NotConnected {
			user();
			ProcessImpl p = engine.existingProcess(procId);
			XpdlPackage.Variable v = p.mgr.def.variable(p.mgr.file.pkg, varId);
			if (v == null) {
				throw new BaseException("process " + procId + " has no variable " + varId);
			}
			return v;
		}

		public String getProcessMgrPkgId(String mgrName) throws BaseException, NotConnected {
			return mgr(mgrName).file.pkg.id;
		}

		public String getProcessMgrProcDefId(String mgrName) throws BaseException, NotConnected {
			return mgr(mgrName).def.id;
		}

		public String getProcessMgrProcDefName(String mgrName) throws BaseException, NotConnected {
			return mgr(mgrName).def.name;
		}

		public String getProcessRequesterUsername(String procId) throws BaseException, NotConnected {
			user();
			return engine.existingProcess(procId).requester;
		}

		public String getActivityResourceUsername(String procId, String actId) throws BaseException, NotConnected {
			user();
			ActivityImpl a = engine.activity(procId, actId);
			synchronized (engine) {
				String first = "";
				for (Iterator it = a.assignments.iterator(); it.hasNext();) {
					AssignmentImpl as = (AssignmentImpl) it.next();
					if (as.accepted) {
						return as.resource;
					}
					first = first.length() == 0 ? as.resource : first;
				}
				return first;
			}
		}

		public String getVariableName(String procId, String varId) throws BaseException, NotConnected {
			return variable(procId, varId).name;
		}

		public String getVariableDescription(String procId, String varId) throws BaseException, NotConnected {
			return variable(procId, varId).description;
		}

		public String getVariableJavaClassName(String procId, String varId) throws BaseException, NotConnected {
			return Values.javaClass(variable(procId, varId).type);
		}

		public NameValue[] getActivitiesExtendedAttributeNameValuePairs(String procId, String actId)
				throws BaseException, NotConnected {
			user();
			List attributes = engine.activity(procId, actId).def.extendedAttributes;
			NameValue[] result = new NameValue[attributes.size()];
			for (int i = 0; i < result.length; i++) {
				String[] pair = (String[]) attributes.get(i);
				result[i] = new NameValue(pair[0], Values.wstring(pair[1]));
			}
			return result;
		}

		public String getParticipantName(String pkgId, String pDefId, String participantId)
				throws BaseException, NotConnected {
			user();
			XpdlPackage pkg = engine.pkg(pkgId);
			XpdlPackage.Participant p = pkg.participant(pDefId == null ? null : pkg.process(pDefId), participantId);
			if (p == null) {
				throw new BaseException("no participant " + participantId + " in " + pkgId);
			}
			return p.name;
		}

		public String getProcessDefinitionId(String procId) throws BaseException, NotConnected {
			user();
			return engine.existingProcess(procId).mgr.def.id;
		}

		public String getBlockActivityId(String procId, String actId) throws BaseException, NotConnected {
			user();
			engine.activity(procId, actId);
			return "";
		}

		public String getActivityDefinitionId(String procId, String actId) throws BaseException, NotConnected {
			user();
			return engine.activity(procId, actId).def.id;
		}
	}

	static final class PackageAdministrationImpl extends Session implements PackageAdministration {
		PackageAdministrationImpl(SharkEngine engine) {
			super(engine);
		}

		public boolean isPackageOpened(String pkgId) throws NotConnected {
			user();
			return engine.isOpened(pkgId);
		}

		public void openPkg(String path) throws NotConnected, PackageInvalid, ExternalPackageInvalid {
			user();
			engine.open(path);
		}

		public void closePkg(String pkgId) throws BaseException, NotConnected, PackageHasActiveProcesses {
			user();
			engine.close(pkgId);
		}

		public String[] getOpenedPackageIds() throws NotConnected {
			user();
			return engine.openedIds();
		}

		public byte[] getPackageContent(String pkgId) throws BaseException, NotConnected {
			user();
			return (byte[]) engine.opened(pkgId).content.clone();
		}
	}

	static final class RepositoryMgrImpl extends Session implements RepositoryMgr {
		RepositoryMgrImpl(SharkEngine engine) {
			super(engine);
		}

		public String getPackageId(String path) throws NotConnected, RepositoryInvalid {
			user();
			return engine.file(path).pkg.id;
		}

		public NameValue[] getPackagePathToIdMapping() throws NotConnected {
			user();
			return engine.pathToId();
		}

		public String[] getPackagePaths() throws NotConnected {
			user();
			return engine.paths();
		}

		public void deletePkg(String path) throws NotConnected, RepositoryInvalid {
			user();
			engine.delete(path);
		}

		public void uploadPkg(byte[] utf8Bytes, String path) throws NotConnected, RepositoryInvalid {
			user();
			engine.upload(utf8Bytes, path);
		}
	}

	static final class MappingAdministrationImpl extends Session implements MappingAdministration {
		MappingAdministrationImpl(SharkEngine engine) {
			super(engine);
		}

		public ParticipantMap[] getAllParticipantMappings() throws NotConnected {
			user();
			List result = new ArrayList();
			for (Iterator it = engine.mappings().iterator(); it.hasNext();) {
				result.add(((ParticipantMapImpl) it.next()).copy());
			}
			return (ParticipantMap[]) result.toArray(new ParticipantMap[0]);
		}

		public ParticipantMap[] getAllParticipantsFromPkg(String pkgId) throws BaseException, NotConnected {
			user();
			XpdlPackage pkg = engine.pkg(pkgId);
			List result = new ArrayList();
			for (Iterator it = pkg.participants.iterator(); it.hasNext();) {
				result.add(new ParticipantMapImpl(pkgId, "", ((XpdlPackage.Participant) it.next()).id));
			}
			for (Iterator p = pkg.processes.iterator(); p.hasNext();) {
				XpdlPackage.ProcessDef def = (XpdlPackage.ProcessDef) p.next();
				for (Iterator it = def.participants.iterator(); it.hasNext();) {
					result.add(new ParticipantMapImpl(pkgId, def.id, ((XpdlPackage.Participant) it.next()).id));
				}
			}
			return (ParticipantMap[]) result.toArray(new ParticipantMap[0]);
		}

		public void removeParticipantMappings(String pkgId, String pDefId, String participantId) throws NotConnected {
			user();
			engine.removeMappings(pkgId, pDefId, participantId);
		}

		public ParticipantMap createParticipantMap() throws NotConnected {
			user();
			return new ParticipantMapImpl(null, null, null);
		}

		public void addParticipantMapping(ParticipantMap map) throws BaseException, NotConnected {
			user();
			if (map.getPackageId() == null || map.getParticipantId() == null || map.getUsername() == null) {
				throw new BaseException("a mapping needs package, participant and user");
			}
			ParticipantMapImpl m = new ParticipantMapImpl(map.getPackageId(),
					map.getProcessDefinitionId() == null ? "" : map.getProcessDefinitionId(), map.getParticipantId());
			m.setUsername(map.getUsername());
			m.setIsGroupUser(map.getIsGroupUser());
			engine.addMapping(m);
		}
	}

	static final class ParticipantMapImpl implements ParticipantMap {
		private String packageId;
		private String processDefinitionId;
		private String participantId;
		private String username;
		private boolean groupUser;

		ParticipantMapImpl(String packageId, String processDefinitionId, String participantId) {
			this.packageId = packageId;
			this.processDefinitionId = processDefinitionId;
			this.participantId = participantId;
		}

		ParticipantMapImpl copy() {
			ParticipantMapImpl c = new ParticipantMapImpl(packageId, processDefinitionId, participantId);
			c.username = username;
			c.groupUser = groupUser;
			return c;
		}

		public String getPackageId() {
			return packageId;
		}

		public void setPackageId(String pkgId) {
			packageId = pkgId;
		}

		public String getProcessDefinitionId() {
			return processDefinitionId;
		}

		public void setProcessDefinitionId(String pDefId) {
			processDefinitionId = pDefId;
		}

		public String getParticipantId() {
			return participantId;
		}

		public void setParticipantId(String id) {
			participantId = id;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String name) {
			username = name;
		}

		public boolean getIsGroupUser() {
			return groupUser;
		}

		public void setIsGroupUser(boolean isGroupUser) {
			groupUser = isGroupUser;
		}
	}
}
