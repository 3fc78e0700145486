<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%@ page import="vkc.profile.form.UserProfileForm, vkc.view.bean.UserDynAttr, vkc.db.serializer.VKCSysParameterSerializer" %>
<vkc:checkLogin/>
<%
	UserProfileForm form = (UserProfileForm) session.getAttribute("userProfileForm");
	boolean admin = form.getUser().hasAdminPrivileges();
	// the sort modes of ShowCategoryForm / ShowLatestAdditionsForm (1-10, 13-16), ShowBestsellerForm (also 11, 12)
	// and of the search results (DocumentUtils: 0-9)
	int[] docSorts = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16};
	int[] bestsellerSorts = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
	int[] searchSorts = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
%>
<html:html>
<head><title><bean:message key="vkc.profile.title"/></title><vkc:cssInclude/></head>
<body>
<logic:equal name="userProfileForm" property="languageChanged" value="true">
<%-- the tab row shows the labels in the new language --%>
<script type="text/javascript">if (parent.tabs) { parent.tabs.location.reload(); }</script>
</logic:equal>
<h1><bean:message key="vkc.profile.title"/>: <bean:write name="userProfileForm" property="user.user"/></h1>
<html:errors/>
<html:form action="/userProfile">
<html:hidden property="selectedCategoryId"/>
<h2><bean:message key="vkc.profile.personal"/></h2>
<table>
<tr><td><bean:message key="vkc.profile.title.field"/></td><td><html:text property="title"/></td></tr>
<logic:equal name="userProfileForm" property="user.externalUser" value="true">
<tr><td><bean:message key="vkc.profile.firstname"/></td><td><bean:write name="userProfileForm" property="firstname" filter="false"/><html:hidden property="firstname"/></td></tr>
<tr><td><bean:message key="vkc.profile.lastname"/></td><td><bean:write name="userProfileForm" property="lastname" filter="false"/><html:hidden property="lastname"/></td></tr>
<tr><td><bean:message key="vkc.profile.email"/></td><td><bean:write name="userProfileForm" property="email"/><html:hidden property="email"/></td></tr>
</logic:equal>
<logic:notEqual name="userProfileForm" property="user.externalUser" value="true">
<tr><td><bean:message key="vkc.profile.firstname"/> *</td><td><html:text property="firstname"/></td></tr>
<tr><td><bean:message key="vkc.profile.lastname"/> *</td><td><html:text property="lastname"/></td></tr>
<tr><td><bean:message key="vkc.profile.email"/> *</td><td><html:text property="email"/></td></tr>
</logic:notEqual>
<tr><td><bean:message key="vkc.profile.showEmail"/></td><td><html:checkbox property="showEmail"/></td></tr>
<tr><td><bean:message key="vkc.profile.company"/></td><td><html:text property="company"/></td></tr>
<tr><td><bean:message key="vkc.profile.department"/></td><td><html:text property="department"/></td></tr>
<tr><td><bean:message key="vkc.profile.street"/></td><td><html:text property="street"/></td></tr>
<tr><td><bean:message key="vkc.profile.zip"/></td><td><html:text property="zip"/></td></tr>
<tr><td><bean:message key="vkc.profile.city"/></td><td><html:text property="city"/></td></tr>
<tr><td><bean:message key="vkc.profile.phone"/></td><td><html:text property="phone"/></td></tr>
<tr><td><bean:message key="vkc.profile.mobile"/></td><td><html:text property="mobile"/></td></tr>
<tr><td><bean:message key="vkc.profile.fax"/></td><td><html:text property="fax"/></td></tr>
<tr><td><bean:message key="vkc.profile.contactURL"/></td><td><html:text property="contactURL"/></td></tr>
<tr><td><bean:message key="vkc.profile.homepageURL"/></td><td><html:text property="homepageURL"/></td></tr>
<%
	// the dynamic attributes are posted by index; the user may change those he may write
	for (int i = 0; i < form.getDynaAttributes().size(); i++) {
		UserDynAttr attr = (UserDynAttr) form.getDynaAttributes().get(i);
		String value = attr.getValue() == null ? "" : attr.getValue();
		boolean writable = admin || attr.getAutorization() == UserDynAttr.AUTORIZATION_WRITE;
		boolean readable = writable || attr.getAutorization() == UserDynAttr.AUTORIZATION_READ;
		if (writable) {
%>
<tr><td><%= attr.getName() %></td><td><input type="text" name="dynaAttributeValue_<%= i %>" value="<%= value.replaceAll("\"", "&quot;") %>"></td></tr>
<%		} else { %>
<% if (readable) { %><tr><td><%= attr.getName() %></td><td><%= value %></td></tr><% } %>
<input type="hidden" name="dynaAttributeValue_<%= i %>" value="<%= value.replaceAll("\"", "&quot;") %>">
<%		}
	} %>
</table>

<h2><bean:message key="vkc.profile.settings"/></h2>
<table>
<tr><td><bean:message key="vkc.profile.language"/></td><td><html:select property="selectedLanguageId">
<html:optionsCollection property="languageLabels" value="languageId" label="name"/>
</html:select></td></tr>
<tr><td><bean:message key="vkc.profile.systemView"/></td><td><html:select property="selectedSystemViewTypeId">
<html:option value="2" key="vkc.systemviewtype.categoryview"/>
<% if (VKCSysParameterSerializer.isProjectManagementEnabled()) { %>
<html:option value="0" key="projectview"/>
<html:option value="1" key="functionview"/>
<% } %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.profile.homeCategory"/></td><td><bean:write name="userProfileForm" property="categoryPath" filter="false"/>
(<bean:message key="vkc.profile.homeCategory.hint"/>)</td></tr>
<tr><td><bean:message key="vkc.profile.showTree"/></td><td><html:checkbox property="showTree"/></td></tr>
<tr><td><bean:message key="vkc.profile.sort.categoryView"/></td><td><html:select property="categoryViewDocumentSortMode">
<% for (int i = 0; i < docSorts.length; i++) { %><html:option value="<%= String.valueOf(docSorts[i]) %>" key='<%= "vkc.profile.sort." + docSorts[i] %>'/><% } %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.profile.sort.latestAdditions"/></td><td><html:select property="latestAdditionsDocumentSortMode">
<% for (int i = 0; i < docSorts.length; i++) { %><html:option value="<%= String.valueOf(docSorts[i]) %>" key='<%= "vkc.profile.sort." + docSorts[i] %>'/><% } %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.profile.sort.bestseller"/></td><td><html:select property="bestsellerDocumentSortMode">
<% for (int i = 0; i < bestsellerSorts.length; i++) { %><html:option value="<%= String.valueOf(bestsellerSorts[i]) %>" key='<%= "vkc.profile.sort." + bestsellerSorts[i] %>'/><% } %>
</html:select></td></tr>
<tr><td><bean:message key="vkc.profile.sort.search"/></td><td><html:select property="searchDocumentSortMode">
<% for (int i = 0; i < searchSorts.length; i++) { %><html:option value="<%= String.valueOf(searchSorts[i]) %>" key='<%= "vkc.profile.searchsort." + searchSorts[i] %>'/><% } %>
</html:select></td></tr>
</table>

<logic:equal name="userProfileForm" property="editOwnProxys" value="true">
<h2><a name="proxys"></a><bean:message key="vkc.profile.proxies"/></h2>
<logic:iterate id="proxyId" name="userProfileForm" property="addProxyUserIds">
<input type="hidden" name="addProxyUserIds" value="<bean:write name="proxyId"/>">
</logic:iterate>
<table>
<tr><th><bean:message key="vkc.profile.proxies.available"/></th><th></th><th><bean:message key="vkc.profile.proxies.chosen"/></th></tr>
<tr><td><html:select property="selectedAddProxyUserIds" multiple="true" size="6">
<html:optionsCollection property="removeProxyUserLabels" value="userId" label="lastnameLabel"/>
</html:select></td>
<td><html:submit property="action.add.proxyUserToUser"><bean:message key="vkc.profile.proxies.add"/></html:submit><br>
<html:submit property="action.remove.proxyUserFromUser"><bean:message key="vkc.profile.proxies.remove"/></html:submit></td>
<td><html:select property="selectedRemoveProxyUserIds" multiple="true" size="6">
<html:optionsCollection property="addProxyUserLabels" value="userId" label="lastnameLabel"/>
</html:select><br>
<html:submit property="action.proxy.remove.select.changed"><bean:message key="vkc.profile.proxies.edit"/></html:submit></td></tr>
</table>
<logic:present name="userProfileForm" property="currentProxyUserId">
<html:hidden property="currentProxyUserId"/>
<table>
<tr><td><bean:message key="vkc.profile.proxies.description"/></td><td><html:text property="proxyDescription"/></td></tr>
<tr><td><bean:message key="vkc.profile.proxies.validFrom"/></td><td><html:text property="proxyValidFrom" size="10"/> (<bean:message key="vkc.profile.dateFormat"/>)</td></tr>
<tr><td><bean:message key="vkc.profile.proxies.validUntil"/></td><td><html:text property="proxyValidUntil" size="10"/> (<bean:message key="vkc.profile.dateFormat"/>)</td></tr>
</table>
</logic:present>
</logic:equal>
<bean:define id="delegators" name="userProfileForm" property="proxiesAsUserInfoSortedByLastname" type="java.util.List"/>
<% if (!delegators.isEmpty()) { %>
<h2><bean:message key="vkc.profile.proxyFor"/></h2>
<ul>
<logic:iterate id="delegator" name="delegators" type="vkc.view.bean.UserInfo">
<li><bean:write name="delegator" property="lastnameLabel" filter="false"/></li>
</logic:iterate>
</ul>
<% } %>

<h2><bean:message key="vkc.profile.statistics"/></h2>
<table>
<tr><td><bean:message key="vkc.profile.statistics.documents"/></td><td><bean:write name="userProfileForm" property="userStatistics.numPublishedDocuments"/></td></tr>
<tr><td><bean:message key="vkc.profile.statistics.categories"/></td><td><bean:write name="userProfileForm" property="userStatistics.numCreatedCategories"/></td></tr>
<logic:equal name="userProfileForm" property="quotaCheckingEnabled" value="true">
<tr><td><bean:message key="vkc.profile.quota"/></td><td><bean:write name="userProfileForm" property="userQuotaInfo.usedQuotaInMegaByteString"/> MB
<logic:notEmpty name="userProfileForm" property="userQuotaInfo.formattedQuota">/ <bean:write name="userProfileForm" property="userQuotaInfo.formattedQuota"/> MB
(<bean:write name="userProfileForm" property="userQuotaInfo.usedQuotaInPercentString"/>)</logic:notEmpty></td></tr>
</logic:equal>
</table>

<p>
<html:submit property="action.save.profile"><bean:message key="vkc.profile.save"/></html:submit>
<vkc:isNotLdapUser><html:submit property="action.change.password"><bean:message key="vkc.profile.changePassword"/></html:submit></vkc:isNotLdapUser>
<html:submit property="action.manage.document.view.settings"><bean:message key="vkc.profile.documentViewSettings"/></html:submit>
<html:submit property="action.manage.expired.documents"><bean:message key="vkc.profile.expiredDocuments"/></html:submit>
</p>
</html:form>
</body>
</html:html>
