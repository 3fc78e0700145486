<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<%@ page import="vkc.statistics.VKCSystemStatistics, vkc.statistics.form.ShowStatisticsForm" %>
<vkc:checkLogin/>
<%
	ShowStatisticsForm form = (ShowStatisticsForm) session.getAttribute("showStatisticsForm");
	// one column per period: today, the current week, the current year, all time
	// (the form's month getter reads the week's figures, so the month is left out)
	VKCSystemStatistics[] periods = {form.getStatistics4Today(), form.getStatistics4CurrentWeek(),
		form.getStatistics4CurrentYear(), form.getStatistics4All()};
	String[] rows = {"publishedDocuments", "accessedDocuments", "createdCategories", "newUsers", "activeUsers"};
%>
<html:html>
<head><title><bean:message key="vkc.administration.showstatistics"/></title><vkc:cssInclude/></head>
<body>
<h1><bean:message key="vkc.administration.showstatistics"/></h1>
<html:errors/>
<table border="1">
<tr><th></th>
<th><bean:message key="vkc.statistics.today"/></th>
<th><bean:message key="vkc.statistics.week"/></th>
<th><bean:message key="vkc.statistics.year"/></th>
<th><bean:message key="vkc.statistics.all"/></th></tr>
<%	for (int r = 0; r < rows.length; r++) { %>
<tr><td><bean:message key='<%= "vkc.statistics." + rows[r] %>'/></td>
<%		for (int p = 0; p < periods.length; p++) {
			VKCSystemStatistics s = periods[p];
			int count;
			switch (r) {
				case 0: count = s.getCountPublishedDocuments(); break;
				case 1: count = s.getCountAccessedDocuments(); break;
				case 2: count = s.getCountCreatedCategories(); break;
				case 3: count = s.getCountNewUsers(); break;
				default: count = s.getCountActiveUsers(); break;
			} %>
<td id="<%= rows[r] + "-" + p %>"><%= count %></td>
<%		} %>
</tr>
<%	} %>
</table>
</body>
</html:html>
