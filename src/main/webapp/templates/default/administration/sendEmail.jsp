<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- An e-mail to users and groups (SendEmailAction), sent through the MAIL server of the system
     parameters with the receivers as BCC. The receivers chosen so far are posted as hidden fields
     sendUserIds and sendGroupIds. --%>
<html:html>
<head><title><bean:message key="vkc.administration.sendEmail"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.sendEmail"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<html:form action="/sendEmail">
<logic:iterate id="sendUserId" name="sendEmailForm" property="sendUserIds"><input type="hidden" name="sendUserIds" value="<%= sendUserId %>"></logic:iterate>
<logic:iterate id="sendGroupId" name="sendEmailForm" property="sendGroupIds"><input type="hidden" name="sendGroupIds" value="<%= sendGroupId %>"></logic:iterate>
<h2><bean:message key="administration.mail.receivers"/></h2>
<table>
<tr><th><bean:message key="administration.mail.users"/></th><th></th><th><bean:message key="administration.otherUsers"/></th></tr>
<tr><td><html:select property="selectedRemoveUserIds" multiple="true" size="8">
<logic:iterate id="receiver" name="sendEmailForm" property="addUsers" type="vkc.view.bean.UserInfo">
<option value="<%= receiver.getUserId() %>"><bean:write name="receiver" property="lastnameLabel" filter="false"/></option>
</logic:iterate>
</html:select></td>
<td><html:submit property="action.add.users"><bean:message key="administration.add"/></html:submit><br>
<html:submit property="action.remove.users"><bean:message key="administration.remove"/></html:submit><br>
<html:submit property="action.add.activUsers"><bean:message key="administration.mail.addAllValidUsers"/></html:submit></td>
<td><html:select property="selectedAddUserIds" multiple="true" size="8">
<logic:iterate id="other" name="sendEmailForm" property="removeUsers" type="vkc.view.bean.UserInfo">
<option value="<%= other.getUserId() %>"><bean:write name="other" property="lastnameLabel" filter="false"/></option>
</logic:iterate>
</html:select></td></tr>
<tr><th><bean:message key="administration.mail.groups"/></th><th></th><th><bean:message key="administration.otherGroups"/></th></tr>
<tr><td><html:select property="selectedRemoveGroupIds" multiple="true" size="6">
<logic:iterate id="group" name="sendEmailForm" property="addGroups" type="vkc.view.bean.GroupInfo">
<option value="<%= group.getGroupId() %>"><bean:write name="group" property="name" filter="false"/></option>
</logic:iterate>
</html:select></td>
<td><html:submit property="action.add.groups"><bean:message key="administration.add"/></html:submit><br>
<html:submit property="action.remove.groups"><bean:message key="administration.remove"/></html:submit></td>
<td><html:select property="selectedAddGroupIds" multiple="true" size="6">
<logic:iterate id="group" name="sendEmailForm" property="removeGroups" type="vkc.view.bean.GroupInfo">
<option value="<%= group.getGroupId() %>"><bean:write name="group" property="name" filter="false"/></option>
</logic:iterate>
</html:select></td></tr>
</table>
<table>
<tr><td><bean:message key="administration.mail.sender"/></td><td><html:text property="sender" size="40"/></td></tr>
<tr><td><bean:message key="administration.mail.subject"/></td><td><html:text property="subject" size="60"/></td></tr>
<tr><td><bean:message key="administration.mail.text"/></td><td><html:textarea property="content" rows="12" cols="60"/></td></tr>
</table>
<html:submit property="action.send.email"><bean:message key="administration.mail.send"/></html:submit>
</html:form>
</body>
</html:html>
