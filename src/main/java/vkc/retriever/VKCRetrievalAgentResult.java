/*
 * Holds what one parsing pass produced for a page: the parsed elements, the link URLs, the base
 * URL, the iteration number, the comparison score and the title. The constructor stores the
 * element collection as given, copies the URL array and builds a new base URL from its text.
 * Getters hand the stored values out, and destruct drops the three references.
 */
package vkc.retriever;

import java.net.URL;
import java.util.Collection;

/**
 * this class represents the result of a parsing at all
 */
public class VKCRetrievalAgentResult 
{
    private Collection elements;
    private URL [] urls;
    private URL url;
    private int iteration;
    private double result;
    private String title;

    /**
     * Constructor with the parsed elements and urls, the base url, the iteration,
     * the comparison result and the title
     */
    public VKCRetrievalAgentResult(Collection elements, URL [] urls, URL baseUrl, int iteration, 
                                   double result, String title)
    {
        try {
            this.elements = elements;
            // Nulling the parameters only clears the local variables; the fields keep their
            // values.
            elements = null;
            // If the array or base URL is null, or the URL text is rejected, the exception is
            // printed and every field set after that point keeps its default of 0 or null.
            this.urls = new URL[urls.length];
            System.arraycopy(urls, 0,this.urls,0,urls.length);
            urls = null;
            this.url = new URL(baseUrl.toString());
            baseUrl = null;
            this.iteration = iteration;
            this.result = result;
            this.title = title;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    public Collection getContent()
    {
        return elements;
    }
    public URL [] getURLArray()
    {
        return urls;
    }
    public URL getBaseURL()
    {
        return url;
    }
    public int getIteration()
    {
        return iteration;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * After this call the content, URL array and base URL getters return null, while iteration,
     * result and title are kept.
     */
    public void destruct()
    {
        elements = null;
        urls = null;
        url = null;
    }
    public double getResult()
    {
        return result;
    }
}
