<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC-Kurzhilfe</title><vkc:cssInclude/></head>
<body>
<h1>VKC-Kurzhilfe</h1>
<h2>Wie kann ich ...</h2>
<dl>
<dt>ein Dokument finden?</dt><dd>Blättern Sie im Reiter „Dokumente“ durch die Kategorien oder geben
Sie im Reiter „Suche“ Suchwörter ein. Die Reiter „Neueste Dokumente“ und „Verlauf“ zeigen neue und
zuletzt geöffnete Dokumente.</dd>
<dt>ein Dokument hinzufügen?</dt><dd>Öffnen Sie die passende Kategorie und wählen Sie „Neues Dokument“.
Dafür brauchen Sie das Schreibrecht in dieser Kategorie.</dd>
<dt>ein Dokument griffbereit halten?</dt><dd>Merken Sie es als Favorit; der Reiter „Favoriten“ listet es.</dd>
<dt>mein Passwort ändern?</dt><dd>Reiter „Profil“, Schaltfläche „Passwort ändern“. Das neue Passwort
muss mindestens 6 Zeichen lang sein.</dd>
<dt>über Änderungen informiert werden?</dt><dd>Reiter „Messenger“: Kategorien wählen und festlegen,
wie oft Sie eine E-Mail erhalten.</dd>
</dl>
</body>
</html>
