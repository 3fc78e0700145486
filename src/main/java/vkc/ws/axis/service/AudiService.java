package vkc.ws.axis.service;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.search.SearchResultEntry;
import vkc.security.PermissionManager;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

/**
 * The class keeps no instance state: all data passes through method arguments, the Axis
 * MessageContext and the static archive and serializer classes. Several label constants share the
 * same text: six DESCRIPTION constants are all "Beschreibung", both CONTACT constants are
 * "Bearbeiter", and FILENAME_NOTIFICATION equals ERROR_CATEGORY_NAME. Changing one of them
 * therefore does not change the others.
 */
public class AudiService {

    /**
     * Name der Fehlerkategorie.
     */
    public static final String ERROR_CATEGORY_NAME = "Fehlermeldung";

    /**
     * Dateiname der Fehlermeldung.
     */
    public static final String FILENAME_NOTIFICATION = "Fehlermeldung";

    /**
     * Dateiname der Fehleranalyse.
     */
    public static final String FILENAME_ANALYSE = "Fehleranalyse";

    /**
     * Dateiname der Fehlerbehandlung.
     */
    public static final String FILENAME_CORRECTION = "Fehlerbehandlung";

    /**
     * Dateiname der Fehlerursache.
     */
    public static final String FILENAME_CAUSATION = "Fehlerursache";

    /**
     * Dateiname der Abstellma\u00DFnahmen.
     */
    public static final String FILENAME_COMPOUNDING = "Abstellma\u00DFnahmen";

    /**
     * Dateiname der Wirksamkeit.
     */
    public static final String FILENAME_EFFICIENCY = "Wirksamkeit";

    /**
     * Dateiname der Ursachenbeseitigung.
     */
    public static final String FILENAME_DISPATCH = "Ursachenbeseitigung";

    /**
     * Dateiname des Gesamtdokuments.
     */
    public static final String FILENAME_ALLDOCUMENTS = "Gesamtfehler_Bericht";

    /**
     * Datenfeld der Fehlermeldung (Beschreibung).
     */
    public static final String NOTIFICATION_DESCRIPTION = "Beschreibung";

    /**
     * Datenfeld der Fehlermeldung (Zeit).
     */
    public static final String NOTIFICATION_TIME = "Zeit";

    /**
     * Datenfeld der Fehlermeldung (Ort).
     */
    public static final String NOTIFICATION_LOCATION = "Ort";

    /**
     * Datenfeld der Fehlermeldung (Priorit\u00E4t).
     */
    public static final String NOTIFICATION_PRIORITY = "Priorit\u00E4t";

    /**
     * Datenfeld der Fehlermeldung (Bearbeiter).
     */
    public static final String NOTIFICATION_CONTACT = "Bearbeiter";

    /**
     * Datenfeld der Fehleranalyse (Beschreibung).
     */
    public static final String ANALYSE_DESCRIPTION = "Beschreibung";

    /**
     * Datenfeld der Fehleranalyse (Parameters\u00E4tze).
     */
    public static final String ANALYSE_PARAMETERSET = "Parameters\u00E4tze";

    /**
     * Datenfeld der Fehleranalyse (Pr\u00FCfstandszustand).
     */
    public static final String ANALYSE_TESTPLANTSTATE = "Pr\u00FCfstandszustand";

    /**
     * Datenfeld der Fehleranalyse (Fehlertyp).
     */
    public static final String ANALYSE_ERRORTYPE = "Fehlertyp";

    /**
     * Datenfeld der Fehleranalyse (Fehlerauswirkung).
     */
    public static final String ANALYSE_ERROREFFECT = "Fehlerauswirkung";

    /**
     * Datenfeld der Fehleranalyse (Bearbeiter).
     */
    public static final String ANALYSE_CONTACT = "Bearbeiter";

    /**
     * Datenfeld der Fehlerbehandlung (Massnahmen).
     */
    public static final String CORRECTION_ARRANGEMENTS = "Massnahmen";

    /**
     * Datenfeld der Fehlerbehandlung (Einschr\u00E4nkungen).
     */
    public static final String CORRECTION_RESTRICTIONS = "Einschr\u00E4nkungen";

    /**
     * Datenfeld der Fehlerursache (Fehlerursache).
     */
    public static final String CAUSATION_ERRORCAUSE = "Fehlerursache";

    /**
     * Datenfeld der Fehlerursache (Beschreibung).
     */
    public static final String CAUSATION_DESCRIPTION = "Beschreibung";

    /**
     * Datenfeld der Fehlerurache (Nachweis).
     */
    public static final String CAUSATION_VERIFICATION = "Nachweis";

    /**
     * Datenfeld der Abstellma\u00DFnahmen (Beschreibung).
     */
    public static final String COMPOUNDING_DESCRIPTION = "Beschreibung";

    /**
     * Datenfeld der Wirksamkeit (Beschreibung);
     */
    public static final String EFFICIENCY_DESCRIPTION = "Beschreibung";

    /**
     * Datenfeld der Ursachenbeseitigung (Beschreibung).
     */
    public static final String DISPATCH_DESCRIPTION = "Beschreibung";

    /**
     * Autorisierung des Benutzers.
     *
     * @return true wenn der Benutzer authorisiert wurde...
     */
    private boolean authenticate() {
        // getCurrentContext returns the context Axis has bound to the request being handled.
        // Nothing in this class sets "authenticatedUser", so that property must already be filled
        // in before any service method runs.
        MessageContext context = MessageContext.getCurrentContext();
        // Only presence is tested here: any non-null object under the key counts as a logged-in
        // user, and the cast throws a ClassCastException if some other type was stored.
        VKCUser user = (VKCUser) context.getProperty("authenticatedUser");

        if (user != null) {
            return true;
        } else {
            // A missing user is logged at info level and reported as false, and the callers turn
            // that into -1 or an early return rather than a fault.
            VKCLogManager.infoLog(this, "Anmeldung fehlgeschlagen!");
            return false;
        }
    }

    /**
     * Prueft, ob der Benutzer das Recht permToken in der Kategorie des Dokuments hat.
     */
    private boolean hasPermission(VKCDocument document, VKCUser user, char permToken)
            throws DBException {
        // Permissions come from the document's category, not from the document itself. A document
        // with no category gets false, so the save methods refuse to overwrite it and
        // saveAllDocumentData refuses to combine it.
        VKCCategory category = document.getCategory();
        // The && short-circuit keeps getAcl from being called on a null category. permToken is the
        // single character checked against the ACL: 'w' in the save methods and 'r' in
        // saveAllDocumentData.
        return category != null
                && PermissionManager.hasPermission(category.getAcl(), user, permToken);
    }

    /**
     * Wird fuer die Fehlerkategorie-Erstellung verwendet.
     */
    public Integer setErrorCategory(Integer errorCategoryId)
            throws AxisFault {

        // The call is logged before the authentication check, so calls that fail to authenticate
        // still appear in the info log.
        VKCLogManager.infoLog(this, "Methode setErrorCategory called...");

        try {
            // A failed login returns -1 instead of an AxisFault, so a client has to test the
            // returned value as well as catch faults.
            if (!authenticate()) {
                return new Integer(-1);
            }

            // The user is read from the same context a second time. authenticate has just
            // confirmed that it is not null, so the getUserId call below can rely on it.
            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            VKCCategory errorCategory = new VKCCategory();
            Integer parentCategoryId = null;

            // A null, zero or negative argument makes category 1 the parent. For example, 0 or -5
            // gives parent 1, while 42 gives parent 42. The argument variable is reused further
            // down to hold the new category's own ID.
            if (errorCategoryId != null && errorCategoryId.intValue() > 0) {
                parentCategoryId = errorCategoryId;
            } else {
                parentCategoryId = new Integer(1);
            }

            // The name is the fixed prefix plus the string form of the current java.sql.Timestamp,
            // so names from different calls differ only by the time of creation.
            errorCategory.setName("Fehlermeldung_" + new java.sql.Timestamp(
                    System.currentTimeMillis()));
            errorCategory.setParentCategoryId(parentCategoryId);
            // The creator is the authenticated user, and the creation time is taken separately
            // from the name, so the two timestamps can differ slightly.
            errorCategory.setCreatorId(user.getUserId());
            errorCategory.setCreated(new java.sql.Timestamp(
                    System.currentTimeMillis()));
            errorCategory.setAcl(null);

            // setze die ACL die von der Parent-Kategorie uebernommen wird
            errorCategory.setAcl(VKCAclSerializer.getAclByCategoryId(
                    parentCategoryId));
            // The ACL loaded for the parent still carries the parent ACL's ID, and that ID is
            // cleared on this object before the category is saved. getAclByCategoryId has to
            // return an ACL here, because its result is used without a null check.
            errorCategory.getAcl().setAclId(null);

            // speichere die erzeugte Kategorie
            VKCCategorySerializer.saveCategory(errorCategory);

            // frage die Kategorie-ID ab
            errorCategoryId = errorCategory.getCategoryId();

            // The value returned is whatever getCategoryId holds after saveCategory, since this
            // method assigns no category ID itself.
            return errorCategoryId;
        } catch (Exception e) {
            // Any exception, whether from the ACL lookup, the serializer or the logging of the
            // user, is logged with its stack trace. It is then rethrown through
            // AxisFault.makeFault with an added detail string, so the SOAP client receives a fault
            // rather than -1.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird fuer das Speichern von Daten der Fehlermeldung verwendet.
     */
    public Integer saveNotificationData(Integer errorCategoryId,
                                        Integer notificationDocumentId, String description,
                                        String timeDescription,
                                        String location, String priority,
                                        String contact)
            throws AxisFault {

        // The save methods share one flow: authenticate, look up the document, check write
        // permission, build the text, then create or update. Only the labels and the title prefix
        // differ from method to method.
        VKCLogManager.infoLog(this, "Methode saveNotificationData called...");

        try {
            // -1 here means no user. The same value is returned when write permission is refused
            // below, so a client cannot tell the two cases apart from the result.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // The looked-up document decides the branch. If one is found it is overwritten and
            // stays in its current category. Otherwise a new document is created in
            // errorCategoryId.
            VKCDocument notificationDocument = VKCDocumentSerializer.retrieveDocument(
                    notificationDocumentId);
            // Write permission is checked only for an existing document. A refusal returns -1
            // before the archive or the database is touched.
            if (notificationDocument != null && !hasPermission(notificationDocument, user, 'w')) {
                return new Integer(-1);
            }
            // Each value passes through VKCStringUtils.decodeXmlEntities before it is joined to
            // its label. With five values a, b, c, d and e the text is "Beschreibung: a\nZeit:
            // b\nOrt: c\nPriorität: d\nBearbeiter: e", with no newline after the last line.
            String text = NOTIFICATION_DESCRIPTION + ": " +
                    VKCStringUtils.decodeXmlEntities(description) + "\n";
            text += NOTIFICATION_TIME + ": " +
                    VKCStringUtils.decodeXmlEntities(timeDescription) +
                    "\n";
            text += NOTIFICATION_LOCATION + ": " +
                    VKCStringUtils.decodeXmlEntities(location) + "\n";
            text += NOTIFICATION_PRIORITY + ": " +
                    VKCStringUtils.decodeXmlEntities(priority) + "\n";
            text += NOTIFICATION_CONTACT + ": " +
                    VKCStringUtils.decodeXmlEntities(contact);

            // Create path: all metadata is filled in here, because a fresh VKCDocument carries
            // none of it.
            if (notificationDocument == null) {
                // erzeuge das Dokument
                notificationDocument = new VKCDocument();
                // The new document goes into errorCategoryId as passed, with no permission check
                // on that category. The caller normally passes the ID returned by
                // setErrorCategory.
                notificationDocument.setCategoryId(errorCategoryId);
                notificationDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                // The access and change fields start out null, and only the update branch below
                // fills in lastChanged and lastChangerId.
                notificationDocument.setLastAccessed(null);
                notificationDocument.setLastAccessorId(null);
                notificationDocument.setLastChanged(null);
                notificationDocument.setLastChangerId(null);
                // The publisher is the authenticated user. The title built next uses
                // ERROR_CATEGORY_NAME as its prefix, followed by the current timestamp.
                notificationDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                notificationDocument.setTitle(ERROR_CATEGORY_NAME + "_" +
                        new java.sql.Timestamp(
                                System.currentTimeMillis()));

                // setze den Dokumentnamen
                notificationDocument.setName(
                        notificationDocument.getTitle() + ".txt");

                // speichere das Dokument und setze die Archiv-Id
                notificationDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                notificationDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // The size counts UTF-8 bytes, not characters. For example, the label "Priorität"
                // has 9 characters but takes 10 bytes, because ä encodes as two. The text is
                // archived as is, so the zipped flag is 0.
                notificationDocument.setZipped(new Integer(0));
                // The document type is looked up by the extension "TXT", which matches the ".txt"
                // appended to the name.
                notificationDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(notificationDocument,
                        false, false);

                // frage die Dokument-ID ab
                notificationDocumentId = notificationDocument.getDocumentId();
            } else {
                // Update path: only the change time and the changer are set, so published and
                // publisherId keep the values from creation.
                notificationDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                notificationDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                notificationDocument.setTitle(ERROR_CATEGORY_NAME + "_" +
                        new java.sql.Timestamp(
                                System.currentTimeMillis()));

                // setze den Dokumentnamen
                notificationDocument.setName(
                        notificationDocument.getTitle() + ".txt");

                // The old archive entry is deleted by its stored ID, and then the new text is
                // stored and its archive ID assigned. Title and name get a fresh timestamp on
                // every update, so the file name changes with each save. The zipped flag and the
                // document type are not assigned again here.
                WebShare.archive.delete(notificationDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                notificationDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));


                // berechne die Dokumentgroesse
                notificationDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(notificationDocument,
                        false, false);
            }

            // On update this is the ID that was passed in. On create it is the ID read from the
            // document after saveDocument.
            return notificationDocumentId;
        } catch (Exception e) {
            // As in setErrorCategory, any failure is logged and turned into an AxisFault with the
            // same detail string.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird fuer das Speichern von Daten der Fehleranalyse verwendet.
     */
    public Integer saveAnalyseData(Integer errorCategoryId,
                                   Integer analyseDocumentId, String description, String parameterSet,
                                   String testPlantState, String errorType, String errorEffect,
                                   String contact)
            throws AxisFault {

        // This method follows the same flow as saveNotificationData, with six analysis fields
        // instead of five.
        VKCLogManager.infoLog(this, "Methode saveAnalyseData called...");

        try {
            // A failed login and a refused permission both come back as -1.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // A document found for analyseDocumentId is overwritten in place. Otherwise a new one
            // is created under errorCategoryId.
            VKCDocument analyseDocument = VKCDocumentSerializer.retrieveDocument(
                    analyseDocumentId);
            // Write permission is checked only for an existing document; a new document is placed
            // without a check.
            if (analyseDocument != null && !hasPermission(analyseDocument, user, 'w')) {
                return new Integer(-1);
            }
            // The text has six "Label: value" lines separated by "\n" and no trailing newline. Two
            // of the labels contain umlauts: "Parametersätze" is 14 characters but 15 UTF-8 bytes,
            // and "Prüfstandszustand" is 17 characters but 18 bytes, which shows up in docSize.
            String text = ANALYSE_DESCRIPTION + ": " +
                    VKCStringUtils.decodeXmlEntities(description) + "\n";
            text += ANALYSE_PARAMETERSET + ": " +
                    VKCStringUtils.decodeXmlEntities(parameterSet) + "\n";
            text += ANALYSE_TESTPLANTSTATE + ": " +
                    VKCStringUtils.decodeXmlEntities(testPlantState) + "\n";
            text += ANALYSE_ERRORTYPE + ": " +
                    VKCStringUtils.decodeXmlEntities(errorType) + "\n";
            text += ANALYSE_ERROREFFECT + ": " +
                    VKCStringUtils.decodeXmlEntities(errorEffect) + "\n";
            text += ANALYSE_CONTACT + ": " +
                    VKCStringUtils.decodeXmlEntities(contact);

            // Create path. The title uses FILENAME_ANALYSE as its prefix, so the document is named
            // like "Fehleranalyse_<timestamp>.txt".
            if (analyseDocument == null) {
                // erzeuge das Dokument
                analyseDocument = new VKCDocument();
                // errorCategoryId is used only here, on the create path, and it is not validated.
                analyseDocument.setCategoryId(errorCategoryId);
                analyseDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                // The access and change fields stay null until a later update sets lastChanged and
                // lastChangerId.
                analyseDocument.setLastAccessed(null);
                analyseDocument.setLastAccessorId(null);
                analyseDocument.setLastChanged(null);
                analyseDocument.setLastChangerId(null);
                // The creator is recorded as publisher. The publication timestamp is taken
                // separately from the title timestamp.
                analyseDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                analyseDocument.setTitle(FILENAME_ANALYSE +
                        "_" + new java.sql.Timestamp(
                                System.currentTimeMillis()));

                // setze den Dokumentnamen
                analyseDocument.setName(
                        analyseDocument.getTitle() + ".txt");

                // speichere das Dokument und setze die Archiv-Id
                analyseDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                analyseDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // docSize holds the UTF-8 byte length of the text, and the content is stored
                // uncompressed.
                analyseDocument.setZipped(new Integer(0));
                // The document type comes from the "TXT" extension, in line with the ".txt" name.
                analyseDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(analyseDocument, false,
                        false);

                // frage die Dokument-ID ab
                analyseDocumentId = analyseDocument.getDocumentId();
            } else {
                // On update the original publish data stays, and only the last change time and the
                // user are replaced.
                analyseDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                analyseDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                analyseDocument.setTitle(FILENAME_ANALYSE +
                        "_" + new java.sql.Timestamp(
                                System.currentTimeMillis()));

                // setze den Dokumentnamen
                analyseDocument.setName(
                        analyseDocument.getTitle() + ".txt");

                // The previous archive content is removed before the new text is stored, and the
                // document then points to the new archive ID. The zipped flag and the document
                // type keep their stored values.
                WebShare.archive.delete(analyseDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                analyseDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                analyseDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(analyseDocument, false,
                        false);
            }

            // Returns the existing ID on update, or the ID read back from the newly saved document
            // on create.
            return analyseDocumentId;
        } catch (Exception e) {
            // Any exception is logged and rethrown as an AxisFault, so only login and permission
            // failures produce -1.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird fuer das Speichern von Daten der Fehlerbehandlung verwendet.
     */
    public Integer saveCorrectionData(Integer errorCategoryId,
                                      Integer correctionDocumentId, String arrangements,
                                      String restrictions)
            throws AxisFault {

        // This method has the same create-or-overwrite flow as the other save methods, with two
        // correction fields.
        VKCLogManager.infoLog(this, "Methode saveCorrectionData called...");

        try {
            // -1 is returned both without a user and on a refused write below.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // The looked-up document selects the branch: a found document is updated in place,
            // otherwise a new one is created.
            VKCDocument correctionDocument = VKCDocumentSerializer.retrieveDocument(
                    correctionDocumentId);
            // A refusal returns before any archive or database change.
            if (correctionDocument != null && !hasPermission(correctionDocument, user, 'w')) {
                return new Integer(-1);
            }
            // The text has two lines, "Massnahmen: x\nEinschränkungen: y", with no trailing
            // newline. The label "Einschränkungen" has 15 characters and 16 UTF-8 bytes.
            String text = CORRECTION_ARRANGEMENTS + ": " +
                    VKCStringUtils.decodeXmlEntities(arrangements) + "\n";
            text += CORRECTION_RESTRICTIONS + ": " +
                    VKCStringUtils.decodeXmlEntities(restrictions);

            // Create path, with the title prefix FILENAME_CORRECTION.
            if (correctionDocument == null) {
                // erzeuge das Dokument
                correctionDocument = new VKCDocument();
                // The new document is filed under errorCategoryId as passed.
                correctionDocument.setCategoryId(errorCategoryId);
                correctionDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                // Access and change metadata start out null on creation.
                correctionDocument.setLastAccessed(null);
                correctionDocument.setLastAccessorId(null);
                correctionDocument.setLastChanged(null);
                correctionDocument.setLastChangerId(null);
                // The creator becomes the publisher, and publication time is set at creation only.
                correctionDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                correctionDocument.setTitle(
                        FILENAME_CORRECTION + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                correctionDocument.setName(
                        correctionDocument.getTitle() + ".txt");

                // speichere das Dokument und setze die Archiv-Id
                correctionDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                correctionDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // docSize counts encoded bytes, and zipped is 0 because the bytes are archived
                // unchanged.
                correctionDocument.setZipped(new Integer(0));
                // The type comes from the "TXT" extension, which matches the ".txt" name.
                correctionDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(correctionDocument,
                        false, false);

                // frage die Dokument-ID ab
                correctionDocumentId = correctionDocument.getDocumentId();
            } else {
                // Update path: the change time and changer are set, and the publication data
                // stays.
                correctionDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                correctionDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                correctionDocument.setTitle(
                        FILENAME_CORRECTION + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                correctionDocument.setName(
                        correctionDocument.getTitle() + ".txt");


                // The old archive entry is deleted, the new text is stored, and the new archive ID
                // replaces the old one. The title, and with it the name, gets the current
                // timestamp on each update.
                WebShare.archive.delete(correctionDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                correctionDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));


                // berechne die Dokumentgroesse
                correctionDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(correctionDocument,
                        false, false);
            }

            // Returns the caller's ID on update, or the freshly assigned ID on create.
            return correctionDocumentId;
        } catch (Exception e) {
            // Failures become an AxisFault carrying the original exception.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird zum Speichern von Daten der Fehlerursache verwendet.
     */
    public Integer saveCausationData(Integer errorCategoryId,
                                     Integer causationDocumentId,
                                     String errorCause, String description,
                                     String verification)
            throws AxisFault {

        // This method has the same save flow as the others, with three cause fields.
        VKCLogManager.infoLog(this, "Methode saveCausationData called...");

        try {
            // -1 is returned without a logged-in user.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // A found document is overwritten; otherwise a new one is created.
            VKCDocument causationDocument = VKCDocumentSerializer.retrieveDocument(
                    causationDocumentId);
            // The existing document's category ACL must grant 'w', or -1 is returned with nothing
            // written.
            if (causationDocument != null && !hasPermission(causationDocument, user, 'w')) {
                return new Integer(-1);
            }
            // The text has three lines: "Fehlerursache: x\nBeschreibung: y\nNachweis: z". The
            // first label has the same text as FILENAME_CAUSATION, which is also the title prefix.
            String text = CAUSATION_ERRORCAUSE + ": " +
                    VKCStringUtils.decodeXmlEntities(errorCause) + "\n";
            text += CAUSATION_DESCRIPTION + ": " +
                    VKCStringUtils.decodeXmlEntities(description) + "\n";
            text += CAUSATION_VERIFICATION + ": " +
                    VKCStringUtils.decodeXmlEntities(verification);

            // Create path: the document is new and filed in errorCategoryId.
            if (causationDocument == null) {
                // erzeuge das Dokument
                causationDocument = new VKCDocument();
                // The category comes straight from the argument, without validation.
                causationDocument.setCategoryId(errorCategoryId);
                causationDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                causationDocument.setLastAccessed(null);
                causationDocument.setLastAccessorId(null);
                causationDocument.setLastChanged(null);
                causationDocument.setLastChangerId(null);
                // The publisher is the current user, while the access and change fields above stay
                // null.
                causationDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                causationDocument.setTitle(
                        FILENAME_CAUSATION + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                causationDocument.setName(
                        causationDocument.getTitle() + ".txt");

                // speichere das Dokument und setze die Archiv-Id
                causationDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                causationDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // Uncompressed storage, with the size in UTF-8 bytes.
                causationDocument.setZipped(new Integer(0));
                // The text type is taken from the "TXT" extension.
                causationDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(causationDocument, false,
                        false);

                // frage die Dokument-ID ab
                causationDocumentId = causationDocument.getDocumentId();
            } else {
                // Update path: only the change time and the changer are set, and the creator data
                // is kept.
                causationDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                causationDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                causationDocument.setTitle(
                        FILENAME_CAUSATION + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                causationDocument.setName(
                        causationDocument.getTitle() + ".txt");

                // The old archived text is dropped and replaced, and the document receives the new
                // archive ID along with a freshly timestamped title and name.
                WebShare.archive.delete(causationDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                causationDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));


                // berechne die Dokumentgroesse
                causationDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(causationDocument, false,
                        false);
            }

            // Returns the existing ID, or the new ID after creation.
            return causationDocumentId;
        } catch (Exception e) {
            // Any failure is logged and wrapped in an AxisFault.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird zum Speichern von Daten der Abstell-Ma\u00DFnahmen verwendet.
     */
    public Integer saveCompoundingData(Integer errorCategoryId,
                                       Integer compoundingDocumentId, String description)
            throws AxisFault {

        // This method has the same save flow, with a single description field.
        VKCLogManager.infoLog(this, "Methode saveCompoundingData called...");

        try {
            // No user gives -1.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // A found document means update; none found means create.
            VKCDocument compoundingDocument = VKCDocumentSerializer.retrieveDocument(
                    compoundingDocumentId);
            // A refused write permission on the existing document returns -1 before anything
            // changes.
            if (compoundingDocument != null && !hasPermission(compoundingDocument, user, 'w')) {
                return new Integer(-1);
            }
            // The text is a single line, "Beschreibung: x", with no newline.
            String text = COMPOUNDING_DESCRIPTION + ": " +
                    VKCStringUtils.decodeXmlEntities(description);

            // Create path. The title prefix "Abstellmaßnahmen" contains ß, so the title and the
            // name carry that character too.
            if (compoundingDocument == null) {
                // erzeuge das Dokument
                compoundingDocument = new VKCDocument();
                // The new document is filed under errorCategoryId.
                compoundingDocument.setCategoryId(errorCategoryId);
                compoundingDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                compoundingDocument.setLastAccessed(null);
                compoundingDocument.setLastAccessorId(null);
                compoundingDocument.setLastChanged(null);
                compoundingDocument.setLastChangerId(null);
                // The publisher is the current user, and the change fields stay null until an
                // update.
                compoundingDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                compoundingDocument.setTitle(
                        FILENAME_COMPOUNDING + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                compoundingDocument.setName(
                        compoundingDocument.getTitle() + ".txt");

                // speichere das Dokument und setze die Archiv-Id
                compoundingDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                compoundingDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // The size is the UTF-8 byte count, and the content is stored unzipped.
                compoundingDocument.setZipped(new Integer(0));
                // The type is looked up by the "TXT" extension.
                compoundingDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(compoundingDocument, false,
                        false);

                // frage die Dokument-ID ab
                compoundingDocumentId = compoundingDocument.getDocumentId();
            } else {
                // Update path: the last-change data is set, and the publisher data stays.
                compoundingDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                compoundingDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                compoundingDocument.setTitle(
                        FILENAME_COMPOUNDING + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                compoundingDocument.setName(
                        compoundingDocument.getTitle() + ".txt");

                // The old archive entry is deleted before the new text is stored, and the document
                // then refers to the new archive ID.
                WebShare.archive.delete(compoundingDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                compoundingDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));


                // berechne die Dokumentgroesse
                compoundingDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(compoundingDocument, false,
                        false);
            }

            // Returns the existing or newly assigned document ID.
            return compoundingDocumentId;
        } catch (Exception e) {
            // The exception is logged and rethrown as an AxisFault.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird zum Speichern von Daten der Wirksamkeit verwendet.
     */
    public Integer saveEfficiencyData(Integer errorCategoryId,
                                      Integer efficiencyDocumentId, String description)
            throws AxisFault {

        // This method has the same save flow, with one description field.
        VKCLogManager.infoLog(this, "Methode saveEfficiencyData called...");

        try {
            // -1 is returned when no user is set on the context.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // A retrieved document is updated; otherwise a new one is created in errorCategoryId.
            VKCDocument efficiencyDocument = VKCDocumentSerializer.retrieveDocument(
                    efficiencyDocumentId);
            // Write permission is needed only to overwrite an existing document.
            if (efficiencyDocument != null && !hasPermission(efficiencyDocument, user, 'w')) {
                return new Integer(-1);
            }
            // The text is the single line "Beschreibung: x".
            String text = EFFICIENCY_DESCRIPTION + ": " +
                    VKCStringUtils.decodeXmlEntities(description);

            // Create path, titled with FILENAME_EFFICIENCY plus the timestamp.
            if (efficiencyDocument == null) {
                // erzeuge das Dokument
                efficiencyDocument = new VKCDocument();
                // The category comes from the argument.
                efficiencyDocument.setCategoryId(errorCategoryId);
                efficiencyDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                efficiencyDocument.setLastAccessed(null);
                efficiencyDocument.setLastAccessorId(null);
                efficiencyDocument.setLastChanged(null);
                efficiencyDocument.setLastChangerId(null);
                // Creator metadata is set, and the access and change fields start out null.
                efficiencyDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                efficiencyDocument.setTitle(
                        FILENAME_EFFICIENCY + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                efficiencyDocument.setName(
                        efficiencyDocument.getTitle() + ".txt");

                // speichere das Dokument und setze die Archiv-Id
                efficiencyDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                efficiencyDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // docSize is the UTF-8 length, and zipped is 0.
                efficiencyDocument.setZipped(new Integer(0));
                // The document type matches the ".txt" name.
                efficiencyDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(efficiencyDocument, false,
                        false);

                // frage die Dokument-ID ab
                efficiencyDocumentId = efficiencyDocument.getDocumentId();
            } else {
                // Update path: the change stamp and changer are set.
                efficiencyDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                efficiencyDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                efficiencyDocument.setTitle(
                        FILENAME_EFFICIENCY + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                efficiencyDocument.setName(
                        efficiencyDocument.getTitle() + ".txt");

                // The old content is deleted from the archive and replaced, and the new archive ID
                // is stored on the document.
                WebShare.archive.delete(efficiencyDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                efficiencyDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));


                // berechne die Dokumentgroesse
                efficiencyDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(efficiencyDocument, false,
                        false);
            }

            // Returns the existing ID or the one assigned on creation.
            return efficiencyDocumentId;
        } catch (Exception e) {
            // The failure is wrapped in an AxisFault with the detail string.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird zum Speichern von Daten der Ursachenbeseitigung verwendet.
     */
    public Integer saveDispatchData(Integer errorCategoryId,
                                    Integer dispatchDocumentId, String description)
            throws AxisFault {

        // This method has the same save flow, with one description field.
        VKCLogManager.infoLog(this, "Methode saveDispatchData called...");

        try {
            // No authenticated user gives -1.
            if (!authenticate()) {
                return new Integer(-1);
            }

            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");


            // A found document means overwrite; null means create.
            VKCDocument dispatchDocument = VKCDocumentSerializer.retrieveDocument(
                    dispatchDocumentId);
            // Refusal on the existing document's category ACL gives -1, with no changes made.
            if (dispatchDocument != null && !hasPermission(dispatchDocument, user, 'w')) {
                return new Integer(-1);
            }
            // The text is the single line "Beschreibung: x".
            String text = DISPATCH_DESCRIPTION + ": " +
                    VKCStringUtils.decodeXmlEntities(description);

            // Create path, titled with FILENAME_DISPATCH plus the timestamp.
            if (dispatchDocument == null) {
                // erzeuge das Dokument
                dispatchDocument = new VKCDocument();
                // The new document is filed under errorCategoryId.
                dispatchDocument.setCategoryId(errorCategoryId);
                dispatchDocument.setPublished(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                dispatchDocument.setLastAccessed(null);
                dispatchDocument.setLastAccessorId(null);
                dispatchDocument.setLastChanged(null);
                dispatchDocument.setLastChangerId(null);
                // The publisher is the current user, and the change fields stay null until
                // updated.
                dispatchDocument.setPublisherId(user.getUserId());

                // setze den Dokumenttitel
                dispatchDocument.setTitle(
                        FILENAME_DISPATCH + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                dispatchDocument.setName(dispatchDocument.getTitle() +
                        ".txt");

                // speichere das Dokument und setze die Archiv-Id
                dispatchDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                dispatchDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));
                // Stored uncompressed, with the size in UTF-8 bytes.
                dispatchDocument.setZipped(new Integer(0));
                // The "TXT" type matches the ".txt" name.
                dispatchDocument.setDocumentType(
                        VKCDocumentTypeSerializer.getDocumentTypeByExtension(
                                "TXT"));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(dispatchDocument, false,
                        false);

                // frage die Dokument-ID ab
                dispatchDocumentId = dispatchDocument.getDocumentId();
            } else {
                // Update path: the change data is set, and publication data is kept.
                dispatchDocument.setLastChanged(new java.sql.Timestamp(
                        System.currentTimeMillis()));
                dispatchDocument.setLastChangerId(user.getUserId());

                // setze den Dokumenttitel
                dispatchDocument.setTitle(
                        FILENAME_DISPATCH + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

                // setze den Dokumentnamen
                dispatchDocument.setName(dispatchDocument.getTitle() +
                        ".txt");

                // The old archived text is deleted and the new text stored, and the document
                // switches to the new archive ID.
                WebShare.archive.delete(dispatchDocument.getArchiveId());

                // speichere das Dokument und setze die Archiv-Id
                dispatchDocument.setArchiveId(
                        WebShare.archive.store(
                                new ByteArrayInputStream(
                                        text.getBytes("UTF-8"))));

                // berechne die Dokumentgroesse
                dispatchDocument.setDocSize(
                        new Long(text.getBytes("UTF-8").length));

                // speichere das Dokument
                VKCDocumentSerializer.saveDocument(dispatchDocument, false,
                        false);
            }

            // Returns the existing or new document ID.
            return dispatchDocumentId;
        } catch (Exception e) {
            // Logged and rethrown as an AxisFault.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird zur Suche nach ein verwandtes Hauptdokument des Qualit\u00E4ts-Berichts verwendet.
     */
    public Integer searchRelatedDocument(Integer notificationDocumentId,
                                         Integer analyseDocumentId)
            throws AxisFault {

        // The result is the ID of the first hit of a fixed full-text query, or -1.
        VKCLogManager.infoLog(this, "Methode searchRelatedDocument called...");

        // -1 is preset so that an empty search result returns -1, the same value as a failed
        // login.
        Integer mainDocumentId = new Integer(-1);

        try {
            // Without a user, -1 is returned before any search runs.
            if (!authenticate()) {
                return new Integer(-1);
            }

            // The user is read from the context in one step and handed to the search.
            VKCUser user = (VKCUser) MessageContext.getCurrentContext().getProperty(
                    "authenticatedUser");

            // The query text is fixed, and the fourth argument is the wildcard "*". The
            // authenticated user is passed along to Search.search.
            Collection searchResult = Search.search(
                    "contents:(fehler*)", null, null, "*",
                    user, null);

            // The search must return a collection, not null, because isEmpty is called on it
            // directly.
            if (!searchResult.isEmpty()) {
                // Copying into an ArrayList only provides index access. The entry taken is the
                // first in the collection's iteration order.
                List errorList = new ArrayList(searchResult);
                // The first hit is cast to SearchResultEntry, and its document ID becomes the
                // result.
                mainDocumentId = new Integer(((SearchResultEntry) errorList.get(0)).getDocumentId());
            }

            // Either the first hit's ID or the preset -1.
            return mainDocumentId;
        } catch (Exception e) {
            // Search failures are logged and rethrown as an AxisFault.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }

    /**
     * Wird fuer das Speichern von allen Dokumenten verwendet, um einen Qualit\u00E4ts Berichts daraus zu bilden.
     */
    public void saveAllDocumentData(Integer errorCategoryId,
                                    Integer notificationDocumentId, Integer analyseDocumentId,
                                    Integer correctionDocumentId, Integer causationDocumentId,
                                    Integer compoundingDocumentId, Integer efficiencyDocumentId,
                                    Integer dispatchDocumentId)
            throws AxisFault {

        // Builds one new summary document per call, so repeated calls create further summaries
        // rather than updating one.
        VKCLogManager.infoLog(this, "Methode saveAllDocumentData called...");

        try {
            // Without a user the method returns silently. It is void, so the client gets neither
            // -1 nor a fault.
            if (!authenticate()) {
                return;
            }

            // The user is needed both for the read checks and as publisher of the summary.
            MessageContext axisContext = MessageContext.getCurrentContext();
            VKCUser user = (VKCUser) axisContext.getProperty(
                    "authenticatedUser");

            // Dokumente abfragen
            VKCDocument notificationDocument = VKCDocumentSerializer.retrieveDocument(
                    notificationDocumentId);
            // All seven documents are loaded before any check, and a null result stands for a step
            // that is left out of the summary.
            VKCDocument analyseDocument = VKCDocumentSerializer.retrieveDocument(
                    analyseDocumentId);
            VKCDocument correctionDocument = VKCDocumentSerializer.retrieveDocument(
                    correctionDocumentId);
            VKCDocument causationDocument = VKCDocumentSerializer.retrieveDocument(
                    causationDocumentId);
            VKCDocument compoundingDocument = VKCDocumentSerializer.retrieveDocument(
                    compoundingDocumentId);
            VKCDocument efficiencyDocument = VKCDocumentSerializer.retrieveDocument(
                    efficiencyDocumentId);
            // The array order below fixes the section order: notification, analysis, correction,
            // cause, compounding, efficiency, dispatch.
            VKCDocument dispatchDocument = VKCDocumentSerializer.retrieveDocument(
                    dispatchDocumentId);

            // nur Dokumente, die der Benutzer lesen darf
            VKCDocument[] documents = {notificationDocument, analyseDocument,
                    correctionDocument, causationDocument, compoundingDocument,
                    efficiencyDocument, dispatchDocument};
            // Every non-null document is checked for read permission before any text is built.
            for (int i = 0; i < documents.length; i++) {
                // A single document the user may not read ends the whole call without writing
                // anything and without an error. Null entries are skipped.
                if (documents[i] != null && !hasPermission(documents[i], user, 'r')) {
                    return;
                }
            }

            // The text grows section by section, each made of a title, a dash line, the content
            // and another dash line. Sections after the first begin with "\n\n", so if the
            // notification is missing the text starts with two newlines. If all seven documents
            // are null, an empty document of size 0 is still created.
            String text = "";
            // cont is reused for each section and overwritten by every load.
            byte[] cont = (byte[]) null;

            // The first section has no leading blank lines, unlike the six after it.
            if (notificationDocument != null) {
                // The stored bytes are loaded by archive ID and decoded as UTF-8, the encoding the
                // save methods used when writing.
                cont = WebShare.archive.load(notificationDocument.getArchiveId());
                // The title passes through decodeXmlEntities, while the content is appended as
                // loaded.
                text += VKCStringUtils.decodeXmlEntities(notificationDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // The analysis section is prefixed by a blank line, and so are the ones that follow
            // it.
            if (analyseDocument != null) {
                cont = WebShare.archive.load(analyseDocument.getArchiveId());
                text += "\n\n" + VKCStringUtils.decodeXmlEntities(analyseDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // The correction section uses the same layout.
            if (correctionDocument != null) {
                cont = WebShare.archive.load(correctionDocument.getArchiveId());
                text += "\n\n" + VKCStringUtils.decodeXmlEntities(correctionDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // The cause section uses the same layout.
            if (causationDocument != null) {
                cont = WebShare.archive.load(causationDocument.getArchiveId());
                text += "\n\n" + VKCStringUtils.decodeXmlEntities(causationDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // The compounding section uses the same layout.
            if (compoundingDocument != null) {
                cont = WebShare.archive.load(compoundingDocument.getArchiveId());
                text += "\n\n" + VKCStringUtils.decodeXmlEntities(compoundingDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // The efficiency section uses the same layout.
            if (efficiencyDocument != null) {
                cont = WebShare.archive.load(efficiencyDocument.getArchiveId());
                text += "\n\n" + VKCStringUtils.decodeXmlEntities(efficiencyDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // The dispatch section is the last one, and the text ends with a dash line and a
            // newline.
            if (dispatchDocument != null) {
                cont = WebShare.archive.load(dispatchDocument.getArchiveId());
                text += "\n\n" + VKCStringUtils.decodeXmlEntities(dispatchDocument.getTitle());
                text += "\n----------------------------------------\n";
                text += new String(cont, "UTF-8");
                text += "\n----------------------------------------\n";
            }

            // Document objekt erzeugen
            VKCDocument document = new VKCDocument();
            // The summary is filed under the passed errorCategoryId, which need not be the
            // category of the combined documents.
            document.setCategoryId(errorCategoryId);
            document.setPublished(new java.sql.Timestamp(
                    System.currentTimeMillis()));
            // Access and change fields stay null, because the summary is only ever created here,
            // never updated.
            document.setLastAccessed(null);
            document.setLastAccessorId(null);
            document.setLastChanged(null);
            document.setLastChangerId(null);
            // The publisher is the current user. The title is FILENAME_ALLDOCUMENTS plus a fresh
            // timestamp.
            document.setPublisherId(user.getUserId());

            // setze den Dokumenttitel
            document.setTitle(
                    FILENAME_ALLDOCUMENTS + "_" + new java.sql.Timestamp(System.currentTimeMillis()));

            // setze den Dokumentnamen
            document.setName(document.getTitle() + ".txt");

            // speichere das Dokument und setze die Archiv-Id
            document.setArchiveId(
                    WebShare.archive.store(
                            new ByteArrayInputStream(
                                    text.getBytes("UTF-8"))));

            // berechne die Dokumentgroesse
            document.setDocSize(
                    new Long(text.getBytes("UTF-8").length));
            // The size is the UTF-8 byte length of the whole combined text, and the text is stored
            // uncompressed.
            document.setZipped(new Integer(0));
            // The type comes from "TXT". The saveDocument call that follows passes true as its
            // second argument, where the step documents pass false. No ID is returned to the
            // client.
            document.setDocumentType(
                    VKCDocumentTypeSerializer.getDocumentTypeByExtension("TXT"));

            // speichere das Dokument
            VKCDocumentSerializer.saveDocument(document, true, false);
        } catch (Exception e) {
            // Any failure while loading, decoding or saving is logged and rethrown as an
            // AxisFault.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            AxisFault af = AxisFault.makeFault(e);
            af.addFaultDetailString("Internal server error");
            throw af;
        }
    }
}
