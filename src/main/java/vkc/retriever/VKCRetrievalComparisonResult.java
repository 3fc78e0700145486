package vkc.retriever;

import java.net.URL;

import vkc.misc.VKCLogManager;

/**
 * this is the result, when the querySignature was matched against a document 
 * signature
 */
public class VKCRetrievalComparisonResult implements Comparable
{
    private double result;
    private URL url;
    private int iteration;
    private String title;
    
    /**
     * Constructor with all params, which is needed fetch all importend information
     *
     * @param url the URL of the file (will be stored)
     * @param result cosine value of the matched file
     * @param iteration Unique Key of the search
     * @param title Title of the documents url
     */
    public VKCRetrievalComparisonResult(URL url, double result, int iteration, 
                                        String title)
    {
        try {
            this.url = new URL(url.toString());
            url = null;
            this.result = result;
            this.iteration = iteration;
            this.title = title;
        } catch (Exception e) {}
    }

    /**
     * @return the URL of the matched file
     */
    public URL getURL()
    {
        return url;
    }

    /**
     * @return the Title of the matched file
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the cosine value of the matched documents query signature
     */
    public double getResult()
    {
        return result;
    }
    
    /**
     * @return the interationkey of the matched documents signature
     */
    public int getIteration()
    {
        return iteration;
    }

    public void destruct() {
        url = null;
    }

    /**
     * for sorting
     *
     * @param obj the Object to be compared to this
     * @return 1, if the result of this is greater than the result of obj; -1, if it is smaller; 0 otherwise; -10 on error
     */
    public int compareTo(Object obj)
    {
        try {
            VKCRetrievalComparisonResult res = (VKCRetrievalComparisonResult)obj;
            if (res.getResult() < getResult())
                return 1;
            else 
                if (getResult() < res.getResult())
                    return -1;
                else return 0;
        } catch (Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            return -10;
        }
    }
}
