/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** the state change is not allowed */
public class TransitionNotAllowed extends Exception {

	public TransitionNotAllowed() {
		super();
	}

	public TransitionNotAllowed(String message) {
		super(message);
	}
}
