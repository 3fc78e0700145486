/*
 * Shows the explorer tree. A global tree held by the TreeViewManager singleton is rebuilt when the
 * manager reports an update or the form asks for a refresh. Each session keeps its own object,
 * produced from that tree by ObjectCloner.deepCopy, under "bean.search.treeview". The session
 * object is replaced only when it is missing or no longer up to date.
 */
package vkc.util.treeview;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.util.ObjectCloner;
import vkc.util.ServletUtils;

public final class ExplorerTreeViewAction extends Action {
    private ActionForward DEFAULT_FORWARD = new ActionForward(
        "/templates/${template.name}/common/explorerTreeView.jsp");

    public ExplorerTreeViewAction() {
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception{
        VKCUser user = ServletUtils.getUser(request);

        ExplorerTreeViewForm form = (ExplorerTreeViewForm) actionForm;

        TreeViewManager tm = TreeViewManager.getInstance();
        if(tm.updateRequested() || form.refresh()){
            tm.buildGlobalTree();
        }
        TreeView tree = (TreeView) request.getSession().
            getAttribute("bean.search.treeview");
        if(tree == null || !tree.isUpToDate()){
            // setUser and clearTreeViewItems act on the object returned by deepCopy before it is
            // placed in the session.
            tree = (TreeView)ObjectCloner.deepCopy(tm.getGlobalTreeView());
            tree.setUser(user);
            tree.clearTreeViewItems();
            request.getSession().setAttribute("bean.search.treeview", tree);
        }

        return DEFAULT_FORWARD;
    }

}
