package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A document that has been accessed by a VKC user.
 * 
 */
public class VKCUserDocHistory implements Serializable
{
	/**
	 * The VKC user id
	 */
	private Integer userId = new Integer(0);
	
	/**
	 * The corresponding document id
	 */
	private Integer documentId = new Integer(0);
	
	/**
	 * Timestamp of the last access
	 */
	private Timestamp lastAccessed = new Timestamp(new Date().getTime());
	
	/**
	 * The corresponding VKC document
	 */
	private VKCDocument document = null;
	
	public VKCUserDocHistory()
	{
		super();
	}
	
	
	/**
	 * @param userId
	 * @param documentId
	 * @param lastAccessed
	 */
	public VKCUserDocHistory(Integer userId, Integer documentId, Timestamp lastAccessed)
	{
		super();
		this.userId = userId;
		this.documentId = documentId;
		this.lastAccessed = lastAccessed;
	}
	/**
	 * @param userId The VKC user id
	 */
	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}
	
	/**
	 * @return The VKC user id
	 */
	public Integer getUserId()
	{
		return this.userId;
	}
	
	/**
	 * @param docId The corresponding <code>VKCDocument</code> id
	 */
	public void setDocumentId(Integer docId)
	{
		this.documentId = docId;
	}
	
	/**
	 * @return The corresponding <code>VKCDocument</code> id
	 */
	public Integer getDocumentId()
	{
		return this.documentId;
	}
	
	/**
	 * @return The corresponding <code>VKCDocument</code> 
	 */
	public VKCDocument getDocument()
	{
		return this.document;
	}
	
	/**
	 * @param document The corresponding <code>VKCDocument</code>
	 */
	public void setDocument(VKCDocument document)
	{
		this.document = document;
	}
	
	/**
	 * @return Timestamp of last access
	 */
	public Timestamp getLastAccessed()
	{
		return this.lastAccessed;
	}

	/**
	 * @param lastAccessed Timestamp of last access
	 */
	public void setLastAccessed(Timestamp lastAccessed)
	{
		this.lastAccessed = lastAccessed;
	}
}
