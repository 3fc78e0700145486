/*
 * Runs as a background thread that, once a day at a set time, finds documents whose expiry time
 * has passed, flags each as expired, removes it from search and refreshes its category, then mails
 * each publisher one message listing their expired documents. run drives the loop: getDoc calls
 * getExpiredDocuments, which selects the documents and marks them through setDocExpired, then
 * groups them by publisher id. sendMail renders plain and HTML templates for each publisher and
 * sends them, reusing inherited fields such as recepient, language, valueMap and the template
 * parsers. getSleepTime computes the wait until the next mailing time.
 */
package vkc.messenger.mail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCKeywordSerializer;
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
 * Notifies user that their document has expired.
 */

public class DocExpiredNotification extends NotificationMail {

    /**
     * Time of day as hh:mm:ss. getSleepTime appends milliseconds and parses it with
     * Timestamp.valueOf, so any other format makes that parse throw.
     */
    private String mailingTime = null;

    /**
     * Constructor.
     * @param st the time of day to send e-mails.
     */
    public DocExpiredNotification(String st) {
        mailingTime = st; 
    }
    /**
     * Main loop of the thread.
     * Every 'mailingTime' checks the expired documents from DB.
     * If there is some, sends then a separate email to each author
     * notifying that their documents have expired.
     */
    public void run() {

	try {

	    // If init reports failure, the thread ends without checking anything.
	    if (!init()) {
                    VKCLogManager.errorLog(this, "1", "Init DocExpiredNotification failed...");
                    return;
            }

	    while(true) {
		try {
			
		    // While disabled, the loop polls every five seconds. An interrupt during that sleep
		    // skips the continue, so that iteration goes on to check and mail.
		    if (!isEnabled()) {
				
			try { sleep(5000); continue; }
			catch (InterruptedException iex) { }
		    }
			
		    if (debug) VKCLogManager.infoLog(this, "DocExpiredNotification checking expired documents...");
				
		    // Documents are flagged expired before any mail is sent, and the query leaves out
		    // expired documents, so a document whose mail fails is never selected again.
		    HashMap docsByAuthor = getDoc();
		    
		    if (docsByAuthor != null) {
		    	sendMail(docsByAuthor);
		    }
			
		    // An interrupt during the long sleep is what ends the thread. Any other exception in
		    // an iteration, including a bad mailingTime, is logged by the handler below and the
		    // loop starts over.
		    try { sleep(getSleepTime(mailingTime)); }
			    
		    catch (InterruptedException iex) { return; }
			
		} catch (Exception ex) {
                    VKCLogManager.errorLog(this, "1", "DocExpiredNotification thread caught exception -> continue execution", ex);
                }
	    }
		
	}
	catch (Exception ex) {
		VKCLogManager.errorLog(this, "1", "run failed: " + ex.getMessage(), ex);
	}
	
    }


    /**
     * Fetches the expired documents and groups them by publisher.
     * @return map of publisher id to documents, or null if there are none
     */
    private HashMap getDoc() {

        // Stays null when nothing expired, and run then sends nothing.
        HashMap map = null;

	try {
	    Collection expiredDocs = getExpiredDocuments();

            if (expiredDocs == null || expiredDocs.isEmpty()) return map;
	
            Iterator it = expiredDocs.iterator();

            map = new HashMap();

            while (it.hasNext()) {
                VKCDocument doc = (VKCDocument)it.next();
	    
                Integer publisherId = doc.getPublisherId();

                // Example: documents A and B from publisher 7 and C from publisher 9 give {7: [A,
                // B], 9: [C]}. Each list keeps the order of the query result.
                if (map.containsKey(publisherId)) {
                    ((Vector)map.get(publisherId)).add(doc);
                } else {
                    Vector docs = new Vector();
                    docs.add(doc);

                    map.put(publisherId, docs);
                }
	        }

	} catch (DBException e) {
            // Only the query itself can throw here, because marking errors are caught inside. The
            // map is therefore still null, and nothing is sent.
            VKCLogManager.errorLog(this, "1", "Fetching or marking expired documents failed", e);
        }

        return map;
    }

    /**
     * Fetches expired documents from DB and marks them as expired.
     * @return the expired documents
     */
    private static final Collection getExpiredDocuments() throws DBException {

	// The flag values are concatenated into the SQL and only the current time is bound. Documents
	// with no expiry, or already expired or deleted, are excluded.
	String query = "SELECT documentId FROM Documents " +
		       "WHERE expires is not null AND flag <> " + VKCDocument.FLAG_EXPIRED +
		       " AND flag <> " + VKCDocument.FLAG_DELETED +
		       " AND expires < ?";

	Object[] params = { new Timestamp(System.currentTimeMillis())};

	Collection expiredDocs = VKCDocumentSerializer.getDocumentsByQuery(query, params);

        if (expiredDocs != null) {
            Iterator it = expiredDocs.iterator();
            while (it.hasNext()) {
                VKCDocument doc = (VKCDocument)it.next();
                try {
                    // Each document is marked with its own connection and commit, so one failure
                    // leaves the others marked.
                    setDocExpired(doc.getDocumentId());
                } catch (DBException e) {
                    // not marked: left out of this mail, it is fetched again at the next check
                    VKCLogManager.errorLog(DocExpiredNotification.class, "1", "Marking document " + doc.getDocumentId() + " expired failed", e);
                    // Removing through the iterator drops the document without invalidating the
                    // loop.
                    it.remove();
                }
            }
        }
	
	return expiredDocs;
    }

    /**
     * Updates the flag of document that has expired.
     * @param docId
     */
    private static final void setDocExpired(Integer docId) throws DBException {

	Connection conn = null;
	PreparedStatement pStmt1 = null;
	PreparedStatement pStmt2 = null;
	ResultSet rs = null;

	try {
            conn = WebShare.database.getConnection();
            // The flag update and the category step share one connection and one commit at the
            // end. Any exception rolls that connection back and is rethrown as DBException.
            pStmt1 = conn.prepareStatement("UPDATE Documents SET flag = " + VKCDocument.FLAG_EXPIRED + " WHERE documentId = ?");

            pStmt1.setInt(1, docId.intValue());
            pStmt1.execute();
            
            Search.removeDocument(docId, true);
            
	    	// update the category of the document (if it has one)
	    	pStmt2 = conn.prepareStatement("SELECT categoryId FROM categoryDocuments WHERE documentId = ?");
	    	pStmt2.setInt(1, docId.intValue());
	    	rs = pStmt2.executeQuery();
	    	// Only the first category row is used. A document with no row skips the refresh.
	    	if (rs.next()) {
	    		VKCCategory category = VKCCategorySerializer.retrieveCategory(new Integer(rs.getInt("categoryId")), conn);
	    		WebShare.classifier.updateCategory(category);
	    		// Keywords are saved after the classifier has updated the category, on the same
	    		// connection, so they are part of the same commit.
	    		VKCKeywordSerializer.saveKeywords(conn, category.getKeywords(), "CategoryKeywords", "categoryId", category.getCategoryId());
	    	}
	    	
            conn.commit();

        } catch (Exception e) {
	   	DBHelper.rollBack(conn);
	   	throw new DBException(e);
       
        } finally {
            // Each resource is closed in the finally block, whether the work succeeded or failed.
            DBHelper.close(rs);
            DBHelper.close(pStmt1);
            DBHelper.close(pStmt2);
	    	DBHelper.close(conn);
        }
    }
   
    /**
     * Returns the sleeping time in miliseconds.
     * @param mailingTime
     * @return time
     */
    private long getSleepTime(String mailingTime) {
    	// The date is the first ten characters of the local Timestamp string, yyyy-mm-dd, joined
    	// with the mailing time. Example: mailingTime 03:00:00 checked at 14:00 builds today's
    	// 03:00, which has already passed, so one day (86,400,000 ms) is added, giving about 13
    	// hours.
    	mailingTime = mailingTime + ".000";
    	String s = (new Timestamp(System.currentTimeMillis())).toString();
    	s = s.substring(0,10);
    	Timestamp tst = Timestamp.valueOf(s + " " + mailingTime);
    	
    	long dt = tst.getTime() - System.currentTimeMillis();
    	
    	// A target less than one second ahead, or already past, moves to the same time tomorrow.
    	// Because the target is always on today's date, the result lies between zero and just over
    	// one day.
    	if (dt < 1000) {
    		return ((86400000 + tst.getTime()) - System.currentTimeMillis());
    	} else {
    		return dt;
    	}
    }

    /**
     * Returns number of e-mails sent.
     * @param docs
     * @return mailCount
     */
    private int sendMail(HashMap docs) {

        VKCUser user;

        // Counts only messages whose send call returned without an exception.
        int sendedMailCount = 0;

        user = null;
            
        // mail subject
        String subject = "";

        // templatemanager variable declarations
        String docTitle = "";

        String author;
        String asciiText = "";
        
        String docDescription = null;
        String docKeywords = null;
        String dateString;
        String docName = null;
        String categoryName = null;
		String categoryURL = null;

        VKCCategory cat = null;

        Vector docInfos = null;
                
        HashMap map = docs;
        Set keys = map.keySet();

        Iterator mapit = keys.iterator();

        while (mapit.hasNext()) {

            Integer userID = (Integer)mapit.next();

            try {
                
                user = VKCUserSerializer.retrieveUser(userID);

            } catch (DBException dbex) {

                // A publisher who cannot be loaded is skipped without logging. Their documents are
                // already flagged, so they are not mailed later.
                continue;

            }

            // the publisher was deleted
            if (user == null) continue;

            // receiver
            recepient = VKCStringUtils.decodeXmlEntities(user.getEmail());

            // recepient and language are inherited fields, overwritten for each publisher.
            language = user.getLanguage();
            
			// mail subject and content
			subject = WebShare.resources.getMessage(language.getLocale(), "vkc.messenger.docsExpiredSubject");

        	// A single vector is reused for all publishers and emptied before each one.
        	if (docInfos == null) {
            	docInfos = new Vector();
        	} else {
            	docInfos.removeAllElements();
        	}
        	
           	Vector userDocs = (Vector)map.get(userID);
            Iterator it = userDocs.iterator();
            while (it.hasNext()) {
                VKCDocument doc = (VKCDocument)it.next();

                Integer catId = doc.getCategoryId();

                docTitle = doc.getTitle();
                if (docTitle != null && docTitle.length() > 0) {
					// Each titled document appends its title, so two titled documents give the
					// subject followed by two bracketed titles.
					subject += (" <" + VKCStringUtils.decodeXmlEntities(docTitle) + ">");
				}
				
                docDescription = doc.getDescription();
                docKeywords = doc.getKeywordsAsString();

                docName = doc.getName();
                
                try {
                    if (catId == null) {
                        categoryURL = "";
                        categoryName = "";
                    } else {
					
					categoryURL = vkc_rootURL + catURL + catId.intValue();
                    
                   	cat = VKCCategorySerializer.retrieveCategory(catId);
					categoryName = cat.getName();
					// The loop climbs parent ids to the root, prefixing each name. Example: C
					// under B under A gives A/B/C.
					Integer parent = cat.getParentCategoryId();
					
					// does category have parent?
					while (parent != null) {
						// next category up
						cat = VKCCategorySerializer.retrieveCategory(parent);
						categoryName = cat.getName() + "/" + categoryName;
						parent = cat.getParentCategoryId();
					}
                    }

                    
                } catch (DBException dbex) {
                    // skip categories that not exists anymore
                    if (debug) VKCLogManager.infoLog(this, "" + dbex);
                    // A category lookup failure skips the whole document, so it gets no entry in
                    // the mail. Its title has already been added to the subject.
                    continue;
                }

                dateString = doc.getPublished().toString();
                author = doc.getAuthorName();
                			
				// Parsers are cleared after each publisher's mail and requested again here.
				// Entries are added only when at least one parser is present.
				createTemplateParser();

				if (plainTemplateParser != null || htmlTemplateParser != null) {

					// A new map for each document keeps the entries in docInfos separate.
					valueMap = new HashMap();
					valueMap.put("docname", VKCStringUtils.filterUnicodeChars(docName));
					valueMap.put("doctitle", VKCStringUtils.filterUnicodeChars(docTitle));
					valueMap.put("date", dateString);
					valueMap.put("author", VKCStringUtils.filterUnicodeChars(author));
                    valueMap.put("categoryurl", categoryURL);
                    valueMap.put("categoryname", VKCStringUtils.filterUnicodeChars(categoryName));

					if(!StringUtils.isEmpty(docKeywords)) {
                        valueMap.put("dockeywords", VKCStringUtils.filterUnicodeChars(docKeywords));
                    }
                    else {
						// if no keywords, set empty string.
						valueMap.put("dockeywords", "");
					}
							
					if (!StringUtils.isEmpty(docDescription)) {
                        valueMap.put("docdescription", VKCStringUtils.filterUnicodeChars(docDescription));
                    }
                    else {
						// just in case it is null
						valueMap.put("docdescription", "");
					}
                    
                    docInfos.add(valueMap);                                       
				}
								
            }

			HashMap context = new HashMap();

			context.put("language", language.getShortName());
			context.put("adminEmail", senderAddr);
			context.put("docInfos", docInfos);
			// The context is built once per publisher and shared by both templates.
			context.put("fullname", VKCStringUtils.filterUnicodeChars((user.getFirstname() + " " + user.getLastname())));
            context.put("resources", new ResourceInfo(WebShare.resources, language.getLocale()));
            context.put("vkcstringutils", new VKCStringUtils());
            context.put("template",user.getTemplate().getName()); 

			if (plainTemplateParser != null) {
				plainTemplateParser.setContextData(context);
				// replacePathVars fills ${template.name} from the user, choosing that user's
				// template folder.
				String asciiPath = "templates/${template.name}/velocitytemplates/mail/doc_expired_notification.plain";
                asciiText = plainTemplateParser.createString(ServletUtils.replacePathVars(asciiPath, user));
			}
			
			// asciiText is set to null after each mail, so a later publisher rendered without a
			// plain parser passes null as the text.
			String htmlText = null;
			if (htmlTemplateParser != null) {
				htmlTemplateParser.setContextData(context);
				String htmlPath = "templates/${template.name}/velocitytemplates/mail/doc_expired_notification.html";
                htmlText = htmlTemplateParser.createString(ServletUtils.replacePathVars(htmlPath, user));
			}
                          
            try {

                if (debug) VKCLogManager.infoLog(this, "sending SMTPMail " + sendedMailCount + "...");
                
                mailUtils.setUser(user); 
								
				mailUtils.sendSMTPMailWithVKCLogo(senderAddr, recepient, subject, asciiText, htmlText,
												   null, null, smtpServer, smtpUsername, smtpPassword);

                sendedMailCount++;

            } catch (Exception iex) {

	    		// A failed send is only logged at info level and is not counted. No retry follows,
	    		// because the documents are already flagged expired.
	    		VKCLogManager.infoLog(this, "" + iex);
            }

			asciiText = null;
			// Clearing the parsers makes the next publisher's documents request them again.
			plainTemplateParser = null;
			htmlTemplateParser = null;


			// The vector is emptied only after both templates have been rendered from the context
			// that refers to it.
			docInfos.removeAllElements();
        }

        return sendedMailCount;
    }        
}
