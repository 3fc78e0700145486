/*
 * Builds a TreeView from a map of cluster ids to ClusteringItem objects, in which key -1 is the
 * root and key 0 is a special cluster. The subclusters of cluster 0 are first folded into it. The
 * tree is then filled breadth first using two parallel queues of cluster ids and their nodes. Each
 * cluster gets one checkable child per subcluster, labelled with a recursive document count and a
 * name, followed by one leaf per document. Clusters without a name get one built from their terms,
 * which changes the items in the map.
 */
package vkc.util.treeview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import vkc.clusterer.ClusteringDocument;
import vkc.clusterer.ClusteringItem;
import vkc.clusterer.TermEntry;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

public final class ClusterTreeViewManager{


    private ClusterTreeViewManager() {
    }

    public static final TreeView getClusterTreeView(HashMap cluster){
        TreeView clusterTreeView = new TreeView();
        ClusteringItem rootCluster = (ClusteringItem)cluster.get(new Integer(-1)) ;
        // Without a root under key -1, an empty TreeView with no root node is returned.
        if(rootCluster != null){
            // The root node's link is javascript:void(0), so following it does nothing and the
            // node only acts as a heading.
            TreeViewItem rootNode = new TreeViewItem(rootCluster.getClusterID().toString(),
                         null, rootCluster.getRecursivDocCounts()
                                 + " - " +
                                 rootCluster.getName(),
                         "javascript:void(0);", "CLUSTERTREEVIEW");
            clusterTreeView.setRootNode(rootNode);
            ClusteringItem beginCluster =  (ClusteringItem)cluster.get(new Integer(0));
            if(beginCluster != null){

                // Each subcluster of cluster 0 hands its document ids and documents to cluster 0
                // and loses its parent id. The list is then cleared, so the walk below no longer
                // reaches those subclusters through cluster 0.
                Iterator it = beginCluster.getSubCluster().iterator();
                while(it.hasNext()){
                    Integer id = (Integer)it.next();
                    ClusteringItem c = (ClusteringItem)cluster.get(id);
                    beginCluster.getDocumentIds().addAll(c.getDocumentIds());
                    beginCluster.getDocuments().addAll(c.getDocuments());
                    c.setParentID(null);
                }
                beginCluster.getSubCluster().clear();
            }

            // if cluster (id = 0) holds no documents, exclude it from the tree
            if (beginCluster != null && beginCluster.getDocuments().isEmpty()) {
               // Only the root's subcluster list changes here; the empty cluster stays in the map.
               rootCluster.getSubCluster().remove(beginCluster.getClusterID());
            }
            List tmpCatIds = new ArrayList();
            List tmpNodes = new ArrayList();
            tmpCatIds.add(new Integer(-1));
            tmpNodes.add(rootNode);
            // Reverses TermEntry's own ordering so the set yields terms from greatest to smallest;
            // because the comparator feeds a TreeSet, terms that compare equal are kept only once.
            Comparator comp = new Comparator(){
                public int compare(Object o1, Object o2) {
                    TermEntry t1 = (TermEntry)o1;
                    TermEntry t2 = (TermEntry)o2;
                    return t2.compareTo(t1);
                }
            };
            // Ids and nodes are removed and added in pairs, so index 0 of both lists always
            // belongs to the same cluster, and rootNode is reused as the current parent.
            while(!tmpCatIds.isEmpty()){
                Integer clusterId = (Integer)tmpCatIds.remove(0);
                rootNode = (TreeViewItem)tmpNodes.remove(0);
                ClusteringItem c = (ClusteringItem)cluster.get(clusterId);
                Iterator it = c.getSubCluster().iterator();
                String name, linkPath;
                while(it.hasNext()){
                    Integer subClusterId = (Integer)it.next();
                    ClusteringItem sc = (ClusteringItem)cluster.get(subClusterId);
                    name = null;
                    // A missing name is built from the terms in that order, joined by " - ". It
                    // stops once the current length plus the next term's length would reach 200.
                    // For example, at 190 characters a 12-character term ends the loop, while a
                    // 9-character term is added, giving 202.
                    if(sc.getName() == null){
                        SortedSet s = new TreeSet(comp);
                        s.addAll((Collection)Arrays.asList(sc.getTerms().
                                                           toArray(new TermEntry[0])));
                        Iterator iter = s.iterator();
                        while(iter.hasNext()){
                            TermEntry te = (TermEntry) iter.next();
                            if(name == null){
                                name = te.getTerm();
                            }
                            else{
                                if(name.length() + te.getTerm().length() <
                                    200){
                                    name += " - " + te.getTerm();
                                }
                                else{
                                    break;
                                }
                            }
                        }

                        // The generated name is stored back on the cluster unless its id is 0, but
                        // the node label below uses it in either case.
                        if(name != null && sc.getClusterID().intValue() != 0){
                            sc.setName(name);
                        }
                    }
                    else{
                        name = sc.getName();
                    }
                    // The link opens the category editor with the cluster id and the
                    // Base64-encoded name and description, and empty values are sent as the
                    // encoding of an empty string.
                    linkPath = WebShare.getContextPath()
                        + "/clusterEditCategoryView.do?categoryId=" + sc.getClusterID();
                    if(!StringUtils.isEmpty(sc.getName())){
                        linkPath += "&name=" +
                        VKCStringUtils.base64Encode(sc.getName());
                    }
                    else{
                        linkPath += "&name="+VKCStringUtils.base64Encode("");
                    }
                    if(!StringUtils.isEmpty(sc.getDescription())){
                        linkPath += "&description=" +
                        VKCStringUtils.base64Encode(sc.getDescription());
                    }
                    else{
                        linkPath += "&description="+VKCStringUtils.base64Encode("");
                    }
                    linkPath += "&action.decode.parameter=true";
                    if(sc.isPlaneHierarchy()){
                        linkPath += "&planeHierarchy=true";
                    }
                    // The label is the recursive document count, followed by " - name" only when a
                    // name was found or built.
                    TreeViewItem childNode = new TreeViewItem(sc.getClusterID().toString(),
                                                              null,
                                                              sc.getRecursivDocCounts() + (name == null ? ""
                                                              : " - " + name),
                                                              linkPath,
                                                              "CLUSTEREDITCATEGORYVIEW");
                    // Cluster 0's node starts unchecked, and every other cluster's node starts
                    // checked.
                    if(sc.getClusterID().intValue() == 0){
                        childNode.setChecked(false);
                    }
                    else{
                        childNode.setChecked(true);
                    }
                    childNode.setDrawCheckBox(true);
                   // Queuing the subcluster lets a later pass attach its own children and
                   // documents to this node.
                   tmpCatIds.add(subClusterId);
                   tmpNodes.add(childNode);
                   rootNode.addChild(childNode);

                }
                // Documents follow the subclusters under the same parent, and their node ids get a
                // "doc" prefix: document 42 becomes "doc42", which keeps them apart from cluster
                // ids.
                it = c.getDocuments().iterator();
                while(it.hasNext()){
                    ClusteringDocument d = (ClusteringDocument)it.next();
                    TreeViewItem childNode = new TreeViewItem("doc" + d.getDocumentId().toString(), "document.gif", d.getDocumentTitel(), WebShare.getContextPath() +
                                                              "/clusterDocumentView.do?documentId="
                                                              + d.getDocumentId(), "CLUSTERDOCUMENTVIEW");
                   rootNode.addChild(childNode);
                }
            }


        }
        return clusterTreeView;
    }

}
