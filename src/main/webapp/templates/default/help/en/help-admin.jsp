<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC help: administration</title><vkc:cssInclude/></head>
<body>
<h1>Administration</h1>
<p>The administration is open to users with administrator rights.</p>
<dl>
<dt>Users, Groups</dt><dd>Create, edit, lock and delete users; set passwords, quotas and rights;
gather users in groups, which can be given permissions on categories.</dd>
<dt>Active users</dt><dd>Who is logged in now.</dd>
<dt>Send e-mail</dt><dd>Write to chosen users and groups.</dd>
<dt>System parameters, System defaults</dt><dd>The settings of the whole system (mail server,
news, trash, quotas, ...) and the defaults for new users (language, tabs, document fields).</dd>
<dt>System maintenance</dt><dd>Rebuild the search index, watch the document conversions, export
and import data, find lost folders.</dd>
<dt>News</dt><dd>Write announcements; users see new ones after their next log-in and in the tab "News".</dd>
<dt>Statistics</dt><dd>Counts of published and opened documents, new categories, new and active users.</dd>
<dt>LDAP, Licenses</dt><dd>The LDAP servers users can log in against, and the terms of use users must accept.</dd>
</dl>
</body>
</html>
