package vkc.view.action;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.clusterer.ClusteringItem;
import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.ObjectCloner;
import vkc.util.StringUtils;
import vkc.util.treeview.TreeView;
import vkc.util.treeview.TreeViewItem;
import vkc.view.form.ClusterResultSaveForm;

/**
 * ClusterResultSaveAction, saves the cluster results as categories
 *
 */
public final class ClusterResultSaveAction extends Action
{
	private ActionForward DEFAULT_FORWARD =
		new ActionForward ("/templates/${template.name}/admin/ClusterResultSave.jsp");
	private ActionForward INFO_FORWARD=
		new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
		
    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param f The ActionForm object containing the input parameters
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     * @exception ServletException if business logic throws an exception
     */
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm f,
            HttpServletRequest request,
            HttpServletResponse response)
        throws ServletException {
    
    	try {
	        // Extract attributes we will need
	        ClusterResultSaveForm form = (ClusterResultSaveForm)f;
	        if (VKCSysParameterSerializer.retrieveIntValue("CATEGORYVIEW", "EnableClusterCategory", 0) == 0) {
	        	// The cluster category feature is disabled.
	        	request.setAttribute("vkcinfo","vkc.info.action_not_allowed");
				return INFO_FORWARD;        			        	
	        }
			if(form.getUser().isGuestUser()
			   || !PermissionManager.hasPermission(form.getCategory().getAcl(), form.getUser(), 'C')){
	
				// not allowed to create categories
				request.setAttribute("vkcinfo","category.create.denied");
				return INFO_FORWARD;
			}
			if(request.getParameter("action.save") != null){
	        	return handleSaveAction(form, request);   	
	        }
	        else if(request.getParameter("action.cancel") != null){
	        	return handleCancelAction(form, request);   	
	        }    	
	        else{
	        	return handleInitializeAction(form, request);                
	        }
    	}
    	catch(Exception e){
    		throw new ServletException(e);
    	}
    }
    
    
    /**
     * Handle the initialize action
     * 
     * @param form the ActionForm
     * @param request the HttpServletRequest
     * 
     * @return ActionForward
     */
    private ActionForward handleInitializeAction(ClusterResultSaveForm form, 
    											 HttpServletRequest request){
    	return DEFAULT_FORWARD;
    }
    
    /**
     * Save the checked clusters as categories
     * 
     * @param form the ClusterResultSaveForm
     * @param request the HttpServletRequest
     * 
     * @return ActionForward
     * 
     * @throws Exception handleException
	 */
    private ActionForward handleSaveAction(ClusterResultSaveForm form, 
    							 		   HttpServletRequest request)throws Exception{
    	
    	// get the cluster structur from session
    	HashMap clusters = (HashMap)request.getSession().getAttribute("clusterMapName");
    	
    	// get the treeview structur from session containing the current choice
    	TreeView tree = (TreeView)request.getSession().getAttribute("bean.cluster.treeview");
    	
    	// set the parent category id
    	Integer parentId = form.getCategoryId();
    	
    	ClusteringItem rootCluster = (ClusteringItem)clusters.get(new Integer(-1));
    	
    	// go through all cluster items
    	if(rootCluster != null) {
        	Iterator iter = rootCluster.getSubCluster().iterator();
        	while(iter.hasNext()){
        		Integer clusterId = (Integer)iter.next();
        		// save the clusters as category
        		saveClusters(clusterId, parentId, clusters, tree, form);
        	}
    	}
		
    	// return to the saved page.
    	return handleCancelAction(form, request);
    }
    
    /**
     * Save all cluster items recursiv as category
     * 
     * @param clusterId the clusterId of the cluster to save
     * @param parentId the id of the parent category
     * @param clusters the HashMap with all cluster items
     * @param tree  the TreeView that hold the current selection 
     * @param form the ClusterResultSaveForm
     * 
     * @throws Exception handle Exception
	 */
    private void saveClusters(Integer clusterId, Integer parentId, HashMap clusters,
    						  TreeView tree, ClusterResultSaveForm form)throws Exception{
    	
    	// get the current cluster
		ClusteringItem cluster = (ClusteringItem)clusters.get(clusterId);
		
		if(cluster != null){
			// get the TreeViewItem to check if the cluster is checked
			TreeViewItem item = tree.getTreeViewItemById(clusterId.toString());
			
			// if the cluster is checked, it has to be saved
    		if(item.isChecked()){
    			if(cluster.isPlaneHierarchy()){
					//	get all the document contained in this cluster
					HashSet documentIds = cluster.getRecursivDocumentIds();
	    		
					// delete cluster document from subcluster, if this subcluster is unchecked
					// these documents should be not in the category
					Iterator iter = cluster.getSubCluster().iterator();
					while(iter.hasNext()){
						Integer scid = (Integer) iter.next();
						removeDocumentIds(scid, clusters, tree, documentIds);
					}
	    		
					// finaly save this cluster as category
					saveCategory(cluster, parentId, documentIds, form);
					// after the save, there are no subcluster, it can be dropt.
					return;
				}
				else
				{
					// save this cluster, its category becomes the parent of the subclusters
					parentId = saveCategory(cluster, parentId, cluster.getDocumentIds(), form);  
				}
    		}
			// go through all sub cluster.
	    	Iterator iter = cluster.getSubCluster().iterator();
	    	while(iter.hasNext()){
	    		Integer scid = (Integer) iter.next();
	    		saveClusters(scid, parentId, clusters, tree, form);
	    	}
		}
    }
    
    /**
     * Save a cluster as category
     *
     * @param cluster the cluster to save
     * @param parentId the parent id of the category
     * @param documentIds the id's of the documents that should be assign to the category
     * @param form the ClusterResultSaveForm
     * 
     * @return Integer the id of the newly created category
     * 
     * @throws Exception handle Exception
     */
    private Integer saveCategory(ClusteringItem cluster, Integer parentId, HashSet documentIds,
    						  ClusterResultSaveForm form) throws Exception{
    	
    	VKCCategory category = new VKCCategory();
    	// set the name, if there is no name use the current timestamp
    	category.setName(StringUtils.isEmpty(cluster.getName())?"Cluster_"+new Timestamp(System.currentTimeMillis()):cluster.getName());
    	category.setDescription(cluster.getDescription());
    	category.setParentCategoryId(parentId);
    	
    	// get the ACL from the parent category and use it as the default for the new category
    	// so as not to complicate the design, the acl_id has to be set to null.
    	VKCAcl acl = (VKCAcl)ObjectCloner.deepCopy(form.getCategory().getAcl());
    	acl.setAclId(null);
    	Iterator iter = acl.getAclEntries().iterator();
    	while(iter.hasNext()){
    		VKCAclEntry ae = (VKCAclEntry) iter.next();
    		ae.setCreated(new Timestamp(System.currentTimeMillis()));
    		ae.setCreatorId(form.getUser().getUserId());
    	}
    	
    	// set the acl to the new category
    	category.setAcl(acl);
    	category.setCreated(new Timestamp(System.currentTimeMillis()));
    	category.setCreatorId(form.getUser().getUserId());
    	VKCCategorySerializer.saveCategory(category);
    	
    	// now set the category id to all document ids
		// and change the category to the new category via db-side
    	Iterator iter1 = documentIds.iterator(); 
    	while(iter1.hasNext()){
    		Integer id = (Integer)iter1.next();

    		// Retrieve the document 
    		// (better would be a change of the list of document ids to a 
    		// list of vkcDocuments, but it is not used at the moment, so we just 
    		// look up the doc in the documentlist from the session and 
    		// avoid a document retrieval from the db.)
    		VKCDocument doc = new VKCDocument();
    		doc.setDocumentId(id);
    		int i = form.getCategory().getDocuments().indexOf(doc);
    		
    		// now remove the found document id from list of the category
    		VKCDocument document = (VKCDocument)form.getCategory().getDocuments().remove(i);
    		// now set the new category id
			document.setCategoryId(category.getCategoryId());
    		// save the document without a new revision only changing the category_id column.
			VKCDocumentSerializer.saveDocument(document, true, false);
    	}

    	return category.getCategoryId();
    }
    
    /**
     * Removes the documentIds of unchecked subcluster from the current document ids
     * 
     * @param clusterId the clusterId of the clusteritem to check
     * @param clusters the hashmap with all clusteritems
     * @param tree the Treeview structure with the current checked state
     * @param documentIds the current document id's of the cluster;
     *                    the unchecked subclusters document ids are removed from this set.
     */
    private void removeDocumentIds(Integer clusterId, HashMap clusters, TreeView tree, HashSet documentIds){
    	// get the current cluster
		ClusteringItem cluster = (ClusteringItem)clusters.get(clusterId);
		
		if(cluster != null){
			// get the TreeViewItem to check if the cluster is checked
			TreeViewItem item = tree.getTreeViewItemById(clusterId.toString());
			
			// if the cluster is not checked, then the document id's are not in the category
			if(item.isChecked() == false){
				documentIds.removeAll(cluster.getDocumentIds());
			}
			// go through all sub cluster.
	    	Iterator iter = cluster.getSubCluster().iterator();
	    	while(iter.hasNext()){
	    		Integer scid = (Integer) iter.next();
	    		removeDocumentIds(scid, clusters, tree, documentIds);
	    	}
		}			
    }

    /**
     * Handle the cancel button
     * 
     * @param form the ClusterResultSaveForm
     * @param request the HttpServletRequest 
     * 
     * @return Actionforward
	 */
    private ActionForward handleCancelAction(ClusterResultSaveForm form, 
    							 		     HttpServletRequest request){
		// set the redirect flag for the jsp page.
    	form.setRedirect(true);
    	// redisplay the saved page.
    	return DEFAULT_FORWARD;
    } 
}
