<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the permanent links of a category or document (DisplayUrlAction, form displayUrlForm) --%>
<html:html>
<head><title><bean:message key="browse.link"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.link"/></h1>
<logic:equal name="displayUrlForm" property="categoryLink" value="true">
<logic:present name="displayUrlForm" property="category">
<p><bean:message key="vkc.category"/>: <bean:write name="displayUrlForm" property="category.name" filter="false"/></p>
<table>
<tr><td><bean:message key="browse.link"/></td><td><bean:write name="displayUrlForm" property="categoryUrl"/></td></tr>
<tr><td><bean:message key="browse.link.guest"/></td><td><bean:write name="displayUrlForm" property="categoryGuestUrl"/></td></tr>
</table>
</logic:present>
</logic:equal>
<logic:equal name="displayUrlForm" property="documentLink" value="true">
<logic:present name="displayUrlForm" property="document">
<p><bean:message key="vkc.document"/>: <bean:write name="displayUrlForm" property="document.title" filter="false"/></p>
<table>
<tr><td><bean:message key="browse.link"/></td><td><bean:write name="displayUrlForm" property="documentUrl"/></td></tr>
<tr><td><bean:message key="browse.link.open"/></td><td><bean:write name="displayUrlForm" property="documentOpenUrl"/></td></tr>
<tr><td><bean:message key="browse.link.guest"/></td><td><bean:write name="displayUrlForm" property="documentGuestUrl"/></td></tr>
<tr><td><bean:message key="browse.link.open.guest"/></td><td><bean:write name="displayUrlForm" property="documentOpenGuestUrl"/></td></tr>
</table>
</logic:present>
</logic:equal>
</body>
</html:html>
