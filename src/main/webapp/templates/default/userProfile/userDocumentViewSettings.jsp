<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the document fields, in the order of DocumentViewSettings; each is a checkbox of the form
	String[] fields = {"fileName", "fileFormat", "fileSize", "classType", "statusType",
		"versionNo", "versionLabel", "versionDescr", "expires", "published",
		"author", "creationDate", "publisher", "accessCount", "lastAccessed",
		"keywords", "description", "additionalFormats", "dynaAttributes", "addAttributes"};
%>
<html:html>
<head><title><bean:message key="vkc.profile.documentViewSettings"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.profile.documentViewSettings"/></h1>
<html:errors/>
<html:form action="/userDocumentViewSettings">
<p>
<html:radio property="documentViewType" value="defaultview"/><bean:message key="vkc.profile.documentview.defaultview"/>
<html:radio property="documentViewType" value="fullview"/><bean:message key="vkc.profile.documentview.fullview"/>
<html:radio property="documentViewType" value="userview"/><bean:message key="vkc.profile.documentview.userview"/>
<html:submit property="action.change.documentviewtype"><bean:message key="vkc.profile.documentview.change"/></html:submit>
</p>
<table>
<% for (int i = 0; i < fields.length; i++) { %>
<tr><td><html:checkbox property="<%= fields[i] %>"/></td><td><bean:message key='<%= "vkc.documentview." + fields[i] %>'/></td></tr>
<% } %>
</table>
<p>
<html:submit property="action.save"><bean:message key="vkc.profile.save"/></html:submit>
<html:submit property="action.back"><bean:message key="vkc.profile.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
