package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;

/**
 * A category that has been specified by a VKC user as his/her favorite.
 * 
 */
public class VKCUserCatFavorite implements Serializable
{
	/**
	 * The VKC user id
	 */
	private Integer userId = new Integer(0);
	
	/**
	 * The corresponding category id
	 */
	private Integer categoryId = new Integer(0);
	
	/**
	 * Creation timestamp
	 */
	private Timestamp created = new Timestamp(System.currentTimeMillis());
	
	/**
	 * The corresponding VKC category
	 */
	private VKCCategory category = null;
	
	public VKCUserCatFavorite()
	{
		super();
	}
	
	/**
	 * @param userId
	 * @param categoryId
	 * @param created
	 */
	public VKCUserCatFavorite(Integer userId, Integer categoryId, Timestamp created)
	{
		super();
		this.userId = userId;
		this.categoryId = categoryId;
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
	 * @param categoryId The corresponding <code>VKCCategory</code> id
	 */
	public void setCategoryId(Integer categoryId)
	{
		this.categoryId = categoryId;
	}
	
	/**
	 * @return The corresponding <code>VKCCategory</code> id
	 */
	public Integer getCategoryId()
	{
		return this.categoryId;
	}
	
	/**
	 * Retrieves the <code>VKCCategory</code> for <code>this.categoryId</code>
	 * if it is not cached already.
	 * @return The corresponding <code>VKCCategory</code>
	 * @throws DBException
	 */
	public VKCCategory getCategory() throws DBException
	{
		if (this.category == null)
		{
			this.category = VKCCategorySerializer.
							retrieveCategory(getCategoryId());
		}
		
		return this.category;
	}
	
	/**
	 * @param category The corresponding <code>VKCCategory</code>
	 */
	public void setCategory(VKCCategory category)
	{
		this.category = category;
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
