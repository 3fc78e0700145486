<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- Copy a user's administration rights and group memberships to another user (CopyAdminRightsAction). --%>
<html:html>
<head><title><bean:message key="administration.user.copyRights"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.user.copyRights"/>: <bean:write name="copyAdminRightsForm" property="userInfo.usernameLabel" filter="false"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<html:form action="/copyAdminRights">
<html:hidden property="userId"/>
<html:hidden property="redirect"/>
<table>
<tr><td><bean:message key="administration.user.copyTo"/></td><td><html:select property="selectedUserId">
<logic:iterate id="target" name="copyAdminRightsForm" property="adminRightsUserList" type="vkc.view.bean.UserInfo">
<html:option value="<%= target.getUserId().toString() %>"><bean:write name="target" property="lastnameLabel" filter="false"/></html:option>
</logic:iterate>
</html:select></td></tr>
<tr><td><bean:message key="administration.user.copyAdminRights"/></td><td><html:checkbox property="copyAdminRights"/></td></tr>
<tr><td><bean:message key="administration.user.transGroupMembers"/></td><td><html:checkbox property="transGroupMembers"/></td></tr>
</table>
<html:submit property="action.copy.adminrights"><bean:message key="administration.user.copyRights"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
