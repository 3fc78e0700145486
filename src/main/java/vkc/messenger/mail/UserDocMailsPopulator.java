package vkc.messenger.mail;

import java.util.Vector;

import vkc.db.entities.VKCDocument;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Thread creating the user document mails (table USERDOCMAILS) of newly
 * published documents. A document is marked as prepared while it is saved;
 * once the save is finished and the mark is still there (the transaction
 * was committed), the document is queued and the mails are populated in
 * the background. Afterwards the publish notification is woken up.
 */
public class UserDocMailsPopulator extends Thread {

    private static UserDocMailsPopulator instance = null;

    // documents marked inside a running save transaction
    private Vector prepared = new Vector();

    // committed documents waiting for the population
    private Vector queue = new Vector();


    private UserDocMailsPopulator() {
        super("UserDocMailsPopulator");
    }


    public static synchronized UserDocMailsPopulator getInstance() {
        if (instance == null) {
            instance = new UserDocMailsPopulator();
        }
        return instance;
    }


    /**
     * Marks a document whose user document mails are to be created once
     * its transaction has been committed.
     * @param doc the document being saved
     */
    public void prepareForPopulation(VKCDocument doc) {
        if (doc == null) {
            return;
        }
        synchronized (prepared) {
            prepared.add(doc);
        }
    }


    /**
     * Removes the mark of a document (the transaction was rolled back).
     * @param doc the document
     */
    public void removePreparedForPopulation(VKCDocument doc) {
        synchronized (prepared) {
            removeSame(prepared, doc);
        }
    }


    /**
     * Hands a still marked document to the populator thread.
     * Does nothing for a document that is not marked.
     * @param doc the document
     */
    public void completeOutstandingDocument(VKCDocument doc) {
        boolean wasPrepared;
        synchronized (prepared) {
            wasPrepared = removeSame(prepared, doc);
        }
        if (wasPrepared) {
            synchronized (queue) {
                queue.add(doc);
                queue.notify();
            }
        }
    }


    /**
     * Waits for queued documents and populates their user document mails.
     */
    public void run() {
        while (true) {
            VKCDocument doc = null;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException iex) {
                        VKCLogManager.infoLog(this, "UserDocMailsPopulator stopped");
                        return;
                    }
                }
                doc = (VKCDocument) queue.remove(0);
            }

            try {
                int count = MailManager.getMailManager().populateUserDocMails(doc);
                if (count > 0 && WebShare.docPublishMail != null) {
                    WebShare.docPublishMail.wakeUp();
                }
            } catch (Exception ex) {
                VKCLogManager.errorLog(this, "",
                        "Populating the user document mails failed for document "
                        + doc.getDocumentId(), ex);
            }
        }
    }


    // removes the given object itself (not an equal one) from the vector
    private static boolean removeSame(Vector v, Object o) {
        for (int i = 0; i < v.size(); i++) {
            if (v.get(i) == o) {
                v.remove(i);
                return true;
            }
        }
        return false;
    }

}
