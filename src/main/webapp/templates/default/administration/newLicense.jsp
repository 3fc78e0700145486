<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- A new license text, one per language (NewLicenseAction); it is saved inactive and activated in
     the license list. --%>
<html:html>
<head><title><bean:message key="administration.license.new"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.license.new"/></h1>
<html:errors/>
<html:form action="/newLicense">
<table>
<logic:iterate id="language" name="newLicenseForm" property="languages" type="vkc.db.entities.VKCLanguage">
<tr><td><bean:message key="<%= language.getName_key() %>"/></td>
<td><html:textarea property='<%= "dynaValue(languageId_" + language.getLanguageId() + ")" %>' rows="10" cols="60"/></td></tr>
</logic:iterate>
<tr><td><bean:message key="administration.validFrom"/></td><td><html:text property="validFrom"/> <bean:message key="administration.dateFormat"/></td></tr>
<tr><td><bean:message key="administration.validUntil"/></td><td><html:text property="validUntil"/> <bean:message key="administration.dateFormat"/></td></tr>
</table>
<html:submit property="action.save.license"><bean:message key="administration.save"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
