/*
 * Holds one license record: an ID, license texts keyed by Integer language ID, an optional
 * validity window, creation data, an active flag and an acceptance time. Callers fill it through
 * the setters and setLicense. isValid then combines the active flag with the window, checked
 * against the current clock. getCreator looks up the creator's UserInfo through VKCUserSerializer,
 * and equality rests on licenseId once both sides have one.
 */
package vkc.db.entities;

import java.sql.Timestamp;
import java.util.HashMap;

import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.view.bean.UserInfo;

public class VKCLicense {
	
	private Integer licenseId;
	/**
	 * Raw map from Integer language ID to license text; getLicense casts each value back to
	 * String, so only setLicense should write to it.
	 */
	private HashMap licenses = new HashMap();
	private Timestamp validFrom;
	private Timestamp validUntil;
	private Timestamp created;
	
	private Integer creatorId;

	private boolean active = false;

	private Timestamp accepted;
	
	public VKCLicense() { }
	
	public Timestamp getCreated() {
		return created;
	}
	public Integer getCreatorId() {
		return creatorId;
	}
	
	public Integer getLicenseId() {
		return licenseId;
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
	public void setLicenseId(Integer licenseId) {
		this.licenseId = licenseId;
	}
	public void setValidFrom(Timestamp validFrom) {
		this.validFrom = validFrom;
	}
	public void setValidUntil(Timestamp validUntil) {
		this.validUntil = validUntil;
	}
	
	/**
	 * A null languageId is dropped silently, but a null text is still stored, so getLicense
	 * returns null for that language while getSize still counts it.
	 */
	public final void setLicense(Integer languageId, String text) {
		if (languageId!=null)
			licenses.put(languageId, text);
	}
	
	public final String getLicense(Integer languageId) {
		return (String) licenses.get(languageId);
	}
	
	/**
	 * Boxes the primitive so the lookup matches keys stored as Integer; getLicense(3) and
	 * getLicense(Integer.valueOf(3)) find the same text.
	 */
	public final String getLicense(int languageId) {
		return (String) licenses.get(new Integer(languageId));
	}
	
	public final boolean isEmpty() {
		return licenses.isEmpty();
	}
	
	public final int getSize() {
		return licenses.keySet().size();
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final Timestamp getAccepted() {
		return accepted;
	}

	public final void setAccepted(Timestamp accepted) {
		this.accepted = accepted;
	}

	/**
	 * Any DBException from the lookup is swallowed and turned into null, so a null result may mean
	 * the lookup failed.
	 */
	public UserInfo getCreator() {
		try {
			return VKCUserSerializer.retrieveUserInfo(getCreatorId());
		} catch (DBException e) {
			return null;
		}
	}

	/** 
	 * Two licenses are equal, if they have the same ID. 
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof VKCLicense) {
			VKCLicense license = (VKCLicense) obj;
			// If either ID is still null, this falls back to Object identity, so two licenses
			// without IDs are equal only when they are the same instance.
			if (this.getLicenseId() != null && license.getLicenseId() != null)
				return this.getLicenseId().equals(license.getLicenseId());
			else
				return super.equals(obj);
		}
		else
			return false;
	}

	/**
	 * A license is valid, if
	 * 1) it is active
	 * 2) it is applicable at the current date (i.e. current_date between valid_from and valid_until)
	 */
	public boolean isValid() {
		// Both bounds are compared strictly. Example: with validFrom at 1000 ms and validUntil at
		// 5000 ms, a check at 3000 ms passes, while checks at 1000 ms or 5000 ms fail.
		Timestamp today = new Timestamp(System.currentTimeMillis());
		// Each branch that passes returns isActive(), which is true inside this block; with
		// neither bound set, an active license is valid.
		if (this.isActive()) {
			if (this.getValidFrom()!=null && this.getValidUntil()==null) {
				if (this.getValidFrom().before(today))
					return this.isActive();
				else 
					return false;
			}
			else if (this.getValidFrom()==null && this.getValidUntil()!=null) {
				if (this.getValidUntil().after(today))
					return this.isActive();
				else
					return false;
			}
			else if (this.getValidFrom()!=null && this.getValidUntil()!=null) {
				if (this.getValidFrom().before(today) && this.getValidUntil().after(today))				
					return this.isActive();
				else
					return false;
			}
			else
				return this.isActive();
		}
		else {
			// An inactive license is never valid, whatever its window.
			return this.isActive();
		}
	}
}
