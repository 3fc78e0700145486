<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.db.entities.VKCSubCategory,vkc.view.form.ShowCategoryForm,vkc.util.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	// the category with its subcategories and documents (ShowCategoryAction, form showCategoryForm)
	ShowCategoryForm form = (ShowCategoryForm) session.getAttribute("showCategoryForm");
	String ctx = request.getContextPath();
	VKCCategory category = form.getCategory();
	Integer catId = form.getCategoryId();
	// the shown versions and details go along with every request (the form is reset each time)
	StringBuffer state = new StringBuffer();
	for (int i = 0; i < form.getShowDocuments().length; i++) {
		state.append("&showDocuments=").append(form.getShowDocuments()[i]);
	}
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) {
		state.append("&showDocumentDetails=").append(form.getShowDocumentDetails()[i]);
	}
	String self = ctx + "/showCategory.do?categoryId=" + catId + state;
%>
<html:html>
<head><title><bean:message key="vkc.title"/></title><vkc:cssInclude/></head>
<body>
<h1><% if (category != null) {
	Iterator path = category.getAbsPathDescr().getPathNodes().iterator();
	while (path.hasNext()) {
		VKCCategoryPathNode node = (VKCCategoryPathNode) path.next();
%>/ <a href="<%= ctx %>/showCategory.do?categoryId=<%= node.getPathId() %>"><%= node.getPathName() %></a> <% } } %></h1>
<html:errors/>
<logic:present name="vkcinfo"><p class="info"><bean:define id="infoKey" name="vkcinfo" type="java.lang.String"/><bean:message key="<%= infoKey %>"/></p></logic:present>
<logic:present name="vkcmessage"><p class="info"><bean:write name="vkcmessage"/></p></logic:present>
<% if (category != null) { %>
<% if (category.getDescription() != null && category.getDescription().length() > 0) { %><p><%= category.getNl2BrDescription() %></p><% } %>
<% if (request.getParameter("openSearchCategoriesView") != null) { %>
<p><a href="<%= ctx %>/searchCategory.do?decodeSearchQuery=true<%= request.getParameter("searchCategoryId") == null ? "" : "&amp;categoryId=" + request.getParameter("searchCategoryId") %>&amp;searchQuery=<%= java.net.URLEncoder.encode(form.getEncodedSearchCategoryQuery(), "UTF-8") %>" target="_blank"><bean:message key="browse.searchCategory.results"/></a></p>
<% } %>
<p>
<a href="<%= ctx %>/createCategory.do?parentCategoryId=<%= catId %>&amp;sourcePageId=2"><bean:message key="browse.category.create"/></a> |
<a href="<%= ctx %>/newDocument.do?categoryId=<%= catId %>&amp;sourcePageId=2"><bean:message key="browse.document.new"/></a> |
<a href="<%= ctx %>/displayUrl.do?linkType=categoryLink&amp;objectId=<%= catId %>"><bean:message key="browse.link"/></a> |
<a href="<%= ctx %>/treeview.do"><bean:message key="browse.navigator"/></a>
</p>
<html:form action="/showCategory">
<html:hidden property="categoryId"/>
<input type="hidden" name="prevCategoryId" value="<%= catId %>">
<% for (int i = 0; i < form.getShowDocuments().length; i++) { %><input type="hidden" name="showDocuments" value="<%= form.getShowDocuments()[i] %>"><% } %>
<% for (int i = 0; i < form.getShowDocumentDetails().length; i++) { %><input type="hidden" name="showDocumentDetails" value="<%= form.getShowDocumentDetails()[i] %>"><% } %>
<p>
<html:submit property="action.refresh"><bean:message key="browse.refresh"/></html:submit>
<html:submit property="action.edit.category"><bean:message key="browse.category.edit"/></html:submit>
<html:submit property="action.edit.category.acl"><bean:message key="browse.category.acl"/></html:submit>
<html:submit property="action.delete.category"><bean:message key="browse.category.delete"/></html:submit>
<logic:equal name="showCategoryForm" property="categorySettings.showArchiveCategory" value="true">
<html:submit property="action.archive.category"><bean:message key="browse.category.archive"/></html:submit>
</logic:equal>
<logic:equal name="showCategoryForm" property="categorySettings.showClusterCategory" value="true">
<html:submit property="action.cluster.category"><bean:message key="browse.category.cluster"/></html:submit>
</logic:equal>
<html:submit property="action.register.category"><bean:message key="browse.category.register"/></html:submit>
<html:submit property="action.register.home-category"><bean:message key="browse.category.home.register"/></html:submit>
<html:submit property="action.category.go2home"><bean:message key="browse.category.home"/></html:submit>
<html:submit property="action.addtofavorites-category"><bean:message key="browse.favorites.add"/></html:submit>
</p>
<p>
<html:text property="searchFromHereText"/>
<input type="checkbox" name="searchFromHere" value="<%= catId %>"> <bean:message key="browse.search.here"/>
<html:submit property="action.search"><bean:message key="browse.search"/></html:submit>
<html:text property="searchCategoryName"/>
<html:submit property="action.search.category"><bean:message key="browse.search.category"/></html:submit>
</p>

<h2><a name="categorysortbar"></a><bean:message key="browse.categories"/>
<a href="<%= self %>&amp;categorySortMode=1&amp;action.change.category.sortmode=1">&#9650;</a>
<a href="<%= self %>&amp;categorySortMode=2&amp;action.change.category.sortmode=1">&#9660;</a></h2>
<%
	List subs = form.getAccessibleSubcategories();
	if (subs.isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	}
	for (int i = 0; i < subs.size(); i++) {
		VKCSubCategory sub = (VKCSubCategory) subs.get(i);
%>
<input type="checkbox" name="selectedCategoryIds" value="<%= sub.getSubCategoryId() %>">
<% if (Boolean.FALSE.equals(sub.getAccessible())) { %><%= sub.getName() %><% } else { %><a href="<%= ctx %>/showCategory.do?categoryId=<%= sub.getSubCategoryId() %>"><%= sub.getName() %></a><% } %><br>
<% } %>

<h2><a name="documentsortbar"></a><bean:message key="browse.documents"/></h2>
<p><bean:message key="browse.sort"/>:
<bean:message key="browse.sort.title"/> <a href="<%= self %>&amp;documentSortMode=3&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=4&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.author"/> <a href="<%= self %>&amp;documentSortMode=5&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=6&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.published"/> <a href="<%= self %>&amp;documentSortMode=1&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=2&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.creationDate"/> <a href="<%= self %>&amp;documentSortMode=15&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=16&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.fileSize"/> <a href="<%= self %>&amp;documentSortMode=7&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=8&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.fileFormat"/> <a href="<%= self %>&amp;documentSortMode=9&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=10&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.publisher"/> <a href="<%= self %>&amp;documentSortMode=13&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=14&amp;action.change.document.sortmode=1">&#9660;</a>
</p>
<p>
<html:submit property="action.show.all.documents"><bean:message key="browse.versions.show.all"/></html:submit>
<html:submit property="action.hide.all.documents"><bean:message key="browse.versions.hide.all"/></html:submit>
<html:submit property="action.show.all.document.details"><bean:message key="browse.details.show.all"/></html:submit>
<html:submit property="action.hide.all.document.details"><bean:message key="browse.details.hide.all"/></html:submit>
</p>
<%
	List[] lists = { form.getDocuments(), form.getVirtualDocuments(), form.getToBePublishedDocuments() };
	String[] heads = { null, "browse.documents.virtual", "browse.documents.tobepublished" };
	boolean showAscii = form.getCategorySettings().getShowDisplayAscii();
	for (int l = 0; l < lists.length; l++) {
		if (heads[l] != null && !lists[l].isEmpty()) {
%><h3><bean:message key="<%= heads[l] %>"/></h3><%
		} else if (l == 0 && lists[l].isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
		}
		for (int i = 0; i < lists[l].size(); i++) {
			VKCDocument doc = (VKCDocument) lists[l].get(i);
			Integer docId = doc.getDocumentId();
			String docAction = self + "&amp;documentId=" + docId + "&amp;selectedId=" + docId + "&amp;";
			pageContext.setAttribute("document", doc);
			String sep = "";
%>
<p><a name="doc<%= docId %>"></a>
<% if (l == 0) { %><input type="checkbox" name="selectedDocumentIds" value="<%= docId %>"><% } %>
<% if (doc.isNote()) { %><b><%= doc.getTitle() %></b><% } else { %><vkc:displayDocumentLink target="_blank"><b><%= doc.getTitle() %></b></vkc:displayDocumentLink><% } %>
<% if (showAscii && !doc.isNote() && !doc.isLink()) { %>[<a href="<%= ctx %>/displayascii<%= doc.getDisplayURI().substring("/display".length()) %>" target="_blank"><bean:message key="browse.document.text"/></a>]<% } %>
<br>
<% if (view.isAuthor()) { %><%= sep %><bean:message key="vkc.documentview.author"/>: <%= doc.getAuthorName() %><% sep = ", "; }
	if (view.isPublisher()) { %><%= sep %><bean:message key="vkc.documentview.publisher"/>: <a href="<%= ctx %>/displayUserInfo.do?userId=<%= doc.getPublisherId() %>"><%= doc.getPublisherName() %></a><% sep = ", "; }
	if (view.isPublished()) { %><%= sep %><bean:message key="vkc.documentview.published"/>: <%= doc.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getPublished()) %><% sep = ", "; }
	if (view.isFileFormat()) { %><%= sep %><bean:message key="vkc.documentview.fileFormat"/>: <%= doc.getDocumentType() == null ? "" : doc.getDocumentType().getExtension() %><% sep = ", "; }
	if (view.isFileSize()) { %><%= sep %><bean:message key="vkc.documentview.fileSize"/>: <%= doc.getDocSize() %><% sep = ", "; }
	if (view.isVersionNo()) { %><%= sep %><bean:message key="vkc.documentview.versionNo"/>: <%= doc.getVersionNo() %><% sep = ", "; }
	if (view.isAdditionalFormats()) { %><%= sep %><bean:message key="vkc.documentview.additionalFormats"/>:<%@ include file="common/documentFormats.jspf" %><% sep = ", "; } %>
<%= form.getLockUserInfo(docId.toString()) %>
<br>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<a href="<%= docAction %>action.hide.document.details=1"><bean:message key="browse.details.hide"/></a>
<% } else { %>
<a href="<%= docAction %>action.show.document.details=1"><bean:message key="browse.details.show"/></a>
<% } %>
<% if (form.getShowDocs(docId.intValue())) { %>
| <a href="<%= docAction %>action.hide.documents=1"><bean:message key="browse.versions.hide"/></a>
<% } else { %>
| <a href="<%= docAction %>action.show.documents=1"><bean:message key="browse.versions.show"/></a>
<% } %>
| <a href="<%= ctx %>/showDocumentVersions.do?documentId=<%= docId %>&amp;categoryId=<%= catId %>&amp;sourcePageId=2"><bean:message key="browse.versions"/></a>
<% if (l != 1) { %>
| <a href="<%= docAction %>action.change.document.property=1"><bean:message key="browse.document.edit"/></a>
| <a href="<%= docAction %>action.new.document.version=1"><bean:message key="browse.document.newversion"/></a>
| <a href="<%= docAction %>action.delete.document=1"><bean:message key="browse.document.delete"/></a>
<vkc:hasAdminPrivileges value="true">| <a href="<%= docAction %>action.change.document.publisher=1"><bean:message key="browse.document.publisher"/></a></vkc:hasAdminPrivileges>
<% } %>
| <a href="<%= docAction %>action.register.document=1"><bean:message key="browse.document.register"/></a>
| <a href="<%= docAction %>action.addtofavorites-document=1"><bean:message key="browse.favorites.add"/></a>
| <a href="<%= docAction %>action.search.related-documents=1"><bean:message key="browse.document.related"/></a>
| <a href="<%= ctx %>/displayUrl.do?linkType=documentLink&amp;objectId=<%= docId %>"><bean:message key="browse.link"/></a>
</p>
<% if (form.getShowDocs(docId.intValue())) { %>
<ul>
<%
			// DisplayServlet finds the category of older versions in this session attribute
			Collection allVersions = doc.getAllVersions();
			session.setAttribute("collection.documents", allVersions);
			Iterator versions = allVersions.iterator();
			while (versions.hasNext()) {
				VKCDocument version = (VKCDocument) versions.next();
%><li><bean:message key="vkc.documentview.versionNo"/> <%= version.getVersionNo() %>:
<a href="<%= ctx + version.getDisplayURI() %>" target="_blank"><%= version.getTitle() %></a>
(<%= version.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(version.getPublished()) %>)</li>
<%			} %>
</ul>
<% } %>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<table>
<% if (view.isFileName()) { %><tr><td><bean:message key="vkc.documentview.fileName"/></td><td><%= doc.getName() %></td></tr><% } %>
<% if (view.isDescription()) { %><tr><td><bean:message key="vkc.documentview.description"/></td><td><%= doc.getNl2BrDescription() == null ? "" : doc.getNl2BrDescription() %></td></tr><% } %>
<% if (view.isKeywords()) { %><tr><td><bean:message key="vkc.documentview.keywords"/></td><td><%= doc.getKeywordsAsString() %></td></tr><% } %>
<% if (view.isCreationDate()) { %><tr><td><bean:message key="vkc.documentview.creationDate"/></td><td><%= doc.getCreationDate() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getCreationDate()) %></td></tr><% } %>
<% if (view.isExpires()) { %><tr><td><bean:message key="vkc.documentview.expires"/></td><td><%= doc.getExpires() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getExpires()) %></td></tr><% } %>
<% if (view.isVersionDescr()) { %><tr><td><bean:message key="vkc.documentview.versionDescr"/></td><td><%= doc.getVersionDescr() == null ? "" : doc.getVersionDescr() %></td></tr><% } %>
<% if (view.isAccessCount()) { %><tr><td><bean:message key="vkc.documentview.accessCount"/></td><td><%= doc.getAccessCount() %></td></tr><% } %>
<% if (view.isLastAccessed()) { %><tr><td><bean:message key="vkc.documentview.lastAccessed"/></td><td><%= doc.getLastAccessed() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getLastAccessed()) %></td></tr><% } %>
<% if (view.isClassType()) { %><tr><td><bean:message key="vkc.documentview.classType"/></td><td><% if (doc.getDocumentClass() != null) { %><bean:message key="<%= doc.getDocumentClass().getNameKey() %>"/><% } %></td></tr><% } %>
<% if (view.isStatusType()) { %><tr><td><bean:message key="vkc.documentview.statusType"/></td><td><% if (doc.getDocumentStatus() != null) { %><bean:message key="<%= doc.getDocumentStatus().getDescriptionKey() %>"/><% } %></td></tr><% } %>
<% if (view.isVersionLabel()) { %><tr><td><bean:message key="vkc.documentview.versionLabel"/></td><td><%= doc.getVersionHigh() == null ? "" : doc.getVersionHigh() + "." + (doc.getVersionLow() == null ? "0" : doc.getVersionLow().toString()) %></td></tr><% } %>
<% if (view.isDynaAttributes()) { %><tr><td><bean:message key="vkc.documentview.dynaAttributes"/></td><td><%
		Iterator dynas = doc.getDynaAttributes().iterator();
		while (dynas.hasNext()) {
			VKCDynaAttribute dyna = (VKCDynaAttribute) dynas.next(); %><%= dyna.getName() %>: <%= dyna.getValue() == null ? "" : dyna.getValue() %><br><%
		} %></td></tr><% } %>
<% if (view.isAddAttributes()) { %><tr><td><bean:message key="vkc.documentview.addAttributes"/></td><td><%
		Iterator attributes = doc.getAddAttributes().iterator();
		while (attributes.hasNext()) {
			VKCAddAttribute attribute = (VKCAddAttribute) attributes.next(); %><%= attribute.getName() %>: <%= attribute.getValuestring() == null ? "" : attribute.getValuestring() %><br><%
		} %></td></tr><% } %>
</table>
<% } %>
<%
		}
	}
%>

<h2><bean:message key="browse.clipboard"/></h2>
<p>
<html:select property="clipboardAction">
<html:option value="noaction"><bean:message key="browse.clipboard.choose"/></html:option>
<html:option value="copy"><bean:message key="browse.clipboard.copy"/></html:option>
<html:option value="cut"><bean:message key="browse.clipboard.cut"/></html:option>
<html:option value="paste"><bean:message key="browse.clipboard.paste"/></html:option>
<html:option value="delete"><bean:message key="browse.clipboard.delete"/></html:option>
<logic:equal name="showCategoryForm" property="categorySettings.projectManagementEnabled" value="true">
<html:option value="pasteAsProject"><bean:message key="browse.clipboard.pasteAsProject"/></html:option>
</logic:equal>
</html:select>
<html:submit property="action.clipboard"><bean:message key="browse.clipboard.execute"/></html:submit>
<logic:present name="clipboard" scope="session"><bean:message key="browse.clipboard.full"/></logic:present>
</p>
</html:form>
<% } %>
</body>
</html:html>
