package vkc.workflow;

/**
 * An error of the workflow service. Its message is a message key (wf.error.*), which
 * WorkflowUtils.handle shows to the user; the cause is the engine's exception.
 */
public class WorkflowException extends Exception {

	public WorkflowException(String key) {
		super(key);
	}

	public WorkflowException(String key, Throwable cause) {
		super(key, cause);
	}
}
