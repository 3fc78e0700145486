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
	if ("true".equals(request.getParameter("procoba"))) {
		String view = "true".equals(request.getParameter("functionalView")) ? "functional" : "project";
		tabs = ctx + "/procobaTab.do?viewId=" + ("functional".equals(view) ? "1" : "0");
		if (request.getParameter("projectId") != null) {
			main = ctx + "/projectView.do?projectId=" + request.getParameter("projectId")
				+ "&subfolderId=" + request.getParameter("subfolderId");
		} else if (request.getParameter("functionalViewId") != null) {
			main = ctx + "/functionalView.do?functionalViewId=" + request.getParameter("functionalViewId")
				+ "&subfolderId=" + request.getParameter("subfolderId");
		} else {
			main = null;
		}
	} else {
		if (categoryId == null) {
			categoryId = "1";
		}
		tabs = ctx + "/vkcTabView.do?lastCategoryId=" + categoryId;
		main = ctx + "/showCategory.do?categoryId=" + categoryId;
	}
	if (messageKey != null) {
		main = ctx + "/templates/default/common/InfoPage.jsp?vkcinfo=" + messageKey;
	} else if (main != null && anchor != null) {
		main += "#" + anchor;
	}
%>
<html>
<head><title><bean:message key="vkc.title"/></title></head>
<frameset rows="80,*">
<frame name="tabs" src="<%= tabs %>">
<% if (main != null) { %><frame name="main" src="<%= main %>"><% } else { %><frame name="main"><% } %>
</frameset>
</html>
