<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The system parameters of one context (SystemParametersAction); each parameter is posted as
     parameter[i].name and parameter[i].valuestring (a checked box of a yes/no parameter posts "on"),
     a read-only one too (the form reads the rows from 0 to the first missing name).
     The log file parameters can be shown (action.show.file). --%>
<bean:define id="paramForm" name="systemParametersForm" type="vkc.administration.form.SystemParametersForm"/>
<% String ctx = request.getContextPath(); %>
<html:html>
<head><title><bean:message key="vkc.administration.systemparameters"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.systemparameters"/></h1>
<html:errors/>
<% if (vkc.administration.form.SystemParametersForm.VIEW_MODE_FILE.equals(paramForm.getViewMode()) && request.getAttribute("parameter") != null) {
	vkc.db.entities.VKCSysParameter file = (vkc.db.entities.VKCSysParameter) request.getAttribute("parameter"); %>
<h2><bean:message key="<%= file.getNameKey() %>"/>: <%= org.apache.struts.util.ResponseUtils.filter(file.getValuestring()) %></h2>
<pre><%
	// the end of the file, at most 256 KB
	java.io.RandomAccessFile in = new java.io.RandomAccessFile(file.getValuestring(), "r");
	try {
		long start = Math.max(0, in.length() - 262144);
		byte[] data = new byte[(int) (in.length() - start)];
		in.seek(start);
		in.readFully(data);
		out.print(org.apache.struts.util.ResponseUtils.filter(new String(data, "UTF-8")));
	} finally {
		in.close();
	}
%></pre>
<html:form action="/systemParameters">
<html:hidden property="selectedContext"/>
<html:submit property="action.back"><bean:message key="administration.back"/></html:submit>
</html:form>
<% } else { %>
<form action="<%= ctx %>/systemParameters.do" method="get">
<select name="selectedContext">
<logic:iterate id="contextName" name="systemParametersForm" property="contextNames" type="java.lang.String">
<% if (paramForm.getShowContextName(contextName)) { %>
<option value="<%= contextName %>"<%= contextName.equals(paramForm.getSelectedContext()) ? " selected" : "" %>><bean:message key="<%= paramForm.getContextNameKey(contextName) %>"/></option>
<% } %>
</logic:iterate>
</select>
<input type="submit" value="<bean:message key="administration.show"/>">
</form>
<html:form action="/systemParameters">
<html:hidden property="selectedContext"/>
<table>
<logic:iterate id="param" name="systemParametersForm" property="selectedContextParameters" type="vkc.db.entities.VKCSysParameter" indexId="i">
<%
	String field = "parameter[" + i + "]";
	String value = param.getValuestring() == null ? "" : param.getValuestring();
%>
<tr><td title="<bean:message key="<%= param.getDescrKey() %>"/>"><bean:message key="<%= param.getNameKey() %>"/></td>
<td>
<input type="hidden" name="<%= field %>.name" value="<%= org.apache.struts.util.ResponseUtils.filter(param.getName()) %>">
<% if (param.isReadOnly()) { %>
<input type="hidden" name="<%= field %>.valuestring" value="<%= org.apache.struts.util.ResponseUtils.filter(value) %>">
<%= org.apache.struts.util.ResponseUtils.filter(value) %>
<% } else { %>
<% if (param.isBooleanType()) { %>
<input type="checkbox" name="<%= field %>.valuestring"<%= "on".equals(value) || "1".equals(value) ? " checked" : "" %>>
<% } else if (paramForm.getPasswordParameter(param.getName())) { %>
<input type="password" name="<%= field %>.valuestring" value="<%= org.apache.struts.util.ResponseUtils.filter(value) %>">
<% } else { %>
<input type="text" size="50" name="<%= field %>.valuestring" value="<%= org.apache.struts.util.ResponseUtils.filter(value) %>">
<% } %>
<% } %>
<% if (paramForm.getFileParameter(param.getName())) { %>
<a href="<%= ctx %>/systemParameters.do?action.show.file=true&amp;selectedContext=<%= param.getContext() %>&amp;selectedParamterId=<%= param.getSysParameterId() %>"><bean:message key="administration.showFile"/></a>
<% } %>
</td>
<td><bean:message key="<%= param.getDescrKey() %>"/></td></tr>
</logic:iterate>
</table>
<% if (paramForm.isSelectedContextEditable()) { %>
<html:submit property="action.save"><bean:message key="administration.save"/></html:submit>
<% } %>
</html:form>
<% } %>
</body>
</html:html>
