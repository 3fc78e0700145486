/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

/** the package still has processes that are not closed */
public class PackageHasActiveProcesses extends Exception {

	public PackageHasActiveProcesses() {
		super();
	}

	public PackageHasActiveProcesses(String message) {
		super(message);
	}
}
