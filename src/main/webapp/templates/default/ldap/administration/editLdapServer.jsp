<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- An LDAP server changed (EditLdapServerAction, opened with serverId); "save" and "back" return to the list. --%>
<html:html>
<head><title><bean:message key="vkc.administration.ldap.edit"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.ldap.edit"/></h1>
<html:errors/>
<html:form action="/editLdapServer" focus="description">
<table>
<%@ include file="serverFields.jspf" %>
<tr><td><bean:message key="vkc.administration.ldap.lastChanged"/></td><td><bean:write name="editLdapServerForm" property="lastChanged" ignore="true"/>
<bean:write name="editLdapServerForm" property="lastChanger" ignore="true"/></td></tr>
</table>
<html:submit property="action.changeServer"><bean:message key="administration.save"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
