package vkc.view.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.misc.VKCLogManager;
import vkc.view.form.CopyrightViewForm;

/**
 * Action for showing the Copy right of vkc
 *
 */
public final class CopyrightViewAction extends Action {

	private ActionForward DEFAULT_FORWARD =
			new ActionForward ("/templates/${template.name}/CopyrightView.jsp", false);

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
    public ActionForward execute(ActionMapping mapping,
            					 ActionForm f,
            					 HttpServletRequest request,
            					 HttpServletResponse response)
            throws ServletException {
        try {
            // Extract attributes we will need
            CopyrightViewForm form = (CopyrightViewForm)f;

        	// do the initial
        	return handleInitialzeAction(form, request);
        }
        catch(Exception e){
        	VKCLogManager.errorLog(this,"",e.getMessage(),e);
        	throw new ServletException(e);
        }

    }

    /**
     * Handles the initial load
     *
     * @param form		the copyright view form
     * @param request 	the http servlet request
     *
     * @return the forward to the correct jsp
     * @throws Exception
     */
    private ActionForward handleInitialzeAction	(CopyrightViewForm form, HttpServletRequest request) throws Exception{

    	// return the ActionForward
    	return DEFAULT_FORWARD;
    }

}
