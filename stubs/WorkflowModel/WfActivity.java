/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

import TimeBase.UtcT;
import WfBase.BaseException;
import WfBase.NameValue;

/** a step of a running process */
public interface WfActivity extends WfRequester {

	String key() throws BaseException;

	String name() throws BaseException;

	String description() throws BaseException;

	short priority() throws BaseException;

	/** open.not_running.not_started, open.running, closed.completed, closed.aborted */
	String state() throws BaseException;

	UtcT last_state_time() throws BaseException;

	WfProcess container() throws BaseException;

	/** ends the (accepted) activity; the process moves on */
	void complete() throws BaseException;

	/** the variables of the process (copies) */
	NameValue[] process_context() throws BaseException;

	/** writes the given variables into the process */
	void set_result(NameValue[] result) throws BaseException;
}
