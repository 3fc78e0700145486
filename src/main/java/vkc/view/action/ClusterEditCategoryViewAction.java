/*
 * Edits the name, description and plane-hierarchy flag of one item in a cluster result. After the
 * feature switch and the guest check, action.apply copies the form values onto the clustering item
 * and sets the tree-refresh flag. action.decode.parameter turns a Base64-encoded name and
 * description back into text. Any other request just shows the edit page, and each of these
 * branches ends on that same page.
 */
package vkc.view.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.clusterer.ClusteringItem;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.form.ClusterEditCategoryViewForm;

public final class ClusterEditCategoryViewAction extends Action
{
	private ActionForward DEFAULT_FORWARD = 
        new ActionForward("/templates/${template.name}/admin/ClusterEditCategoryView.jsp");
    
    private ActionForward INFO_FORWARD = 
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
	public ActionForward execute
		(ActionMapping mapping, 
		 ActionForm actionForm, 
		 HttpServletRequest request, 
		 HttpServletResponse response) throws ServletException
	{        
		try
		{            
			ClusterEditCategoryViewForm form = (ClusterEditCategoryViewForm) actionForm;   
            if(VKCSysParameterSerializer.retrieveIntValue(
                    "CATEGORYVIEW", "EnableClusterCategory", 0) == 0)
            {
                request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
                return INFO_FORWARD;
            }    
        	if (form.getUser().isGuestUser())
            {
                request.setAttribute("vkcinfo", "category.create.denied");
                return INFO_FORWARD;
            }
						
            // Apply is tested before decode, so a request carrying both parameters only applies.
            if (request.getParameter("action.apply") != null)
            {
				return handleApplyAction(form, request);
            }
			
            if (request.getParameter("action.decode.parameter") != null)
            {
				return handleDecodeParameterAction(form, request);
            }
			
			return handleInitializeAction(form, request);
		}    
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	
	private ActionForward handleDecodeParameterAction(
		ClusterEditCategoryViewForm form, HttpServletRequest request)
	{
        // Only non-empty values are decoded; empty or null ones are left as they are.
        if(!StringUtils.isEmpty(form.getName()))
        	form.setName(VKCStringUtils.base64Decode(form.getName()));
		if(!StringUtils.isEmpty(form.getDescription()))
        	form.setDescription(VKCStringUtils.base64Decode(form.getDescription()));
		
		return DEFAULT_FORWARD;
	}
	
	private ActionForward handleApplyAction(
		ClusterEditCategoryViewForm form, HttpServletRequest request)
	{
        // The item is changed in place and no save call follows, so the change lives only on the
        // object the form returns.
        ClusteringItem clusteringItem = form.getCategory();
        clusteringItem.setName(form.getName());
        clusteringItem.setDescription(form.getDescription());
        clusteringItem.setPlaneHierarchy(form.isPlaneHierarchy());
        // The refresh flag is set only on apply and is never reset in this class.
        form.setRefreshTreeView(true);
        
		return DEFAULT_FORWARD;
	}
	
	private ActionForward handleInitializeAction(
		ClusterEditCategoryViewForm form, HttpServletRequest request)
	{
		return DEFAULT_FORWARD;
	}
}
