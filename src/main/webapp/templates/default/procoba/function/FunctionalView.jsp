<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.procoba.function.FunctionalViewForm,vkc.util.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%-- a functional view or one of its subcategories, with its categories and documents (FunctionalViewAction, form functionalViewForm) --%>
<%
	FunctionalViewForm form = (FunctionalViewForm) session.getAttribute("functionalViewForm");
	String ctx = request.getContextPath();
	VKCCategory category = form.getCategory();
	Integer viewId = form.getFunctionalViewId();
	Integer folderId = form.getSubfolderId();
	String base = ctx + "/functionalView.do?functionalViewId=" + viewId + "&amp;subfolderId=" + folderId;
	StringBuffer details = new StringBuffer();
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) {
		details.append("&amp;showDocumentDetails=").append(form.getShowDocumentDetails()[i]);
	}
	String self = base + details;
%>
<html:html>
<head><title><bean:message key="functionview"/></title><vkc:cssInclude/></head>
<body>
<h1><% if (category != null) {
	List path = form.getCurrentFunctionalViewPath();
	for (int i = 0; i < path.size(); i++) {
		VKCCategoryPathNode node = (VKCCategoryPathNode) path.get(i);
%>/ <a href="<%= ctx %>/functionalView.do?functionalViewId=<%= viewId %>&amp;subfolderId=<%= node.getPathId() %>"><%= node.getPathName() %></a> <% } } else { %><bean:message key="functionview"/><% } %></h1>
<html:errors/>
<html:messages id="message" message="true"><p class="info"><bean:write name="message"/></p></html:messages>
<logic:present name="vkcinfo"><p class="info"><bean:define id="infoKey" name="vkcinfo" type="java.lang.String"/><bean:message key="<%= infoKey %>"/></p></logic:present>
<% if (category != null) { boolean root = form.isFunctionalViewRootCategory(); %>
<% if (category.getDescription() != null && category.getDescription().length() > 0) { %><p><%= category.getNl2BrDescription() %></p><% } %>
<p>
<a href="<%= ctx + form.getNewDocumentLink() %>"><bean:message key="browse.document.new"/></a> |
<a href="<%= ctx + form.getCreateCategoryLink() %>"><bean:message key="browse.category.create"/></a> |
<a href="<%= ctx + form.getEditCategoryLink() %>"><bean:message key="browse.category.edit"/></a> |
<a href="<%= ctx + form.getEditAclLink() %>"><bean:message key="browse.category.acl"/></a> |
<a href="<%= ctx + form.getDisplayAclLink() %>"><bean:message key="project.page.acl.display"/></a>
<% if (!root) { %>| <a href="<%= ctx + form.getDeleteCategoryLink() %>"><bean:message key="browse.category.delete"/></a><% } %>
</p>
<% if (!root) { %>
<html:form action="/functionalView">
<input type="hidden" name="functionalViewId" value="<%= viewId %>">
<input type="hidden" name="subfolderId" value="<%= folderId %>">
<p><html:submit property="action.back.to.parentsubfolder"><bean:message key="project.page.parentFolder"/></html:submit></p>
</html:form>
<% } %>

<h2><a name="categorysortbar"></a><bean:message key="browse.categories"/>
<a href="<%= self %>&amp;categorySortMode=1&amp;action.change.category.sortmode=1">&#9650;</a>
<a href="<%= self %>&amp;categorySortMode=2&amp;action.change.category.sortmode=1">&#9660;</a></h2>
<%
	List subs = form.getAccessibleSubCategories();
	if (subs.isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	}
	for (int i = 0; i < subs.size(); i++) {
		VKCSubCategory sub = (VKCSubCategory) subs.get(i);
%>
<% if (Boolean.FALSE.equals(sub.getAccessible())) { %><%= sub.getName() %><% } else { %><a href="<%= ctx %>/functionalView.do?functionalViewId=<%= viewId %>&amp;subfolderId=<%= sub.getSubCategoryId() %>"><%= sub.getName() %></a><% } %><br>
<% } %>

<h2><a name="documentsortbar"></a><bean:message key="browse.documents"/></h2>
<p><bean:message key="browse.sort"/>:
<bean:message key="browse.sort.title"/> <a href="<%= self %>&amp;documentSortMode=3&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=4&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.published"/> <a href="<%= self %>&amp;documentSortMode=1&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=2&amp;action.change.document.sortmode=1">&#9660;</a>
</p>
<%
	List docs = form.getAllFunctionalViewDocuments();
	if (docs.isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	}
	for (int i = 0; i < docs.size(); i++) {
		VKCDocument doc = (VKCDocument) docs.get(i);
		Integer docId = doc.getDocumentId();
		String docAction = self + "&amp;selectedId=" + docId + "&amp;";
		pageContext.setAttribute("document", doc);
		boolean real = folderId.equals(doc.getCategoryId());
		String sep = "";
%>
<p><a name="doc<%= docId %>"></a>
<% if (doc.isNote()) { %><b><%= doc.getTitle() %></b><% } else { %><vkc:displayDocumentLink target="_blank"><b><%= doc.getTitle() %></b></vkc:displayDocumentLink><% } %><br>
<% if (view.isAuthor()) { %><%= sep %><bean:message key="vkc.documentview.author"/>: <%= doc.getAuthorName() %><% sep = ", "; }
	if (view.isPublisher()) { %><%= sep %><bean:message key="vkc.documentview.publisher"/>: <%= doc.getPublisherName() %><% sep = ", "; }
	if (view.isPublished()) { %><%= sep %><bean:message key="vkc.documentview.published"/>: <%= doc.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getPublished()) %><% sep = ", "; }
	if (view.isVersionNo()) { %><%= sep %><bean:message key="vkc.documentview.versionNo"/>: <%= doc.getVersionNo() %><% sep = ", "; } %>
<%= form.getLockUserInfo(docId.toString()) %><br>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<a href="<%= docAction %>action.hide.document.details=1"><bean:message key="browse.details.hide"/></a>
<% } else { %>
<a href="<%= docAction %>action.show.document.details=1"><bean:message key="browse.details.show"/></a>
<% } %>
| <a href="<%= ctx + form.getShowDocumentVersionsLink() %>&amp;documentId=<%= docId %>&amp;categoryId=<%= folderId %>"><bean:message key="browse.versions"/></a>
<% if (real) { %>
| <a href="<%= ctx + form.getEditDocumentLink() %>&amp;documentId=<%= docId %>"><bean:message key="browse.document.edit"/></a>
| <a href="<%= ctx + form.getNewDocumentVersionLink() %>&amp;newDocumentPreDocId=<%= docId %>&amp;categoryId=<%= folderId %>"><bean:message key="browse.document.newversion"/></a>
| <a href="<%= docAction %>action.delete.document=1"><bean:message key="browse.document.delete"/></a>
<% } %>
</p>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<table>
<% if (view.isFileName()) { %><tr><td><bean:message key="vkc.documentview.fileName"/></td><td><%= doc.getName() %></td></tr><% } %>
<% if (view.isDescription()) { %><tr><td><bean:message key="vkc.documentview.description"/></td><td><%= doc.getNl2BrDescription() == null ? "" : doc.getNl2BrDescription() %></td></tr><% } %>
<% if (view.isKeywords()) { %><tr><td><bean:message key="vkc.documentview.keywords"/></td><td><%= doc.getKeywordsAsString() %></td></tr><% } %>
</table>
<% } %>
<% } %>
<% } %>
</body>
</html:html>
