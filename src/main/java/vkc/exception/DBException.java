package vkc.exception;

/**
 * An exception that provides information on a database access error.
 * A wrapped cause keeps its message, so that callers can compare it
 * (e.g. with VKCDatabase.QUOTA_EXCEEDED).
 */
public class DBException extends Exception {

    public DBException(String s) {
        super(s);
    }

    public DBException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
