/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

import WfBase.BaseException;

/** a work item: an activity offered to a resource (user) */
public interface WfAssignment {

	WfActivity activity() throws BaseException;

	boolean get_accepted_status() throws BaseException;

	/** accepting starts the activity and withdraws it from the other resources */
	void set_accepted_status(boolean accepted) throws BaseException, CannotAcceptSuspended;

	WfResource assignee() throws BaseException;

	void set_assignee(WfResource resource) throws BaseException, InvalidResource;
}
