/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

import TimeBase.UtcT;
import WfBase.BaseException;
import WfBase.NameValue;

/** a process instance */
public interface WfProcess {

	String key() throws BaseException;

	WfRequester requester() throws BaseException;

	String name() throws BaseException;

	String description() throws BaseException;

	short priority() throws BaseException;

	/** open.not_running.not_started, open.running, closed.completed, closed.aborted */
	String state() throws BaseException;

	UtcT last_state_time() throws BaseException;

	WfProcessMgr manager() throws BaseException;

	/** the variables (copies) */
	NameValue[] process_context() throws BaseException;

	/** sets the given variables */
	void set_process_context(NameValue[] context) throws BaseException;

	void start() throws BaseException, CannotStart, AlreadyRunning;

	void abort() throws BaseException, CannotStop, NotRunning;

	WfActivityIterator get_activities_in_state(String state) throws BaseException;

	/** all activities made so far */
	WfActivityIterator get_iterator_step() throws BaseException;
}
