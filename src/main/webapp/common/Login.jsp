<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<html:html>
<head>
<title><bean:message key="vkc.login.title"/></title>
<vkc:cssInclude/>
</head>
<body>
<h1><bean:message key="vkc.login.title"/></h1>
<html:errors/>
<html:form action="/login" focus="username">
<%-- the link to follow after the log-in, only if there is one (an empty linkType would count as a link) --%>
<logic:notEmpty name="loginForm" property="linkType"><html:hidden property="linkType"/></logic:notEmpty>
<logic:notEmpty name="loginForm" property="objectId"><html:hidden property="objectId"/></logic:notEmpty>
<logic:notEmpty name="loginForm" property="loginType"><html:hidden property="loginType"/></logic:notEmpty>
<table>
<tr><td><bean:message key="vkc.login.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="vkc.login.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
<vkc:ldapEnabled>
<tr><td><bean:message key="vkc.login.useLdap"/></td><td><html:checkbox property="useLdap"/>
<html:select property="selectedLdapServerId">
<html:optionsCollection property="ldapServerList" value="ldapServerId" label="displayName"/>
</html:select>
<html:submit property="action.change.ldapserver"><bean:message key="vkc.login.changeLdapServer"/></html:submit>
<bean:write name="loginForm" property="ldapServerBaseDN" ignore="true"/></td></tr>
</vkc:ldapEnabled>
</table>
<html:submit property="action.login"><bean:message key="vkc.login"/></html:submit>
</html:form>
<p>
<logic:equal name="loginForm" property="enableGuestLogin" value="true">
<html:link action="/guestLogin" name="loginForm" property="guestLoginLinkParams"><bean:message key="vkc.login.guest"/></html:link>
</logic:equal>
<logic:equal name="loginForm" property="enableUserRegistration" value="true">
<html:link action="/registerNewUser"><bean:message key="vkc.login.register"/></html:link>
</logic:equal>
<html:link action="/forgotPassword"><bean:message key="vkc.login.forgotPassword"/></html:link>
</p>
</body>
</html:html>
