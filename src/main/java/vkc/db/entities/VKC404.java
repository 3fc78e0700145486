/*
 * A serializable holder for one uptime and one downtime timestamp, each with a text description,
 * under an Integer id. The class itself does no database access; callers fill it through its
 * getters and setters.
 */
package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class VKC404 implements Serializable {
	
	/**
	 * Starts at -1 until setVkc404Id assigns a value.
	 */
	private Integer vkc404Id = new Integer(-1);
	/**
	 * These fields start as null until set, so callers should check before use.
	 */
	private Timestamp uptime;
	private Timestamp downtime;
	private String uptimeDescription;
	private String downtimeDescription;
	
	
	public VKC404() {		
	}

	public Timestamp getDowntime() {
		return downtime;
	}


	public void setDowntime(Timestamp downtime) {
		this.downtime = downtime;
	}


	public String getDowntimeDescription() {
		return downtimeDescription;
	}


	public void setDowntimeDescription(String downtimeDescription) {
		this.downtimeDescription = downtimeDescription;
	}


	public Timestamp getUptime() {
		return uptime;
	}


	public void setUptime(Timestamp uptime) {
		this.uptime = uptime;
	}


	public String getUptimeDescription() {
		return uptimeDescription;
	}


	public void setUptimeDescription(String uptimeDescription) {
		this.uptimeDescription = uptimeDescription;
	}


	/**
	 * @return Returns the vkc404Id.
	 */
	public Integer getVkc404Id() {
		return vkc404Id;
	}


	/**
	 * @param vkc404Id The vkc404Id to set.
	 */
	public void setVkc404Id(Integer vkc404Id) {
		this.vkc404Id = vkc404Id;
	}

}
