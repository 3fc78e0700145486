package vkc.retriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import vkc.converter.DocConverter;
import vkc.util.RobotsTXT;

/**
 * All objects of this class work in their own thread.
 */
public class VKCRetrievalAgent implements Runnable
{

    /////////////////////////////
    //  private class members  //
    /////////////////////////////

    private static boolean debug = false;

    /**
     * specifies, whether this agents waits for new work, sleeps or terminate itself
     */
    private static boolean running = true;
    /**
     * specifies, whether this agent is workind at an iteration or not
     */
    private boolean working = false;
    /**
     * specifies, whether this agent has exceeded its lifetime or not
     */
    private boolean timeout = false;
    /**
     * the url that has to be processed
     */
    private URL url;

    /**
     * temporary file to store and process the content of the url.
     */
    private File file;

    /**
     * should we convert office documents to text ?
     */
    private boolean convertOffice = true;

    /**
     * should we convert PDF documents to text ?
     */
    private boolean convertPDF = true;

    /**
     * The Iteration represents an unique Key for this search.
     */
    private int iteration;
    /** 
     * queue receiving the results (parsed links and content) of this agent
     */
    private VKCRetrievalAgentsQueue aq;
    /**
     * queue of the comparison results whose URLs have to be processed
     */
    private VKCRetrievalComparisonQueue cq;
    /**
     * Containing the result of the comparison
     */
    private VKCRetrievalComparisonResult cresult;
    /**
     * Containing the result (parsed Links and content)
     */
    private VKCRetrievalAgentResult ar;

    /**
     * just for checking if thread is maybe deadlocked or whatever 
     */
    private long millis;

    /**
     * the Thread
     */
    private Thread t;

    /** overall found/ checked urls */
    private int items = 0;

    /**
     * number of this thread (just for debugging output)
     */
    private int threadnr;


    private boolean useRobots;
    
    private boolean isAllowed;

    /**
     * default performance value that indicates,
     * how fast this thread works
     */
    private int performanceVal = 8;
    /**
     * Time the thread sleeps in ms; can be updated while running
     */
    private int sleep;

    /**
     *  /robots.txt comparison
     */
    private URL robotsUrl;

    /////////////////////////////
    //     Constructors        //
    /////////////////////////////

    /**
     * Creates new Agent with the default sleeptime of 100 ms
     */
    public VKCRetrievalAgent(VKCRetrievalAgentsQueue aq, VKCRetrievalComparisonQueue cq, 
                             int maxi, int th, boolean useRobots)
    {
        super();
        try {
            this.aq = aq;
            this.cq = cq;
            this.useRobots = useRobots;
            millis = getSystemTime();
            threadnr = th;
            sleep = 100;
            // The thread is created here but not started; start() must be called exactly once,
            // because a second Thread.start throws IllegalThreadStateException.
            t = new Thread(this);
            t.setPriority(Thread.MIN_PRIORITY);
        } catch(Exception e)
        {
            if(debug)
                System.out.println(e);
        }
    }

    /**
     * Creates new Agent with a performance and sleeptime value
     */
    public VKCRetrievalAgent(VKCRetrievalAgentsQueue aq, VKCRetrievalComparisonQueue cq,
                             int maxi, int th, boolean useRobots, int perf)
    {
        super();
        try {
            this.aq = aq;
            this.cq = cq;
            this.useRobots = useRobots;
            millis = getSystemTime();
            threadnr = th;
            performanceVal = perf;
            // Sleep is ((8 - perf) + 1) * 100 ms: perf 8 gives 100 ms, the same as the other
            // constructor, and perf 1 gives 800 ms; perf 9 gives 0, and anything higher gives a
            // negative time, which Thread.sleep rejects with an IllegalArgumentException.
            sleep = (((8-performanceVal)+1)*100);
            t = new Thread(this);
            t.setPriority(Thread.MIN_PRIORITY);
        } catch(Exception e)
        {
            if(debug)
                System.out.println(e);
        }
    }

    /////////////////////////////
    //      Public Methods     //
    /////////////////////////////

    /**
     * This is all the agent does: wait for an item in the comparison queue. If there is one, convert the url
     * and put the parsed content and links into the agents queue.
     */
    public void run()
    {
        // The loop ends when the shared running flag is cleared or this agent's own timeout is
        // set; a pass already in progress finishes up to the next running check.
        while(running && !timeout)
        {
            try
            {
                
                if (cq.size() > 0)
                {
                    working = true;
                    // Reset for every item so that a robots.txt denial for one URL does not carry
                    // over to the next.
                    isAllowed = true;
                    cresult = cq.deq();
                    iteration = cresult.getIteration();
                    url = cresult.getURL();
                    // next line is only for statistics reasons
                    items++;

                    // For killing the threads
                    if (!running)
                        break;

                    if (useRobots) {
                        try {
                            // check if the host has a /robots.txt
                            robotsUrl = new URL(url, "/robots.txt");
                            // RobotsSet holds robots.txt URLs that could not be fetched or parsed;
                            // hosts listed there are treated as allowing every path.
                            if (!RobotsSet.containsURL(robotsUrl)) {
                                // check if the corresponding /robots.txt has been parsed before
                                if (!RobotsStorage.containsUrl(robotsUrl)) {
                                    // Only the first agent to meet a host fetches its robots.txt;
                                    // the text is cached so later items on that host are parsed
                                    // from storage instead.
                                    InputStream in = robotsUrl.openStream();
                                    RobotsTXT robot = RobotsTXT.parse(in);
                                    isAllowed = robot.allowed("Retriever", url.getPath());
                                    RobotsStorage.mapUrlToTxt(robotsUrl, robot.toString());
                                } else {
                                    String txt = RobotsStorage.getRobotsTxt(robotsUrl);
                                    RobotsTXT robot = RobotsTXT.parse(txt);
                                    isAllowed = robot.allowed("Retriever", url.getPath());
                                }
                            }
                        } catch (FileNotFoundException exc) {
                            // A missing robots.txt is remembered so the host is not fetched again,
                            // and isAllowed stays true.
                            RobotsSet.putURL(robotsUrl);
                        } catch (ParseException exc) {
                            RobotsSet.putURL(robotsUrl);
                        }
                    }

                    // The URL is lowercased before the check because isValidFormat matches literal
                    // lowercase prefixes and suffixes.
                    if (isAllowed && isValidFormat(url.toString().toLowerCase()))
                    {
                        if (debug) System.out.println("Thread " + threadnr + " konvertiert Dokument.");
                        DocConverter conv = DocConverter.createConverter(url);
                        conv.convert(url, null);
                        if (debug) System.out.println("Thread " + threadnr + ": Konvertierung abgeschlossen.");
                        
                        Collection elements = conv.getElements();
                        ArrayList urlV = conv.getLinks();
                        String title = conv.getTitle();
                        
                        // For killing the threads
                        if (!running)
                            break;
                        
                        if (urlV != null) {
                            for (int j=0; j<urlV.size(); j++) {
                                // remove URLs that must not be visited
                                String vecURL = ((String)urlV.get(j)).toLowerCase();
                                if (!isValidFormat(vecURL)) {
                                    // Removing shifts the following elements left, so j is stepped
                                    // back to examine the element that moved into slot j.
                                    urlV.remove(j);
                                    j--;
                                }
                                
                                // For killing the threads
                                if (!running)
                                    break;
                            }
                            
                            urlV.trimToSize();
                            Object [] urlA = urlV.toArray();
                            URL [] urlarray = new URL[urlA.length];
                            int n = 0;
                            for (int i2=0; i2<urlarray.length && running; i2++) {
                                // if the link is relative, it should be concated with the actual URL
                                try {
                                    // Relative links are resolved against the page URL; malformed
                                    // ones are skipped, and n counts only the URLs that were
                                    // built.
                                    urlarray[n] = new URL(url, ((String)urlA[i2]).trim());
                                    n++;
                                } catch (MalformedURLException mue) {
                                    if (debug) System.out.println(mue);
                                }
                            }
                            // Shrinks the array so no null slots are passed on when some links
                            // were malformed.
                            if (n < urlarray.length) {
                                URL [] valid = new URL[n];
                                System.arraycopy(urlarray, 0, valid, 0, n);
                                urlarray = valid;
                            }
                            
                            // For killing the threads
                            if (!running)
                                break;
                            
                            // Pages without any extracted content produce no result, even if they
                            // contain links.
                            if (elements != null && elements.size() > 0 && url != null)
                            {
                                // Found links are one level deeper than the page they came from,
                                // so the result carries the next iteration number.
                                iteration++;
                                // Falls back to the page URL so every result has a non-empty
                                // title.
                                if (title == null || title.length() == 0) title = url.toString();
                                ar = new VKCRetrievalAgentResult(elements, urlarray, url, iteration, cresult.getResult(), 
                                                                 title);
                                aq.enq(ar);
                            }
                            // produce garbage: objects is not needed any longer
                            urlA = null;
                            urlV = null;
                            elements = null;
                            urlarray = null;
                        }
                    } // endIf valid file
                    // Released after every item, whether it was converted, denied or filtered out.
                    cresult.destruct();
                    cresult = null;
                    ar = null;
                    
                    // millis acts as a heartbeat that getMillis() exposes, so a caller can tell
                    // whether this thread has stalled.
                    millis = getSystemTime();
                    Thread.sleep(sleep);
                } else
                {
                    // working is false only while the queue is empty, so callers can tell idle
                    // agents from busy ones.
                    working = false;
                    if (debug) System.out.println("Queue leer; working = false bei: " + threadnr);
                    Thread.sleep(sleep);
                }
                millis = getSystemTime();
            } catch(Exception ex) {
                if (debug) ex.printStackTrace();
                millis = getSystemTime();
            } finally {
                if (file != null && file.exists()) file.delete();
            }
        } // endWhile
        // Covers a break out of the loop in the middle of an item, which skips the cleanup above.
        if (cresult != null) 
            cresult.destruct();
        cresult = null;
        ar = null;
    }

    public long getMillis()
    {
        return millis;
    }
    
    /**
     * @return current time in milliseconds
     */
    private long getSystemTime()
    {
        return System.currentTimeMillis();
    }

    public boolean isRunning()
    {
        return running;
    }
    public boolean isWorking()
    {
        return working;
    }
    /**
     * turns boolean running to false, so that run() can be left
     * should be called e.g. from class that spawned this thread
     */
    public void kill()
    {
        try {
            if (debug) System.err.println("Thread killed: " + threadnr);
            // running is static, so killing one agent stops the loops of every agent in the
            // process, not just this one; initialize() or start() must reset it before any agent
            // can run again.
            running = false;
            working = false;   
            
        } catch(Exception ex) { }
    }
    
    /**
     * change the boolean timeout to true
     */
    public void timeout()
    {
        // Unlike kill(), timeout is per instance and ends only this agent's loop after its current
        // pass.
        timeout = true;
    }
    /**
     * sets running to true again
     */
    public static void initialize()
    {
        running = true;
    }
    /**
     * Tells the Converter if it should convert office documents (DOC format) to text.
     * 
     * @param enable if to convert Office documents
     */
    public void convertOffice(boolean enable) {
        if (debug) System.out.println("Convert Office: " + enable);
        convertOffice = enable;
    }

    /**
     * Tells the Converter if it should convert PDF documents to text.
     * 
     * @param enable if to convert PDF documents
     */
    public void convertPDF(boolean enable) {
        if (debug) System.out.println("Convert PDF: " + enable);
        convertPDF = enable;
    }

    public void init()
    {
        running = true;
        working = true;
        timeout = false;
    }

    /**
     * to check, if the URL is in a valid result format
     *
     * @param url the file URL
     * @return true, if the file may be converted
     */
    private boolean isValidFormat(String url) {
        // remove URLs that must not be followed
        if (url.startsWith("mailto:") || url.startsWith("javascript:") || url.startsWith("ftp:") ||
            url.startsWith(" +") || url.lastIndexOf("#") != -1 || url.lastIndexOf("sessionid") != -1 ||
            url.endsWith(".cgi") || url.endsWith(".css") || url.endsWith(".zip") || url.endsWith(".gz") ||
            url.endsWith(".ps") || url.endsWith(".gif") || url.endsWith(".jpg") || url.endsWith(".jpeg") ||
            url.endsWith(".mpeg") || url.endsWith(".jar") || url.endsWith(".mpg") || url.endsWith(".avi") ||
            url.endsWith(".mov") || url.endsWith(".png") || url.endsWith(".gif") || url.startsWith("https:") ||
            url.endsWith(".pl")) 
        {
            // Any URL containing "#" or "sessionid", and every https or ftp URL, is rejected
            // whatever its file type.
            return false;
        } if (!convertPDF && url.endsWith(".pdf")) {
            if (debug) System.out.println("PDF: " + url);
            return false;           
        } else if (!convertOffice && url.endsWith(".doc")) {
            if (debug) System.out.println("DOC: " + url);
            return false;
        } else
            return true;
    }

    public void start()
    {
        // Because running is static, starting one agent also re-enables every agent that was
        // killed.
        running = true;
        working = true;
        timeout = false;
        if(debug) System.out.println("Start: " + threadnr);
        millis = getSystemTime();    
        t.start();
    }
    
    /**
     * updateLoad
     * 
     *  Durch diese Methode kann der Anwender die Lastverteilung 
     * selbst beeinflussen, wobei 1 = niedrige und 
     * 10 = die höchste Last einstellen kann. 
     * @param val Lastwert zwischen 1 und 10
     */
    public void updatePerformance(int val) {
        // Scales the 1 to 10 input onto 0 to 8 with truncation: 10 gives 8 and a 100 ms sleep, 5
        // gives 4 and 500 ms, and 1 gives 0 and 900 ms.
        val = (int)(((double)val / (double)10) * 8);
        sleep = (((8-val)+1)*100);
        millis = getSystemTime();
    }

} // end class declaration RetrievalAgent
