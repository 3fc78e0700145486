<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- System maintenance, shown by SystemMaintenanceAction and its subclasses, each with its own form
     bean (the one of the current mapping): search and classification index (/systemMaintenance),
     converter servers (/converterMaintenance forwards to /systemMaintenance?selectedContext=CONVERTER),
     conversions (/conversionsMaintenance), lost folders (/lostFolders), export (/exportMaintenance),
     import (/importMaintenance). The actions take the context from the request parameter
     selectedContext, so every link and form names it. --%>
<%
	String ctx = request.getContextPath();
	org.apache.struts.action.ActionMapping mapping =
		(org.apache.struts.action.ActionMapping) request.getAttribute(org.apache.struts.Globals.MAPPING_KEY);
	vkc.administration.form.SystemMaintenanceForm maintenanceForm =
		(vkc.administration.form.SystemMaintenanceForm) session.getAttribute(mapping.getAttribute());
	String context = maintenanceForm.getSelectedContext();
	String[][] contexts = {
		{"SEARCHCLASSIFYINDEX", "/systemMaintenance.do"},
		{"CONVERTER", "/converterMaintenance.do"},
		{"CONVERSIONS", "/conversionsMaintenance.do"},
		{"LOSTFOLDERS", "/lostFolders.do"},
		{"EXPORT", "/exportMaintenance.do"},
		{"IMPORT", "/importMaintenance.do"}
	};
	pageContext.setAttribute("maintenanceForm", maintenanceForm);
%>
<html:html>
<head><title><bean:message key="vkc.administration.systemmaintenance"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.systemmaintenance"/></h1>
<p>
<% for (int i = 0; i < contexts.length; i++) {
	String label = maintenanceForm.getContextName(contexts[i][0]);
	if (contexts[i][0].equals(context)) { %><b><%= label %></b><% } else { %>
<a href="<%= ctx + contexts[i][1] %>?selectedContext=<%= contexts[i][0] %>"><%= label %></a><% } %> |
<% } %>
</p>
<h2><%= maintenanceForm.getContextName(context) %></h2>
<html:errors/>
<logic:present name="succeeded" scope="request"><p class="info"><bean:write name="succeeded" scope="request"/></p></logic:present>

<% if ("SEARCHCLASSIFYINDEX".equals(context)) { %>
<logic:present name="rebuild_succeeded" scope="request"><p class="info"><bean:message key="administration.maintenance.indexDone"/></p></logic:present>
<html:form action="/systemMaintenance">
<input type="hidden" name="selectedContext" value="SEARCHCLASSIFYINDEX">
<table>
<tr><td><bean:message key="sysparam.context.systempaths.searchindexdir"/></td><td><bean:write name="maintenanceForm" property="searchIndexDir"/></td></tr>
<tr><td><bean:message key="sysparam.context.systempaths.classifyindexdir"/></td><td><bean:write name="maintenanceForm" property="classifyIndexDir"/></td></tr>
<tr><td><bean:message key="administration.maintenance.indexMethod"/></td><td>
<html:radio property="indexMethod" value="1"/> <bean:message key="administration.maintenance.optimize"/><br>
<html:radio property="indexMethod" value="0"/> <bean:message key="administration.maintenance.rebuild"/></td></tr>
</table>
<html:submit property="action.start_rebuild"><bean:message key="administration.maintenance.start"/></html:submit>
</html:form>

<% } else if ("CONVERTER".equals(context)) {
	pageContext.setAttribute("converterServers", vkc.db.common.ConverterInfo.getAllRegisteredServers()); %>
<p><bean:message key="administration.maintenance.openConversions"/> <%= vkc.db.common.ConversionStatus.getOutstandingConversions() %></p>
<table>
<tr><th><bean:message key="administration.name"/></th><th><bean:message key="administration.maintenance.host"/></th>
<th><bean:message key="administration.maintenance.status"/></th><th><bean:message key="administration.maintenance.jobs"/></th>
<th><bean:message key="administration.maintenance.documentTypes"/></th></tr>
<logic:iterate id="server" name="converterServers" type="vkc.db.common.ConverterInfo">
<tr><td><bean:write name="server" property="name" ignore="true"/></td>
<td><bean:write name="server" property="hostname"/>:<bean:write name="server" property="port"/></td>
<td><bean:write name="server" property="status" ignore="true"/></td>
<td><bean:write name="server" property="jobsInExecution"/> / <bean:write name="server" property="jobsCount"/></td>
<td><bean:write name="server" property="documentTypes" ignore="true"/></td></tr>
</logic:iterate>
</table>

<% } else if ("CONVERSIONS".equals(context)) {
	vkc.administration.form.ConversionsMaintenanceForm conversionsForm = (vkc.administration.form.ConversionsMaintenanceForm) maintenanceForm; %>
<html:form action="/conversionsMaintenance">
<input type="hidden" name="selectedContext" value="CONVERSIONS">
<h3><bean:message key="administration.maintenance.documentTypes"/></h3>
<p>
<logic:iterate id="docType" name="maintenanceForm" property="convertibleDocTypes" type="vkc.db.entities.VKCDocumentType">
<html:multibox property="selectedDocTypeIds"><%= docType.getDocTypeId() %></html:multibox> <bean:write name="docType" property="extension"/>
</logic:iterate>
</p>
<html:submit property="action.trigger_reconversion"><bean:message key="administration.maintenance.reconvert"/></html:submit>
<html:submit property="action.trigger_notconverted"><bean:message key="administration.maintenance.convertUnconverted"/></html:submit>
<h3><bean:message key="administration.maintenance.conversions"/></h3>
<p>
<bean:message key="administration.sort"/>
<select name="sortMode">
<%
	String[] columns = {"administration.maintenance.document", "administration.maintenance.status", "administration.maintenance.started",
		"administration.maintenance.reiterations", "administration.maintenance.remark"};
	for (int i = 0; i < columns.length; i++) {
		for (int j = 0; j < 2; j++) { int mode = 2 * i + j; %>
<option value="<%= mode %>"<%= mode == conversionsForm.getSortMode() ? " selected" : "" %>><bean:message key="<%= columns[i] %>"/> (<bean:message key='<%= j == 0 ? "administration.ascending" : "administration.descending" %>'/>)</option>
<% } } %>
</select>
<bean:message key="administration.perPage"/>
<html:select property="entriesPerPage">
<html:option value="10">10</html:option>
<html:option value="25">25</html:option>
<html:option value="50">50</html:option>
<html:option value="100">100</html:option>
</html:select>
<logic:notEmpty name="maintenanceForm" property="pageIndices">
<bean:message key="administration.page"/>
<html:select property="listIndex">
<logic:iterate id="pageIndex" name="maintenanceForm" property="pageIndices" type="java.lang.Integer">
<html:option value="<%= pageIndex.toString() %>"><%= pageIndex.intValue() + 1 %></html:option>
</logic:iterate>
</html:select>
</logic:notEmpty>
<html:submit property="action.show"><bean:message key="administration.show"/></html:submit>
</p>
<table>
<tr><th></th><th><bean:message key="administration.maintenance.document"/></th><th><bean:message key="administration.maintenance.status"/></th>
<th><bean:message key="administration.maintenance.started"/></th><th><bean:message key="administration.maintenance.reiterations"/></th>
<th><bean:message key="administration.maintenance.remark"/></th></tr>
<logic:iterate id="conversion" name="maintenanceForm" property="visibleConversions" type="vkc.db.common.ConversionStatus">
<tr><td><html:multibox property="selectedIds"><%= conversion.getDocumentId() %></html:multibox></td>
<td><bean:write name="conversion" property="documentString" filter="false" ignore="true"/></td>
<td><%= conversion.getLocalizedStatus(maintenanceForm.getUser().getLanguage().getLocale()) %></td>
<td><bean:write name="conversion" property="started" ignore="true"/></td>
<td><bean:write name="conversion" property="reiterations"/></td>
<td><bean:write name="conversion" property="comment" filter="false" ignore="true"/></td></tr>
</logic:iterate>
</table>
<html:submit property="action.reset_status"><bean:message key="administration.maintenance.resetStatus"/></html:submit>
<html:submit property="action.delete_status"><bean:message key="administration.maintenance.deleteStatus"/></html:submit>
</html:form>

<% } else if ("LOSTFOLDERS".equals(context)) { %>
<p><bean:message key="administration.maintenance.lostFoldersHint"/></p>
<ul>
<logic:iterate id="folder" name="maintenanceForm" property="lostFolders" type="vkc.db.entities.VKCCategory">
<li><a href="<%= ctx %>/showCategory.do?categoryId=<%= folder.getCategoryId() %>"><bean:write name="folder" property="name" filter="false"/></a> (<%= folder.getCategoryId() %>)</li>
</logic:iterate>
</ul>

<% } else if ("EXPORT".equals(context)) {
	vkc.administration.form.ExportMaintenanceForm exportForm = (vkc.administration.form.ExportMaintenanceForm) maintenanceForm; %>
<html:form action="/exportMaintenance">
<input type="hidden" name="selectedContext" value="EXPORT">
<table>
<tr><td><bean:message key="administration.maintenance.category"/></td><td><html:text property="categoryId" size="6"/> <bean:write name="maintenanceForm" property="categoryPath" filter="false"/></td></tr>
<tr><td><bean:message key="administration.maintenance.recursive"/></td><td>
<html:radio property="recursive" value="true"/> <bean:message key="administration.yes"/> <html:radio property="recursive" value="false"/> <bean:message key="administration.no"/></td></tr>
<tr><td><bean:message key="administration.maintenance.includeVersions"/></td><td>
<html:radio property="includeVersion" value="true"/> <bean:message key="administration.yes"/> <html:radio property="includeVersion" value="false"/> <bean:message key="administration.no"/></td></tr>
<tr><td><bean:message key="administration.maintenance.virtualDocuments"/></td><td>
<html:radio property="virtualDocuments" value="true"/> <bean:message key="administration.yes"/> <html:radio property="virtualDocuments" value="false"/> <bean:message key="administration.no"/></td></tr>
<tr><td><bean:message key="administration.language"/></td><td><html:select property="languageId">
<logic:iterate id="language" name="maintenanceForm" property="languages" type="vkc.db.entities.VKCLanguage">
<html:option value="<%= language.getLanguageId().toString() %>"><bean:message key="<%= language.getName_key() %>"/></html:option>
</logic:iterate>
</html:select></td></tr>
</table>
<html:submit property="action.export"><bean:message key="administration.maintenance.export"/></html:submit>
</html:form>
<% if (exportForm.getExportFile() != null) { %>
<p><bean:message key="administration.maintenance.exportFile"/> <span class="exportFile"><%= org.apache.struts.util.ResponseUtils.filter(exportForm.getExportFile().getPath()) %></span>
<% if (exportForm.getFileSize().length() > 0) { %>(<%= exportForm.getFileSize() %>)<% } %></p>
<% } %>

<% } else if ("IMPORT".equals(context)) {
	vkc.administration.form.ImportMaintenanceForm importForm = (vkc.administration.form.ImportMaintenanceForm) maintenanceForm; %>
<html:form action="/importMaintenance" enctype="multipart/form-data">
<input type="hidden" name="selectedContext" value="IMPORT">
<% if (importForm.getStep() == 2) { %>
<%-- the names of the imported users and groups that exist already: keep the name to merge, or choose another one;
     the category chosen in step 1 again (the form's reset sets the root) --%>
<input type="hidden" name="step" value="2">
<html:hidden property="categoryId"/>
<p><bean:message key="administration.maintenance.conflictsHint"/></p>
<table>
<logic:iterate id="conflict" name="maintenanceForm" property="userConflictNames" type="org.apache.struts.util.LabelValueBean" indexId="i">
<tr><td><bean:message key="administration.username"/> <bean:write name="conflict" property="label"/></td>
<td><html:text property='<%= "userName[" + i + "].value" %>'/></td></tr>
</logic:iterate>
<logic:iterate id="conflict" name="maintenanceForm" property="groupConflictNames" type="org.apache.struts.util.LabelValueBean" indexId="i">
<tr><td><bean:message key="administration.name"/> <bean:write name="conflict" property="label"/></td>
<td><html:text property='<%= "groupName[" + i + "].value" %>'/></td></tr>
</logic:iterate>
</table>
<% } else { %>
<input type="hidden" name="step" value="1">
<table>
<tr><td><bean:message key="administration.maintenance.importFile"/></td><td><html:file property="importFile"/></td></tr>
<tr><td><bean:message key="administration.maintenance.category"/></td><td><html:text property="categoryId" size="6"/> <bean:write name="maintenanceForm" property="categoryPath" filter="false"/></td></tr>
<tr><td><bean:message key="administration.maintenance.renameConflicts"/></td><td>
<html:radio property="selfNameGen" value="true"/> <bean:message key="administration.yes"/> <html:radio property="selfNameGen" value="false"/> <bean:message key="administration.no"/></td></tr>
</table>
<% } %>
<html:submit property="action.import"><bean:message key="administration.maintenance.import"/></html:submit>
</html:form>
<% } %>
</body>
</html:html>
