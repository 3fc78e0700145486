/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** the requester is not valid */
public class InvalidRequester extends Exception {

	public InvalidRequester() {
		super();
	}

	public InvalidRequester(String message) {
		super(message);
	}
}
