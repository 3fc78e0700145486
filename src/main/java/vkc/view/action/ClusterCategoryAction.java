/*
 * Starts the clustering of a category and handles the way back from the cluster dialog. Every
 * request first checks the EnableClusterCategory switch, then checks that the user is not a guest
 * and holds both the 'C' and the 'd' rights on the category ACL. With action.cluster it computes
 * the cluster result, keeps it in the session under clusterMapName and forwards to the cluster
 * main view. With action.cancel it redirects to the page the dialog was opened from; otherwise it
 * shows the dialog. Exceptions are wrapped in ServletException.
 */
package vkc.view.action;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.procoba.project.ProjectViewForm;
import vkc.security.PermissionManager;
import vkc.util.ClusterUtils;
import vkc.view.PageId;
import vkc.view.form.ClusterCategoryForm;

public final class ClusterCategoryAction extends Action
{
    private ActionForward DEFAULT_FORWARD = 
        new ActionForward("/templates/${template.name}/admin/ClusterCategory.jsp");
    
    private ActionForward INFO_FORWARD = 
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    public ActionForward execute
    (
        ActionMapping mapping, 
        ActionForm actionForm, 
        HttpServletRequest request, 
        HttpServletResponse response
    ) 
		throws ServletException
	{        
        try
        {            
        	ClusterCategoryForm form = (ClusterCategoryForm) actionForm;   
            if(VKCSysParameterSerializer.retrieveIntValue(
                    "CATEGORYVIEW", "EnableClusterCategory", 0) == 0)
            {
                request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
                return INFO_FORWARD;
            }    
        	// The user must pass both permission checks; failing either one shows the denied
        	// message.
        	if (form.getUser().isGuestUser()
                    || !PermissionManager.hasPermission(
                            form.getCategory().getAcl(), 
                            form.getUser(), 'C')
                    || !PermissionManager.hasPermission(
                            form.getCategory().getAcl(), 
                            form.getUser(), 'd'))
            {
                request.setAttribute("vkcinfo", "category.create.denied");
                return INFO_FORWARD;
            }

			// Cluster is tested before cancel, so cluster wins when both parameters are sent.
			if (request.getParameter("action.cluster") != null)
			{
				return handleClusterAction(form, request);
			}

            if (request.getParameter("action.cancel") != null)
            {
                return handleCancelAction(form, request);
            }

            return handleInitializeAction(form, request);
        }    
        catch (Exception e)
        {
            throw new ServletException(e);
        }
	}

	
	private ActionForward handleInitializeAction(
    	ClusterCategoryForm form, HttpServletRequest request)
	{
		return DEFAULT_FORWARD;
	}

    
	private ActionForward handleClusterAction(
    	ClusterCategoryForm form, HttpServletRequest request)
	{
        try
        {
            // The result is kept in the session, not the request, so it stays readable by the
            // forwarded view and by later requests.
            request.getSession().setAttribute(
                    "clusterMapName",
                    ClusterUtils.clusterCategory(
                            form.getCategory(), 
                            form.getClusterAlgoMode(), 
                            form.getClusterMode(), 
                            form.isTermIntersection()));            
        }
        catch (Exception e)
        {
            // On any clustering failure an empty map is stored instead. This replaces any earlier
            // result, so the view finds an empty result rather than an old one.
            request.getSession().setAttribute(
                    "clusterMapName", 
                    new HashMap());   
        }
        
        // For example, categoryId 5, sourcePageId P and targetId 7 with no subTargetId give
        // ClusterMainView.jsp?categoryId=5&sourcePageId=P&targetId=7. Target parameters are
        // appended only when they are set.
        String forwardURL = "/templates/${template.name}/common/ClusterMainView.jsp?";
        forwardURL += "categoryId=" + form.getCategoryId();
        forwardURL += "&sourcePageId=" + form.getSourcePageId();        
        if (form.getTargetId() != null)
            forwardURL += "&targetId=" + form.getTargetId();
        if (form.getSubTargetId() != null)
            forwardURL += "&subTargetId=" + form.getSubTargetId();
		// A server-side forward, so the browser URL stays on this action.
		return new ActionForward(forwardURL);
	}
	
    
    private ActionForward handleCancelAction
        (ClusterCategoryForm form,
         HttpServletRequest request)
    {
        String forwardURL = "";

        // The source page id decides where to return. It must not be null, because equals is
        // called on it.
        if (form.getSourcePageId().equals(PageId.PROJECT_VIEW))
        {
            // For the project view the target id goes in as the project and the sub-target id as
            // the folder, which opens in folder mode.
            forwardURL = "/projectView.do?viewMode="+
            ProjectViewForm.VIEW_MODE_FOLDER
            +"&projectId="+form.getTargetId()
            +"&subfolderId="+form.getSubTargetId();
            return new ActionForward(forwardURL, true);
        }
        else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW))
        {
            forwardURL = "/functionalView.do"
            +"?functionalViewId="+form.getTargetId()
            +"&subfolderId="+form.getSubTargetId();
            return new ActionForward(forwardURL, true);
        }
        else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW))
        {
            // In the category view a target id, when present, replaces the clustered category as
            // the page to return to.
            if (form.getTargetId() != null)
            {
                forwardURL = "/showCategory.do"
                    + "?categoryId=" + form.getTargetId();
            }
            else
            {
                forwardURL = "/showCategory.do"
                + "?categoryId=" + form.getCategoryId();
            }
            return new ActionForward(forwardURL, true);
        }
        else
        {
            // Any other source page falls back to category 1.
            return new ActionForward
            ("/showCategory.do?categoryId=1", true);
        }
    }

}
