/*
 * Merges two chosen clusters under single linkage, as a subclass of Clustern, and keeps the
 * cluster tree and the similarity heap consistent. pairCluster looks up both items of a heap entry
 * in the shared allCluster map and, when the term-intersection flag is on, refuses pairs sharing
 * no term. Based on whether each side is a single- or multi-document item without subclusters, it
 * lets one item absorb the other, hangs both under a new item below id -1, or refuses the merge.
 * It then folds each other cluster's two links to the pair into one link carrying the higher
 * similarity, and drops the right side's heap id from heapIds.
 */
package vkc.clusterer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import vkc.db.entities.VKCCategory;

/**
 * Adds only the merge step; allCluster, heapIds, indexedHeap, unique_ID and the flag used below
 * are inherited from Clustern.
 */
public class ClusternSlink extends Clustern{
	public ClusternSlink(VKCCategory category, int weightMode, Integer maxKeywords, boolean termIntersection){
		super(category, weightMode, maxKeywords, termIntersection);
	}
    /**
     * Merges the pair named by entry, then rewrites the heap; when the merge is refused,
     * executeClustering turns false and the heap is left as it was.
     */
    @Override
    protected void pairCluster(HeapEntry entry){
        // The original ids are kept apart from the item variables, which may be swapped below; the
        // heap loop excludes both clusters by these ids.
        Integer idClusterLeft = entry.getClusterA();
        Integer idClusterRight = entry.getClusterB();
        ClusteringItem leftClusteringItem = new ClusteringItem();
        ClusteringItem rightClusteringItem = new ClusteringItem();
        leftClusteringItem = (ClusteringItem) this.allCluster.get(idClusterLeft);
        rightClusteringItem = (ClusteringItem) this.allCluster.get(idClusterRight);
        ClusteringItem newClusteringItem = null;

        // The check intersects copies, so the clusters' own term sets stay untouched; terms {a,b}
        // and {b,c} give {b}, so the merge goes on.
        HashSet lc = new HashSet(Arrays.asList(leftClusteringItem.getTerms().toArray(new TermEntry[0])));
        HashSet rc = new HashSet(Arrays.asList(rightClusteringItem.getTerms().toArray(new TermEntry[0])));
        lc.retainAll(Arrays.asList(rc.toArray(new TermEntry[0])));
        boolean executeClustering = true;
        if(this.CLUSTER_WITH_TERM_INTERSECTION){
            executeClustering = !lc.isEmpty();
        }else{
            executeClustering = true;
        }
        if(executeClustering){
            // Taken when neither item has subclusters and at least one holds a single document.
            if((rightClusteringItem.isMultipleDocumentWithoutSubcluster() && leftClusteringItem.isSingleDocumentWithoutSubcluster()) || (rightClusteringItem.isSingleDocumentWithoutSubcluster() && leftClusteringItem.isMultipleDocumentWithoutSubcluster()) || (rightClusteringItem.isSingleDocumentWithoutSubcluster() && leftClusteringItem.isSingleDocumentWithoutSubcluster())){
                // Parent id -1 is the item fetched as root and 0 another parent item; a direct
                // merge needs right under 0 and left under -1 or 0, and otherwise only left under
                // 0 with right under -1 is merged, after a swap.
                if((leftClusteringItem.getParentID().intValue()!=-1 && leftClusteringItem.getParentID().intValue()!= 0) || (rightClusteringItem.getParentID().intValue()!=0)){
                    //parent swap des right und left
                    if(leftClusteringItem.getParentID().intValue()== 0 && rightClusteringItem.getParentID().intValue()== -1){
                        // After the swap left hangs under -1 and right under 0, so right can be
                        // taken out of item 0 and absorbed by left.
                        ClusteringItem temp = leftClusteringItem;
                        leftClusteringItem = rightClusteringItem;
                        rightClusteringItem = temp;
                        // Only right's count and ids leave item 0, because left now hangs under
                        // -1.
                        ClusteringItem parent = (ClusteringItem) this.allCluster.get(rightClusteringItem.getParentID());
                        parent.setRecursivDocCounts(parent.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
                        parent.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
                        parent.getSubCluster().remove((Integer) leftClusteringItem.getClusterID());
                        parent.getSubCluster().remove((Integer) rightClusteringItem.getClusterID());

                        // Left absorbs right's direct and recursive documents; left with 1
                        // document and right with 3 gives a count of 4.
                        leftClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
                        leftClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
                        leftClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
                        leftClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
                        //Schnittmenge der Terme bilden
                        HashSet al = leftClusteringItem.getTerms();
                        HashSet br = rightClusteringItem.getTerms();
                        // Unlike the check above, this intersects left's own term set in place, so
                        // the merged cluster keeps only the shared terms.
                        al.retainAll((Collection) Arrays.asList(br.toArray(new TermEntry[0])));
                        // Right is dropped from allCluster and left becomes a direct child of -1.
                        this.allCluster.remove((Integer) rightClusteringItem.getClusterID());
                        leftClusteringItem.setParentID(new Integer(-1));
                        ClusteringItem root = (ClusteringItem) this.allCluster.get(leftClusteringItem.getParentID());
                        root.getSubCluster().add(leftClusteringItem.getClusterID());

                    }else{
                        // Any other parent layout is refused: nothing changes and the method
                        // returns before the heap loop.
                        executeClustering = false;
                    }

                }else{
                    //einfach mergen
                    ClusteringItem parent = (ClusteringItem) this.allCluster.get(rightClusteringItem.getParentID());

                    // When both sat under item 0, both counts leave it; otherwise left came from
                    // -1 and only right's share goes. Item 0 holding 10 with left 1 and right 3
                    // ends at 6 or 7.
                    if(leftClusteringItem.getParentID().intValue()== 0){
                        parent.setRecursivDocCounts(parent.getRecursivDocCounts() - (leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts()));
                        parent.getRecursivDocumentIds().removeAll(leftClusteringItem.getRecursivDocumentIds());
                        parent.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
                    }else{
                        parent.setRecursivDocCounts(parent.getRecursivDocCounts() - (rightClusteringItem.getRecursivDocCounts()));
                        parent.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
                    }


                    // Both ids leave item 0's subclusters; left is added under -1 below.
                    parent.getSubCluster().remove((Integer) leftClusteringItem.getClusterID());
                    parent.getSubCluster().remove((Integer) rightClusteringItem.getClusterID());

                    leftClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
                    leftClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
                    leftClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
                    leftClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
                    //Schnittmenge der Terme bilden
                    HashSet a = leftClusteringItem.getTerms();
                    HashSet b = rightClusteringItem.getTerms();
                    a.retainAll((Collection) Arrays.asList(b.toArray(new TermEntry[0])));
                    this.allCluster.remove((Integer) rightClusteringItem.getClusterID());
                    leftClusteringItem.setParentID(new Integer(-1));
                    ClusteringItem root = (ClusteringItem) this.allCluster.get(leftClusteringItem.getParentID());
                    root.getSubCluster().add(leftClusteringItem.getClusterID());
                }

            }else{
                // In this branch at least one item has subclusters or both hold several documents;
                // if neither is a single document without subclusters, both become children of a
                // new item.
                if(!rightClusteringItem.isSingleDocumentWithoutSubcluster() && !leftClusteringItem.isSingleDocumentWithoutSubcluster()){
                    newClusteringItem = new ClusteringItem();
                    // unique_ID is post-incremented, so the next new item gets the following id.
                    newClusteringItem.setClusterID(new Integer(unique_ID++));
                    // The new item reuses left's heap id, so the loop below writes the merged
                    // links into left's heap row.
                    newClusteringItem.setHeapID(leftClusteringItem.getHeapID());

                    newClusteringItem.addSubCluster(leftClusteringItem.getClusterID());
                    newClusteringItem.addSubCluster(rightClusteringItem.getClusterID());

                    newClusteringItem.setParentID(new Integer(-1));
                    newClusteringItem.getRecursivDocumentIds().addAll(leftClusteringItem.getRecursivDocumentIds());
                    newClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
                    newClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
                    // Each old parent loses the moved child and, unless it is -1, that child's
                    // count; no count of -1 is ever adjusted in this method.
                    ClusteringItem parentOfItemRight = (ClusteringItem) this.allCluster.get(rightClusteringItem.getParentID());

                    if(parentOfItemRight.getClusterID().intValue() != -1)
                        parentOfItemRight.setRecursivDocCounts(parentOfItemRight.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
                    parentOfItemRight.getSubCluster().remove(rightClusteringItem.getClusterID());
                    ClusteringItem parentOfItemLeft = (ClusteringItem) this.allCluster.get(leftClusteringItem.getParentID());
                    if(parentOfItemLeft.getClusterID().intValue() != -1)
                        parentOfItemLeft.setRecursivDocCounts(parentOfItemLeft.getRecursivDocCounts() - leftClusteringItem.getRecursivDocCounts());
                    parentOfItemLeft.getSubCluster().remove(leftClusteringItem.getClusterID());
                    //Element in Baum einhängen
                    ClusteringItem root = (ClusteringItem) this.allCluster.get(newClusteringItem.getParentID());
                    root.getSubCluster().add(newClusteringItem.getClusterID());
                    // Left and right stay in allCluster as children of the new item; only their
                    // parent ids change.
                    leftClusteringItem.setParentID(newClusteringItem.getClusterID());
                    rightClusteringItem.setParentID(newClusteringItem.getClusterID());
                    // The new item's terms are those both children share, built from copies so the
                    // children keep their own sets.
                    HashSet al =  new HashSet(Arrays.asList(leftClusteringItem.getTerms().toArray(new TermEntry[0])));
                    HashSet br = new HashSet(Arrays.asList(rightClusteringItem.getTerms().toArray(new TermEntry[0])));
                    al.retainAll((Collection) Arrays.asList(br.toArray(new TermEntry[0])));
                    newClusteringItem.getTerms().addAll((Collection) Arrays.asList(al.toArray(new TermEntry[0])));

                    // The new id joins heapIds before the loop below iterates it.
                    this.allCluster.put((Integer) newClusteringItem.getClusterID(),newClusteringItem );
                    this.heapIds.add((Integer) newClusteringItem.getClusterID());
                } else{
                    // The other item absorbs the single document, so newClusteringItem is that
                    // absorbing item and the heap update uses its heap id.
                    if(rightClusteringItem.isSingleDocumentWithoutSubcluster()){
                        newClusteringItem = leftClusteringItem;
                    } else{
                        newClusteringItem = rightClusteringItem;
                    }
                    // The count becomes the sum of both sides, e.g. 5 plus 1 gives 6.
                    newClusteringItem.getRecursivDocumentIds().addAll(leftClusteringItem.getRecursivDocumentIds());
                    newClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
                    newClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());

                    newClusteringItem.getDocumentIds().addAll(leftClusteringItem.getDocumentIds());
                    newClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());

                    newClusteringItem.getDocuments().addAll(leftClusteringItem.getDocuments());
                    newClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());

                    // The single document leaves its parent, whose count drops, while the
                    // absorber's parent gains that count; either step is skipped for -1.
                    if(rightClusteringItem.isSingleDocumentWithoutSubcluster()){
                        ClusteringItem parentOfItemRight = (ClusteringItem) this.allCluster.get(rightClusteringItem.getParentID());
                        if(parentOfItemRight.getClusterID().intValue() != -1)
                            parentOfItemRight.setRecursivDocCounts(parentOfItemRight.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
                        parentOfItemRight.getSubCluster().remove((Integer) rightClusteringItem.getClusterID());
                        //aktualisiere Clusterinhalt des parent Element
                        ClusteringItem parentOfItemLeft = (ClusteringItem) this.allCluster.get(leftClusteringItem.getParentID());
                        if(parentOfItemLeft.getClusterID().intValue() != -1)
                            parentOfItemLeft.setRecursivDocCounts(parentOfItemLeft.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
                    }else{
                        ClusteringItem parentOfItemLeft = (ClusteringItem) this.allCluster.get(leftClusteringItem.getParentID());
                        if(parentOfItemLeft.getClusterID().intValue() != -1)
                            parentOfItemLeft.setRecursivDocCounts(parentOfItemLeft.getRecursivDocCounts() - leftClusteringItem.getRecursivDocCounts());
                        parentOfItemLeft.getSubCluster().remove((Integer) leftClusteringItem.getClusterID());
                        //aktualisiere Clusterinhalt des parent Element
                        ClusteringItem parentOfItemRight = (ClusteringItem) this.allCluster.get(rightClusteringItem.getParentID());
                        if(parentOfItemRight.getClusterID().intValue() != -1)
                            parentOfItemRight.setRecursivDocCounts(parentOfItemRight.getRecursivDocCounts() + leftClusteringItem.getRecursivDocCounts());
                    }
                    // Makes left the absorbing item and right the single document, which the heap
                    // loop and the final heapIds removal rely on.
                    if(newClusteringItem == rightClusteringItem){
                        ClusteringItem temp = leftClusteringItem;
                        leftClusteringItem = rightClusteringItem;
                        rightClusteringItem = temp;
                    }
                    HashSet al =  new HashSet(Arrays.asList(leftClusteringItem.getTerms().toArray(new TermEntry[0])));
                    HashSet br = new HashSet(Arrays.asList(rightClusteringItem.getTerms().toArray(new TermEntry[0])));
                    al.retainAll((Collection) Arrays.asList(br.toArray(new TermEntry[0])));
                    newClusteringItem.getTerms().addAll((Collection) Arrays.asList(al.toArray(new TermEntry[0])));
                }


            }
        }    
        if(!executeClustering)
            return;
        // For each other id in heapIds, the pair's two links to it collapse into one.
        Iterator it = this.heapIds.iterator();
        while(it.hasNext()){
            Integer index = (Integer)it.next();
            
            if(!idClusterLeft.equals(index) && !idClusterRight.equals(index)){

                // Slots of the links from left's and right's heap rows to index.
                int idxHeapEntry1 = getHeapIndex(leftClusteringItem.getHeapID(),index);
                int idxHeapEntry2 = getHeapIndex(rightClusteringItem.getHeapID(),index);
                if(this.indexedHeap.isMapped(idxHeapEntry1) && this.indexedHeap.isMapped(idxHeapEntry2)){
                    HeapEntry entry1 = (HeapEntry) this.indexedHeap.get(idxHeapEntry1);
                    HeapEntry entry2 = (HeapEntry) this.indexedHeap.get(idxHeapEntry2);
                    double sim1 = entry1.getSim();
                    double sim2 = entry2.getSim();
                    // single linkage: the higher similarity of both links is kept
                    double sim = sim1 > sim2 ? sim1 : sim2;
                    // c1 is the far end of entry1, whichever side holds left's id: entry1 with A 7
                    // and B left gives 7.
                    Integer c1 = entry1.getClusterA().equals(leftClusteringItem.getClusterID()) ? entry1.getClusterB() : entry1.getClusterA();
                    // In a direct merge newClusteringItem stays null, so left's own heap id and
                    // cluster id label the kept link.
                    if(newClusteringItem != null)
                        this.indexedHeap.update(idxHeapEntry1, new HeapEntry(newClusteringItem.getHeapID(),index,newClusteringItem.getClusterID(),c1,sim));
                    else
                        this.indexedHeap.update(idxHeapEntry1, new HeapEntry(leftClusteringItem.getHeapID(), index, leftClusteringItem.getClusterID(),c1,sim));
                    // Only left's slot survives; sims 0.4 and 0.7 leave one link of 0.7.
                    this.indexedHeap.delete(idxHeapEntry2);

                }else{
                    // a link refused before: the merged cluster keeps neither of the two
                    this.deleteLinks(idxHeapEntry1, idxHeapEntry2);
                }
            }


        }
        // Removed after the loop so the iteration over heapIds is not disturbed; later merges no
        // longer visit right's row.
        this.heapIds.remove(rightClusteringItem.getHeapID());
    }

}
