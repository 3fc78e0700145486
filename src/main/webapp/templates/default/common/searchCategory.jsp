<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the categories whose names match a pattern (* and ?), below a category if given (SearchCategoryAction, form searchCategoryForm) --%>
<html:html>
<head><title><bean:message key="browse.search.category"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.search.category"/></h1>
<html:errors/>
<html:form action="/searchCategory">
<logic:present name="searchCategoryForm" property="categoryId"><html:hidden property="categoryId"/></logic:present>
<html:text property="searchQuery"/>
<html:submit><bean:message key="browse.search"/></html:submit>
</html:form>
<logic:iterate id="found" name="searchCategoryForm" property="categories" type="vkc.db.entities.VKCCategory">
<a href="<%= request.getContextPath() %>/showCategory.do?categoryId=<%= found.getCategoryId() %>" target="main"><%= found.getAbsPathDescrString() %></a><br>
</logic:iterate>
</body>
</html:html>
