<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- Shown at log-in when license management is on and the user has not accepted the active license
     (LoginLicenseFramesetAction); the user is not logged in yet (session bean.temp_user), so no
     checkLogin. The frame shows the license with its accept and decline buttons. --%>
<bean:define id="framesetForm" name="loginLicenseFramesetForm" type="vkc.view.form.LoginLicenseFramesetForm"/>
<%
	StringBuffer src = new StringBuffer(request.getContextPath()).append("/loginLicense.do");
	char separator = '?';
	for (java.util.Iterator it = framesetForm.getLinkParameter().entrySet().iterator(); it.hasNext();) {
		java.util.Map.Entry param = (java.util.Map.Entry) it.next();
		src.append(separator).append(param.getKey()).append('=')
			.append(java.net.URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		separator = '&';
	}
%>
<html>
<head><title><bean:message key="administration.license.accept.title"/></title></head>
<frameset rows="*">
<frame name="license" src="<%= org.apache.struts.util.ResponseUtils.filter(src.toString()) %>">
</frameset>
</html>
