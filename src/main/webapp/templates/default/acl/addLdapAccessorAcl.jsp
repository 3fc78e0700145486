<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- input page of /addLdapAccessorAcl (AddLdapAccessorAclAction, form addLdapAccessorAclForm): an LDAP
     group (server and group RDN) for the ACL being edited (session "EditCatAclForm"), posted back to
     that editor with ctrlAction 6 (add LDAP group), ldapServerId and groupRdn. --%>
<%
	String ctx = request.getContextPath();
	Object editForm = session.getAttribute("EditCatAclForm");
	boolean defaultAcl = editForm instanceof vkc.view.form.EditDefaultCatAclForm;
	String aclAction = defaultAcl ? "/editDefaultCatAcl" : "/editCategoryAcl";
	String formName = defaultAcl ? "editDefaultCatAclForm" : "editCatAclForm";
%>
<html:html>
<head><title><bean:message key="vkc.acl.addLdapGroup"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.acl.addLdapGroup"/></h1>
<html:errors/>
<% if (editForm == null) { %>
<p class="error"><bean:message key="vkc.acl.noAclEdited"/></p>
<% } else {
	vkc.view.form.EditCatAclForm aclForm = (vkc.view.form.EditCatAclForm) editForm;
	String backLink = ctx + aclAction + ".do?ctrlAction=0&categoryId=" + aclForm.getCategoryId()
		+ "&sourcePageId=" + aclForm.getSourcePageId()
		+ (aclForm.getTargetId() != null ? "&targetId=" + aclForm.getTargetId() : "")
		+ (aclForm.getSubTargetId() != null ? "&subTargetId=" + aclForm.getSubTargetId() : "");
%>
<p><bean:message key="vkc.acl.category"/>: <bean:write name="<%= formName %>" property="category.name"/></p>
<logic:empty name="addLdapAccessorAclForm" property="ldapServers"><p class="info"><bean:message key="vkc.acl.noLdapServers"/></p></logic:empty>
<logic:notEmpty name="addLdapAccessorAclForm" property="ldapServers">
<html:form action="<%= aclAction %>">
<%@ include file="navFields.jspf" %>
<%@ include file="selectedAccessor.jspf" %>
<table>
<tr><td><bean:message key="vkc.acl.ldapServer"/></td><td><html:select property="ldapServerId">
<html:optionsCollection name="addLdapAccessorAclForm" property="ldapServers" value="ldapServerId" label="displayName"/>
</html:select></td></tr>
<tr><td><bean:message key="vkc.acl.groupRdn"/></td><td><html:text property="groupRdn" size="50"/></td></tr>
</table>
<button type="submit" name="ctrlAction" value="6"><bean:message key="vkc.acl.add"/></button>
</html:form>
</logic:notEmpty>
<p><a href="<%= org.apache.struts.util.ResponseUtils.filter(backLink) %>"><bean:message key="vkc.acl.backToAcl"/></a></p>
<% } %>
</body>
</html:html>
