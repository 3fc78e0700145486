<%@ page contentType="text/html;charset=UTF-8" import="vkc.view.form.CompareDocumentsForm,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the texts of two versions block by block, older left, changed blocks marked (CompareDocumentsAction, form compareDocumentsForm)
	CompareDocumentsForm form = (CompareDocumentsForm) session.getAttribute("compareDocumentsForm");
	int blocks = form.getOutOld().size();
%>
<html:html>
<head><title><bean:message key="browse.versions.compare"/></title><vkc:cssInclude/></head>
<body>
<html:errors/>
<html:form action="/compareDocuments" target="_parent">
<html:hidden property="documentId"/>
<html:hidden property="categoryId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<% for (int i = 0; i < form.getSelectedDocuments().length; i++) { %><input type="hidden" name="selectedDocuments" value="<%= form.getSelectedDocuments()[i] %>"><% } %>
<html:submit property="action.back"><bean:message key="browse.back"/></html:submit>
</html:form>
<table border="1">
<tr><th><bean:message key="browse.compare.old"/></th><th><bean:message key="browse.compare.new"/></th></tr>
<% for (int i = 0; i < blocks; i++) {
	boolean same = form.getSameBlock(i);
	String oldText = (String) form.getOutOld().get(i);
	String newText = null;
	try { newText = form.getOutNew(i); } catch (IndexOutOfBoundsException e) { }
%>
<tr><td><% if (!same) { %><b><bean:message key="browse.compare.changed"/></b><% } %><pre><%= oldText == null ? "" : ResponseUtils.filter(oldText) %></pre></td>
<td><% if (!same) { %><b><bean:message key="browse.compare.changed"/></b><% } %><pre><%= newText == null ? "" : ResponseUtils.filter(newText) %></pre></td></tr>
<% } %>
</table>
</body>
</html:html>
