/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. See SharkEngine.
 */
package org.enhydra.shark.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import TimeBase.UtcT;
import WfBase.BaseException;
import WfBase.NameValue;
import WorkflowModel.AlreadyRunning;
import WorkflowModel.CannotStart;
import WorkflowModel.CannotStop;
import WorkflowModel.NotRunning;
import WorkflowModel.WfActivityIterator;
import WorkflowModel.WfProcess;
import WorkflowModel.WfProcessMgr;
import WorkflowModel.WfRequester;

/** a process instance */
final class ProcessImpl implements WfProcess {

	/** the user who created a process */
	static final class UserRequester implements WfRequester {
		static final String ID = "IDL:omg.org/WorkflowModel/WfRequester:1.0";

		public boolean _is_a(String repositoryId) {
			return ID.equals(repositoryId);
		}
	}

	final SharkEngine engine;
	final ProcessMgrImpl mgr;
	final String key;
	final String requester;
	String state = SharkEngine.OPEN_NOT_STARTED;
	long stateTime = System.currentTimeMillis();
	/** variable id to value */
	final Map context = new LinkedHashMap();
	final List activities = new ArrayList();

	ProcessImpl(SharkEngine engine, ProcessMgrImpl mgr, String key, String requester) {
		this.engine = engine;
		this.mgr = mgr;
		this.key = key;
		this.requester = requester;
	}

	void setState(String newState) {
		state = newState;
		stateTime = System.currentTimeMillis();
	}

	/** whether an activity of the definition is open */
	boolean isOpen(XpdlPackage.ActivityDef def) {
		for (Iterator it = activities.iterator(); it.hasNext();) {
			ActivityImpl a = (ActivityImpl) it.next();
			if (a.def == def && a.state.startsWith("open")) {
				return true;
			}
		}
		return false;
	}

	public String key() {
		return key;
	}

	public WfRequester requester() {
		return new UserRequester();
	}

	/** the process definition's name */
	public String name() {
		return mgr.def.name;
	}

	public String description() {
		return mgr.def.description;
	}

	public short priority() {
		return mgr.def.priority;
	}

	public String state() {
		synchronized (engine) {
			return state;
		}
	}

	public UtcT last_state_time() {
		synchronized (engine) {
			return new UtcT(stateTime);
		}
	}

	public WfProcessMgr manager() {
		return mgr;
	}

	public NameValue[] process_context() {
		return engine.context(this);
	}

	public void set_process_context(NameValue[] values) throws BaseException {
		engine.setContext(this, values);
	}

	public void start() throws CannotStart, AlreadyRunning {
		engine.start(this);
	}

	public void abort() throws CannotStop, NotRunning {
		engine.abort(this);
	}

	public WfActivityIterator get_activities_in_state(String inState) throws BaseException {
		List result = new ArrayList();
		synchronized (engine) {
			for (Iterator it = activities.iterator(); it.hasNext();) {
				ActivityImpl a = (ActivityImpl) it.next();
				if (a.state.equals(inState)) {
					result.add(a);
				}
			}
		}
		return new Iterators.Activities(result);
	}

	public WfActivityIterator get_iterator_step() {
		synchronized (engine) {
			return new Iterators.Activities(new ArrayList(activities));
		}
	}
}
