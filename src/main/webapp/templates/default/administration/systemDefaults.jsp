<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- The system defaults (SystemDefaultsAction), one context at a time: tabs, default language,
     document fields shown by default, additional category and document attributes. The form is
     reset on each request, so the context and the attribute lists are posted again. --%>
<bean:define id="defaultsForm" name="systemDefaultsForm" type="vkc.administration.form.SystemDefaultsForm"/>
<%
	String ctx = request.getContextPath();
	String context = defaultsForm.getSelectedContext();
%>
<html:html>
<head><title><bean:message key="vkc.administration.systemdefaults"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.systemdefaults"/></h1>
<html:errors/>
<form action="<%= ctx %>/systemDefaults.do" method="get">
<select name="selectedContext">
<logic:iterate id="contextName" name="systemDefaultsForm" property="contextNames" type="java.lang.String">
<option value="<%= contextName %>"<%= contextName.equals(context) ? " selected" : "" %>><%= defaultsForm.getContextName(contextName) %></option>
</logic:iterate>
</select>
<input type="submit" value="<bean:message key="administration.show"/>">
</form>
<h2><%= defaultsForm.getContextName(context) %></h2>
<html:form action="/systemDefaults">
<html:hidden property="selectedContext"/>

<% if ("DOCUMENTVIEWFIELDS".equals(context)) { %>
<table>
<logic:iterate id="entry" name="systemDefaultsForm" property="documentViewFields" type="java.util.Map.Entry">
<% vkc.db.entities.VKCDocumentViewField field = (vkc.db.entities.VKCDocumentViewField) entry.getValue(); %>
<tr><td><html:multibox property="selectedIds"><%= field.getFieldId() %></html:multibox></td>
<td><bean:message key="<%= field.getNameKey() %>"/></td></tr>
</logic:iterate>
</table>
<html:submit property="action.save.documentview"><bean:message key="administration.save"/></html:submit>

<% } else if ("DEFAULTLANGUAGES".equals(context)) { %>
<table>
<logic:iterate id="language" name="systemDefaultsForm" property="languages" type="vkc.db.entities.VKCLanguage">
<tr><td><html:radio property="selectedId" value="<%= language.getLanguageId().toString() %>"/></td>
<td><bean:message key="<%= language.getName_key() %>"/></td></tr>
</logic:iterate>
</table>
<html:submit property="action.save.defaultlanguage"><bean:message key="administration.save"/></html:submit>

<% } else if ("ADDCATATTRIBUTES".equals(context) || "ADDDOCATTRIBUTES".equals(context)) {
	boolean cat = "ADDCATATTRIBUTES".equals(context);
	java.util.List attributes = cat ? defaultsForm.getAddCatAttributes() : defaultsForm.getAddDocAttributes();
	String prefix = cat ? "addCatAttribute" : "addDocAttribute";
	String suffix = cat ? "addcatattribute" : "adddocattribute";
%>
<html:hidden property="uniqueId"/>
<logic:iterate id="deleteId" name="systemDefaultsForm" property="deleteIds"><input type="hidden" name="deleteIds" value="<%= deleteId %>"></logic:iterate>
<table>
<tr><th><bean:message key="administration.select"/></th><th><bean:message key="administration.name"/></th>
<th><bean:message key="administration.description"/></th><th><bean:message key="administration.defaultValue"/></th>
<th><bean:message key="administration.required"/></th></tr>
<% for (int i = 0; i < attributes.size(); i++) {
	vkc.db.entities.VKCAddAttribute attribute = (vkc.db.entities.VKCAddAttribute) attributes.get(i);
	String field = prefix + "[" + i + "]"; %>
<tr><td><a name="attribute<%= attribute.getAttrId() %>"></a><input type="hidden" name="<%= field %>.attrId" value="<%= attribute.getAttrId() %>">
<html:multibox property="selectedIds"><%= attribute.getAttrId() %></html:multibox></td>
<td><html:text property='<%= field + ".name" %>'/></td>
<td><html:text property='<%= field + ".description" %>'/></td>
<td><html:text property='<%= field + ".defaultValue" %>'/></td>
<td><html:multibox property="nullIds"><%= attribute.getAttrId() %></html:multibox></td></tr>
<% } %>
</table>
<html:submit property='<%= "action.new." + suffix %>'><bean:message key="administration.add"/></html:submit>
<html:submit property='<%= "action.delete." + suffix %>'><bean:message key="administration.delete"/></html:submit>
<html:submit property='<%= "action.save." + suffix + "s" %>'><bean:message key="administration.save"/></html:submit>

<% } else if ("TABVIEWSETTINGS".equals(context)) { %>
<html:hidden property="selectedSystemViewId"/>
<html:hidden property="selectedTabViewId"/>
<p>
<logic:iterate id="systemView" name="systemDefaultsForm" property="systemViews" type="vkc.view.bean.TabInfo">
<% if (systemView.getTabId().equals(defaultsForm.getSelectedSystemViewId())) { %><b><%= systemView.getTabName() %></b><% } else { %>
<html:link action="/systemDefaults" name="systemDefaultsForm" property='<%= "systemViewParams(" + systemView.getTabId() + ")" %>'><%= systemView.getTabName() %></html:link><% } %> |
</logic:iterate>
</p>
<p>
<logic:iterate id="tab" collection="<%= defaultsForm.getTabViewList(defaultsForm.getSelectedSystemViewId().intValue()) %>" type="vkc.view.bean.TabInfo">
<% if (tab.getTabId().equals(defaultsForm.getSelectedTabViewId())) { %><b><%= tab.getTabName() %></b><% } else { %>
<html:link action="/systemDefaults" name="systemDefaultsForm" property='<%= "tabViewParams(" + tab.getTabId() + ")" %>'><%= tab.getTabName() %></html:link><% } %> |
</logic:iterate>
</p>
<% vkc.view.bean.TabInfo selectedTab = defaultsForm.getTabView(String.valueOf(defaultsForm.getSelectedTabViewId()));
	if (selectedTab != null) { %>
<table>
<tr><td><bean:message key="administration.tab.enabled"/></td><td><html:multibox property="selectedIds"><%= selectedTab.getTabId() %></html:multibox></td></tr>
<tr><td><bean:message key="administration.tab.viewType"/></td><td><html:select property="selectedId">
<html:option value="1"><bean:message key="administration.tab.viewType.classic"/></html:option>
<html:option value="2"><bean:message key="administration.tab.viewType.alternate"/></html:option>
</html:select></td></tr>
</table>
<html:submit property="action.save.tabviewsettings"><bean:message key="administration.save"/></html:submit>
<% } %>
<% } %>
</html:form>
</body>
</html:html>
