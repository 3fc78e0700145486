<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the clusters and their documents (ClusterTreeViewAction, session bean bean.cluster.treeview); a cluster
     or a document opens in the frame its item names (ClusterMainView.jsp); the check box of a cluster chooses
     whether it is saved as a category: the tree calls toggleTreeItem(id, params) --%>
<html:html>
<head><title><bean:message key="browse.category.cluster"/></title><vkc:cssInclude/>
<script type="text/javascript">
function toggleTreeItem(id, params) {
	location.href = '<%= request.getContextPath() %>/clusterTreeView.do?action.toggle.treeitem=true&selectedId=' + id + params;
}
</script>
</head>
<body>
<vkc:treeView name="bean.cluster.treeview" path="/clusterTreeView.do" checkPermission="false"/>
</body>
</html:html>
