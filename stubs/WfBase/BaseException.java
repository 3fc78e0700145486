/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WfBase), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WfBase;

/** an engine error */
public class BaseException extends Exception {

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}
}
