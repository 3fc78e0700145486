<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- SetupRepositoryAction: the XPDL files of the engine's repository (package.infos). Posts to
     RepositoryAction (/repository): upload (wfFile), open and delete (path), close (pkgId). --%>
<html:html>
<head><title><bean:message key="wf.repository"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="wf.repository"/></h1>
<%@ include file="nav.jspf" %>

<table>
<tr><th><bean:message key="wf.path"/></th><th><bean:message key="wf.package"/></th><th><bean:message key="wf.opened"/></th><th></th><th></th></tr>
<logic:iterate id="pkg" name="package.infos" scope="request" type="vkc.workflow.model.PackageInfo">
<tr>
<td><bean:write name="pkg" property="path"/></td>
<td><% if (pkg.isOpened()) { %><a href="<%= wf %>/definitions.do?detailId=<%= url(pkg.getPackageId()) %>"><bean:write name="pkg" property="packageId"/></a><%
     } else { %><bean:write name="pkg" property="packageId"/><% } %></td>
<td><bean:write name="pkg" property="opened"/></td>
<td><html:form action="/repository">
<% if (pkg.isOpened()) { %><input type="hidden" name="action" value="close"/>
<input type="hidden" name="pkgId" value="<%= filter(pkg.getPackageId()) %>"/>
<html:submit><bean:message key="wf.close"/></html:submit><%
   } else { %><input type="hidden" name="action" value="open"/>
<input type="hidden" name="path" value="<%= filter(pkg.getPath()) %>"/>
<html:submit><bean:message key="wf.open"/></html:submit><% } %>
</html:form></td>
<td><html:form action="/repository">
<input type="hidden" name="action" value="delete"/>
<input type="hidden" name="path" value="<%= filter(pkg.getPath()) %>"/>
<html:submit><bean:message key="wf.delete"/></html:submit>
</html:form></td>
</tr>
</logic:iterate>
</table>

<h2><bean:message key="wf.upload"/></h2>
<html:form action="/repository" enctype="multipart/form-data">
<input type="hidden" name="action" value="upload"/>
<html:file property="wfFile"/>
<html:submit><bean:message key="wf.upload"/></html:submit>
</html:form>
</body>
</html:html>
