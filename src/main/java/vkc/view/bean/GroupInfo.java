/*
 * Carries one group's data for the view layer: name, description, validity window, account and
 * admin flags, creator id and member count. Name and description pass through
 * StringUtils.normalize when set. isGroupValid combines the account flag with the optional
 * validity dates, checked against the current time on each call. getCreator loads the creator
 * through VKCUserSerializer. equals and hashCode go by groupId and fall back to object identity
 * while it is null.
 */
package vkc.view.bean;

import java.sql.Timestamp;

import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.util.StringUtils;

public final class GroupInfo
{
	private boolean   accountValid = false;
	private boolean   adminPrivileges = false;
	private int       countMembers = 0;
	private Timestamp created;
	private Timestamp validFrom;
	private Timestamp validUntil;
	private Integer   creatorId;
	private Integer   groupId;
	private String    description = "";
	private String    name = "";
	
	
	public GroupInfo()
	{ 
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Integer getGroupId()
	{
		return groupId;
	}

	/**
	 * The stored name is the normalized form, so getName may not return the exact string passed
	 * in.
	 */
	public void setName(String name)
	{
		this.name = StringUtils.normalize(name);
	}

	public void setDescription(String description)
	{
		this.description = StringUtils.normalize(description);
	}

	public void setGroupId(Integer groupId)
	{
		this.groupId = groupId;
	}

	public boolean isAccountValid()
	{
		return accountValid;
	}

	public void setAccountValid(boolean accountValid)
	{
		this.accountValid = accountValid;
	}

	public Timestamp getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(Timestamp validFrom)
	{
		this.validFrom = validFrom;
	}


	public Timestamp getValidUntil()
	{
		return validUntil;
	}


	public void setValidUntil(Timestamp validUntil)
	{
		this.validUntil = validUntil;
	}
	
	
	/**
	 * A false accountValid always gives false. Otherwise each non-null bound is checked strictly
	 * against now, and a null bound is left open. For example, validFrom yesterday with validUntil
	 * null gives true, while a validUntil equal to the current instant gives false because after()
	 * is strict.
	 */
	public boolean isGroupValid()
	{
		Timestamp today = new Timestamp(System.currentTimeMillis()); 
		if (isAccountValid())
		{
			if ((this.getValidFrom() != null) && (this.getValidUntil() == null))					
			{
				if (this.getValidFrom().before(today))
				{
					return isAccountValid();
				}
				else
				{
					return false;
				}
			}
			else if ((this.getValidFrom() == null) && (this.getValidUntil() != null))
			{
				if (this.getValidUntil().after(today))
				{
					return isAccountValid();
				}
				else
				{
					return false;
				}
			}
			else 
			{
				if ((this.getValidFrom() != null) && (this.getValidUntil() != null))
				{
					if (this.getValidFrom().before(today) && this.getValidUntil().after(today))
					{
						return isAccountValid();
					}
					else
					{
						return false;
					}
				}
				else
				{
					return isAccountValid();
				}
			}					
		}
		else
		{
			return isAccountValid();
		}
}


	public Integer getCreatorId()
	{
		return creatorId;
	}


	public void setCreatorId(Integer creatorId)
	{
		this.creatorId = creatorId;
	}

	/**
	 * Each call queries through the serializer rather than caching. It returns null when no
	 * creator id is set, and any DBException reaches the caller.
	 */
	public UserInfo getCreator() throws DBException
	{
		if (this.getCreatorId() != null)
		{
			return  VKCUserSerializer.retrieveUserInfo(this.getCreatorId());
		}
		else
		{
			return null;
		}	
	}

	public Timestamp getCreated()
	{
		return created;
	}


	public void setCreated(Timestamp created)
	{
		this.created = created;
	}

	/**
	 * Returns an empty string when created is null, so views can show the result directly.
	 */
	public String getCreatedStr()
	{
		if (this.getCreated() != null)
		{
			return DateUtils.getDD_MM_YYYY(this.getCreated());
		}
		else
		{
			return "";
		}
	}
	
	
	public boolean isAdminPrivileges()
	{
		return adminPrivileges;
	}


	public void setAdminPrivileges(boolean adminPrivileges)
	{
		this.adminPrivileges = adminPrivileges;
	}


	/**
	 * Two GroupInfo's are equal if the groupId are equal.
	 * 
	 * @param other object to compare with
	 * @return true if groupId are equal, otherwise false.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other != null && other instanceof GroupInfo)
		{
			GroupInfo val = (GroupInfo) other;
			// A group without an id equals only itself, so two unsaved groups never count as
			// equal.
			if (this.getGroupId() == null)
			{
				return (this == val);
			}
			return (this.getGroupId().equals(val.getGroupId()));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Mirrors equals by using the identity hash while groupId is null. Changing groupId while the
	 * object is in a hash-based collection changes its hash.
	 */
	@Override
	public int hashCode()
	{
		if (this.getGroupId() == null)
		{
			return super.hashCode();
		}
		return this.getGroupId().hashCode();
	}

	public int getCountMembers()
	{
		return countMembers;
	}

	public void setCountMembers(int countMembers)
	{
		this.countMembers = countMembers;
	}


}
