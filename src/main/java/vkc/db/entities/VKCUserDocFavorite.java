package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;

/**
 * A document that has been specified by a VKC user as his/her favorite.
 * 
 */
public class VKCUserDocFavorite implements Serializable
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
	 * Creation timestamp
	 */
	private Timestamp created = new Timestamp(System.currentTimeMillis());
	
	/**
	 * The corresponding VKC document
	 */
	private VKCDocument document = null;
	
	public VKCUserDocFavorite()
	{
		super();
	}
	
	/**
	 * @param userId
	 * @param documentId
	 * @param created
	 */
	public VKCUserDocFavorite(Integer userId, Integer documentId, Timestamp created)
	{
		super();
		this.userId = userId;
		this.documentId = documentId;
		this.created = created;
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
	 * Retrieves the <code>VKCDocument</code> for <code>this.documentId</code>
	 * if it is not cached already.
	 * @return The corresponding <code>VKCDocument</code>
	 * @throws DBException
	 */
	public VKCDocument getDocument() throws DBException
	{
		if (this.document == null)
		{
			this.document = VKCDocumentSerializer.
							retrieveDocument(getDocumentId());
		}
		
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
	 * @return Creation timestamp
	 */
	public Timestamp getCreated()
	{
		return this.created;
	}

	/**
	 * @param created Creation timestamp
	 */
	public void setCreated(Timestamp created)
	{
		this.created = created;
	}
}
