<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%-- shown after the log-in, before the user is in the session: the user waits in bean.temp_user --%>
<vkc:checkLogin name="bean.temp_user"/>
<html>
<head><title><bean:message key="vkc.newspage.recent"/></title></head>
<frameset rows="*">
<frame name="news" src="<html:rewrite action="/showRecentNews" name="showRecentNewsFramesetForm" property="linkParameter"/>">
</frameset>
</html>
