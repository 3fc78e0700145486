<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- input page of /addAccessorAcl?AccessorType=1|2 (AddAccessorAclAction, form addAccessorAclForm):
     lists the users (1) or groups (2) not yet in the ACL being edited (session "EditCatAclForm",
     the form of the category or default ACL editor) and posts the choice back to that editor
     with ctrlAction 3 (add accessor), addAccessorType and addAccessorId. --%>
<%
	String ctx = request.getContextPath();
	Object editForm = session.getAttribute("EditCatAclForm");
	boolean defaultAcl = editForm instanceof vkc.view.form.EditDefaultCatAclForm;
	String aclAction = defaultAcl ? "/editDefaultCatAcl" : "/editCategoryAcl";
	String formName = defaultAcl ? "editDefaultCatAclForm" : "editCatAclForm";
%>
<html:html>
<head><title><bean:message key="vkc.acl.addAccessor"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.acl.addAccessor"/></h1>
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
<logic:present name="vkc.acl.accessorListEmpty" scope="session"><bean:define id="emptyKey" name="vkc.acl.accessorListEmpty" scope="session" type="java.lang.String"/><p class="info"><bean:message key="<%= emptyKey %>"/></p></logic:present>
<logic:notEmpty name="addAccessorAclForm" property="accessors">
<html:form action="<%= aclAction %>">
<%@ include file="navFields.jspf" %>
<%@ include file="selectedAccessor.jspf" %>
<input type="hidden" name="addAccessorType" value="<bean:write name="addAccessorAclForm" property="accessorType"/>">
<html:select property="addAccessorId" size="10">
<logic:equal name="addAccessorAclForm" property="accessorType" value="1">
<html:optionsCollection name="addAccessorAclForm" property="accessors" value="userId" label="lastnameLabel"/>
</logic:equal>
<logic:equal name="addAccessorAclForm" property="accessorType" value="2">
<html:optionsCollection name="addAccessorAclForm" property="accessors" value="groupId" label="name"/>
</logic:equal>
</html:select><br>
<button type="submit" name="ctrlAction" value="3"><bean:message key="vkc.acl.add"/></button>
</html:form>
</logic:notEmpty>
<p><a href="<%= org.apache.struts.util.ResponseUtils.filter(backLink) %>"><bean:message key="vkc.acl.backToAcl"/></a></p>
<% } %>
</body>
</html:html>
