<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%-- Shown at log-in to a user who has not changed his initial password (LoginChangePasswordAction);
     the user is not logged in yet (session bean.temp_user), so no checkLogin. --%>
<html:html>
<head><title><bean:message key="login.changepassword.title"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="login.changepassword.title"/></h1>
<html:errors/>
<html:form action="/loginChangePassword" focus="oldpassword">
<%-- the link to follow after the log-in, only if there is one (an empty linkType would count as a link) --%>
<logic:notEmpty name="loginChangePasswordForm" property="linkType"><html:hidden property="linkType"/></logic:notEmpty>
<logic:notEmpty name="loginChangePasswordForm" property="objectId"><html:hidden property="objectId"/></logic:notEmpty>
<logic:notEmpty name="loginChangePasswordForm" property="loginType"><html:hidden property="loginType"/></logic:notEmpty>
<table>
<tr><td><bean:message key="vkc.login.username"/></td><td><bean:write name="loginChangePasswordForm" property="user.user" ignore="true"/></td></tr>
<tr><td><bean:message key="login.changepassword.old"/></td><td><html:password property="oldpassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="login.changepassword.new"/></td><td><html:password property="newpassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="login.changepassword.repeat"/></td><td><html:password property="repassword" redisplay="false"/></td></tr>
</table>
<html:submit property="action.change.password"><bean:message key="login.changepassword.submit"/></html:submit>
<html:submit property="action.back"><bean:message key="login.back"/></html:submit>
</html:form>
</body>
</html:html>
