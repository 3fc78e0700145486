/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** repository id and narrowing of WfActivity */
public final class WfActivityHelper {

	private WfActivityHelper() {
	}

	public static String id() {
		return "IDL:omg.org/WorkflowModel/WfActivity:1.0";
	}

	public static WfActivity narrow(WfRequester requester) {
		if (requester == null) {
			return null;
		}
		if (requester instanceof WfActivity) {
			return (WfActivity) requester;
		}
		throw new org.omg.CORBA.BAD_PARAM("not a WfActivity");
	}
}
