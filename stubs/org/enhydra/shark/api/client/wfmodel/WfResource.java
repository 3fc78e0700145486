/*
 * Stand-in for the Enhydra Shark 1.x library client API, written from the call sites in vkc.workflow
 * (EmbeddedWorkflowService, JaWEUtils, ProcessInstanceInfo, WfMConnection, SharkUtils); not the real
 * library. Declarations only: the engine stand-in (org.enhydra.shark.standin) serves the CORBA client
 * interface, and VKC reaches these types only from EmbeddedWorkflowService, which cannot be chosen.
 */
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfResource {

	WfAssignment[] get_sequence_work_item(int max) throws BaseException;

	String resource_key() throws BaseException;
}
