package vkc.exception;

/**
 * An exception that provides information on a document parsing error.
 */
public class ParsingException extends Exception {

    public ParsingException() {
        super();
    }

    public ParsingException(String s) {
        super(s);
    }
}
