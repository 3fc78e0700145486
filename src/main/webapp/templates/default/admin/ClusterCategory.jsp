<%@ page contentType="text/html;charset=UTF-8" import="vkc.view.form.ClusterCategoryForm,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the options of clustering the documents of a category (ClusterCategoryAction, form clusterCategoryForm)
	ClusterCategoryForm form = (ClusterCategoryForm) session.getAttribute("clusterCategoryForm");
%>
<html:html>
<head><title><bean:message key="browse.category.cluster"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.category.cluster"/>: <%= ResponseUtils.filter(form.getCategory().getName()) %></h1>
<html:errors/>
<html:form action="/clusterCategory">
<html:hidden property="categoryId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<table>
<tr><td><bean:message key="cluster.algorithm"/></td><td><html:select property="clusterAlgoMode">
<html:option value="3"><bean:message key="cluster.algorithm.average"/></html:option>
<html:option value="1"><bean:message key="cluster.algorithm.clink"/></html:option>
<html:option value="2"><bean:message key="cluster.algorithm.slink"/></html:option>
</html:select></td></tr>
<tr><td><bean:message key="cluster.mode"/></td><td><html:select property="clusterMode">
<html:option value="-1"><bean:message key="cluster.mode.best"/></html:option>
<html:option value="10"><bean:message key="cluster.mode.fast"/></html:option>
</html:select></td></tr>
<tr><td></td><td><html:checkbox property="termIntersection"/> <bean:message key="cluster.termIntersection"/></td></tr>
</table>
<p><html:submit property="action.cluster"><bean:message key="browse.category.cluster"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit></p>
</html:form>
</body>
</html:html>
