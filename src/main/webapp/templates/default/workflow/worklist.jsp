<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- SetupWorklistAction: the user's work items, not yet accepted (workitems.open) and accepted
     (workitems.accepted); with detailId the variables of that item (activity.context); with
     action=reassign.display the users to pass it to. Posts to WorklistAction (/worklist). --%>
<html:html>
<head><title><bean:message key="wf.worklist"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="wf.worklist"/></h1>
<%@ include file="nav.jspf" %>
<bean:define id="wlForm" name="worklistForm" type="vkc.workflow.web.WorklistForm"/>

<h2><bean:message key="wf.worklist.open"/></h2>
<table>
<tr><th><bean:message key="wf.workitem"/></th><th><bean:message key="wf.process"/></th><th><bean:message key="wf.receivedAt"/></th><th><bean:message key="wf.priority"/></th><th></th></tr>
<logic:iterate id="item" name="workitems.open" scope="request" type="vkc.workflow.model.WorkItemInfo">
<tr>
<td><a href="<%= wf %>/worklist.do?detailId=<%= url(item.getId()) %>"><bean:write name="item" property="name"/></a></td>
<td><bean:write name="item" property="container.name"/></td>
<td><bean:write name="item" property="receivedAt" format="yyyy-MM-dd HH:mm"/></td>
<td><bean:write name="item" property="priority"/></td>
<td><html:form action="/worklist">
<input type="hidden" name="action" value="accept"/>
<input type="hidden" name="detailId" value="<%= filter(item.getId()) %>"/>
<html:submit><bean:message key="wf.accept"/></html:submit>
</html:form></td>
</tr>
</logic:iterate>
</table>

<h2><bean:message key="wf.worklist.accepted"/></h2>
<table>
<tr><th><bean:message key="wf.workitem"/></th><th><bean:message key="wf.process"/></th><th><bean:message key="wf.receivedAt"/></th><th><bean:message key="wf.priority"/></th><th></th><th></th></tr>
<logic:iterate id="item" name="workitems.accepted" scope="request" type="vkc.workflow.model.WorkItemInfo">
<tr>
<td><a href="<%= wf %>/worklist.do?detailId=<%= url(item.getId()) %>"><bean:write name="item" property="name"/></a></td>
<td><bean:write name="item" property="container.name"/></td>
<td><bean:write name="item" property="receivedAt" format="yyyy-MM-dd HH:mm"/></td>
<td><bean:write name="item" property="priority"/></td>
<td><html:form action="/worklist">
<input type="hidden" name="action" value="complete"/>
<input type="hidden" name="activityId" value="<%= filter(item.getId()) %>"/>
<html:submit><bean:message key="wf.complete"/></html:submit>
</html:form></td>
<td><a href="<%= wf %>/worklist.do?action=reassign.display&amp;detailId=<%= url(item.getId()) %>"><bean:message key="wf.reassign"/></a></td>
</tr>
</logic:iterate>
</table>

<logic:present name="activity.context" scope="request">
<h2><bean:message key="wf.variables"/></h2>
<% String varsAttribute = "activity.context"; boolean showTypes = wlForm.isShowDataTypes(); %>
<html:form action="/worklist">
<input type="hidden" name="activityId" value="<%= filter(wlForm.getDetailId()) %>"/>
<table>
<%@ include file="variables.jspf" %>
</table>
<button type="submit" name="action" value="updateVariables"><bean:message key="wf.save"/></button>
<input type="hidden" name="updateVariables" value="true"/>
<button type="submit" name="action" value="complete"><bean:message key="wf.complete"/></button>
</html:form>
</logic:present>

<logic:notEmpty name="worklistForm" property="userInfos">
<h2><bean:message key="wf.reassign"/></h2>
<html:form action="/worklist">
<input type="hidden" name="action" value="reassign.save"/>
<input type="hidden" name="activityId" value="<%= filter(wlForm.getDetailId()) %>"/>
<bean:message key="wf.reassign.to"/>
<html:select property="newAssigneeName">
<html:optionsCollection property="userInfos" value="username" label="username"/>
</html:select>
<html:submit><bean:message key="wf.reassign"/></html:submit>
</html:form>
</logic:notEmpty>
</body>
</html:html>
