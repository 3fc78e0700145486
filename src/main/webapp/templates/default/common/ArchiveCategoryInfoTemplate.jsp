<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the options of a category archive (ArchiveCategoryAction, form archiveCategoryForm) --%>
<html:html>
<head><title><bean:message key="browse.category.archive"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.category.archive"/>: <bean:write name="archiveCategoryForm" property="category.name" filter="false"/></h1>
<html:errors/>
<html:form action="/archiveCategory">
<html:hidden property="categoryId"/>
<p><html:checkbox property="recursive"/> <bean:message key="browse.archive.recursive"/><br>
<html:checkbox property="includeVersion"/> <bean:message key="browse.archive.versions"/><br>
<html:checkbox property="virtualDocuments"/> <bean:message key="browse.archive.virtual"/></p>
<p><bean:message key="browse.archive.language"/>
<html:select property="languageId">
<logic:iterate id="language" name="archiveCategoryForm" property="languages" type="vkc.db.entities.VKCLanguage">
<html:option value="<%= language.getLanguageId().toString() %>"><%= language.getName() %></html:option>
</logic:iterate>
</html:select></p>
<p><bean:message key="browse.archive.directory"/>: <bean:write name="archiveCategoryForm" property="archiveDirectoryPath"/></p>
<p>
<html:submit property="action.create"><bean:message key="browse.archive.create"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit>
</p>
</html:form>
</body>
</html:html>
