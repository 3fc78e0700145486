package vkc.exception;

import java.net.URL;

/**
 *  Exception when dealing with HTTP responses
 */
public class HttpResponseException extends Exception
{
    /**
     *  HTTP response code
     */
    private int code = -1;

    /**
     *  Requested URL description
     */
    private String url = null;

    /**
     * Exception constructor that takes no arguments.
     */
    private HttpResponseException() {}

    /**
     * Exception constructor that takes the requested URL and
     * the HTTP response code as arguments.
     * @param code  HTTP response code
     * @param url   requested URL string
     */
    public HttpResponseException(int code, String url)
    {
        this.code = code;
        this.url = url;
    }

    /**
     * Exception constructor that takes the requested URL and
     * the HTTP response code as arguments.
     * @param code  HTTP response code
     * @param url   requested URL
     */
    public HttpResponseException(int code, URL url)
    {
        this.code = code;
        this.url = url.toString();
    }

    /**
     * @return the HTTP response error code
     */
    public int getResponseCode()
    {
        return this.code;
    }

    /**
     * @return the requested URL string
     */
    public String getURL()
    {
        return this.url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(this.getClass().getName()).append(": ");
        sb.append("url=").append(this.url);
        sb.append(" code=").append(this.code);

        return sb.toString();
    }
}
