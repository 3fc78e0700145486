<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A group's data and members (EditGroupAction); the members chosen so far are posted as hidden
     fields addUserIds and saved with the group. --%>
<html:html>
<head><title><bean:message key="administration.group.edit"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.group.edit"/>: <bean:write name="editGroupForm" property="groupname" filter="false"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<html:form action="/editGroup">
<html:hidden property="groupId"/>
<html:hidden property="redirect"/>
<logic:iterate id="memberId" name="editGroupForm" property="addUserIds"><input type="hidden" name="addUserIds" value="<%= memberId %>"></logic:iterate>
<table>
<tr><td><bean:message key="administration.name"/></td><td><html:text property="groupname"/></td></tr>
<tr><td><bean:message key="administration.description"/></td><td><html:text property="description"/></td></tr>
<tr><td><bean:message key="administration.accountValid"/></td><td><html:checkbox property="accountValid"/></td></tr>
<tr><td><bean:message key="administration.validFrom"/></td><td><html:text property="validFrom"/> <bean:message key="administration.dateFormat"/></td></tr>
<tr><td><bean:message key="administration.validUntil"/></td><td><html:text property="validUntil"/> <bean:message key="administration.dateFormat"/></td></tr>
<logic:equal name="editGroupForm" property="user.hasAdminPrivileges" value="true">
<tr><td><bean:message key="administration.adminPrivileges"/></td><td><html:checkbox property="adminPrivileges"/></td></tr>
</logic:equal>
</table>
<h2><bean:message key="administration.members"/></h2>
<table>
<tr><th><bean:message key="administration.members"/></th><th></th><th><bean:message key="administration.otherUsers"/></th></tr>
<tr><td><html:select property="selectedRemoveUserIds" multiple="true" size="8">
<logic:iterate id="member" name="editGroupForm" property="addUserLabels" type="vkc.view.bean.UserInfo">
<option value="<%= member.getUserId() %>"><bean:write name="member" property="lastnameLabel" filter="false"/></option>
</logic:iterate>
</html:select></td>
<td><html:submit property="action.add.usersToGroup"><bean:message key="administration.add"/></html:submit><br>
<html:submit property="action.remove.usersFromGroup"><bean:message key="administration.remove"/></html:submit></td>
<td><html:select property="selectedAddUserIds" multiple="true" size="8">
<logic:iterate id="other" name="editGroupForm" property="removeUserLabels" type="vkc.view.bean.UserInfo">
<option value="<%= other.getUserId() %>"><bean:write name="other" property="lastnameLabel" filter="false"/></option>
</logic:iterate>
</html:select></td></tr>
</table>
<p>
<html:submit property="action.save.group"><bean:message key="administration.save"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
