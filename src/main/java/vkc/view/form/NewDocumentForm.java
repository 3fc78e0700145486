/*
 * A Struts form bean holds the state of a new-document dialog: the upload mode (file, webcopy,
 * link or note), the metadata fields, the values of additional global attributes and a list of
 * free-form label/value attributes. On each submit, validate() first rebuilds the dynamic
 * attributes from the request and reads the auto checkboxes. It then stores an uploaded file or a
 * fetched web copy in the archive, but only once, as long as no archive id is held yet. For the
 * publish button it also checks locks, dates, title, version numbers and mandatory attributes.
 * Lookup data is loaded lazily from serializers and cached in fields until reset() clears it; most
 * string setters pass values through StringUtils.normalize.
 */
package vkc.view.form;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.LabelValueBean;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCProxyUser;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCProxyUserSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.FileUtils;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.sort.DocumentTypeSortFactory;
import vkc.util.webcopy.WebCopy;
import vkc.util.webcopy.WebCopyResult;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.VKCQuotaInfo;
import vkc.webdav.WebDavServlet;

/**
 * The user lookup getUser() and the helpers isEmpty, isParsableDate and isParsableInteger are not
 * declared here and are inherited from BasicActionForm.
 */
public class NewDocumentForm extends BasicActionForm {

	/**
	 * These initial true values last only until reset() runs, which sets all three auto flags to
	 * false; validate then sets them from the request.
	 */
	private boolean autoTitle = true;
	private boolean autoDescription = true;
	private boolean autoKeyword = true;
	
	private boolean classifyFromCategory = false;
	/**
	 * Never null once set through setClassifyResults, which swaps a null argument for an empty
	 * list.
	 */
	private Collection classifyResults = new ArrayList();
	private Collection proxyUsers = null;
	private FormFile newDocumentFormFile = null;
	/**
	 * Submitted values of additional attributes, keyed like the definitions in allAddDocAttributes
	 * ("adddocattrId_" plus the attribute id), so validate can pair each definition with its
	 * value.
	 */
	private HashMap addDocAttributes = new HashMap();
	/**
	 * Lazy cache of attribute definitions; null means not loaded yet, and getAllAddDocAttributes
	 * fills it on first use.
	 */
	private HashMap allAddDocAttributes = null;

	/**
	 * The cached category below is loaded for this id; setCategoryId clears that cache so the two
	 * cannot drift apart.
	 */
	private Integer categoryId = VKCEntity.ID_UNDEFINED;
	private Integer index = new Integer(0);
	private Integer newDocumentClassId = new Integer(0);
	/**
	 * Id of the document whose WebDAV write lock is checked on publish; 0 by default.
	 */
	private Integer newDocumentPreDocId = new Integer(0);
	private Integer newDocumentStatus = new Integer(0);

	private Integer proxyUserId = new Integer(0);
	private Integer selectedId = VKCEntity.ID_UNDEFINED;
	private Integer sourcePageId = PageId.CATEGORY_VIEW;
	private Integer subTargetId = null;
	private Integer targetId = null;
	
	/**
	 * An empty list doubles as the "not loaded" marker for getDocumentStati.
	 */
	private List documentStati = new ArrayList();
	private List documentTypes = null;
	private List dynaAttributes = new ArrayList();
	private Long newDocumentSize = new Long(0);
	
	private String conversionResponse = null;
	private String newDocumentAuthorName = "";
	/**
	 * Once an upload has been archived, this id is non-empty, and validate skips storing the
	 * content again on later submits of the same form.
	 */
	private String newDocumentArchiveId = "";
	private String newDocumentCreationDate = "";
	private String newDocumentDescription = "";
	private String newDocumentExpDate = "";
	private String newDocumentExtension = "";
	private String newDocumentKeywords = "";
	/**
	 * In webcopy mode this holds the URL to copy; in file mode validate overwrites it with the
	 * uploaded file's name.
	 */
	private String newDocumentName = null;
	private String newDocumentPubDate = "";
	private String newDocumentTitle = "";
	private String newDocumentUploadType = "file";
	private String newDocumentVersionDesc = "";
	private String newDocumentVersionHigh = "";
	private String newDocumentVersionLow = "";
	/**
	 * Set after a successful web copy to the source's protocol, host and optional port joined with
	 * the copy's root file path.
	 */
	private String newDocumentWebcopyName = null;
	
	private VKCCategory category = null;
	private VKCQuotaInfo quotaInfo = null;

	/**
	 * Clears every field and cache so that lookup lists are reloaded for the next use. getUser()
	 * must return a user here, because the author name is built from it.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);

		// An unchecked HTML checkbox sends no parameter, so the flags start false and validate
		// turns them on only when the parameter is present.
		autoTitle = false;
		autoDescription = false;
		autoKeyword = false;
		
		classifyFromCategory = false;
		classifyResults = new ArrayList();
		proxyUsers = null;
		newDocumentFormFile = null;
		addDocAttributes = new HashMap();
		allAddDocAttributes = null;
		
		categoryId = VKCEntity.ID_UNDEFINED;
		index = new Integer(0);
		newDocumentClassId = new Integer(0);
		newDocumentPreDocId = new Integer(0);
		newDocumentSize = new Long(0);
		newDocumentStatus = new Integer(0);
		proxyUserId = new Integer(0);
		selectedId = VKCEntity.ID_UNDEFINED;
		sourcePageId = PageId.CATEGORY_VIEW;
		subTargetId = null;
		targetId = null;
		documentStati = new ArrayList();
		documentTypes = null;
		dynaAttributes = new ArrayList();

		conversionResponse = null;
		// Defaults the author to the current user's first and last name joined by one space, e.g.
		// "Ann" and "Lee" give "Ann Lee".
		newDocumentAuthorName = this.getUser().getFirstname()+" "+this.getUser().getLastname();
		newDocumentArchiveId = "";
		newDocumentCreationDate = "";
		newDocumentDescription = "";
		newDocumentExpDate = "";
		newDocumentExtension = "";
		newDocumentKeywords = "";
		newDocumentName = null;
		newDocumentPubDate = "";
		newDocumentTitle= "";
		newDocumentUploadType = "file";
		newDocumentVersionDesc = "";
		newDocumentVersionHigh = "";
		newDocumentVersionLow = "";
		newDocumentWebcopyName = null;
		
		category = null;
		quotaInfo = null;
	}

	/**
	 * Collects every problem into one ActionErrors instead of stopping at the first, so the page
	 * can show all messages at once; the upload steps run for any button action, the field checks
	 * only for publish.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

		ActionErrors errors = new ActionErrors();

		try {
			// Runs before any check so the list matches this request's rows when the label checks
			// at the end report errors by row index.
			synchronizeDynaAttributes(request);

			// manage auto	
			this.setAutoTitle(request.getParameter("autoTitle")!=null);
			// Each flag becomes true only if its checkbox parameter was submitted, overriding
			// whatever Struts populated.
			this.setAutoDescription(request.getParameter("autoDescription")!=null);
			this.setAutoKeyword(request.getParameter("autoKeyword")!=null);
			
			// Storing happens only in file mode, only for a real button press and only while no
			// archive id is held, so a redisplayed form reuses the stored file instead of
			// archiving it again.
			if (isFileUpload() && isButtonAction(request) && isEmpty(getNewDocumentArchiveId())) {

				// With no file or a blank file name, the name, archive id and size are cleared so
				// that no stale values from an earlier upload survive into the error page.
				if (getNewDocumentFormFile() == null || isEmpty(getNewDocumentFormFile().getFileName())) {

					setNewDocumentName("");
					setNewDocumentArchiveId("");
					setNewDocumentSize(new Long(0));
					errors.add("file", new ActionError("error.document.no.file"));
				}
				else {
					// check for empty file
					if (getNewDocumentFormFile().getFileSize() == 0) {
						// A zero-byte upload is rejected with its own message and the same fields
						// are cleared.
						setNewDocumentName("");
						setNewDocumentArchiveId("");
						setNewDocumentSize(new Long(0));
						errors.add("file", new ActionError("error.document.file.empty"));
					}
					else {
						// The session id is stripped from the client-supplied file name. The
						// archive's store call reads the stream and returns the id that later
						// submits check; the size comes from the upload itself.
						String name = ServletUtils.removeSessionID(newDocumentFormFile.getFileName());
						setNewDocumentName(name);
						setNewDocumentArchiveId(WebShare.archive.store(newDocumentFormFile.getInputStream()));
						setNewDocumentSize(new Long(newDocumentFormFile.getFileSize()));
					}
				}
			}

			// Web copy follows the same guard as file upload: webcopy mode, a button press and no
			// archived content yet.
			if (isWebCopyUpload() && isButtonAction(request) && isEmpty(getNewDocumentArchiveId())) {

				// Here newDocumentName holds the URL typed by the user, and an empty one is
				// reported before any fetch.
				if (getNewDocumentName().length() == 0) {
					errors.add("file", new ActionError("error.url.empty"));
				}
				else {
					WebCopyResult webCopyResult = null;
					try {
						// The site copy is first written to a temporary zip file; the result
						// reports that file, its size, a stream and the root file name.
						webCopyResult = WebCopy.tmpStoreAsZipFile(getNewDocumentName());
						// A null result or a zero size counts as a failed copy, and nothing is
						// archived.
						if (webCopyResult != null && webCopyResult.getFileSize() > 0) {
							setNewDocumentArchiveId(WebShare.archive.store(webCopyResult.getInputStream()));
							setNewDocumentSize(new Long(webCopyResult.getFileSize()));
							// Weblink = URL + Root-File
							URL url = new URL(this.getNewDocumentName());
							// getPort() returns -1 when the URL names no port, so only protocol
							// and host are joined; with port 8080 the result ends in ":8080". Any
							// path or query of the typed URL is dropped.
							String rootUrl = url.getProtocol() + "://" + url.getHost() + ((url.getPort() != -1) ? (":" + url.getPort()) : "");
							String path = webCopyResult.getRootFilename();
							// Guarantees exactly one slash between host and path: a root file name
							// of "docs/index.html" becomes "/docs/index.html", while "/index.html"
							// stays as it is.
							path = path.startsWith("/")?path:("/"+path);
							this.setNewDocumentWebcopyName(rootUrl+path);
						} else {
							errors.add("file", new ActionError("error.getting.webcopy"));
						}
					}
					catch (MalformedURLException e) {
						// Reported on the file field like the other upload problems, so the user
						// sees it next to the URL input.
						errors.add("file", new ActionError("error.malformed.url"));
					}
					finally {
						// The temporary zip is deleted on every path, whether archiving succeeded,
						// failed or threw; the archived copy is separate and stays.
						if (webCopyResult != null) {
							FileUtils.deleteFile(webCopyResult.getZippedFile());
						}
					}
				}
			}

			// The remaining checks apply only to publishing; other buttons may leave these fields
			// incomplete.
			if (request.getParameter("action.publish") != null) {
				
				// check for active write locks in another session
				String lockUser = WebDavServlet.getLockUserName(getNewDocumentPreDocId());
				if (lockUser != null) {
					errors.add("", new ActionError("vkc.string.lockUserInfo", lockUser));
				}

				// check date format for validity
				if (!isEmpty(getNewDocumentCreationDate()) && !isParsableDate(getNewDocumentCreationDate())) {
					errors.add("expirationDate", new ActionError("error.creation.date"));
				}
				if (!isEmpty(getNewDocumentExpDate())) {
					if (!isParsableDate(getNewDocumentExpDate())) {
						errors.add("expirationDate", new ActionError("error.expiration.date"));
					}
					else {
						// The expiration date is compared with the current instant as parsed,
						// without the end-of-day adjustment that getExpirationDate applies later.
						Date expDate = DateUtils.parseDate(getNewDocumentExpDate());
						Date refDate = new Date(System.currentTimeMillis());
						if (refDate.after(expDate)) {
							errors.add("expirationDate", new ActionError("error.expiration.date.elapsed"));
						}
					}
				}
				if (!isEmpty(getNewDocumentPubDate())) {
					if (!isParsableDate(getNewDocumentPubDate())) {
						errors.add("publishingDate", new ActionError("error.publishing.date"));
					}
					else {
						// Both sides are moved to the end of their day, so only the calendar day
						// counts: today's date passes, yesterday's fails.
						Date pubDate = DateUtils.getMaximizedDayTime(DateUtils.parseDate(getNewDocumentPubDate()));
						Date refDate = DateUtils.getMaximizedDayTime(new Date());
						if (refDate.after(pubDate)) {
							errors.add("publishingDate", new ActionError("error.publishing.date.before.today"));
						}
					}
				}

				// check for document author
				if (isEmpty(getNewDocumentAuthorName())) {
					setNewDocumentAuthorName(this.getUser().getFirstname()+" "+this.getUser().getLastname());
				}

				// check for document title
				if (isEmpty(getNewDocumentTitle())) {
					errors.add("title", new ActionError("error.document.title"));
				}

				// check version info
				if (!isEmpty(getNewDocumentVersionHigh()) && !isParsableInteger(getNewDocumentVersionHigh())) {
					errors.add("newDocumentVersionHigh", new ActionError("error.document.version.high"));
				}
				if (!isEmpty(getNewDocumentVersionLow()) && !isParsableInteger(getNewDocumentVersionLow())) {
					errors.add("newDocumentVersionLow", new ActionError("error.document.version.low"));
				}

				// check for mandatory attributes
				Iterator it = getAllAddDocAttributes().keySet().iterator();
				while (it.hasNext()) {
					String key = (String)it.next();
					VKCAddAttribute attr = (VKCAddAttribute)getAllAddDocAttributes().get(key);
					if (attr.getAllowNull().intValue() == 0) {
						if (isEmpty((String)this.getAddDocAttributeValue(key))) {
							errors.add(key, new ActionError("error.document.globalattribute.violation", attr.getName()));
						}
					}
				}

				// check for empty labels of dynamic attributes
				List dynaAttrList = getDynaAttributes();
				// The error key keeps the zero-based index used in the parameter names, while the
				// message shows the one-based row: an empty label in the third row gives key
				// "dynaAttributeLabel_2" and argument "3".
				for (int i=0; i<dynaAttrList.size(); i++) {
					LabelValueBean dynaAttr = (LabelValueBean)dynaAttrList.get(i);
					if (isEmpty(dynaAttr.getLabel())) {
						errors.add("dynaAttributeLabel_"+i, new ActionError("error.document.dynaattribute.name", String.valueOf(i+1)));
					}
				}
			}
		}
		catch(Exception e) {
			// Any exception, such as a database or archive failure, is logged and returned as a
			// general error, so Struts shows the input page again instead of failing the request.
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			errors.add("error", new ActionError("error.general", e.getMessage()));
		}
		return errors;
	}

	/**
	 * True when any of the four named submit buttons is present. Requests without one of them skip
	 * the upload steps in validate.
	 */
	private boolean isButtonAction(HttpServletRequest request) {
		if (request.getParameter("action.publish") != null ||
				request.getParameter("action.classify") != null ||
				request.getParameter("action.add.dynaattribute") != null ||
				request.getParameter("action.analyse") != null) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------

	public HashMap getAddDocAttributes() {
		return addDocAttributes;
	}

	/**
	 * @param addDocAttributes The addDocAttributes to set.
	 */
	public void setAddDocAttributes(HashMap addDocAttributes) {
		this.addDocAttributes = addDocAttributes;
	}
	
	/**
	 * @param attrId
	 * @return Returns the addDocAttribute.
	 */
	public Object getAddDocAttributeValue(String attrId) {
		// Returns null for an unknown key, which validate's isEmpty check treats as missing.
		return this.getAddDocAttributes().get(attrId);
	}
	
	/**
	 * @param addDocAttribute The addDocAttribute to set.
	 */
	public void setAddDocAttributeValue(String attrId, Object addDocAttribute) {
		this.getAddDocAttributes().put(attrId, addDocAttribute);
	}
	
	/**
	 * @return Returns the keys of the addDocAttributes.
	 */
	public Set getAddDocAttributeKeys() {
		return this.getAddDocAttributes().keySet();
	}
	
	/**
	 * @param attrKey
	 * @return Returns the addDocAttrAllowNull.
	 */
	public boolean getAddDocAttributeAllowNull(String attrKey) throws DBException {
		// An attribute counts as nullable unless its definition is known and allowNull is exactly
		// 0; an empty or unknown key and a null allowNull all give true.
		boolean allowNull = true;
		if (!isEmpty(attrKey) && this.getAllAddDocAttributes().containsKey(attrKey)) {
			Integer nullValue = ((VKCAddAttribute)this.getAllAddDocAttributes().get(attrKey)).getAllowNull();
			allowNull = (nullValue == null || nullValue.intValue() != 0)?true:false;
		}
		return allowNull;
	}
	
	/**
	 * @param attrKey
	 * @return Returns the addDocAttributeName.
	 */
	public String getAddDocAttributeName(String attrKey) throws DBException {
		// Falls back to the key itself when no definition matches, so callers always get something
		// to display.
		String attrName = attrKey;
		if (!isEmpty(attrKey) && this.getAllAddDocAttributes().containsKey(attrKey)) {
			attrName = ((VKCAddAttribute)this.getAllAddDocAttributes().get(attrKey)).getName();
		}
		return attrName;
	}
	
	/**
	 * Loaded once per form lifecycle; each definition is keyed as "adddocattrId_" plus its
	 * attribute id, the same format used for the submitted values.
	 */
	public HashMap getAllAddDocAttributes() throws DBException {
		if (allAddDocAttributes == null) {
			allAddDocAttributes = new HashMap();
			Vector addDocAttr = VKCAddAttributeSerializer.getAllAddDocAttributes();
			for (int i = 0; i < addDocAttr.size(); i++) {
				VKCAddAttribute addAttribute = (VKCAddAttribute)addDocAttr.get(i);
				allAddDocAttributes.put("adddocattrId_"+addAttribute.getAttrId(), addAttribute);
			}
		}
		return allAddDocAttributes;
	}
	
	public Collection getProxyUsers() throws DBException {
		// Loaded only when a user is present; without one the method returns null rather than an
		// empty list.
		if (proxyUsers == null && getUser() != null) {
			proxyUsers = new ArrayList();
			Collection proxies = VKCProxyUserSerializer.getProxyUsersForUser(getUser().getUserId(), true);
			if (proxies == null) {
				// Returning here keeps the empty list in the field, so later calls do not query
				// again.
				return proxyUsers;	
			}
			
			Iterator iter = proxies.iterator();
			while (iter.hasNext()) {	
				// A failed lookup for one proxy is logged and skipped, so the list can hold fewer
				// users than there are proxy entries.
				try {
					VKCProxyUser proxy = (VKCProxyUser)iter.next();
					proxyUsers.add(VKCUserSerializer.retrieveUserInfo(proxy.getProxyUserId()));
				} catch (DBException e) {
					VKCLogManager.errorLog(this, "", e.getMessage(), e);
				}
			}
		}
		return proxyUsers;
	}

	public VKCCategory getCategory() throws DBException {
		// Cached until setCategoryId or reset clears it.
		if (category == null) {
			category = VKCCategorySerializer.retrieveCategory(categoryId);
		}
		return category;
	}

	/**
	 * @return Returns the quotaInfo.
	 */
	public VKCQuotaInfo getQuotaInfo() throws DBException {

		// Cached per form; stays null while there is no user.
		if (quotaInfo == null && getUser() != null) {
			quotaInfo = WebShare.database.getQuotaInfo(getUser().getUserId());
		}
		return quotaInfo;
	}

	/**
	 * Rebuilds the list in place from the consecutive parameters dynaAttributeLabel_0,
	 * dynaAttributeLabel_1 and so on, stopping at the first missing index: labels 0, 1 and 3 yield
	 * only two rows.
	 */
	private void synchronizeDynaAttributes(HttpServletRequest request) {
		
		// reset dynamic attributes
		getDynaAttributes().clear();
		
		for (int i = 0; request.getParameter("dynaAttributeLabel_"+i) != null; i++) {
			String name = StringUtils.normalize(request.getParameter("dynaAttributeLabel_"+i));
			String value = StringUtils.normalize(request.getParameter("dynaAttributeValue_"+i));
			getDynaAttributes().add(new LabelValueBean(name, value));
		}
	}
	
	/**
	 * Loads the types once, removes those whose extension is LINK, NOTE or TDF by editing the list
	 * the serializer returned, then sorts it with DocumentTypeSortFactory; the result is cached
	 * until reset.
	 */
	public List getDocumentTypes() {
		
		if (documentTypes == null) {
			documentTypes = VKCDocumentTypeSerializer.getDocumentTypes();
			Iterator iter = documentTypes.iterator();
			while (iter.hasNext()) {
				VKCDocumentType type = (VKCDocumentType)iter.next();
				if ("LINK".equals(type.getExtension())) {
					iter.remove();
				}
				else if("NOTE".equals(type.getExtension())) {
					iter.remove();
				}
				else if("TDF".equals(type.getExtension())) {
					iter.remove();
				}
			}
		    DocumentTypeSortFactory.sort(documentTypes, 3);
		}
		return documentTypes;
	}
	
	public List getDocumentStati() {
		
		// Because an empty list is the "not loaded" marker, an empty result from the serializer is
		// fetched again on every call.
		if (documentStati.size() == 0) {
			documentStati = VKCDocumentStatusSerializer.getDocumentStati();
		}
		return documentStati;
	}
	
	/**
	 * Not cached; each call queries the serializer.
	 */
	public List getDocumentClasses() {
		return VKCDocumentClassSerializer.getDocumentClasses();
	}
	
	
	public List getDynaAttributes() {
		return dynaAttributes;
	}
	
	/**
	 * @param dynaAttributes The dynaAttributes to set.
	 */
	public void setDynaAttributes(List dynaAttributes) {
		this.dynaAttributes = dynaAttributes;
	}

	// ---------------------------------------------------------------------------

	/**
	 * @return Returns the newDocumentFormFile.
	 */
	public FormFile getNewDocumentFormFile() {
		return newDocumentFormFile;
	}

	/**
	 * @return Returns the newDocumentName.
	 */
	public String getNewDocumentName() {
		return newDocumentName;
	}
	
	/**
	 * @return Returns the newDocumentUploadType.
	 */
	public String getNewDocumentUploadType() {
		return newDocumentUploadType;
	}
	
	/**
	 * @param newDocumentFormFile The newDocumentFormFile to set.
	 */
	public void setNewDocumentFormFile(FormFile newDocumentFormFile) throws Exception {
		this.newDocumentFormFile = newDocumentFormFile;
	}

	/**
	 * @param newDocumentName The newDocumentName to set.
	 */
	public void setNewDocumentName(String newDocumentName) {
		// Normalized like most string fields; validate also calls this with the uploaded file's
		// name.
		this.newDocumentName = StringUtils.normalize(newDocumentName);
	}
	
	/**
	 * @param newDocumentUploadType The newDocumentUploadType to set.
	 */
	public void setNewDocumentUploadType(String newDocumentUploadType) {
		this.newDocumentUploadType = StringUtils.normalize(newDocumentUploadType);
	}
	
	/**
	 * @return Returns the newDocumentClassId.
	 */
	public Integer getNewDocumentClassId() {
		return newDocumentClassId;
	}

	/**
	 * @param newDocumentClassId The newDocumentClassId to set.
	 */
	public void setNewDocumentClassId(Integer newDocumentClassId) {
		this.newDocumentClassId = newDocumentClassId;
	}

	/**
	 * @return Returns the newDocumentAuthorName.
	 */
	public String getNewDocumentAuthorName() {
		return newDocumentAuthorName;
	}

	/**
	 * @param newDocumentAuthorName The newDocumentAuthorName to set.
	 */
	public void setNewDocumentAuthorName(String newDocumentAuthorName) {
		this.newDocumentAuthorName = StringUtils.normalize(newDocumentAuthorName);
	}

	/**
	 * @return Returns the newDocumentArchiveId.
	 */
	public String getNewDocumentArchiveId() {
		return newDocumentArchiveId;
	}

	/**
	 * @param newDocumentArchiveId The newDocumentArchiveId to set.
	 */
	public void setNewDocumentArchiveId(String newDocumentArchiveId) {
		this.newDocumentArchiveId = StringUtils.normalize(newDocumentArchiveId);
	}

	/**
	 * @return Returns the newDocumentTitle.
	 */
	public String getNewDocumentTitle() {
		return newDocumentTitle;
	}

	/**
	 * @param newDocumentTitle The newDocumentTitle to set.
	 */
	public void setNewDocumentTitle(String newDocumentTitle) {
		this.newDocumentTitle = StringUtils.normalize(newDocumentTitle);
	}

	/**
	 * @return Returns the newDocumentDescription.
	 */
	public String getNewDocumentDescription() {
		return newDocumentDescription;
	}

	/**
	 * @param newDocumentDescription The newDocumentDescription to set.
	 */
	public void setNewDocumentDescription(String newDocumentDescription) {
		this.newDocumentDescription = StringUtils.normalize(newDocumentDescription);
	}

	/**
	 * @return Returns the newDocumentKeywords.
	 */
	public String getNewDocumentKeywords() {
		return newDocumentKeywords;
	}

	/**
	 * @param newDocumentKeywords The newDocumentKeywords to set.
	 */
	public void setNewDocumentKeywords(String newDocumentKeywords) {
		this.newDocumentKeywords = StringUtils.normalize(newDocumentKeywords);
	}

	/**
	 * @return Returns the newDocumentExtension.
	 */
	public String getNewDocumentExtension() {
		return newDocumentExtension;
	}

	/**
	 * @param newDocumentExtension The newDocumentExtension to set.
	 */
	public void setNewDocumentExtension(String newDocumentExtension) {
		this.newDocumentExtension = StringUtils.normalize(newDocumentExtension);
	}

	/**
	 * @return Returns the newDocumentSize.
	 */
	public Long getNewDocumentSize() {
		return newDocumentSize;
	}

	/**
	 * @param newDocumentSize The newDocumentSize to set.
	 */
	public void setNewDocumentSize(Long newDocumentSize) {
		this.newDocumentSize = newDocumentSize;
	}

	/**
	 * @return Returns the pageId.
	 */
	public Integer getSourcePageId() {
		return sourcePageId;
	}

	/**
	 * @param pageId The pageId to set.
	 */
	public void setSourcePageId(Integer pageId) {
		this.sourcePageId = pageId;
	}

	/**
	 * @return Returns the newDocumentStatus.
	 */
	public Integer getNewDocumentStatus() {
		return newDocumentStatus;
	}

	/**
	 * @param newDocumentStatus The newDocumentStatus to set.
	 */
	public void setNewDocumentStatus(Integer newDocumentStatus) {
		this.newDocumentStatus = newDocumentStatus;
	}

	/**
	 * @return Returns the newDocumentCreationDate.
	 */
	public String getNewDocumentCreationDate() {
		return newDocumentCreationDate;
	}
	/**
	 * @param newDocumentCreationDate The newDocumentCreationDate to set.
	 */
	public void setNewDocumentCreationDate(String newDocumentCreationDate) {
		this.newDocumentCreationDate = StringUtils.normalize(newDocumentCreationDate);
	}

	/**
	 * @return Returns the newDocumentExpDate.
	 */
	public String getNewDocumentExpDate() {
		return newDocumentExpDate;
	}
	/**
	 * @param newDocumentExpDate The newDocumentExpDate to set.
	 */
	public void setNewDocumentExpDate(String newDocumentExpDate) {
		this.newDocumentExpDate = StringUtils.normalize(newDocumentExpDate);
	}

	/**
	 * @return Returns the newDocumentPubDate.
	 */
	public String getNewDocumentPubDate() {
		return newDocumentPubDate;
	}
	/**
	 * @param newDocumentPubDate The newDocumentPubDate to set.
	 */
	public void setNewDocumentPubDate(String newDocumentPubDate) {
		this.newDocumentPubDate = StringUtils.normalize(newDocumentPubDate);
	}

	/**
	 * @return Returns the proxyUserId.
	 */
	public Integer getProxyUserId() {
		return proxyUserId;
	}

	/**
	 * @param proxyUserId The proxyUserId to set.
	 */
	public void setProxyUserId(Integer proxyUserId) {
		this.proxyUserId = proxyUserId;
	}

	/**
	 * @return Returns the classifyFromCategory.
	 */
	public boolean getClassifyFromCategory() {
		return classifyFromCategory;
	}
	/**
	 * @param classifyFromCategory The classifyFromCategory to set.
	 */
	public void setClassifyFromCategory(boolean classifyFromCategory) {
		this.classifyFromCategory = classifyFromCategory;
	}

	/**
	 * @param categoryId The categoryId to set.
	 */
	public void setCategoryId(Integer categoryId) {
		// Clearing the cached category forces getCategory to load the category of the new id.
		this.categoryId = categoryId;
		category = null;
	}

	/**
	 * @return Returns the categoryId.
	 */
	public Integer getCategoryId() {
		return categoryId;
	}
	
	/**
	 * @return Returns the newDocumentPreDocId.
	 */
	public Integer getNewDocumentPreDocId() {
		return newDocumentPreDocId;
	}

	/**
	 * @param newDocumentPreDocId The newDocumentPreDocId to set.
	 */
	public void setNewDocumentPreDocId(Integer newDocumentPreDocId) {
		this.newDocumentPreDocId = newDocumentPreDocId;
	}

	/**
	 * @return Returns the newDocumentVersionDesc.
	 */
	public String getNewDocumentVersionDesc() {
		return newDocumentVersionDesc;
	}

	/**
	 * @param newDocumentVersionDesc The newDocumentVersionDesc to set.
	 */
	public void setNewDocumentVersionDesc(String newDocumentVersionDesc) {
		this.newDocumentVersionDesc = StringUtils.normalize(newDocumentVersionDesc);
	}
	
	public boolean isWebCopyUpload() {
		// An exact, case-sensitive match; the four mode checks read the same field, so at most one
		// of them is true.
		return (this.getNewDocumentUploadType().equals("webcopy"))?true:false;
	}

	public boolean isLinkUpload() {
		return (this.getNewDocumentUploadType().equals("link"))?true:false;
	}
	
	public boolean isNoteUpload() {
		return (this.getNewDocumentUploadType().equals("note"))?true:false;
	}

	public boolean isFileUpload() {
		return (this.getNewDocumentUploadType().equals("file"))?true:false;
	}
	
	/**
	 * @return Returns the newDocumentVersionHigh.
	 */
	public String getNewDocumentVersionHigh() {
		return newDocumentVersionHigh;
	}

	/**
	 * @param newDocumentVersionHigh The newDocumentVersionHigh to set.
	 */
	public void setNewDocumentVersionHigh(String newDocumentVersionHigh) {
		this.newDocumentVersionHigh = StringUtils.normalize(newDocumentVersionHigh);
	}

	/**
	 * @return Returns the newDocumentVersionLow.
	 */
	public String getNewDocumentVersionLow() {
		return newDocumentVersionLow;
	}

	/**
	 * @param newDocumentVersionLow The newDocumentVersionLow to set.
	 */
	public void setNewDocumentVersionLow(String newDocumentVersionLow) {
		this.newDocumentVersionLow = StringUtils.normalize(newDocumentVersionLow);
	}

	/**
	 * @return true if the request is sent from the project page
	 */
	public boolean getRequestSourceIsProjectView() {
		// Compares the int values, because comparing two Integer objects with == checks identity,
		// not value.
		if (sourcePageId.intValue() == PageId.PROJECT_VIEW.intValue()) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the selectedId.
	 */
	public Integer getSelectedId() {
		return selectedId;
	}

	/**
	 * @param selectedId The selectedId to set.
	 */
	public void setSelectedId(Integer selectedId) {
		this.selectedId = selectedId;
	}	
	
	/**
	 * @return Returns the classifyResults.
	 */
	public Collection getClassifyResults() {
		return classifyResults;
	}

	/**
	 * @param classifyResults The classifyResults to set.
	 */
	public void setClassifyResults(Collection classifyResults) {
		// A null argument becomes an empty list, so callers can iterate without a null check.
		this.classifyResults = classifyResults==null?new ArrayList():classifyResults;
	}
	
	/**
	 * @return Returns the creationDate.
	 */
	public Date getCreationDate() {
		
		// Returns null for an empty or unparsable creation date instead of throwing.
		if (!isEmpty(getNewDocumentCreationDate()) && isParsableDate(getNewDocumentCreationDate())) {
			return DateUtils.parseDate(getNewDocumentCreationDate());
		}
		return null;
	}
	
	/**
	 * @return Returns the expirationDate.
	 */
	public Date getExpirationDate() {
		
		if (!isEmpty(getNewDocumentExpDate()) && isParsableDate(getNewDocumentExpDate())) {
			// The expiration date is stored as the end of that day, so the document stays valid
			// through the whole day.
			return DateUtils.getMaximizedDayTime(DateUtils.parseDate(getNewDocumentExpDate()));
		}
		return null;
	}
	
	/**
	 * @return Returns the publishingDate.
	 */
	public Date getPublishingDate() {
		
		// A publishing date on a later day gives the start of that day; today, a past day, an
		// empty or an unparsable value give the current time. With today the 10th, the 12th gives
		// the 12th at 00:00 and the 10th gives now.
		if (!isEmpty(getNewDocumentPubDate()) && isParsableDate(getNewDocumentPubDate())) {
			
			Date now = DateUtils.getMinimizedDayTime(new Date(System.currentTimeMillis()));
			Date p = DateUtils.getMinimizedDayTime(DateUtils.parseDate(getNewDocumentPubDate()));
			if (!now.equals(p) && now.before(p)) {
				return DateUtils.getMinimizedDayTime(DateUtils.parseDate(getNewDocumentPubDate()));
			}
		}
		return new Date(System.currentTimeMillis());
	}

	public boolean getPublishNow() {
			
		// Uses the same test as getPublishingDate, so the two agree: false only when the
		// publishing day lies strictly after today.
		if (!isEmpty(getNewDocumentPubDate()) && isParsableDate(getNewDocumentPubDate())) {
			
			Date now = DateUtils.getMinimizedDayTime(new Date(System.currentTimeMillis()));
			Date p = DateUtils.getMinimizedDayTime(DateUtils.parseDate(getNewDocumentPubDate()));
			if (!now.equals(p) && now.before(p)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Returns the index.
	 */
	public Integer getIndex() {
		return index;
	}

	/**
	 * @param index The index to set.
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}

	/**
	 * @return Returns the conversionResponse.
	 */
	public String getConversionResponse() {
		return conversionResponse;
	}

	/**
	 * @param conversionResponse The conversionResponse to set.
	 */
	public void setConversionResponse(String conversionResponse) {
		this.conversionResponse = conversionResponse;
	}

	/**
	 * @return Returns the subTargetId.
	 */
	public Integer getSubTargetId() {
		return subTargetId;
	}

	/**
	 * @return Returns the targetId.
	 */
	public Integer getTargetId() {
		return targetId;
	}

	/**
	 * @param subTargetId The subTargetId to set.
	 */
	public void setSubTargetId(Integer subTargetId) {
		this.subTargetId = subTargetId;
	}

	/**
	 * @param targetId The targetId to set.
	 */
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	/**
	 * @return Returns the autoDescription.
	 */
	public boolean isAutoDescription() {
		return autoDescription;
	}

	/**
	 * @param autoDescription The autoDescription to set.
	 */
	public void setAutoDescription(boolean autoDescription) {
		this.autoDescription = autoDescription;
	}

	/**
	 * @return Returns the autoKeyword.
	 */
	public boolean isAutoKeyword() {
		return autoKeyword;
	}

	/**
	 * @param autoKeyword The autoKeyword to set.
	 */
	public void setAutoKeyword(boolean autoKeyword) {
		this.autoKeyword = autoKeyword;
	}

	/**
	 * @return Returns the autoTitle.
	 */
	public boolean isAutoTitle() {
		return this.autoTitle;
	}

	/**
	 * @param autoTitle The autoTitle to set.
	 */
	public void setAutoTitle(boolean autoTitle) {
		this.autoTitle = autoTitle;
	}
	
	/**
	 * @return Returns the isAdminAutoTitle.
	 */
	public boolean isAdminAutoTitle() {
		// Reads system parameter EnableDocumentTitle of group DOCUMENT with default "1"; any
		// non-zero integer enables the option, and a non-numeric value throws
		// NumberFormatException.
		return    Integer.parseInt(WebShare.getSysParameterValue("DOCUMENT", "EnableDocumentTitle", "1"))!= 0?true:false;
	}	

	/**
	 * @return Returns the isAdminAutoDescription.
	 */
	public boolean isAdminAutoDescription() {
		// Same rule as isAdminAutoTitle, applied to parameter EnableDocumentDescription.
		return    Integer.parseInt(WebShare.getSysParameterValue("DOCUMENT", "EnableDocumentDescription", "1"))!= 0?true:false;
	}	

	/**
	 * @return Returns the isAdminAutoKeyword.
	 */
	public boolean isAdminAutoKeyword() {
		// Same rule as isAdminAutoTitle, applied to parameter EnableDocumentKeyword.
		return    Integer.parseInt(WebShare.getSysParameterValue("DOCUMENT", "EnableDocumentKeyword", "1"))!= 0?true:false;
	}	

	/**
	 * @return Returns the newDocumentWebcopyName.
	 */
	public String getNewDocumentWebcopyName() {
		return newDocumentWebcopyName;
	}

	/**
	 * @param newDocumentWebcopyName The newDocumentWebcopyName to set.
	 */
	public void setNewDocumentWebcopyName(String newDocumentWebcopyName) {
		// Normalized like the other text fields; validate sets this after a successful web copy.
		this.newDocumentWebcopyName = StringUtils.normalize(newDocumentWebcopyName);
	}	
}
