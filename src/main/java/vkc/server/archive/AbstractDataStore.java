package vkc.server.archive;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

/**
 * Abstract base class for all DataStore-implementations. Takes care of
 * synchronization and makes sure that access to the same key can be either
 * exclusively reading or not at all. Since all access methods are guaranteed to
 * be synchronized, there is no additional need for synchronization in the
 * subclasses that use a database (in contrast to file-based subclasses).
 */
public abstract class AbstractDataStore implements DataStore {

    protected RWLock rwLock = new RWLock();

    /**
     * Stellt eine Verbindung her zur URL.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void open() throws DataStoreException {
        openDataStore();
    }

    /**
     * Stellt eine Verbindung her.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract void openDataStore() throws DataStoreException;

    /**
     * Schliesst die Verbindung mit der URL.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void close() throws DataStoreException {
        closeDataStore();
    }

    /**
     * Schliesst die Verbindung.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract void closeDataStore() throws DataStoreException;

    /**
     * Setzt die URL, auf welcher die DataStore arbeitet.
     *
     * @param storageUrl java.lang.String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public abstract void setStorageUrl(String storageUrl)
            throws DataStoreException;

    /**
     * Liefert die Url oder Adresse der DataStore.
     *
     * @return java.lang.String
     */
    public abstract String getStorageUrl();

    /**
     * Speichert den Inhalt von. Alle schreibenden Methoden sind synchronized.
     * 
     * @param data byte[]
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void store(byte[] data, String id) throws DataStoreException {
        this.rwLock.forWriting(id);
        try {
            storeData(data, id);
        } finally {
            this.rwLock.releaseWriting(id);
        }
    }

    /**
     * Speichert den Inhalt von Daten unter einer anomyen id. Alle schreibenden
     * Methoden sind synchronized.
     *
     * @param data byte[]
     *
     * @return String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public String store(byte[] data) throws DataStoreException {
        String id = DataStoreShare.getUniqueID();
        store(data, id);
        return id;
    }

    /**
     * Speichert den Inhalt von. Alle schreibenden Methoden sind synchronized.
     *
     * @param inputStream InputStream
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void store(InputStream inputStream, String id)
            throws DataStoreException {

        this.rwLock.forWriting(id);
        try {
            storeInputStream(inputStream, id);
        } finally {
            this.rwLock.releaseWriting(id);
        }
    }

    /**
     * Speichert den Inhalt von inputStream unter einer anomyen id.
     *
     * Alle schreibenden Methoden sind synchronized.
     *
     * @param inputStream InputStream
     *
     * @return String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public String store(InputStream inputStream) throws DataStoreException {
        String id = DataStoreShare.getUniqueID();
        store(inputStream, id);
        return id;
    }

    /**
     * Fügt ein Datenfragmend dem bereits vorhandenen Datenobjekt nach. Alle
     * schreibenden Methoden sind synchronized.
     *
     * @param data byte[]
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void append(byte[] data, String id) throws DataStoreException {
        this.rwLock.forWriting(id);
        try {
            appendData(data, id);
        } finally {
            this.rwLock.releaseWriting(id);
        }
    }

    /**
     * Speichert den Inhalt for Data im Store. Wird von store(byte[] data,
     * String id) bzw. store(byte[] data) aufgerufen.
     * 
     * @param data byte[]
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract void storeData(byte[] data, String id)
            throws DataStoreException;

    /**
     * Speichert den Inhalt vom inputStream im Store. Wird von
     * store(InputStream inputStream, String id) bzw. store(InputStream
     * inputStream) aufgerufen.
     *
     * @param inputStream InputStream
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract void storeInputStream(InputStream inputStream, String id)
            throws DataStoreException;

    /**
     * Fügt die Daten dem bereits vorhandenen Datenobjekt nach. Wird von die
     * Methode Append aufgerufen.
     *
     * @param data byte[]
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract void appendData(byte[] data, String id)
            throws DataStoreException;

    /**
     * Liest den Inhalt einer Datei. Alle lesenden Methoden sind asynchron. Die
     * synchronisierung übernimmt die Methode rwLock.forReading(id) von Klasse
     * RWLock.
     *
     * @param id String
     *
     * @return byte[]
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public byte[] load(String id) throws DataStoreException {
        this.rwLock.forReading(id);
        try {
            return loadData(id);
        } finally {
            this.rwLock.releaseReading(id);
        }
    }

    /**
     * Liest den Inhalt einer Datei als InputStream. Alle lesenden Methoden sind
     * asynchron. Die synchronisierung übernimmt die Methode rwLock.forReading(id)
     * von Klasse RWLock.
     *
     * @param id String
     *
     * @return InputStream
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public InputStream getInputStream(String id) throws DataStoreException {
        this.rwLock.forReading(id);
        try {
            return loadDataAsInputStream(id);
        } finally {
            this.rwLock.releaseReading(id);
        }
    }

    /**
     * Liest den Inhalt einer Datei als Reader. Alle lesenden Methoden sind
     * asynchron. Die synchronisierung übernimmt die Methode rwLock.forReading(id)
     * von Klasse RWLock.
     *
     * @param id String
     *
     * @return Reader
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public Reader getReader(String id) throws DataStoreException {
        this.rwLock.forReading(id);
        try {
            Reader reader = new BufferedReader(new InputStreamReader(loadDataAsInputStream(id),
                    "UTF-8"));
            return reader;
        } catch (UnsupportedEncodingException e) {
            return null;
        } finally {
            this.rwLock.releaseReading(id);
        }
    }

    /**
     * Liest den Inhalt einer File-Objekt. Die synchronisierung übernimmt die Methode
     * rwLock.forReading(id) von Klasse RWLock.
     *
     * @param id String
     *
     * @return File
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public File getFile(String id) throws DataStoreException {
        this.rwLock.forReading(id);
        try {
            return loadDataAsFile(id);
        } finally {
            this.rwLock.releaseReading(id);
        }
    }

    /**
     * Liest den Inhalt einer Datei als File-Objekt. Wird von die getFile-Methode
     * aufgerufen.
     *
     * @param id String
     *
     * @return File
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract File loadDataAsFile(String id) throws DataStoreException;

    /**
     * Liest den Inhalt einer Datei als InputStream. Wird von die getInputStream-
     * und getReader-Methode aufgerufen.
     *
     * @param id String
     *
     * @return InputStream
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract InputStream loadDataAsInputStream(String id)
            throws DataStoreException;

    /**
     * Liest den Inhalt einer Datei. Hier wird die eigentliche Arbeit geleistet.
     * Wird von die load-Methode aufgerufen.
     *
     * @param id String
     *
     * @return byte[]
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract byte[] loadData(String id) throws DataStoreException;

    /**
     * Liefert true, wenn die aktuelle Uhrzeit innerhalb der backupHours liegt.
     * Liegt der Beginn nach dem Ende, reicht das Intervall über Mitternacht.
     *
     * @return boolean
     */
    public boolean isBackupTime() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        int h = now.get(Calendar.HOUR_OF_DAY);
        int seconds = h * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);

        int backupStart = getBackupStart();
        int backupEnd = getBackupEnd();

        if (!isValidBackupInterval(backupStart, backupEnd)) {
            VKCLogManager.errorLog(this, "", "Invalid interval for backup: "
                    + backupStart + "-" + backupEnd);
            VKCLogManager.errorLog(this, "", "Hours must be in range 0-23 and not equal!");
            VKCLogManager.infoLog(this, "Returning isBackupTime() --> false");
            return false;
        }

        if (backupStart < backupEnd) {
            if (seconds >= backupStart * 3600 && seconds <= backupEnd * 3600) {
                return true;
            }
        } else {
            int shiftU = 24 - backupStart;
            int newSeconds = ((h + shiftU) % 24) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
            int newBackupEnd = (backupEnd + shiftU) % 24;
            if (newSeconds >= 0 && newSeconds <= newBackupEnd * 3600) {
                return true;
            }
        }
        return false;

    }

    /**
     * Löscht den Eintrag für die id. Während der Backup-Zeit wird nichts gelöscht.
     *
     * @param id java.lang.String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void delete(String id) throws DataStoreException {
        if (isBackupTime()) {
            VKCLogManager.infoLog(this, "Löschoperation nicht durchgeführt. It's backup time!");
            return;
        }

        this.rwLock.forWriting(id);
        try {
            deleteData(id);
        } finally {
            this.rwLock.releaseWriting(id);
        }
    }

    /**
     * Löscht den Eintrag für die id. Hier wird die eigentliche Arbeit geleistet.
     * Wird von die delete-Methode aufgerufen.
     *
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    protected abstract void deleteData(String id) throws DataStoreException;

    /**
     * Liefert true, wenn backupStart und backupEnd gültige Werte für Stunden haben
     * und nicht gleich sind.
     *
     * @param backupStart int
     * @param backupEnd int
     *
     * @return boolean
     */
    protected boolean isValidBackupInterval(int backupStart, int backupEnd) {
        if (!isHourOfDay(backupStart)) {
            return false;
        }
        if (!isHourOfDay(backupEnd)) {
            return false;
        }
        if (backupStart == backupEnd) {
            return false;
        }
        return true;
    }

    /**
     * Liefert true, wenn die Stunde vom Tag ist.
     *
     * @param hour int
     *
     * @return boolean
     */
    protected boolean isHourOfDay(int hour) {
        if (hour >= 0 && hour < 24) {
            return true;
        }
        return false;
    }

    /**
     * Das Ende des Backups als Stundeaus dem System-Parameter ARCHIVE - EndBackupHour
     *
     * @return int
     */
    public int getBackupEnd() {
        int defaultBackupEndHour = 3;
        try {
            return VKCSysParameterSerializer.retrieveIntValue("ARCHIVE", "EndBackupHour", defaultBackupEndHour);
        } catch (DBException ex) {
            VKCLogManager.errorLog(this, "", "Error while retrieving sysparameter: [ARCHIVE] EndBackupHour", ex);
            VKCLogManager.infoLog(this, "Returning default backuptEndHour = " + defaultBackupEndHour);
            return defaultBackupEndHour;
        }
    }

    /**
     * Der Beginn des Backups als Stundeaus dem System-Parameter ARCHIVE - StartBackupHour
     *
     * @return int
     */
    public int getBackupStart() {
        int defaultBackupStartHour = 0;
        try {
            return VKCSysParameterSerializer.retrieveIntValue("ARCHIVE", "StartBackupHour", defaultBackupStartHour);
        } catch (DBException ex) {
            VKCLogManager.errorLog(this, "", "Error while retrieving sysparameter: [ARCHIVE] StartBackupHour", ex);
            VKCLogManager.infoLog(this, "Returning default backuptStartHour = " + defaultBackupStartHour);
            return defaultBackupStartHour;
        }
    }

}
