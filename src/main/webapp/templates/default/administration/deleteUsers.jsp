<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- Delete users (DeleteUsersAction, /deleteUsers.do?initialize=true&deletedUserIds=..&lockedUserIds=..):
     the documents and categories of the users in lockedUserIds go to the chosen new publisher first. --%>
<html:html>
<head><title><bean:message key="administration.user.delete"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.user.delete"/></h1>
<html:errors/>
<logic:notEmpty name="deleteUsersForm" property="loggedUserId"><p class="error"><bean:message key="vkc.administration.userList.deleteUser.loggedUser"/></p></logic:notEmpty>
<html:form action="/deleteUsers">
<html:hidden property="redirect"/>
<logic:iterate id="deletedId" name="deleteUsersForm" property="deletedUserIds"><input type="hidden" name="deletedUserIds" value="<%= deletedId %>"></logic:iterate>
<logic:iterate id="lockedId" name="deleteUsersForm" property="lockedUserIds"><input type="hidden" name="lockedUserIds" value="<%= lockedId %>"></logic:iterate>
<logic:notEmpty name="deleteUsersForm" property="deletedUserInfos">
<p><bean:message key="administration.user.deleteList"/></p>
<ul>
<logic:iterate id="info" name="deleteUsersForm" property="deletedUserInfos" type="vkc.view.bean.UserInfo">
<li><bean:write name="info" property="lastnameLabel" filter="false"/></li>
</logic:iterate>
</ul>
</logic:notEmpty>
<logic:notEmpty name="deleteUsersForm" property="lockedUserInfos">
<p><bean:message key="administration.user.deleteOwnersList"/></p>
<table>
<tr><th><bean:message key="administration.user.oldPublisher"/></th><th><bean:message key="administration.user.documents"/></th>
<th><bean:message key="administration.user.categories"/></th><th><bean:message key="administration.user.newPublisher"/></th></tr>
<logic:iterate id="info" name="deleteUsersForm" property="lockedUserInfos" type="vkc.view.bean.UserInfo">
<bean:define id="statistics" name="deleteUsersForm" property='<%= "userStatistics(" + info.getUserId() + ")" %>' type="vkc.view.bean.UserStatistics"/>
<tr><td><bean:write name="info" property="lastnameLabel" filter="false"/></td>
<td><%= statistics.getNumPublishedDocuments() %></td><td><%= statistics.getNumCreatedCategories() %></td>
<td><html:select property='<%= "newPublisher[" + info.getUserId() + "].id" %>'>
<logic:iterate id="publisher" name="deleteUsersForm" property="publisherInfos" type="vkc.view.bean.UserInfo">
<html:option value="<%= publisher.getUserId().toString() %>"><bean:write name="publisher" property="lastnameLabel" filter="false"/></html:option>
</logic:iterate>
</html:select></td></tr>
</logic:iterate>
</table>
</logic:notEmpty>
<logic:equal name="deleteUsersForm" property="deleteUsers" value="true">
<html:submit property="action.execute"><bean:message key="administration.delete"/></html:submit>
</logic:equal>
<html:submit property="action.cancel"><bean:message key="administration.cancel"/></html:submit>
</html:form>
</body>
</html:html>
