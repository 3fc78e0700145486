<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%-- ForgotPasswordAction: mails a new password to the user whose name and e-mail address match;
     reached from the log-in page, so no checkLogin. --%>
<html:html>
<head><title><bean:message key="login.forgotpassword.title"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="login.forgotpassword.title"/></h1>
<html:errors/>
<logic:present name="vkcinfo"><p class="info"><bean:define id="infoKey" name="vkcinfo" type="java.lang.String"/><bean:message key="<%= infoKey %>"/></p></logic:present>
<html:form action="/forgotPassword" focus="username">
<table>
<tr><td><bean:message key="vkc.login.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="login.email"/></td><td><html:text property="email"/></td></tr>
</table>
<html:submit property="action.send.password"><bean:message key="login.forgotpassword.submit"/></html:submit>
<html:submit property="action.back"><bean:message key="login.back"/></html:submit>
</html:form>
</body>
</html:html>
