/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowModel), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowModel;

/** enabled or disabled: a disabled manager starts no processes */
public final class process_mgr_stateType {

	public static final int _enabled = 0;

	public static final int _disabled = 1;

	public static final process_mgr_stateType enabled = new process_mgr_stateType(_enabled);

	public static final process_mgr_stateType disabled = new process_mgr_stateType(_disabled);

	private final int value;

	private process_mgr_stateType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	public String toString() {
		return value == _enabled ? "enabled" : "disabled";
	}
}
