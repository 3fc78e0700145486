<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.messenger.form.EditMessengerForm,vkc.db.entities.VKCSearchQuery,vkc.view.bean.RegisteredCategory,vkc.view.bean.RegisteredDocument,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the notifications of the user: subscribed categories and documents, keywords and saved
	// searches (EditMessengerAction, form editMessengerForm); edit mode EDITMESSENGER or SEARCHQUERY
	EditMessengerForm form = (EditMessengerForm) session.getAttribute("editMessengerForm");
	boolean queryMode = EditMessengerForm.EDITMODE_SEARCHQUERY.equals(form.getEditMode());
	HashMap categories = form.getUser().getRegisteredCategories();
	HashMap documents = form.getUser().getRegisteredDocuments();
	List selectedCategories = Arrays.asList(form.getSelectedCategoryIds());
	List selectedSubDirs = Arrays.asList(form.getSelectedSubDirIds());
	List selectedDocuments = Arrays.asList(form.getSelectedDocumentIds());
	List selectedQueries = Arrays.asList(form.getSelectedQueryIds());
	String[] periods = { "15", "30", "60", "240", "720", "1440", "10080" };
%>
<html:html>
<head><title><bean:message key="vkc.tab.messenger"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.tab.messenger"/></h1>
<html:errors/>
<%-- e.g. "saved" when the search tab has just saved a search (SearchDocumentsAction) --%>
<logic:present name="vkcinfo"><p class="info"><bean:define id="infoKey" name="vkcinfo" type="java.lang.String"/><bean:message key="<%= infoKey %>"/></p></logic:present>
<html:form action="/editMessenger">
<html:hidden property="uniqueId"/>
<% if (queryMode) { %>
<%-- the settings go along while a search query is edited (the form is reset on each request) --%>
<% if (form.isMessagingEnabled()) { %><input type="hidden" name="messagingEnabled" value="on"><% } %>
<html:hidden property="selectedMessagingTimePeriod"/>
<html:hidden property="keywordsString"/>
<% for (int i = 0; i < form.getSelectedCategoryIds().length; i++) { %><input type="hidden" name="selectedCategoryIds" value="<%= form.getSelectedCategoryIds()[i] %>"><% } %>
<% for (int i = 0; i < form.getSelectedSubDirIds().length; i++) { %><input type="hidden" name="selectedSubDirIds" value="<%= form.getSelectedSubDirIds()[i] %>"><% } %>
<% for (int i = 0; i < form.getSelectedDocumentIds().length; i++) {
	Integer docId = form.getSelectedDocumentIds()[i];
	Object threshold = form.getDynaValue("thresholdId_" + docId); %>
<input type="hidden" name="selectedDocumentIds" value="<%= docId %>">
<input type="hidden" name="dynaValue(thresholdId_<%= docId %>)" value="<%= threshold == null ? "" : ResponseUtils.filter(threshold.toString()) %>">
<% } %>
<% for (int i = 0; i < form.getQueryIds().length; i++) {
	Integer queryId = form.getQueryIds()[i];
	Object query = form.getDynaValue("queryId_" + queryId); %>
<input type="hidden" name="queryIds" value="<%= queryId %>">
<input type="hidden" name="dynaValue(queryId_<%= queryId %>)" value="<%= query == null ? "" : ResponseUtils.filter(query.toString()) %>">
<% } %>
<% for (int i = 0; i < form.getSelectedQueryIds().length; i++) { %><input type="hidden" name="selectedQueryIds" value="<%= form.getSelectedQueryIds()[i] %>"><% } %>
<html:hidden property="query.queryId"/>
<%@ include file="../admin/searchQueryEditor.jspf" %>
<% } else { %>
<p><html:checkbox property="messagingEnabled"/> <bean:message key="messenger.enabled"/></p>
<p><bean:message key="messenger.period"/> <html:select property="selectedMessagingTimePeriod">
<% for (int i = 0; i < periods.length; i++) { %><html:option value="<%= periods[i] %>"><%= periods[i] %></html:option><% } %>
</html:select> <bean:message key="messenger.minutes"/></p>

<h2><bean:message key="browse.categories"/></h2>
<% if (categories.isEmpty()) { %><p><bean:message key="browse.none"/></p><% } else { %>
<table>
<tr><th><bean:message key="browse.register"/></th><th><bean:message key="messenger.subcategories"/></th><th><bean:message key="vkc.category"/></th></tr>
<%
	Iterator catIds = categories.keySet().iterator();
	while (catIds.hasNext()) {
		Integer catId = (Integer) catIds.next();
		RegisteredCategory category = (RegisteredCategory) categories.get(catId);
%><tr><td><input type="checkbox" name="selectedCategoryIds" value="<%= catId %>"<%= selectedCategories.contains(catId) ? " checked" : "" %>></td>
<td><input type="checkbox" name="selectedSubDirIds" value="<%= catId %>"<%= selectedSubDirs.contains(catId) ? " checked" : "" %>></td>
<td><a href="<%= request.getContextPath() %>/showCategory.do?categoryId=<%= catId %>"><%= ResponseUtils.filter(category.getName()) %></a></td></tr>
<%	} %>
</table>
<% } %>

<h2><bean:message key="browse.documents"/></h2>
<% if (documents.isEmpty()) { %><p><bean:message key="browse.none"/></p><% } else { %>
<table>
<tr><th><bean:message key="browse.register"/></th><th><bean:message key="messenger.threshold"/></th><th><bean:message key="browse.document.title"/></th></tr>
<%
	Iterator docIds = documents.keySet().iterator();
	while (docIds.hasNext()) {
		Integer docId = (Integer) docIds.next();
		RegisteredDocument document = (RegisteredDocument) documents.get(docId);
		Object threshold = form.getDynaValue("thresholdId_" + docId);
%><tr><td><input type="checkbox" name="selectedDocumentIds" value="<%= docId %>"<%= selectedDocuments.contains(docId) ? " checked" : "" %>></td>
<td><input type="text" name="dynaValue(thresholdId_<%= docId %>)" value="<%= threshold == null ? "" : ResponseUtils.filter(threshold.toString()) %>" size="4"></td>
<td><a href="<%= request.getContextPath() %>/showCategory.do?categoryId=<%= document.getCategoryId() %>#doc<%= docId %>"><%= ResponseUtils.filter(document.getTitle()) %></a></td></tr>
<%	} %>
</table>
<% } %>

<h2><bean:message key="vkc.documentview.keywords"/></h2>
<p><bean:message key="messenger.keywords"/><br><html:textarea property="keywordsString" rows="5" cols="40"/></p>

<h2><bean:message key="messenger.queries"/></h2>
<%
	List queries = form.getRegisteredQueries();
	if (queries.isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	} else {
%><table>
<tr><th><bean:message key="browse.register"/></th><th><bean:message key="messenger.select"/></th><th><bean:message key="vkc.search.searchFor"/></th></tr>
<%
		for (int i = 0; i < queries.size(); i++) {
			VKCSearchQuery query = (VKCSearchQuery) queries.get(i);
			Integer queryId = query.getQueryId();
			Object value = form.getDynaValue("queryId_" + queryId);
%><tr><td><input type="hidden" name="queryIds" value="<%= queryId %>">
<input type="hidden" name="dynaValue(queryId_<%= queryId %>)" value="<%= value == null ? "" : ResponseUtils.filter(value.toString()) %>">
<input type="checkbox" name="selectedQueryIds" value="<%= queryId %>"<%= selectedQueries.contains(queryId) ? " checked" : "" %>></td>
<td><input type="radio" name="selectedId" value="<%= queryId %>"></td>
<td><%= query.getLocalizedHTMLString(form.getResources(), form.getLocale(), true, true) %></td></tr>
<%		} %>
</table>
<% } %>
<p><html:submit property="action.create.searchquery"><bean:message key="messenger.query.new"/></html:submit>
<% if (!queries.isEmpty()) { %><html:submit property="action.edit.searchquery"><bean:message key="browse.searchquery.edit"/></html:submit><% } %></p>

<p><html:submit property="action.save.messenger"><bean:message key="browse.save"/></html:submit></p>
<% } %>
</html:form>
</body>
</html:html>
