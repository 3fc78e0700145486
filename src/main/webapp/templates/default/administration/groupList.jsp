<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The groups an administrator manages (GroupListAction): search, sort, pages, delete, lock, unlock. --%>
<% String ctx = request.getContextPath(); %>
<html:html>
<head><title><bean:message key="vkc.administration.groupmanagement"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.groupmanagement"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<bean:define id="listForm" name="groupListForm" type="vkc.administration.form.GroupListForm"/>
<p><html:link action="/newGroup"><bean:message key="administration.group.new"/></html:link></p>
<html:form action="/groupList">
<p>
<html:text property="searchQuery"/>
<html:submit property="action.search"><bean:message key="administration.search"/></html:submit>
<bean:message key="administration.count"/> <bean:write name="groupListForm" property="numberOfGroupInfos"/> / <bean:write name="groupListForm" property="allGroupsCount"/>
</p>
<p>
<bean:message key="administration.sort"/>
<html:select property="sortMode">
<%
	String[] sortColumns = {"administration.name", "administration.description", "administration.accountValid",
		"vkc.administration.creator", "vkc.administration.created", "administration.members"};
	for (int i = 0; i < sortColumns.length; i++) {
%><html:option value="<%= String.valueOf(2 * i + 1) %>"><bean:message key="<%= sortColumns[i] %>"/> (<bean:message key="administration.ascending"/>)</html:option>
<html:option value="<%= String.valueOf(2 * i + 2) %>"><bean:message key="<%= sortColumns[i] %>"/> (<bean:message key="administration.descending"/>)</html:option>
<% } %>
</html:select>
<html:submit property="action.change.sortmode"><bean:message key="administration.change"/></html:submit>
<bean:message key="administration.perPage"/>
<html:select property="groupsPerPage">
<html:option value="10">10</html:option>
<html:option value="25">25</html:option>
<html:option value="50">50</html:option>
<html:option value="100">100</html:option>
</html:select>
<html:submit property="action.change.groupsperpage"><bean:message key="administration.change"/></html:submit>
<logic:notEmpty name="groupListForm" property="pageIndices">
<bean:message key="administration.page"/>
<html:select property="listIndex">
<logic:iterate id="pageIndex" name="groupListForm" property="pageIndices" type="java.lang.Integer">
<% vkc.view.bean.GroupInfoRange range = (vkc.view.bean.GroupInfoRange) listForm.getRangeValue(pageIndex.toString()); %>
<html:option value="<%= pageIndex.toString() %>"><%= range.getFrom().getName() %> - <%= range.getTo().getName() %></html:option>
</logic:iterate>
</html:select>
<html:submit property="action.change.listindex"><bean:message key="administration.change"/></html:submit>
</logic:notEmpty>
</p>
<table>
<tr><th></th><th><bean:message key="administration.name"/></th><th><bean:message key="administration.description"/></th>
<th><bean:message key="administration.accountValid"/></th><th><bean:message key="administration.members"/></th>
<th><bean:message key="vkc.administration.creator"/></th><th><bean:message key="vkc.administration.created"/></th></tr>
<logic:iterate id="info" name="groupListForm" property="visibleGroupInfos" type="vkc.view.bean.GroupInfo">
<tr>
<td><html:multibox property="selectedIds"><bean:write name="info" property="groupId"/></html:multibox></td>
<td><a href="<%= ctx + listForm.getEditGroupLink() + "&groupId=" + info.getGroupId() %>"><bean:write name="info" property="name" filter="false"/></a></td>
<td><bean:write name="info" property="description" filter="false" ignore="true"/></td>
<td><% if (info.isGroupValid()) { %><bean:message key="administration.yes"/><% } else { %><bean:message key="administration.no"/><% } %></td>
<td><a href="<%= ctx %>/displayGroupInfo.do?groupId=<%= info.getGroupId() %>"><bean:write name="info" property="countMembers"/></a></td>
<td><logic:notEmpty name="info" property="creator"><bean:write name="info" property="creator.username" filter="false"/></logic:notEmpty></td>
<td><bean:write name="info" property="createdStr" ignore="true"/></td>
</tr>
</logic:iterate>
</table>
<p>
<html:submit property="action.delete.groups"><bean:message key="administration.delete"/></html:submit>
<html:submit property="action.lock.groups"><bean:message key="administration.lock"/></html:submit>
<html:submit property="action.unlock.groups"><bean:message key="administration.unlock"/></html:submit>
</p>
</html:form>
</body>
</html:html>
