<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC quick help</title><vkc:cssInclude/></head>
<body>
<h1>VKC quick help</h1>
<h2>How do I ...</h2>
<dl>
<dt>find a document?</dt><dd>Browse the categories in the tab "Documents" or type words into the
tab "Search". The tabs "Latest additions" and "History" list new and recently opened documents.</dd>
<dt>add a document?</dt><dd>Open the category it belongs to and choose "New document". You need
the permission to write in that category.</dd>
<dt>keep a document at hand?</dt><dd>Add it to your favorites; the tab "Favorites" lists it.</dd>
<dt>change my password?</dt><dd>Tab "Profile", button "Change password". The new password must
have at least 6 characters.</dd>
<dt>get notified of changes?</dt><dd>Tab "Messenger": choose categories and how often you want an e-mail.</dd>
</dl>
</body>
</html>
