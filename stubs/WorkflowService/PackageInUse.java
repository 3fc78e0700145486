/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

/** the package is in use */
public class PackageInUse extends Exception {

	public PackageInUse() {
		super();
	}

	public PackageInUse(String message) {
		super(message);
	}
}
