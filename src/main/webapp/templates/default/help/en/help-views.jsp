<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC help: project and functional views</title><vkc:cssInclude/></head>
<body>
<h1>Project and functional views</h1>
<p>Besides the category view, VKC can show its documents organised by projects.</p>
<dl>
<dt>Project view</dt><dd>Each project has its own folders, members and messages. Choose a project in
the tab row; its folders hold the project's documents. A finished project can be archived.</dd>
<dt>Functional view</dt><dd>The same documents ordered by function (for example by department or
task) instead of by project.</dd>
<dt>Switching</dt><dd>The selection at the top switches between the category view, the project view
and the functional view. Your start view is set in your profile.</dd>
</dl>
</body>
</html>
