<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A user's data, groups, proxies and own attributes (EditUserAction). The form is filled anew
     from the request each time, so the lists of the form (groups, proxies, attributes) are posted
     as hidden fields. --%>
<bean:define id="editForm" name="editUserForm" type="vkc.administration.form.EditUserForm"/>
<% boolean admin = editForm.getUser().hasAdminPrivileges(); %>
<html:html>
<head><title><bean:message key="administration.user.edit"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.user.edit"/>: <bean:write name="editUserForm" property="editUser.user" filter="false" ignore="true"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<logic:equal name="editUserForm" property="languageChanged" value="true"><p class="info"><bean:message key="administration.user.languageChanged"/></p></logic:equal>
<html:form action="/editUser">
<html:hidden property="userId"/>
<html:hidden property="redirect"/>
<logic:iterate id="groupId" name="editUserForm" property="addGroupIds"><input type="hidden" name="addGroupIds" value="<%= groupId %>"></logic:iterate>
<logic:iterate id="proxyId" name="editUserForm" property="addProxyUserIds"><input type="hidden" name="addProxyUserIds" value="<%= proxyId %>"></logic:iterate>
<logic:notEmpty name="editUserForm" property="currentProxyUserId"><html:hidden property="currentProxyUserId"/></logic:notEmpty>
<table>
<tr><td><bean:message key="administration.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="administration.title"/></td><td><html:text property="title"/></td></tr>
<tr><td><bean:message key="administration.firstname"/></td><td><html:text property="firstname"/></td></tr>
<tr><td><bean:message key="administration.lastname"/></td><td><html:text property="lastname"/></td></tr>
<tr><td><bean:message key="administration.email"/></td><td><html:text property="email"/> <html:checkbox property="showEmail"/> <bean:message key="administration.showEmail"/></td></tr>
<tr><td><bean:message key="administration.company"/></td><td><html:text property="company"/></td></tr>
<tr><td><bean:message key="administration.department"/></td><td><html:text property="department"/></td></tr>
<tr><td><bean:message key="administration.street"/></td><td><html:text property="street"/></td></tr>
<tr><td><bean:message key="administration.zipCity"/></td><td><html:text property="zip" size="6"/> <html:text property="city"/></td></tr>
<tr><td><bean:message key="administration.phone"/></td><td><html:text property="phone"/></td></tr>
<tr><td><bean:message key="administration.fax"/></td><td><html:text property="fax"/></td></tr>
<tr><td><bean:message key="administration.mobile"/></td><td><html:text property="mobile"/></td></tr>
<tr><td><bean:message key="administration.homepageURL"/></td><td><html:text property="homepageURL"/></td></tr>
<tr><td><bean:message key="administration.contactURL"/></td><td><html:text property="contactURL"/></td></tr>
<tr><td><bean:message key="administration.language"/></td><td><html:select property="selectedLanguageId">
<logic:iterate id="language" name="editUserForm" property="languageLabels" type="vkc.db.entities.VKCLanguage">
<html:option value="<%= language.getLanguageId().toString() %>"><bean:message key="<%= language.getName_key() %>"/></html:option>
</logic:iterate>
</html:select></td></tr>
<tr><td><bean:message key="administration.homeCategory"/></td><td><html:text property="selectedCategoryId" size="6"/> <bean:write name="editUserForm" property="categoryPath" filter="false"/></td></tr>
<tr><td><bean:message key="administration.systemView"/></td><td><html:select property="selectedSystemViewTypeId">
<%@ include file="systemViewOptions.jspf" %>
</html:select> <html:checkbox property="allowManageSystemViewType"/> <bean:message key="administration.allowManageSystemView"/></td></tr>
<tr><td><bean:message key="administration.showTree"/></td><td><html:checkbox property="showTree"/></td></tr>
<tr><td><bean:message key="administration.accountValid"/></td><td><html:checkbox property="accountValid"/></td></tr>
<tr><td><bean:message key="administration.validFrom"/></td><td><html:text property="validFrom"/> <bean:message key="administration.dateFormat"/></td></tr>
<tr><td><bean:message key="administration.validUntil"/></td><td><html:text property="validUntil"/> <bean:message key="administration.dateFormat"/></td></tr>
<% if (admin) { %>
<tr><td><bean:message key="administration.rights"/></td><td>
<html:checkbox property="adminPrivileges"/> <bean:message key="administration.adminPrivileges"/><br>
<html:checkbox property="manageOwnUsers"/> <bean:message key="administration.manageOwnUsers"/><br>
<html:checkbox property="manageOwnUsersSystemViews"/> <bean:message key="administration.manageOwnUsersSystemViews"/><br>
<html:checkbox property="manageOwnGroups"/> <bean:message key="administration.manageOwnGroups"/><br>
<html:checkbox property="manageOwnProxies"/> <bean:message key="administration.manageOwnProxies"/><br>
<html:checkbox property="manageVirtualDocumentQueries"/> <bean:message key="administration.manageVirtualDocumentQueries"/>
</td></tr>
<%
	// the quota (MB, "null" = none) and the session timeout (minutes, 0 = default): a few values and the current one
	String[] quotas = {"null", "10", "50", "100", "500", "1000", "5000"};
	String quota = editForm.getSelectedQuota() == null ? "null" : editForm.getSelectedQuota();
	int[] timeouts = {0, 15, 30, 60, 120, 240, 480};
	int timeout = editForm.getSelectedSessionTimeout() == null ? 0 : editForm.getSelectedSessionTimeout().intValue();
%>
<tr><td><bean:message key="administration.quota"/></td><td><select name="selectedQuota">
<% boolean listed = false;
	for (int i = 0; i < quotas.length; i++) { listed |= quotas[i].equals(quota); %>
<option value="<%= quotas[i] %>"<%= quotas[i].equals(quota) ? " selected" : "" %>><%= "null".equals(quotas[i]) ? "-" : quotas[i] %></option>
<% } if (!listed) { %><option value="<%= quota %>" selected><%= quota %></option><% } %>
</select> <bean:message key="administration.quota.hint"/></td></tr>
<tr><td><bean:message key="administration.sessionTimeout"/></td><td><select name="selectedSessionTimeout">
<% listed = false;
	for (int i = 0; i < timeouts.length; i++) { listed |= timeouts[i] == timeout; %>
<option value="<%= timeouts[i] %>"<%= timeouts[i] == timeout ? " selected" : "" %>><%= timeouts[i] %></option>
<% } if (!listed) { %><option value="<%= timeout %>" selected><%= timeout %></option><% } %>
</select> <bean:message key="administration.sessionTimeout.hint"/></td></tr>
<% } %>
</table>

<h2><a name="groups"></a><bean:message key="administration.groups"/></h2>
<table>
<tr><th><bean:message key="administration.memberOf"/></th><th></th><th><bean:message key="administration.otherGroups"/></th></tr>
<tr><td><html:select property="selectedRemoveGroupIds" multiple="true" size="6">
<logic:iterate id="group" name="editUserForm" property="addGroupLabels" type="vkc.view.bean.GroupInfo">
<option value="<%= group.getGroupId() %>"><bean:write name="group" property="name" filter="false"/></option>
</logic:iterate>
</html:select></td>
<td><html:submit property="action.add.groupsToUser"><bean:message key="administration.add"/></html:submit><br>
<html:submit property="action.remove.groupsFromUser"><bean:message key="administration.remove"/></html:submit></td>
<td><html:select property="selectedAddGroupIds" multiple="true" size="6">
<logic:iterate id="group" name="editUserForm" property="removeGroupLabels" type="vkc.view.bean.GroupInfo">
<option value="<%= group.getGroupId() %>"><bean:write name="group" property="name" filter="false"/></option>
</logic:iterate>
</html:select></td></tr>
</table>

<% if (admin) { %>
<h2><a name="proxys"></a><bean:message key="administration.proxies"/></h2>
<table>
<tr><th><bean:message key="administration.proxyFor"/></th><th></th><th><bean:message key="administration.otherUsers"/></th></tr>
<tr><td>
<logic:notEmpty name="editUserForm" property="addProxyUserLabels">
<html:select property="selectedRemoveProxyUserIds">
<logic:iterate id="proxy" name="editUserForm" property="addProxyUserLabels" type="vkc.view.bean.UserInfo">
<html:option value="<%= proxy.getUserId().toString() %>"><bean:write name="proxy" property="lastnameLabel" filter="false"/></html:option>
</logic:iterate>
</html:select>
<html:submit property="action.proxy.remove.select.changed"><bean:message key="administration.show"/></html:submit><br>
<bean:message key="administration.description"/> <html:text property="proxyDescription"/><br>
<bean:message key="administration.validFrom"/> <html:text property="proxyValidFrom" size="10"/>
<bean:message key="administration.validUntil"/> <html:text property="proxyValidUntil" size="10"/>
</logic:notEmpty>
</td>
<td><html:submit property="action.add.proxyUserToUser"><bean:message key="administration.add"/></html:submit><br>
<html:submit property="action.remove.proxyUserFromUser"><bean:message key="administration.remove"/></html:submit></td>
<td><html:select property="selectedAddProxyUserIds" multiple="true" size="6">
<logic:iterate id="other" name="editUserForm" property="removeProxyUserLabels" type="vkc.view.bean.UserInfo">
<option value="<%= other.getUserId() %>"><bean:write name="other" property="lastnameLabel" filter="false"/></option>
</logic:iterate>
</html:select></td></tr>
</table>
<% } %>

<h2><a name="dynaattributes"></a><bean:message key="administration.attributes"/></h2>
<table>
<tr><th></th><th><bean:message key="administration.name"/></th><th><bean:message key="administration.value"/></th><th><bean:message key="administration.visibility"/></th></tr>
<logic:iterate id="attribute" name="editUserForm" property="dynaAttributes" type="vkc.view.bean.UserDynAttr" indexId="i">
<tr><td><input type="radio" name="selectedIndex" value="<%= i %>"></td>
<td><input type="text" name="dynaAttributeName_<%= i %>" value="<bean:write name="attribute" property="name"/>"></td>
<td><input type="text" name="dynaAttributeValue_<%= i %>" value="<bean:write name="attribute" property="value"/>"></td>
<td><select name="autorization">
<option value="0"<%= attribute.getAutorization() == 0 ? " selected" : "" %>><bean:message key="administration.visibility.none"/></option>
<option value="1"<%= attribute.getAutorization() == 1 ? " selected" : "" %>><bean:message key="administration.visibility.read"/></option>
<option value="2"<%= attribute.getAutorization() == 2 ? " selected" : "" %>><bean:message key="administration.visibility.write"/></option>
</select></td></tr>
</logic:iterate>
</table>
<html:submit property="action.add.dynaattribute"><bean:message key="administration.add"/></html:submit>
<input type="submit" name="action.delete.dynaattribute.x" value="<bean:message key="administration.delete"/>">

<p>
<html:submit property="action.save.profile"><bean:message key="administration.save"/></html:submit>
<html:submit property="action.change.password"><bean:message key="administration.user.changePassword"/></html:submit>
<html:submit property="action.change.publisher"><bean:message key="administration.user.changePublisher"/></html:submit>
<% if (admin) { %><html:submit property="action.copy.adminrights"><bean:message key="administration.user.copyRights"/></html:submit><% } %>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
