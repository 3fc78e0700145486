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

/**
 * TreeViewAction is the controller of the MVC MODEL (model)
 * @see org.apache.struts.action.Action
 */
public final class TreeViewAction extends Action
{

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The TreeViewForm of this request
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     * @return Returns an ActionForward instance describing where and how
     *         control should be forwarded.
     * @throws Exception Exception thrown by the method.
     */
	public ActionForward execute(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response) throws Exception
   {
		// Get current user
		VKCUser user = ServletUtils.getUser(request);
		// "Extract attributes and parameters we will need"
		TreeViewForm tForm = (TreeViewForm)form;
		
		// Has to be updated? 
		TreeViewManager tm = TreeViewManager.getInstance();
		if(tm.updateRequested() || tForm.refresh())
			tm.buildGlobalTree();
		
		// Write TreeView into Session
		TreeView tree = (TreeView) request.getSession().getAttribute(TreeView.TREE_KEY);
		if(tree==null || !tree.isUpToDate()) { // No TreeView in Session or out of Date. Take from TreeManager.
			tree = (TreeView) ObjectCloner.deepCopy(tm.getGlobalTreeView());
			tree.setUser(user);
			tree.clearTreeViewItems();
			request.getSession().setAttribute(TreeView.TREE_KEY, tree);
		}
        return new ActionForward("/templates/${template.name}/common/NavigatorView.jsp");
    }


}
