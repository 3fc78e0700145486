<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html:html>
<head><title><bean:message key="administration.news.new"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="administration.news.new"/></h1>
<html:errors/>
<html:form action="/createNews" focus="headline">
<table>
<tr><td><bean:message key="administration.news.headline"/></td><td><html:text property="headline" size="60"/></td></tr>
<tr><td><bean:message key="administration.news.text"/></td><td><html:textarea property="newsText" rows="10" cols="60"/></td></tr>
<tr><td><bean:message key="administration.news.url"/></td><td><html:text property="infoUrl" size="60"/></td></tr>
<tr><td><bean:message key="administration.validFrom"/></td><td><html:text property="validFrom"/> <bean:message key="administration.dateFormat"/></td></tr>
<tr><td><bean:message key="administration.validUntil"/></td><td><html:text property="validUntil"/> <bean:message key="administration.dateFormat"/></td></tr>
</table>
<html:submit property="action.save.news"><bean:message key="administration.save"/></html:submit>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
</body>
</html:html>
