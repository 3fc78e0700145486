/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** the process does not run */
public class NotRunning extends Exception {

	public NotRunning() {
		super();
	}

	public NotRunning(String message) {
		super(message);
	}
}
