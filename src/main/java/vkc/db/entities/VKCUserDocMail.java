package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class VKCUserDocMail implements Serializable
{
	public static final int NOT_PROCESSED = 0;
	
	public static final int PROCESSED = 1;
	
	public static final int PROCESSED2 = 2;
	
	/**
	 * One day in milliseconds = 24 hours * 60 minutes * 60 seconds * 1000 milliseconds
	 */
	private static final long oneDayMillis = 24 * 60 * 60 * 1000;
	
	/**
	 * USER_DOC_MAILS.UDMID
	 */
	private Integer udmId = null;
	
	/**
	 * USERS.USERS.USERID
	 */
	private VKCUser user = null;
	
	/**
	 * DOCUMENTS.DOCUMENTS.DOCUMENTID
	 */
	private VKCDocument document = null;
	
	/**
	 * DOCUMENTS.DOCUMENTS.DOCUMENTID
	 */
	private VKCDocument relDoc = null;
	
	/**
	 * QUERIES.QUERIES.QUERYID
	 */
	private VKCSearchQuery relQuery = null;
	
	/**
	 * USER_DOC_MAILS.SENDON
	 */
	private Timestamp sendOn = null;
	
	/**
	 * USER_DOC_MAILS.PROCESSED
	 */
	private Integer processed = new Integer(0);
	
	/**
	 * USER_DOC_MAILS.WASSENTEDAT
	 */
	private Timestamp wasSendAt = null;
	
	public VKCUserDocMail()
	{
		super();
	}
	
	/**
	 * @param user
	 * @param document
	 */
	public VKCUserDocMail(VKCUser user, VKCDocument document)
	{
		super();
		this.user = user;
		this.document = document;
	}
	
	/**
	 * @param udmId The USER_DOC_MAILS.UDMID of the pair.
	 */
	public void setUdmId(Integer udmId)
	{
		this.udmId = udmId;
	}
	
	/**
	 * @return The USER_DOC_MAILS.UDMID of the pair.
	 */
	public Integer getUdmId()
	{
		return this.udmId;
	}
	
	/**
	 * @param user The corresponding <code>VKCUser</code>.
	 */
	public void setUser(VKCUser user)
	{
		this.user =user;
	}
	
	/**
	 * @return The corresponding <code>VKCUser</code>.
	 */
	public VKCUser getUser()
	{
		return this.user;
	}
	
	/**
	 * @param document The <code>VKCDocument</code> object.
	 */
	public void setDocument(VKCDocument document)
	{
		this.document = document;
	}
	
	/**
	 * @return The corresponding <code>VKCDocument</code> object.
	 */
	public VKCDocument getDocument()
	{
		return this.document;
	}
	
	/**
	 * @param sendOn The date by when the notification has to be sent.
	 */
	public void setSendOn(Timestamp sendOn)
	{
		this.sendOn = sendOn;
	}
	
	/**
	 * @return The date by when the notification has to 
	 * 		 	 be sent.
	 */
	public Timestamp getSendOn()
	{
		return this.sendOn;
	}
	
	/**
	 * @param sendAt
	 */
	public void setWasSendAt(Timestamp sendAt)
	{
		this.wasSendAt = sendAt;
	}
	
	public Timestamp getWasSendAt()
	{
		return this.wasSendAt;
	}

	public Integer getProcessed()
	{
		return processed;
	}
	
	/**
	 * @return The processed state, or -1 if it is not set
	 */
	public int getProcessedIntValue()
	{
		return processed == null ? -1 : processed.intValue();
	}
	
	/**
	 * Indicates whether the document mail entity can be deleted
	 * from the database: a mail was sent at least 24 hours ago.
	 */
	public boolean isTimeToDelete()
	{
		boolean delete = getProcessedIntValue() == PROCESSED2 && getWasSendAt() != null;
		if(delete)
			if (System.currentTimeMillis() - getWasSendAt().getTime() >= oneDayMillis)
				return true;

		return false;
	}
	
	public void setProcessed(Integer processed)
	{
		this.processed = processed;
	}
	
	public VKCDocument getRelDoc()
	{
		return relDoc;
	}
	
	public void setRelDoc(VKCDocument relDoc)
	{
		this.relDoc = relDoc;
	}
	
	/**
	 * Indicates whether more time than the user's messaging time period
	 * (in minutes) has passed since the mail was sent.
	 */
	public boolean isTimeToSetInvalid()
	{
		boolean setInvalid = getUser() != null && getWasSendAt() != null;

		if (setInvalid)
		{
			if (System.currentTimeMillis() - getWasSendAt().getTime() > getUser().
					getMessagingTimePeriod().longValue() * 60 * 1000)
				return true;
		}

		return false;
	}
	
	public VKCSearchQuery getRelQuery()
	{
		return relQuery;
	}
	
	public void setRelQuery(VKCSearchQuery relQuery)
	{
		this.relQuery = relQuery;
	}
}
