<%@ page contentType="text/html;charset=UTF-8" import="vkc.db.entities.VKCUser,vkc.util.ServletUtils,vkc.util.DateUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the terms of use the user accepted (UserLicenseAction, form userLicenseForm) --%>
<% VKCUser user = ServletUtils.getUser(request); %>
<html:html>
<head><title><bean:message key="vkc.tab.license"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.tab.license"/></h1>
<logic:iterate id="license" name="userLicenseForm" property="licenses" type="vkc.db.entities.VKCLicense">
<p><bean:message key="browse.license.accepted"/>: <%= license.getAccepted() == null ? "" : DateUtils.getDD_MM_YYYY(license.getAccepted()) %></p>
<div><%= license.getLicense(user.getLanguage().getLanguageId()) == null ? "" : license.getLicense(user.getLanguage().getLanguageId()) %></div>
<hr>
</logic:iterate>
</body>
</html:html>
