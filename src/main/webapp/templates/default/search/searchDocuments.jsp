<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,java.net.URLEncoder,vkc.search.SearchResultEntry,vkc.search.form.SearchDocumentsForm,vkc.db.entities.*,vkc.util.DateUtils,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	// the search form and its results (SearchDocumentsAction, form searchDocumentsForm)
	SearchDocumentsForm form = (SearchDocumentsForm) session.getAttribute("searchDocumentsForm");
	String ctx = request.getContextPath();
	// the form is reset on each request: the links of the results carry the search along
	String[][] fields = {
		{"searchInAnyField", form.getSearchInAnyField()}, {"searchInFullText", form.getSearchInFullText()},
		{"searchForTitle", form.getSearchForTitle()}, {"searchForAuthor", form.getSearchForAuthor()},
		{"searchForPublisher", form.getSearchForPublisher()}, {"searchForKeywords", form.getSearchForKeywords()},
		{"searchForDescription", form.getSearchForDescription()}, {"searchForFilename", form.getSearchForFilename()},
		{"searchForDynaAttributeNames", form.getSearchForDynaAttributeNames()},
		{"searchForDynaAttributeValues", form.getSearchForDynaAttributeValues()},
		{"searchForCreationDateFrom", form.getSearchForCreationDateFrom()},
		{"searchForCreationDateUntil", form.getSearchForCreationDateUntil()},
		{"validFrom", form.getValidFrom()}, {"validUntil", form.getValidUntil()},
		{"selectedDocClassId", form.getSelectedDocClassId()}, {"selectedDocStatusId", form.getSelectedDocStatusId()},
		{"selectedSearchResultLimitation", form.getSelectedSearchResultLimitation()},
		{"selectedCategoryId", form.getSelectedCategoryId()}, {"selectedSortResults", form.getSelectedSortResults()},
		{"selectedNumberOfResultsPerPage", form.getSelectedNumberOfResultsPerPage()},
		{"currentResultPageId", form.getCurrentResultPageId().toString()} };
	StringBuffer state = new StringBuffer();
	for (int i = 0; i < fields.length; i++) {
		state.append(i == 0 ? "" : "&").append(fields[i][0]).append('=').append(URLEncoder.encode(fields[i][1] == null ? "" : fields[i][1], "UTF-8"));
	}
	Iterator attrKeys = form.getAddDocAttributeKeys().iterator();
	while (attrKeys.hasNext()) {
		String key = (String) attrKeys.next();
		Object value = form.getAddDocAttrValue(key);
		state.append("&addDocAttrValue(").append(key).append(")=").append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
	}
	for (int i = 0; i < form.getShowDocuments().length; i++) { state.append("&showDocuments=").append(form.getShowDocuments()[i]); }
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) { state.append("&showDocumentDetails=").append(form.getShowDocumentDetails()[i]); }
	String self = ResponseUtils.filter(ctx + "/searchDocuments.do?" + state);
%>
<html:html>
<head><title><bean:message key="vkc.tab.advancedsearch"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.tab.advancedsearch"/></h1>
<html:errors/>
<html:form action="/searchDocuments">
<% for (int i = 0; i < form.getShowDocuments().length; i++) { %><input type="hidden" name="showDocuments" value="<%= form.getShowDocuments()[i] %>"><% } %>
<% for (int i = 0; i < form.getShowDocumentDetails().length; i++) { %><input type="hidden" name="showDocumentDetails" value="<%= form.getShowDocumentDetails()[i] %>"><% } %>
<table>
<tr><td><bean:message key="vkc.search.searchInAnyField"/></td><td><html:text property="searchInAnyField" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchInFullText"/></td><td><html:text property="searchInFullText" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForTitle"/></td><td><html:text property="searchForTitle" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForAuthor"/></td><td><html:text property="searchForAuthor" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForPublisher"/></td><td><html:text property="searchForPublisher" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForKeywords"/></td><td><html:text property="searchForKeywords" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForDescription"/></td><td><html:text property="searchForDescription" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForFilename"/></td><td><html:text property="searchForFilename" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForDynaAttributeNames"/></td><td><html:text property="searchForDynaAttributeNames" size="50"/></td></tr>
<tr><td><bean:message key="vkc.search.searchForDynaAttributeValues"/></td><td><html:text property="searchForDynaAttributeValues" size="50"/></td></tr>
<%
	attrKeys = form.getAddDocAttributeKeys().iterator();
	while (attrKeys.hasNext()) {
		String key = (String) attrKeys.next();
		Object value = form.getAddDocAttrValue(key);
%><tr><td><%= ResponseUtils.filter(form.getAttributeKeyName(key)) %></td><td><input type="text" name="addDocAttrValue(<%= key %>)" value="<%= value == null ? "" : ResponseUtils.filter(value.toString()) %>" size="50"></td></tr>
<%	} %>
<tr><td><bean:message key="vkc.search.creationdate"/></td><td><bean:message key="vkc.search.from"/> <html:text property="searchForCreationDateFrom"/>
<bean:message key="vkc.search.until"/> <html:text property="searchForCreationDateUntil"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.documentview.published"/></td><td><bean:message key="vkc.search.from"/> <html:text property="validFrom"/>
<bean:message key="vkc.search.until"/> <html:text property="validUntil"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.search.document.class"/></td><td><html:select property="selectedDocClassId">
<html:option value="-1"><bean:message key="vkc.search.docClassId.all"/></html:option>
<%
	Iterator classes = form.getDocumentClasses().iterator();
	while (classes.hasNext()) {
		VKCDocumentClass docClass = (VKCDocumentClass) classes.next();
%><html:option value="<%= docClass.getDocClassId().toString() %>"><bean:message key="<%= docClass.getNameKey() %>"/></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.search.document.status"/></td><td><html:select property="selectedDocStatusId">
<html:option value="-1"><bean:message key="vkc.search.docStatusId.all"/></html:option>
<%
	Iterator stati = form.getDocumentStatus().iterator();
	while (stati.hasNext()) {
		VKCDocumentStatus status = (VKCDocumentStatus) stati.next();
%><html:option value="<%= status.getStatus().toString() %>"><bean:message key="<%= status.getDescriptionKey() %>"/></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.search.searchResultLimitation"/></td><td><html:select property="selectedSearchResultLimitation">
<html:option value="*"><bean:message key="vkc.search.searchResultLimitation.noLimitation"/></html:option>
<%
	Iterator types = form.getDocumentTypes().iterator();
	while (types.hasNext()) {
		VKCDocumentType type = (VKCDocumentType) types.next();
%><html:option value="<%= type.getExtension() %>"><%= ResponseUtils.filter(type.getExtension()) %></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.category"/></td><td><html:text property="selectedCategoryId" size="5"/> <a href="#" onclick="window.open('<%= ctx %>/explorerTreeView.do?varId=selectedCategoryId', 'categoryTree', 'width=350,height=500,scrollbars=yes'); return false;"><bean:message key="browse.navigator"/></a> <%= ResponseUtils.filter(form.getCategoryPath()) %>
<html:submit property="action.change.category"><bean:message key="browse.refresh"/></html:submit></td></tr>
<tr><td><bean:message key="vkc.search.sortResults"/></td><td><html:select property="selectedSortResults">
<% for (int i = 0; i <= 9; i++) { %><html:option value="<%= String.valueOf(i) %>"><bean:message key='<%= "vkc.profile.searchsort." + i %>'/></html:option><% } %>
</html:select></td></tr>
<tr><td><bean:message key="browse.results.perPage"/></td><td><html:select property="selectedNumberOfResultsPerPage">
<html:option value="5">5</html:option><html:option value="10">10</html:option><html:option value="20">20</html:option><html:option value="50">50</html:option>
</html:select></td></tr>
</table>
<p><html:submit property="action.searchDocuments.do"><bean:message key="browse.search"/></html:submit>
<% if (!form.getUser().isGuestUser()) { %><html:submit property="action.register.query"><bean:message key="search.register"/></html:submit><% } %></p>

<% if (form.isSearching()) { %>
<h2><a name="results"></a><bean:message key="browse.results"/>: <bean:write name="searchDocumentsForm" property="hitsCount"/></h2>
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
</html:select> / <bean:write name="searchDocumentsForm" property="pageCount"/>
<html:submit property="action.change.page"><bean:message key="browse.results.page.show"/></html:submit></p>
<% } %>
<% } %>
</html:form>
</body>
</html:html>
