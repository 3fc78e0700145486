<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html:html>
<head><title><bean:message key="vkc.profile.password.title"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.profile.password.title"/></h1>
<html:errors/>
<logic:equal name="userPasswordChangeForm" property="passwordChanged" value="true">
<p class="info"><bean:message key="vkc.profile.password.changed"/></p>
</logic:equal>
<html:form action="/userPasswordChange">
<table>
<tr><td><bean:message key="vkc.profile.password.old"/></td><td><html:password property="oldpassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="vkc.profile.password.new"/></td><td><html:password property="newpassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="vkc.profile.password.repeat"/></td><td><html:password property="repassword" redisplay="false"/></td></tr>
</table>
<html:submit property="action.change.user.password"><bean:message key="vkc.profile.password.change"/></html:submit>
<html:submit property="action.back"><bean:message key="vkc.profile.back"/></html:submit>
</html:form>
</body>
</html:html>
