<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The users logged in now (ActiveUserListAction, WebShare.getActiveUsers). --%>
<html:html>
<head><title><bean:message key="vkc.administration.activeUsers"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.activeUsers"/></h1>
<html:errors/>
<bean:define id="activeForm" name="activeUserListForm" type="vkc.administration.form.ActiveUserListForm"/>
<p><bean:message key="administration.count"/> <bean:write name="activeUserListForm" property="numActiveUsers"/></p>
<table>
<tr><th><bean:message key="administration.name"/></th><th><bean:message key="administration.username"/></th>
<th><bean:message key="administration.ipAddress"/></th><th><bean:message key="administration.loginDate"/></th>
<th><bean:message key="administration.lastAccess"/></th>
<% if (activeForm.isSessionIdsVisible()) { %><th><bean:message key="administration.sessionId"/></th><% } %></tr>
<logic:iterate id="active" name="activeUserListForm" property="userTrackingInfos" type="vkc.view.bean.UserTrackingInfo">
<tr><td><bean:write name="active" property="realName" filter="false"/></td>
<td><logic:notEmpty name="active" property="userInfo"><bean:write name="active" property="userInfo.username" filter="false"/></logic:notEmpty></td>
<td><bean:write name="active" property="ipAddress"/></td>
<td><bean:write name="active" property="loginDate"/></td>
<td><% try { %><%= active.getLastAccess() %><% } catch (IllegalStateException ended) { } %></td>
<% if (activeForm.isSessionIdsVisible()) { %><td><bean:write name="active" property="sessionId"/></td><% } %></tr>
</logic:iterate>
</table>
<html:form action="/activeUserList">
<% if (activeForm.isSessionIdsVisible()) { %>
<html:submit property="action.hide.sessionids"><bean:message key="administration.hideSessionIds"/></html:submit>
<% } else { %>
<html:submit property="action.show.sessionids"><bean:message key="administration.showSessionIds"/></html:submit>
<% } %>
</html:form>
</body>
</html:html>
