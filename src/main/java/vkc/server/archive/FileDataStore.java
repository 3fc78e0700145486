package vkc.server.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;

/**
 * Implementiert eine DataStore IO-Operationen im Betriebssystem-Datei-System.
 *
 * Dateien werden abgespeichert, solange eine URL ein "file://"-protocol implementiert.
 */

public class FileDataStore extends AbstractDataStore {

    protected File storageDir = null;
    protected StoreKeeper storeKeeper = null;

    /**
     * Konstruktor ohne URL. Die URL muss vor open gesetzt werden.
     */
    public FileDataStore() {
    }

    /**
     * Konstruktor wenn nur die URL angegeben wird.
     */
    public FileDataStore(String storageDirUrl) throws DataStoreException {
        setStorageUrl(storageDirUrl);
    }

    /**
     * Konstruktor wenn eine abweichende Strategie
     * für das anlegen der Dateien benötigt wird.
     */
    public FileDataStore(String storageDirUrl, StoreKeeper storeKeeper) throws DataStoreException {
        this(storageDirUrl);
        this.storeKeeper = storeKeeper;
        this.storeKeeper.setStorageDir(storageDir);
    }

    /**
     * Base-Directory in dem die Files gespeichert werden. Die URL muss mit "file:"
     * beginnen. Muss ausgeführt werden bevor open benutzt wird.
     *
     * @param urlString The storageDirUrl to set
     */
    public void setStorageUrl(String urlString) throws DataStoreException {
        // Url auf Richtigkeit prüfen
        URL storageUrl = null;
        try {
            storageUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new DataStoreException("Incorrect URL: " + urlString);
        }

        if (!storageUrl.getProtocol().equalsIgnoreCase("file")) {
            throw new DataStoreException("A file data store needs a file URL, not " + storageUrl);
        }
        storageDir = new File(storageUrl.getFile());
    }

    /**
     * Liefert die URL des Speicherverzeichnisses als String.
     *
     * @return java.lang.String
     */
    public String getStorageUrl() {
        if (storageDir == null) {
            return null;
        } else {
            URL url = null;
            try {
                url = storageDir.toURL();
                return url.toString();
            } catch (MalformedURLException e) {
            }
            return "";
        }
    }

    /**
     * Überprüft die Erreichbarkeit der Daten. Abbruch bei Fehler mit
     * Exception.
     */
    protected synchronized void openDataStore() throws vkc.server.archive.DataStoreException {
        // Ohne Verzeichnis ist kein Zugriff möglich
        if (storageDir == null) {
            throw new vkc.server.archive.DataStoreException("Cannot open store: storage directory not specified yet!");
        }

        // Datenlager existiert nicht, also anlegen
        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                throw new vkc.server.archive.DataStoreException("Cannot create file data store: storage directory " + storageDir + " cannot be created !");
            }
        }

        // Datenlager nicht lesbar
        if (!storageDir.canRead()) {
            throw new vkc.server.archive.DataStoreException("Cannot open store: " + storageDir + " is not readable!");
        }

        try {
            if (storeKeeper == null) {
                // Default Store-Strategie (hash)
                storeKeeper = new HashStoreKeeper(storageDir);
            }
            // Verzeichnisse anlegen
            storeKeeper.init();
        } catch (IOException e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new vkc.server.archive.DataStoreException("Cannot init storekeeper: " + storageDir);
        }
    }

    /**
     * Dieses Objekt hält keine Verbindung offen. Alle Operationen funktionieren ohne
     * open oder close-Aufruf. Der Aufruf ist trotzdem wunschenswert, duch die
     * Implementierung in dieser Klasse hat dieser Aufruf keinen Nutzen.
     */
    protected synchronized void closeDataStore() throws vkc.server.archive.DataStoreException {
    }

    /**
     * Speichert den Inhalt von data unter der id in einer Datei, deren
     * Verzeichnis der StoreKeeper bestimmt.
     */
    protected void storeData(byte[] data, String id) throws vkc.server.archive.DataStoreException {
        try {
            storeKeeper.insert(data, id);
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot store data: \n" + e);
        }
    }

    /**
     * Speichert den Inhalt von inputStream unter der id in einer Datei, deren
     * Verzeichnis der StoreKeeper bestimmt.
     */
    protected void storeInputStream(InputStream inputStream, String id) throws vkc.server.archive.DataStoreException {
        try {
            OutputStream bos = new BufferedOutputStream(new FileOutputStream(getDataFile(id)));
            FileUtils.write(inputStream, bos);
            bos.close();
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot store stream for id:" + id + "\n" + e);
        } finally {
            // Manche Implementierungen schliessen den Stream alleine
            if (!(inputStream instanceof VKCInputStream)) {
                FileUtils.closeInputStream(inputStream);
            }
        }
    }

    /**
     * Fügt die Daten dem bereits vorhandenen Datenobjekt nach. Wird von die
     * Prozedure append aufgerufen.
     *
     * @param data byte[]
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     * Beschreibung
     */
    protected void appendData(byte[] data, String id) throws vkc.server.archive.DataStoreException {
        try {
            File file = search(id);
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.seek(file.length());
            out.write(data, 0, data.length);
            out.close();
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot append data for id:" + id + "\n" + e);
        }
    }

    private File getDataFile(String id) throws IOException {
        File targetDir = storeKeeper.getTargetDir(id);
        File dataFile = new File(targetDir, id);
        if (!targetDir.getCanonicalFile().equals(dataFile.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid id: " + id);
        }
        return dataFile;
    }

    private File search(String id) throws IOException {
        File file = storeKeeper.search(id);

        if (file == null || !file.isFile() || !file.exists()) {
            throw new IOException("File for id = " + id + " not found!"
                    + (file != null ? "\nFound " + file : ""));
        }
        return file;
    }

    /**
     * Liest den Inhalt einer Datei. Hier wird die eigentliche Arbeit geleistet.
     * Wird von die load-Methode aufgerufen.
     *
     * @param id String
     *
     * @return byte[]
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     * Beschreibung
     */
    protected byte[] loadData(String id) throws vkc.server.archive.DataStoreException {
        try {
            return FileUtils.getFileAsByteArray(search(id));
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot load data for id: " + id + "\n" + e);
        }
    }

    /**
     * Liest den Inhalt einer Datei als InputStream.
     * Wird von die getInputStream-Methode aufgerufen.
     * @param id String
     *
     * @return InputStream
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     * Beschreibung
     */
    protected InputStream loadDataAsInputStream(String id) throws vkc.server.archive.DataStoreException {
        try {
            File f = search(id);
            //LOAD wird auf File Basis realisiert, also ist die Angabe der Laenge sinnvoll
            return new VKCInputStream(new BufferedInputStream(new FileInputStream(f)), f.length());
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot load InputStream for id: " + id + "\n" + e);
        }
    }

    /**
     * Liefert die Datei zur id.
     * Wird von die getFile-Methode aufgerufen.
     * @param id String
     *
     * @return File
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     * Beschreibung
     */
    protected File loadDataAsFile(String id) throws vkc.server.archive.DataStoreException {
        try {
            return search(id);
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot load File for id: " + id + "\n" + e);
        }
    }

    /**
     * Löscht den Eintrag für die id.
     * Die Methode loescht die Datei im Datei-System.
     *
     * @param id String
     *
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     * Beschreibung
     */
    protected void deleteData(String id) throws vkc.server.archive.DataStoreException {
        try {
            storeKeeper.delete(id);
        } catch (Exception e) {
            throw new vkc.server.archive.DataStoreException("Cannot delete data for id: " + id + "\n" + e);
        }
    }

    /**
     * Erzeugt einen Iterator für alle IDs gespeichert für dieser
     * Data-Store-Instance. Ist nicht synchronized.
     *
     * @return Iterator
     */
    public Iterator iterator() {
        // Delegation
        return storeKeeper.iterator();
    }

}
