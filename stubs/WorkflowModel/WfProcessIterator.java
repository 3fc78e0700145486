/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

import WfBase.BaseException;
import WfBase.InvalidQuery;

/**
 * Iterator over processes. The query expressions the stand-in understands are
 * <code>field.equals("literal")</code> and <code>field.startsWith("literal")</code>.
 */
public interface WfProcessIterator {

	void set_query_expression(String query) throws BaseException, InvalidQuery;

	/** the next n matching processes; 0: all that are left */
	WfProcess[] get_next_n_sequence(int n) throws BaseException;
}
