package vkc.retriever;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Queue of comparison results, which can be kept sorted by their score.
 */
public class VKCRetrievalComparisonQueue {

    private VKCRetrievalComparisonResult [] Score;
    //Be sure that the list is synchronized
    private List list = Collections.<VKCRetrievalComparisonResult> synchronizedList(new LinkedList<VKCRetrievalComparisonResult>());
    private int foundUrls = 0;

    /**
     * enqueue a signature and sort the queue
     *
     * @param o the comparisonResult that should be inserted
     * @return the index, where o is inserted
     */
    public synchronized int enqAndSort(VKCRetrievalComparisonResult o)
    {
        int index = insertToList(o);
        foundUrls++;
        return index;
    }

    /**
     * enqueue this weird object to the front of the buffer
     */
    public synchronized void enq(VKCRetrievalComparisonResult o)
    {
        // do NOT sort!!!
        foundUrls++;
        list.add(0, o);
    }

    /**
     * dequeue the object at the front of the buffer
     *
     * @return the dequeued VKCRetrievalComparisonResult, or null if the queue is empty
     */
    public synchronized VKCRetrievalComparisonResult deq()
    {
        if (list.size() == 0) return null;
        return (VKCRetrievalComparisonResult)list.remove(0);
    }
    
    public synchronized VKCRetrievalComparisonResult[] makeArray(){
    	VKCRetrievalComparisonResult[] res = new VKCRetrievalComparisonResult[list.size()];
    	for(int i = 0; i<list.size(); i++){
    		res[i] = (VKCRetrievalComparisonResult)list.get(i);
    	}
    	return res;
    }

    /**
     * inserts a search result to the right position at itemlist, because it is not sorted yet
     *
     * @param cr SearchResult to insert
     * @return index, where cr was inserted
     */
    private synchronized int insertToList(VKCRetrievalComparisonResult cr)
    {
        boolean inserted = false;
        int size = size(); // just for not calculating it all time again
        int retindex = 0;
        VKCRetrievalComparisonResult r;
        for (int index = 0; index < size && !inserted; index++)
        {
            r = (VKCRetrievalComparisonResult)list.get(index);
            if (cr.getResult() > r.getResult())
            {
                list.add(index, cr);
                retindex = index;
                inserted = true;
            }
        }
        if (!inserted)
            if (list.size() == 0) list.add(0, cr);
            else list.add(list.size(), cr);
        else return retindex;
        return list.indexOf(cr);
    }

    /**
     * @return the score array
     */
    public synchronized VKCRetrievalComparisonResult [] getResult()
    {
        return Score;
    }

    /**
     * removes all elements from list
     */
    public synchronized void remAll()
    {
        list.clear();
    }

    /**
     * @return number of elements in the ComparisonResults list
     */
    public int size()
    {
        return list.size();
    }

    /**
     * @return inserted url counter value
     */
    public int insertedUrls()
    {
        return foundUrls;
    }
}
