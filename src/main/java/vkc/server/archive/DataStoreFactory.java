package vkc.server.archive;

/**
 * Final factory class for DataStore-objects. Decides on the type of DataStore
 * by checking the URL. Allowed URLs are only file URLs at the moment.
 */
public final class DataStoreFactory {

    /**
     * Liefert die passende DataStore zur URL.
     * 
     */
    public final static DataStore getDataStoreByUrl(String url)
            throws DataStoreException {
        if (url == null) {
            throw new DataStoreException("DataStore-URL not specified yet!");
        }

        url = url.trim();

        if (url.startsWith("file")) {
            return new FileDataStore(url);
        }

        throw new vkc.server.archive.DataStoreException("DataStore-URL should start with \"file\" or  \"jdbc\"");

    }

}
