<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.view.form.EditDocumentForm,org.apache.struts.util.LabelValueBean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the properties of a document (EditDocumentAction, form editDocumentForm)
	EditDocumentForm form = (EditDocumentForm) session.getAttribute("editDocumentForm");
	VKCDocument document = form.getDocument();
%>
<html:html>
<head><title><bean:message key="browse.document.edit"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.document.edit"/><% if (document != null) { %>: <%= document.getName() %><% } %></h1>
<html:errors/>
<% if (document != null) { %>
<html:form action="/editDocument">
<html:hidden property="documentId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<table>
<tr><td><bean:message key="browse.document.title"/></td><td><html:text property="documentTitle" size="60"/>
<html:checkbox property="autoTitle"/> <bean:message key="browse.document.auto"/></td></tr>
<tr><td><bean:message key="vkc.documentview.author"/></td><td><html:text property="documentAuthorName" size="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.keywords"/></td><td><html:text property="documentKeywords" size="60"/>
<html:checkbox property="autoKeyword"/> <bean:message key="browse.document.auto"/></td></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><td><html:textarea property="documentDescription" rows="5" cols="60"/>
<html:checkbox property="autoDescription"/> <bean:message key="browse.document.auto"/></td></tr>
<tr><td><bean:message key="vkc.documentview.classType"/></td><td>
<html:select property="documentClassId">
<%
	Iterator classes = form.getDocumentClasses().iterator();
	while (classes.hasNext()) {
		VKCDocumentClass docClass = (VKCDocumentClass) classes.next();
%><html:option value="<%= docClass.getDocClassId().toString() %>"><bean:message key="<%= docClass.getNameKey() %>"/></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.documentview.statusType"/></td><td>
<html:select property="documentStatus">
<%
	Iterator stati = form.getDocumentStati().iterator();
	while (stati.hasNext()) {
		VKCDocumentStatus status = (VKCDocumentStatus) stati.next();
%><html:option value="<%= status.getStatus().toString() %>"><bean:message key="<%= status.getDescriptionKey() %>"/></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.documentview.creationDate"/></td><td><html:text property="creationDate"/> <bean:message key="browse.date.format"/></td></tr>
<% if (VKCDocument.FLAG_TOBEPUBLISHED.equals(document.getFlag())) { %>
<tr><td><bean:message key="vkc.documentview.published"/></td><td><html:text property="publishingDate"/> <bean:message key="browse.date.format"/></td></tr>
<% } %>
<tr><td><bean:message key="vkc.documentview.expires"/></td><td><html:text property="expirationDate"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.documentview.versionLabel"/></td><td><html:text property="versionHigh" size="3"/>.<html:text property="versionLow" size="3"/></td></tr>
<tr><td><bean:message key="vkc.documentview.versionDescr"/></td><td><html:text property="versionDescription" size="60"/></td></tr>
<%
	Iterator attrKeys = form.getAllAddDocAttributes().keySet().iterator();
	while (attrKeys.hasNext()) {
		String key = (String) attrKeys.next();
		Object value = form.getAddDocAttributeValue(key);
%>
<tr><td><%= form.getAddDocAttributeName(key) %><%= form.getAddDocAttributeAllowNull(key) ? "" : " *" %></td>
<td><input type="text" name="addDocAttributeValue(<%= key %>)" value="<%= value == null ? "" : org.apache.struts.util.ResponseUtils.filter(value.toString()) %>" size="60"></td></tr>
<%	} %>
</table>

<h2><a name="dynaattributes"></a><bean:message key="vkc.documentview.dynaAttributes"/></h2>
<%
	List dynas = form.getDynaAttributes();
	for (int i = 0; i < dynas.size(); i++) {
		LabelValueBean dyna = (LabelValueBean) dynas.get(i);
%>
<input type="radio" name="selectedIndex" value="<%= i %>">
<input type="text" name="dynaAttributeLabel_<%= i %>" value="<%= dyna.getLabel() == null ? "" : org.apache.struts.util.ResponseUtils.filter(dyna.getLabel()) %>">
<input type="text" name="dynaAttributeValue_<%= i %>" value="<%= dyna.getValue() == null ? "" : org.apache.struts.util.ResponseUtils.filter(dyna.getValue()) %>"><br>
<%	} %>
<html:submit property="action.add.dynaattribute"><bean:message key="browse.attribute.add"/></html:submit>
<% if (!dynas.isEmpty()) { %><input type="image" name="action.delete.dynaattribute" alt="<bean:message key="browse.attribute.delete"/>"><% } %>

<p>
<html:submit property="action.analyse"><bean:message key="browse.document.analyse"/></html:submit>
<html:submit property="action.save"><bean:message key="browse.save"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit>
</p>
</html:form>
<% } %>
</body>
</html:html>
