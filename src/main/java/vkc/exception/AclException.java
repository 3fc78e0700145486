package vkc.exception;

/**
 * Exception thrown when an Acl object has a set of
 * AclEntry objects that are not acceptable.
 */
public class AclException extends Exception {
    /**
     *  Constructor
     */
    public AclException() {
        super();
    }

    /**
     * Constructor
     * @param cause   exception description
     */
    public AclException(String cause) {
        super(cause);
    }
}
