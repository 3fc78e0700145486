<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the created category archive (ArchiveCategoryAction, form archiveCategoryForm) --%>
<html:html>
<head><title><bean:message key="browse.category.archive"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.category.archive"/>: <bean:write name="archiveCategoryForm" property="category.name" filter="false"/></h1>
<html:errors/>
<p><bean:message key="browse.archive.created"/></p>
<table>
<tr><td><bean:message key="browse.archive.directory"/></td><td><bean:write name="archiveCategoryForm" property="archiveDirectoryPath"/></td></tr>
<tr><td><bean:message key="vkc.documentview.fileName"/></td><td><bean:write name="archiveCategoryForm" property="archiveFilename"/></td></tr>
<tr><td><bean:message key="vkc.documentview.fileSize"/></td><td><bean:write name="archiveCategoryForm" property="fileSize"/></td></tr>
</table>
<html:form action="/archiveCategory">
<html:hidden property="categoryId"/>
<html:submit property="action.back"><bean:message key="browse.back"/></html:submit>
</html:form>
</body>
</html:html>
