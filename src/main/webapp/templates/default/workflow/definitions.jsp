<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- SetupDefinitionsAction: the opened packages (packages); with detailId the process definitions
     of that package (processDefinitions of its PackageInfo); with action=partMapping.show the
     participants of the package (pkgId) and their users or groups (partMappings, userInfos,
     groupInfos). Posts to ProcessDefinitionsAction (/definitions). --%>
<html:html>
<head><title><bean:message key="wf.definitions"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="wf.definitions"/></h1>
<%@ include file="nav.jspf" %>
<bean:define id="pdForm" name="processDefinitionsForm" type="vkc.workflow.web.ProcessDefinitionsForm"/>

<table>
<tr><th><bean:message key="wf.package"/></th><th><bean:message key="wf.path"/></th><th></th><th></th><th></th></tr>
<logic:iterate id="pkg" name="packages" scope="request" type="vkc.workflow.model.PackageInfo">
<tr>
<td><a href="<%= wf %>/definitions.do?detailId=<%= url(pkg.getPackageId()) %>"><bean:write name="pkg" property="packageId"/></a></td>
<td><bean:write name="pkg" property="path" ignore="true"/></td>
<td><a href="<%= wf %>/definitions.do?action=partMapping.show&amp;pkgId=<%= url(pkg.getPackageId()) %>&amp;detailId=<%= url(pkg.getPackageId()) %>"><bean:message key="wf.participants"/></a></td>
<td><html:form action="/definitions">
<input type="hidden" name="pkgId" value="<%= filter(pkg.getPackageId()) %>"/>
<input type="hidden" name="detailId" value="<%= filter(pkg.getPackageId()) %>"/>
<button type="submit" name="action" value="enable"><bean:message key="wf.enable"/></button>
<button type="submit" name="action" value="disable"><bean:message key="wf.disable"/></button>
</html:form></td>
<td><html:form action="/definitions">
<input type="hidden" name="action" value="closePackage"/>
<input type="hidden" name="pkgId" value="<%= filter(pkg.getPackageId()) %>"/>
<html:submit><bean:message key="wf.close"/></html:submit>
</html:form></td>
</tr>
<logic:notEmpty name="pkg" property="processDefinitions">
<tr><td colspan="5">
<table>
<tr><th><bean:message key="wf.process"/></th><th><bean:message key="wf.description"/></th><th><bean:message key="wf.enabled"/></th><th></th><th></th><th></th></tr>
<logic:iterate id="def" name="pkg" property="processDefinitions" type="vkc.workflow.model.ProcessDefinitionInfo">
<tr>
<td><bean:write name="def" property="name"/></td>
<td><bean:write name="def" property="description" ignore="true"/></td>
<td><bean:write name="def" property="enabled"/></td>
<td><a href="<%= wf %>/visualizeProcess.do?pkgId=<%= url(def.getPackageId()) %>&amp;procDefId=<%= url(def.getProcessDefId()) %>"><bean:message key="wf.visualize"/></a></td>
<td><html:form action="/definitions">
<input type="hidden" name="action" value="instantiateProcess"/>
<input type="hidden" name="pkgId" value="<%= filter(def.getPackageId()) %>"/>
<input type="hidden" name="procDefId" value="<%= filter(def.getProcessDefId()) %>"/>
<html:submit><bean:message key="wf.start"/></html:submit>
</html:form></td>
<td><html:form action="/definitions">
<input type="hidden" name="pMgrName" value="<%= filter(def.getMgrName()) %>"/>
<input type="hidden" name="detailId" value="<%= filter(def.getPackageId()) %>"/>
<input type="hidden" name="action" value="<%= def.isEnabled() ? "disable" : "enable" %>"/>
<% String switchKey = def.isEnabled() ? "wf.disable" : "wf.enable"; %><html:submit><bean:message key="<%= switchKey %>"/></html:submit>
</html:form></td>
</tr>
</logic:iterate>
</table>
</td></tr>
</logic:notEmpty>
</logic:iterate>
</table>

<% if ("partMapping.show".equals(pdForm.getAction())) { %>
<h2><bean:message key="wf.participants"/></h2>
<html:form action="/definitions">
<input type="hidden" name="action" value="partMapping.save"/>
<input type="hidden" name="detailId" value="<%= filter(pdForm.getDetailId()) %>"/>
<table>
<tr><th><bean:message key="wf.participant"/></th><th><bean:message key="wf.user"/></th><th><bean:message key="wf.group"/></th><th><bean:message key="wf.isGroup"/></th></tr>
<logic:iterate id="partMappings" name="processDefinitionsForm" property="partMappings" type="vkc.workflow.model.MappingInfo">
<tr>
<td><bean:write name="partMappings" property="participantName" ignore="true"/>
<html:hidden name="partMappings" property="participantId" indexed="true"/>
<html:hidden name="partMappings" property="pkgId" indexed="true"/>
<html:hidden name="partMappings" property="procDefId" indexed="true"/></td>
<td><html:select name="partMappings" property="user" indexed="true">
<html:optionsCollection name="processDefinitionsForm" property="userInfos" value="username" label="username"/>
</html:select></td>
<td><html:select name="partMappings" property="group" indexed="true">
<html:optionsCollection name="processDefinitionsForm" property="groupInfos" value="name" label="name"/>
</html:select></td>
<td><html:checkbox name="partMappings" property="groupUser" indexed="true" value="true"/></td>
</tr>
</logic:iterate>
</table>
<html:submit><bean:message key="wf.save"/></html:submit>
</html:form>
<% } %>
</body>
</html:html>
