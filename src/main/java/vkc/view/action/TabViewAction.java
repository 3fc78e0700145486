/*
 * Handles the tab view page. A request with action.change.tabview switches the main view; any
 * other request preselects a tab and shows TabView.jsp. A switch stores the chosen view under the
 * session key bean.systemViewTypeId, which SysLinkAction reads when resolving links. It then
 * redirects to the action for that view, carrying the last category, functional and project ids
 * along.
 */
package vkc.view.action;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.VKCLogManager;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.bean.TabInfo;
import vkc.view.form.TabViewForm;

public class TabViewAction extends Action {

	/**
	 * A forward without redirect, so the JSP is rendered within the same request.
	 */
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/TabView.jsp", false);

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException {

		try {

			TabViewForm form = (TabViewForm) actionForm;

			// Only the parameter's presence counts, not its value.
			if (request.getParameter("action.change.tabview") != null)
				return handleChangeTabView(form, request);
			else
				return handleInitializeAction(form, request);

		} catch (Exception e) {
			// Any failure, a failed form cast included, is wrapped so that execute declares only
			// ServletException.
			throw new ServletException(e);
		}

	}
	
	protected ActionForward handleChangeTabView(final TabViewForm form, final HttpServletRequest request) {
		
		// Stored before the branches below, so the chosen view stays in the session even when the
		// default forward is taken.
		request.getSession().setAttribute("bean.systemViewTypeId", form.getSelectedViewId());
		
		// Checked in this order: procoba needs project management, the manage-view right and a
		// functional or project view. The admin view needs admin or dedicated-admin rights. Other
		// users with the manage-view right go to vkcTabView.do.
		if (VKCSysParameterSerializer.isProjectManagementEnabled() && form.getUser().isAllowManageSystemViewType() && 
				(PageId.FUNCTIONAL_VIEW.equals(form.getSelectedViewId()) || PageId.PROJECT_VIEW.equals(form.getSelectedViewId()))) {
			return new ActionForward("/procobaTab.do?reloadMainview=true&viewId=" + form.getSelectedViewId() + "&selectedViewId=" + form.getSelectedViewId() 
					+ "&lastCategoryId=" + form.getLastCategoryId() + "&lastFunctionalId=" + form.getLastFunctionalId() + "&lastProjectId=" + form.getLastProjectId(), true);
		}
		else if ((form.getUser().hasAdminPrivileges() || form.getUser().isDedicatedAdmin()) && PageId.ADMINISTRATION_VIEW.equals(form.getSelectedViewId()))
			return new ActionForward("/adminTabView.do?reloadMainview=true&selectedTabId=" + TabId.ADMIN_USERMANAGEMENT_TAB + "&viewId=" + form.getSelectedViewId()
					+ "&selectedViewId=" + form.getSelectedViewId() + "&lastCategoryId=" + form.getLastCategoryId() + "&lastFunctionalId=" + form.getLastFunctionalId()
					+ "&lastProjectId=" + form.getLastProjectId(), true);
		else if (form.getUser().isAllowManageSystemViewType())
			return new ActionForward("/vkcTabView.do?viewId=" + form.getSelectedViewId() + "&selectedViewId=" + form.getSelectedViewId() + "&lastCategoryId=" + form.getLastCategoryId()
					+ "&lastFunctionalId=" + form.getLastFunctionalId() + "&lastProjectId=" + form.getLastProjectId(), true);
		else
			return DEFAULT_FORWARD;
		
		
		
	}

	protected ActionForward handleInitializeAction(
			final TabViewForm form,
			final HttpServletRequest request) throws ServletException {

		try {

			// Only when neither a tab nor an add tab is selected (ids of 0 or less) does the first
			// TabInfo become the selected tab; an empty list leaves both ids unchanged.
			if (form.getSelectedTabId() <= 0 && form.getSelectedAddTabId() <= 0) {

				List tabInfos = form.getTabInfos();
				if (tabInfos.size() > 0) {
					TabInfo tabInfo = (TabInfo) tabInfos.get(0);
					form.setSelectedTabId(tabInfo.getTabId());
				}
			}

			return DEFAULT_FORWARD;

		} catch (Exception e) {
			// Logged before rethrowing, so the cause is recorded even if the container reports
			// only the wrapper.
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			
			throw new ServletException(e);
		}

	}
}
