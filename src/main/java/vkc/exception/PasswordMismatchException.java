package vkc.exception;

/**
 * Exception thrown when a password mismatch has occurred.
 */
public class PasswordMismatchException extends Exception {
    /**
     *  Constructor
     */
    public PasswordMismatchException() {
        super();
    }

    /**
     * Constructor
     * @param cause   exception description
     */
    public PasswordMismatchException(String cause) {
        super(cause);
    }
}
