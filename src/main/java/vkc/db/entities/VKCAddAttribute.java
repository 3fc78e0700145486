package vkc.db.entities;

import java.io.Serializable;

/**
 * An additional attribute of categories or documents, mapped by the data
 * base tables <code>ADDCATATTRS</code> and <code>ADDDOCATTRS</code>; the
 * value of an attribute for a single entity is kept in
 * <code>valuestring</code>.
 */
public class VKCAddAttribute implements Serializable
{
	private Integer attrId = VKCEntity.ID_UNDEFINED;
	
	private String name = "";
	
	private String description = "";
	
	private String defaultValue = "";
	
	private String valuestring = "";
	
	/** 1 if the attribute may be left empty, otherwise 0 or null */
	private Integer allowNull = new Integer(1);

	public Integer getAttrId()
	{
		return attrId;
	}

	public void setAttrId(Integer attrId)
	{
		this.attrId = attrId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getValuestring()
	{
		return valuestring;
	}

	public void setValuestring(String valuestring)
	{
		this.valuestring = valuestring;
	}

	public Integer getAllowNull()
	{
		return allowNull;
	}

	public void setAllowNull(Integer allowNull)
	{
		this.allowNull = allowNull;
	}
}
