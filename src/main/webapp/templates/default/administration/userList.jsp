<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The users an administrator manages (UserListAction): search, sort, pages, delete, lock, unlock. --%>
<%
	String ctx = request.getContextPath();
	// NewUserAction's back button forwards straight to this page
	if (session.getAttribute("userListForm") == null) {
		response.sendRedirect(ctx + "/userList.do");
		return;
	}
%>
<html:html>
<head><title><bean:message key="vkc.administration.usermanagement"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.usermanagement"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<bean:define id="listForm" name="userListForm" type="vkc.administration.form.UserListForm"/>
<p><html:link action="/newUser"><bean:message key="administration.user.new"/></html:link></p>
<html:form action="/userList">
<p>
<html:text property="searchQuery"/>
<html:submit property="action.search"><bean:message key="administration.search"/></html:submit>
<bean:message key="administration.count"/> <bean:write name="userListForm" property="numberOfUserInfos"/> / <bean:write name="userListForm" property="allUsersCount"/>
</p>
<p>
<bean:message key="administration.sort"/>
<html:select property="sortMode">
<%
	String[][] sortModes = {
		{"1", "administration.username", "administration.ascending"}, {"2", "administration.username", "administration.descending"},
		{"3", "administration.firstname", "administration.ascending"}, {"4", "administration.firstname", "administration.descending"},
		{"5", "administration.lastname", "administration.ascending"}, {"6", "administration.lastname", "administration.descending"},
		{"7", "administration.accountValid", "administration.ascending"}, {"8", "administration.accountValid", "administration.descending"},
		{"11", "administration.pwdChanged", "administration.ascending"}, {"12", "administration.pwdChanged", "administration.descending"},
		{"15", "vkc.administration.creator", "administration.ascending"}, {"16", "vkc.administration.creator", "administration.descending"},
		{"17", "vkc.administration.created", "administration.ascending"}, {"18", "vkc.administration.created", "administration.descending"},
		{"19", "administration.lastLogin", "administration.ascending"}, {"20", "administration.lastLogin", "administration.descending"}
	};
	for (int i = 0; i < sortModes.length; i++) {
%><html:option value="<%= sortModes[i][0] %>"><bean:message key="<%= sortModes[i][1] %>"/> (<bean:message key="<%= sortModes[i][2] %>"/>)</html:option>
<% } %>
</html:select>
<html:submit property="action.change.sortmode"><bean:message key="administration.change"/></html:submit>
<bean:message key="administration.perPage"/>
<html:select property="usersPerPage">
<html:option value="10">10</html:option>
<html:option value="25">25</html:option>
<html:option value="50">50</html:option>
<html:option value="100">100</html:option>
</html:select>
<html:submit property="action.change.usersperpage"><bean:message key="administration.change"/></html:submit>
<logic:notEmpty name="userListForm" property="pageIndices">
<bean:message key="administration.page"/>
<html:select property="listIndex">
<logic:iterate id="pageIndex" name="userListForm" property="pageIndices" type="java.lang.Integer">
<% vkc.view.bean.UserInfoRange range = (vkc.view.bean.UserInfoRange) listForm.getRangeValue(pageIndex.toString()); %>
<html:option value="<%= pageIndex.toString() %>"><%= range.getFrom().getUsername() %> - <%= range.getTo().getUsername() %></html:option>
</logic:iterate>
</html:select>
<html:submit property="action.change.listindex"><bean:message key="administration.change"/></html:submit>
</logic:notEmpty>
</p>
<table>
<tr><th></th><th><bean:message key="administration.username"/></th><th><bean:message key="administration.firstname"/></th>
<th><bean:message key="administration.lastname"/></th><th><bean:message key="administration.accountValid"/></th>
<th><bean:message key="administration.pwdChanged"/></th><th><bean:message key="vkc.administration.creator"/></th>
<th><bean:message key="vkc.administration.created"/></th><th><bean:message key="administration.lastLogin"/></th></tr>
<logic:iterate id="info" name="userListForm" property="visibleUserInfos" type="vkc.view.bean.UserInfo">
<tr>
<td><html:multibox property="selectedIds"><bean:write name="info" property="userId"/></html:multibox></td>
<td><a href="<%= ctx + listForm.getEditUserLink() + "&userId=" + info.getUserId() %>"><bean:write name="info" property="username" filter="false"/></a></td>
<td><bean:write name="info" property="firstname" filter="false"/></td>
<td><bean:write name="info" property="lastname" filter="false"/></td>
<td><% if (info.isUserValid()) { %><bean:message key="administration.yes"/><% } else { %><bean:message key="administration.no"/><% } %></td>
<td><% if (info.isPwdChanged()) { %><bean:message key="administration.yes"/><% } else { %><bean:message key="administration.no"/><% } %></td>
<td><logic:notEmpty name="info" property="creator"><bean:write name="info" property="creator.username" filter="false"/></logic:notEmpty></td>
<td><bean:write name="info" property="createdStr" ignore="true"/></td>
<td><bean:write name="info" property="mostRecentLogin" ignore="true"/></td>
<td><a href="<%= ctx %>/captureAccount.do?userId=<%= info.getUserId() %>" target="_top"><bean:message key="administration.captureAccount"/></a></td>
</tr>
</logic:iterate>
</table>
<p>
<html:submit property="action.delete.users"><bean:message key="administration.delete"/></html:submit>
<html:submit property="action.lock.users"><bean:message key="administration.lock"/></html:submit>
<html:submit property="action.unlock.users"><bean:message key="administration.unlock"/></html:submit>
</p>
</html:form>
</body>
</html:html>
