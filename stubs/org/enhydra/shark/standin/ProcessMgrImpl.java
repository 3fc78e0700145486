/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. See SharkEngine.
 */
package org.enhydra.shark.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import WfBase.BaseException;
import WfBase.NameValue;
import WorkflowModel.WfProcessIterator;
import WorkflowModel.WfProcessMgr;
import WorkflowModel.process_mgr_stateType;

/** the manager of a process definition of an opened package */
final class ProcessMgrImpl implements WfProcessMgr {

	final SharkEngine engine;
	final SharkEngine.RepositoryFile file;
	final XpdlPackage.ProcessDef def;
	final String name;
	volatile boolean enabled = true;

	ProcessMgrImpl(SharkEngine engine, SharkEngine.RepositoryFile file, XpdlPackage.ProcessDef def) {
		this.engine = engine;
		this.file = file;
		this.def = def;
		this.name = file.pkg.id + "#1#" + def.id;
	}

	public String name() {
		return name;
	}

	public String description() {
		return def.description;
	}

	/** the package's name */
	public String category() {
		return file.pkg.name;
	}

	public process_mgr_stateType process_mgr_state() {
		return enabled ? process_mgr_stateType.enabled : process_mgr_stateType.disabled;
	}

	public void set_process_mgr_state(process_mgr_stateType state) {
		enabled = state.value() == process_mgr_stateType._enabled;
	}

	public WfProcessIterator get_iterator_process() {
		return new Iterators.Processes(engine.processes(this));
	}

	/** the formal parameters: id and mode */
	public NameValue[] context_signature() throws BaseException {
		List result = new ArrayList();
		for (Iterator it = def.formalParameters.iterator(); it.hasNext();) {
			XpdlPackage.Variable v = (XpdlPackage.Variable) it.next();
			result.add(new NameValue(v.id, Values.wstring(v.mode)));
		}
		return (NameValue[]) result.toArray(new NameValue[0]);
	}
}
