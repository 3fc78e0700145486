package vkc.server.archive;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;

/**
 * Interface for a new way to store data according to key, value basis either in
 * files or databases.
 */
public interface DataStore {

    /**
     * Stellt eine Verbindung her zur URL.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void open() throws DataStoreException;

    /**
     * Schliesst die Verbindung mit der URL.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void close() throws DataStoreException;

    /**
     * Setzt die URL, auf welcher die DataStore arbeitet.
     *
     * @param storageUrl java.lang.String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void setStorageUrl(String storageUrl) throws DataStoreException;

    /**
     * Liefert die Url oder Adresse der DataStore.
     *
     * @return java.lang.String
     */
    public String getStorageUrl();

    /**
     * Speichert den Inhalt von. Alle schreibenden Methoden sind synchronized.
     * 
     * @param data byte[]
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void store(byte[] data, String id) throws DataStoreException;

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
    public String store(byte[] data) throws DataStoreException;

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
            throws DataStoreException;

    /**
     * Speichert den Inhalt von inputStream unter einer anomyen id. Alle
     * schreibenden Methoden sind synchronized.
     *
     * @param inputStream InputStream
     *
     * @return String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public String store(InputStream inputStream) throws DataStoreException;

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
    public void append(byte[] data, String id) throws DataStoreException;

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
    public byte[] load(String id) throws DataStoreException;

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
    public InputStream getInputStream(String id) throws DataStoreException;

    /**
     * Liest den Inhalt einer Datei als File-Objekt. Die synchronisierung übernimmt
     * die Methode rwLock.forReading(id) von Klasse RWLock.
     *
     * @param id String
     *
     * @return File
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public File getFile(String id) throws DataStoreException;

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
    public Reader getReader(String id) throws DataStoreException;

    /**
     * Löscht den Eintrag für die id.
     *
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void delete(String id) throws DataStoreException;

    /**
     * Erzeugt einen Iterator über alle IDs gespeichert für dieser
     * Data-Store-Instance. Ist nicht synchronized.
     *
     * @return Iterator
     */
    public Iterator iterator();

    /**
     * Liefert true, wenn die aktuelle Uhrzeit innerhalb der backupHours liegt.
     *
     * @return boolean
     */
    public boolean isBackupTime();

    /**
     * Das Ende des Backups als Stunde
     *
     * @return int
     */
    public int getBackupEnd();

    /**
     * Der Beginn des Backups als Stunde
     *
     * @return int
     */
    public int getBackupStart();

}
