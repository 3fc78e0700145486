package vkc.server.archive;

/**
 * Interface for classes that implement a cleaning strategy for
 * DataStore-instances.
 */
public interface Cleaner {

    /**
     * Liefert die minimal age.
     *
     * @return long
     */
    public abstract long getMinimumAge();

    /**
     * Liefert das Period.
     *
     * @return long
     */
    public abstract long getCleaningPeriod();

    /**
     * Delegates the cleaning to the Cleaner-Objekt.
     *
     * Assumes that the DataStore-Object is already open and will not close
     * it.
     * @param ds vkc.server.archive.DataStore
     */
    public abstract void cleanDataStore(DataStore ds);

}
