<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%
	// the result of clustering (session attribute clusterMapName, set by ClusterCategoryAction): the cluster
	// tree on the left; on the right the page that saves the result, and below it the cluster and the document
	// that the tree opens (its items name the frames CLUSTEREDITCATEGORYVIEW and CLUSTERDOCUMENTVIEW)
	String ctx = request.getContextPath();
	StringBuffer target = new StringBuffer("categoryId=" + Integer.valueOf(request.getParameter("categoryId"))
		+ "&sourcePageId=" + Integer.valueOf(request.getParameter("sourcePageId")));
	if (request.getParameter("targetId") != null) { target.append("&targetId=").append(Integer.valueOf(request.getParameter("targetId"))); }
	if (request.getParameter("subTargetId") != null) { target.append("&subTargetId=").append(Integer.valueOf(request.getParameter("subTargetId"))); }
%>
<html>
<head><title><bean:message key="browse.category.cluster"/></title></head>
<frameset cols="40%,*">
<frame name="CLUSTERTREEVIEW" src="<%= ctx %>/clusterTreeView.do?action=create">
<frameset rows="90,50%,*">
<frame name="clusterSave" src="<%= ctx %>/clusterResultSave.do?<%= target.toString().replaceAll("&", "&amp;") %>">
<frame name="CLUSTEREDITCATEGORYVIEW" src="about:blank">
<frame name="CLUSTERDOCUMENTVIEW" src="about:blank">
</frameset>
</frameset>
</html>
