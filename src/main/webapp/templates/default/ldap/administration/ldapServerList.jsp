<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The LDAP servers users can log in against (LdapServerListAction): new, edit, delete, enable, disable. --%>
<% String ctx = request.getContextPath(); %>
<html:html>
<head><title><bean:message key="vkc.administration.ldap.descr"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.ldap.descr"/></h1>
<html:errors/>
<p><html:link action="/newLdapServer"><bean:message key="vkc.administration.ldap.new"/></html:link></p>
<logic:empty name="ldapServerListForm" property="allLdapServers"><p class="info"><bean:message key="vkc.administration.ldap.noServers"/></p></logic:empty>
<logic:notEmpty name="ldapServerListForm" property="allLdapServers">
<html:form action="/ldapServerList">
<table>
<tr><th></th><th><bean:message key="administration.description"/></th><th><bean:message key="vkc.administration.ldap.serverUrl"/></th>
<th><bean:message key="vkc.administration.ldap.baseDN"/></th><th><bean:message key="vkc.administration.ldap.enabled"/></th></tr>
<logic:iterate id="server" name="ldapServerListForm" property="allLdapServers" type="vkc.ldap.db.entities.VKCLdapServer">
<tr>
<td><html:multibox property="selectedIds"><bean:write name="server" property="ldapServerId"/></html:multibox></td>
<td><a href="<%= ctx %>/editLdapServer.do?serverId=<bean:write name="server" property="ldapServerId"/>"><bean:write name="server" property="description"/></a></td>
<td><bean:write name="server" property="ldapServerURL"/></td>
<td><bean:write name="server" property="baseDN" ignore="true"/></td>
<td><% if (server.isEnabled()) { %><bean:message key="administration.yes"/><% } else { %><bean:message key="administration.no"/><% } %></td>
</tr>
</logic:iterate>
</table>
<p>
<html:submit property="action.deleteServers"><bean:message key="administration.delete"/></html:submit>
<html:submit property="action.enableServers"><bean:message key="vkc.administration.ldap.enable"/></html:submit>
<html:submit property="action.disableServers"><bean:message key="vkc.administration.ldap.disable"/></html:submit>
</p>
</html:form>
</logic:notEmpty>
</body>
</html:html>
