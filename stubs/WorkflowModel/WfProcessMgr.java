/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

import WfBase.BaseException;
import WfBase.NameValue;

/** the manager of one process definition of an opened package; name pkgId#1#procDefId */
public interface WfProcessMgr {

	String name() throws BaseException;

	String description() throws BaseException;

	String category() throws BaseException;

	process_mgr_stateType process_mgr_state() throws BaseException;

	void set_process_mgr_state(process_mgr_stateType state) throws BaseException, TransitionNotAllowed;

	WfProcessIterator get_iterator_process() throws BaseException;

	/** the formal parameters of the process definition, by id */
	NameValue[] context_signature() throws BaseException;
}
