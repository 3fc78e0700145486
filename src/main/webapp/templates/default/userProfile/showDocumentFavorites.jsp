<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%@ page import="java.util.List, vkc.db.entities.VKCDocument, vkc.db.entities.VKCUserDocFavorite, vkc.profile.form.ShowDocumentFavoritesForm" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%
	ShowDocumentFavoritesForm form = (ShowDocumentFavoritesForm) session.getAttribute("showDocumentFavoritesForm");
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
	String listUrl = ctx + "/showDocumentFavorites.do?" + state;
	List favorites = form.getDocuments();
%>
<html:html>
<head><title><bean:message key="vkc.profile.favorites.documents"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.profile.favorites.documents"/></h1>
<p><a href="<%= ctx %>/showCategoryFavorites.do?initialize=true"><bean:message key="vkc.profile.favorites.categories"/></a></p>
<html:errors/>
<html:form action="/showDocumentFavorites">
<%= hidden %>
<% if (favorites == null || favorites.isEmpty()) { %>
<p><bean:message key="vkc.profile.favorites.none"/></p>
<% } else { %>
<table>
<%	for (int f = 0; f < favorites.size(); f++) {
		VKCDocument doc = ((VKCUserDocFavorite) favorites.get(f)).getDocument();
		if (doc == null) {
			continue;
		}
		boolean showSummary = form.getShowDocs(doc.getDocumentId().intValue());
		boolean showDetails = form.getShowDocDetails(doc.getDocumentId().intValue());
%>
<tr><td><html:multibox property="selectedIds" value="<%= doc.getDocumentId().toString() %>"/></td><td>
<%@ include file="documentEntry.jspf" %>
</td></tr>
<%	} %>
</table>
<html:submit property="action.delete.selected-favorites"><bean:message key="vkc.profile.favorites.delete"/></html:submit>
<% } %>
</html:form>
</body>
</html:html>
