package vkc.exception;

/**
 * Exception thrown when an unknown user tries to log in
 */
public class UnknownUserException extends Exception {
    /**
     *  Constructor
     */
    public UnknownUserException() {
        super();
    }

    /**
     * Constructor
     * @param cause   exception description
     */
    public UnknownUserException(String cause) {
        super(cause);
    }
}
