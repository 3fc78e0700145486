<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A new password for a user (ChangeUserPasswordAction): typed in or made at random; it is mailed
     to the user, who has to change it at the next log-in. --%>
<html:html>
<head><title><bean:message key="administration.user.changePassword"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.user.changePassword"/>: <bean:write name="changeUserPasswordForm" property="userInfo.usernameLabel" filter="false"/></h1>
<html:errors/>
<logic:equal name="changeUserPasswordForm" property="passwordChanged" value="true"><p class="info"><bean:message key="administration.user.passwordChanged"/></p></logic:equal>
<html:form action="/changeUserPassword" focus="adminpassword">
<html:hidden property="userId"/>
<html:hidden property="redirect"/>
<table>
<tr><td><bean:message key="administration.adminPassword"/></td><td><html:password property="adminpassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="administration.newPassword"/></td><td><html:password property="newpassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="administration.repeatPassword"/></td><td><html:password property="repassword" redisplay="false"/></td></tr>
</table>
<html:submit property="action.change.password"><bean:message key="administration.user.changePassword"/></html:submit>
<html:submit property="action.random.password"><bean:message key="administration.user.randomPassword"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
