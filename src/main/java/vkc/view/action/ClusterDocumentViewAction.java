/*
 * Shows the document list of a cluster result and toggles the details of single documents. Apart
 * from the feature switch and a guest check, it keeps the expanded documents in the form as an
 * array of ids. Show adds the selected id and hide removes it, and both return to the same page
 * anchored at that document.
 */
package vkc.view.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.view.form.ClusterDocumentViewForm;

public final class ClusterDocumentViewAction extends Action
{
	private ActionForward DEFAULT_FORWARD = 
        new ActionForward("/templates/${template.name}/admin/ClusterDocumentView.jsp");
    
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
			ClusterDocumentViewForm form = (ClusterDocumentViewForm) actionForm;   
            if(VKCSysParameterSerializer.retrieveIntValue(
                    "CATEGORYVIEW", "EnableClusterCategory", 0) == 0)
            {
                request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
                return INFO_FORWARD;
            }    
        	// Unlike cluster creation, this action refuses only guests; no ACL check is made.
        	if (form.getUser().isGuestUser())
            {
                request.setAttribute("vkcinfo", "category.create.denied");
                return INFO_FORWARD;
            }
						
            // Show is tested before hide, so show wins if both parameters are sent.
            if (request.getParameter("action.show.document.details") != null)
            {
				return handleShowDocumentDetailsAction(form, request);
            }
			
            if (request.getParameter("action.hide.document.details") != null)
            {
				return handleHideDocumentDetailsAction(form, request);
            }
			
			return handleInitializeAction(form, request);
		}    
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	
	private ActionForward handleHideDocumentDetailsAction(
		ClusterDocumentViewForm form, HttpServletRequest request)
	{
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before remove
		// is called.
		List ids = new ArrayList(Arrays.asList(
                     		form.getShowDocumentDetails()));
		ids.remove(form.getSelectedId());
		form.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));
		
		// The anchor names the document, so selected id 12 gives ?anchor=doc12. The false flag
		// keeps this a server-side forward.
		return new ActionForward(
					"/templates/${template.name}/admin/ClusterDocumentView.jsp" 
					+ "?anchor=doc" + form.getSelectedId(), false);
	}
	
	private ActionForward handleShowDocumentDetailsAction(
            ClusterDocumentViewForm form, HttpServletRequest request)
			{
		List ids = new ArrayList(Arrays.asList(
                     		form.getShowDocumentDetails()));
		// The id is appended without checking for an earlier entry, so showing the same id twice
		// stores it twice.
		ids.add(form.getSelectedId());
		form.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));
		
		return new ActionForward(
					"/templates/${template.name}/admin/ClusterDocumentView.jsp" 
					+ "?anchor=doc" + form.getSelectedId(), false);
			}
	
	
	private ActionForward handleInitializeAction(
		ClusterDocumentViewForm form, HttpServletRequest request)
	{
		return DEFAULT_FORWARD;
	}
}
