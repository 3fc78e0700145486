<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%@ page import="java.util.List, vkc.db.entities.VKCDocument, vkc.profile.form.UserExpiredDocumentsForm" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	UserExpiredDocumentsForm form = (UserExpiredDocumentsForm) session.getAttribute("userExpiredDocumentsForm");
	String ctx = request.getContextPath();
	String action = ctx + "/userExpiredDocuments.do";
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
	String listUrl = action + "?" + state;
	List documents = form.getExpiredDocuments();
%>
<html:html>
<head><title><bean:message key="vkc.profile.expiredDocuments"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.profile.expiredDocuments"/></h1>
<html:errors/>
<html:form action="/userExpiredDocuments">
<%= hidden %>
<% if (documents.isEmpty()) { %>
<p><bean:message key="vkc.profile.expired.none"/></p>
<% } else { %>
<p><bean:message key="vkc.profile.expired.hint"/></p>
<table>
<tr><th></th><th><bean:message key="vkc.document"/></th><th><bean:message key="vkc.profile.expired.newDate"/> (<bean:message key="vkc.profile.dateFormat"/>)</th><th></th></tr>
<%	for (int d = 0; d < documents.size(); d++) {
		VKCDocument doc = (VKCDocument) documents.get(d);
		Integer id = doc.getDocumentId();
		String date = (String) form.getDynaValue("expiredId_" + id);
		boolean showSummary = form.getShowDocs(id.intValue());
		boolean showDetails = form.getShowDocDetails(id.intValue());
%>
<tr><td><html:multibox property="selectedIds" value="<%= id.toString() %>"/></td><td>
<%@ include file="documentEntry.jspf" %>
</td>
<td><input type="text" size="10" name="dynaValue(expiredId_<%= id %>)" value="<%= date == null ? "" : date.replaceAll("\"", "&quot;") %>"></td>
<td><input type="submit" name="btn_recover.x" formaction="<%= action %>?recoverDocumentId=<%= id %>" value="<bean:message key="vkc.profile.expired.recover"/>">
<input type="submit" name="btn_delete.x" formaction="<%= action %>?deleteDocumentId=<%= id %>" value="<bean:message key="vkc.profile.expired.delete"/>"></td></tr>
<%	} %>
</table>
<p>
<html:submit property="action.recover.documents"><bean:message key="vkc.profile.expired.recoverSelected"/></html:submit>
<html:submit property="action.delete.documents"><bean:message key="vkc.profile.expired.deleteSelected"/></html:submit>
</p>
<% } %>
<p><html:submit property="action.back"><bean:message key="vkc.profile.back"/></html:submit></p>
</html:form>
</body>
</html:html>
