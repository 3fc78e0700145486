/*
 * Performs one merge step of agglomerative clustering over the inherited cluster map allCluster
 * and the indexed similarity heap, using a size-weighted average of link similarities. pairCluster
 * takes the two cluster IDs of a heap entry and may refuse the merge when their term sets share
 * nothing. Otherwise it folds one document-level item into another, nests two larger items under a
 * fresh item placed under the item keyed -1, or lets the larger item absorb a lone document. Each
 * path also keeps the parents' recursive document counts and ID sets in step. After a merge, each
 * other cluster's two links to the pair collapse into one heap entry; a refused merge returns
 * before the heap is touched.
 */
package vkc.clusterer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import vkc.db.entities.VKCCategory;

/**
 * Only the merge step is overridden; allCluster, heapIds, indexedHeap and unique_ID are not
 * declared here, so they come from Clustern.
 */
public class ClusternAverage extends Clustern
{

	/**
	 * Constructor
	 * 
	 * @param category
	 * @param weightMode
	 * @param maxKeywords
	 * @param termIntersection
	 */
	public ClusternAverage(VKCCategory category, int weightMode, Integer maxKeywords, boolean termIntersection)
	{
		// All settings pass through unchanged; this variant adds no state of its own.
		super(category, weightMode, maxKeywords, termIntersection);
	}

	/**
	 * Merges the clusters named by entry. The merge branches add right's count into left, so the
	 * sizes of both sides must be read first, before any change, for the averaging to weight by
	 * pre-merge counts.
	 */
	@Override
	protected void pairCluster(HeapEntry entry)
	{
		Integer idClusterLeft = entry.getClusterA();
		Integer idClusterRight =  entry.getClusterB();

		ClusteringItem leftClusteringItem = new ClusteringItem();
		ClusteringItem rightClusteringItem = new ClusteringItem();
		leftClusteringItem = allCluster.get(idClusterLeft);
		rightClusteringItem = allCluster.get(idClusterRight);
		int origSizeLeft = leftClusteringItem.getRecursivDocCounts();
		int origSizeRight = rightClusteringItem.getRecursivDocCounts();
		
		ClusteringItem newClusteringItem = null;

		// collect the terms both items have in common
		HashSet lc = new HashSet(Arrays.asList(leftClusteringItem.getTerms().toArray(new TermEntry[0])));
		HashSet rc = new HashSet(Arrays.asList(rightClusteringItem.getTerms().toArray(new TermEntry[0])));
		// Copies are intersected, so the items' own term sets stay untouched; lc only decides
		// whether the merge may go ahead.
		lc.retainAll(Arrays.asList(rc.toArray(new TermEntry[0])));

		// test if the left and right items have common terms
		boolean executeClustering = true;

        // With term intersection on, two clusters sharing no term are not merged, and this method
        // then leaves the heap untouched.
        if (CLUSTER_WITH_TERM_INTERSECTION) {
			executeClustering = !lc.isEmpty();
        }

		if((executeClustering)){
			
			// Taken when neither item has subclusters and at least one holds a single document.
			// Such items are merged flat, by moving documents rather than building a new node.
			if((rightClusteringItem.isMultipleDocumentWithoutSubcluster() && leftClusteringItem.isSingleDocumentWithoutSubcluster())
					||(rightClusteringItem.isSingleDocumentWithoutSubcluster() && leftClusteringItem.isMultipleDocumentWithoutSubcluster()) 
					||(rightClusteringItem.isSingleDocumentWithoutSubcluster() && leftClusteringItem.isSingleDocumentWithoutSubcluster()))
			{
				// Only two parent layouts are handled: left under -1 or 0 with right under 0, or
				// (next branch) left under 0 with right under -1. Any other layout cancels the
				// merge.
				if( ((leftClusteringItem.getParentID().intValue()==-1) || (leftClusteringItem.getParentID().intValue()==0)) && (rightClusteringItem.getParentID().intValue()==0))
				{
					// ---------  Merge a left root and a right single subcluster ------------
					//  in this case if one of this Subcluster is allone in the root cluster 
					// if not extract the Subcluster from parent and merge them into parent allone in the root
					ClusteringItem parent = allCluster.get(rightClusteringItem.getParentID()); 
					// parent is the item keyed 0. When both sat under it, both counts and ID sets
					// leave it; when left already sat under -1, only right's part is taken off.
					if(leftClusteringItem.getParentID().intValue()==0) {	
						parent.setRecursivDocCounts(parent.getRecursivDocCounts() - (leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts()));
						parent.getRecursivDocumentIds().removeAll(leftClusteringItem.getRecursivDocumentIds());
						parent.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
				        
					}
					else {	parent.setRecursivDocCounts(parent.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());				        

					parent.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
					}
					
					parent.getSubCluster().remove(leftClusteringItem.getClusterID());
					parent.getSubCluster().remove(rightClusteringItem.getClusterID());
					
					leftClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
					leftClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
					leftClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
					leftClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
					
					// al is left's own term set, not a copy, so retainAll narrows left's terms in
					// place. For example, {a,b,c} against {b,c,d} leaves left with {b,c}.
					HashSet al = leftClusteringItem.getTerms();
					HashSet br = rightClusteringItem.getTerms();
					al.retainAll(Arrays.asList(br.toArray(new TermEntry[0])));
					
					// Right is dropped from the map; its documents now live only in left.
					allCluster.remove(rightClusteringItem.getClusterID());
					
					// Left is reattached with -1 as its parent and listed among that item's
					// subclusters.
					leftClusteringItem.setParentID(new Integer(-1));
					ClusteringItem root = allCluster.get(leftClusteringItem.getParentID());
					root.getSubCluster().add(leftClusteringItem.getClusterID());					
				}
				else if( ((leftClusteringItem.getParentID().intValue()==0) && (rightClusteringItem.getParentID().intValue()==-1)))
				{
					// switch the items!!
					ClusteringItem temp = leftClusteringItem;
					leftClusteringItem = rightClusteringItem;
					rightClusteringItem = temp;
					// Sizes are swapped together with the items, so origSizeLeft still belongs to
					// leftClusteringItem in the averaging below.
					int tempSize = origSizeLeft;
					origSizeLeft = origSizeRight;
					origSizeRight = tempSize;
					// After the swap, right is the one under 0, so only its count and IDs leave
					// that item; left keeps its place under -1.
					ClusteringItem parent = allCluster.get(rightClusteringItem.getParentID());
			        
					parent.setRecursivDocCounts(parent.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
					parent.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
					parent.getSubCluster().remove(leftClusteringItem.getClusterID());
					parent.getSubCluster().remove(rightClusteringItem.getClusterID());
					
					leftClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
					leftClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
					leftClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
					leftClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
					
					HashSet a = leftClusteringItem.getTerms();
					HashSet b = rightClusteringItem.getTerms();
					a.retainAll(Arrays.asList(b.toArray(new TermEntry[0])));
					
					allCluster.remove(rightClusteringItem.getClusterID());
					leftClusteringItem.setParentID(new Integer(-1));
					ClusteringItem root = allCluster.get(leftClusteringItem.getParentID());
					root.getSubCluster().add(leftClusteringItem.getClusterID());					
				}
				else
				{
					// Cancelling here makes the method return before the heap loop.
					executeClustering = false;
				}
			}
	
			else if((!rightClusteringItem.isSingleDocumentWithoutSubcluster() && (!leftClusteringItem.isSingleDocumentWithoutSubcluster())))
			{
				// Neither item is a lone document. A new item with a fresh ID from unique_ID takes
				// both as subclusters and reuses left's heap ID, so left's heap row serves the new
				// cluster.
				newClusteringItem = new ClusteringItem();
				newClusteringItem.setClusterID(new Integer(unique_ID++));
				newClusteringItem.setHeapID(leftClusteringItem.getHeapID());
	
				newClusteringItem.addSubCluster(leftClusteringItem.getClusterID());
				newClusteringItem.addSubCluster(rightClusteringItem.getClusterID());
	
				newClusteringItem.setParentID(new Integer(-1));
				newClusteringItem.getRecursivDocumentIds().addAll(leftClusteringItem.getRecursivDocumentIds());
				newClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
				newClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
				ClusteringItem parentOfItemRight =  allCluster.get(rightClusteringItem.getParentID());
				// The item keyed -1 is never given a reduced count; any other parent loses right's
				// documents from its recursive count.
				if(parentOfItemRight.getClusterID().intValue()!=-1)
				{
					parentOfItemRight.setRecursivDocCounts(parentOfItemRight.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
				}
				parentOfItemRight.getSubCluster().remove(rightClusteringItem.getClusterID());
	
				ClusteringItem parentOfItemLeft =  allCluster.get(leftClusteringItem.getParentID());
				if(parentOfItemLeft.getClusterID().intValue()!=-1)
				{
					parentOfItemLeft.setRecursivDocCounts(parentOfItemLeft.getRecursivDocCounts() - leftClusteringItem.getRecursivDocCounts());
				}
				parentOfItemLeft.getSubCluster().remove(leftClusteringItem.getClusterID());
	
				ClusteringItem root = allCluster.get(newClusteringItem.getParentID());
				root.getSubCluster().add(newClusteringItem.getClusterID());
	
				// Both children now point at the new item, which is itself placed under -1.
				leftClusteringItem.setParentID(newClusteringItem.getClusterID());
				rightClusteringItem.setParentID(newClusteringItem.getClusterID());
	
				HashSet al = new HashSet(Arrays.asList(leftClusteringItem.getTerms().toArray(new TermEntry[0])));
				HashSet br = new HashSet(Arrays.asList(rightClusteringItem.getTerms().toArray(new TermEntry[0])));
				al.retainAll(Arrays.asList(br.toArray(new TermEntry[0])));
				// The new item's terms are only those both children share.
				newClusteringItem.getTerms().addAll(Arrays.asList(al.toArray(new TermEntry[0])));
	
				// Registering the new ID in heapIds makes it visible to the link loop.
				allCluster.put(newClusteringItem.getClusterID(), newClusteringItem);
				heapIds.add(newClusteringItem.getClusterID());
			}
			else
			{
				// Remaining case: the branches above leave exactly one item as a single document
				// without subcluster, and the other one survives as newClusteringItem and absorbs
				// its document IDs and documents.
				if(rightClusteringItem.isSingleDocumentWithoutSubcluster())
				{
					newClusteringItem = leftClusteringItem;
				}
				else
				{
					newClusteringItem = rightClusteringItem;
				}
	
				newClusteringItem.getRecursivDocumentIds().addAll(leftClusteringItem.getRecursivDocumentIds());
				newClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
				newClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
	
				newClusteringItem.getDocumentIds().addAll(leftClusteringItem.getDocumentIds());
				newClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
	
				newClusteringItem.getDocuments().addAll(leftClusteringItem.getDocuments());
				newClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
	
				// The lone document's count moves from its parent to the survivor's parent, and
				// the item keyed -1 is skipped on both sides. For example, with right holding one
				// document, parents holding 10 and 4 become 9 and 5.
				if(rightClusteringItem.isSingleDocumentWithoutSubcluster())
				{
					ClusteringItem parentOfItemRight =  allCluster.get(rightClusteringItem.getParentID());
					if(parentOfItemRight.getClusterID().intValue()!=-1)
					{
						parentOfItemRight.setRecursivDocCounts(parentOfItemRight.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
					}
	
					parentOfItemRight.getSubCluster().remove(rightClusteringItem.getClusterID());
	
					ClusteringItem parentOfItemLeft =  allCluster.get(leftClusteringItem.getParentID());
					if(parentOfItemLeft.getClusterID().intValue()!=-1)
					{
						parentOfItemLeft.setRecursivDocCounts(parentOfItemLeft.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
					}
				}
				else
				{
					ClusteringItem parentOfItemLeft =  allCluster.get(leftClusteringItem.getParentID());
					if(parentOfItemLeft.getClusterID().intValue()!=-1)
					{
						parentOfItemLeft.setRecursivDocCounts(parentOfItemLeft.getRecursivDocCounts() - leftClusteringItem.getRecursivDocCounts());
					}
					parentOfItemLeft.getSubCluster().remove(leftClusteringItem.getClusterID());
	
					ClusteringItem parentOfItemRight =  allCluster.get(rightClusteringItem.getParentID());
					if(parentOfItemRight.getClusterID().intValue()!=-1)
					{
						parentOfItemRight.setRecursivDocCounts(parentOfItemRight.getRecursivDocCounts()  + leftClusteringItem.getRecursivDocCounts());
	
					}
				}
				// Swapping makes leftClusteringItem the survivor and keeps the origSize values
				// paired with their items, because the heap loop uses left's heap ID and removes
				// right's.
				if(newClusteringItem == rightClusteringItem)
				{
					ClusteringItem temp = leftClusteringItem;
					leftClusteringItem = rightClusteringItem;
					rightClusteringItem = temp;
					int tempSize = origSizeLeft;
					origSizeLeft = origSizeRight;
					origSizeRight = tempSize;
				}
	
				HashSet al = new HashSet(Arrays.asList(leftClusteringItem.getTerms().toArray(new TermEntry[0])));
				HashSet br = new HashSet(Arrays.asList(rightClusteringItem.getTerms().toArray(new TermEntry[0])));
				al.retainAll(Arrays.asList(br.toArray(new TermEntry[0])));
				newClusteringItem.getTerms().addAll(Arrays.asList(al.toArray(new TermEntry[0])));
			}
		}
		if(!executeClustering)
			return;

		// For every other cluster, its links to left and right are merged into one. The original
		// IDs are compared because the swaps above may have exchanged the item variables.
		Iterator it = heapIds.iterator();
		while(it.hasNext())
		{
			Integer index=(Integer)it.next();
			if(!idClusterLeft.equals(index) && !idClusterRight.equals(index))
			{
				int idxHeapEntry1 = getHeapIndex(leftClusteringItem.getHeapID(), index);
				int idxHeapEntry2 = getHeapIndex(rightClusteringItem.getHeapID(), index);
				// Both links must still exist to be averaged.
				if((indexedHeap.isMapped(idxHeapEntry1)) && (indexedHeap.isMapped(idxHeapEntry2)))
				{
					HeapEntry entry1 = (HeapEntry) indexedHeap.get(idxHeapEntry1);
					HeapEntry entry2 = (HeapEntry) indexedHeap.get(idxHeapEntry2);
					// For example, sizes 3 and 1 with similarities 0.8 and 0.4 give 3*0.8/4 +
					// 1*0.4/4 = 0.6 + 0.1 = 0.7, pulled toward the larger side.
					double sim1 = entry1.getSim();
					double sim2 = entry2.getSim();
					// size-weighted average of the similarities of both merged clusters
					double sim = (origSizeLeft*sim1)/(origSizeLeft+origSizeRight) + (origSizeRight*sim2)/(origSizeLeft+origSizeRight); 
					
					// c1 is the far end of entry1, whichever slot it held.
					Integer c1 = (entry1.getClusterA().equals(leftClusteringItem.getClusterID()))? entry1.getClusterB() : entry1.getClusterA();
					// Entry1's slot is reused for the merged link and entry2 is deleted, so each
					// other cluster keeps one link to the merged result.
					if(newClusteringItem!=null)
					{
						// update HeapEntry with new Cluster (contains document from left and right children)
						indexedHeap.update(idxHeapEntry1, new HeapEntry(newClusteringItem.getHeapID(), index, newClusteringItem.getClusterID(), c1, sim));						
					}
					else
					{
						// Flat merges create no new item, so the surviving left item is the link's
						// end.
						indexedHeap.update(idxHeapEntry1, new HeapEntry(leftClusteringItem.getHeapID(), index, leftClusteringItem.getClusterID(), c1, sim));						
					}
					indexedHeap.delete(idxHeapEntry2);
				}
				else
				{
					// a link refused before: the merged cluster keeps neither of the two
					deleteLinks(idxHeapEntry1, idxHeapEntry2);
				}
			}
		}
		// Only right's heap ID is removed; every path leaves the merged result on left's heap ID.
		heapIds.remove(rightClusteringItem.getHeapID());

	}
}
