<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- another creator for a category (ChangeCategoryCreatorAction, form changeCategoryCreatorForm) --%>
<html:html>
<head><title><bean:message key="browse.category.creator.change"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="browse.category.creator.change"/>: <bean:write name="changeCategoryCreatorForm" property="category.name" filter="false"/></h1>
<html:errors/>
<html:messages id="message" message="true"><p class="info"><bean:write name="message"/></p></html:messages>
<html:form action="/changeCategoryCreator">
<html:hidden property="categoryId"/>
<p><bean:message key="browse.creator.old"/>: <bean:write name="changeCategoryCreatorForm" property="oldPublisherLastnameLabel" filter="false"/></p>
<p><bean:message key="browse.creator.new"/>:
<html:select property="selectedNewPublisherId">
<logic:iterate id="publisher" name="changeCategoryCreatorForm" property="newPublisherList" type="vkc.view.bean.UserInfo">
<html:option value="<%= publisher.getUserId().toString() %>"><%= publisher.getLastnameLabel() %></html:option>
</logic:iterate>
</html:select></p>
<p>
<html:submit property="action.change.publisher"><bean:message key="browse.save"/></html:submit>
<html:submit property="action.cancel"><bean:message key="browse.back"/></html:submit>
</p>
</html:form>
</body>
</html:html>
