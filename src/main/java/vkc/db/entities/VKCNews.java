/*
 * Holds a news entry: headline, text, info URL, an optional validity window, creation time, the
 * creator's ID and name parts, and a note ID. Only isValid has logic: it checks the current clock
 * against whichever bounds are set. All other members just store and return values.
 */
package vkc.db.entities;

import java.sql.Timestamp;

public class VKCNews {
	
	private Integer newsId;
	private String headline;
	private String newsText;
	private String infoUrl;
	private Timestamp validFrom;
	private Timestamp validUntil;
	private Timestamp created;
	
	private Integer creatorId;
	/**
	 * The creator's name fields are stored next to creatorId, not derived from it here, so they
	 * must be set separately.
	 */
	private String creatorName;
	private String creatorFirstname;
	private String creatorLastname;
	
	private Integer noteId;
	
	public VKCNews() {
	}
	
	public Timestamp getCreated() {
		return created;
	}
	public Integer getCreatorId() {
		return creatorId;
	}
	public String getNewsText() {
		return newsText;
	}
	public String getInfoUrl() {
		return infoUrl;
	}
	public Integer getNewsId() {
		return newsId;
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
	public void setNewsText(String newsText) {
		this.newsText = newsText;
	}
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}
	public void setValidFrom(Timestamp validFrom) {
		this.validFrom = validFrom;
	}
	public void setValidUntil(Timestamp validUntil) {
		this.validUntil = validUntil;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * @return the creatorFirstname
	 */
	public String getCreatorFirstname() {
		return creatorFirstname;
	}

	/**
	 * @return the creatorLastname
	 */
	public String getCreatorLastname() {
		return creatorLastname;
	}

	/**
	 * @return the creatorName
	 */
	public String getCreatorName() {
		return creatorName;
	}

	/**
	 * @param creatorFirstname the creatorFirstname to set
	 */
	public void setCreatorFirstname(String creatorFirstname) {
		this.creatorFirstname = creatorFirstname;
	}

	/**
	 * @param creatorLastname the creatorLastname to set
	 */
	public void setCreatorLastname(String creatorLastname) {
		this.creatorLastname = creatorLastname;
	}

	/**
	 * @param creatorName the creatorName to set
	 */
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	/**
	 * An entry with no bounds is always valid; otherwise each bound that is set must hold
	 * strictly. Example: validFrom 1000 ms and validUntil 5000 ms give true at 3000 ms, and false
	 * at 1000 ms and at 5000 ms.
	 */
	public boolean isValid() {
		if (validFrom==null && validUntil==null)
			return true;

		// Read once so that both bounds are compared against the same instant.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (validFrom!=null && validUntil!=null) {
			if (now.after(validFrom) && now.before(validUntil)) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (validFrom!=null && validUntil==null) {
			// With only a start set, the entry stays valid for any time after it.
			if (now.after(validFrom))
				return true;
			else
				return false;
		}
		else if (validFrom==null && validUntil!=null) {
			// With only an end set, the entry is valid for any time before it.
			if (now.before(validUntil))
				return true;
			else
				return false;
		}
		else {
			return false;
		}
	}

	/**
	 * @return the noteId
	 */
	public Integer getNoteId() {
		return noteId;
	}

	/**
	 * @param noteId the noteId to set
	 */
	public void setNoteId(Integer noteId) {
		this.noteId = noteId;
	}
}
