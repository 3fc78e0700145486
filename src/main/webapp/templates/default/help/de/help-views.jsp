<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/vkc.tld" prefix="vkc" %>
<vkc:checkLogin/>
<html>
<head><title>VKC-Hilfe: Projekt- und Funktionsansicht</title><vkc:cssInclude/></head>
<body>
<h1>Projekt- und Funktionsansicht</h1>
<p>Neben der Kategorieansicht kann VKC die Dokumente nach Projekten geordnet zeigen.</p>
<dl>
<dt>Projektansicht</dt><dd>Jedes Projekt hat eigene Ordner, Mitglieder und Nachrichten. Wählen Sie
ein Projekt in der Reiterleiste; seine Ordner enthalten die Projektdokumente. Abgeschlossene Projekte
lassen sich archivieren.</dd>
<dt>Funktionsansicht</dt><dd>Dieselben Dokumente nach Funktion (etwa Abteilung oder Aufgabe) statt
nach Projekt geordnet.</dd>
<dt>Umschalten</dt><dd>Mit der Auswahl oben wechseln Sie zwischen Kategorie-, Projekt- und
Funktionsansicht. Ihre Startansicht legen Sie im Profil fest.</dd>
</dl>
</body>
</html>
