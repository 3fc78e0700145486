package vkc.server.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import vkc.util.FileUtils;

/**
 * Serialisiert Objekte und speichert sie in einem DataStore.
 */
public class DataManager {
    private DataStore ds = null;

    /**
     * DataManager-Konstruktor.
     * 
     */
    public DataManager(String url) throws DataStoreException {
        setDataStore(DataStoreFactory.getDataStoreByUrl(url));
    }

    /**
     * DataManager-Konstruktor.
     * 
     */
    public DataManager(DataStore ds) {
        this.ds = ds;
    }

    /**
     * Schliesst die DataStore.
     * @exception vkc.server.archive.DataStoreException Die beschreibende
     *            Beschreibung
     */
    public void finalize() throws DataStoreException {
        // wenn vorhanden, schliessen und Referenz loeschen
        if (ds != null) {
            ds.close();
            ds = null;
        }
    }

    /**
     * Liefert die DataStore.
     * @return vkc.server.archive.DataStore
     */
    public DataStore getDataStore() {
        return ds;
    }

    /**
     * Setzt die DataStore.
     * @param newDs vkc.server.archive.DataStore
     */
    public void setDataStore(DataStore newDs) {
        ds = newDs;
    }

    /**
     * Object unter id in der DataStore speichern.
     * 
     * @param object Object
     * @param id String
     */
    public void saveObject(Object object, String id) throws DataStoreException {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream serializer = null;
        try {
            baos = new ByteArrayOutputStream();
            serializer = new ObjectOutputStream(baos);
            serializer.writeObject(object);
            serializer.flush();
            ds.store(baos.toByteArray(), id);
        } catch (Exception e) {
            if (ds == null) {
                throw new vkc.server.archive.DataStoreException("DataStore is referenced to null!");
            } else {
                e.printStackTrace();
                throw new vkc.server.archive.DataStoreException("Object could not be stored!");
            }
        } finally {
            FileUtils.closeOutputStream(baos);
            FileUtils.closeOutputStream(serializer);
        }
    }

    /**
     * Aufgespeicherte Object abfragen.
     */
    public Object loadObject(String id) throws DataStoreException {
        ByteArrayInputStream bais = null;
        ObjectInputStream deserializer = null;
        try {
            byte[] byteUser = ds.load(id);
            bais = new ByteArrayInputStream(byteUser);
            deserializer = new ObjectInputStream(bais);
            return deserializer.readObject();
        } catch (Exception e) {
            if (ds == null) {
                throw new vkc.server.archive.DataStoreException("DataStore is referenced to null!");
            } else {
                e.printStackTrace();
                throw new vkc.server.archive.DataStoreException("Object could not be load!");
            }
        } finally {
            FileUtils.closeInputStream(bais);
            FileUtils.closeInputStream(deserializer);
        }
    }

}
