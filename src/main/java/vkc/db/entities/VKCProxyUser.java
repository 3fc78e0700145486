/*
 * Records one proxy assignment linking a user ID to a proxy user ID, with a description, an
 * optional validity window and creation data. Besides plain accessors, it offers display labels
 * that format each bound through DateUtils.getDD_MM_YYYY.
 */
package vkc.db.entities;

import java.sql.Timestamp;
import java.util.Date;

import vkc.util.DateUtils;

public class VKCProxyUser {

	private Integer proxyId;
	private Integer userId;
	private Integer proxyUserId;
	private String description;
	private Timestamp validFrom;
	private Timestamp validUntil;
	private Timestamp created;
	private Integer creatorId;
	
	public VKCProxyUser() {
		
	}

	public Timestamp getCreated() {
		return created;
	}

	public Integer getCreatorId() {
		return creatorId;
	}

	public String getDescription() {
		return description;
	}

	public Integer getProxyId() {
		return proxyId;
	}

	public Integer getProxyUserId() {
		return proxyUserId;
	}

	public Integer getUserId() {
		return userId;
	}

	public Timestamp getValidFrom() {
		return validFrom;
	}

	public Timestamp getValidUntil() {
		return validUntil;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public void setCreatorId(Integer creatorId) {
		this.creatorId = creatorId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProxyId(Integer proxyId) {
		this.proxyId = proxyId;
	}

	public void setProxyUserId(Integer proxyUserId) {
		this.proxyUserId = proxyUserId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setValidFrom(Timestamp validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidUntil(Timestamp validUntil) {
		this.validUntil = validUntil;
	}
	/**
	 * Returns an empty string instead of null when no start is set, so the label can be shown
	 * directly. The Timestamp becomes a java.util.Date through its millisecond time before
	 * formatting.
	 */
	public String getValidFromLabel() {
		if (validFrom != null) {
			return DateUtils.getDD_MM_YYYY(new Date(validFrom.getTime()));
		}
		else
			return "";
	}
	/**
	 * Follows the same rule for the end of the window: an empty string when validUntil is null.
	 */
	public String getValidUntilLabel() {
		if (validUntil != null) {
			return DateUtils.getDD_MM_YYYY(new Date(validUntil.getTime()));
		}
		else
			return "";
		
	}
	
}
