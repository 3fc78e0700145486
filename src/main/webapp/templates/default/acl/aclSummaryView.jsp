<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- input page of /displayAclSummaryView (DisplayAclSummaryViewAction, form displayAclSummaryViewForm):
     the saved ACL of the category, one row per accessor, one column per enabled permission;
     "back_action" returns to the ACL editor. --%>
<%@ page import="java.util.*, vkc.db.entities.*, vkc.security.VKCAcl, org.apache.struts.Globals, org.apache.struts.util.MessageResources, org.apache.struts.util.ResponseUtils" %>
<% String formName = "displayAclSummaryViewForm"; %>
<bean:define id="summary" name="displayAclSummaryViewForm" type="vkc.view.form.DisplayAclSummaryViewForm"/>
<%
	MessageResources res = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
	Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
	List permissions = summary.getEnabledPermissions();
	// accessor ("type_id") -> row: [0] type name, [1] accessor name, [2] tokens
	Map rows = new LinkedHashMap();
	VKCAcl acl = summary.getAcl();
	if (acl != null) {
		for (Iterator it = acl.getAclEntries().iterator(); it.hasNext();) {
			VKCAclEntry entry = (VKCAclEntry) it.next();
			int type = entry.getAclType().getAclTypeId().intValue();
			String key = type + "_" + entry.getAccessorId();
			String[] row = (String[]) rows.get(key);
			if (row == null) {
				String name;
				if (type == VKCAclType.ANYOTHER_TYPE) {
					name = res.getMessage(locale, "vkc.anyother");
				} else if (type == VKCAclType.OWNER_TYPE) {
					name = res.getMessage(locale, "vkc.owner");
				} else if (type == VKCAclType.LDAP_GROUP_TYPE) {
					try {
						name = vkc.ldap.db.serializer.VKCLdapGroupSerializer.retrieveLdapGroup(entry.getAccessorId()).getLdapGroupRDN();
					} catch (Exception e) {
						name = String.valueOf(entry.getAccessorId());
					}
				} else {
					name = entry.getAccessor();
				}
				row = new String[] {entry.getAclType().getName(), name, ""};
				rows.put(key, row);
			}
			row[2] += entry.getPermission().getToken();
		}
	}
%>
<html:html>
<head><title><bean:message key="vkc.acl.summary"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.acl.summary"/>: <bean:write name="displayAclSummaryViewForm" property="categoryName"/></h1>
<html:errors/>
<% if (rows.isEmpty()) { %>
<p><bean:message key="vkc.acl.summary.empty"/></p>
<% } else { %>
<table border="1">
<tr><th><bean:message key="vkc.acl.summary.type"/></th><th><bean:message key="vkc.acl.summary.accessor"/></th>
<% for (int p = 0; p < permissions.size(); p++) { %><th><%= ResponseUtils.filter(((VKCPermission) permissions.get(p)).getPrintstring()) %></th><% } %></tr>
<% for (Iterator it = rows.values().iterator(); it.hasNext();) { String[] row = (String[]) it.next(); %>
<tr><td><%= ResponseUtils.filter(row[0]) %></td><td><%= ResponseUtils.filter(row[1]) %></td>
<% for (int p = 0; p < permissions.size(); p++) { %><td><%= row[2].indexOf(((VKCPermission) permissions.get(p)).getToken()) >= 0 ? "X" : "&nbsp;" %></td><% } %></tr>
<% } %>
</table>
<% } %>
<html:form action="/displayAclSummaryView">
<%@ include file="navFields.jspf" %>
<html:submit property="back_action"><bean:message key="vkc.acl.backToAcl"/></html:submit>
</html:form>
</body>
</html:html>
