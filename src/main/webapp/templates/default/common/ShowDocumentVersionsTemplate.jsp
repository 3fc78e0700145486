<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.view.form.ShowDocumentVersionsForm,vkc.util.DateUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the versions of a document (ShowDocumentVersionsAction, form showDocumentVersionsForm)
	ShowDocumentVersionsForm form = (ShowDocumentVersionsForm) session.getAttribute("showDocumentVersionsForm");
	String ctx = request.getContextPath();
	Collection versions = form.getDocuments() == null ? new ArrayList() : form.getDocuments();
	// DisplayServlet finds the category of older versions (which have none) in this session attribute
	session.setAttribute("collection.documents", versions);
	boolean manage = form.isManageDocumentVersions();
	StringBuffer state = new StringBuffer("documentId=" + form.getDocumentId() + "&categoryId=" + form.getCategoryId()
		+ "&sourcePageId=" + form.getSourcePageId());
	if (form.getTargetId() != null) { state.append("&targetId=").append(form.getTargetId()); }
	if (form.getSubTargetId() != null) { state.append("&subTargetId=").append(form.getSubTargetId()); }
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) {
		state.append("&showDocumentDetails=").append(form.getShowDocumentDetails()[i]);
	}
	String self = ctx + "/showDocumentVersions.do?" + state;
%>
<html:html>
<head><title><bean:message key="browse.versions"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.versions"/></h1>
<html:errors/>
<html:form action="/showDocumentVersions">
<html:hidden property="documentId"/>
<html:hidden property="categoryId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<% for (int i = 0; i < form.getShowDocumentDetails().length; i++) { %><input type="hidden" name="showDocumentDetails" value="<%= form.getShowDocumentDetails()[i] %>"><% } %>
<table>
<tr><th></th><th><bean:message key="vkc.documentview.versionNo"/></th><th><bean:message key="browse.document.title"/></th>
<th><bean:message key="vkc.documentview.published"/></th><th><bean:message key="vkc.documentview.publisher"/></th><th></th></tr>
<%
	Iterator it = versions.iterator();
	while (it.hasNext()) {
		VKCDocument doc = (VKCDocument) it.next();
		Integer docId = doc.getDocumentId();
%>
<tr><td><a name="doc<%= docId %>"></a><input type="checkbox" name="selectedDocuments" value="<%= docId %>"></td>
<td><%= doc.getVersionNo() %></td>
<td><% if (doc.isNote()) { %><%= doc.getTitle() %><% } else { %><a href="<%= ctx + doc.getDisplayURI() %>" target="_blank"><%= doc.getTitle() %></a><% } %></td>
<td><%= doc.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getPublished()) %></td>
<td><%= doc.getPublisherName() %></td>
<td><% if (form.getShowDocDetails(docId.intValue())) { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.hide.document.details=1"><bean:message key="browse.details.hide"/></a><%
	} else { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.show.document.details=1"><bean:message key="browse.details.show"/></a><% } %>
<% if (manage) { %> | <a href="<%= self %>&amp;deleteId=<%= docId %>&amp;action.delete.document.version=1"><bean:message key="browse.document.delete"/></a><% } %></td></tr>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<tr><td></td><td colspan="5">
<bean:message key="vkc.documentview.fileName"/>: <%= doc.getName() %><br>
<bean:message key="vkc.documentview.author"/>: <%= doc.getAuthorName() %><br>
<bean:message key="vkc.documentview.fileSize"/>: <%= doc.getDocSize() %><br>
<bean:message key="vkc.documentview.versionDescr"/>: <%= doc.getVersionDescr() == null ? "" : doc.getVersionDescr() %><br>
<bean:message key="vkc.documentview.description"/>: <%= doc.getNl2BrDescription() == null ? "" : doc.getNl2BrDescription() %></td></tr>
<% } %>
<% } %>
</table>
<p>
<% if (form.isComparable()) { %><html:submit property="action.compare.documents"><bean:message key="browse.versions.compare"/></html:submit><% } %>
<html:submit property="action.back"><bean:message key="browse.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
