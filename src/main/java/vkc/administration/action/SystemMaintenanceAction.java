/*
 * Handles the administration system-maintenance page in Struts. Requests from users without admin
 * privileges go to the info page with an access-denied message key. A request carrying
 * action.start_rebuild rebuilds the search and classification indexes through IndexInitializer.
 * Any other request stores the selected context on the form and shows the maintenance page. Any
 * exception is rethrown wrapped in a ServletException.
 */
package vkc.administration.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.SystemMaintenanceForm;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.search.IndexInitializer;

/**
 * VKC Administration
 *
 */
public class SystemMaintenanceAction extends Action{	

  /**
   * The second constructor argument false makes this a server-side forward rather than a client
   * redirect.
   */
  private ActionForward DEFAULT_FORWARD =
    new ActionForward("/templates/${template.name}/administration/systemMaintenance.jsp",false);

    /**
     * Redirect information Page
     */
  private ActionForward INFO_FORWARD =
    new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

   public SystemMaintenanceAction()
   {
   }

  /**
   * Dispatches the maintenance requests.
   *
   */
  public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException
  {
    try{    
      SystemMaintenanceForm sysForm = (SystemMaintenanceForm)form;
      VKCUser user = sysForm.getUser();
      if(user.hasAdminPrivileges() == false)
      {
        request.setAttribute("vkcinfo", "vkc.info.access_denied");
        return INFO_FORWARD;
      } 

      // The rebuild button is checked only after the privilege check, so non-admins can never
      // start a rebuild.
      if (request.getParameter("action.start_rebuild") != null)
      {
        return handleRebuildSearchClassifyIndexAction(sysForm, request);
      }
      // Any request without the rebuild parameter falls through to initialization.
      return handleInitializeAction(sysForm, request);
    }
    catch(Exception e)
    {
      throw new ServletException(e);
    }
  }

  /**
   * Returns the same forward instance used for access denial.
   */
  public ActionForward getInfoForward(){
  return INFO_FORWARD;
  }

  /**
   * Copies the raw request value, which may be null when the parameter is absent.
   */
  protected ActionForward handleInitializeAction(SystemMaintenanceForm sysForm, HttpServletRequest request){
    //get selected context
    sysForm.setSelectedContext(request.getParameter("selectedContext"));
    return DEFAULT_FORWARD;
  }  


  private ActionForward handleRebuildSearchClassifyIndexAction(
    SystemMaintenanceForm sysMainForm,
    HttpServletRequest request) throws DBException
  {
    try
    {
      // A null or non-numeric index method makes parseInt throw, which becomes a DBException here
      // and a ServletException in execute. A value equal to the optimize constant passes false to
      // both initializers, and any other number passes true.
      if(Integer.parseInt(sysMainForm.getIndexMethod()) == SystemMaintenanceForm.INDEX_METHOD_OPTIMIZE.intValue())
      {
        // index method optimize
        IndexInitializer.initSearch(false);
        // The search index is initialized before the classification index in both branches.
        IndexInitializer.initClassification(false);
      }
      else
      {
        // any other index method
        IndexInitializer.initSearch(true);
        IndexInitializer.initClassification(true);
      }
    }
    catch(Exception e)
    {
      throw new DBException(e);
    }
    
    // Set only when both initializations return without an exception.
    request.setAttribute("rebuild_succeeded", "succeeded");
		
    return DEFAULT_FORWARD;
  }
}
