/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;
import WfBase.InvalidQuery;
import WorkflowModel.WfProcessMgr;

/**
 * Iterator over the process managers. The query expressions the stand-in understands are
 * <code>field.equals("literal")</code> and <code>field.startsWith("literal")</code>; fields
 * packageId, processDefinitionId, name.
 */
public interface WfProcessMgrIterator {

	void set_query_expression(String query) throws BaseException, InvalidQuery;

	/** the next n matching managers; 0: all that are left */
	WfProcessMgr[] get_next_n_sequence(int n) throws BaseException;
}
