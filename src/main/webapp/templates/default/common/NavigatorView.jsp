<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- the category tree; a category opens in the frame "main" (TreeViewAction, session bean bean.treeview) --%>
<html:html>
<head><title><bean:message key="browse.navigator"/></title><vkc:cssInclude/></head>
<body>
<p><a href="<%= request.getContextPath() %>/treeview.do?action=refresh"><bean:message key="browse.refresh"/></a></p>
<vkc:treeView target="main" linkPath="/showCategory.do?categoryId="/>
</body>
</html:html>
