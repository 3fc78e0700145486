/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

/** the repository does not accept the file or holds no such file */
public class RepositoryInvalid extends Exception {

	public RepositoryInvalid() {
		super();
	}

	public RepositoryInvalid(String message) {
		super(message);
	}
}
