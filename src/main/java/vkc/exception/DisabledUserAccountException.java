package vkc.exception;

/**
 * Exception thrown when a user logs in with a disabled account
 */
public class DisabledUserAccountException extends Exception {
    /**
     *  Constructor
     */
    public DisabledUserAccountException() {
        super();
    }

    /**
     * Constructor
     * @param cause   exception description
     */
    public DisabledUserAccountException(String cause) {
        super(cause);
    }
}
