<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC-Hilfe</title><vkc:cssInclude/></head>
<body>
<h1>VKC-Hilfe</h1>
<p>VKC verwaltet Dokumente in einem Baum von Kategorien. Die Reiter oben führen zu den einzelnen
Bereichen; was Sie in einer Kategorie sehen und ändern dürfen, hängt von den Rechten der Kategorie ab.</p>
<h2>Die Reiter</h2>
<dl>
<dt>Dokumente</dt><dd>Blättern Sie durch die Kategorien. Ein Dokument öffnen Sie über seinen Titel;
die Schaltflächen daneben dienen zum Bearbeiten, zum Veröffentlichen einer neuen Version, zum Merken
als Favorit und zur Suche nach ähnlichen Dokumenten. Mit Schreibrecht können Sie Kategorien anlegen
und Dokumente hochladen.</dd>
<dt>Neueste Dokumente, Bestseller</dt><dd>Die neuesten und die am häufigsten geöffneten Dokumente.</dd>
<dt>Suche</dt><dd>Durchsucht Text und Eigenschaften aller Dokumente, die Sie lesen dürfen. Eine Suche
lässt sich speichern und regelmäßig auf neue Treffer prüfen.</dd>
<dt>Favoriten</dt><dd>Die Kategorien und Dokumente, die Sie sich gemerkt haben. Markierte Einträge
entfernen Sie mit der Schaltfläche unter der Liste.</dd>
<dt>Verlauf</dt><dd>Die zuletzt geöffneten Dokumente, die neuesten zuerst.</dd>
<dt>Messenger</dt><dd>Benachrichtigung per E-Mail, wenn sich Dokumente in gewählten Kategorien ändern.</dd>
<dt>Neuigkeiten</dt><dd>Mitteilungen der Administratoren. Neue Meldungen werden nach der Anmeldung einmal angezeigt.</dd>
<dt>Profil</dt><dd>Name, Anschrift, Sprache, Startansicht und Sortierungen; Ihr Passwort, die
angezeigten Dokumentfelder und Ihre abgelaufenen Dokumente.</dd>
</dl>
<h2>Abmelden</h2>
<p>Mit dem Verweis „Abmelden“ am Ende der Reiterleiste. Nach längerer Untätigkeit endet die Sitzung von selbst.</p>
<p><a href="<%= request.getContextPath() %>/copyrightView.do">Copyright</a></p>
</body>
</html>
