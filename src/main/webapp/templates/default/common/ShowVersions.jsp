<%@ page contentType="text/html;charset=UTF-8" import="vkc.db.entities.VKCDocument,vkc.view.form.ShowVersionsForm,vkc.util.DateUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the properties of the two compared versions, the older one first (ShowVersionsAction, form showVersionsForm)
	ShowVersionsForm form = (ShowVersionsForm) session.getAttribute("showVersionsForm");
	VKCDocument[] docs = { form.getFirstVersion(), form.getSecondVersion() };
	String ctx = request.getContextPath();
%>
<html:html>
<head><title><bean:message key="browse.versions.compare"/></title><vkc:cssInclude/></head>
<body>
<html:errors/>
<% if (docs[0] != null && docs[1] != null) { %>
<table>
<tr><td></td><% for (int i = 0; i < 2; i++) { %><th><bean:message key="vkc.documentview.versionNo"/> <%= docs[i].getVersionNo() %></th><% } %></tr>
<tr><td><bean:message key="browse.document.title"/></td><% for (int i = 0; i < 2; i++) { %><td><a href="<%= ctx + docs[i].getDisplayURI() %>" target="_blank"><%= docs[i].getTitle() %></a></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.fileName"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getName() %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.author"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getAuthorName() %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.publisher"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getPublisherName() %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.published"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(docs[i].getPublished()) %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.fileSize"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getDocSize() %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.keywords"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getKeywordsAsString() %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.versionDescr"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getVersionDescr() == null ? "" : docs[i].getVersionDescr() %></td><% } %></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><% for (int i = 0; i < 2; i++) { %><td><%= docs[i].getNl2BrDescription() == null ? "" : docs[i].getNl2BrDescription() %></td><% } %></tr>
</table>
<% } %>
</body>
</html:html>
