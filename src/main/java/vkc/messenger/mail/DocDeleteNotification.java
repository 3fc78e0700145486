package vkc.messenger.mail;

import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.server.archive.DataStoreException;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;

/**
 * Checks for documents to be deleted and deletes them, notifying their
 * publishers with a mail with the deleted documents enclosed as attachments.
 */
public class DocDeleteNotification extends NotificationMail
{
	// The time, when the user wants to get the mail.
	private String mailingTime;
	// The directory where the temp files will be placed.
	private String tmpPath;
	// File objects of the attachment.
	private Vector docFiles = new Vector();

	/**
	 * Constructor.
	 *
	 * @param time
	 */
	public DocDeleteNotification(String time)
	{
		super();
		mailingTime = time;
	}


	/**
	 * The main notification methode.
	 * This start the thread, initialize the process parameters and invoke the mail methode.
	 */
	public void run()
	{
		try
		{
			if ( init() == false)
			{
				VKCLogManager.errorLog(this, "1", "Init DocDeleteNotification failed...");
				return;
			}

			tmpPath = rootPath;

			while (true)
			{
				try
				{
					// Check if the delete mailing is enabled, else wait.
					while (!isEnabled())
					{
						try
						{
							sleep(5000);
						}
						catch (InterruptedException iex)
						{
							// interrupted: check the documents anyway
							break;
						}
					}

					if (debug)
						VKCLogManager.infoLog(this, "DocDeleteNotification checking documents for delete...");

					HashMap hm;

					// Check if there are any documents to delete.
					if ((hm = getDoc()) != null) {
						// Send mail to each user in the hashmap.
						sendMail(hm);
					}

					// Go to sleep until next mailing time.
					try
					{
						sleep(getSleepTime(mailingTime));
					}
					catch (InterruptedException iex)
					{
						// An interrupt during the long sleep ends the thread. An interrupt during
						// the disabled wait only starts one check early.
						return;
					}
				}
				catch (Exception ex)
				{
					// Any failure in one round is logged and the loop goes on, so one bad round
					// does not stop later mailings.
					VKCLogManager.errorLog(this,
										   "1",
										   "DocDeleteNotification thread caught exception -> continue execution",
										   ex);
				}
			}
		}
		catch (Exception ex)
		{
			VKCLogManager.errorLog(this, "1", "run failed: " + ex.getMessage(), ex);
		}
	}


	/**
	 * Returns the time (in milliseconds), the mailing should wait before to be send the next time.
	 *
	 * @param mailingTime
	 * @return long
	 */
	private long getSleepTime(String mailingTime)
	{

		// The mailing time must be "HH:mm:ss". The ".000" suffix and today's "yyyy-mm-dd" date
		// make the string Timestamp.valueOf expects, and any other format throws
		// IllegalArgumentException, which the loop in run() catches and logs.
		mailingTime = mailingTime + ".000";

		String currentDate;


		Timestamp time;

		// Systemdate
		currentDate = (new Timestamp(System.currentTimeMillis())).toString().substring(0, 10);

		// Convert
		time = Timestamp.valueOf(currentDate + " " + mailingTime);

		// Calc sleeping time
		long st = time.getTime() - System.currentTimeMillis();

		// Check if the sleeping time is too short.
		// This is the case, if the time for mailing is reached.
		// In this case, wait until next day.
		if (st < 1000)
		{
			// If the time has passed or is under a second away, the next day's time is used. For a
			// mailing time of 02:00:00 and a current time of 03:00:00, st is -1 h and the result
			// is 23 h. The one-second margin keeps one mailing time from firing twice.
			return time.getTime() + (24 * 60 * 60 * 1000) - System.currentTimeMillis();
		}
		else
		{
			return st;
		}
	}


	/**
	 * Collects the documents for delete, grouped by their publisher id.
	 *
	 * @return HashMap, or null if there are none
	 */
	private HashMap getDoc()
	{
		HashMap map = null;
		try
		{
			Collection c = this.mailManager.getDocumentsForDelete();

			if (c != null && !c.isEmpty())
			{
				Iterator it = c.iterator();
				map = new HashMap();

				while (it.hasNext())
				{
					VKCDocument doc = (VKCDocument) it.next();
					Integer publisherId = doc.getPublisherId();

					if ( map.containsKey(publisherId) )
					{
						((Vector) map.get(publisherId)).add(doc);
					}
					else
					{
						Vector v = new Vector();
						v.add(doc);
						map.put(publisherId, v);
					}
				}
			}
		}
		catch (DBException dbex)
		{
		}
		// Null means nothing to do, either because no documents are due or because the database
		// lookup failed. In both cases no mail is sent this round.
		return map;
	}


	/**
	 * Now send the mails if there are some new documents.
	 *
	 * @param publisherDocs
	 * @return int
	 */
	private int sendMail(HashMap publisherDocs)
	{
		int sendedMailCount = 0;
		File file = null;
		VKCUser user = null;

		String docTitle = "";

		// Plain text of the mail
		String asciiText = "";

		// Description of the document
		String docDescription = null;
		String docKeywords = null;

		// Name of the document
		String docName = null;
		String categoryName = null;
		String categoryURL = null;

		Vector docInfos = null;

		HashMap map = publisherDocs;
		Set keys = map.keySet();

		for (Iterator mapit = keys.iterator(); mapit.hasNext(); )
		{
			Integer userID = (Integer) mapit.next();

			// Remove temporary files left over from an aborted run.
			deleteTempFiles();

			// Documents whose copy is attached to this publisher's mail.
			Vector docIds = new Vector();

			// Retrieve the publisher
			try
			{
				user = VKCUserSerializer.retrieveUser(userID);
			}
			catch (DBException dbex)
			{
				// A publisher who cannot be loaded is skipped. Their documents are not deleted and
				// are looked up again next round.
				continue;
			}

			// Set the recipient
			recepient = VKCStringUtils.decodeXmlEntities(user.getEmail());

			language = user.getLanguage();

			String subject = WebShare.resources.getMessage(language.getLocale(),
													"vkc.messenger.docsDeletedSubject");


			if (docInfos == null)
			{
				docInfos = new Vector();
			}
			else
			{
				docInfos.removeAllElements();
			}

			Vector v = (Vector) map.get(userID);
			Iterator it = v.iterator();

			while (it.hasNext())
			{
				VKCDocument doc = (VKCDocument) it.next();
				// id of the document
				Integer docId = doc.getDocumentId();
				// the document's category id
				Integer catId = doc.getCategoryId();
				// the document's title
				docTitle = doc.getTitle();

				if (docTitle != null && docTitle.length() > 0)
				{
					// Every document title is appended, including those skipped below, so the
					// subject reads like "... <A> <B>".
					subject += " <" + VKCStringUtils.decodeXmlEntities(docTitle) + ">";
				}

				// the document's description
				docDescription = doc.getDescription();
				docKeywords = doc.getKeywordsAsString();

				// name of the document
				docName = doc.getName();

				try
				{
					// It may be that if the category does not exist anymore.
					if (catId == null)
					{
						// A skipped document gets no attachment and is not added to docIds, so it
						// is not deleted.
						continue;
					}
					// category url
					categoryURL = vkc_rootURL + catURL + catId.intValue();

					VKCCategory cat = VKCCategorySerializer.retrieveCategory(catId);
					// name of the category
					categoryName = cat.getName();
					Integer parent = cat.getParentCategoryId();

					// This walks up to the root category, building a path such as "top/sub/leaf".
					while (parent != null)
					{
						cat = VKCCategorySerializer.retrieveCategory(parent);
						categoryName = cat.getName() + "/" + categoryName;
						parent = cat.getParentCategoryId();
					}
				}
				catch (DBException dbex)
				{
					if (debug) VKCLogManager.infoLog(this, dbex.toString());
					// A category lookup failure skips the document the same way, leaving it in
					// place.
					continue;
				}

				// date of publishing
				String dateString = doc.getPublished().toString();

				// name of author
				String author = doc.getAuthorName();

				// Create attachment
				try
				{
					if (debug) VKCLogManager.infoLog(this, "Create attachment: " + docId);
					mailUtils.setUser(user);
					file = mailUtils.createAttachmentFile(doc.getInputStream(), docName, tmpPath);
					if (file != null)
					{
						docFiles.add(file);
						// Only documents whose copy was attached are recorded, so only those are
						// deleted after the mail is sent.
						docIds.add(docId);
					}
				}
				catch (DataStoreException ex)
				{
					if (debug) VKCLogManager.infoLog(this, "Create attachment failed: " + ex);
				}

				// Retrieve the template for the mail.
				createTemplateParser();

				// Use parser?
				if (plainTemplateParser != null || htmlTemplateParser != null)
				{
					// Store the necessary information in a HashMap which is used as
					// context-map at the template
					valueMap = new HashMap();
					valueMap.put("docname", VKCStringUtils.filterUnicodeChars(docName));
					valueMap.put("doctitle", VKCStringUtils.filterUnicodeChars(docTitle));
					valueMap.put("date", dateString);
					valueMap.put("author", VKCStringUtils.filterUnicodeChars(author));
					valueMap.put("categoryurl", categoryURL);
					valueMap.put("categoryname", VKCStringUtils.filterUnicodeChars(categoryName));

					if (!StringUtils.isEmpty(docKeywords))
					{
						valueMap.put("dockeywords", VKCStringUtils.filterUnicodeChars(docKeywords));
					}
					else
					{
						valueMap.put("dockeywords", "");
					}

					if (!StringUtils.isEmpty(docDescription))
					{
						valueMap.put("docdescription", VKCStringUtils.filterUnicodeChars(docDescription));
					}
					else
					{
						valueMap.put("docdescription", "");
					}

					// Documents are listed in the mail only when a template parser exists. The
					// attachment is made either way.
					docInfos.add(valueMap);
				}
			}

			HashMap context = new HashMap();
			context.put("language", language.getShortName());
			context.put("adminEmail", senderAddr);
			context.put("docInfos", docInfos);
			context.put("fullname", VKCStringUtils.filterUnicodeChars(user.getFirstname() + " " + user.getLastname()));
			context.put("resources", new ResourceInfo(WebShare.resources, language.getLocale()));
			context.put("vkcstringutils", new VKCStringUtils());
			context.put("template", user.getTemplate().getName());

			// Now get the Text for the mail - a string, which contains the mail.
			if (plainTemplateParser != null)
			{
				plainTemplateParser.setContextData(context);
				String asciiPath = ServletUtils.replacePathVars("templates/${template.name}/velocitytemplates/"
																+ "mail/doc_delete_notification.plain",
																user);
				asciiText = plainTemplateParser.createString(asciiPath);
			}

			String htmlText = null;
			if (htmlTemplateParser != null)
			{
				htmlTemplateParser.setContextData(context);
				String htmlPath = ServletUtils.replacePathVars("templates/${template.name}/velocitytemplates/"
																	+ "mail/doc_delete_notification.html",
																user);
				htmlText = htmlTemplateParser.createString(htmlPath);
			}

			try
			{
				// Send the mail
				if (debug)
					VKCLogManager.infoLog(this, "sending SMTPMail " + sendedMailCount + "...");
				mailUtils.setUser(user);
				mailUtils.sendSMTPMailWithVKCLogo(senderAddr,
								recepient,
								subject,
								asciiText,
								htmlText,
								docFiles,
								null,
								smtpServer,
								smtpUsername,
								smtpPassword);
				sendedMailCount++;

				// Delete the documents, whose copy has been sent
				for (Iterator idit = docIds.iterator(); idit.hasNext(); )
				{
					Integer docId = (Integer) idit.next();
					try
					{
						if (debug) VKCLogManager.infoLog(this, "Deleting document: " + docId);
						VKCDocumentSerializer.deleteDocument(null, docId, true, null);
					}
					catch (DBException dbex)
					{
						// A failed delete is only logged. The publisher has already received the
						// copy, so the document may be mailed again next round.
						if (debug) VKCLogManager.infoLog(this, "Cannot delete document:" + docId + ".");
					}
				}
			}
			catch (Exception iex)
			{
				VKCLogManager.infoLog(this, iex.toString());
			}

			asciiText = null;
			plainTemplateParser = null;
			htmlTemplateParser = null;
			// The context map refers to this same list, so it must not be used after it is cleared
			// here.
			docInfos.removeAllElements();

			// Delete the temporary files, so they are not attached to the next publisher's mail.
			deleteTempFiles();
		}

		return sendedMailCount;
	}


	/**
	 * Deletes the temporary attachment files and clears the list.
	 */
	private void deleteTempFiles()
	{
		while (!docFiles.isEmpty())
		{
			File f = (File) docFiles.remove(0);
			// The file is dropped from the list even if deleting it fails, so it is never attached
			// again.
			if (!f.delete())
			{
				if (debug)
					VKCLogManager.infoLog(this, "Delete temp file of attachment failed.");
			}
		}
	}
}
