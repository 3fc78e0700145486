/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** the process runs already */
public class AlreadyRunning extends Exception {

	public AlreadyRunning() {
		super();
	}

	public AlreadyRunning(String message) {
		super(message);
	}
}
