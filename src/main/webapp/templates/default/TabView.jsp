<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html:html>
<head><title><bean:message key="vkc.title"/></title><vkc:cssInclude/></head>
<body>
<bean:define id="tabForm" name="tabViewForm"/>
<% String tabAction = "/vkcTabView"; %>
<%@ include file="common/tabs.jspf" %>
</body>
</html:html>
