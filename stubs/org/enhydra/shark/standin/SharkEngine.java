/*
 * In-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the real engine,
 * which is not rebuilt: a plain engine that lets VKC's workflow code run. It keeps everything in memory
 * (gone when the JVM ends): the XPDL files of its repository, the opened packages with one process
 * manager per process definition, the participant mappings, the process instances with their
 * variables, activities and work items. A process runs its activities along the transitions
 * (conditions are not evaluated; without transitions in document order); an activity is offered to
 * the users its performer's mapping names, decided by the AssignmentManager, and the process moves on
 * when the accepted activity is completed. Route and Tool activities pass on at once (no tools run).
 * As Shark does, it loads its plug-ins by the class names in its settings and calls them:
 * AuthenticationManagerClassName (every connect), AssignmentManagerClassName (every activity that
 * starts), UserGroupManagerClassName (members of groups in mappings, resources), and
 * EventAuditManagerClassName (every assignment event). Setting "enginename": its name (default Shark).
 * Clients reach it through the CORBA naming service (SharkCorbaServer), in the same JVM only.
 */
package org.enhydra.shark.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.assignment.AssignmentManager;
import org.enhydra.shark.api.internal.assignment.PerformerData;
import org.enhydra.shark.api.internal.authentication.AuthenticationManager;
import org.enhydra.shark.api.internal.eventaudit.AssignmentEventAuditPersistenceInterface;
import org.enhydra.shark.api.internal.usergroup.UserGroupManager;
import org.enhydra.shark.api.internal.working.CallbackUtilities;
import org.enhydra.shark.eventaudit.DODSEventAuditManager;

import WfBase.BaseException;
import WfBase.NameValue;
import WorkflowModel.AlreadyRunning;
import WorkflowModel.CannotStart;
import WorkflowModel.InvalidRequester;
import WorkflowModel.NotEnabled;
import WorkflowModel.NotRunning;
import WorkflowModel.RequesterRequired;
import WorkflowModel.WfAssignment;
import WorkflowService.ExternalPackageInvalid;
import WorkflowService.PackageHasActiveProcesses;
import WorkflowService.PackageInvalid;
import WorkflowService.RepositoryInvalid;
import WorkflowService.SharkInterface;

public final class SharkEngine {

	static final Logger LOG = Logger.getLogger("org.enhydra.shark.standin");

	static final String OPEN_NOT_STARTED = "open.not_running.not_started";
	static final String OPEN_RUNNING = "open.running";
	static final String CLOSED_COMPLETED = "closed.completed";
	static final String CLOSED_ABORTED = "closed.aborted";

	/** the engines of this JVM by key (what SharkCorbaServer's object answers) */
	private static final Map ENGINES = new HashMap();

	/** the stand-in keeps no transactions; the plug-ins get this one */
	private static final class NoTransaction implements SharkTransaction, UserTransaction {
	}

	private static final NoTransaction TX = new NoTransaction();

	/** an XPDL file of the repository */
	static final class RepositoryFile {
		String path;
		byte[] content;
		XpdlPackage pkg;
	}

	/** the settings and the log, for the plug-ins */
	private static final class Callbacks implements CallbackUtilities {
		private final Properties properties;

		Callbacks(Properties properties) {
			this.properties = properties;
		}

		public Properties getProperties() {
			return properties;
		}

		public void info(String message) {
			LOG.info(message);
		}

		public void info(String message, RootException cause) {
			LOG.log(Level.INFO, message, cause);
		}

		public void error(String message, RootException cause) {
			LOG.log(Level.SEVERE, message, cause);
		}
	}

	/** an assignment event for the EventAuditManager */
	private static final class AssignmentEvent implements AssignmentEventAuditPersistenceInterface {
		private final boolean accepted;
		private final String resource;
		private final String activityId;
		private final String activityName;
		private final String processName;

		AssignmentEvent(ActivityImpl activity, String resource, boolean accepted) {
			this.accepted = accepted;
			this.resource = resource;
			this.activityId = activity.key;
			this.activityName = activity.def.name;
			this.processName = activity.process.mgr.def.name;
		}

		public boolean getIsAccepted() {
			return accepted;
		}

		public String getNewResourceUsername() {
			return resource;
		}

		public String getActivityId() {
			return activityId;
		}

		public String getActivityName() {
			return activityName;
		}

		public String getProcessName() {
			return processName;
		}
	}

	private final String name;
	private final String key;
	private final Callbacks callbacks;
	private AuthenticationManager authentication;
	private AssignmentManager assignment;
	private UserGroupManager userGroups;
	private DODSEventAuditManager eventAudit;

	private final Map repository = new LinkedHashMap();
	private final Map opened = new LinkedHashMap();
	private final Map managers = new LinkedHashMap();
	private final Map processes = new LinkedHashMap();
	private final List mappings = new ArrayList();
	private int counter = 0;

	/** an engine with the settings: loads and configures the plug-ins they name */
	public SharkEngine(Properties settings) throws RootException {
		name = settings.getProperty("enginename", "Shark").trim();
		key = name + "@" + Integer.toHexString(System.identityHashCode(this)) + "." + System.currentTimeMillis();
		callbacks = new Callbacks(settings);
		authentication = (AuthenticationManager) plugIn(settings, "AuthenticationManagerClassName",
				AuthenticationManager.class);
		assignment = (AssignmentManager) plugIn(settings, "AssignmentManagerClassName", AssignmentManager.class);
		userGroups = (UserGroupManager) plugIn(settings, "UserGroupManagerClassName", UserGroupManager.class);
		eventAudit = (DODSEventAuditManager) plugIn(settings, "EventAuditManagerClassName", DODSEventAuditManager.class);
		if (authentication != null) {
			authentication.configure(callbacks);
		}
		if (assignment != null) {
			assignment.configure(callbacks);
		}
		if (userGroups != null) {
			userGroups.configure(callbacks);
		}
		if (eventAudit != null) {
			eventAudit.configure(callbacks);
		}
		synchronized (ENGINES) {
			ENGINES.put(key, this);
		}
	}

	private static Object plugIn(Properties settings, String setting, Class type) throws RootException {
		String className = settings.getProperty(setting, "").trim();
		if (className.length() == 0) {
			return null;
		}
		try {
			Object plugIn = Class.forName(className, true, SharkEngine.class.getClassLoader()).getDeclaredConstructor()
					.newInstance();
			if (!type.isInstance(plugIn)) {
				throw new RootException(className + " (" + setting + ") is no " + type.getName());
			}
			return plugIn;
		} catch (RootException e) {
			throw e;
		} catch (Exception e) {
			throw new RootException(e);
		}
	}

	public String getName() {
		return name;
	}

	/** what identifies the engine to its clients in this JVM */
	public String getKey() {
		return key;
	}

	/** the client interface of the engine */
	public SharkInterface getSharkInterface() {
		return new Sessions.SharkInterfaceImpl(this);
	}

	/** the client interface of the engine with the key, if it runs in this JVM */
	public static SharkInterface forKey(String key) {
		synchronized (ENGINES) {
			SharkEngine engine = (SharkEngine) ENGINES.get(key);
			return engine == null ? null : engine.getSharkInterface();
		}
	}

	/** removes the engine from this JVM's engines */
	public void shutdown() {
		synchronized (ENGINES) {
			ENGINES.remove(key);
		}
	}

	// ---------------------------------------------------------------- users

	boolean authenticate(String username, String password) {
		if (username == null) {
			return false;
		}
		if (authentication == null) {
			return true;
		}
		try {
			return authentication.validateUser(TX, username, password);
		} catch (RootException e) {
			LOG.log(Level.INFO, "log-in of " + username + " failed", e);
			return false;
		}
	}

	/** whether the user or group is known (to the UserGroupManager, if there is one) */
	boolean resourceExists(String resourceName) {
		if (userGroups == null) {
			return true;
		}
		try {
			return userGroups.doesUserExist(TX, resourceName) || userGroups.doesGroupExist(TX, resourceName);
		} catch (RootException e) {
			LOG.log(Level.INFO, "no resource " + resourceName, e);
			return false;
		}
	}

	// ---------------------------------------------------------------- repository

	synchronized void upload(byte[] content, String path) throws RepositoryInvalid {
		if (path == null || path.trim().length() == 0 || content == null) {
			throw new RepositoryInvalid("no file");
		}
		RepositoryFile old = (RepositoryFile) repository.get(path);
		if (old != null && opened.get(old.pkg.id) == old) {
			throw new RepositoryInvalid(path + " is opened as package " + old.pkg.id);
		}
		RepositoryFile file = new RepositoryFile();
		file.path = path;
		file.content = (byte[]) content.clone();
		try {
			file.pkg = XpdlPackage.read(file.content);
		} catch (XpdlPackage.XpdlException e) {
			throw new RepositoryInvalid(path + ": " + e.getMessage());
		}
		repository.put(path, file);
	}

	synchronized void delete(String path) throws RepositoryInvalid {
		RepositoryFile file = file(path);
		if (opened.get(file.pkg.id) == file) {
			throw new RepositoryInvalid(path + " is opened as package " + file.pkg.id);
		}
		repository.remove(path);
	}

	synchronized RepositoryFile file(String path) throws RepositoryInvalid {
		RepositoryFile file = (RepositoryFile) repository.get(path);
		if (file == null) {
			throw new RepositoryInvalid("no file " + path + " in the repository");
		}
		return file;
	}

	synchronized String[] paths() {
		return (String[]) repository.keySet().toArray(new String[0]);
	}

	synchronized NameValue[] pathToId() {
		List result = new ArrayList();
		for (Iterator it = repository.values().iterator(); it.hasNext();) {
			RepositoryFile file = (RepositoryFile) it.next();
			result.add(new NameValue(file.path, Values.wstring(file.pkg.id)));
		}
		return (NameValue[]) result.toArray(new NameValue[0]);
	}

	// ---------------------------------------------------------------- packages

	synchronized boolean isOpened(String pkgId) {
		return opened.containsKey(pkgId);
	}

	/** opens the file as package: one process manager (pkgId#1#procDefId, enabled) per process definition */
	synchronized void open(String path) throws PackageInvalid, ExternalPackageInvalid {
		RepositoryFile file = (RepositoryFile) repository.get(path);
		if (file == null) {
			throw new PackageInvalid("no file " + path + " in the repository");
		}
		if (opened.containsKey(file.pkg.id)) {
			return;
		}
		if (file.pkg.externalPackages) {
			throw new ExternalPackageInvalid(file.pkg.id + ": the engine stand-in reads no external packages");
		}
		String problems = file.pkg.problems();
		if (problems != null) {
			throw new PackageInvalid(problems);
		}
		opened.put(file.pkg.id, file);
		for (Iterator it = file.pkg.processes.iterator(); it.hasNext();) {
			ProcessMgrImpl mgr = new ProcessMgrImpl(this, file, (XpdlPackage.ProcessDef) it.next());
			managers.put(mgr.name, mgr);
		}
	}

	/** closes the package; its closed processes go with it, open ones keep it open */
	synchronized void close(String pkgId) throws BaseException, PackageHasActiveProcesses {
		if (!opened.containsKey(pkgId)) {
			throw new BaseException("package " + pkgId + " is not opened");
		}
		List gone = new ArrayList();
		for (Iterator it = processes.values().iterator(); it.hasNext();) {
			ProcessImpl p = (ProcessImpl) it.next();
			if (p.mgr.file.pkg.id.equals(pkgId)) {
				if (p.state.startsWith("open")) {
					throw new PackageHasActiveProcesses("package " + pkgId + " has open processes");
				}
				gone.add(p.key);
			}
		}
		processes.keySet().removeAll(gone);
		for (Iterator it = managers.values().iterator(); it.hasNext();) {
			if (((ProcessMgrImpl) it.next()).file.pkg.id.equals(pkgId)) {
				it.remove();
			}
		}
		opened.remove(pkgId);
	}

	synchronized String[] openedIds() {
		return (String[]) opened.keySet().toArray(new String[0]);
	}

	synchronized RepositoryFile opened(String pkgId) throws BaseException {
		RepositoryFile file = (RepositoryFile) opened.get(pkgId);
		if (file == null) {
			throw new BaseException("package " + pkgId + " is not opened");
		}
		return file;
	}

	// ---------------------------------------------------------------- managers and processes

	synchronized List managers() {
		return new ArrayList(managers.values());
	}

	synchronized ProcessMgrImpl manager(String mgrName) {
		return (ProcessMgrImpl) managers.get(mgrName);
	}

	synchronized List processes(ProcessMgrImpl mgr) {
		List result = new ArrayList();
		for (Iterator it = processes.values().iterator(); it.hasNext();) {
			ProcessImpl p = (ProcessImpl) it.next();
			if (p.mgr == mgr) {
				result.add(p);
			}
		}
		return result;
	}

	synchronized ProcessImpl process(String procId) {
		return (ProcessImpl) processes.get(procId);
	}

	synchronized ProcessImpl existingProcess(String procId) throws BaseException {
		ProcessImpl p = process(procId);
		if (p == null) {
			throw new BaseException("no process " + procId);
		}
		return p;
	}

	synchronized ActivityImpl activity(String procId, String actId) throws BaseException {
		for (Iterator it = existingProcess(procId).activities.iterator(); it.hasNext();) {
			ActivityImpl a = (ActivityImpl) it.next();
			if (a.key.equals(actId)) {
				return a;
			}
		}
		throw new BaseException("no activity " + actId + " in process " + procId);
	}

	/** a new process of the opened package's definition, not yet started, with its variables' initial values */
	synchronized ProcessImpl createProcess(String requester, String pkgId, String pDefId)
			throws BaseException, NotEnabled, InvalidRequester, RequesterRequired {
		if (requester == null) {
			throw new RequesterRequired("no requester");
		}
		if (!resourceExists(requester)) {
			throw new InvalidRequester("unknown user " + requester);
		}
		ProcessMgrImpl mgr = manager(pkgId + "#1#" + pDefId);
		if (mgr == null) {
			throw new BaseException("no process definition " + pDefId + " in an opened package " + pkgId);
		}
		if (!mgr.enabled) {
			throw new NotEnabled(mgr.name + " is disabled");
		}
		ProcessImpl p = new ProcessImpl(this, mgr, (++counter) + "_" + pkgId + "_" + pDefId, requester);
		for (Iterator it = mgr.def.variables(mgr.file.pkg).iterator(); it.hasNext();) {
			XpdlPackage.Variable v = (XpdlPackage.Variable) it.next();
			p.context.put(v.id, Values.initial(v.type, v.initialValue));
		}
		processes.put(p.key, p);
		return p;
	}

	synchronized void start(ProcessImpl p) throws CannotStart, AlreadyRunning {
		if (p.state.equals(OPEN_RUNNING)) {
			throw new AlreadyRunning(p.key + " runs already");
		}
		if (!p.state.equals(OPEN_NOT_STARTED)) {
			throw new CannotStart(p.key + " is " + p.state);
		}
		p.setState(OPEN_RUNNING);
		for (Iterator it = p.mgr.def.starts().iterator(); it.hasNext();) {
			startActivity(p, (XpdlPackage.ActivityDef) it.next());
		}
		closeIfDone(p);
	}

	synchronized void abort(ProcessImpl p) throws NotRunning {
		if (!p.state.equals(OPEN_RUNNING)) {
			throw new NotRunning(p.key + " is " + p.state);
		}
		for (Iterator it = p.activities.iterator(); it.hasNext();) {
			ActivityImpl a = (ActivityImpl) it.next();
			if (a.state.startsWith("open")) {
				a.assignments.clear();
				a.setState(CLOSED_ABORTED);
			}
		}
		p.setState(CLOSED_ABORTED);
	}

	synchronized void deleteClosed(String procId) throws BaseException {
		ProcessImpl p = existingProcess(procId);
		if (!p.state.startsWith("closed")) {
			throw new BaseException(procId + " is not closed");
		}
		processes.remove(procId);
	}

	synchronized void deleteClosed() {
		for (Iterator it = processes.values().iterator(); it.hasNext();) {
			if (((ProcessImpl) it.next()).state.startsWith("closed")) {
				it.remove();
			}
		}
	}

	/** the activity starts: Route and Tool activities pass on, the others are offered to their users */
	private void startActivity(ProcessImpl p, XpdlPackage.ActivityDef def) {
		ActivityImpl a = new ActivityImpl(this, p, def, (++counter) + "_" + p.key + "_" + def.id);
		p.activities.add(a);
		if (def.route || def.tool) {
			a.setState(CLOSED_COMPLETED);
			moveOn(p, a);
			return;
		}
		List resources = assignees(p, def);
		if (resources.isEmpty()) {
			LOG.warning("activity " + a.key + " is offered to nobody");
		}
		for (Iterator it = resources.iterator(); it.hasNext();) {
			String resource = (String) it.next();
			a.assignments.add(new AssignmentImpl(a, resource));
			audit(a, resource, false);
		}
	}

	/** who gets the activity: the AssignmentManager decides from the performer's mapped users */
	private List assignees(ProcessImpl p, XpdlPackage.ActivityDef def) {
		String pkgId = p.mgr.file.pkg.id;
		String pDefId = p.mgr.def.id;
		PerformerData performer = null;
		List mapped = new ArrayList();
		if (def.performer.length() > 0) {
			XpdlPackage.Participant participant = p.mgr.file.pkg.participant(p.mgr.def, def.performer);
			performer = new PerformerData(participant == null, def.performer);
			if (participant != null) {
				mapped = mappedUsers(pkgId, pDefId, participant.id);
			}
		}
		List responsibles = new ArrayList();
		responsibles.add(p.requester);
		List result;
		if (assignment == null) {
			result = mapped.isEmpty() ? responsibles : mapped;
		} else {
			try {
				result = assignment.getAssignments(TX, name, pkgId, pDefId, mapped, responsibles, null, def.name,
						performer, new ArrayList());
			} catch (RootException e) {
				LOG.log(Level.WARNING, "the AssignmentManager failed for " + def.id, e);
				result = responsibles;
			}
		}
		List unique = new ArrayList();
		for (Iterator it = result == null ? new ArrayList().iterator() : result.iterator(); it.hasNext();) {
			Object resource = it.next();
			if (resource != null && !unique.contains(resource.toString().trim())
					&& resource.toString().trim().length() > 0) {
				unique.add(resource.toString().trim());
			}
		}
		return unique;
	}

	/** the users the mappings of the participant name; groups through the UserGroupManager */
	private List mappedUsers(String pkgId, String pDefId, String participantId) {
		List users = new ArrayList();
		for (Iterator it = mappings.iterator(); it.hasNext();) {
			Sessions.ParticipantMapImpl m = (Sessions.ParticipantMapImpl) it.next();
			if (m.getPackageId().equals(pkgId) && m.getParticipantId().equals(participantId)
					&& (m.getProcessDefinitionId().length() == 0 || m.getProcessDefinitionId().equals(pDefId))) {
				if (m.getIsGroupUser() && userGroups != null) {
					try {
						users.addAll(userGroups.getAllUsers(TX, m.getUsername()));
					} catch (RootException e) {
						LOG.log(Level.WARNING, "no members of group " + m.getUsername(), e);
					}
				} else {
					users.add(m.getUsername());
				}
			}
		}
		return users;
	}

	private void audit(ActivityImpl a, String resource, boolean accepted) {
		if (eventAudit == null) {
			return;
		}
		try {
			eventAudit.persist(new AssignmentEvent(a, resource, accepted), TX);
		} catch (Exception e) {
			LOG.log(Level.WARNING, "the EventAuditManager failed", e);
		}
	}

	/** accepting starts the activity and withdraws it from the others; giving back undoes that */
	synchronized void accept(AssignmentImpl as, boolean accepted) throws BaseException {
		ActivityImpl a = as.activity;
		if (!a.state.startsWith("open") || !a.assignments.contains(as)) {
			throw new BaseException("activity " + a.key + " is no longer offered to " + as.resource);
		}
		if (as.accepted == accepted) {
			return;
		}
		as.accepted = accepted;
		if (accepted) {
			a.assignments.retainAll(java.util.Collections.singletonList(as));
			a.setState(OPEN_RUNNING);
			audit(a, as.resource, true);
		} else {
			a.setState(OPEN_NOT_STARTED);
		}
	}

	synchronized void reassign(AssignmentImpl as, String resource) throws BaseException {
		if (!as.activity.assignments.contains(as)) {
			throw new BaseException("activity " + as.activity.key + " is no longer offered to " + as.resource);
		}
		as.resource = resource;
		as.accepted = false;
		as.activity.setState(OPEN_NOT_STARTED);
		audit(as.activity, resource, false);
	}

	/** the accepted activity is done: the process moves on */
	synchronized void complete(ActivityImpl a) throws BaseException {
		if (!a.state.equals(OPEN_RUNNING)) {
			throw new BaseException("activity " + a.key + " is " + a.state + ", not accepted");
		}
		a.assignments.clear();
		a.setState(CLOSED_COMPLETED);
		moveOn(a.process, a);
		closeIfDone(a.process);
	}

	private void moveOn(ProcessImpl p, ActivityImpl done) {
		for (Iterator it = p.mgr.def.next(done.def).iterator(); it.hasNext();) {
			XpdlPackage.ActivityDef next = (XpdlPackage.ActivityDef) it.next();
			if (!p.isOpen(next)) {
				startActivity(p, next);
			}
		}
	}

	private void closeIfDone(ProcessImpl p) {
		if (!p.state.equals(OPEN_RUNNING)) {
			return;
		}
		for (Iterator it = p.activities.iterator(); it.hasNext();) {
			if (((ActivityImpl) it.next()).state.startsWith("open")) {
				return;
			}
		}
		p.setState(CLOSED_COMPLETED);
	}

	/** the open work items of the resource */
	synchronized WfAssignment[] workItems(String resource) {
		List result = new ArrayList();
		for (Iterator it = processes.values().iterator(); it.hasNext();) {
			ProcessImpl p = (ProcessImpl) it.next();
			for (Iterator a = p.activities.iterator(); a.hasNext();) {
				ActivityImpl act = (ActivityImpl) a.next();
				for (Iterator as = act.assignments.iterator(); as.hasNext();) {
					AssignmentImpl assignment = (AssignmentImpl) as.next();
					if (assignment.resource.equals(resource)) {
						result.add(assignment);
					}
				}
			}
		}
		return (WfAssignment[]) result.toArray(new WfAssignment[0]);
	}

	// ---------------------------------------------------------------- variables

	synchronized NameValue[] context(ProcessImpl p) {
		List result = new ArrayList();
		for (Iterator it = p.context.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			result.add(new NameValue((String) e.getKey(), Values.copy((org.omg.CORBA.Any) e.getValue())));
		}
		return (NameValue[]) result.toArray(new NameValue[0]);
	}

	/** sets the variables the process has; values of another type are refused */
	synchronized void setContext(ProcessImpl p, NameValue[] values) throws BaseException {
		for (int i = 0; values != null && i < values.length; i++) {
			org.omg.CORBA.Any old = (org.omg.CORBA.Any) p.context.get(values[i].the_name);
			if (old == null) {
				throw new BaseException("process " + p.key + " has no variable " + values[i].the_name);
			}
			if (values[i].the_value == null || !old.type().equal(values[i].the_value.type())) {
				throw new BaseException("variable " + values[i].the_name + " takes " + old.type().kind().value()
						+ "-typed values only");
			}
		}
		for (int i = 0; values != null && i < values.length; i++) {
			p.context.put(values[i].the_name, Values.copy(values[i].the_value));
		}
	}

	// ---------------------------------------------------------------- participant mappings

	synchronized List mappings() {
		return new ArrayList(mappings);
	}

	synchronized void removeMappings(String pkgId, String pDefId, String participantId) {
		String procDef = pDefId == null ? "" : pDefId;
		for (Iterator it = mappings.iterator(); it.hasNext();) {
			Sessions.ParticipantMapImpl m = (Sessions.ParticipantMapImpl) it.next();
			if (m.getPackageId().equals(pkgId) && m.getProcessDefinitionId().equals(procDef)
					&& m.getParticipantId().equals(participantId)) {
				it.remove();
			}
		}
	}

	synchronized void addMapping(Sessions.ParticipantMapImpl m) {
		mappings.add(m);
	}

	/** the package of the id: opened, else the first repository file with it */
	synchronized XpdlPackage pkg(String pkgId) throws BaseException {
		RepositoryFile file = (RepositoryFile) opened.get(pkgId);
		for (Iterator it = repository.values().iterator(); file == null && it.hasNext();) {
			RepositoryFile f = (RepositoryFile) it.next();
			if (f.pkg.id.equals(pkgId)) {
				file = f;
			}
		}
		if (file == null) {
			throw new BaseException("no package " + pkgId);
		}
		return file.pkg;
	}
}
