/*
 * Holds one USERRATINGS table entry as a serializable bean of plain getters and setters, with no
 * validation or derived state. The id starts at -1 and every other column starts null, so code
 * that reads a fresh instance sees -1 as its id and null elsewhere until setters fill it.
 */
package vkc.db.entities;

import java.io.Serializable;

/**
 * Mapped by <code>USERRATINGS</code> table entry.
 * 
 */
public class VKCUserRating implements Serializable
{
	/**
	 * USERRATINGS.USERRATINGID
	 */
	private Integer userRatingId = new Integer(-1);
	
	/**
	 * USERRATINGS.MINPUBDOCSCOUNT
	 */
	private Integer minPubDocsCount = null;
	
	/**
	 * USERRATINGS.DESCRIPTION
	 */
	private String description = null;
	
	/**
	 * USERRATINGS.DESCR_KEY
	 */
	private String descr_key = null;
	
	/**
	 * USERRATINGS.ICONPATH
	 */
	private String iconPath = null;
	
	/**
	 * Returns the DESCR_KEY column value as stored, or null until it is set, and does no lookup or
	 * conversion.
	 */
	public String getDescr_key()
	{
		return this.descr_key;
	}
	
	public void setDescr_key(String descr_key)
	{
		this.descr_key = descr_key;
	}
	
	/**
	 * @return USERRATINGS.DESCRIPTION
	 */
	public String getDescription()
	{
		return this.description;
	}
	
	/**
	 * @param description USERRATINGS.DESCRIPTION
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @return USERRATINGS.ICONPATH
	 */
	public String getIconPath()
	{
		return iconPath;
	}
	
	/**
	 * @param iconPath USERRATINGS.ICONPATH
	 */
	public void setIconPath(String iconPath)
	{
		this.iconPath = iconPath;
	}
	
	/**
	 * @return USERRATINGS.MINPUBDOCSCOUNT
	 */
	public Integer getMinPubDocsCount()
	{
		// Returns null until set, so a caller must handle a missing minimum before unboxing it for
		// a numeric comparison.
		return minPubDocsCount;
	}
	
	/**
	 * @param minPubDocsCount USERRATINGS.MINPUBDOCSCOUNT
	 */
	public void setMinPubDocsCount(Integer minPubDocsCount)
	{
		this.minPubDocsCount = minPubDocsCount;
	}
	
	/**
	 * @return USERRATINGS.USERRATINGID
	 */
	public Integer getUserRatingId()
	{
		// Returns -1 until setUserRatingId is called with a real key.
		return userRatingId;
	}
	
	/**
	 * @param userRatingId USERRATINGS.USERRATINGID
	 */
	public void setUserRatingId(Integer userRatingId)
	{
		this.userRatingId = userRatingId;
	}
}
