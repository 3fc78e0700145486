<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the tabs on top and the selected view below; the parameters are those of SysLinkAction
	String ctx = request.getContextPath();
	String categoryId = request.getParameter("categoryId");
	String anchor = request.getParameter("anchor");
	String messageKey = request.getParameter("sysLinkMessageKey");
	String tabs;
	String main;
	boolean procoba = "true".equals(request.getParameter("procoba"));
	boolean showTree = false;
	if (procoba) {
		// the tab frame selects the project or functional view (PageId 0 or 1) and its tab
		String viewId = "true".equals(request.getParameter("functionalView")) ? "1" : "0";
		tabs = ctx + "/procobaTab.do?viewId=" + viewId + "&selectedViewId=" + viewId;
		String projectId = request.getParameter("projectId");
		String functionalViewId = request.getParameter("functionalViewId");
		String subfolderId = request.getParameter("subfolderId");
		// ids only (they go into the frame addresses)
		if (projectId != null && !projectId.matches("\\d+")) projectId = null;
		if (functionalViewId != null && !functionalViewId.matches("\\d+")) functionalViewId = null;
		if (subfolderId == null || !subfolderId.matches("\\d+")) subfolderId = projectId != null ? projectId : functionalViewId;
		if (projectId != null) {
			tabs += "&selectedTabId=" + projectId + "&lastProjectId=" + projectId;
			main = ctx + "/projectView.do?projectId=" + projectId + "&subfolderId=" + subfolderId;
		} else if (functionalViewId != null) {
			tabs += "&selectedTabId=" + functionalViewId + "&lastFunctionalId=" + functionalViewId;
			main = ctx + "/functionalView.do?functionalViewId=" + functionalViewId + "&subfolderId=" + subfolderId;
		} else {
			main = null;
		}
	} else {
		if (categoryId == null) {
			categoryId = "1";
		}
		vkc.db.entities.VKCUser user = (vkc.db.entities.VKCUser) session.getAttribute("bean.user");
		showTree = user != null && user.getShowTree();
		tabs = ctx + "/vkcTabView.do?lastCategoryId=" + categoryId;
		main = ctx + "/showCategory.do?categoryId=" + categoryId;
	}
	if (messageKey != null) {
		main = ctx + "/templates/default/common/InfoPage.jsp?vkcinfo=" + messageKey;
	} else if (main != null && anchor != null) {
		main += "#" + anchor;
	} else if (procoba && main == null) {
		// no project or view named: the tab frame selects the first (or last used) tab and loads it below
		tabs += "&reloadMainview=true";
	}
%>
<html>
<head><title><bean:message key="vkc.title"/></title></head>
<frameset rows="80,*">
<frame name="tabs" src="<%= tabs %>">
<%-- the category tree beside the category views, for a user who asks for it (profile: showTree) --%>
<% if (showTree) { %><frameset cols="250,*"><frame name="tree" src="<%= ctx %>/treeview.do"><% } %>
<% if (main != null) { %><frame name="main" src="<%= main %>"><% } else { %><frame name="main"><% } %>
<% if (showTree) { %></frameset><% } %>
</frameset>
</html>
