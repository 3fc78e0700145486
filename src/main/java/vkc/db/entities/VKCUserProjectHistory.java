package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Mapped by the data base table <code>USERPROJECTHISTORIES</code>.
 * 
 */
public class VKCUserProjectHistory implements Serializable
{
	private Integer userId = VKCUser.ID_UNDEFINED;
	
	private Integer projectId = VKCEntity.ID_UNDEFINED;
	
	private Timestamp lastAccessed = new Timestamp(new Date().getTime());

	public Timestamp getLastAccessed()
	{
		return lastAccessed;
	}

	public void setLastAccessed(Timestamp lastAccessed)
	{
		this.lastAccessed = lastAccessed;
	}
	
	public Integer getProjectId()
	{
		return projectId;
	}
	
	public void setProjectId(Integer projectId)
	{
		this.projectId = projectId;
	}
	
	public Integer getUserId()
	{
		return userId;
	}
	
	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof VKCUserProjectHistory))
			return false;
		
		VKCUserProjectHistory p = (VKCUserProjectHistory)obj;
		if (getUserId().equals(p.getUserId()) && getProjectId().equals(p.getProjectId()))
			return true;
		
		return false;
	}
	
	public int hashCode()
	{
		return getUserId().hashCode() * 31 + getProjectId().hashCode();
	}
}
