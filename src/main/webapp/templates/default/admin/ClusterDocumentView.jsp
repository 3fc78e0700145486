<%@ page contentType="text/html;charset=UTF-8" import="vkc.view.form.ClusterDocumentViewForm,vkc.db.entities.VKCDocument,vkc.util.DateUtils,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// a document of a cluster (ClusterDocumentViewAction, form clusterDocumentViewForm)
	ClusterDocumentViewForm form = (ClusterDocumentViewForm) session.getAttribute("clusterDocumentViewForm");
	VKCDocument doc = form.getDocument();
	String ctx = request.getContextPath();
%>
<html:html>
<head><title><bean:message key="browse.documents"/></title><vkc:cssInclude/></head>
<body>
<html:errors/>
<% if (doc == null) { %><p><bean:message key="browse.none"/></p><% } else {
	int docId = doc.getDocumentId().intValue();
	String self = ctx + "/clusterDocumentView.do?documentId=" + docId + "&amp;selectedId=" + docId;
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) { self += "&amp;showDocumentDetails=" + form.getShowDocumentDetails()[i]; }
%>
<h1><a name="doc<%= docId %>"></a><% if (doc.isNote()) { %><%= ResponseUtils.filter(doc.getTitle()) %><% } else { %><a href="<%= ctx + doc.getDisplayURI() %>" target="_blank"><%= ResponseUtils.filter(doc.getTitle()) %></a><% } %></h1>
<p><bean:message key="vkc.documentview.fileName"/>: <%= ResponseUtils.filter(doc.getName()) %><br>
<bean:message key="vkc.documentview.author"/>: <%= ResponseUtils.filter(doc.getAuthorName()) %><br>
<bean:message key="vkc.documentview.publisher"/>: <%= ResponseUtils.filter(doc.getPublisherName()) %><br>
<bean:message key="vkc.documentview.published"/>: <%= doc.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getPublished()) %></p>
<% if (form.getShowDocDetails(docId)) { %>
<p><bean:message key="vkc.documentview.keywords"/>: <%= ResponseUtils.filter(doc.getExternalKeywordsString()) %><br>
<bean:message key="vkc.documentview.description"/>: <%= ResponseUtils.filter(doc.getDescription()) %></p>
<p><a href="<%= self %>&amp;action.hide.document.details=1"><bean:message key="browse.details.hide"/></a></p>
<% } else { %>
<p><a href="<%= self %>&amp;action.show.document.details=1"><bean:message key="browse.details.show"/></a></p>
<% } %>
<% } %>
</body>
</html:html>
