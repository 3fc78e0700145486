<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.administration.form.TrashViewForm,vkc.util.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the deleted categories and documents (TrashViewAction, form trashViewForm)
	TrashViewForm form = (TrashViewForm) session.getAttribute("trashViewForm");
	String ctx = request.getContextPath();
	VKCCategory category = form.getCategory();
%>
<html:html>
<head><title><bean:message key="vkc.tab.trash"/></title><vkc:cssInclude/></head>
<body>
<h1><% Iterator path = category.getAbsPathDescr().getPathNodes().iterator();
	while (path.hasNext()) {
		VKCCategoryPathNode node = (VKCCategoryPathNode) path.next();
		if (node.isInTrash()) {
%>/ <a href="<%= ctx %>/showTrash.do?categoryId=<%= node.getPathId() %>"><%= node.getPathName() %></a> <% } } %></h1>
<html:errors/>
<html:form action="/showTrash">
<html:hidden property="categoryId"/>
<% if (form.isEmpty()) { %><p><bean:message key="browse.trash.empty"/></p><% } %>
<%
	List subs = form.getAccessibleSubcategories();
	for (int i = 0; i < subs.size(); i++) {
		VKCSubCategory sub = (VKCSubCategory) subs.get(i);
%>
<input type="checkbox" name="selectedCategoryIds" value="<%= sub.getSubCategoryId() %>">
<a href="<%= ctx %>/showTrash.do?categoryId=<%= sub.getSubCategoryId() %>"><%= sub.getName() %></a><br>
<% } %>
<%
	List docs = form.getDocuments();
	for (int i = 0; i < docs.size(); i++) {
		VKCDocument doc = (VKCDocument) docs.get(i);
		pageContext.setAttribute("document", doc);
%>
<input type="checkbox" name="selectedDocumentIds" value="<%= doc.getDocumentId() %>">
<% if (doc.isNote()) { %><%= doc.getTitle() %><% } else { %><vkc:displayDocumentLink target="_blank"><%= doc.getTitle() %></vkc:displayDocumentLink><% } %>
(<%= doc.getPublisherName() %>, <%= doc.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getPublished()) %>)<br>
<% } %>
<p>
<html:select property="trashAction">
<html:option value="noaction"><bean:message key="browse.clipboard.choose"/></html:option>
<html:option value="move2Clipboard"><bean:message key="browse.trash.move2Clipboard"/></html:option>
<html:option value="deleteDefinitely"><bean:message key="browse.trash.deleteDefinitely"/></html:option>
</html:select>
<html:submit property="action.trash"><bean:message key="browse.clipboard.execute"/></html:submit>
</p>
</html:form>
</body>
</html:html>
