/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

/** a package the package refers to is not valid */
public class ExternalPackageInvalid extends Exception {

	public ExternalPackageInvalid() {
		super();
	}

	public ExternalPackageInvalid(String message) {
		super(message);
	}
}
