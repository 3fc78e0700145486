<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.search.SearchResultEntry,vkc.db.entities.VKCDocument,vkc.view.form.ShowBestsellerForm,vkc.util.DateUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	// the documents read most often (ShowBestsellerAction, form showBestsellerForm)
	ShowBestsellerForm form = (ShowBestsellerForm) session.getAttribute("showBestsellerForm");
	String ctx = request.getContextPath();
	// the filter goes along with every request (the form is reset each time)
	StringBuffer state = new StringBuffer("selectedCategoryId=" + form.getSelectedCategoryId()
		+ "&validFrom=" + form.getValidFrom() + "&validUntil=" + form.getValidUntil()
		+ "&accessedFrom=" + form.getAccessedFrom() + "&accessedUntil=" + form.getAccessedUntil()
		+ "&selectedNumberOfResultsPerPage=" + form.getSelectedNumberOfResultsPerPage()
		+ "&documentSortMode=" + form.getDocumentSortMode() + "&currentResultPageId=" + form.getCurrentResultPageId());
	for (int i = 0; i < form.getShowDocuments().length; i++) { state.append("&showDocuments=").append(form.getShowDocuments()[i]); }
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) { state.append("&showDocumentDetails=").append(form.getShowDocumentDetails()[i]); }
	String self = ctx + "/showBestseller.do?" + state;
	int[] sortModes = { 11, 12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16 };
%>
<html:html>
<head><title><bean:message key="vkc.tab.bestseller"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.tab.bestseller"/></h1>
<html:errors/>
<html:form action="/showBestseller">
<% for (int i = 0; i < form.getShowDocuments().length; i++) { %><input type="hidden" name="showDocuments" value="<%= form.getShowDocuments()[i] %>"><% } %>
<% for (int i = 0; i < form.getShowDocumentDetails().length; i++) { %><input type="hidden" name="showDocumentDetails" value="<%= form.getShowDocumentDetails()[i] %>"><% } %>
<table>
<tr><td><bean:message key="vkc.category"/></td><td><html:text property="selectedCategoryId" size="5"/> <a href="#" onclick="window.open('<%= ctx %>/explorerTreeView.do?varId=selectedCategoryId', 'categoryTree', 'width=350,height=500,scrollbars=yes'); return false;"><bean:message key="browse.navigator"/></a> <bean:write name="showBestsellerForm" property="categoryPath" filter="false"/>
<html:submit property="action.change.category"><bean:message key="browse.refresh"/></html:submit></td></tr>
<tr><td><bean:message key="vkc.documentview.published"/></td><td><bean:message key="vkc.search.from"/> <html:text property="validFrom"/> <bean:message key="vkc.search.until"/> <html:text property="validUntil"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.documentview.lastAccessed"/></td><td><bean:message key="vkc.search.from"/> <html:text property="accessedFrom"/> <bean:message key="vkc.search.until"/> <html:text property="accessedUntil"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="browse.sort"/></td><td><html:select property="documentSortMode">
<% for (int i = 0; i < sortModes.length; i++) { %><html:option value="<%= String.valueOf(sortModes[i]) %>"><bean:message key='<%= "browse.sortmode." + sortModes[i] %>'/></html:option><% } %>
</html:select></td></tr>
<tr><td><bean:message key="browse.results.perPage"/></td><td><html:select property="selectedNumberOfResultsPerPage">
<html:option value="10">10</html:option><html:option value="20">20</html:option><html:option value="50">50</html:option><html:option value="100">100</html:option>
</html:select></td></tr>
</table>
<p><html:submit property="action.reload.documents"><bean:message key="browse.results.show"/></html:submit></p>

<h2><a name="results"></a><bean:message key="browse.results"/>: <bean:write name="showBestsellerForm" property="hitsCount"/></h2>
<%
	List results = form.getResults();
	for (int i = 0; i < results.size(); i++) {
		SearchResultEntry entry = (SearchResultEntry) results.get(i);
		int docId = Integer.parseInt(entry.getDocumentId());
		VKCDocument doc = entry.getDocument();
		String sep = "";
%>
<p><a name="doc<%= docId %>"></a><%= form.getStartIndex().intValue() + i + 1 %>.
<% if (doc == null || doc.isNote()) { %><b><%= entry.getTitle() %></b><% } else { %><a href="<%= ctx + doc.getDisplayURI() %>" target="_blank"><b><%= entry.getTitle() %></b></a><% } %><br>
<% if (view.isAuthor()) { %><%= sep %><bean:message key="vkc.documentview.author"/>: <%= entry.getAuthorName() %><% sep = ", "; }
	if (view.isPublisher()) { %><%= sep %><bean:message key="vkc.documentview.publisher"/>: <%= entry.getPublisherName() %><% sep = ", "; }
	if (view.isPublished()) { %><%= sep %><bean:message key="vkc.documentview.published"/>: <%= entry.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(entry.getPublished()) %><% sep = ", "; }
	if (view.isFileFormat()) { %><%= sep %><bean:message key="vkc.documentview.fileFormat"/>: <%= entry.getDocTypeName() %><% sep = ", "; }
	if (view.isFileSize()) { %><%= sep %><bean:message key="vkc.documentview.fileSize"/>: <%= entry.getDocSize() == null ? "" : String.valueOf(Long.parseLong(entry.getDocSize())) %><% sep = ", "; }
	if (view.isAccessCount()) { %><%= sep %><bean:message key="vkc.documentview.accessCount"/>: <%= doc == null ? "" : String.valueOf(doc.getAccessCount()) %><% sep = ", "; }
	if (view.isFileName()) { %><%= sep %><bean:message key="vkc.documentview.fileName"/>: <%= entry.getName() %><% sep = ", "; }
	if (view.isVersionNo()) { %><%= sep %><bean:message key="vkc.documentview.versionNo"/>: <%= entry.getVersionNo() %><% sep = ", "; }
	if (view.isAdditionalFormats() && doc != null) { %><%= sep %><bean:message key="vkc.documentview.additionalFormats"/>:<%@ include file="documentFormats.jspf" %><% sep = ", "; } %><br>
<% if (doc != null) { %><a href="<%= ctx %>/showCategory.do?categoryId=<%= doc.getCategoryId() %>#doc<%= docId %>"><bean:message key="browse.document.category"/></a> |<% } %>
<% if (form.getShowDocDetails(docId)) { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.hide.document.details=1"><bean:message key="browse.details.hide"/></a>
<% } else { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.show.document.details=1"><bean:message key="browse.details.show"/></a><% } %> |
<% if (form.getShowDocs(docId)) { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.hide.documents=1"><bean:message key="browse.versions.hide"/></a>
<% } else { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.show.documents=1"><bean:message key="browse.versions.show"/></a><% } %>
</p>
<% if (form.getShowDocDetails(docId)) { %>
<p><% if (view.isKeywords()) { %><bean:message key="vkc.documentview.keywords"/>: <%= entry.getKeywords() == null ? "" : entry.getKeywords() %><br><% } %>
<% if (view.isDescription()) { %><bean:message key="vkc.documentview.description"/>: <%= entry.getDescription() == null ? "" : entry.getDescription() %><% } %></p>
<% } %>
<% if (form.getShowDocs(docId) && doc != null) { %>
<ul><%
		Collection allVersions = doc.getAllVersions();
		session.setAttribute("collection.documents", allVersions);
		Iterator versions = allVersions.iterator();
		while (versions.hasNext()) {
			VKCDocument version = (VKCDocument) versions.next();
%><li><bean:message key="vkc.documentview.versionNo"/> <%= version.getVersionNo() %>: <a href="<%= ctx + version.getDisplayURI() %>" target="_blank"><%= version.getTitle() %></a></li>
<%		} %></ul>
<% } %>
<% } %>
<% if (form.getPageCount().intValue() > 1) { %>
<p><bean:message key="browse.results.page"/> <html:select property="currentResultPageId">
<% Integer[] pages = form.getPagesIndex(); for (int i = 0; i < pages.length; i++) { %><html:option value="<%= pages[i].toString() %>"><%= pages[i] %></html:option><% } %>
</html:select> / <bean:write name="showBestsellerForm" property="pageCount"/>
<html:submit property="action.change.page"><bean:message key="browse.results.page.show"/></html:submit></p>
<% } %>
</html:form>
</body>
</html:html>
