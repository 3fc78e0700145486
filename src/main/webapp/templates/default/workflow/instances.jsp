<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- SetupInstancesAction: the processes the user started, open (open.workflows) and closed
     (closed.completed); with detailId the variables of that process (process.context), only its
     formal parameters when initVariables is set (a new process waits for them to start). Posts to
     ProcessInstancesAction (/instances). --%>
<html:html>
<head><title><bean:message key="wf.instances"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="wf.instances"/></h1>
<%@ include file="nav.jspf" %>
<bean:define id="piForm" name="processInstancesForm" type="vkc.workflow.web.ProcessInstancesForm"/>

<h2><bean:message key="wf.instances.open"/></h2>
<table>
<tr><th><bean:message key="wf.process"/></th><th><bean:message key="wf.state"/></th><th><bean:message key="wf.started"/></th><th><bean:message key="wf.processors"/></th><th></th><th></th></tr>
<logic:iterate id="process" name="open.workflows" scope="request" type="vkc.workflow.model.ProcessInstanceInfo">
<tr>
<td><a href="<%= wf %>/instances.do?detailId=<%= url(process.getId()) %>"><bean:write name="process" property="name"/></a></td>
<td><bean:write name="process" property="state"/></td>
<td><bean:write name="process" property="startTime" format="yyyy-MM-dd HH:mm" ignore="true"/></td>
<td><bean:write name="process" property="processors"/></td>
<td><a href="<%= wf %>/visualizeProcess.do?procId=<%= url(process.getId()) %>"><bean:message key="wf.visualize"/></a></td>
<td><% if ("open.running".equals(process.getState())) { %><html:form action="/instances">
<input type="hidden" name="action" value="abortProcess"/>
<input type="hidden" name="procId" value="<%= filter(process.getId()) %>"/>
<html:submit><bean:message key="wf.abort"/></html:submit>
</html:form><% } %></td>
</tr>
</logic:iterate>
</table>

<h2><bean:message key="wf.instances.closed"/></h2>
<table>
<tr><th><bean:message key="wf.process"/></th><th><bean:message key="wf.state"/></th><th><bean:message key="wf.ended"/></th><th></th></tr>
<logic:iterate id="process" name="closed.completed" scope="request" type="vkc.workflow.model.ProcessInstanceInfo">
<tr>
<td><a href="<%= wf %>/instances.do?detailId=<%= url(process.getId()) %>"><bean:write name="process" property="name"/></a></td>
<td><bean:write name="process" property="state"/></td>
<td><bean:write name="process" property="endTime" format="yyyy-MM-dd HH:mm" ignore="true"/></td>
<td><html:form action="/instances">
<input type="hidden" name="action" value="deleteClosed"/>
<input type="hidden" name="procId" value="<%= filter(process.getId()) %>"/>
<html:submit><bean:message key="wf.delete"/></html:submit>
</html:form></td>
</tr>
</logic:iterate>
</table>
<logic:notEmpty name="closed.completed" scope="request">
<html:form action="/instances">
<input type="hidden" name="action" value="deleteClosed"/>
<html:submit><bean:message key="wf.deleteClosed"/></html:submit>
</html:form>
</logic:notEmpty>

<logic:present name="process.context" scope="request">
<h2><bean:message key="wf.variables"/></h2>
<% String varsAttribute = "process.context"; boolean showTypes = piForm.isShowDataTypes();
   boolean start = request.getParameter("initVariables") != null; %>
<html:form action="/instances">
<input type="hidden" name="procId" value="<%= filter(piForm.getDetailId()) %>"/>
<input type="hidden" name="action" value="<%= start ? "startProcess" : "updateVariables" %>"/>
<table>
<%@ include file="variables.jspf" %>
</table>
<% if (start) { %><html:submit><bean:message key="wf.start"/></html:submit><%
   } else { %><html:submit><bean:message key="wf.save"/></html:submit><% } %>
</html:form>
</logic:present>
</body>
</html:html>
