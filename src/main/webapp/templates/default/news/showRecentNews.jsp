<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%-- shown after the log-in, before the user is in the session: the user waits in bean.temp_user --%>
<vkc:checkLogin name="bean.temp_user"/>
<html:html>
<head><title><bean:message key="vkc.newspage.recent"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.newspage.recent"/></h1>
<html:errors/>
<logic:iterate id="item" name="showRecentNewsForm" property="recentNews" type="vkc.db.entities.VKCNews">
<%@ include file="newsItem.jspf" %>
</logic:iterate>
<%-- continue into VKC: the whole window --%>
<html:form action="/showRecentNews" target="_top">
<logic:present name="showRecentNewsForm" property="linkType"><html:hidden property="linkType"/></logic:present>
<logic:present name="showRecentNewsForm" property="objectId"><html:hidden property="objectId"/></logic:present>
<logic:present name="showRecentNewsForm" property="loginType"><html:hidden property="loginType"/></logic:present>
<html:submit property="action.redirect"><bean:message key="vkc.newspage.continue"/></html:submit>
</html:form>
</body>
</html:html>
