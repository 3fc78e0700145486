<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- a user's public data and groups (DisplayUserInfoAction, form displayUserInfoForm) --%>
<html:html>
<head><title><bean:message key="browse.userInfo"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.userInfo"/></h1>
<logic:notPresent name="displayUserInfoForm" property="user"><p><bean:message key="browse.none"/></p></logic:notPresent>
<logic:present name="displayUserInfoForm" property="user">
<table>
<tr><td><bean:message key="vkc.login.username"/></td><td><bean:write name="displayUserInfoForm" property="user.user" filter="false"/></td></tr>
<tr><td><bean:message key="login.firstname"/></td><td><bean:write name="displayUserInfoForm" property="user.firstname" filter="false"/></td></tr>
<tr><td><bean:message key="login.lastname"/></td><td><bean:write name="displayUserInfoForm" property="user.lastname" filter="false"/></td></tr>
<logic:equal name="displayUserInfoForm" property="user.showEmail" value="true">
<tr><td><bean:message key="login.email"/></td><td><bean:write name="displayUserInfoForm" property="user.email" filter="false"/></td></tr>
</logic:equal>
<tr><td><bean:message key="browse.user.company"/></td><td><bean:write name="displayUserInfoForm" property="user.company" filter="false" ignore="true"/></td></tr>
<tr><td><bean:message key="browse.user.department"/></td><td><bean:write name="displayUserInfoForm" property="user.department" filter="false" ignore="true"/></td></tr>
<tr><td><bean:message key="browse.user.phone"/></td><td><bean:write name="displayUserInfoForm" property="user.phone" filter="false" ignore="true"/></td></tr>
<tr><td><bean:message key="vkc.acl.groups"/></td><td><logic:iterate id="group" name="displayUserInfoForm" property="user.groupsSortedByName" type="vkc.db.entities.VKCGroup">
<a href="<%= request.getContextPath() %>/displayGroupInfo.do?groupId=<%= group.getGroupId() %>"><bean:write name="group" property="name" filter="false"/></a><br>
</logic:iterate></td></tr>
<tr><td><bean:message key="vkc.administration.creator"/></td><td><logic:present name="displayUserInfoForm" property="creator"><bean:write name="displayUserInfoForm" property="creator.fullName" filter="false"/></logic:present> <bean:write name="displayUserInfoForm" property="creationDate" ignore="true"/></td></tr>
<tr><td><bean:message key="vkc.lastchanger"/></td><td><logic:present name="displayUserInfoForm" property="lastEditor"><bean:write name="displayUserInfoForm" property="lastEditor.fullName" filter="false"/></logic:present> <bean:write name="displayUserInfoForm" property="lastEditingDate" ignore="true"/></td></tr>
</table>
</logic:present>
</body>
</html:html>
