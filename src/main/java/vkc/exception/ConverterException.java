package vkc.exception;

/**
 * An exception that provides information on a document conversion error,
 * with the message key that is shown to the user.
 */
public class ConverterException extends Exception {

    private String messageKey = null;

    public ConverterException(String s) {
        super(s);
    }

    public ConverterException(String s, String messageKey) {
        super(s);
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
