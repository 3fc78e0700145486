<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A new user (NewUserAction): the password is made at random and mailed to the user. --%>
<html:html>
<head><title><bean:message key="administration.user.new"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.user.new"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<html:form action="/newUser" focus="username">
<table>
<tr><td><bean:message key="administration.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="administration.firstname"/></td><td><html:text property="firstname"/></td></tr>
<tr><td><bean:message key="administration.lastname"/></td><td><html:text property="lastname"/></td></tr>
<tr><td><bean:message key="administration.email"/></td><td><html:text property="email"/></td></tr>
<tr><td><bean:message key="administration.language"/></td><td><html:select property="selectedLanguageId">
<logic:iterate id="language" name="newUserForm" property="languageLabels" type="vkc.db.entities.VKCLanguage">
<html:option value="<%= language.getLanguageId().toString() %>"><bean:message key="<%= language.getName_key() %>"/></html:option>
</logic:iterate>
</html:select></td></tr>
<tr><td><bean:message key="administration.accountValid"/></td><td><html:checkbox property="accountActive"/></td></tr>
<tr><td><bean:message key="administration.validFrom"/></td><td><html:text property="validFrom"/> <bean:message key="administration.dateFormat"/></td></tr>
<tr><td><bean:message key="administration.validUntil"/></td><td><html:text property="validUntil"/> <bean:message key="administration.dateFormat"/></td></tr>
<logic:equal name="newUserForm" property="hasPermission" value="true">
<tr><td><bean:message key="administration.systemView"/></td><td><html:select property="selectedSystemViewTypeId">
<%@ include file="systemViewOptions.jspf" %>
</html:select></td></tr>
<tr><td><bean:message key="administration.allowManageSystemView"/></td><td><html:checkbox property="allowManageSystemViewType"/></td></tr>
</logic:equal>
</table>
<html:submit property="action.create.user"><bean:message key="administration.create"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
