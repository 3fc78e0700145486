<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The license texts (terms of use) users accept at log-in (LicenseListAction): the active one is
     asked for when LICENSE EnableLicensemanagement is set. --%>
<html:html>
<head><title><bean:message key="vkc.administration.license"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.license"/></h1>
<html:errors/>
<bean:define id="listForm" name="licenseListForm" type="vkc.administration.form.LicenseListForm"/>
<p><html:link action="/newLicense"><bean:message key="administration.license.new"/></html:link></p>
<html:form action="/licenseList">
<table>
<tr><th></th><th><bean:message key="administration.license.active"/></th>
<th><bean:message key="administration.validFrom"/></th><th><bean:message key="administration.validUntil"/></th>
<th><bean:message key="vkc.administration.creator"/></th><th><bean:message key="vkc.administration.created"/></th>
<th><bean:message key="administration.license.text"/></th></tr>
<logic:iterate id="license" name="licenseListForm" property="licenses" type="vkc.db.entities.VKCLicense">
<tr><td><html:multibox property="selectedIds"><bean:write name="license" property="licenseId"/></html:multibox></td>
<td><% if (license.isActive()) { %><bean:message key="administration.yes"/><% } else { %><bean:message key="administration.no"/><% } %></td>
<td><bean:write name="license" property="validFrom" ignore="true"/></td>
<td><bean:write name="license" property="validUntil" ignore="true"/></td>
<td><logic:notEmpty name="license" property="creator"><bean:write name="license" property="creator.username" filter="false"/></logic:notEmpty></td>
<td><bean:write name="license" property="created" ignore="true"/></td>
<td><logic:iterate id="language" name="licenseListForm" property="languages" type="vkc.db.entities.VKCLanguage">
<% String text = license.getLicense(language.getLanguageId()); if (text != null) { %>
<b><bean:message key="<%= language.getName_key() %>"/></b><div><%= text %></div>
<% } %>
</logic:iterate></td></tr>
</logic:iterate>
</table>
<html:submit property="action.activate.license"><bean:message key="administration.license.activate"/></html:submit>
<html:submit property="action.delete.licenses"><bean:message key="administration.delete"/></html:submit>
</html:form>
</body>
</html:html>
