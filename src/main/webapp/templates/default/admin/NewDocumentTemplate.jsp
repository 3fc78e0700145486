<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.view.form.NewDocumentForm,vkc.view.bean.UserInfo,vkc.search.ClassifyResultEntry,org.apache.struts.util.LabelValueBean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// a new document or a new version of one (NewDocumentAction, form newDocumentForm)
	NewDocumentForm form = (NewDocumentForm) session.getAttribute("newDocumentForm");
	boolean fileStored = form.getNewDocumentArchiveId() != null && form.getNewDocumentArchiveId().length() > 0;
%>
<html:html>
<head><title><bean:message key="browse.document.new"/></title><vkc:cssInclude/></head>
<body>
<h1><% if (form.getNewDocumentPreDocId().intValue() > 0) { %><bean:message key="browse.document.newversion"/><% } else { %><bean:message key="browse.document.new"/><% } %>:
<%= form.getCategory().getName() %></h1>
<html:errors/>
<html:form action="/newDocument" enctype="multipart/form-data">
<html:hidden property="categoryId"/>
<html:hidden property="newDocumentPreDocId"/>
<html:hidden property="sourcePageId"/>
<% if (form.getTargetId() != null) { %><html:hidden property="targetId"/><% } %>
<% if (form.getSubTargetId() != null) { %><html:hidden property="subTargetId"/><% } %>
<html:hidden property="newDocumentArchiveId"/>
<html:hidden property="newDocumentSize"/>
<html:hidden property="conversionResponse"/>
<% if (form.getNewDocumentWebcopyName() != null) { %><html:hidden property="newDocumentWebcopyName"/><% } %>
<table>
<tr><td><bean:message key="browse.document.uploadType"/></td><td>
<html:select property="newDocumentUploadType">
<html:option value="file"><bean:message key="browse.document.uploadType.file"/></html:option>
<html:option value="note"><bean:message key="browse.document.uploadType.note"/></html:option>
<html:option value="link"><bean:message key="browse.document.uploadType.link"/></html:option>
<html:option value="webcopy"><bean:message key="browse.document.uploadType.webcopy"/></html:option>
</html:select>
<html:submit property="action.change.uploadtype"><bean:message key="browse.document.uploadType.change"/></html:submit></td></tr>
<% if (form.isFileUpload()) { %>
<tr><td><bean:message key="vkc.documentview.fileName"/></td><td>
<% if (fileStored) { %><html:hidden property="newDocumentName"/><bean:write name="newDocumentForm" property="newDocumentName" filter="false"/>
<% } else { %><html:file property="newDocumentFormFile"/><% } %></td></tr>
<tr><td><bean:message key="vkc.documentview.fileFormat"/></td><td>
<html:select property="newDocumentExtension">
<%
		Iterator types = form.getDocumentTypes().iterator();
		while (types.hasNext()) {
			VKCDocumentType type = (VKCDocumentType) types.next();
%><html:option value="<%= type.getExtension() %>"><%= type.getExtension() %> - <%= type.getDescription() %></html:option>
<%		} %>
</html:select></td></tr>
<% } else if (form.isLinkUpload() || form.isWebCopyUpload()) { %>
<tr><td><bean:message key="browse.document.url"/></td><td><html:text property="newDocumentName" size="60"/></td></tr>
<% } %>
<tr><td><bean:message key="browse.document.title"/></td><td><html:text property="newDocumentTitle" size="60"/>
<html:checkbox property="autoTitle"/> <bean:message key="browse.document.auto"/></td></tr>
<tr><td><bean:message key="vkc.documentview.author"/></td><td><html:text property="newDocumentAuthorName" size="60"/></td></tr>
<tr><td><bean:message key="vkc.documentview.keywords"/></td><td><html:text property="newDocumentKeywords" size="60"/>
<html:checkbox property="autoKeyword"/> <bean:message key="browse.document.auto"/></td></tr>
<tr><td><bean:message key="vkc.documentview.description"/></td><td><html:textarea property="newDocumentDescription" rows="5" cols="60"/>
<html:checkbox property="autoDescription"/> <bean:message key="browse.document.auto"/></td></tr>
<tr><td><bean:message key="vkc.documentview.classType"/></td><td>
<html:select property="newDocumentClassId">
<%
	Iterator classes = form.getDocumentClasses().iterator();
	while (classes.hasNext()) {
		VKCDocumentClass docClass = (VKCDocumentClass) classes.next();
%><html:option value="<%= docClass.getDocClassId().toString() %>"><bean:message key="<%= docClass.getNameKey() %>"/></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.documentview.statusType"/></td><td>
<html:select property="newDocumentStatus">
<%
	Iterator stati = form.getDocumentStati().iterator();
	while (stati.hasNext()) {
		VKCDocumentStatus status = (VKCDocumentStatus) stati.next();
%><html:option value="<%= status.getStatus().toString() %>"><bean:message key="<%= status.getDescriptionKey() %>"/></html:option>
<%	} %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.documentview.creationDate"/></td><td><html:text property="newDocumentCreationDate"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.documentview.published"/></td><td><html:text property="newDocumentPubDate"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.documentview.expires"/></td><td><html:text property="newDocumentExpDate"/> <bean:message key="browse.date.format"/></td></tr>
<tr><td><bean:message key="vkc.documentview.versionLabel"/></td><td><html:text property="newDocumentVersionHigh" size="3"/>.<html:text property="newDocumentVersionLow" size="3"/></td></tr>
<tr><td><bean:message key="vkc.documentview.versionDescr"/></td><td><html:text property="newDocumentVersionDesc" size="60"/></td></tr>
<% if (form.getProxyUsers() != null && !form.getProxyUsers().isEmpty()) { %>
<tr><td><bean:message key="vkc.documentview.publisher"/></td><td>
<html:select property="proxyUserId">
<html:option value="0"><%= form.getUser().getFirstname() %> <%= form.getUser().getLastname() %></html:option>
<%
	Iterator proxies = form.getProxyUsers().iterator();
	while (proxies.hasNext()) {
		UserInfo proxy = (UserInfo) proxies.next();
%><html:option value="<%= proxy.getUserId().toString() %>"><%= proxy.getFullName() %></html:option>
<%	} %>
</html:select></td></tr>
<% } %>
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
<input type="radio" name="index" value="<%= i %>">
<input type="text" name="dynaAttributeLabel_<%= i %>" value="<%= dyna.getLabel() == null ? "" : org.apache.struts.util.ResponseUtils.filter(dyna.getLabel()) %>">
<input type="text" name="dynaAttributeValue_<%= i %>" value="<%= dyna.getValue() == null ? "" : org.apache.struts.util.ResponseUtils.filter(dyna.getValue()) %>"><br>
<%	} %>
<html:submit property="action.add.dynaattribute"><bean:message key="browse.attribute.add"/></html:submit>
<% if (!dynas.isEmpty()) { %><input type="image" name="action.delete.dynaattribute" alt="<bean:message key="browse.attribute.delete"/>"><% } %>

<h2><bean:message key="browse.classify"/></h2>
<p><html:checkbox property="classifyFromCategory"/> <bean:message key="browse.classify.fromCategory"/>
<html:submit property="action.classify"><bean:message key="browse.classify"/></html:submit></p>
<% if (!form.getClassifyResults().isEmpty()) { %>
<%
	Iterator results = form.getClassifyResults().iterator();
	while (results.hasNext()) {
		ClassifyResultEntry result = (ClassifyResultEntry) results.next();
%><input type="radio" name="selectedId" value="<%= result.getCategoryId() %>"> <%= result.getCategoryAbsPath().getAbsolutePathString() %> (<%= result.getScorePercent() %>)<br>
<%	} %>
<html:submit property="action.select.category"><bean:message key="browse.classify.select"/></html:submit>
<html:submit property="action.cancel.classify"><bean:message key="browse.cancel"/></html:submit>
<% } %>

<p>
<html:submit property="action.analyse"><bean:message key="browse.document.analyse"/></html:submit>
<html:submit property="action.publish"><bean:message key="browse.document.publish"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.cancel"/></html:submit>
</p>
</html:form>
</body>
</html:html>
