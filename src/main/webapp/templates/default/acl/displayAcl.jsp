<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- input page of /displayAcl (DisplayAclAction, form displayAclForm): the ACL of a category, read
     only. DisplayAclAction reads ctrlAction: 0 init, 1 show the selected accessor, 2 close. --%>
<%
	String formName = "displayAclForm";
	String[][] aclPermissions = {
		{"readCategory", "vkc.acl.perm.read"},
		{"writeCategory", "vkc.acl.perm.write"},
		{"deleteDocuments", "vkc.acl.perm.deleteDocuments"},
		{"createSubcategory", "vkc.acl.perm.createSubcategory"},
		{"deleteCategory", "vkc.acl.perm.deleteCategory"},
		{"changeAcl", "vkc.acl.perm.changeAcl"},
		{"createLinkToCategory", "vkc.acl.perm.createLinkToCategory"},
		{"followLinkToCategory", "vkc.acl.perm.followLinkToCategory"},
		{"createLinkToDocument", "vkc.acl.perm.createLinkToDocument"},
		{"followLinkToDocument", "vkc.acl.perm.followLinkToDocument"},
		{"archiveCategory", "vkc.acl.perm.archiveCategory"},
		{"editQueryVirtualDocs", "vkc.acl.perm.editQueryVirtualDocs"}
	};
%>
<html:html>
<head><title><bean:message key="vkc.acl.display.title"/></title><vkc:cssInclude/></head>
<body>
<h1><logic:equal name="displayAclForm" property="defaultAcl" value="true"><bean:message key="vkc.acl.editDefault.title"/></logic:equal><logic:notEqual name="displayAclForm" property="defaultAcl" value="true"><bean:message key="vkc.acl.display.title"/></logic:notEqual>:
<bean:write name="displayAclForm" property="categoryPath"/></h1>
<html:errors/>
<html:form action="/displayAcl">
<%@ include file="navFields.jspf" %>
<html:hidden property="defaultAcl"/>
<table>
<tr><td valign="top">
<b><bean:message key="vkc.acl.accessors"/></b><br>
<html:select property="accessorSelect" size="10">
<logic:notEmpty name="displayAclForm" property="anyothers">
<html:optionsCollection name="displayAclForm" property="anyothers" value="selectIdString" label="accessorName"/>
</logic:notEmpty>
<logic:notEmpty name="displayAclForm" property="users">
<optgroup label="<bean:message key="vkc.acl.users"/>">
<html:optionsCollection name="displayAclForm" property="users" value="selectIdString" label="accessorName"/>
</optgroup>
</logic:notEmpty>
<logic:notEmpty name="displayAclForm" property="groups">
<optgroup label="<bean:message key="vkc.acl.groups"/>">
<html:optionsCollection name="displayAclForm" property="groups" value="selectIdString" label="accessorName"/>
</optgroup>
</logic:notEmpty>
<logic:notEmpty name="displayAclForm" property="ldapGroups">
<optgroup label="<bean:message key="vkc.acl.ldapGroups"/>">
<html:optionsCollection name="displayAclForm" property="ldapGroups" value="selectIdString" label="accessorName"/>
</optgroup>
</logic:notEmpty>
</html:select><br>
<button type="submit" name="ctrlAction" value="1"><bean:message key="vkc.acl.showSelected"/></button>
</td>
<td valign="top">
<table>
<% for (int p = 0; p < aclPermissions.length; p++) { String perm = aclPermissions[p][0]; %>
<logic:equal name="displayAclForm" property='<%= perm + "Enabled" %>' value="true">
<tr><td><html:checkbox property="<%= perm %>" disabled="true"/></td><td><bean:message key="<%= aclPermissions[p][1] %>"/></td></tr>
</logic:equal>
<% } %>
</table>
<% String shownAccessor = ((vkc.view.form.DisplayAclForm) session.getAttribute("displayAclForm")).getAccessorSelect();
	if (shownAccessor != null && shownAccessor.startsWith("group_")) { %>
<p><a href="<%= request.getContextPath() %>/displayGroupInfo.do?groupId=<%= shownAccessor.substring("group_".length()) %>"><bean:message key="browse.groupInfo"/></a></p>
<% } %>
<button type="submit" name="ctrlAction" value="2"><bean:message key="vkc.acl.close"/></button>
</td></tr>
</table>
</html:form>
</body>
</html:html>
