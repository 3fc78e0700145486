/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. See SharkEngine.
 */
package org.enhydra.shark.standin;

import WfBase.BaseException;
import WorkflowModel.InvalidResource;
import WorkflowModel.WfActivity;
import WorkflowModel.WfAssignment;
import WorkflowModel.WfResource;

/** a work item: the activity offered to a resource */
final class AssignmentImpl implements WfAssignment {

	final ActivityImpl activity;
	String resource;
	boolean accepted;

	AssignmentImpl(ActivityImpl activity, String resource) {
		this.activity = activity;
		this.resource = resource;
	}

	public WfActivity activity() {
		return activity;
	}

	public boolean get_accepted_status() {
		synchronized (activity.engine) {
			return accepted;
		}
	}

	public void set_accepted_status(boolean accept) throws BaseException {
		activity.engine.accept(this, accept);
	}

	public WfResource assignee() {
		synchronized (activity.engine) {
			return new ResourceImpl(activity.engine, resource);
		}
	}

	public void set_assignee(WfResource newResource) throws BaseException, InvalidResource {
		String name = newResource.resource_key();
		if (!activity.engine.resourceExists(name)) {
			throw new InvalidResource("unknown user " + name);
		}
		activity.engine.reassign(this, name);
	}
}
