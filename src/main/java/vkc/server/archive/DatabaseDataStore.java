package vkc.server.archive;

/**
 * Interface for DataStore implementations that use databases instead of files. To
 * avoid name clashes in database tables, it is necessary to use an
 * instance-dependant string for the table name. This interface offers the
 * getDatabaseID method for reference from other connected databases (e.g. to build
 * cross-references) Note, that the ID SHOULD be constant for a specific database to
 * make things easier, HOWEVER the issue is left open to the implmentation since it
 * is not important for the functionality of the package.
 */
public interface DatabaseDataStore extends DataStore {

    // Basisname der Speichertabelle
    public final static String STORAGE_TABLE = "datastorage";

    /**
     * Setzt die JDBC-Treiber. Muss ausgeführt werden bevor open benutzt wird.
     *
     * @param driverName java.lang.String
     */
    public void setDriverName(String driverName) throws DataStoreException;

    /**
     * Setzt den Datenbank-Benutzer.
     * Muss ausgeführt werden bevor open benutzt wird.
     *
     * @param dbUser The dbUser to set
     */
    public void setDBUser(String dbUser) throws DataStoreException;

    /**
     * Setzt das Datenbank-Passwort.
     * Muss ausgeführt werden bevor open benutzt wird.
     *
     * @param dbPassword The dbPassword to set
     */
    public void setDBPassword(String dbPassword) throws DataStoreException;

    /**
     * Returns an identifier for the database connected to this object. Note, that
     * this ID SHOULD be constant for a specific database to make things easier,
     * HOWEVER the issue is left open to the implmentation since it is not
     * important for the functionality of the package.
     *
     * The database ID can be used by other subsystems to allow for cross references
     * between databases.
     *
     * @return java.lang.String
     */
    public String getDatabaseID();

}
