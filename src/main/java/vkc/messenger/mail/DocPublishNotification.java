/*
 * Runs a background loop that reads the pending user document mails, sends the ones that are due,
 * and sleeps until the next send time or until woken. run scans the list from mailManager, tidies
 * entries that are already processed, and collects the due ones in userDocMailsToProcess. sendMail
 * groups them per user with mapUserDocMail, builds one value map per document for the mail
 * templates, sends one mail per user and marks the entries processed through updateDB. wakeUp sets
 * newDocPublished and, if the loop is sleeping, interrupts it so a new scan starts at once. These
 * two flags are the state that wakeUp shares with run.
 */
package vkc.messenger.mail;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.entities.VKCUserDocMail;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;

/**
 * Class for sending mails to all PublishMonitorMailUsers.
 */
public class DocPublishNotification extends NotificationMail {

    /**
     * Caps how many document titles go into one subject line; once the cap is reached, " ..." is
     * appended a single time.
     */
    private static final int MAX_DOCS_IN_SUBJECT = 3;

    /**
     * Snapshot of all user doc mails read at the start of the latest scan.
     */
    private Collection userDocMails;

    /**
     * Due, unprocessed entries collected during a scan; sendMail drains it through mapUserDocMail.
     */
    private Vector userDocMailsToProcess = new Vector();

    /**
     * Entry currently examined by the scan loop in run.
     */
    private VKCUserDocMail userDocMail;

    /**
     * Milliseconds the loop sleeps; reset to 100000 when nothing is waiting and shortened to
     * newTimeToSleep when an entry is due sooner.
     */
    private long sleepingTime = 100000;

    /**
     * Shortest delay in milliseconds until a waiting entry becomes due, found in the latest scan;
     * 0 means none was found.
     */
    private long newTimeToSleep = 0;

    /**
     * After a scan, the number of entries that are neither processed nor due yet, i.e. still
     * waiting for their send time.
     */
    private int mailCount = 0;

    /**
     * True while the loop is inside sleep; wakeUp only interrupts when it is set.
     */
    private boolean sleeping = false;

    /**
     * Set by wakeUp and cleared at the start of each scan, so a publication during a scan leads to
     * another scan instead of a sleep.
     */
    private boolean newDocPublished = false;


    /**
     * Run method of the DocPublish notification.
     */
    public void run() {
        // Exceptions from init are logged by the outer catch; exceptions inside a pass are caught
        // per pass so the loop keeps running.
        try {

            // The loop runs only when init succeeds; otherwise the failure is logged below and run
            // returns.
            if (init()) {
                while (true) {
                    try {
                        // While disabled, the loop only sleeps for the current sleepingTime and
                        // then checks again.
                        if (isEnabled()) {
                            if (debug) VKCLogManager.infoLog(this, "DocPublishNotification is"
                                    + " running...");
                            try {
                                //get the list of userdocmails;
                                userDocMails = mailManager.getUserDocMails();

                                // documents published from now on are
                                // not contained in the list read above
                                synchronized (this) {
                                    newDocPublished = false;
                                }

                                // Starts with all entries; processed and due entries are
                                // subtracted below, leaving the count of waiting ones.
                                mailCount = userDocMails.size();

                                // determine if one (or more) of the
                                // Timestamps is expired
                                Iterator it = userDocMails.iterator();
                                // Reset on each pass so the minimum below is taken only over this
                                // scan's waiting entries.
                                newTimeToSleep = 0;

                                while (it.hasNext()) {
                                    userDocMail = (VKCUserDocMail) it.next();
                                    Timestamp sendOnTimestamp =
                                            userDocMail.getSendOn();
                                    // Only unprocessed entries are scheduled; processed ones are
                                    // only checked for invalidation and deletion.
                                    if (userDocMail.getProcessedIntValue() == 0) {
                                        long currentTime =
                                                System.currentTimeMillis();

                                        long sendOnTime = sendOnTimestamp.
                                                getTime();

                                        // Entries due within one second are treated as overdue and
                                        // sent now. Example: a sendOn 45000 ms ahead sets
                                        // newTimeToSleep to 45000 unless another entry is due
                                        // sooner.
                                        if (sendOnTime - currentTime > 1000) {
                                            // the SendOnTimestamp is bigger
                                            // than the current time
                                            // determine the timeToSleep
                                            if (newTimeToSleep == 0
                                                    || sendOnTime - currentTime
                                                    < newTimeToSleep) {
                                                newTimeToSleep = (sendOnTime
                                                        - currentTime);
                                            }
                                        } else {
                                            //Collect all Overdue Entries for
                                            // processing
                                            userDocMailsToProcess.add(
                                                    userDocMail);
                                        }
                                    } else {
                                        // A processed entry can be invalidated and deleted in the
                                        // same pass when both checks hold.
                                        if (userDocMail.isTimeToSetInvalid()) {
                                            mailManager.setUserDocMailInvalid(
                                                    userDocMail.getUdmId());
                                        }

                                        if (userDocMail.isTimeToDelete()) {
                                            mailManager.deleteUserDocMail(
                                                    userDocMail.getUdmId());
                                        }

                                        mailCount--;
                                    }
                                }

                                int docMailCount = userDocMailsToProcess.size();
                                // Due entries are sent now, so they no longer count as waiting.
                                // Example: 5 entries with 1 processed and 2 due leave mailCount at
                                // 2.
                                mailCount -= docMailCount;

                                if (docMailCount > 0) {
                                    //sending the mails
                                    sendMail(userDocMailsToProcess);
                                    // The vector is reused across scans, so it has to be empty
                                    // before the next scan.
                                    userDocMailsToProcess.removeAllElements();
                                }

                            } catch (DBException dbex) {

                                // On a database error the rest of the pass is skipped, and the
                                // sleep below uses whatever mailCount and newTimeToSleep hold at
                                // that point.
                                VKCLogManager.infoLog(this, dbex + "");

                            }

                            // if mailListSize is zero then sleep until a
                            // new document is published
                            if (mailCount == 0) {
                                // With nothing waiting there is no send time to wake for, so the
                                // loop sleeps in 100000 ms steps until wakeUp sets newDocPublished
                                // or interrupts the sleep.
                                sleepingTime = 100000;
                                // If a publication arrived during the scan, the flag is already
                                // set and the next scan begins without any sleep.
                                while (!newDocPublished) {
                                    try {
                                        sleeping = true;
                                        sleep(sleepingTime);
                                        sleeping = false;
                                    } catch (InterruptedException iex) {
                                        // woken up because a new document
                                        // was published
                                        break;
                                    }
                                }
                            } else if (!newDocPublished) {
                                // if there was only one entry so far
                                // but now there are more than one mails to
                                // send
                                // update the sleepingtime immediately!
                                if ((mailCount == 1
                                        && sleepingTime < newTimeToSleep)
                                        || sleepingTime > newTimeToSleep) {

                                    // Example: sleepingTime 100000 and newTimeToSleep 30000 give
                                    // 30000. With two waiting entries, sleepingTime 30000 and
                                    // newTimeToSleep 60000 keep 30000; with only one waiting entry
                                    // it becomes 60000.
                                    sleepingTime = newTimeToSleep;

                                }
                                // An interrupt from wakeUp just ends the sleep early, and the next
                                // pass rescans.
                                try {
                                    sleeping = true;
                                    sleep(sleepingTime);
                                    sleeping = false;
                                } catch (InterruptedException iex) {
                                    //nothing to do here
                                }
                            }

                        } else {
                            //if not enabled sleep for the current sleeping time
                            try {
                                sleeping = true;
                                sleep(sleepingTime);
                                sleeping = false;
                            } catch (InterruptedException iex) {
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure in a pass is logged, and the endless loop carries on with
                        // the next pass.
                        VKCLogManager.errorLog(this, "1",
                                "DocPublishNotification thread caught exception -> continue execution", ex);
                    }
                }
            }
            // Reached only when init returns false, because the loop above never exits.
            VKCLogManager.infoLog(this, "Init VKCDocPublishMail failed...");
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", "run failed: ", ex);
        }

    }


    /**
     * Records a publication and, if the loop is sleeping, interrupts it so it rescans at once;
     * does nothing while disabled. The flag is set before the interrupt so the loop sees it when
     * it wakes.
     */
    public void wakeUp() {
        if (!isEnabled()) {
            return;
        }
        synchronized (this) {
            newDocPublished = true;
        }
        // Clearing sleeping means a second call before the loop sleeps again does not interrupt a
        // second time.
        if (!isInterrupted() && sleeping) {
            synchronized (this) {
                sleeping = false;
            }
            interrupt();
        }
    }


    /**
     * Sends one mail per user for the given due entries and returns how many mails went out. Each
     * of a user's documents becomes one value map in docInfos. A document is left out of the mail
     * if it has no category, if the category or publisher lookup fails, or if no template parser
     * exists. After a successful send the user's entries are marked processed; after a failure
     * they stay unprocessed, so a later scan finds them due again.
     */
    private int sendMail(Vector udmToProcess) {
        // Set for each user from the first entry of that user's group; also passed to the query
        // search and the template path replacement.
        VKCUser user = null;
        VKCUser author;
        String docTitle = "";
        int sendedMailCount = 0;
        String asciiText = null;
        String htmlText = null;
        // write the fields from VKCDocument into the valueMap -> used by the
        // templates
        String docDescription = null;
        String docKeywords = null;
        String docName = null;
        VKCDocument relDoc;
        // relDocName and relDocUrl are only assigned for entries with a related document, and they
        // are checked together with relDoc before use.
        String relDocName = null;
        String relDocUrl = null;
        String categoryName = null;
        String categoryURL = null;
        Integer docId = null;
        Integer catId = null;
        String authorName;
        String authorEmail;

        // Collects one value map per document of the current user; handed to the templates as
        // docInfos.
        Vector docInfos = new Vector();

        // Drains udmToProcess into a map from user id to that user's entries.
        HashMap map = mapUserDocMail(udmToProcess); 
        Set keys = map.keySet();
        // HashMap keys come in no defined order, so the order in which users are mailed is not
        // fixed.
        Iterator mapit = keys.iterator();
        
        while (mapit.hasNext()) {
            Integer userId = (Integer)mapit.next();
            Vector udms = (Vector)map.get(userId);   // Alle udm vom selben User
            
            // da alle vom selben user kommen, kann man den User auch
            // extrahieren
            user = ((VKCUserDocMail) udms.get(0)).getUser();
            // XML entities in the stored address are decoded before it is used as the recipient.
            recepient = VKCStringUtils.decodeXmlEntities(user.getEmail());

            // get user's language
            language = user.getLanguage();
            //create the subjectString
            String subject = WebShare.resources.getMessage(language.getLocale(),
                    "vkc.messenger.docsPublishedSubject");
      
            // Cleared for each user so that one user's mail never lists another user's documents.
            docInfos.removeAllElements();   // Zum Befuellen des Templates
            
            
            int numDocsInSubject = 0;  // number of document titles already in the subject

            // Process the udms for the current user
            for (Iterator it = udms.iterator(); it.hasNext();) {
            	
                VKCUserDocMail udm = (VKCUserDocMail) it.next();
                
                VKCDocument doc = udm.getDocument();
                // query and relDoc may be null; each adds its template fields only when present.
                VKCSearchQuery query = udm.getRelQuery();
                docId = doc.getDocumentId();
                catId = doc.getCategoryId();
                relDoc = udm.getRelDoc();
                // relDocName keeps its earlier value when relDoc is null; every later use also
                // checks relDoc.
                if (relDoc != null) relDocName = relDoc.getName();
                docTitle = doc.getTitle();
                // Subject wird mit Doctitles erweitert!  
                if (numDocsInSubject < MAX_DOCS_IN_SUBJECT && !StringUtils.isEmpty(docTitle)) {
                  subject += " <" + VKCStringUtils.decodeXmlEntities(docTitle) +">";
                  numDocsInSubject++;
                }
                // Example with titles A, B, C, D: the subject gets <A> <B> <C> and then " ..."
                // right after C. The count then moves to 4, so neither titles nor dots are added
                // again. Empty titles are skipped without counting.
                if (numDocsInSubject == MAX_DOCS_IN_SUBJECT) {
                    subject += " ...";
                    numDocsInSubject++;  // Nur einmal wegen der Puenktchen
                }

                docDescription = doc.getDescription();
                docKeywords = doc.getKeywordsAsString();
                docName = doc.getName();                              
        		
				// format the publishing date
                SimpleDateFormat format = new SimpleDateFormat(
                			WebShare.resources.getMessage(language.getLocale(), "date.medium.format"));
				// The date pattern comes from the user's locale resources, and a new formatter is
				// built for each document.
				String dateString = format.format(doc.getPublished());
                
                //get the url for the category of the doc, and the categoryName
                try {
                    if (catId == null) {
                        // Documents without a category are left out of the mail entirely.
                        continue;
                    }
                    categoryURL = vkc_rootURL + catURL + catId.intValue();
                    VKCCategory cat = VKCCategorySerializer.retrieveCategory(catId);
                    categoryName = cat.getName();

                    // Walks up the parent chain and prefixes each name, e.g. Reports under Finance
                    // becomes Finance/Reports.
                    Integer parent = cat.getParentCategoryId();
                    while (parent != null) {
                        cat = VKCCategorySerializer.retrieveCategory(parent);
                    	categoryName = cat.getName() + "/" + categoryName;
                        parent = cat.getParentCategoryId();
                    }

                    // get the url for the related document
                    if (relDoc != null)
                        relDocUrl = vkc_rootURL + docURL + relDoc.getDocumentId();
                } catch (DBException dbex) {
                    VKCLogManager.errorLog(this, "", dbex.getMessage(),dbex);
                    // A failed category lookup drops only this document.
                    continue;
                }

                try {
                    author = VKCUserSerializer
                    .retrieveUser(doc.getPublisherId());

                    // The displayed author is the document's author name; the publisher record
                    // only decides whether an email is shown.
                    authorName = doc.getAuthorName();
                    if (author.getShowEmail()) {
                        authorEmail = author.getEmail();
                    } else {
                        authorEmail = null;
                    }
                } catch (DBException dbex) {
                    VKCLogManager.errorLog(this, "",
                            "VKCDocPublishMail.sendMail():", dbex);
                    continue;
                }

                // get the templates from the docspace and parse them
                createTemplateParser();
                // createTemplateParser sets the two parser fields, and with neither available the
                // document is skipped. The parsers left by the last processed document are the
                // ones that render the user's mail below.
                if (plainTemplateParser == null && htmlTemplateParser == null) 
                	continue;
                        
                    //write up the concrete docspecific map
                    //fill up the map with the default-items
                    valueMap = new HashMap();
                    
                    //create the map
                    valueMap.put("docname",  VKCStringUtils.filterUnicodeChars(docName));
                    valueMap.put("doctitle", VKCStringUtils.filterUnicodeChars(docTitle));
                    valueMap.put("date", dateString);
                    valueMap.put("author", VKCStringUtils.filterUnicodeChars(authorName));
                    // Built from the root URL, the document URL prefix and the id, the same way as
                    // reldocurl.
                    valueMap.put("docurl", vkc_rootURL + docURL + docId.intValue());
                    
                    //put the url and the name of the doc's category into the map
                    valueMap.put("categoryurl", categoryURL);
                    valueMap.put("categoryname", VKCStringUtils.filterUnicodeChars(categoryName));

                    // Keywords and description are put in either branch, as empty strings when
                    // missing, so the templates always find the keys.
                    if (!StringUtils.isEmpty(docKeywords)) {
                        valueMap.put("dockeywords",VKCStringUtils.filterUnicodeChars(docKeywords));
                    } else {
                        valueMap.put("dockeywords", "");
                    }
                    if (!StringUtils.isEmpty(docDescription)) {
                        valueMap.put("docdescription", VKCStringUtils.filterUnicodeChars(docDescription));
                    } else {
                        valueMap.put("docdescription", "");
                    }

                    // email is only put when the publisher allows it, so templates must handle the
                    // key being absent.
                    if (authorEmail != null)
                        valueMap.put("email", authorEmail);

                    //if there is a related doc then write it into the map
                    //too
                    if (relDoc != null && relDoc.getDocumentId() != null 
                       && relDocName != null && relDocUrl != null) {
                        //first we search for the related document in the
                        // hits
						Hits relDocuments = null;

                        try {
							// A search failure is logged and leaves relDocuments null, so the
							// related fields are simply not set.
							relDocuments = Search.whatsRelated(doc, null, null, "*", null, null, null, null, new Sort());
                        } catch (Exception ex) {
                            VKCLogManager.errorLog(this, "", 
                                    "WhatsRelated failed for document "
                                    + doc.getName(), ex);
                        }

                        if (relDocuments != null) {
                            int relDocumentsLength = relDocuments.length();

                            for (int i = 0; i < relDocumentsLength; i++) {
                                try {
                                    // The related document is only reported if it appears among
                                    // the whatsRelated hits, and its score is taken from that hit.
                                    if (relDoc.getDocumentId().equals(
                                            new Integer(relDocuments.doc(i)
                                               .get("documentId")))) {
                                        // if there is the related document

                                        //filter some unwanted unicode characters
                                        valueMap.put("reldocurl", 
                                        		relDocUrl);
                                        // reldocpercent turns the hit score into a percentage with
                                        // two decimals: 0.87654 × 10000 = 8765.4, rounded to 8765,
                                        // divided by 100 gives 87.65.
                                        valueMap.put("reldocname",
                                                VKCStringUtils.
                                                filterUnicodeChars(relDocName));
										// round the score after 2 floating points
                                        valueMap.put("reldocpercent", String.valueOf(((double)
                                                 Math.round(relDocuments.score(i) * 10000f))/100)); 
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    // A hit whose documentId is not a number or cannot be read is
                                    // skipped, and the scan goes on.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Search.searchFinished follows each search once its hits have been used.
                        Search.searchFinished();
                    }

                    if (query != null) {
						// The saved query is run again for this user to find this document's hit
						// and its score.
						Hits results = Search.search(
                                query.getSearchQuery(),
                                query.getFrom(),
                                query.getUntil(),
								query.getSelectedResultLimitation(),
                                user,
                                query.getCategoryId(),
                                null, null, new Sort());
                        int resultsLength = results.length();

                        for (int i = 0; i < resultsLength; i++) {
                            try {
                                if (doc.getDocumentId().equals(
                                        new Integer(results.doc(i)
                                                .get("documentId")))) {
                                    try {
                                        valueMap
                                                .put("queryhtml", query
                                                        .getLocalizedHTMLString(WebShare.resources, language.getLocale(), false, false));
                                        valueMap
                                                .put("queryascii",VKCStringUtils
                                                        .filterUnicodeChars(
                                                                query.getLocalizedASCIIString(WebShare.resources, language.getLocale(), false, false)));
                                        // Same two-decimal rounding as reldocpercent.
                                        valueMap
                                        .put("querypercent", String.valueOf(((double)
                                                Math.round(results.score(i) * 10000f))/100)); 
                                        break;
                                    } catch (DBException e) {
                                        VKCLogManager.errorLog(this, "",
                                                e.getMessage(),
                                                e);
                                        // A DBException while localizing stops the scan, and the
                                        // query fields stay unset for this document.
                                        break;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Search.searchFinished();
                    }

                    // Create the docInfo (all data for one document)
                    docInfos.add(valueMap);
            }

            // Context shared by both templates: the per-document maps under docInfos plus user and
            // language data.
            HashMap context = new HashMap();
            context.put("language", language.getShortName());
            context.put("adminEmail", senderAddr);
            context.put("docInfos", docInfos);
            context.put("fullname", VKCStringUtils.filterUnicodeChars(user.getFirstname() 
                    + " " + user.getLastname()));
            context.put("resources", new ResourceInfo(WebShare.resources, language.getLocale()));
            context.put("vkcstringutils", new VKCStringUtils());
            // template name used in the template paths
            context.put("template", user.getTemplate().getName());

            // Each text part is only rendered when its parser exists; otherwise it stays null in
            // the send call.
            if (plainTemplateParser != null) {
                plainTemplateParser.setContextData(context);
                // ${template.name} in the path is replaced for this user before the template is
                // loaded.
                String asciiPath = "templates/${template.name}/velocitytemplates/mail/doc_publish_notification.plain";
                asciiPath = ServletUtils.replacePathVars(asciiPath, user);
                asciiText = plainTemplateParser.createString(asciiPath);
            }
            if (htmlTemplateParser != null) {
                htmlTemplateParser.setContextData(context);
                String htmlPath = "templates/${template.name}/velocitytemplates/mail/doc_publish_notification.html";
                htmlPath = ServletUtils.replacePathVars(htmlPath, user);
                htmlText = htmlTemplateParser.createString(htmlPath);
            }

            try {
                if (debug) VKCLogManager.infoLog(this, "Sending SMTPMail no. " 
                        + sendedMailCount + "...");

                mailUtils.setUser(user);
                mailUtils.sendSMTPMailWithVKCLogo(senderAddr, recepient, subject,
                        asciiText, htmlText, null, null,
                        smtpServer, smtpUsername, smtpPassword);
                // The count only goes up, and entries are only marked processed, when the send
                // call does not throw.
                sendedMailCount++;
                updateDB(udms);

            } catch (Exception iex) {
                // After a failure the entries stay unprocessed and are picked up as due on a later
                // scan.
                VKCLogManager.errorLog(this, "", "Failed!", iex);
            }

            
            // Texts and parsers are cleared so the next user's mail is built from parsers that
            // createTemplateParser sets for that user's documents.
            asciiText = null;
            htmlText = null;
            plainTemplateParser = null;
            htmlTemplateParser = null;
            docInfos.removeAllElements();
        }

        // run ignores this count.
        return sendedMailCount;
    }
    
    
    /**
     * Transforms a vector of userdocmails into a HashMap with entrys
     * userId -> vector of userdocmails that can be send in one mail
     * @param udms
     * @return hashmap
     */ 
    private HashMap mapUserDocMail(Vector udms) {
        // Removes every entry from udms, so the caller's vector is empty afterwards. udms must not
        // be empty, or the first remove(0) throws. Example: entries for users 5, 7, 5 give
        // {5=[first, third], 7=[second]}, keeping each user's order.
        HashMap map = new HashMap();
        Vector v = new Vector();
        VKCUserDocMail udm = (VKCUserDocMail) udms.remove(0); // Erstes udm
        Integer userId = udm.getUser().getUserId();
        v.add(udm);
        map.put(userId, v);
        while (!udms.isEmpty()) {
            udm = (VKCUserDocMail) udms.remove(0);
            userId = udm.getUser().getUserId();
            // Ist fuer diesen User schon eine Liste vorhanden?
            if (map.containsKey(userId)) {
                Vector vho = (Vector)map.get(userId);
                vho.add(udm);
            } else {
                // Nein
                v = new Vector();
                v.add(udm);
                map.put(userId, v);
            }
        } // end while
        
        return map;
    }
    
    
    
    /**
     * Updates the UserDocMails in the DB after mailSend by setting them
     * processed.
     * 
     * @param udms -
     *           update mails
     */
    private void updateDB(Vector udms) {
        VKCUserDocMail udm;

        // Each entry is updated on its own. A failed update is logged and the rest still go
        // through, but the failed entry stays unprocessed and can be sent again on a later scan.
        for (Iterator it = udms.iterator(); it.hasNext();) {
            udm = (VKCUserDocMail) it.next();
            try {
                mailManager.setUserDocMailProcessed(udm.getUdmId());
            } catch (DBException dbEx) {
                VKCLogManager
                        .errorLog(this, "",
                                "Update of processed userdocmails failed!", dbEx);
            }
        }
    }

}
