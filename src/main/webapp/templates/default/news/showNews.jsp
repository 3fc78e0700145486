<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html:html>
<head><title><bean:message key="vkc.tab.news"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.tab.news"/></h1>
<html:errors/>
<logic:empty name="showNewsForm" property="news">
<p><bean:message key="vkc.newspage.none"/></p>
</logic:empty>
<logic:iterate id="item" name="showNewsForm" property="news" type="vkc.db.entities.VKCNews">
<%@ include file="newsItem.jspf" %>
</logic:iterate>
</body>
</html:html>
