<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the archived project: ArchiveProjectAction wrote it to a ZIP file and removed it (form archiveProjectForm) --%>
<html:html>
<head><title><bean:message key="project.page.archive"/></title><vkc:cssInclude/></head>
<body>
<%-- the project has left the tab row --%>
<script type="text/javascript">if (parent.tabs) parent.tabs.location.href = '<%= request.getContextPath() %>/procobaTab.do?viewId=0&selectedViewId=0';</script>
<h1><bean:message key="project.page.archive"/></h1>
<html:errors/>
<bean:define id="projectName" name="archiveProjectForm" property="projectName" type="java.lang.String"/>
<p class="info"><bean:message key="project.page.archived" arg0="<%= projectName %>"/></p>
<table>
<tr><td><bean:message key="project.page.archive.file"/></td><td><bean:write name="archiveProjectForm" property="archiveFilename"/></td></tr>
<tr><td><bean:message key="project.page.archive.size"/></td><td><bean:write name="archiveProjectForm" property="fileSize"/></td></tr>
</table>
</body>
</html:html>
