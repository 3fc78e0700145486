<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A new group (NewGroupAction); the members are chosen on the edit page that follows. --%>
<html:html>
<head><title><bean:message key="administration.group.new"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.group.new"/></h1>
<html:errors/>
<html:form action="/newGroup" focus="name">
<table>
<tr><td><bean:message key="administration.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="administration.description"/></td><td><html:text property="description"/></td></tr>
<tr><td><bean:message key="administration.accountValid"/></td><td><html:checkbox property="groupActive"/></td></tr>
<tr><td><bean:message key="administration.validFrom"/></td><td><html:text property="validFrom"/> <bean:message key="administration.dateFormat"/></td></tr>
<tr><td><bean:message key="administration.validUntil"/></td><td><html:text property="validUntil"/> <bean:message key="administration.dateFormat"/></td></tr>
<logic:equal name="newGroupForm" property="user.hasAdminPrivileges" value="true">
<tr><td><bean:message key="administration.adminPrivileges"/></td><td><html:checkbox property="adminprivileges"/></td></tr>
</logic:equal>
</table>
<html:submit property="action.create.group"><bean:message key="administration.create"/></html:submit>
</html:form>
<p><html:link action="/groupList"><bean:message key="administration.back"/></html:link></p>
</body>
</html:html>
