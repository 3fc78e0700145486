package vkc.exception;

/**
 * Exception thrown when a password has expired
 */
public class ExpiredPasswordException extends Exception {
    /**
     *  User name, for which password has expired
     */
    protected String username = "";

    /**
     *  Constructor
     */
    public ExpiredPasswordException(String username) {
        this.username = username;
    }

    /**
     *  @return  the user name associated with the exception
     */
    public String getUsername() {
        return username;
    }
}
