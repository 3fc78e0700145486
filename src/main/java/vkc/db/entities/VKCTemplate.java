package vkc.db.entities;

import java.io.Serializable;

/**
 * A layout template of the web interface, mapped by the data base table
 * <code>TEMPLATES</code>.
 */
public class VKCTemplate implements Serializable
{
	private Integer templateId = VKCEntity.ID_UNDEFINED;
	
	private String name = "";
	
	private String path = "";
	
	private String description = "";
	
	private String previewPicture = "";

	public Integer getTemplateId()
	{
		return templateId;
	}

	public void setTemplateId(Integer templateId)
	{
		this.templateId = templateId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPreviewPicture()
	{
		return previewPicture;
	}

	public void setPreviewPicture(String previewPicture)
	{
		this.previewPicture = previewPicture;
	}
}
