<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A new LDAP server (NewLdapServerAction); "create" and "back" return to the list. --%>
<html:html>
<head><title><bean:message key="vkc.administration.ldap.new"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.ldap.new"/></h1>
<html:errors/>
<html:form action="/newLdapServer" focus="description">
<table>
<%@ include file="serverFields.jspf" %>
</table>
<html:submit property="action.newServer"><bean:message key="administration.create"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
