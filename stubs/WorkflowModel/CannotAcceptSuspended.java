/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** a suspended work item cannot be accepted */
public class CannotAcceptSuspended extends Exception {

	public CannotAcceptSuspended() {
		super();
	}

	public CannotAcceptSuspended(String message) {
		super(message);
	}
}
