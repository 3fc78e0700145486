/*
 * Checked exception that carries an integer error code: the constructor uses the code as an index
 * to pick a German message from a fixed array, passes that message to Exception, and keeps the
 * code for callers to read back through getExcType.
 */
package vkc.external;

public class VKCExternalException extends Exception
{
    /**
     * The codes run from 0 to 14 without gaps because each one is also the index of its message in
     * messageArray.
     */
    public static final int UNKNOWN = 0;
    public static final int STA_NOT_FOUND = 1;
    public static final int READ_PERMISSION_FAILED = 2;
    public static final int WRITE_PERMISSION_FAILED = 3;
    public static final int ID_MISSED = 4;
    public static final int CREATE_CATEGORY_PERMISSION_FAILED = 5;
    public static final int DOCUMENT_STREAM_MISSED = 6;
    public static final int QUOTA_EXCEEDED = 7;
    public static final int DELETE_PERMISSION_FAILED = 8;
    public static final int GROUP_NAME_EXIST = 9;
    public static final int ADMIN_PERMISSION_FAILED = 10;
    public static final int GROUP_NAME_MISSED = 11;
    public static final int ERROR_DATE_RANGE = 12;
    public static final int CHANGE_ACL_PERMISSION_FAILED = 13;
    public static final int CATEGORY_NAME_VIOLATION = 14;
    
    /**
     * Entry i is the message for code i, so a new constant needs its message appended at the same
     * position.
     */
    private static String[] messageArray = {
            "Unbekannte Exception",
            "Strukturtemplatearchiv konnte nicht gefunden werden",
            "Benutzer hat keine Leserechte",
            "Benutzer hat keine Schreibrechte",
            "ID für Kategorie/Dokument ist noch nicht vorhanden",
            "Benutzer hat keine Rechte zum Anlagen dieser Unterkategorie",
            "Dokument-Stream muss vorhanden sein",
            "Quota wurde überschritten",
            "Benutzer hat keine Löschrechte",
            "Der Gruppenname ist schon vergeben",
            "Benutzer hat keine Administrationsrechte",
            "Gruppenname muss vorhanden sein",
            "Der Zeitinterval ist falsch angegeben",
            "Benutzer hat keine Rechte zum ändern dieser Acl",
            "Der angegebene Kategoriename ist in der übergeordneten Kategorie bereits vergeben"};
    
    private int excType;

    public VKCExternalException(int excType)
    {
        // A code outside 0 to 14, such as -1 or 15, throws ArrayIndexOutOfBoundsException here, so
        // no exception object is created.
        super(messageArray[excType]);
        this.excType = excType; 
    }

    /**
     * @return explicit type of Exception, values of this are represented by global constants.
     */
    public int getExcType()
    {
        return excType;
    }
}
