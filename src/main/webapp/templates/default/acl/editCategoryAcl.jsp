<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- input page of /editCategoryAcl (EditCatAclAction, form EditCatAclForm) --%>
<% String aclAction = "/editCategoryAcl"; String formName = "editCatAclForm"; boolean defaultAcl = false; %>
<html:html>
<head><title><bean:message key="vkc.acl.edit.title"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.acl.edit.title"/>: <bean:write name="editCatAclForm" property="category.name"/></h1>
<%@ include file="aclEditor.jspf" %>
<p><a href="<%= ctx %>/<bean:write name="editCatAclForm" property="editDefaultAclLink"/>"><bean:message key="vkc.acl.editDefault"/></a></p>
</body>
</html:html>
