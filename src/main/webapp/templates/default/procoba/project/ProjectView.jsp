<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,vkc.db.entities.*,vkc.procoba.project.ProjectViewForm,vkc.procoba.project.entities.*,vkc.view.bean.*,vkc.util.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<vkc:init/>
<% vkc.view.bean.DocumentViewSettings view = (vkc.view.bean.DocumentViewSettings) request.getAttribute("documentViewSettings"); %>
<%--
  A project (ProjectViewAction, form projectViewForm) in one of its view modes: folder (0),
  messages (2), contacts (3), new message (4), edit steps (5).
--%>
<%!
	private static boolean contains(Integer[] ids, Integer id) {
		return Arrays.asList(ids).contains(id);
	}
	private static String userName(UserInfo info) {
		return info == null ? "" : info.getFullName();
	}
%>
<%
	ProjectViewForm form = (ProjectViewForm) session.getAttribute("projectViewForm");
	String ctx = request.getContextPath();
	VKCProject project = form.getProject();
	boolean shown = project != null && form.getUserIsMember();
	Integer mode = form.getViewMode();
	boolean leader = shown && form.getUserIsLeader();
	Integer projectId = form.getProjectId();
	Integer subfolderId = form.getSubfolderId() == null ? projectId : form.getSubfolderId();
	String base = ctx + "/projectView.do?projectId=" + projectId + "&amp;subfolderId=" + subfolderId;
%>
<html:html>
<head><title><bean:message key="projectview"/></title><vkc:cssInclude/></head>
<body>
<% if (form.getReloadTab()) { %>
<script type="text/javascript">if (parent.tabs) parent.tabs.location.href = '<%= ctx %>/procobaTab.do?viewId=0&selectedViewId=0&selectedTabId=<%= projectId %>&lastProjectId=<%= projectId %>';</script>
<% } %>
<html:errors/>
<html:messages id="message" message="true"><p class="info"><bean:write name="message"/></p></html:messages>
<logic:present name="vkcinfo"><p class="info"><bean:define id="infoKey" name="vkcinfo" type="java.lang.String"/><bean:message key="<%= infoKey %>"/></p></logic:present>
<% if (shown) { %>
<h1><%= project.getName() %></h1>
<p><bean:message key="project.label.flag"/>:
<% Integer flag = project.getFlag();
   String flagKey = VKCCategory.FLAG_CLOSED.equals(flag) ? "project.label.flag.closed"
	: VKCCategory.FLAG_CREATED.equals(flag) ? "project.label.flag.created"
	: VKCCategory.FLAG_ARCHIVED.equals(flag) ? "project.label.flag.archived"
	: VKCCategory.FLAG_DELETED.equals(flag) ? "project.label.flag.deleted" : "project.label.flag.active"; %>
<bean:message key="<%= flagKey %>"/></p>
<p>
<a href="<%= base %>&amp;viewMode=<%= ProjectViewForm.VIEW_MODE_FOLDER %>"><bean:message key="project.page.folder"/></a> |
<a href="<%= base %>&amp;viewMode=<%= ProjectViewForm.VIEW_MODE_MESSAGES %>"><bean:message key="project.page.messages"/></a> |
<a href="<%= base %>&amp;viewMode=<%= ProjectViewForm.VIEW_MODE_CONTACTS %>"><bean:message key="project.page.contacts"/></a> |
<a href="<%= base %>&amp;viewMode=<%= ProjectViewForm.VIEW_MODE_EDIT_STEPS %>"><bean:message key="project.page.editSteps"/></a>
</p>

<% if (ProjectViewForm.VIEW_MODE_MESSAGES.equals(mode)) { %>
<%-- ===== messages ===== --%>
<h2><bean:message key="project.page.messages"/></h2>
<html:form action="/projectView">
<input type="hidden" name="projectId" value="<%= projectId %>">
<input type="hidden" name="subfolderId" value="<%= subfolderId %>">
<input type="hidden" name="viewMode" value="<%= ProjectViewForm.VIEW_MODE_MESSAGES %>">
<%
	List messages = form.getProjectMessages();
	if (messages.isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	} else {
%><table>
<tr><th></th><th><bean:message key="project.page.message.date"/></th><th><bean:message key="project.page.message.from"/></th><th></th></tr>
<%		for (int i = 0; i < messages.size(); i++) {
			VKCProjectMessage msg = (VKCProjectMessage) messages.get(i); %>
<tr><td><input type="checkbox" name="selectedIds" value="<%= msg.getMessageId() %>"></td>
<td><%= msg.getCreationDate() == null ? "" : DateUtils.getDD_MM_YYYY(msg.getCreationDate()) %></td>
<td><% if (msg.getCreatorInfo() == null) { %><bean:message key="vkc.title"/><% } else { %><%= userName(msg.getCreatorInfo()) %><% } %></td>
<td><%= msg.getFormattedText() %>
<% if (msg.getLink() != null && msg.getLink().length() > 0) { %>
<a href="<%= ctx + msg.getLink() %>"><% if (msg.getLinkKey() != null) { %><bean:message key="<%= msg.getLinkKey() %>"/><% } else { %><%= msg.getLink() %><% } %></a>
<% } %></td></tr>
<%		} %>
</table>
<%	} %>
<p>
<html:submit property="action.new.message"><bean:message key="project.page.message.new"/></html:submit>
<html:submit property="action.delete.messages"><bean:message key="project.page.messages.delete"/></html:submit>
</p>
</html:form>

<% } else if (ProjectViewForm.VIEW_MODE_NEW_MESSAGE.equals(mode)) { %>
<%-- ===== new message ===== --%>
<h2><bean:message key="project.page.message.new"/></h2>
<html:form action="/projectView">
<input type="hidden" name="projectId" value="<%= projectId %>">
<input type="hidden" name="subfolderId" value="<%= subfolderId %>">
<input type="hidden" name="viewMode" value="<%= ProjectViewForm.VIEW_MODE_NEW_MESSAGE %>">
<p><html:textarea property="newMessage" rows="8" cols="70"/></p>
<p>
<html:submit property="action.save.new.message"><bean:message key="project.page.message.send"/></html:submit>
<html:submit property="action.cancel.new.message"><bean:message key="browse.cancel"/></html:submit>
</p>
</html:form>

<% } else if (ProjectViewForm.VIEW_MODE_CONTACTS.equals(mode)) { %>
<%-- ===== contacts ===== --%>
<h2><bean:message key="project.page.leaders"/></h2>
<ul>
<%	List leaders = form.getLeaders();
	for (int i = 0; i < leaders.size(); i++) { UserInfo info = (UserInfo) leaders.get(i); %>
<li><a href="<%= ctx %>/displayUserInfo.do?userId=<%= info.getUserId() %>"><%= userName(info) %></a></li>
<%	} %>
</ul>
<h2><bean:message key="project.page.members"/></h2>
<ul>
<%	List members = form.getMembers();
	for (int i = 0; i < members.size(); i++) { UserInfo info = (UserInfo) members.get(i); %>
<li><a href="<%= ctx %>/displayUserInfo.do?userId=<%= info.getUserId() %>"><%= userName(info) %></a></li>
<%	} %>
</ul>
<h2><bean:message key="browse.category.externalContacts"/></h2>
<p><%= form.getExternalContacts() == null ? "" : form.getExternalContacts() %></p>

<% } else if (ProjectViewForm.VIEW_MODE_EDIT_STEPS.equals(mode)) { %>
<%-- ===== edit steps: the whole state of the steps goes along with every button ===== --%>
<%
	boolean writer = form.getUserHasWritePermission();
	List infos = form.getProjectStepInfos();
	// shown in the order of their step numbers; the field index is the place in the form's list
	Integer[] order = new Integer[infos.size()];
	for (int i = 0; i < order.length; i++) order[i] = new Integer(i);
	final List sortInfos = infos;
	Arrays.sort(order, new Comparator() {
		public int compare(Object a, Object b) {
			NewProjectStepInfo sa = (NewProjectStepInfo) sortInfos.get(((Integer) a).intValue());
			NewProjectStepInfo sb = (NewProjectStepInfo) sortInfos.get(((Integer) b).intValue());
			return sa.getStep().compareTo(sb.getStep());
		}
	});
%>
<script type="text/javascript">
// the action sets or clears the processor (checker) of the steps whose box was clicked
function changed(box, name) {
	var field = document.createElement('input');
	field.type = 'hidden'; field.name = name; field.value = box.value;
	box.form.appendChild(field);
}
</script>
<h2><bean:message key="project.page.steps"/></h2>
<html:form action="/projectView">
<input type="hidden" name="projectId" value="<%= projectId %>">
<input type="hidden" name="subfolderId" value="<%= subfolderId %>">
<input type="hidden" name="viewMode" value="<%= ProjectViewForm.VIEW_MODE_EDIT_STEPS %>">
<input type="hidden" name="uniqueId" value="<%= form.getUniqueId() %>">
<% for (int i = 0; i < form.getChangedStepProcessedIds().length; i++) { %><input type="hidden" name="changedStepProcessedIds" value="<%= form.getChangedStepProcessedIds()[i] %>"><% } %>
<% for (int i = 0; i < form.getChangedStepCheckedIds().length; i++) { %><input type="hidden" name="changedStepCheckedIds" value="<%= form.getChangedStepCheckedIds()[i] %>"><% } %>
<% if (infos.isEmpty()) { %><p><bean:message key="browse.none"/></p><% } else { %>
<table>
<tr><th><bean:message key="project.page.step"/></th><th><bean:message key="project.page.activity"/></th>
<th><bean:message key="project.page.startDate"/></th><th><bean:message key="project.page.endDate"/></th>
<th><bean:message key="project.page.enabled"/></th><th><bean:message key="project.page.processed"/></th>
<th><bean:message key="project.page.checked"/></th><% if (leader) { %><th><bean:message key="browse.document.delete"/></th><% } %></tr>
<%
	for (int k = 0; k < order.length; k++) {
		int i = order[k].intValue();
		NewProjectStepInfo s = (NewProjectStepInfo) infos.get(i);
		Integer id = s.getCatProjStepId();
		String p = "projectStepInfo[" + i + "].";
		String activity = (String) form.getDynaValue("activityId_" + id);
		String start = (String) form.getDynaValue("startdateId_" + id);
		String end = (String) form.getDynaValue("enddateId_" + id);
		boolean processed = contains(form.getSelectedStepProcessedIds(), id);
		boolean checked = contains(form.getSelectedStepCheckedIds(), id);
		boolean enabled = contains(form.getSelectedStepEnabledIds(), id);
		VKCCatProjectStep step = s.toVKCCatProjectStep();
%>
<tr><td><%= s.getStep() %>
<input type="hidden" name="<%= p %>catProjStepId" value="<%= id %>">
<input type="hidden" name="<%= p %>categoryId" value="<%= s.getCategoryId() %>">
<input type="hidden" name="<%= p %>step" value="<%= s.getStep() %>">
<input type="hidden" name="<%= p %>activity" value="<%= s.getActivity() %>">
<input type="hidden" name="<%= p %>startDate" value="<%= s.getStartDate() %>">
<input type="hidden" name="<%= p %>endDate" value="<%= s.getEndDate() %>">
<input type="hidden" name="<%= p %>enabled" value="<%= s.isEnabled() %>">
<input type="hidden" name="<%= p %>processorId" value="<%= s.getProcessorId() == null ? "" : s.getProcessorId().toString() %>">
<input type="hidden" name="<%= p %>processedTS" value="<%= s.getProcessedTS() %>">
<input type="hidden" name="<%= p %>checkerId" value="<%= s.getCheckerId() == null ? "" : s.getCheckerId().toString() %>">
<input type="hidden" name="<%= p %>checkedTS" value="<%= s.getCheckedTS() %>"></td>
<% if (leader) { %>
<td><input type="text" name="dynaValue(activityId_<%= id %>)" value="<%= activity == null ? "" : activity %>" size="40"></td>
<td><input type="text" name="dynaValue(startdateId_<%= id %>)" value="<%= start == null ? "" : start %>" size="10"></td>
<td><input type="text" name="dynaValue(enddateId_<%= id %>)" value="<%= end == null ? "" : end %>" size="10"></td>
<td><input type="checkbox" name="selectedStepEnabledIds" value="<%= id %>"<%= enabled ? " checked" : "" %>></td>
<% } else { %>
<td><%= s.getActivity() %></td><td><%= s.getStartDate() %></td><td><%= s.getEndDate() %></td>
<td><%= s.isEnabled() ? "x" : "" %></td>
<% } %>
<td><% if (leader || (writer && s.isEnabled() && !step.isProcessed())) { %><input type="checkbox" name="selectedStepProcessedIds" value="<%= id %>"<%= processed ? " checked" : "" %> onclick="changed(this, 'changedStepProcessedIds')"><% } %>
<% if (step.isProcessed()) { %><%= userName(step.getProcessor()) %> <%= s.getProcessedTS() %><% } %></td>
<td><% if (leader) { %><input type="checkbox" name="selectedStepCheckedIds" value="<%= id %>"<%= checked ? " checked" : "" %> onclick="changed(this, 'changedStepCheckedIds')"><% } %>
<% if (step.isChecked()) { %><%= userName(step.getChecker()) %> <%= s.getCheckedTS() %><% } %></td>
<% if (leader) { %><td><input type="checkbox" name="selectedStepDeleteIds" value="<%= id %>"></td><% } %>
</tr>
<%	} %>
</table>
<p><bean:message key="browse.date.format"/></p>
<% } %>
<p>
<% if (leader || writer) { %><html:submit property="action.save.edit.steps"><bean:message key="browse.save"/></html:submit><% } %>
<% if (leader) { %>
<html:submit property="action.new.step"><bean:message key="project.page.step.new"/></html:submit>
<bean:message key="project.page.step.position"/>
<select name="selectedId">
<% for (int n = 1; n <= infos.size() + 1; n++) { %><option value="<%= n %>"<%= n == infos.size() + 1 ? " selected" : "" %>><%= n %></option><% } %>
</select>
<html:submit property="action.delete.steps"><bean:message key="project.page.steps.delete"/></html:submit>
<% } %>
<html:submit property="action.back.to.subfolder"><bean:message key="browse.back"/></html:submit>
</p>
</html:form>

<% } else { %>
<%-- ===== folder (the project or one of its subfolders) ===== --%>
<%
	VKCCategory folder = form.getSubfolder();
	boolean root = projectId.equals(subfolderId);
	StringBuffer details = new StringBuffer();
	for (int i = 0; i < form.getShowDocumentDetails().length; i++) {
		details.append("&amp;showDocumentDetails=").append(form.getShowDocumentDetails()[i]);
	}
	String self = base + "&amp;viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER + details;
%>
<p><%
	List path = form.getCurrentProjectPath();
	for (int i = 0; i < path.size(); i++) {
		VKCCategoryPathNode node = (VKCCategoryPathNode) path.get(i);
%>/ <a href="<%= ctx %>/projectView.do?projectId=<%= projectId %>&amp;subfolderId=<%= node.getPathId() %>"><%= node.getPathName() %></a> <% } %></p>
<% if (folder != null && folder.getDescription() != null && folder.getDescription().length() > 0) { %><p><%= folder.getNl2BrDescription() %></p><% } %>
<p>
<a href="<%= ctx + form.getNewDocumentLink() %>"><bean:message key="browse.document.new"/></a> |
<a href="<%= ctx + form.getCreateCategoryLink() %>"><bean:message key="browse.category.create"/></a> |
<a href="<%= ctx + form.getCreateProjectLink() %>"><bean:message key="project.page.subproject.new"/></a> |
<a href="<%= ctx + form.getEditCategoryLink() %>"><bean:message key="browse.category.edit"/></a> |
<a href="<%= ctx + form.getEditAclLink() %>"><bean:message key="browse.category.acl"/></a> |
<a href="<%= ctx + form.getDisplayAclLink() %>"><bean:message key="project.page.acl.display"/></a>
<% if (!root) { %>| <a href="<%= ctx + form.getDeleteCategoryLink() %>"><bean:message key="browse.category.delete"/></a><% } %>
</p>
<html:form action="/projectView">
<input type="hidden" name="projectId" value="<%= projectId %>">
<input type="hidden" name="subfolderId" value="<%= subfolderId %>">
<p>
<% if (!root) { %><html:submit property="action.back.to.parentsubfolder"><bean:message key="project.page.parentFolder"/></html:submit><% } %>
<% if (leader) { %>
<% if (VKCCategory.FLAG_CLOSED.equals(project.getFlag())) { %>
<html:submit property="action.activate.project"><bean:message key="project.page.activate"/></html:submit>
<% } else { %>
<html:submit property="action.close.project"><bean:message key="project.page.close"/></html:submit>
<% } %>
<html:submit property="action.finalize.project"><bean:message key="project.page.archive"/></html:submit>
<% } %>
</p>
</html:form>

<% if (root) { List steps = project.getProjectSteps(); %>
<h2><bean:message key="project.page.steps"/></h2>
<% if (steps.isEmpty()) { %><p><bean:message key="browse.none"/></p><% } else { %>
<table>
<tr><th><bean:message key="project.page.step"/></th><th><bean:message key="project.page.activity"/></th>
<th><bean:message key="project.page.startDate"/></th><th><bean:message key="project.page.endDate"/></th>
<th><bean:message key="project.page.processed"/></th><th><bean:message key="project.page.checked"/></th></tr>
<%	for (int i = 0; i < steps.size(); i++) { VKCCatProjectStep step = (VKCCatProjectStep) steps.get(i); %>
<tr><td><%= step.getStep() %></td><td><%= step.isEnabled() ? step.getActivity() : "(" + step.getActivity() + ")" %></td>
<td><%= step.getStartDateString() %></td><td><%= step.getEndDateString() %></td>
<td><% if (step.isProcessed()) { %><%= userName(step.getProcessor()) %> <%= step.getProcessedTSString() %><% } %></td>
<td><% if (step.isChecked()) { %><%= userName(step.getChecker()) %> <%= step.getCheckedTSString() %><% } %></td></tr>
<%	} %>
</table>
<% } } %>

<h2><a name="categorysortbar"></a><bean:message key="browse.categories"/>
<a href="<%= self %>&amp;categorySortMode=1&amp;action.change.category.sortmode=1">&#9650;</a>
<a href="<%= self %>&amp;categorySortMode=2&amp;action.change.category.sortmode=1">&#9660;</a></h2>
<%
	List subs = form.getAccessibleSubCategories();
	if (subs.isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	}
	for (int i = 0; i < subs.size(); i++) {
		VKCSubCategory sub = (VKCSubCategory) subs.get(i);
%>
<% if (Boolean.FALSE.equals(sub.getAccessible())) { %><%= sub.getName() %><% } else { %><a href="<%= ctx %>/projectView.do?projectId=<%= projectId %>&amp;subfolderId=<%= sub.getSubCategoryId() %>"><%= sub.getName() %></a><% } %><br>
<% } %>

<h2><a name="documentsortbar"></a><bean:message key="browse.documents"/></h2>
<p><bean:message key="browse.sort"/>:
<bean:message key="browse.sort.title"/> <a href="<%= self %>&amp;documentSortMode=3&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=4&amp;action.change.document.sortmode=1">&#9660;</a> |
<bean:message key="vkc.documentview.published"/> <a href="<%= self %>&amp;documentSortMode=1&amp;action.change.document.sortmode=1">&#9650;</a><a href="<%= self %>&amp;documentSortMode=2&amp;action.change.document.sortmode=1">&#9660;</a>
</p>
<%
	List[] lists = { form.getDocuments(), form.getVirtualDocuments() };
	if (lists[0].isEmpty() && lists[1].isEmpty()) {
%><p><bean:message key="browse.none"/></p><%
	}
	for (int l = 0; l < lists.length; l++) {
		if (l == 1 && !lists[l].isEmpty()) {
%><h3><bean:message key="browse.documents.virtual"/></h3><%
		}
		for (int i = 0; i < lists[l].size(); i++) {
			VKCDocument doc = (VKCDocument) lists[l].get(i);
			Integer docId = doc.getDocumentId();
			String docAction = self + "&amp;selectedId=" + docId + "&amp;";
			pageContext.setAttribute("document", doc);
			String sep = "";
%>
<p><a name="doc<%= docId %>"></a>
<% if (doc.isNote()) { %><b><%= doc.getTitle() %></b><% } else { %><vkc:displayDocumentLink target="_blank"><b><%= doc.getTitle() %></b></vkc:displayDocumentLink><% } %><br>
<% if (view.isAuthor()) { %><%= sep %><bean:message key="vkc.documentview.author"/>: <%= doc.getAuthorName() %><% sep = ", "; }
	if (view.isPublisher()) { %><%= sep %><bean:message key="vkc.documentview.publisher"/>: <%= doc.getPublisherName() %><% sep = ", "; }
	if (view.isPublished()) { %><%= sep %><bean:message key="vkc.documentview.published"/>: <%= doc.getPublished() == null ? "" : DateUtils.getDD_MM_YYYY(doc.getPublished()) %><% sep = ", "; }
	if (view.isVersionNo()) { %><%= sep %><bean:message key="vkc.documentview.versionNo"/>: <%= doc.getVersionNo() %><% sep = ", "; } %>
<%= form.getLockUserInfo(docId.toString()) %><br>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<a href="<%= docAction %>action.hide.document.details=1"><bean:message key="browse.details.hide"/></a>
<% } else { %>
<a href="<%= docAction %>action.show.document.details=1"><bean:message key="browse.details.show"/></a>
<% } %>
| <a href="<%= ctx %>/showDocumentVersions.do?documentId=<%= docId %>&amp;categoryId=<%= subfolderId %>&amp;sourcePageId=<%= vkc.view.PageId.PROJECT_VIEW %>&amp;targetId=<%= projectId %>&amp;subTargetId=<%= subfolderId %>"><bean:message key="browse.versions"/></a>
<% if (l == 0) { %>
| <a href="<%= ctx + form.getEditDocumentLink() %>&amp;documentId=<%= docId %>"><bean:message key="browse.document.edit"/></a>
| <a href="<%= ctx + form.getNewDocumentVersionLink() %>&amp;newDocumentPreDocId=<%= docId %>&amp;categoryId=<%= subfolderId %>"><bean:message key="browse.document.newversion"/></a>
| <a href="<%= docAction %>action.delete.document=1"><bean:message key="browse.document.delete"/></a>
<% } %>
</p>
<% if (form.getShowDocDetails(docId.intValue())) { %>
<table>
<% if (view.isFileName()) { %><tr><td><bean:message key="vkc.documentview.fileName"/></td><td><%= doc.getName() %></td></tr><% } %>
<% if (view.isDescription()) { %><tr><td><bean:message key="vkc.documentview.description"/></td><td><%= doc.getNl2BrDescription() == null ? "" : doc.getNl2BrDescription() %></td></tr><% } %>
<% if (view.isKeywords()) { %><tr><td><bean:message key="vkc.documentview.keywords"/></td><td><%= doc.getKeywordsAsString() %></td></tr><% } %>
</table>
<% } %>
<%
		}
	}
%>
<% } %>
<% } %>
</body>
</html:html>
