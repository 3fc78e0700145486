<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC-Hilfe: Administration</title><vkc:cssInclude/></head>
<body>
<h1>Administration</h1>
<p>Die Administration steht Benutzern mit Administratorrechten offen.</p>
<dl>
<dt>Benutzer, Gruppen</dt><dd>Benutzer anlegen, bearbeiten, sperren und löschen; Passwörter, Quoten
und Rechte vergeben; Benutzer zu Gruppen zusammenfassen, denen Rechte auf Kategorien gegeben werden können.</dd>
<dt>Aktive Benutzer</dt><dd>Wer gerade angemeldet ist.</dd>
<dt>E-Mail senden</dt><dd>An ausgewählte Benutzer und Gruppen schreiben.</dd>
<dt>Systemparameter, Systemvorgaben</dt><dd>Die Einstellungen des ganzen Systems (Mailserver,
Neuigkeiten, Papierkorb, Quoten, ...) und die Vorgaben für neue Benutzer (Sprache, Reiter, Dokumentfelder).</dd>
<dt>Systemwartung</dt><dd>Suchindex neu aufbauen, Dokumentkonvertierungen überwachen, Daten
exportieren und importieren, verlorene Ordner finden.</dd>
<dt>Neuigkeiten</dt><dd>Mitteilungen schreiben; Benutzer sehen neue Meldungen nach der nächsten
Anmeldung und im Reiter „Neuigkeiten“.</dd>
<dt>Statistik</dt><dd>Zahl der veröffentlichten und geöffneten Dokumente, neuen Kategorien, neuen und aktiven Benutzer.</dd>
<dt>LDAP, Lizenzen</dt><dd>Die LDAP-Server, gegen die sich Benutzer anmelden können, und die
Nutzungsbedingungen, die Benutzer annehmen müssen.</dd>
</dl>
</body>
</html>
