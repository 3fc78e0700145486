/*
 * Holds one row of the USER_FUNCTIONAL_HISTORY table as a serializable bean that pairs a user id
 * with a functional id and the time of last access. Equality rests on the id pair alone, so two
 * records that differ only in access time compare equal.
 */
package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Mapped by the data base table <code>USER_FUNCTIONAL_HISTORY</code>.
 * 
 */
public class VKCUserFunctionalHistory implements Serializable
{
	/**
	 * Starts at the undefined-id constant from VKCUser until a caller sets a real user id.
	 */
	private Integer userId = VKCUser.ID_UNDEFINED;
	
	private Integer functionalId = VKCEntity.ID_UNDEFINED;
	
	/**
	 * Defaults to the moment the object is built, so a new record needs no explicit timestamp
	 * before it is stored.
	 */
	private Timestamp lastAccessed = new Timestamp(new Date().getTime());

	public Timestamp getLastAccessed()
	{
		return lastAccessed;
	}

	public void setLastAccessed(Timestamp lastAccessed)
	{
		this.lastAccessed = lastAccessed;
	}
	
	public Integer getFunctionalId()
	{
		return functionalId;
	}
	
	public void setFunctionalId(Integer functionalId)
	{
		this.functionalId = functionalId;
	}
	
	public Integer getUserId()
	{
		return userId;
	}
	
	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof VKCUserFunctionalHistory))
			return false;
		
		VKCUserFunctionalHistory f = (VKCUserFunctionalHistory)obj;
		// Only the two ids are compared, and lastAccessed plays no part in equality.
		if (getUserId().equals(f.getUserId()) && getFunctionalId().equals(f.getFunctionalId()))
			return true;
		
		return false;
	}
}
