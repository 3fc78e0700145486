/*
 * Lets administrators view and edit system parameters through Struts. Non-admin users are sent to
 * the info page with an access-denied key. Otherwise the request parameters choose one path,
 * checked in this order: save, back, show file, or a default initialization. Initialization turns
 * boolean values into "" or "on" for checkbox display, and save turns "on" back into "1" and
 * anything else into "0". Together they form a round trip between stored values and form values.
 * The show-file path treats a parameter's value as a file path and switches the form to file view
 * only if that file exists.
 */
package vkc.administration.action;

import java.io.File;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.SystemParametersForm;
import vkc.db.entities.VKCSysParameter;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;

public class SystemParametersAction extends Action{

  private ActionForward DEFAULT_FORWARD =
    new ActionForward("/templates/${template.name}/administration/systemParameters.jsp");

   /**
    * Redirect information Page
    */
  private ActionForward INFO_FORWARD =
    new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

  public SystemParametersAction() {
    super();
  }

  public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException
  {
    try
    {
      SystemParametersForm sysParametersForm = (SystemParametersForm)form;

      VKCUser user = sysParametersForm.getUser();
      if(user.hasAdminPrivileges() == false)
      {
        request.setAttribute("vkcinfo", "vkc.info.access_denied");
        return INFO_FORWARD;
      }

      if (request.getParameter("action.save") != null)
      {
        return handleSaveAction(sysParametersForm, request);
      }
      else if (request.getParameter("action.back") != null)
      {
        // The back button resets the view mode before re-preparing the list, which leaves file
        // view.
        sysParametersForm.setViewMode(SystemParametersForm.VIEW_MODE_PARAMETERS);
        return handleInitializeAction(sysParametersForm, request);
      }
      else if (request.getParameter("action.show.file") != null)
      {
        return handleFileViewAction(sysParametersForm, request);
      }
      else
      {
        return handleInitializeAction(sysParametersForm, request);
      }
    }
    catch(Exception ex)
    {
      throw new ServletException(ex);
    }
  }

  private ActionForward handleFileViewAction(SystemParametersForm sysParametersForm, HttpServletRequest request)
  {
    // If no parameter matches the selected id, the view mode is left unchanged and the page is
    // redisplayed without an error.
    VKCSysParameter parameter = sysParametersForm.findParam(sysParametersForm.getSelectedParamterId());
    if (parameter != null)
    {
      // The parameter's string value is used directly as the file path.
      File selectedFile = new File(parameter.getValuestring());
      // empty files are removed
      if (selectedFile.length() == 0)
        selectedFile.delete();

      // A zero-length file has been deleted just before this check, so both missing files and
      // empty files report error.fileNotExistent.
      if(!selectedFile.exists())
      {
        ActionErrors errors = new ActionErrors();
        errors.add("error.fileNotExistent", new ActionError("error.fileNotExistent"));
        saveErrors(request,errors);
      }
      else
      {
        // The JSP reads the parameter from this request attribute when rendering file view.
        request.setAttribute("parameter", parameter);
        sysParametersForm.setViewMode(SystemParametersForm.VIEW_MODE_FILE);
      }
    }
    return DEFAULT_FORWARD;
  }

  private ActionForward handleInitializeAction(
      SystemParametersForm sysParametersForm, HttpServletRequest request)
  {
    // get selected context
    if(request.getParameter("selectedContext") == null)
    {
      // The default context is set only when the request omits selectedContext entirely.
      sysParametersForm.setSelectedContext("SYSTEMINFO");
    }
    
    // change boolean parameter values to nicer more WEB-friendlier on and off
    Iterator iter = sysParametersForm.getSystemParameters().iterator();
    while(iter.hasNext())
    {
      VKCSysParameter param = (VKCSysParameter)iter.next();
      // The parameter objects held by the form are changed in place.
      if(param.isBooleanType())
      {
        String value = StringUtils.normalize(param.getValuestring());
        // For example, "0" becomes "" (unchecked), while "1" or any other non-null normalized
        // value becomes "on".
        if((value == null) || value.equals("0"))
          param.setValuestring("");
        else
          param.setValuestring("on");
      }
    }

    return DEFAULT_FORWARD;
  }


  private ActionForward handleSaveAction(
      SystemParametersForm sysParametersForm, HttpServletRequest request) throws DBException
  {
    // Only parameters of the currently selected context are saved.
    Iterator iter = sysParametersForm.getSelectedContextParameters().iterator();
    while (iter.hasNext())
    {
      VKCSysParameter param = (VKCSysParameter)iter.next();
      // Read-only parameters are skipped, so their stored values are never overwritten.
      if (param.isReadOnly() == false)
      {
        String value = null;
        if (param.isBooleanType())
        {
          // An unchecked box arrives as "" or null, and either one is stored as "0".
          value = "on".equals(param.getValuestring()) ? "1" : "0";
        }
        else
        {
          value = param.getValuestring();
        }
        // Each parameter is written with its own call, and a DBException propagates to execute,
        // which wraps it.
        VKCSysParameterSerializer.saveValue(param.getContext(),param.getName(),value);
      }
    }
    return DEFAULT_FORWARD;
  }    

}
