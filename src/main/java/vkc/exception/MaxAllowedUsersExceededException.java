package vkc.exception;

/**
 * Exception thrown when the maximum allowable number
 * of users in VKC has been exceeded
 */
public class MaxAllowedUsersExceededException extends Exception {
    /**
     *  Constructor
     */
    public MaxAllowedUsersExceededException() {
        super();
    }

    /**
     * Constructor
     * @param cause   exception description
     */
    public MaxAllowedUsersExceededException(String cause) {
        super(cause);
    }
}
