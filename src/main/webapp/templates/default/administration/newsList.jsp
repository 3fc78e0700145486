<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The news (NewsListAction): create, edit, delete. --%>
<html:html>
<head><title><bean:message key="vkc.administration.newsmanagement"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.newsmanagement"/></h1>
<html:errors/>
<p><html:link action="/createNews"><bean:message key="administration.news.new"/></html:link></p>
<html:form action="/newsList">
<table>
<tr><th></th><th><bean:message key="administration.news.headline"/></th><th><bean:message key="administration.news.text"/></th>
<th><bean:message key="administration.validFrom"/></th><th><bean:message key="administration.validUntil"/></th>
<th><bean:message key="vkc.administration.creator"/></th><th><bean:message key="vkc.administration.created"/></th></tr>
<logic:iterate id="news" name="newsListForm" property="news" type="vkc.db.entities.VKCNews">
<tr><td><html:multibox property="selectedIds"><bean:write name="news" property="newsId"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/editNews.do?initialize=true&amp;newsId=<%= news.getNewsId() %>"><bean:write name="news" property="headline" filter="false"/></a>
<logic:notEmpty name="news" property="infoUrl"><br><a href="<bean:write name="news" property="infoUrl"/>" target="_blank"><bean:write name="news" property="infoUrl"/></a></logic:notEmpty></td>
<td><bean:write name="news" property="newsText" filter="false"/></td>
<td><bean:write name="news" property="validFrom" ignore="true"/></td>
<td><bean:write name="news" property="validUntil" ignore="true"/></td>
<td><bean:write name="news" property="creatorName" filter="false" ignore="true"/></td>
<td><bean:write name="news" property="created" ignore="true"/></td></tr>
</logic:iterate>
</table>
<html:submit property="action.delete.news"><bean:message key="administration.delete"/></html:submit>
</html:form>
</body>
</html:html>
