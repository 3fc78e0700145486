/*
 * Merges the two clusters named by a heap entry under the complete-linkage rule, overriding only
 * the pair step of Clustern. pairCluster reads both clusters from the shared allCluster map and,
 * when CLUSTER_WITH_TERM_INTERSECTION is set, refuses the merge if they share no terms. Otherwise
 * it picks one of three shapes: absorb one cluster into another, build a fresh parent over both,
 * or fold a lone document into the other cluster. Each shape rewrites parent ids, sub-cluster sets
 * and recursive document counts in allCluster. Afterwards the heap rows linking the pair to each
 * other heap id are folded into one, keeping the smaller similarity.
 */
package vkc.clusterer;

import java.util.Arrays;
import java.util.HashSet;

import vkc.db.entities.VKCCategory;

/**
 * Applying complete linking algorithm for the clustering technique
 */
public class ClusternClink extends Clustern{
	/**
	 * Passes all four settings through to Clustern unchanged; nothing else is set up here.
	 */
	public ClusternClink(VKCCategory category, int weightMode,
			Integer maxKeywords, boolean termIntersection) {
		super(category, weightMode, maxKeywords, termIntersection);
	}

	/**
	 * Performs one merge step for the pair in entry and then updates the heap; when execute ends
	 * up false, nothing in allCluster or the heap is changed.
	 */
	@Override
	protected void pairCluster(HeapEntry entry){
		// The ids are kept apart because the item variables may be swapped later, while the heap
		// loop must still skip the original pair.
		Integer idClusterLeft = entry.getClusterA();
		Integer idClusterRight = entry.getClusterB();
		ClusteringItem leftClusteringItem = new ClusteringItem();
		ClusteringItem rightClusteringItem= new ClusteringItem();
		// The two fresh items above are replaced at once by the entries held in allCluster, so
		// every change below acts on the map's own objects.
		leftClusteringItem = allCluster.get(idClusterLeft);
		rightClusteringItem = allCluster.get(idClusterRight);		
		ClusteringItem newClusteringItem = null;
		// Both term sets are copied into new sets, so retainAll leaves the clusters' terms as they
		// are; lc ends as the shared terms and is used only for the test below.
		HashSet<TermEntry> lc = new HashSet<TermEntry>(Arrays.asList((TermEntry[])(leftClusteringItem.getTerms().toArray(new TermEntry[0]))));
		HashSet<TermEntry> rc = new HashSet<TermEntry>(Arrays.asList((TermEntry[])(rightClusteringItem.getTerms().toArray(new TermEntry[0]))));
		((HashSet<TermEntry>)lc).retainAll(Arrays.asList(rc.toArray(new TermEntry[0])));
		boolean execute =true;
		// With the flag set, two clusters without a common term are never merged, and the heap
		// loop then skips every entry.
		if(CLUSTER_WITH_TERM_INTERSECTION){
			execute=!lc.isEmpty();
		} else {
			execute=true;
		}
		if (execute) {
			// mindestens ein einzelnes Dokument ohne Subcluster
			if ((rightClusteringItem.isMultipleDocumentWithoutSubcluster()
					&& leftClusteringItem.isSingleDocumentWithoutSubcluster())
					|| (rightClusteringItem
							.isSingleDocumentWithoutSubcluster() && leftClusteringItem
							.isMultipleDocumentWithoutSubcluster())
					|| (rightClusteringItem
							.isSingleDocumentWithoutSubcluster() && leftClusteringItem
							.isSingleDocumentWithoutSubcluster())) {
				// The else branch runs only when left's parent is -1 or 0 and right's parent is 0;
				// every other combination reaches the inner test.
				if((!leftClusteringItem.getParentID().equals(new Integer(-1)) && !leftClusteringItem.getParentID().equals(new Integer(0))) || (!rightClusteringItem.getParentID().equals(new Integer(0))) ){
					// Of those combinations only left parent 0 with right parent -1 is merged,
					// after swapping sides so the cluster under -1 survives; any other pair sets
					// execute to false.
					if(leftClusteringItem.getParentID().equals(new Integer(0)) && rightClusteringItem.getParentID().equals(new Integer(-1))){
						// Seiten tauschen, damit das rechte Cluster in das linke gemergt wird
						ClusteringItem temp = leftClusteringItem;
						leftClusteringItem = rightClusteringItem;
						rightClusteringItem = temp;
						
						// After the swap right is the old left, so a is the cluster stored under
						// id 0; it loses the absorbed cluster's count and document ids, and both
						// ids leave its sub-clusters.
						ClusteringItem a = allCluster.get(rightClusteringItem.getParentID());
						a.setRecursivDocCounts(a.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
						a.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
						a.getSubCluster().remove(leftClusteringItem.getClusterID());
						a.getSubCluster().remove(rightClusteringItem.getClusterID());
						
						// The survivor takes the absorbed cluster's documents and adds its
						// recursive count, e.g. 3 + 1 = 4.
						leftClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
						leftClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
						leftClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
						leftClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
						
						HashSet<TermEntry> al = leftClusteringItem.getTerms();
						HashSet<TermEntry> br = rightClusteringItem.getTerms();
						// Here retainAll works on the set getTerms returns rather than a copy,
						// narrowing the survivor's terms to those both sides share.
						al.retainAll(Arrays.asList(br.toArray(new TermEntry[0])));
						
						// The absorbed cluster leaves allCluster but stays reachable as
						// rightClusteringItem for the heap update below.
						allCluster.remove(rightClusteringItem.getClusterID());
						
						// The survivor is placed under the cluster stored at -1, which gains its
						// id as a sub-cluster.
						leftClusteringItem.setParentID(new Integer(-1));
						a=allCluster.get(leftClusteringItem.getParentID());
						a.getSubCluster().add(leftClusteringItem.getClusterID());
					} else {
						execute = false;
					}
				} else {
					// Right's parent is 0 here, so a is that cluster. When left also sits under 0,
					// both counts leave it, e.g. 10 - (2 + 1) = 7; when left's parent is -1, only
					// right's count is taken away.
					ClusteringItem a = allCluster.get(rightClusteringItem.getParentID());
					
					if(leftClusteringItem.getParentID().equals(new Integer(0))){
						a.setRecursivDocCounts(a.getRecursivDocCounts() - (leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts() ));
						a.getRecursivDocumentIds().removeAll(leftClusteringItem.getRecursivDocumentIds());
						a.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
					} else {
						a.setRecursivDocCounts(a.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts());
						a.getRecursivDocumentIds().removeAll(rightClusteringItem.getRecursivDocumentIds());
					}
					a.getSubCluster().remove(leftClusteringItem.getClusterID());
					a.getSubCluster().remove(rightClusteringItem.getClusterID());
					
					// Same absorption as the swapped branch: right's documents and count move into
					// left, and left's terms shrink to the shared ones.
					leftClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());
					leftClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
					leftClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
					leftClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
					
					HashSet<TermEntry> a1 = leftClusteringItem.getTerms();
					HashSet<TermEntry> b1 = rightClusteringItem.getTerms();
					a1.retainAll(Arrays.asList(b1.toArray(new TermEntry[0])));
					
					allCluster.remove(rightClusteringItem.getClusterID());
					
					leftClusteringItem.setParentID(new Integer(-1));
					a=allCluster.get(leftClusteringItem.getParentID());
					a.getSubCluster().add(leftClusteringItem.getClusterID());
				}
				
			// case 2 beide neue Cluster
			} else if ((!rightClusteringItem
					.isSingleDocumentWithoutSubcluster() && !leftClusteringItem
					.isSingleDocumentWithoutSubcluster())) {
				
				// Neither side is a lone document, so a new cluster becomes the parent of both
				// instead of one absorbing the other.
				newClusteringItem = new ClusteringItem();
				// unique_ID is post-incremented, so the next new cluster receives the following
				// id.
				newClusteringItem.setClusterID(new Integer(unique_ID++));
				// Reusing left's heap id lets the new cluster take over left's heap rows in the
				// loop below.
				newClusteringItem.setHeapID(leftClusteringItem.getHeapID());

				newClusteringItem.addSubCluster(leftClusteringItem.getClusterID());
				newClusteringItem.addSubCluster(rightClusteringItem.getClusterID());
				newClusteringItem.setParentID(new Integer(-1));
				newClusteringItem.getRecursivDocumentIds().addAll(leftClusteringItem.getRecursivDocumentIds());
				newClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
				newClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts());
				
				// Each old parent loses the child from its sub-clusters, and also loses its count
				// unless that parent's own id is -1.
				ClusteringItem b = allCluster.get(rightClusteringItem.getParentID());
				if(!b.getClusterID().equals(new Integer(-1)))
					b.setRecursivDocCounts(b.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts() );
				b.getSubCluster().remove(rightClusteringItem.getClusterID());
				
				b = allCluster.get(leftClusteringItem.getParentID());
				if(!b.getClusterID().equals(new Integer(-1)))
					b.setRecursivDocCounts(b.getRecursivDocCounts() - leftClusteringItem.getRecursivDocCounts() );
				b.getSubCluster().remove(leftClusteringItem.getClusterID());
				
				// The new cluster sits under -1 and becomes the parent of both sides, which keep
				// their own documents and terms.
				ClusteringItem a = allCluster.get(newClusteringItem.getParentID());
				a.getSubCluster().add(newClusteringItem.getClusterID());
				leftClusteringItem.setParentID(newClusteringItem.getClusterID());
				rightClusteringItem.setParentID(newClusteringItem.getClusterID());
				
				// Its terms are the intersection of the two sides, taken on copies so neither
				// child changes, e.g. {a,b,c} and {b,c,d} give {b,c}.
				HashSet<TermEntry> al = new HashSet<TermEntry>(Arrays.asList((TermEntry[])(leftClusteringItem.getTerms().toArray(new TermEntry[0]))));
				HashSet<TermEntry> br = new HashSet<TermEntry>(Arrays.asList((TermEntry[])(rightClusteringItem.getTerms().toArray(new TermEntry[0]))));
				al.retainAll(Arrays.asList(br.toArray(new TermEntry[0])));
				
				newClusteringItem.getTerms().addAll(Arrays.asList((TermEntry[])al.toArray(new TermEntry[0])));
				allCluster.put(newClusteringItem.getClusterID(),newClusteringItem);
				
				// The new id joins heapIds before the heap loop runs.
				heapIds.add(newClusteringItem.getClusterID());
				
			} else {
				// case 2 oder 3 ein neue Cluster
				if(rightClusteringItem.isSingleDocumentWithoutSubcluster()){
					// Exactly one side is a lone document here, and the other is not a
					// multiple-document cluster without subclusters; the side that is not the lone
					// document survives with its own id.
					newClusteringItem = leftClusteringItem;
				} else {
					newClusteringItem = rightClusteringItem;
				}		
				
				// The survivor's recursive count becomes the sum of both sides, e.g. 5 + 1 = 6,
				// and the ids and documents of both are added to it.
				newClusteringItem.getRecursivDocumentIds().addAll(leftClusteringItem.getRecursivDocumentIds());
				newClusteringItem.getRecursivDocumentIds().addAll(rightClusteringItem.getRecursivDocumentIds());
				newClusteringItem.setRecursivDocCounts(leftClusteringItem.getRecursivDocCounts()+ rightClusteringItem.getRecursivDocCounts());
				
				newClusteringItem.getDocumentIds().addAll(leftClusteringItem.getDocumentIds());
				newClusteringItem.getDocumentIds().addAll(rightClusteringItem.getDocumentIds());						
				newClusteringItem.getDocuments().addAll(leftClusteringItem.getDocuments());
				newClusteringItem.getDocuments().addAll(rightClusteringItem.getDocuments());
				
				ClusteringItem b;
				// The lone document leaves its parent, which loses its count, and the survivor's
				// parent gains the same count; parents whose own id is -1 keep their count in both
				// steps.
				if(rightClusteringItem.isSingleDocumentWithoutSubcluster()){
					// neue Cluster, altes wurde gemergt
					b = allCluster.get(rightClusteringItem.getParentID());
					if(!b.getClusterID().equals(new Integer(-1)))
						b.setRecursivDocCounts(b.getRecursivDocCounts() - rightClusteringItem.getRecursivDocCounts() );
					b.getSubCluster().remove(rightClusteringItem.getClusterID());
					
					b = allCluster.get(leftClusteringItem.getParentID());
					if(!b.getClusterID().equals(new Integer(-1)))
						b.setRecursivDocCounts(b.getRecursivDocCounts() + rightClusteringItem.getRecursivDocCounts() );
				} else {
					// rechtes Cluster bleibt bestehen, linkes wurde gemergt
					b = allCluster.get(leftClusteringItem.getParentID());
					// Mirror of the branch above with the roles swapped: left is the lone
					// document, and right survives.
					if(!b.getClusterID().equals(new Integer(-1)))
						b.setRecursivDocCounts(b.getRecursivDocCounts() - leftClusteringItem.getRecursivDocCounts() );
					b.getSubCluster().remove(leftClusteringItem.getClusterID());
					
					b = allCluster.get(rightClusteringItem.getParentID());
					if(!b.getClusterID().equals(new Integer(-1)))
						b.setRecursivDocCounts(b.getRecursivDocCounts() + leftClusteringItem.getRecursivDocCounts() );
				}				
				// The shared terms, computed on copies, are added to the survivor's own term set.
				HashSet<TermEntry> al = new HashSet<TermEntry>(Arrays.asList((TermEntry[])(leftClusteringItem.getTerms().toArray(new TermEntry[0]))));
				HashSet<TermEntry> br = new HashSet<TermEntry>(Arrays.asList((TermEntry[])(rightClusteringItem.getTerms().toArray(new TermEntry[0]))));
				al.retainAll(Arrays.asList(br.toArray(new TermEntry[0])));
				
				newClusteringItem.getTerms().addAll(Arrays.asList((TermEntry[])al.toArray(new TermEntry[0])));
			} 
		} // end if (execute)
		// When the right side survived, the sides are swapped so that leftClusteringItem holds the
		// heap id that is kept and rightClusteringItem the one that is retired.
		if (newClusteringItem == rightClusteringItem) {
			// rechtes Cluster bleibt bestehen, Seiten fuer die Heap-Aktualisierung tauschen
			ClusteringItem temp = leftClusteringItem;
			leftClusteringItem = rightClusteringItem;
			rightClusteringItem = temp;
		}

		//update heap
		for(Integer item : heapIds){
			// Skipped for every item when the merge was refused; the two merged ids are always
			// skipped.
			if(execute && !idClusterLeft.equals(item) && !idClusterRight.equals(item)){
				//update left heap entries

				int idxHeapEntry1 = this.getHeapIndex(leftClusteringItem.getHeapID(), item);



				// The two slots hold the links from this other cluster to each side of the pair.
				int idxHeapEntry2 = this.getHeapIndex(rightClusteringItem.getHeapID(), item);

				// Only when both links still exist are they folded into one.
				if(indexedHeap.isMapped(idxHeapEntry1) && indexedHeap.isMapped(idxHeapEntry2)){
					HeapEntry entry1 = (HeapEntry)indexedHeap.get(idxHeapEntry1);
					HeapEntry entry2 = (HeapEntry)indexedHeap.get(idxHeapEntry2);

					double sim1 = entry1.getSim();
					double sim2 = entry2.getSim();
					// Complete linkage: the merged cluster is as similar to item as its less
					// similar part, e.g. 0.6 and 0.3 give 0.3.
					double sim = sim1<sim2?sim1:sim2;

					// c1 is the cluster id at entry1's other end, carried into the replacement
					// entry.
					Integer c1 = entry1.getClusterA().equals(leftClusteringItem.getClusterID())?entry1.getClusterB():entry1.getClusterA();
					// The first slot is overwritten in place, with the new or surviving cluster's
					// ids in the last two shapes, or with left's ids when newClusteringItem stays
					// null after an absorption.
					if (newClusteringItem != null)
						indexedHeap.update(
								idxHeapEntry1,
								new HeapEntry(newClusteringItem.getHeapID(),
										item,
										newClusteringItem.getClusterID(),
										c1,
										sim));
					
					else
						indexedHeap.update(
								idxHeapEntry1,
								new HeapEntry(leftClusteringItem.getHeapID(),
										item,
										leftClusteringItem.getClusterID(),
										c1,
										sim));
					// The right-side link is removed, so one row remains for each other cluster.
					indexedHeap.delete(idxHeapEntry2);
				}else{
					// a link refused before: the merged cluster keeps neither of the two
					deleteLinks(idxHeapEntry1, idxHeapEntry2);
				}
			}
		}
		//remove right cluster heap from indeces map
		
		if (execute)
			heapIds.remove(rightClusteringItem.getHeapID());
	}

}
