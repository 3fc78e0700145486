/*
 * Records a similarity score for a pair of clusters together with a pair of heap positions.
 * Ordering uses only the score, equality uses only the unordered cluster pair, and getHeapIndex
 * folds the unordered heap pair into one triangular index.
 */
package vkc.clusterer;

public class HeapEntry implements Comparable {
    private double sim;
    private Integer heapA;
    private Integer heapB;
    private Integer clusterA;
    private Integer clusterB;
    HeapEntry(Integer heapA, Integer heapB, Integer clusterA, Integer clusterB, double sim) {
        this.heapA = heapA;
        this.heapB = heapB;
        this.clusterA= clusterA;
        this.clusterB = clusterB;
        this.sim = sim;
    }

    @Override
    public boolean equals(Object obj) {
        // A match in either order counts as equal, so clusters (1,2) equal (2,1). The score and
        // heap positions are ignored.
        if(obj != null && obj instanceof HeapEntry){
            HeapEntry h = (HeapEntry) obj;
            if(((this.getClusterA().equals(h.getClusterA())) && (this.getClusterB().equals(h.getClusterB()))) ||((this.getClusterA().equals(h.getClusterB())) && (this.getClusterB().equals(h.getClusterA()))))
                return true;
        } else{
            return false;
        }
        return false;
    }


    public Integer getClusterA() {
        return clusterA;
    }

    public void setClusterA(Integer clusterA) {
        this.clusterA = clusterA;
    }

    public Integer getClusterB() {
        return clusterB;
    }

    public void setClusterB(Integer clusterB) {
        this.clusterB = clusterB;
    }


    public double getSim() {
        return sim;
    }

    public void setSim(double sim) {
        this.sim = sim;
    }

    @Override
    public String toString() {
        return new StringBuilder("CLUSTER_A = ").append(this.getClusterA()).append(" -- ").append("CLUSTER_B = ").append(this.getClusterB()).toString();
    }

    public int getHeapIndex(){
        // Unboxing throws NullPointerException if either heap position is null.
        int c1 = this.getHeapA();
        int c2 = this.getHeapB();
        // The larger value picks the triangle row. For example, 3 and 1 give 3*4/2 + 1 - 3 = 4,
        // and 1 and 3 give the same result.
        return (c1 > c2) ? c1 * (c1 + 1) / 2 + c2 - c1 : c2 * (c2 + 1) / 2 + c1 - c2;
    }
    public int compareTo(Object o){
        // A null argument sorts below this entry.
        if(o == null)
            return 1;
        else if(!(o instanceof HeapEntry))
            throw new ClassCastException();
        HeapEntry he = (HeapEntry) o;
        // Entries with equal scores compare as 0 even when their clusters differ.
        if(this.sim > he.sim)
            return 1;
        else if(this.sim < he.sim)
            return -1;
        else
            return 0;

    }

    public Integer getHeapA() {
        return heapA;
    }

    public void setHeapA(Integer heapA) {
        this.heapA = heapA;
    }

    public Integer getHeapB() {
        return heapB;
    }

    public void setHeapB(Integer heapB) {
        this.heapB = heapB;
    }
}
