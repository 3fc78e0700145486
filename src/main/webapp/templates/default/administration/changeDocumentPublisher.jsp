<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- another publisher for a document (ChangeDocumentPublisherAction, form changeDocumentPublisherForm) --%>
<bean:define id="publisherForm" name="changeDocumentPublisherForm" type="vkc.administration.form.ChangeDocumentPublisherForm"/>
<html:html>
<head><title><bean:message key="browse.document.publisher"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.document.publisher"/>: <bean:write name="changeDocumentPublisherForm" property="document.title" filter="false"/></h1>
<html:errors/>
<html:messages id="message" message="true"><p class="info"><bean:write name="message"/></p></html:messages>
<html:form action="/changeDocumentPublisher">
<html:hidden property="documentId"/>
<html:hidden property="sourcePageId"/>
<% if (publisherForm.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (publisherForm.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<p><bean:message key="browse.publisher.old"/>: <bean:write name="changeDocumentPublisherForm" property="oldPublisherLastnameLabel" filter="false"/></p>
<p><bean:message key="browse.publisher.new"/>:
<html:select property="selectedNewPublisherId">
<logic:iterate id="publisher" name="changeDocumentPublisherForm" property="newPublisherList" type="vkc.view.bean.UserInfo">
<html:option value="<%= publisher.getUserId().toString() %>"><%= publisher.getLastnameLabel() %></html:option>
</logic:iterate>
</html:select></p>
<p>
<html:submit property="action.change.publisher"><bean:message key="browse.save"/></html:submit>
<html:submit property="action.back"><bean:message key="browse.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
