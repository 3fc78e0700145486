<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.view.form.ClusterEditCategoryViewForm,vkc.clusterer.ClusteringItem,vkc.clusterer.ClusteringDocument,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// name and description of a cluster, and whether its subclusters are saved into it as one category
	// (ClusterEditCategoryViewAction, form clusterEditCategoryViewForm)
	ClusterEditCategoryViewForm form = (ClusterEditCategoryViewForm) session.getAttribute("clusterEditCategoryViewForm");
	ClusteringItem cluster = form.getCategory();
%>
<html:html>
<head><title><bean:message key="cluster.edit"/></title><vkc:cssInclude/>
<% if (form.isRefreshTreeView()) { %>
<%-- the tree shows the new name --%>
<script type="text/javascript">
parent.frames['CLUSTERTREEVIEW'].location.href = '<%= request.getContextPath() %>/clusterTreeView.do?action=refresh&categoryId=<%= form.getCategoryId() %>&selNode=<%= form.getCategoryId() %>&activeNode=<%= form.getCategoryId() %>';
</script>
<% } %>
</head>
<body>
<h1><bean:message key="cluster.edit"/></h1>
<html:errors/>
<% if (cluster == null) { %><p><bean:message key="browse.none"/></p><% } else { %>
<html:form action="/clusterEditCategoryView">
<html:hidden property="categoryId"/>
<table>
<tr><td><bean:message key="browse.category.name"/></td><td><html:text property="name" size="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><td><html:textarea property="description" rows="4" cols="60"/></td></tr>
<tr><td></td><td><html:checkbox property="planeHierarchy"/> <bean:message key="cluster.planeHierarchy"/></td></tr>
</table>
<p><html:submit property="action.apply"><bean:message key="browse.save"/></html:submit></p>
</html:form>
<p><bean:message key="browse.documents"/>: <%= cluster.getRecursivDocCounts() %></p>
<ul>
<%
	Iterator docs = cluster.getDocuments().iterator();
	while (docs.hasNext()) {
		ClusteringDocument doc = (ClusteringDocument) docs.next();
%><li><a href="<%= request.getContextPath() %>/clusterDocumentView.do?documentId=<%= doc.getDocumentId() %>" target="CLUSTERDOCUMENTVIEW"><%= ResponseUtils.filter(doc.getDocumentTitel()) %></a></li>
<%	} %>
</ul>
<% } %>
</body>
</html:html>
