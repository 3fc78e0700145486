<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- Pass all documents and categories of a user to another user (ChangeCreatorPublishershipAction). --%>
<html:html>
<head><title><bean:message key="administration.user.changePublisher"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.user.changePublisher"/></h1>
<html:errors/>
<%@ include file="message.jspf" %>
<html:form action="/changeCreatorPublishership">
<html:hidden property="userId"/>
<html:hidden property="redirect"/>
<table>
<tr><td><bean:message key="administration.user.oldPublisher"/></td><td><bean:write name="changeCreatorPublishershipForm" property="oldPublisherLastnameLabel" filter="false"/></td></tr>
<tr><td><bean:message key="administration.user.documents"/></td><td><bean:write name="changeCreatorPublishershipForm" property="userStatistics.numPublishedDocuments"/></td></tr>
<tr><td><bean:message key="administration.user.categories"/></td><td><bean:write name="changeCreatorPublishershipForm" property="userStatistics.numCreatedCategories"/></td></tr>
<tr><td><bean:message key="administration.user.newPublisher"/></td><td><html:select property="selectedNewPublisherId">
<logic:iterate id="publisher" name="changeCreatorPublishershipForm" property="newPublisherList" type="vkc.view.bean.UserInfo">
<html:option value="<%= publisher.getUserId().toString() %>"><bean:write name="publisher" property="lastnameLabel" filter="false"/></html:option>
</logic:iterate>
</html:select></td></tr>
</table>
<html:submit property="action.change.publisher"><bean:message key="administration.user.changePublisher"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
