<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC help</title><vkc:cssInclude/></head>
<body>
<h1>VKC help</h1>
<p>VKC keeps documents in a tree of categories. The tabs at the top lead to its parts; what you
may see and change in a category depends on the permissions the category gives you.</p>
<h2>The tabs</h2>
<dl>
<dt>Documents</dt><dd>Browse the categories. Open a document by its title; the buttons beside it
let you edit it, publish a new version, add it to your favorites or search for related documents.
With the permission to write you can create categories and upload documents.</dd>
<dt>Latest additions, Bestsellers</dt><dd>The newest documents and the documents opened most often.</dd>
<dt>Search</dt><dd>Search the text and the properties of all documents you may read. A search can
be saved and checked regularly for new results.</dd>
<dt>Favorites</dt><dd>The categories and documents you marked as favorites. Select entries and
remove them with the button below the list.</dd>
<dt>History</dt><dd>The documents you opened last, the newest first.</dd>
<dt>Messenger</dt><dd>Be told by e-mail when documents in chosen categories change.</dd>
<dt>News</dt><dd>The announcements of the administrators. New items are also shown once after you log in.</dd>
<dt>Profile</dt><dd>Your name, address, language, start view and sort orders; your password, which
fields of a document are shown, and your expired documents.</dd>
</dl>
<h2>Log out</h2>
<p>Use the link "Log out" at the end of the tab row. Your session also ends after a time without activity.</p>
<p><a href="<%= request.getContextPath() %>/copyrightView.do">Copyright</a></p>
</body>
</html>
