package vkc.db.entities;

import java.io.Serializable;

/**
 * A single system parameter.
 * 
 */
public final class VKCSysParameter implements Serializable
{
	public static int STRING  = 0;
	public static int INTEGER = 1;
	public static int BOOLEAN = 2;
	
	private Integer sysParameterId = new Integer(-1);
	
	/**
	 * Context the parameter belongs to.
	 */
	private String context = null;
	
	private String contextKey = null;

	/**
	 * Name of the parameter
	 */
	private String name = null;
	
	private String nameKey  = null;

	/**
	 * Value of the parameter.
	 */
	private String valuestring = null;

	private String description = null;
	
	private String descrKey = null;
	
	/**
	 * Defines the sorting of title/description pairs with their editing fields
	 */
	private Integer sortRank = null;
	
	/**
	 * Flag on whether one is able to modify the parameter.
	 */
	private boolean readOnly = true;
	
	/**
	 * Flag on whether one can hide the parameter in the all configuration table.
	 */
	private Integer hide = null;
	
	/**
	 * Flag on whether the database column values should be allowed to hold <code>null</code>.
	 */
	private boolean allowNull = false;
	
	/**
	 * The data type of the system parameter. The value is either of
	 * <code>STRING</code>, <code>INTEGER</code> and <code>BOOLEAN</code> 
	 */
	private Integer datatype = null;
	
	public Integer getSysParameterId()
	{
		return this.sysParameterId;
	}

	/**
	 * @return Context the parameter belongs to
	 */
	public String getContext()
	{
		return context;
	}

	/**
	 * @return Name of the parameter
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return Value of the parameter.
	 */
	public String getValuestring()
	{
		return valuestring;
	}
	
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * @return Flag on whether one is able to modify the parameter.
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	/**
	 * @return Flag on whether one can hide the parameter in the all configuration table.
	 */
	public Integer getHide()
	{
		return this.hide;
	}
	
	/**
	 * @return Flag on whether <code>null</code> values are allowed
	 */
	public boolean getAllowNull()
	{
		return this.allowNull;
	}
	
	public void setSysParameterId(Integer id)
	{
		this.sysParameterId = id;
	}

	/**
	 * @param context Context the parameter belongs to
	 */
	public void setContext(String context)
	{
		this.context = context;
	}

	/**
	 * @param name Name of the parameter
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param valuestring Value of the parameter.
	 */
	public void setValuestring(String valuestring)
	{
		this.valuestring = valuestring;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @param readOnly Flag on whether one is able to modify the parameter.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
	
	/**
	 * @param hide Flag on whether one can hide the parameter in the all configuration table.
	 */
	public void setHide(Integer hide)
	{
		this.hide = hide;
	}
	
	public void setAllowNull(boolean allowNull)
	{
		this.allowNull = allowNull;
	}

	public Integer getDatatype()
	{
		return datatype;
	}
	
	public void setDatatype(Integer datatype)
	{
		this.datatype = datatype;
	}
	
	public boolean isBooleanType()
	{
		if (this.datatype.intValue() == BOOLEAN) return true;
		return false;
	}
	
	public boolean isStringType()
	{
		if (this.datatype.intValue() == STRING) return true;
		return false;
	}
	
	public boolean isIntegerType()
	{
		if (this.datatype.intValue() == INTEGER) return true;
		return false;
	}

	public String getContextKey()
	{
		return contextKey;
	}

	public String getDescrKey()
	{
		return descrKey;
	}

	public String getNameKey()
	{
		return nameKey;
	}

	public void setContextKey(String contextKey)
	{
		this.contextKey = contextKey;
	}

	public void setDescrKey(String descrKey)
	{
		this.descrKey = descrKey;
	}

	public void setNameKey(String nameKey)
	{
		this.nameKey = nameKey;
	}
	
	public final Integer getSortRank()
	{
		return sortRank;
	}
	
	public final void setSortRank(Integer sortRank)
	{
		this.sortRank = sortRank;
	}
}
