package vkc.view.bean;

import java.io.Serializable;

/**
 * Summary of a project (a category of the project tree) as shown in the
 * project tabs: id, name, description, status, flag, creator and
 * creation date.
 */
public class ProjectInfo implements Serializable {

	private Integer id = null;
	private Integer projectstatus = null;
	private Integer projectflag = null;

	private String name = "";
	private String description = "";
	private String creator = "";
	private String created = "";

	public ProjectInfo() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getProjectstatus() {
		return projectstatus;
	}

	public void setProjectstatus(Integer projectstatus) {
		this.projectstatus = projectstatus;
	}

	public Integer getProjectflag() {
		return projectflag;
	}

	public void setProjectflag(Integer projectflag) {
		this.projectflag = projectflag;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
