<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<%-- two versions side by side: their properties above, the text comparison below (CompareVersionsAction, form compareVersionsForm) --%>
<bean:define id="compareForm" name="compareVersionsForm" type="vkc.view.form.CompareVersionsForm"/>
<html>
<head><title><bean:message key="browse.versions.compare"/></title></head>
<frameset rows="40%,*">
<frame name="versions" src="<%= request.getContextPath() + compareForm.getShowVersionsLink() %>">
<frame name="compare" src="<%= request.getContextPath() + compareForm.getCompareDocumentsLink() %>">
</frameset>
</html>
