<%@ page contentType="text/html;charset=UTF-8" import="vkc.view.form.ClusterResultSaveForm,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// saves the checked clusters as subcategories, or leaves (ClusterResultSaveAction, form clusterResultSaveForm);
	// afterwards the whole window goes back to the page clustering started from
	ClusterResultSaveForm form = (ClusterResultSaveForm) session.getAttribute("clusterResultSaveForm");
	String back = request.getContextPath() + form.getRedirectPath();
%>
<html:html>
<head><title><bean:message key="browse.category.cluster"/></title><vkc:cssInclude/>
<% if (form.isRedirect()) { %>
<script type="text/javascript">
top.location.href = '<%= back %>';
</script>
<% } %>
</head>
<body>
<html:errors/>
<% if (form.isRedirect()) { %>
<p><a href="<%= ResponseUtils.filter(back) %>" target="_top"><bean:message key="browse.back"/></a></p>
<% } else { %>
<html:form action="/clusterResultSave">
<html:hidden property="categoryId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<p><bean:message key="cluster.save.hint"/> <%= ResponseUtils.filter(form.getCategory().getName()) %></p>
<p><html:submit property="action.save"><bean:message key="browse.save"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit></p>
</html:form>
<% } %>
</body>
</html:html>
