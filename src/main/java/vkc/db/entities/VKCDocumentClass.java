/*
 * Holds a document class: its numeric id, the keys for its name and description, and a flag. The
 * key setters and the three-argument constructor pass keys through StringUtils.normalize, but the
 * two-argument constructor stores nameKey unchanged.
 */
package vkc.db.entities;

import java.io.Serializable;

import vkc.util.StringUtils;

public class VKCDocumentClass implements Serializable {
	
	private Integer docClassId = new Integer(0);
	
	private String nameKey = "";
	private String descriptionKey = "";

	private Integer flag = new Integer(0);
	
	public VKCDocumentClass() {
	}
	
	public VKCDocumentClass(Integer docClassId, String nameKey) {
		this.docClassId = docClassId;
		this.nameKey = nameKey;
	}

	public VKCDocumentClass(Integer docClassId, String nameKey, String descriptionKey) {
		this.docClassId = docClassId;
		this.nameKey = StringUtils.normalize(nameKey);
		this.descriptionKey = StringUtils.normalize(descriptionKey);
	}
	
	public Integer getDocClassId() {
		return docClassId;
	}
	
	public void setDocClassId(Integer docClassId) {
		this.docClassId = docClassId;
	}
	
	public String getDescriptionKey() {
		return descriptionKey;
	}

	public void setDescriptionKey(String descriptionKey) {
		this.descriptionKey = StringUtils.normalize(descriptionKey);
	}
	
	public String getNameKey() {
		return nameKey;
	}
	
	public void setNameKey(String value) {
		this.nameKey = StringUtils.normalize(value);
	}
	
	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	
	/**
	 * Returns an empty string; no icon path is derived from the class.
	 */
	public String getClassIcon() {
		String imgPath = "";

		return imgPath;
	}

}
