<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.search.SearchResultEntry,vkc.search.form.SearchRelatedDocumentsForm,vkc.db.entities.VKCDocument,vkc.db.serializer.VKCDocumentSerializer,vkc.util.DateUtils,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	// the documents whose text is like that of a document (SearchRelatedDocumentsAction, form searchRelatedDocumentsForm)
	SearchRelatedDocumentsForm form = (SearchRelatedDocumentsForm) session.getAttribute("searchRelatedDocumentsForm");
	String ctx = request.getContextPath();
	VKCDocument original = VKCDocumentSerializer.retrieveDocument(form.getDocumentId());
	// the form is reset on each request: the links carry the document, the sort and the page along
	StringBuffer state = new StringBuffer("documentId=" + form.getDocumentId() + "&categoryId=" + form.getCategoryId()
		+ "&documentSortMode=" + form.getDocumentSortMode() + "&selectedNumberOfResultsPerPage=" + form.getSelectedNumberOfResultsPerPage()
		+ "&currentResultPageId=" + form.getCurrentResultPageId());
	for (int i = 0; i < form.getShowDocuments().length; i++) { state.append("&showDocuments=").append(form.getShowDocuments()[i]); }
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) { state.append("&showDocumentDetails=").append(form.getShowDocumentDetails()[i]); }
	String self = ResponseUtils.filter(ctx + "/searchRelatedDocuments.do?" + state);
	int[] sortModes = { 18, 17, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16 };
%>
<html:html>
<head><title><bean:message key="browse.document.related"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.document.related"/>: <%= original == null ? "" : ResponseUtils.filter(original.getTitle()) %></h1>
<html:errors/>
<html:form action="/searchRelatedDocuments">
<html:hidden property="documentId"/>
<html:hidden property="categoryId"/>
<% for (int i = 0; i < form.getShowDocuments().length; i++) { %><input type="hidden" name="showDocuments" value="<%= form.getShowDocuments()[i] %>"><% } %>
<% for (int i = 0; i < form.getShowDocumentDetails().length; i++) { %><input type="hidden" name="showDocumentDetails" value="<%= form.getShowDocumentDetails()[i] %>"><% } %>
<p><bean:message key="browse.sort"/> <html:select property="documentSortMode">
<% for (int i = 0; i < sortModes.length; i++) { %><html:option value="<%= String.valueOf(sortModes[i]) %>"><bean:message key='<%= sortModes[i] == 17 ? "vkc.search.sortResults.ascendingByScore" : sortModes[i] == 18 ? "vkc.search.sortResults.descendingByScore" : "browse.sortmode." + sortModes[i] %>'/></html:option><% } %>
</html:select>
<bean:message key="browse.results.perPage"/> <html:select property="selectedNumberOfResultsPerPage">
<html:option value="10">10</html:option><html:option value="20">20</html:option><html:option value="50">50</html:option><html:option value="100">100</html:option>
</html:select>
<html:submit><bean:message key="browse.results.show"/></html:submit>
<html:submit property="action.back"><bean:message key="browse.back"/></html:submit></p>

<h2><a name="results"></a><bean:message key="browse.results"/>: <bean:write name="searchRelatedDocumentsForm" property="hitsCount"/></h2>
<%
	List results = form.getResults();
	for (int i = 0; i < results.size(); i++) {
		SearchResultEntry entry = (SearchResultEntry) results.get(i);
		int docId = Integer.parseInt(entry.getDocumentId());
		VKCDocument doc = entry.getDocument();
		String sep = "";
%>
<p><a name="doc<%= docId %>"></a><%= form.getStartIndex().intValue() + i + 1 %>.
<% if (doc == null || doc.isNote()) { %><b><%= ResponseUtils.filter(entry.getTitle()) %></b><% } else { %><a href="<%= ctx + doc.getDisplayURI() %>" target="_blank"><b><%= ResponseUtils.filter(entry.getTitle()) %></b></a><% } %>
(<%= entry.getPercent() %> %)<br>
<% if (view.isAuthor()) { %><%= sep %><bean:message key="vkc.documentview.author"/>: <%= ResponseUtils.filter(entry.getAuthorName()) %><% sep = ", "; }
	if (view.isPublisher()) { %><%= sep %><bean:message key="vkc.documentview.publisher"/>: <%= ResponseUtils.filter(entry.getPublisherName()) %><% sep = ", "; }
	if (view.isPublished()) { %><%= sep %><bean:message key="vkc.documentview.published"/>: <%= entry.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(entry.getPublished()) %><% sep = ", "; }
	if (view.isFileFormat()) { %><%= sep %><bean:message key="vkc.documentview.fileFormat"/>: <%= ResponseUtils.filter(entry.getDocTypeName()) %><% sep = ", "; }
	if (view.isFileSize()) { %><%= sep %><bean:message key="vkc.documentview.fileSize"/>: <%= entry.getDocSize() == null ? "" : String.valueOf(Long.parseLong(entry.getDocSize())) %><% sep = ", "; } %><br>
<% if (doc != null) { %><a href="<%= ctx %>/showCategory.do?categoryId=<%= doc.getCategoryId() %>#doc<%= docId %>"><bean:message key="browse.document.category"/></a> |<% } %>
<% if (form.getShowDocDetails(docId)) { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.hide.document.details=1"><bean:message key="browse.details.hide"/></a>
<% } else { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.show.document.details=1"><bean:message key="browse.details.show"/></a><% } %> |
<% if (form.getShowDocs(docId)) { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.hide.documents=1"><bean:message key="browse.versions.hide"/></a>
<% } else { %><a href="<%= self %>&amp;selectedId=<%= docId %>&amp;action.show.documents=1"><bean:message key="browse.versions.show"/></a><% } %>
</p>
<% if (form.getShowDocDetails(docId)) { %>
<p><% if (view.isKeywords()) { %><bean:message key="vkc.documentview.keywords"/>: <%= entry.getKeywords() == null ? "" : ResponseUtils.filter(entry.getKeywords()) %><br><% } %>
<% if (view.isDescription()) { %><bean:message key="vkc.documentview.description"/>: <%= entry.getDescription() == null ? "" : ResponseUtils.filter(entry.getDescription()) %><% } %></p>
<% } %>
<% if (form.getShowDocs(docId) && doc != null) { %>
<ul><%
		Iterator versions = doc.getAllVersions().iterator();
		while (versions.hasNext()) {
			VKCDocument version = (VKCDocument) versions.next();
%><li><bean:message key="vkc.documentview.versionNo"/> <%= version.getVersionNo() %>: <a href="<%= ctx + version.getDisplayURI() %>" target="_blank"><%= ResponseUtils.filter(version.getTitle()) %></a></li>
<%		} %></ul>
<% } %>
<% } %>
<% if (form.getPageCount().intValue() > 1) { %>
<p><bean:message key="browse.results.page"/> <html:select property="currentResultPageId">
<% Integer[] pages = form.getPagesIndex(); for (int i = 0; i < pages.length; i++) { %><html:option value="<%= pages[i].toString() %>"><%= pages[i] %></html:option><% } %>
</html:select> / <bean:write name="searchRelatedDocumentsForm" property="pageCount"/>
<html:submit property="action.change.page"><bean:message key="browse.results.page.show"/></html:submit></p>
<% } %>
</html:form>
</body>
</html:html>
