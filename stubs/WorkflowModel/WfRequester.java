/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** who asked for a process: a user (through SharkConnection.createProcess) or an activity */
public interface WfRequester {

	/** whether the object is of the interface with the given repository id */
	boolean _is_a(String repositoryId);
}
