package vkc.clusterer;

/**
 * Indexed max priority queue of Comparable entries. Each entry is associated
 * with an integer index, which the client uses to update or delete it.
 */

public class IndexHeap {
    private int N;         // number of entries in priority queue
    private int[] pq;      // binary heap using 1-based indexing
    private int[] qp;      // inverse of priority queue, qp[pq[i]] = pq[qp[i]] = i
    private Comparable[] entries;   // entries[k] = entry associated with index k

    /**
     * Initializes an empty indexed PQ with NMAX elements.
     * @param NMAX the highest index usable on this priority queue
     */
    public IndexHeap(int NMAX) {
        // Sized NMAX + 1 because pq is 1-based and indices run 0..NMAX.
        pq   = new int[NMAX + 1];
        qp   = new int[NMAX + 1];
        entries = new Comparable[NMAX + 1];
        N = 0;
    }

    /**
     * Is the indexed priority queue empty?
     * @return true if the indexed priority queue is empty;
     *         false otherwise
     */
    public boolean isEmpty() { 
        if (N == 0)
            return true;
        else{
            return false;
        }
    }

    /**
     * Is an entry stored at index k?
     * @param k the index
     * @return true if k is in range and an entry is stored there;
     *         false otherwise
     */
    public boolean isMapped(int k) {
        // An out-of-range k yields false instead of throwing, so callers may probe computed
        // indices.
        if (k < entries.length && k >= 0){
            if(entries[k] != null){
                return true;
            }else
                return false;
        }else{
            return false;
        }
    }    

    public Comparable get(int k){
        if (k < entries.length && k >= 0){
            return entries[k];
        }else{
            return null;
        }
    }
    /**
     * Associate entry with index k.
     * @param k an index
     * @param entry the entry to associate with index k
     */
    public void insert(int k, Comparable entry) {
        // k must be in 0..NMAX and not already mapped; neither is checked.
        N++;
        qp[k] = N;
        pq[N] = k;
        entries[k] = entry;
        fixUp(pq, N);
    }
    /**
     * Delete a maximum entry and return it.
     * @return a maximum entry
     */
    public Comparable delMax() {
        // exch takes indices, not positions, hence pq[1] and pq[N]. The queue must be non-empty.
        exch(pq[1], pq[N]);
        fixDown(pq, 1, --N);
        // After the decrement, the former maximum sits at position N + 1.
        int m = pq[N+1];
        Comparable max = entries[m];
        entries[m] = null;
        return max;
    }

    /**
     * Delete the entry associated with index k.
     * @param k the index of the entry to delete
     * @return the removed entry
     */
    public Comparable delete(int k) {
        int j = qp[k];
        exch(pq[j], pq[N]);
        fixDown(pq, j, --N);
        // The moved entry may outrank its new parent, so fixUp follows fixDown. When j was the
        // last slot, it now lies outside the heap and is skipped.
        if (j <= N) fixUp(pq, j);
        Comparable removed = entries[k];
        entries[k] = null;
        return removed;
    }

    /**
     * Change the entry associated with index k.
     * @param k the index of the entry to change
     * @param entry the new entry for index k
     */
    public void update(int k, Comparable entry) {
        // k must be mapped. The new entry may be larger or smaller, so it is sifted both ways; one
        // of the passes does nothing.
        entries[k] = entry;
        fixUp(pq, qp[k]);
        fixDown(pq, qp[k], N);
    }

    /*****************************************************************************
     * Helper functions.
     ***************************************************************************
     */
    private boolean smaller(int i, int j) {
        if (entries[i].compareTo(entries[j]) < 0)
            return true;
        else
            return false;
    }

    /**
     * Swaps the heap positions of indices i and j and rewrites pq to match, keeping qp and pq
     * inverse.
     */
    private void exch(int i, int j) {
        int t = qp[i];
        qp[i] = qp[j];
        qp[j] = t;
        pq[qp[i]] = i;
        pq[qp[j]] = j;
    }

    /***************************************************************************
     * Heap helper functions.
     ***************************************************************************/
    private void fixUp(int[] a, int k) {
        // Moves up while the parent is smaller, so the maximum stays at position 1.
        while (k > 1 && smaller(a[k/2], a[k])) {
            exch(a[k], a[k/2]);
            k = k/2;
        }
    }

    private void fixDown(int[] a, int k, int N) {
        int j;
        while (2*k <= N) {
            j = 2*k;
            if (j < N && smaller(a[j],  a[j+1])) j++;
            if (!smaller(a[k], a[j])) break;
            exch(a[k], a[j]);
            k = j;
        }
    }
    public int getSize(){
        return this.N;
    }
}
