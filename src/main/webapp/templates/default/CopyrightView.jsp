<%@ page contentType="text/html;charset=UTF-8" import="vkc.view.WebShare" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the owner of the system (CopyrightViewAction, form copyrightViewForm) --%>
<html:html>
<head><title><bean:message key="browse.copyright"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.title"/></h1>
<p><bean:message key="browse.copyright"/>: <%= WebShare.getSysParameterValue("SYSTEMINFO", "DBCopyright", "") %></p>
<p><bean:message key="browse.version"/>: <%= WebShare.getSysParameterValue("SYSTEMINFO", "DBVersionHigh", "") %>.<%= WebShare.getSysParameterValue("SYSTEMINFO", "DBVersionLow", "") %></p>
</body>
</html:html>
