package vkc.server.archive;

import org.doomdark.uuid.UUIDGenerator;

/**
 * DataStoreShare
 */
public class DataStoreShare {
    public final static String DEFAULT_DB_USER = "cs-vkc";

    public final static String DEFAULT_DB_PWD = "PLACEHOLDER_DB_PASSWORD";

    public final static String DEFAULT_DB_DRIVER = "org.gjt.mm.mysql.Driver";

    // id - Generator: Wertemenge auf alle klassen verteilt
    private static final UUIDGenerator generator = UUIDGenerator.getInstance();

    /**
     * Verhindert die Verwendung des Default-Konstruktors von aussen.
     */
    private DataStoreShare() {
    }

    /**
     * Liefert ein auf Basis der Zeit eindeutig Identifikatorwert zurück.
     *
     * @return String
     */
    public final static String getUniqueID() {
        return generator.generateTimeBasedUUID().toString();
    }
}
