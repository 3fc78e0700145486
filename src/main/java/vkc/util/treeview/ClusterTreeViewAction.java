/*
 * Struts action behind the cluster tree page. It keeps one TreeView per session under
 * "bean.cluster.treeview", built from the cluster map that the session holds as "clusterMapName".
 * Each request first checks a system parameter that can switch the feature off. It then rebuilds
 * the tree, refreshes one node's label and link from the map, or flips one node's check mark, and
 * finally shows the tree page. The companion form supplies the action word, the ids and the node
 * lookup.
 */
package vkc.util.treeview;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.clusterer.ClusteringItem;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

public final class ClusterTreeViewAction extends Action {
    /**
     * Every branch of execute returns one of these two template forwards.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward(
        "/templates/${template.name}/common/clusterTreeView.jsp"
    );
    private ActionForward INFO_FORWARD = new ActionForward(
        "/templates/${template.name}/common/InfoPage.jsp"
    );

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception {

        ClusterTreeViewForm form = (ClusterTreeViewForm)actionForm;
        TreeView tree = (TreeView) request.getSession().
            getAttribute("bean.cluster.treeview");
        // When CATEGORYVIEW/EnableClusterCategory is unset the default 0 applies, so the feature
        // stays off unless the parameter holds a non-zero value.
        int enable = VKCSysParameterSerializer.
            retrieveIntValue("CATEGORYVIEW", "EnableClusterCategory", 0);
        if(enable == 0){
            request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
            return INFO_FORWARD;
        }

        // Creation is tested first, so a session without a tree is rebuilt even when the request
        // asks for a refresh or a toggle.
        if (tree == null || form.getAction().equals("create")) {
            return handleCreateAction(form, request);
        }
        if (form.refresh()) {
            return handleRefreshAction(form, request);
        }
        // A toggle needs both the request parameter and a selected id; without them the current
        // tree is shown unchanged.
        if (request.getParameter("action.toggle.treeitem") != null &&
            form.getSelectedId() != null) {
            return handleToggleTreeItemAction(form, request);
        }

        return DEFAULT_FORWARD;

    }

    /**
     * Replaces the session tree with a new one built from the session's cluster map, then attaches
     * the current user and turns on check boxes.
     */
    private ActionForward handleCreateAction(ClusterTreeViewForm form,
                                         HttpServletRequest request) {
        VKCUser user = ServletUtils.getUser(request);
        HashMap cluster = (HashMap)request.getSession()
            .getAttribute("clusterMapName");
        // create treeview from cluster
        TreeView tree = (TreeView) request.getSession().
            getAttribute("bean.cluster.treeview");
        tree = ClusterTreeViewManager.getClusterTreeView(cluster);
        tree.setUser(user);
        tree.setDrawCheckBox(true);
        request.getSession().setAttribute("bean.cluster.treeview", tree);
        return DEFAULT_FORWARD;
    }

    /**
     * Updates only the node whose id matches the form's categoryId. Its text becomes the recursive
     * document count plus " - name" when a name exists, so a count of 12 and the name "Sports"
     * give "12 - Sports". Its link reopens the category editor with the name and description
     * Base64-encoded.
     */
    private ActionForward handleRefreshAction(ClusterTreeViewForm form,
                                         HttpServletRequest request) {
        HashMap categories = (HashMap)request.getSession()
            .getAttribute("clusterMapName");
        if(categories != null){
            ClusteringItem c = (ClusteringItem)categories
                .get(form.getCategoryId());
            if(c != null){
                TreeViewItem item = form.getTreeItem(form.getCategoryId().toString());
                if(item != null){
                    // An empty name or description is still sent, as the encoding of an empty
                    // string, so the editor link carries both parameters either way.
                    String linkPath = WebShare.getContextPath()
                    + "/clusterEditCategoryView.do?categoryId=" + c.getClusterID();
                    if(!StringUtils.isEmpty(c.getName())){
                        linkPath += "&name=" +
                        VKCStringUtils.base64Encode(c.getName());
                    }
                    else{
                        linkPath += "&name="+VKCStringUtils.base64Encode("");
                    }
                    if(!StringUtils.isEmpty(c.getDescription())){
                        linkPath += "&description=" +
                        VKCStringUtils.base64Encode(c.getDescription());
                    }
                    else{
                        linkPath += "&description="+VKCStringUtils.base64Encode("");
                    }
                    // action.decode.parameter=true follows the encoded values, and planeHierarchy
                    // is added only when the cluster reports it.
                    linkPath += "&action.decode.parameter=true";
                    if(c.isPlaneHierarchy()){
                        linkPath += "&planeHierarchy=true";
                    }
                    item.setText(c.getRecursivDocCounts()
                                 + (StringUtils.isEmpty(c.getName()) ? "" : " - " +c.getName()));
                    item.setLink(linkPath);
                }
            }
        }
        //initialize form
        form.setCategoryId(null);
        // The ids and the action are cleared whether or not a matching cluster and node were
        // found.
        form.setSelectedId(null);
        form.setAction("");
        return DEFAULT_FORWARD;
    }


    /**
     * Inverts the check mark of the node named by selectedId and then clears selectedId; the
     * lookup goes through the session the form captured in reset.
     */
    private ActionForward handleToggleTreeItemAction(ClusterTreeViewForm form,
                                                     HttpServletRequest request) {

        TreeViewItem item = form.getTreeItem(form.getSelectedId().toString());
        item.setChecked(!item.isChecked());
        form.setSelectedId(null);
        return DEFAULT_FORWARD;

    }


}
