/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. See SharkEngine.
 */
package org.enhydra.shark.standin;

import java.util.ArrayList;
import java.util.List;

import TimeBase.UtcT;
import WfBase.BaseException;
import WfBase.NameValue;
import WorkflowModel.WfActivity;
import WorkflowModel.WfActivityHelper;
import WorkflowModel.WfProcess;

/** an activity of a process instance and the work items it is offered as */
final class ActivityImpl implements WfActivity {

	final SharkEngine engine;
	final ProcessImpl process;
	final XpdlPackage.ActivityDef def;
	final String key;
	String state = SharkEngine.OPEN_NOT_STARTED;
	long stateTime = System.currentTimeMillis();
	final List assignments = new ArrayList();

	ActivityImpl(SharkEngine engine, ProcessImpl process, XpdlPackage.ActivityDef def, String key) {
		this.engine = engine;
		this.process = process;
		this.def = def;
		this.key = key;
	}

	void setState(String newState) {
		state = newState;
		stateTime = System.currentTimeMillis();
	}

	public boolean _is_a(String repositoryId) {
		return WfActivityHelper.id().equals(repositoryId) || ProcessImpl.UserRequester.ID.equals(repositoryId);
	}

	public String key() {
		return key;
	}

	public String name() {
		return def.name;
	}

	public String description() {
		return def.description;
	}

	public short priority() {
		return def.priority;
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

	public WfProcess container() {
		return process;
	}

	public void complete() throws BaseException {
		engine.complete(this);
	}

	/** the variables of the process */
	public NameValue[] process_context() {
		return engine.context(process);
	}

	/** the stand-in writes the result into the process at once */
	public void set_result(NameValue[] result) throws BaseException {
		engine.setContext(process, result);
	}
}
