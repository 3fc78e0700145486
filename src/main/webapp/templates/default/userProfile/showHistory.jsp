<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%@ page import="java.util.Iterator, java.util.Collection, vkc.db.entities.VKCDocument, vkc.db.entities.VKCUserDocHistory, vkc.profile.form.ShowHistoryForm" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	ShowHistoryForm form = (ShowHistoryForm) session.getAttribute("showHistoryForm");
	String ctx = request.getContextPath();
	// the documents whose summary or details are shown stay so across the links and buttons
	StringBuffer state = new StringBuffer();
	StringBuffer hidden = new StringBuffer();
	for (int i = 0; i < form.getShowDocuments().length; i++) {
		state.append("showDocuments=").append(form.getShowDocuments()[i]).append("&amp;");
		hidden.append("<input type=\"hidden\" name=\"showDocuments\" value=\"").append(form.getShowDocuments()[i]).append("\">");
	}
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) {
		state.append("showDocumentDetails=").append(form.getShowDocumentDetails()[i]).append("&amp;");
		hidden.append("<input type=\"hidden\" name=\"showDocumentDetails\" value=\"").append(form.getShowDocumentDetails()[i]).append("\">");
	}
	String listUrl = ctx + "/showHistory.do?" + state;
	Collection history = form.getDocuments();
	java.text.SimpleDateFormat accessDate = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm");
%>
<html:html>
<head><title><bean:message key="vkc.tab.history"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.tab.history"/></h1>
<html:errors/>
<html:form action="/showHistory">
<%= hidden %>
<% if (history == null || history.isEmpty()) { %>
<p><bean:message key="vkc.profile.history.none"/></p>
<% } else { %>
<table>
<tr><th><bean:message key="vkc.documentview.lastAccessed"/></th><th><bean:message key="vkc.document"/></th></tr>
<%	for (Iterator it = history.iterator(); it.hasNext();) {
		VKCUserDocHistory entry = (VKCUserDocHistory) it.next();
		VKCDocument doc = entry.getDocument();
		if (doc == null) {
			continue;
		}
		boolean showSummary = form.getShowDocs(doc.getDocumentId().intValue());
		boolean showDetails = form.getShowDocDetails(doc.getDocumentId().intValue());
%>
<tr><td><%= entry.getLastAccessed() == null ? "" : accessDate.format(entry.getLastAccessed()) %></td><td>
<%@ include file="documentEntry.jspf" %>
</td></tr>
<%	} %>
</table>
<html:submit property="action.delete.history"><bean:message key="vkc.profile.history.delete"/></html:submit>
<% } %>
</html:form>
</body>
</html:html>
