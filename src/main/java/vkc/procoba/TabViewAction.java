package vkc.procoba;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCUserFunctionalHistorySerializer;
import vkc.db.serializer.VKCUserProjectHistorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.WebShare;

/**
 * The actual struts action for the tab-area of VKC.
 */
public class TabViewAction extends Action
{
  /**
   *  JSP-Include
   */
  private ActionForward DEFAULT_FORWARD =
	  new ActionForward("/templates/${template.name}/procoba/TabView.jsp", false);

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    throws ServletException
  {
    try
    {
      // get form (contains all data for tab area)
      TabViewForm form = (TabViewForm) actionForm;
      
      // update view type switching within TabViewForm
      if (request.getParameter("action.change.tabview") != null)
      {
        return handleChangeTabView(form, request);
      }
      // update most recent tab view in database
      else if (request.getParameter("action.update.mostrecenttabview") != null)
      {
        return handleUpdateMostRecentTabView(form, request);
      }
      else
      {
        return handleInitializeAction(form, request);
      }
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }
  }
  
  /**
   * update most recent tab within database
   */
  protected ActionForward handleUpdateMostRecentTabView(TabViewForm form, HttpServletRequest request) throws DBException
  {
    // update most recent tab within database
    if (form.isFunctionalViewSelected())
    {// just store the last visited functional node
      VKCUserFunctionalHistorySerializer.saveFunctionalHistory(form.getUser().getUserId(), form.getSelectedTabId());
    }
    else if (form.isProjectViewSelected()) 
    {// just store the last visited project node
      VKCUserProjectHistorySerializer.saveProjectHistory(form.getUser().getUserId(), form.getSelectedTabId());
    }
    
    return DEFAULT_FORWARD;
  }
  
  protected ActionForward handleChangeTabView(TabViewForm form, HttpServletRequest request)
  {
    // handle view type switching
    request.getSession().setAttribute("bean.systemViewTypeId", form.getSelectedViewId());
    
    // reload mainview, after switching view type 
    if ( (form.getUser().isAllowManageSystemViewType()) && (PageId.CATEGORY_VIEW.equals(form.getSelectedViewId())) )
    {
        // reload for categories. use last visited tab to be able to switch back to the view from which we come.
        return new ActionForward("/vkcTabView.do?reloadMainview=true&selectedTabId=" + TabId.DOCUMENT_TAB + 
                               "&lastCategoryId=" + form.getLastCategoryId() +
                               "&lastFunctionalId=" + form.getLastFunctionalId() + 
                               "&lastProjectId=" + form.getLastProjectId(), true);
    }
    else if ( (form.getUser().hasAdminPrivileges() || form.getUser().isDedicatedAdmin()) && (PageId.ADMINISTRATION_VIEW.equals(form.getSelectedViewId())) )
    {
        // reload for administration. use last visited tab to be able to switch back to the view from which we come.
        return new ActionForward("/adminTabView.do?reloadMainview=true&selectedTabId=" + TabId.ADMIN_USERMANAGEMENT_TAB +
                "&viewId=" + form.getSelectedViewId() +
                "&selectedViewId=" + form.getSelectedViewId() + 
                "&lastCategoryId=" + form.getLastCategoryId() +
                "&lastFunctionalId=" + form.getLastFunctionalId() + 
                "&lastProjectId=" + form.getLastProjectId(), true);      
    }
    else
    {
        // reload for functional and project. return to procoba controller. use last visited tab within database or within vkc bean if not exists for selected tab/view.
        return new ActionForward("/procobaTab.do?reloadMainview=true&viewId=" + form.getSelectedViewId() +
                               "&selectedViewId=" + form.getSelectedViewId() + 
                               "&lastCategoryId=" + form.getLastCategoryId() +
                               "&lastFunctionalId=" + form.getLastFunctionalId() + 
                               "&lastProjectId=" + form.getLastProjectId(), true);
    }
  }
  
  /**
   * Handle external link and get mostrecent tab from database.
   */
  protected ActionForward handleInitializeAction(TabViewForm form, HttpServletRequest request) throws ServletException
  {
    try
    {
      // handle original getmostrecent tab if external link is NOT specified
      String ignoreTabview = request.getParameter("ignoreTabviewLoad");
      if (ignoreTabview == null) 
      {
        // set selected tab id to most recent tab if no selected tab id within form
        if (form.getSelectedTabId().equals(WebShare.getCategorySettings().getProjectManagementRootId()) || ( form.getSelectedTabId().intValue() <= 0 && form.getSelectedAddTabId().intValue() <= 0))
        {
          // determine first tab of tab area (default tab)
          List tabInfos = form.getTabInfos();
          if (tabInfos.size() > 0)
          {
            if (form.getLastFunctionalId().intValue() > 0 && form.isFunctionalViewSelected()) form.setSelectedTabId(form.getLastFunctionalId());
            else if (form.getLastProjectId().intValue() > 0 && form.isProjectViewSelected()) form.setSelectedTabId(form.getLastProjectId());
            else
            {
              TabInfo tabInfo = (TabInfo)tabInfos.get(0);
              form.setSelectedTabId(tabInfo.getTabId());
            }
          }
        }
      }
      
      // return forward to jsp
      return DEFAULT_FORWARD;
    }
    catch (Exception e)
    {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new ServletException(e);
    }
  }
}
