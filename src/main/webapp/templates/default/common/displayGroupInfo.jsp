<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- a group and its members (DisplayGroupInfoAction, form displayGroupInfoForm) --%>
<html:html>
<head><title><bean:message key="browse.groupInfo"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.groupInfo"/></h1>
<logic:notPresent name="displayGroupInfoForm" property="group"><p><bean:message key="browse.none"/></p></logic:notPresent>
<logic:present name="displayGroupInfoForm" property="group">
<table>
<tr><td><bean:message key="browse.group.name"/></td><td><bean:write name="displayGroupInfoForm" property="group.name" filter="false"/></td></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><td><bean:write name="displayGroupInfoForm" property="group.description" filter="false" ignore="true"/></td></tr>
<tr><td><bean:message key="vkc.administration.creator"/></td><td><logic:present name="displayGroupInfoForm" property="creator"><bean:write name="displayGroupInfoForm" property="creator.fullName" filter="false"/></logic:present> <bean:write name="displayGroupInfoForm" property="creationDate" ignore="true"/></td></tr>
<tr><td><bean:message key="vkc.lastchanger"/></td><td><logic:present name="displayGroupInfoForm" property="lastEditor"><bean:write name="displayGroupInfoForm" property="lastEditor.fullName" filter="false"/></logic:present> <bean:write name="displayGroupInfoForm" property="lastEditingDate" ignore="true"/></td></tr>
</table>
<h2><bean:message key="browse.group.members"/></h2>
<logic:iterate id="member" name="displayGroupInfoForm" property="groupUsers" type="vkc.view.bean.UserInfo">
<a href="<%= request.getContextPath() %>/displayUserInfo.do?userId=<%= member.getUserId() %>"><bean:write name="member" property="fullName" filter="false"/></a><br>
</logic:iterate>
</logic:present>
</body>
</html:html>
