<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,vkc.procoba.TabInfo,vkc.procoba.TabViewForm" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%--
  The tab row of the project and functional views (TabViewAction, form procobaTabViewForm).
  Not common/tabs.jspf: the tabs of this form are vkc.procoba.TabInfo, its tab links lead back
  to /procobaTab.do (this frame), and the page itself tells the "main" frame what to show.
--%>
<%
	TabViewForm form = (TabViewForm) session.getAttribute("procobaTabViewForm");
	String ctx = request.getContextPath();
	Integer selected = form.getSelectedTabId();
	// a project or functional tab stores itself in the user's history (action.update.mostrecenttabview)
	String history = "&action.update.mostrecenttabview=true";
%>
<html:html>
<head><title><bean:message key="vkc.title"/></title><vkc:cssInclude/></head>
<body>
<html:form action="/procobaTab" target="_self">
<html:hidden property="lastCategoryId"/>
<html:hidden property="lastFunctionalId"/>
<html:hidden property="lastProjectId"/>
<html:select property="selectedViewId">
<html:optionsCollection name="procobaTabViewForm" property="systemTabInfos" value="tabId" label="tabName"/>
</html:select>
<html:submit property="action.change.tabview"><bean:message key="vkc.tab.change.view"/></html:submit>
</html:form>
<p class="tabs">
<% if (form.getHasMoreLeftSideTabs()) { TabInfo first = form.getFirstTabInfo(); %>
<a href="<%= ctx + first.getTabLink() + history %>" target="_self">&lt;&lt;</a>
<% } %>
<%
	List tabs = form.getVisibleTabInfos();
	for (int i = 0; i < tabs.size(); i++) {
		TabInfo ptab = (TabInfo) tabs.get(i);
		boolean isSelected = ptab.getTabId().equals(selected) && !form.isCreateNewProjectTabSelected();
		pageContext.setAttribute("ptab", ptab);
%>
<a href="<%= ctx + ptab.getTabLink() + history %>" target="_self" title="<bean:write name="ptab" property="tabLabel"/>"><% if (isSelected) { %><b><% } %><%= ptab.getTabName() %><% if (isSelected) { %></b><% } %></a> |
<%
	}
%>
<% if (form.getHasMoreRightSideTabs()) { TabInfo last = form.getLastTabInfo(); %>
<a href="<%= ctx + last.getTabLink() + history %>" target="_self">&gt;&gt;</a> |
<% } %>
<% if (form.isProjectViewSelected() && form.getAllowCreateNewProjectTab()) { %>
<a href="<%= ctx + form.getCreateNewProjectTabInfo().getTabLink() %>" target="_self"><% if (form.isCreateNewProjectTabSelected()) { %><b><% } %><bean:message key="vkc.projectmgmt.newProject"/><% if (form.isCreateNewProjectTabSelected()) { %></b><% } %></a> |
<% } %>
<logic:iterate id="tab" name="procobaTabViewForm" property="additionalTabInfos" type="vkc.view.bean.TabInfo">
<a href="<%= ctx + tab.getTabLink() %>" target="main"><bean:write name="tab" property="tabName"/></a> |
</logic:iterate>
<logic:present name="bean.prev_user" scope="session">
<a href="<%= ctx %>/restoreAccount.do" target="_top"><bean:message key="vkc.restoreAccount"/></a> |
</logic:present>
<a href="<%= ctx %>/logout.do" target="_top"><bean:message key="vkc.logout"/></a>
</p>
<%
	List recent = form.getMostRecentTabInfos();
	if (!recent.isEmpty()) {
%>
<p><bean:message key="project.page.recent"/>:
<%		for (int i = 0; i < recent.size(); i++) {
			TabInfo rtab = (TabInfo) recent.get(i); %>
<a href="<%= ctx + rtab.getTabLink() + history %>" target="_self"><%= rtab.getTabName() %></a>
<%		} %>
</p>
<%	} %>
<%
	if (form.isReloadMainview()) {
		// what the "main" frame shows for the selected tab
		// (the form's default tab is the root of the projects: no tab)
		String main;
		boolean hasTab = selected != null && selected.intValue() > 0
			&& !selected.equals(vkc.view.WebShare.getCategorySettings().getProjectManagementRootId());
		if (form.isCreateNewProjectTabSelected()) {
			main = form.getCreateNewProjectTabLink();
		} else if (form.isFunctionalViewSelected()) {
			main = hasTab ? "/functionalView.do?functionalViewId=" + selected + "&subfolderId=" + selected : "/functionalView.do";
		} else {
			main = hasTab ? "/projectView.do?projectId=" + selected + "&subfolderId=" + selected : "/projectView.do";
		}
%><script type="text/javascript">parent.main.location.href = '<%= ctx + main %>';</script>
<%	} %>
</body>
</html:html>
