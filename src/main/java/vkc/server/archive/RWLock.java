package vkc.server.archive;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Lese- und Schreibsperren pro id.
 */
public class RWLock {

    private static final boolean debug = false;

    private HashSet lockedForWriting = new HashSet();

    private HashSet lockedForReading = new HashSet();

    private HashMap readCounts = new HashMap();

    /**
     * Sperrt die id für einen Lesevorgang; wartet, solange sie zum Schreiben
     * gesperrt ist.
     * @param id java.lang.String
     */
    public synchronized void forReading(String id) {
        while (lockedForWriting.contains(id)) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        Integer count = (Integer) readCounts.get(id);
        readCounts.put(id, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        lockedForReading.add(id);
    }

    /**
     * Sperrt die id für einen Schreibvorgang; wartet, solange sie gesperrt ist.
     * @param id java.lang.String
     */
    public synchronized void forWriting(String id) {
        while (lockedForReading.contains(id) || lockedForWriting.contains(id)) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        lockedForWriting.add(id);
    }

    /**
     * Sperre für Lesezugriff unter angegebenem id aufheben.
     * param id
     */
    public synchronized void releaseReading(String id) {
        Integer count = (Integer) readCounts.get(id);
        if (count != null && count.intValue() > 1) {
            readCounts.put(id, Integer.valueOf(count.intValue() - 1));
            return;
        }
        readCounts.remove(id);
        // lock freigeben wenn vorhanden
        if (lockedForReading.remove(id)) {
            notifyAll();
        }
    }

    /**
     * Sperre für Schreibzugriff unter angegebenem id aufheben.
     * param id
     */
    public synchronized void releaseWriting(String id) {
        // lock freigeben wenn vorhanden
        if (lockedForWriting.remove(id)) {
            notifyAll();
        }
    }
}
