/*
 * Carries a template id and its description for display; the id starts as null and the description
 * as an empty string.
 */
package vkc.view.bean;

public class ProjectTemplateInfo {
	private Integer templateId = null;
	private String description = "";
	

	public String getDescription() {
		return description;
	}

	public Integer getTemplateId() {
		return templateId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}
	
}
