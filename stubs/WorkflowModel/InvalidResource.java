/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** the resource (workflow user) is not valid */
public class InvalidResource extends Exception {

	public InvalidResource() {
		super();
	}

	public InvalidResource(String message) {
		super(message);
	}
}
