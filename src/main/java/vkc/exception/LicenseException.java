package vkc.exception;

/**
 * Exception thrown when there is problem with the application license
 */
public class LicenseException extends Exception {
    /**
     *  Constructor
     */
    public LicenseException() {
        super();
    }

    /**
     * Constructor
     * @param cause   exception description
     */
    public LicenseException(String cause) {
        super(cause);
    }
}
