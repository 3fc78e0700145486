/*
 * Represents one stored document with its metadata, version chain and display helpers. Plain
 * fields hold the row data. Several getters fill their value from the serializers on first call
 * and cache it (category, accessor, changer and publisher names), so the first call may hit the
 * database and later calls reuse the result. Versions form a chain linked backwards through
 * preDocId: getAllVersions walks it, and the top, successor and first lookups resolve through
 * VKCDocumentSerializer. Icons, links and permissions are derived from the flag, document type,
 * category and ids, content is read from the shared archive by archiveId, and equality and hashing
 * rest only on documentId.
 */
package vkc.db.entities;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.server.archive.DataStoreException;
import vkc.util.CategoryUtils;
import vkc.util.HttpUtils;
import vkc.util.ObjectCloner;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;
import vkc.view.form.SysLinkForm;

public class VKCDocument extends VKCEntity implements Serializable {

	/**
	 * Values for status; STATUS_CREATED is what a new instance starts with.
	 */
	public final static Integer STATUS_DELETED = new Integer(4);

	public final static Integer STATUS_CREATED = new Integer(0);

	/**
	 * Values for flag; hasExpired and the icon methods compare against these with equals, so they
	 * match by value, not by identity.
	 */
	public final static Integer FLAG_PUBLISHED = new Integer(0);

	public final static Integer FLAG_EXPIRED = new Integer(1);

	public final static Integer FLAG_DELETED = new Integer(2);

	public final static Integer FLAG_TOBEPUBLISHED = new Integer(3);

	/**
	 * Used to specify whether a document has to be CUT OUT from the
	 * database, <code>true</code>=CUT OUT, <code>false</code>=CUT IN.
	 */
	private boolean cutOut = false;

	private int ranking = 1;

	/**
	 * Key for the cached category, the category path, permission checks, links and the trash test;
	 * when it is null, hasPermission returns false and the link getters return "".
	 */
	private Integer categoryId;

	private String archiveId;

	private String authorName = "";

	private String name;

	private String title = "";

	private Collection additionalDocumentFormats = new ArrayList();

	private Date creationDate = null;

	private Integer docTypeId = new Integer(0);

	private Integer docClassId = new Integer(0);

	/**
	 * setDocumentClass keeps this object and docClassId in step, while setDocClassId alone changes
	 * only the id and leaves this object as it was.
	 */
	private VKCDocumentClass documentClass = new VKCDocumentClass();

	/**
	 * Kept in step with docTypeId by setDocumentType; setDocTypeId alone changes only the id, and
	 * the type tests and icons still read this object.
	 */
	private VKCDocumentType documentType = new VKCDocumentType();

	private Date expires = null;

	private String description;

	private String summary;

	/**
	 * Null until set; getFormattedDocSize hands it to VKCStringUtils.formatBytes as is.
	 */
	private Long docSize = null;

	private Integer accessCount = new Integer(0);

	private Date lastAccessed;

	/**
	 * User ids start at 1 until set, and the name getters look users up by these ids.
	 */
	private Integer lastAccessorId = new Integer(1);

	/**
	 * Name caches stay null until the matching getter runs; "" means a lookup ran and found no
	 * user.
	 */
	private String lastAccessorName = null;

	private Date lastChanged;

	private Integer lastChangerId = new Integer(1);

	private String lastChangerName = null;

	/**
	 * Starts at the moment the instance is built, so a new document counts as published now unless
	 * a date is set.
	 */
	private Date published = new Date(System.currentTimeMillis());

	private Integer publisherId = new Integer(1);

	private String publisherName = null;

	private Integer versionNo = new Integer(1);

	private Integer versionLow = new Integer(0);

	private Integer versionHigh = new Integer(1);

	private Integer zipped = null;

	private Integer langPackId = new Integer(0);

	private Integer lockUserId = null;

	/**
	 * References to previous document versions
	 */
	private Integer preDocId = null;

	/**
	 * Publication state flag (published, expired, deleted, to be published).
	 */
	private Integer flag = FLAG_PUBLISHED;

	private Integer status = STATUS_CREATED;

	/**
	 * -1 marks a document with no stored id yet; while it holds, the link getters return "".
	 */
	private Integer documentId = new Integer(-1);

	/**
	 * Cache filled by getCategory on first use; setCategoryId does not clear it.
	 */
	private VKCCategory category = null;

	private Integer aclId = new Integer(1);

	private String versionDescr = "";

	public VKCDocument() {
	}

	public java.lang.Integer getDocumentId() {
		return documentId;
	}

	public void setDocumentId(java.lang.Integer value) {
		documentId = value;
	}

	public void setCategoryId(java.lang.Integer value) {
		categoryId = value;
	}

	public java.lang.Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * Loads the category by categoryId on the first call and keeps it, so a later setCategoryId is
	 * not reflected in what this returns.
	 */
	public VKCCategory getCategory() throws DBException {
		if (category == null) {
			category = VKCCategorySerializer.retrieveCategory(getCategoryId());
		}
		return category;
	}

	public void setArchiveId(java.lang.String value) {
		archiveId = value;
	}

	public java.lang.String getArchiveId() {
		return archiveId;
	}

	public void setAuthorName(java.lang.String value) {
		authorName = value;
	}

	/**
	 * When authorName is null or empty, falls back to the author representation stored for
	 * publisherId. This fallback is not cached and runs again on every call, and any exception
	 * turns into "".
	 */
	public java.lang.String getAuthorName() {
		if (StringUtils.isEmpty(authorName)) {
			try {
				return VKCUserSerializer.retrieveAuthorRepresentation(getPublisherId());
			} catch (Exception e) {
				return "";
			}
		}
		return authorName;
	}

	public void setVersionNo(java.lang.Integer value) {
		versionNo = value;
	}

	public java.lang.Integer getVersionNo() {
		return versionNo;
	}

	public void setVersionLow(java.lang.Integer value) {
		versionLow = value;
	}

	public java.lang.Integer getVersionLow() {
		return versionLow;
	}

	public void setVersionHigh(java.lang.Integer value) {
		versionHigh = value;
	}

	public java.lang.Integer getVersionHigh() {
		return versionHigh;
	}

	public void setStatus(java.lang.Integer value) {
		status = value;
	}

	public java.lang.Integer getStatus() {
		return status;
	}

	public void setFlag(java.lang.Integer value) {
		flag = value;
	}

	public java.lang.Integer getFlag() {
		return flag;
	}

	public java.lang.String getName() {
		return name;
	}

	public void setName(java.lang.String value) {
		name = value;
	}

	public java.lang.String getTitle() {
		return title;
	}

	public void setTitle(java.lang.String value) {
		// Normalized on the way in, so getTitle, isTitleEmpty and getHeader all see the normalized
		// form.
		title = StringUtils.normalize(value);
	}

	public java.lang.Integer getAclId() {
		return aclId;
	}

	public void setAclId(java.lang.Integer value) {
		aclId = value;
	}

	public void setPublisherId(java.lang.Integer value) {
		publisherId = value;
	}

	public java.lang.Integer getPublisherId() {
		return publisherId;
	}

	/**
	 * The first call looks up the user by lastAccessorId and caches the last-name label, or ""
	 * when no user exists. A DBException returns "" without caching, so the next call tries again.
	 * The changer and publisher getters below follow the same pattern.
	 */
	public String getLastAccessorName() {
		try {
			if (lastAccessorName == null) {
				UserInfo ui = VKCUserSerializer.retrieveUserInfo(getLastAccessorId());
				if (ui != null) {
					lastAccessorName = ui.getLastnameLabel();
				} else {
					lastAccessorName = "";
				}
			}
			return lastAccessorName;
		} catch (DBException ex) {
			return "";
		}
	}

	public String getLastChangerName() {
		try {
			if (lastChangerName == null) {
				UserInfo ui = VKCUserSerializer.retrieveUserInfo(getLastChangerId());
				if (ui != null) {
					lastChangerName = ui.getLastnameLabel();
				} else {
					lastChangerName = "";
				}
			}
			return lastChangerName;
		} catch (DBException ex) {
			return "";
		}
	}

	public String getPublisherName() {
		try {
			if (publisherName == null) {
				UserInfo ui = VKCUserSerializer.retrieveUserInfo(getPublisherId());
				if (ui != null) {
					publisherName = ui.getLastnameLabel();
				} else {
					publisherName = "";
				}
			}
			return publisherName;
		} catch (DBException ex) {
			return "";
		}
	}

	public VKCDocumentClass getDocumentClass() {
		return documentClass;
	}

	/**
	 * Copies the class's id into docClassId so the two cannot disagree; the argument must not be
	 * null, since its id is read here.
	 */
	public void setDocumentClass(VKCDocumentClass docClass) {
		this.documentClass = docClass;
		this.docClassId = docClass.getDocClassId();
	}

	public VKCDocumentType getDocumentType() {
		return documentType;
	}

	public void setDocumentType(VKCDocumentType docType) {
		this.documentType = docType;
		this.docTypeId = docType.getDocTypeId();
	}

	public java.lang.Integer getLastAccessorId() {
		return lastAccessorId;
	}

	public void setLastAccessorId(java.lang.Integer value) {
		lastAccessorId = value;
	}

	public java.util.Date getExpires() {
		return expires;
	}

	public void setExpires(java.util.Date value) {
		expires = value;
	}

	public java.util.Date getPublished() {
		return published;
	}

	public void setPublished(java.util.Date value) {
		this.published = value;
	}

	public java.lang.Integer getLastChangerId() {
		return lastChangerId;
	}

	public void setLastChangerId(java.lang.Integer value) {
		lastChangerId = value;
	}

	public java.util.Date getLastChanged() {
		return lastChanged;
	}

	public void setLastChanged(java.util.Date value) {
		this.lastChanged = value;
	}

	public java.util.Date getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(java.util.Date value) {
		this.lastAccessed = value;
	}

	public java.lang.String getDescription() {
		return description;
	}

	/**
	 * Returns the description after VKCStringUtils.filterUnicodeChars; the stored description is
	 * left unchanged.
	 */
	public java.lang.String getNl2BrDescription() {
		return VKCStringUtils.filterUnicodeChars(getDescription());
	}

	public void setDescription(java.lang.String description) {
		this.description = description;
	}

	public void setDocSize(java.lang.Long value) {
		docSize = value;
	}

	public java.lang.Long getDocSize() {
		return docSize;
	}

	public java.lang.String getFormattedDocSize(String languageId) {
		return VKCStringUtils.formatBytes(getDocSize(), languageId);
	}

	/**
	 * @return Returns the summary.
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary The summary to set.
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public java.lang.Integer getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(java.lang.Integer value) {
		accessCount = value;
	}

	public java.io.InputStream getInputStream() throws DataStoreException {
		// Reads the content from the shared archive keyed by archiveId; archiveId must be set,
		// since toString is called on it.
		return WebShare.archive.getInputStream(getArchiveId().toString());
	}

	/**
	 * Returns a Collection of all document versions. The Collection
	 * includes "this".
	 */
	public Collection getAllVersions() throws DBException {
		// Example: document 30 with preDocId 20, whose preDocId is 10, whose preDocId is null,
		// gives [30, 20, 10]. This document comes first, then each predecessor from newest to
		// oldest, with one database read per step.
		Collection allVersions = new ArrayList();
		allVersions.add(this); // reference to itself
		// if no predecessor exists nothing to do
		if (getPreDocId() != null) {
			Integer currentPreDocId = getPreDocId();
			while (currentPreDocId != null) {
				VKCDocument preDoc = VKCDocumentSerializer.retrieveDocument(currentPreDocId);
				allVersions.add(preDoc);
				currentPreDocId = preDoc.getPreDocId(); // the predecessor of the predecessor
			}
			return allVersions;
		} else {
			return allVersions;
		}
	}

	/**
	 * Returns the id of the top version document if any exists.
	 * "This" included in the version list!
	 */
	public Integer getTopVersionDocumentId() throws DBException {
		// isTopVersion already asks the serializer for the top id; when this document is not the
		// top, a second query fetches that id.
		if (!isTopVersion()) {
			return VKCDocumentSerializer.getTopVersionDocId(getDocumentId());
		}
		return getDocumentId(); // this-document is the TOP-VERSION

	}

	/**
	 * Returns the id of the predecessor version document if any
	 * exists. The result can be compared to "this"!.
	 */
	public Integer getPredecessorVersionDocumentId() {
		return getPreDocId();
	}

	/**
	 * Returns the id of the successive version document if any
	 * exists. "This" is not included in the version list!
	 */
	public Integer getSuccessorVersionDocumentId() throws DBException {
		// only if its not the top document there will be a successor!!
		if (!isTopVersion()) {
			// Null for the top version; otherwise the serializer resolves the next version from
			// this id.
			return VKCDocumentSerializer.getSuccessorVersionDocId(getDocumentId());
		}
		return null;
	}

	/**
	 * Returns the id of the first version document if any
	 * exists. The result can be compared to "this"!
	 */
	public Integer getFirstVersionDocumentId() throws DBException {
		if (!isFirstVersion()) {
			// Queries only when preDocId points to an earlier version; a null or zero preDocId
			// means this document starts the chain, so its own id is returned.
			return VKCDocumentSerializer.getFirstVersionDocId(getDocumentId());
		}
		return getDocumentId(); // document is the FIRST VERSION (means only 1!)
	}

	/**
	 * Returns true if the document id is the id of the top version document.
	 */
	public boolean isTopVersion() throws DBException {
		// Compares this id with the top id the serializer reports for it; equals compares Integer
		// values.
		if (getDocumentId().equals(VKCDocumentSerializer.getTopVersionDocId(getDocumentId()))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the actual document instance is the first
	 * version document. Caution: In this case NO LINKED SET of
	 * versions can be found!
	 */
	public boolean isFirstVersion() {
		// Both null and 0 count as having no predecessor.
		if (getPreDocId() == null || getPreDocId().intValue() == 0) {
			return true;
		}
		return false;
	}

	public String toString() {
		return getName() + ", " + getPublished() + ", PublisherId=" + getPublisherId();
	}

	public Integer getDocTypeId() {
		return docTypeId;
	}

	public void setDocTypeId(Integer docTypeId) {
		this.docTypeId = docTypeId;
	}

	public Integer getDocClassId() {
		return docClassId;
	}

	public void setDocClassId(Integer docClassId) {
		this.docClassId = docClassId;
	}

	public void debug() {
		System.out.println("documentId=" + getDocumentId());
		System.out.println("archiveId=" + getArchiveId());
		System.out.println("publisherId=" + getPublisherId());
		System.out.println("docTypeId=" + getDocTypeId());
		System.out.println("published=" + getPublished());
		System.out.println("expires=" + getExpires());
	}

	public java.lang.Integer getPreDocId() {
		return preDocId;
	}

	public void setPreDocId(Integer preDocId) {
		this.preDocId = preDocId;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	/**
	 * Returns the live collection, so additions through addAdditionalDocumentFormat or by callers
	 * all show here; the setter replaces it outright.
	 */
	public Collection getAdditionalDocumentFormats() {
		return this.additionalDocumentFormats;
	}

	public boolean addAdditionalDocumentFormat(VKCAdditionalDocumentFormat adf) {
		return this.additionalDocumentFormats.add(adf);
	}

	public void setAdditionalDocumentFormats(Collection additionalDocumentFormats) {
		this.additionalDocumentFormats = additionalDocumentFormats;
	}

	public VKCCategoryAbsPath getCategoryPath() throws DBException {
		// Takes a connection from WebShare.database for this one lookup and passes it to
		// DBHelper.close in finally, even when the lookup throws; callers that already hold a
		// connection use the overload, which leaves it open.
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return getCategoryPath(conn);
		}//try
		finally {
			DBHelper.close(conn);
		}//finally
	}//getCategoryPath

	public VKCCategoryAbsPath getCategoryPath(Connection conn) throws DBException {
		return VKCCategorySerializer.getCategoryAbsPath(getCategoryId(), conn);
	}//getCategoryPath

	public boolean hasExpired() {
		// An expiry date is required: with expires null the result is false even if flag is
		// FLAG_EXPIRED. Otherwise FLAG_EXPIRED decides at once, and only then is the date compared
		// with the current time, so a past date means expired.
		if (getExpires() == null) {
			return false;
		} else if (FLAG_EXPIRED.equals(getFlag())) {
			return true;
		} else {
			return getExpires().before(new Date(System.currentTimeMillis()));
		}
	}

	/**
	 * Special implementation to assure that equals-Method of superclass
	 * is overriden.
	 */
	public boolean equals(Object rhs) {
		// Equal only when both carry the same documentId. A null id equals nothing, not even the
		// same instance, while unsaved documents that still hold the default id -1 compare equal
		// to each other.
		if (!(rhs instanceof VKCDocument)) {
			return false;
		} else if (getDocumentId() == null) {
			return false;
		} else {
			return getDocumentId().equals(((VKCDocument) rhs).getDocumentId());
		}
	}

	/**
	 * Special implementation to assure that hashCode-Method of superclass
	 * (or Object) is overriden.
	 */
	public int hashCode() {
		// Agrees with equals: the hash comes from documentId, and a null id hashes like -1.
		if (getDocumentId() == null) {
			return new Integer(-1).hashCode();
		} else {
			return getDocumentId().hashCode();
		}
	}

	public void setZipped(Integer zipped) {
		this.zipped = zipped;
	}

	public Integer getZipped() {
		return zipped;
	}

	public void setLangPackId(Integer langPackId) {
		this.langPackId = langPackId;
	}

	public Integer getLangPackId() {
		return langPackId;
	}

	public Integer getLockUserId() {
		return lockUserId;
	}

	public void setLockUserId(Integer lockUserId) {
		this.lockUserId = lockUserId;
	}

	public boolean getCutOut() {
		return this.cutOut;
	}

	public void setCutOut(boolean cutOut) {
		this.cutOut = cutOut;
	}

	public java.lang.String getVersionDescr() {
		return versionDescr;
	}

	public void setVersionDescr(java.lang.String versionDescr) {
		this.versionDescr = versionDescr;
	}

	/**
	 * Clones this object (copy) and all dependent objects (deep copy)
	 * by serialization and deserialization.
	 */
	public VKCDocument cloneDocument() throws Exception {
		VKCDocument doc = (VKCDocument) ObjectCloner.deepCopy(this);
		return doc;
	}

	/**
	 * Returns <code>true</code> if current document is of type LINK.
	 */
	public final boolean isLink() {
		// The type tests read the document type's extension, so isFile is true for every extension
		// other than LINK and NOTE, including a null extension.
		return "LINK".equals(getDocumentType().getExtension());
	}

	/**
	 * Returns <code>true</code> if current document is of type NOTE.
	 */
	public final boolean isNote() {
		return "NOTE".equals(getDocumentType().getExtension());
	}

	/**
	 * Returns <code>true</code> if current document is of type FILE.
	 */
	public final boolean isFile() {
		if (!isNote() && !isLink()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns <code>true</code> if document title is empty.
	 */
	public boolean isTitleEmpty() {
		return StringUtils.isEmpty(getTitle());
	}

	/**
	 * Maps the numeric status to its status object through the serializer.
	 */
	public VKCDocumentStatus getDocumentStatus() {
		return VKCDocumentStatusSerializer.getDocumentStatus(getStatus());
	}

	/**
	 * Returns title if not null and not empty, else full filename of document.
	 */
	public String getHeader() {
		// The title counts as empty by StringUtils.isEmpty, and then the name stands in.
		if (isTitleEmpty()) {
			return getName();
		}
		return getTitle();
	}

	public boolean isEditable() {
		// A null document type counts as not editable.
		if (getDocumentType() != null && getDocumentType().isEditable()) {
			return true;
		} else {
			return false;
		}
	}

	public String getDocumentIcon() throws NumberFormatException, DBException {
		String imgPath = null;
		// The to-be-published flag takes precedence. When the system parameter
		// DOCUMENT/EnableMultiIcon parses to non-zero and a type is present, the path is built
		// from the type: image path "/gfx/pdf", a predecessor id of 12 and icon extension "gif"
		// give "/gfx/pdf_version.gif". Otherwise one of two generic images is chosen by whether
		// preDocId is above zero. A non-numeric parameter value throws NumberFormatException.
		if (VKCDocument.FLAG_TOBEPUBLISHED.equals(getFlag())) {
			imgPath = "/gfx/document-tobepublished.gif";
		} else if (Integer.parseInt(VKCSysParameterSerializer.retrieveValue("DOCUMENT", "EnableMultiIcon", "0")) != 0 && getDocumentType() != null) {
			imgPath = getDocumentType().getImgPath();
			if (getPreDocId() != null && getPreDocId().intValue() > 0) {
				imgPath += "_version";
			}
			imgPath += ".";
			imgPath += getDocumentType().getIconExtension();
		} else {
			if (getPreDocId() != null && getPreDocId().intValue() > 0) {
				imgPath = "/gfx/documents.gif";
			} else {
				imgPath = "/gfx/document.gif";
			}
		}
		return imgPath;
	}

	public String getDocumentIconShaded() throws NumberFormatException, DBException {
		String imgPath = null;
		if (VKCDocument.FLAG_TOBEPUBLISHED.equals(getFlag())) {
			// Same decision as getDocumentIcon, with "_shaded" after the optional "_version", so
			// "/gfx/pdf" with a predecessor gives "/gfx/pdf_version_shaded.gif".
			imgPath = "/gfx/document-tobepublished-shaded.gif";
		} else if (Integer.parseInt(VKCSysParameterSerializer.retrieveValue("DOCUMENT", "EnableMultiIcon", "0")) != 0 && getDocumentType() != null) {
			imgPath = getDocumentType().getImgPath();
			if (getPreDocId() != null && getPreDocId().intValue() > 0) {
				imgPath += "_version";
			}
			imgPath += "_shaded";
			imgPath += ".";
			imgPath += getDocumentType().getIconExtension();
		} else {
			if (getPreDocId() != null && getPreDocId().intValue() > 0) {
				imgPath = "/gfx/documents-shaded.gif";
			} else {
				imgPath = "/gfx/document-shaded.gif";
			}
		}
		return imgPath;
	}

	public String getVirtualDocumentIcon() throws NumberFormatException, DBException {
		String imgPath = null;
		if (VKCDocument.FLAG_TOBEPUBLISHED.equals(getFlag())) {
			imgPath = "/gfx/document-tobepublished.gif";
		} else if (Integer.parseInt(VKCSysParameterSerializer.retrieveValue("DOCUMENT", "EnableMultiIcon", "0")) != 0 && getDocumentType() != null) {
			// Same decision again, with "_virtual" before the optional "_version", so "/gfx/pdf"
			// with a predecessor gives "/gfx/pdf_virtual_version.gif".
			imgPath = getDocumentType().getImgPath() + "_" + "virtual";
			if (getPreDocId() != null && getPreDocId().intValue() > 0) {
				imgPath += "_version";
			}
			imgPath += ".";
			imgPath += getDocumentType().getIconExtension();
		} else {
			if (getPreDocId() != null && getPreDocId().intValue() > 0) {
				imgPath = "/gfx/documents-virtual.gif";
			} else {
				imgPath = "/gfx/document-virtual.gif";
			}
		}
		return imgPath;
	}

	public HashMap getEditLinkParams() {
		// Each params method returns a new map whose keys are request parameter names for the
		// matching link.
		HashMap h = new HashMap();
		h.put("documentId", getDocumentId());
		h.put("docType", getDocumentType().getExtension());
		h.put("init", "true");
		return h;
	}

	public HashMap getNewVersionLinkParams() {
		HashMap h = new HashMap();
		// The current document becomes the predecessor of the version to be created, which is how
		// the preDocId chain grows.
		h.put("newDocumentPreDocId", getDocumentId());
		h.put("categoryId", categoryId);
		return h;
	}

	public HashMap getDeleteLinkParams() {
		HashMap h = new HashMap();
		h.put("action.delete.document", "true");
		h.put("categoryId", getCategoryId());
		h.put("documentId", getDocumentId());
		return h;
	}

	public HashMap getRegisterLinkParams() {
		HashMap h = new HashMap();
		h.put("action.register.document", "true");
		h.put("categoryId", getCategoryId());
		h.put("documentId", getDocumentId());
		return h;
	}

	public HashMap getSearchRelatedLinkParams() {
		HashMap h = new HashMap();
		h.put("categoryId", getCategoryId());
		h.put("documentId", getDocumentId());
		return h;
	}

	public String getDocumentLink() {
		// Only a stored document with a category gets a link: id 42 in category 5 gives
		// "/showCategory.do?categoryId=5&anchor=doc42", and anything else gives "". The sys link
		// getters below use the same guard and delegate to SysLinkForm.
		if (getDocumentId().intValue() != -1 && getCategoryId() != null) {
			return "/showCategory.do?categoryId=" + getCategoryId() + "&anchor=doc" + getDocumentId();

		} else {
			return "";
		}
	}

	public String getDocumentSysLink() {
		if (getDocumentId().intValue() != -1 && getCategoryId() != null) {
			return SysLinkForm.getDocumentSysLink(getDocumentId(), null);

		} else {
			return "";
		}
	}

	public String getDocumentSysLinkNoSlash() {
		if (getDocumentId().intValue() != -1 && getCategoryId() != null) {
			return SysLinkForm.getDocumentSysLinkNoSlash(getDocumentId(), null);

		} else {
			return "";
		}
	}

	public String getDocumentOpenSysLink() {
		if (getDocumentId().intValue() != -1 && getCategoryId() != null) {
			return SysLinkForm.getDocumentOpenSysLink(getDocumentId(), null);

		} else {
			return "";
		}
	}

	public String getDocumentOpenSysLinkNoSlash() {
		if (getDocumentId().intValue() != -1 && getCategoryId() != null) {
			return SysLinkForm.getDocumentOpenSysLinkNoSlash(getDocumentId(), null);

		} else {
			return "";
		}
	}

	public String getDisplayName() {
		// A name starting with http, https or ftp is shown as the file name HttpUtils derives from
		// the URL. If that URL cannot be parsed, the exception message is returned in place of a
		// name. The name must not be null.
		if (getName().startsWith("http://") || getName().startsWith("https://") || getName().startsWith("ftp://")) {
			try {
				return HttpUtils.url2filename(new URL(getName()));
			} catch (MalformedURLException e) {
				return e.getMessage();
			}
		} else {
			return getName();
		}
	}

	public String getDisplayURI() throws UnsupportedEncodingException {
		// Form-encodes the display name in ISO-8859-1, then turns encoded slashes back into "/":
		// document 42 named "a b/c.txt" becomes "/display/42/a+b/c.txt".
		return StringUtils.replaceToken("/display/" + getDocumentId() + "/" + URLEncoder.encode(getDisplayName(), "ISO-8859-1"), "%2F", "/");
	}

	public boolean hasPermission(VKCUser user, char permToken) throws DBException {
		// The category's ACL decides. With no category the result is false, and an admin user gets
		// true without a lookup. For anyone else, PermissionManager checks permToken against the
		// ACL.
		if (getCategoryId() != null) {
			if (!user.hasAdminPrivileges()) {
				VKCAcl acl = VKCAclSerializer.getAclByCategoryId(getCategoryId());
				return PermissionManager.hasPermission(acl, user, permToken);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the document is a virtual document relative to given category.
	 */
	public boolean isVirtualDocument(Integer refCatId) {
		// A document is virtual in every category other than its own; categoryId must not be null
		// here.
		if (getCategoryId().equals(refCatId)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns whether the document is a real document relative to given category.
	 */
	public boolean isRealDocument(Integer refCatId) {
		return !isVirtualDocument(refCatId);
	}

	/**
	 * @return Returns the creationDate.
	 */
	public Date getCreationDate() {
		return this.creationDate;
	}

	/**
	 * @param creationDate The creationsDate to set.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isInTrash() {
		try {
			// Decided by the document's category; a DBException counts as not in the trash.
			return CategoryUtils.isInTrash(getCategoryId());
		} catch (DBException e) {
			return false;
		}
	}

}
