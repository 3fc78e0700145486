package vkc.administration.action;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.TabViewForm;
import vkc.misc.VKCLogManager;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.bean.TabInfo;

/**
 *
 * Used for: The tab view and the switching between the available views.
 *
 */
public class TabViewAction extends Action
{
  /**
   * The default forward definition...
   */
  private ActionForward DEFAULT_FORWARD =
    new ActionForward("/templates/${template.name}/administration/TabView.jsp", false);

  /**
   * Main Action.
   *       
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
      throws ServletException
  {
    try
    {
      // create form from ActionForm
      TabViewForm tabForm = (TabViewForm)form;
      if (request.getParameter("action.change.tabview") != null)
      {
        return handleChangeTabView(tabForm, request);
      }
      else  // same as initialize
      {
        return handleInitializeAction(tabForm, request);
      }
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }
  }

  /*-----------------------------------------------------------------*/
  /*                                                                 */
  /*                     protected methods                           */
  /*                                                                 */
  /*-----------------------------------------------------------------*/
  /**
   * handle TabView changes.
   */
  protected ActionForward handleChangeTabView(
      TabViewForm form, HttpServletRequest request)
  {
    // get and set selected View into presentation bean
    request.getSession().setAttribute(
        "bean.systemViewTypeId", form.getSelectedViewId());

    // check what TabId is associated with the chosen view
    if(PageId.CATEGORY_VIEW.equals(form.getSelectedViewId()))
    {
      // Category view selected
      return new ActionForward(
          "/vkcTabView.do?reloadMainview=true&selectedTabId="
          +TabId.DOCUMENT_TAB+"&lastCategoryId="+form.getLastCategoryId()
          +"&lastFunctionalId="+form.getLastFunctionalId()+"&lastProjectId="
          +form.getLastProjectId(), true);
    }
    else if(PageId.FUNCTIONAL_VIEW.equals(form.getSelectedViewId())
          || PageId.PROJECT_VIEW.equals(form.getSelectedViewId()))
    {
      // Functional or Project view selected
      return new ActionForward(
          "/procobaTab.do?reloadMainview=true"
          +"&viewId="+form.getSelectedViewId()
          +"&selectedViewId="+form.getSelectedViewId()
          +"&lastCategoryId="+form.getLastCategoryId()
          +"&lastFunctionalId="+form.getLastFunctionalId()
          +"&lastProjectId="+form.getLastProjectId(), true);
    }

    // don't change anything
    return DEFAULT_FORWARD;
  }

  /**
   * select the first tab if no tab is selected
   */
   protected ActionForward handleInitializeAction(
       TabViewForm form, HttpServletRequest request)
      throws ServletException
   {
     try
     {
       if((form.getSelectedTabId().intValue() <= 0) &&
          (form.getSelectedAddTabId().intValue() <= 0))
       {
         // if no tab is selected set the first tab selected
         List selectedTabInfos = form.getTabInfos();
         if (selectedTabInfos.size() > 0)
         {
           TabInfo tabInfo = (TabInfo)selectedTabInfos.get(0);
           form.setSelectedTabId(tabInfo.getTabId());
         }
       }
       return DEFAULT_FORWARD;
     }
     catch (Exception ex)
     {
       VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
       throw new ServletException(ex);
     }
   }
}
