<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the message key comes from the action (request attribute) or from index.jsp (parameter)
	if (request.getAttribute("vkcinfo") == null && request.getParameter("vkcinfo") != null) {
		request.setAttribute("vkcinfo", request.getParameter("vkcinfo"));
	}
%>
<html:html>
<head><title><bean:message key="vkc.title"/></title><vkc:cssInclude/></head>
<body>
<html:errors/>
<logic:present name="vkcinfo"><p class="info"><bean:define id="infoKey" name="vkcinfo" type="java.lang.String"/><bean:message key="<%= infoKey %>"/></p></logic:present>
<logic:present name="vkcmessage"><p class="info"><bean:write name="vkcmessage"/></p></logic:present>
</body>
</html:html>
