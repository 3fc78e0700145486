/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. See SharkEngine.
 */
package org.enhydra.shark.standin;

import WorkflowModel.WfAssignment;
import WorkflowModel.WfResource;

/** a user (or group) and its work list */
final class ResourceImpl implements WfResource {

	private final SharkEngine engine;
	private final String name;

	ResourceImpl(SharkEngine engine, String name) {
		this.engine = engine;
		this.name = name;
	}

	public WfAssignment[] get_sequence_work_item(int max) {
		WfAssignment[] all = engine.workItems(name);
		if (max <= 0 || max >= all.length) {
			return all;
		}
		WfAssignment[] some = new WfAssignment[max];
		System.arraycopy(all, 0, some, 0, max);
		return some;
	}

	public String resource_key() {
		return name;
	}
}
