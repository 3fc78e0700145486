<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%-- The active license in the user's language, to accept or decline (LoginLicenseAction); the user is
     not logged in yet (session bean.temp_user), so no checkLogin. Both answers leave the frameset. --%>
<html:html>
<head><title><bean:message key="administration.license.accept.title"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.license.accept.title"/></h1>
<html:errors/>
<p><bean:message key="administration.license.accept.hint"/></p>
<div class="license"><bean:write name="loginLicenseForm" property="licenseText" filter="false"/></div>
<html:form action="/loginLicense" target="_top">
<%-- the link to follow after the log-in, only if there is one (an empty linkType would count as a link) --%>
<logic:notEmpty name="loginLicenseForm" property="linkType"><html:hidden property="linkType"/></logic:notEmpty>
<logic:notEmpty name="loginLicenseForm" property="objectId"><html:hidden property="objectId"/></logic:notEmpty>
<logic:notEmpty name="loginLicenseForm" property="loginType"><html:hidden property="loginType"/></logic:notEmpty>
<html:submit property="action.accept.license"><bean:message key="administration.license.accept"/></html:submit>
<html:submit property="action.decline.license"><bean:message key="administration.license.decline"/></html:submit>
</html:form>
</body>
</html:html>
