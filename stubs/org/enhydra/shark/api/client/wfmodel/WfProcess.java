/*
 * Stand-in for the Enhydra Shark 1.x library client API, written from the call sites in vkc.workflow
 * (EmbeddedWorkflowService, JaWEUtils, ProcessInstanceInfo, WfMConnection, SharkUtils); not the real
 * library. Declarations only: the engine stand-in (org.enhydra.shark.standin) serves the CORBA client
 * interface, and VKC reaches these types only from EmbeddedWorkflowService, which cannot be chosen.
 */
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfProcess {

	String key() throws BaseException;

	WfRequester requester() throws BaseException;

	String name() throws BaseException;

	String description() throws BaseException;

	short priority() throws BaseException;

	String state() throws BaseException;

	WfProcessMgr manager() throws BaseException;

	WfActivityIterator get_iterator_step() throws BaseException;

	void start() throws BaseException;
}
