<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.view.form.EditCategoryForm,org.apache.struts.util.LabelValueBean,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the properties of a category (EditCategoryAction, form editCategoryForm); edit mode EDITCATEGORY or SEARCHQUERY
	EditCategoryForm form = (EditCategoryForm) session.getAttribute("editCategoryForm");
	boolean queryMode = EditCategoryForm.EDITMODE_SEARCHQUERY.equals(form.getEditMode());
	List dynas = form.getDynaAttributes();
%>
<html:html>
<head><title><bean:message key="browse.category.edit"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.category.edit"/>: <%= form.getCategory().getName() %></h1>
<html:errors/>
<html:form action="/editCategory">
<html:hidden property="categoryId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<html:hidden property="editMode"/>
<% if (queryMode) { %>
<%-- the category's fields go along while the search query is edited --%>
<html:hidden property="name"/>
<html:hidden property="keywords"/>
<html:hidden property="description"/>
<% if (form.getCategory().isProjectCategory()) { %><html:hidden property="externalContacts"/><% } %>
<html:hidden property="searchQuery"/>
<%
	Iterator hiddenKeys = form.getAllAddCatAttributes().keySet().iterator();
	while (hiddenKeys.hasNext()) {
		String key = (String) hiddenKeys.next();
		Object value = form.getAddCatAttributeValue(key);
%><input type="hidden" name="addCatAttributeValue(<%= key %>)" value="<%= value == null ? "" : ResponseUtils.filter(value.toString()) %>">
<%	}
	for (int i = 0; i < dynas.size(); i++) {
		LabelValueBean dyna = (LabelValueBean) dynas.get(i);
%><input type="hidden" name="dynaAttributeLabel_<%= i %>" value="<%= dyna.getLabel() == null ? "" : ResponseUtils.filter(dyna.getLabel()) %>">
<input type="hidden" name="dynaAttributeValue_<%= i %>" value="<%= dyna.getValue() == null ? "" : ResponseUtils.filter(dyna.getValue()) %>">
<%	} %>
<%@ include file="searchQueryEditor.jspf" %>
<% } else { %>
<table>
<tr><td><bean:message key="browse.category.name"/></td><td><html:text property="name" size="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.keywords"/></td><td><html:text property="keywords" size="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><td><html:textarea property="description" rows="5" cols="60"/></td></tr>
<% if (form.getCategory().isProjectCategory()) { %>
<tr><td><bean:message key="browse.category.externalContacts"/></td><td><html:textarea property="externalContacts" rows="3" cols="60"/></td></tr>
<% } %>
<tr><td><bean:message key="vkc.administration.creator"/></td><td><%= form.getCategory().getCreatorName() %>
<vkc:hasAdminPrivileges value="true"><a href="<%= request.getContextPath() %>/changeCategoryCreator.do?categoryId=<%= form.getCategoryId() %>"><bean:message key="browse.category.creator.change"/></a></vkc:hasAdminPrivileges></td></tr>
<%
	Iterator attrKeys = form.getAllAddCatAttributes().keySet().iterator();
	while (attrKeys.hasNext()) {
		String key = (String) attrKeys.next();
		Object value = form.getAddCatAttributeValue(key);
%>
<tr><td><%= form.getAddCatAttributeName(key) %><%= form.getAddCatAttributeAllowNull(key) ? "" : " *" %></td>
<td><input type="text" name="addCatAttributeValue(<%= key %>)" value="<%= value == null ? "" : ResponseUtils.filter(value.toString()) %>" size="60"></td></tr>
<%	} %>
</table>

<h2><a name="dynaattributes"></a><bean:message key="vkc.documentview.dynaAttributes"/></h2>
<%
	for (int i = 0; i < dynas.size(); i++) {
		LabelValueBean dyna = (LabelValueBean) dynas.get(i);
%>
<input type="radio" name="selectedIndex" value="<%= i %>">
<input type="text" name="dynaAttributeLabel_<%= i %>" value="<%= dyna.getLabel() == null ? "" : ResponseUtils.filter(dyna.getLabel()) %>">
<input type="text" name="dynaAttributeValue_<%= i %>" value="<%= dyna.getValue() == null ? "" : ResponseUtils.filter(dyna.getValue()) %>"><br>
<%	} %>
<html:submit property="action.add.dynaattribute"><bean:message key="browse.attribute.add"/></html:submit>
<% if (!dynas.isEmpty()) { %><input type="image" name="action.delete.dynaattribute" alt="<bean:message key="browse.attribute.delete"/>"><% } %>

<% if (form.isHasPermissionForSearchQueries()) { %>
<h2><bean:message key="browse.searchquery"/></h2>
<html:hidden property="searchQuery"/>
<% if (form.isEmptyQuery()) { %><p><bean:message key="vkc.searchquery.empty"/></p><% } else { %><p><%= form.getLocalizedSearchQuery() %></p><% } %>
<p><html:submit property="action.edit.searchquery"><bean:message key="browse.searchquery.edit"/></html:submit>
<html:submit property="action.delete.searchquery"><bean:message key="browse.searchquery.delete"/></html:submit></p>
<% } %>

<p>
<html:submit property="action.save"><bean:message key="browse.save"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit>
</p>
<% } %>
</html:form>
</body>
</html:html>
