/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

import WfBase.BaseException;

/** a workflow user and its work list */
public interface WfResource {

	/** the work items of the user; 0: all */
	WfAssignment[] get_sequence_work_item(int max) throws BaseException;

	String resource_key() throws BaseException;
}
