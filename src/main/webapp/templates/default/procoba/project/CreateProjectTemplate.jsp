<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,vkc.procoba.project.CreateProjectForm,vkc.view.bean.NewProjectStepInfo" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- a new project, from a template or empty, with its steps (CreateProjectAction, form createProjectForm) --%>
<%
	CreateProjectForm form = (CreateProjectForm) session.getAttribute("createProjectForm");
	List steps = form.getProjectSteps();
%>
<html:html>
<head><title><bean:message key="vkc.projectmgmt.newProject"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.projectmgmt.newProject"/></h1>
<html:errors/>
<html:form action="/createProject">
<%-- the form is reset on every request: where the project goes and where to return go along --%>
<html:hidden property="parentCategoryId"/>
<html:hidden property="sourcePageId"/>
<logic:notEmpty name="createProjectForm" property="targetId"><html:hidden property="targetId"/></logic:notEmpty>
<logic:notEmpty name="createProjectForm" property="subTargetId"><html:hidden property="subTargetId"/></logic:notEmpty>
<table>
<tr><td><bean:message key="browse.category.name"/></td><td><html:text property="name" size="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><td><html:textarea property="description" rows="4" cols="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.keywords"/></td><td><html:text property="keywords" size="60"/></td></tr>
<tr><td><bean:message key="project.page.template"/></td><td>
<html:select property="templateIdSelect">
<html:optionsCollection name="createProjectForm" property="templateInfos" value="templateId" label="description" filter="false"/>
</html:select></td></tr>
<tr><td><bean:message key="browse.category.permissions"/></td><td>
<html:radio property="permissionsSettings" value="0"/> <bean:message key="project.page.permissions.template"/><br>
<html:radio property="permissionsSettings" value="1"/> <bean:message key="browse.category.permissions.parent"/><br>
<html:radio property="permissionsSettings" value="2"/> <bean:message key="browse.category.permissions.default"/></td></tr>
</table>

<h2><bean:message key="project.page.steps"/></h2>
<% if (steps.isEmpty()) { %><p><bean:message key="browse.none"/></p><% } else { %>
<table>
<tr><th></th><th><bean:message key="project.page.step"/></th><th><bean:message key="project.page.activity"/></th>
<th><bean:message key="project.page.startDate"/> <bean:message key="browse.date.format"/></th>
<th><bean:message key="project.page.endDate"/> <bean:message key="browse.date.format"/></th></tr>
<%	for (int i = 0; i < steps.size(); i++) { %>
<tr><td><html:checkbox property='<%= "projectStep[" + i + "].selected" %>'/></td><td><%= i + 1 %></td>
<td><html:text property='<%= "projectStep[" + i + "].activity" %>' size="40"/></td>
<td><html:text property='<%= "projectStep[" + i + "].startDate" %>' size="10"/></td>
<td><html:text property='<%= "projectStep[" + i + "].endDate" %>' size="10"/></td></tr>
<%	} %>
</table>
<% } %>
<p>
<html:submit property="action.new.step"><bean:message key="project.page.step.new"/></html:submit>
<html:submit property="action.delete.steps"><bean:message key="project.page.steps.delete"/></html:submit>
</p>
<p>
<html:submit property="action.create"><bean:message key="project.page.create"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit>
</p>
</html:form>
</body>
</html:html>
