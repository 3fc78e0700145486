/*
 * Holds one document status value with its description key and remark, both normalized when set.
 */
package vkc.db.entities;

import vkc.util.StringUtils;

public class VKCDocumentStatus {
	
	private Integer status = new Integer(0);

	private String descriptionKey = null;

	private String remark = null;

	public VKCDocumentStatus() {
	}

	public String getDescriptionKey() {
		return descriptionKey;
	}

	public void setDescriptionKey(String descriptionKey) {
		this.descriptionKey = StringUtils.normalize(descriptionKey);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = StringUtils.normalize(remark);
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer value) {
		status = value;
	}
	
	/**
	 * Returns an empty string; no icon is derived from the status.
	 */
	public String getStatusIcon() {
		String imgPath = "";
		return imgPath;
	}

}
