/*
 * Struts form for the cluster tree page. It carries the requested action word, a category id to
 * refresh and a selected node id, and it remembers the request's session so that nodes can be
 * looked up in the session tree.
 */
package vkc.util.treeview;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class ClusterTreeViewForm extends ActionForm {


    private HttpSession session = null;
    private Integer categoryId = null;
    private Integer selectedId = null;
    private String action = "";

    public ClusterTreeViewForm() {
        super();
    }


    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        this.categoryId = null;
        this.selectedId = null;
        this.action = "";
        this.session = request.getSession();

    }

    /**
     * Returns null when no tree is stored under "bean.cluster.treeview", the same key the action
     * writes.
     */
    public TreeViewItem getTreeItem(String id){
        TreeView tree = (TreeView) getSession().
            getAttribute("bean.cluster.treeview");
        if(tree != null){
            return tree.getTreeViewItemById(id);
        }
        return null;
    }


    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public boolean refresh(){
        // Matches "refresh" in any letter case, so "REFRESH" also triggers a refresh.
        return getAction().equalsIgnoreCase("refresh");
    }

    public HttpSession getSession() {
        return session;
    }

    public void setSession(HttpSession session) {
        this.session = session;
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

}
