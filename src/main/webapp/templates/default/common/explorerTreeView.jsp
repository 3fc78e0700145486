<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the category tree to pick a category in a popup: the id goes into the opener's field named by
     the parameter varId, which TreeView adds to the call (ExplorerTreeViewAction, session bean bean.search.treeview) --%>
<html:html>
<head><title><bean:message key="browse.navigator"/></title><vkc:cssInclude/>
<script type="text/javascript">
function selectCategory(id, field) {
	if (!field) { field = 'selectedCategoryId'; }
	if (window.opener) {
		var forms = window.opener.document.forms;
		for (var i = 0; i < forms.length; i++) {
			if (forms[i].elements[field]) { forms[i].elements[field].value = id; }
		}
		window.close();
	}
}
</script>
</head>
<body>
<p><a href="<%= request.getContextPath() %>/explorerTreeView.do?action=refresh<%= request.getParameter("varId") == null ? "" : "&amp;varId=" + java.net.URLEncoder.encode(request.getParameter("varId"), "UTF-8") %>"><bean:message key="browse.refresh"/></a></p>
<vkc:treeView name="bean.search.treeview" path="/explorerTreeView.do" linkPath="javascript:selectCategory(\${id});"/>
</body>
</html:html>
