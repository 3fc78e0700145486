<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%@ page import="java.util.List, vkc.db.entities.VKCCategory, vkc.db.entities.VKCUserCatFavorite, vkc.profile.form.ShowCategoryFavoritesForm" %>
<vkc:checkLogin/>
<%
	ShowCategoryFavoritesForm form = (ShowCategoryFavoritesForm) session.getAttribute("showCategoryFavoritesForm");
	String ctx = request.getContextPath();
	List favorites = form.getFavoriteCats();
%>
<html:html>
<head><title><bean:message key="vkc.profile.favorites.categories"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.profile.favorites.categories"/></h1>
<p><a href="<%= ctx %>/showDocumentFavorites.do"><bean:message key="vkc.profile.favorites.documents"/></a></p>
<html:errors/>
<html:form action="/showCategoryFavorites">
<% if (favorites == null || favorites.isEmpty()) { %>
<p><bean:message key="vkc.profile.favorites.none"/></p>
<% } else { %>
<table>
<%	for (int f = 0; f < favorites.size(); f++) {
		VKCUserCatFavorite favorite = (VKCUserCatFavorite) favorites.get(f);
		VKCCategory category = favorite.getCategory();
		if (category == null) {
			continue;
		}
%>
<tr><td><html:multibox property="selectedIds" value="<%= favorite.getCategoryId().toString() %>"/></td>
<td><a href="<%= ctx %>/showCategory.do?categoryId=<%= favorite.getCategoryId() %>"><%= category.getAbsPathDescr() == null ? category.getName() : category.getAbsPathDescr().getAbsolutePathString() %></a></td></tr>
<%	} %>
</table>
<html:submit property="action.delete.selected-favorites"><bean:message key="vkc.profile.favorites.delete"/></html:submit>
<% } %>
</html:form>
</body>
</html:html>
