package vkc.server.archive;

/**
 * Exception class for the DataStore mechanism.
 */
public class DataStoreException extends Exception {

    /**
     * DataStoreException constructor comment.
     */
    public DataStoreException() {
        super();
    }

    /**
     * DataStoreException constructor comment.
     * @param cause java.lang.String
     */
    public DataStoreException(String cause) {
        super(cause);
    }

}
