package vkc.server.archive;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;

/**
 * Hashet files mit hilfe einer hashtabelle in verzeichnisse ab.
 */
public class HashStoreKeeper implements StoreKeeper {

    private static final boolean debug = true;

    // basisverzeichnis und anzahl der unterverzeichnisse, in denen die einzelnen eintraege gespeichert werden.
    private File storageDir = null;
    private int DIR_COUNT = 1000;

    // Modifikationszähler für das löschen, einfügen und verändern von
    // Einträgen
    private int modCount = 0;

    /**
     * Verteilt die Dateien eines DataStore auf eine Menge von
     * Unterverzeichnissen. Standardmässig werden 1000 Unterverzeichnisse benutzt.
     */
    public HashStoreKeeper() {
        super();
    }

    /**
     * Keeper für das Verzeichnis mit 1000 unterverzeichnissen
     * @param storageDir File
     */
    public HashStoreKeeper(File storageDir) {
        super();
        setStorageDir(storageDir);
    }

    /**
     * Keeper mit n unterverzeichnissen
     * @param dirCount int
     */
    public HashStoreKeeper(int dirCount) {
        super();
        DIR_COUNT = dirCount;
    }

    /**
     * Setzt das Directory für den Keeper.
     *
     * @param storageDir java.io.File
     */
    public void setStorageDir(File storageDir) {
        this.storageDir = storageDir;
    }

    /**
     * Verzeichnisse anlegen.
     *
     */
    public void init() throws IOException {
        if (storageDir == null) {
            throw new IOException("StorageDirUrl not set!");
        }

        int count = storageDir.listFiles().length;

        // alle verzeichnisse vorhanden
        if (count == DIR_COUNT) {
            return;
        }

        // korruption des datensystems
        if (count != 0) {
            throw new IllegalStateException("Die Anzahl der Verzeichnisse darf" + "\n"
                    + "bei einem bestehenden Datenlager nicht modifiziert werden!" + "\n"
                    + "Um dieses Datenlager wiederzuverwenden, " + "\n" + "muss die Anzahl der Verzeichnisse auf " + count
                    + "gesetzt werden");
        }

        System.out.println("Verzeichnisse werden angelegt...");
        // unterverzeichnisse anlegen
        for (int i = 0; i < DIR_COUNT; i++) {
            new File(storageDir, String.valueOf(i)).mkdir();
        }
    }

    /**
     * Insert Object unter id in file.
     */
    public void insert(byte[] data, String id) throws IOException {
        // persistiere daten
        FileUtils.saveByteArray(getDataFile(id), data, true);
        modCount++;
    }

    /**
     * Löscht Eintrag mit korrespondierender ID
     */
    public void delete(String id) throws IOException {
        // lösche eintrag
        getDataFile(id).delete();
        modCount++;
    }

    /**
     * Liefert die Datei zur id innerhalb ihres Zielverzeichnisses.
     */
    private File getDataFile(String id) throws IOException {
        File targetDir = getTargetDir(id);
        File dataFile = new File(targetDir, id);
        if (!targetDir.getCanonicalFile().equals(dataFile.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid id: " + id);
        }
        return dataFile;
    }

    /**
     * Bildet eine id auf einen Hashwert ein, und nutzt diesen zum lokalisieren.
     */
    public File getTargetDir(String id) {
        return new File(storageDir, String.valueOf(Math.abs(id.hashCode()) % DIR_COUNT));
    }

    /**
     * Sucht den Pfad für die spezielle ID und liefert die Datei zurück, oder das
     * Zielverzeichnis, wenn die Datei nicht existiert.
     */
    public File search(String id) throws IOException {

        File targetDir = getTargetDir(id);

        File dataFile = getDataFile(id);

        if (dataFile.exists()) {
            return dataFile;
        } else {
            return targetDir;
        }
    }

    /**
     * Erzeugt einen Iterator.
     */
    public Iterator iterator() {
        return new IdIterator();
    }

    /**
     * Iteriert über alle IDs in den Unterverzeichnissen des Datenspeichers.
     */
    private class IdIterator implements Iterator {

        // ermittelt den status des arrays und der direcories
        String current = null;

        int expectedModCount;

        int dirIndex = 0;

        int fileIndex = 0;

        File[] files = null;

        File[] nextFiles = null;

        IdIterator() {
            expectedModCount = modCount;
            if (storageDir != null && DIR_COUNT > 0) {
                dirIndex = 0;
                fileIndex = 0;
                files = new File(storageDir, dirIndex + "").listFiles();
            }
        }

        public boolean hasNext() {
            if (hasNextInCurrentDir()) {
                return true;
            }

            // bis zum naechsten verzeichnis mit dateien
            while (dirIndex < DIR_COUNT) {
                // naechstes verzeichnis
                dirIndex++;

                // alles auf 0
                files = new File(storageDir, String.valueOf(dirIndex)).listFiles();
                fileIndex = 0;

                if (hasNextInCurrentDir()) {
                    return true;
                }
            }
            return false;
        }

        private boolean hasNextInCurrentDir() {
            if (files != null) {
                if (fileIndex < files.length) {
                    return true;
                }
            }
            return false;
        }

        public Object next() {
            if (modCount != expectedModCount) {
                VKCLogManager.infoLog(this, "ConcurrentModificationException not thrown.");
            }

            if (!hasNextInCurrentDir()) {
                throw new NoSuchElementException();
            }
            current = files[fileIndex].getName();

            // um eins weiter
            fileIndex++;

            while (!hasNextInCurrentDir() && dirIndex < DIR_COUNT) {
                dirIndex++;
                fileIndex = 0;

                // hinter dem letzten verzeichnis gibt es keine dateien mehr
                if (dirIndex == DIR_COUNT) {
                    files = null;
                } else {
                    files = new File(storageDir, dirIndex + "").listFiles();
                }
            }

            return current;
        }

        /**
         * Normale Verfahre Implementierung für Remove.
         */
        public void remove() {
            if (current == null) {
                throw new IllegalStateException();
            }

            if (modCount != expectedModCount) {
                VKCLogManager.infoLog(this, "ConcurrentModificationException not thrown.");
            }

            try {
                delete(current);
                expectedModCount = modCount;
                current = null;
            } catch (IOException e) {
                VKCLogManager.errorLog(this, "", e.getMessage(), e);
            }
        }
    }
}
