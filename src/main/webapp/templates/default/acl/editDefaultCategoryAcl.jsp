<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- input page of /editDefaultCatAcl (EditDefaultCatAclAction, form editDefaultCatAclForm): the ACL
     that new subcategories of this category (and of its subcategories without a default ACL of their
     own) get; "Close" returns to the category's ACL --%>
<% String aclAction = "/editDefaultCatAcl"; String formName = "editDefaultCatAclForm"; boolean defaultAcl = true; %>
<html:html>
<head><title><bean:message key="vkc.acl.editDefault.title"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.acl.editDefault.title"/>: <bean:write name="editDefaultCatAclForm" property="category.name"/></h1>
<p><bean:message key="vkc.acl.editDefault.hint"/></p>
<%@ include file="aclEditor.jspf" %>
</body>
</html:html>
