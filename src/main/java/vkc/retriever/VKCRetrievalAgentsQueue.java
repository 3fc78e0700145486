package vkc.retriever;

import java.util.LinkedList;

/**
 * this queue is needed for multithreading: the retrieval agents 
 * write their results to this place
 */

public class VKCRetrievalAgentsQueue extends LinkedList
{
    /**
     * Constructor 
     */
    public VKCRetrievalAgentsQueue()
    {
        super();
    }

    private int urlsFound = 0;

    /**
     * enqueue an agent result to the front of the buffer
     *
     * @param o the agent result that should be inserted
     */
    public synchronized void enqAndSort(VKCRetrievalAgentResult o)
    {
        urlsFound++;
        addFirst(o);
    }

    /**
     * enqueue this weird object to the front of the buffer
     */
    public synchronized void enq(VKCRetrievalAgentResult o)
    {
        urlsFound++;
        addFirst(o);
    }

    /**
     * dequeue this object from the tail of the buffer
     *
     * @return the dequeued VKCRetrievalAgentResult, or null if the queue is empty
     */
    public synchronized VKCRetrievalAgentResult deq()
    {
        if (size() == 0) return null;
        return (VKCRetrievalAgentResult)removeLast();
    }
    /**
     * @return the number of inserted elements
     */
    public int getUrlsFound()
    {
        return urlsFound;
    }
}
