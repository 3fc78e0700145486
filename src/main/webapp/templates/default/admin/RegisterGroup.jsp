<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.view.form.RegisterGroupForm,vkc.view.bean.UserInfo,vkc.view.bean.GroupInfo" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// subscribe users and groups to a category or document (RegisterGroupAction, form registerGroupForm)
	RegisterGroupForm form = (RegisterGroupForm) session.getAttribute("registerGroupForm");
%>
<html:html>
<head><title><bean:message key="browse.register"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.register"/>:
<% if (form.isRegisterDocument()) { %><%= form.getDocument().getTitle() %><% } else if (form.isRegisterCategory()) { %><%= form.getCategory().getName() %><% } %></h1>
<html:errors/>
<html:form action="/registerGroup">
<% if (form.getCategoryId() != null) { %><html:hidden property="categoryId"/><% } %>
<% if (form.getDocumentId() != null) { %><html:hidden property="documentId"/><% } %>
<% for (int i = 0; i < form.getAddUserIds().length; i++) { %><input type="hidden" name="addUserIds" value="<%= form.getAddUserIds()[i] %>"><% } %>
<% for (int i = 0; i < form.getAddGroupIds().length; i++) { %><input type="hidden" name="addGroupIds" value="<%= form.getAddGroupIds()[i] %>"><% } %>
<table>
<tr><th><bean:message key="browse.register.users"/></th><th></th><th><bean:message key="browse.register.users.other"/></th></tr>
<tr><td><select name="selectedRemoveUserIds" multiple="multiple" size="8">
<% Iterator it = form.getAddUserLabels().iterator(); while (it.hasNext()) { UserInfo u = (UserInfo) it.next(); %>
<option value="<%= u.getUserId() %>"><%= u.getLastnameLabel() %></option><% } %>
</select></td>
<td><html:submit property="action.add.userToRegister"><bean:message key="browse.register.add"/></html:submit><br>
<html:submit property="action.remove.userFromRegister"><bean:message key="browse.register.remove"/></html:submit></td>
<td><select name="selectedAddUserIds" multiple="multiple" size="8">
<% it = form.getRemoveUserLabels().iterator(); while (it.hasNext()) { UserInfo u = (UserInfo) it.next(); %>
<option value="<%= u.getUserId() %>"><%= u.getLastnameLabel() %></option><% } %>
</select></td></tr>
<tr><th><bean:message key="browse.register.groups"/></th><th></th><th><bean:message key="browse.register.groups.other"/></th></tr>
<tr><td><select name="selectedRemoveGroupIds" multiple="multiple" size="8">
<% it = form.getAddGroupLabels().iterator(); while (it.hasNext()) { GroupInfo g = (GroupInfo) it.next(); %>
<option value="<%= g.getGroupId() %>"><%= g.getName() %></option><% } %>
</select></td>
<td><html:submit property="action.add.groupToRegister"><bean:message key="browse.register.add"/></html:submit><br>
<html:submit property="action.remove.groupFromRegister"><bean:message key="browse.register.remove"/></html:submit></td>
<td><select name="selectedAddGroupIds" multiple="multiple" size="8">
<% it = form.getRemoveGroupLabels().iterator(); while (it.hasNext()) { GroupInfo g = (GroupInfo) it.next(); %>
<option value="<%= g.getGroupId() %>"><%= g.getName() %></option><% } %>
</select></td></tr>
</table>
<p>
<html:submit property="action.register"><bean:message key="browse.register"/></html:submit>
<html:submit property="action.back"><bean:message key="browse.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
