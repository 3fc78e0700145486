package vkc.converter.common;

/**
 * This class defines the most common return states for
 * the Response objects.
 */
public final class Status {
	/*
	 * The (doc-func) or (conversion) request succeeded
	 */
	public static final String SUCCEEDED = "SUCCEEDED";
	/*
	 * The (doc-func) or (conversion) failed.
	 */
	public static final String FAILED = "FAILED";
	/*
	 * Occurs on pay-per-view media, if for one document the is not yet
	 * bought.
	 */
	public static final String CONVERSION_OUTSTANDING = "outstanding";
	/*
	 * The conversion was started, and the converter responded to our
	 * restart request with the state. 
	 */
	public static final String CONVERSION_STARTED = "started";
	/*
	 * We (the client/vkcbean) already received a request-response, i.e.
	 * for this request, the converter will not call us back.
	 */
	public static final String CONVERSION_DONE = "done";
	/*
	 * (restart) We as above received a request response and this response
	 * says something like "conversion not requested yet". 
	 */
	public static final String CONVERSION_SUSPENDED = "suspended";
	public static final String SERVER_UP = "up";
	public static final String SERVER_DOWN = "down";
}
