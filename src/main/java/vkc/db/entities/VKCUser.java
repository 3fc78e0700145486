package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.db.serializer.VKCTemplateSerializer;
import vkc.db.serializer.VKCUserRatingSerializer;
import vkc.db.serializer.VKCUserRegSearchQuerySerializer;
import vkc.exception.DBException;
import vkc.security.Accessor;
import vkc.util.ObjectCloner;
import vkc.util.ProjectUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.util.sort.ProjectInfoSortFactory;
import vkc.view.PageId;
import vkc.view.bean.RegisteredCategory;
import vkc.view.bean.RegisteredDocument;

/**
 * Benutzerklasse
 */
public class VKCUser extends VKCEntity implements Accessor, Cloneable, Serializable {

	/** IDs of the system user and the admin user */
	public static final Integer SYSTEM_USER_ID	= new Integer(0);
	public static final Integer ADMIN_USER_ID 	= new Integer(1);

	/** Declaring members */
	private boolean accountValid = true;
	private boolean adminPrivileges = false;
	private boolean manageOwnGroups = false;
	private boolean manageOwnUsers = false;
	private boolean manageOwnUsersSystemViews = false;
	private boolean manageOwnProxies = false;
	private boolean manageVirtualDocumentQueries = false;
	private boolean messagingEnabled = true;
	private boolean passwordChanged = false;
	private boolean	showEmail = true;
	private boolean allowManageSystemViewType = false;
	private boolean showTree = false;
	private Integer creatorId;
	private Integer homeCategoryId = new Integer(1);
	private Integer languageId = VKCEntity.ID_UNDEFINED;
	private Integer lastChangerId;
	private Integer messagingTimePeriod = new Integer(15);
	private Integer quota = new Integer(50);
	private Integer sessionTimeout = new Integer(60);
	private Integer templateId = VKCEntity.ID_UNDEFINED;
	private Integer userId = VKCEntity.ID_UNDEFINED;
	private Integer searchDocumentSortMode = new Integer(1);						// search sort mode
	private Integer bestsellerDocumentSortMode = new Integer(12);					// search sort mode
	private Integer latestAdditionsDocumentSortMode = new Integer(2);				// search sort mode
	private Integer categoryViewDocumentSortMode = new Integer(2);					// search sort mode
	private Integer pwdMismatchCount = new Integer(0);
	private Integer systemViewTypeId = PageId.CATEGORY_VIEW;						// page id (system) for display by default

	private HashMap registeredCategories = new HashMap();							// stores pointers to registered categories
	private HashMap registeredDocuments = new HashMap();							// stores pointers to registered documents
	private HashMap registeredQueries = new HashMap();								// stores existing search queries

	private Set groups = new HashSet();												// user members from groups (ref. to groups)

	private String city = "";
	private String company = "";
	private String contactURL = "";
	private String department = "";
	private String email = "";
	private String fax = "";
	private String firstname = "";
	private String homepageURL = "";
	private String lastname = "";
	private String mobile = "";
	private String password = "";
	private String clearPassword = "";
	private String phone = "";
	private String title = "";
	private String street = "";
	private String urls = "";
	private String user = "";
	private String zip = "";

	private Timestamp created = new Timestamp(System.currentTimeMillis());
	private Timestamp lastChanged = new Timestamp(System.currentTimeMillis());
    private Timestamp mostRecentLogin;                                              // most recent login time
    private Timestamp mostRecentLogout;                                             // most recent logout time
    private Timestamp mostRecentNews;                                               // date, when news were last read
    private Timestamp passwordChangedTs;                                            // the date, when password was set the last time
    private Timestamp validFrom;
    private Timestamp validUntil;
    private String externalUserId = null;
    private String externalServerType = "";
    private Integer externalServerId = null;

    private VKCLanguage language = null;
	private VKCUserRating rating = null;



// Constructors
	/**
	 * Default constructor
	 */
	public VKCUser() {
		setLanguage(VKCLanguageSerializer.getDefaultLanguage());
	}


	/**
	 * Create and return guest user object instance
	 * @return given user as guest user
	 */
	public static final VKCUser createGuestUser() {
		VKCUser guest = new VKCUser();
		guest.setUser("guest");
		guest.setAccountValid(true);
		guest.setMessagingEnabled(false);
		guest.setFirstname("Guest");
		guest.setLastname("User");
		return guest;
	}


	/**
	 * Checks, if user is a guest user
	 * @return true if guest
	 */
	public boolean isGuestUser() {
		return getUserId().equals(VKCEntity.ID_UNDEFINED);
	}


	/**
	 * Set and return user title
	 * @param user title
	 */
	public void setTitle(String title) {  this.title = StringUtils.normalize(title); }
	public String getTitle() { return title; }


	/**
	 * Set password
	 * @param password
	 */
	public void setPassword(String password) { this.password = StringUtils.normalize(password); }
	/**
	 * Return password
	 * @return password
	 */
	public String getPassword() { return password; }


	/**
	 * Set and return fax
	 * @param fax
	 */
	public void setFax(String fax) { this.fax = StringUtils.normalize(fax); }
	public String getFax() { return fax; }


	/**
	 * Set and return first name
	 * @param first name
	 */
	public void setFirstname(String firstname) { this.firstname = StringUtils.normalize(firstname); }
	public String getFirstname() { return firstname; }


	/**
	 * Set and return last name
	 * @param last name
	 */
	public void setLastname(String lastname) { this.lastname = StringUtils.normalize(lastname); }
	public String getLastname() { return lastname; }


	/**
	 * Set and return mobile phone number
	 * @param mobile phone number
	 */
	public void setMobile(String mobile) { this.mobile = StringUtils.normalize(mobile); }
	public String getMobile() { return mobile; }


	/**
	 * Set and return contact URL
	 * @param contact URL
	 */
	public void setContactURL(String contactURL) {  this.contactURL = StringUtils.normalize(contactURL); }
	public String getContactURL() { return contactURL; }


	/**
	 * Set and return homepage URL
	 */
	public void setHomepageURL(String homepageURL) { this.homepageURL = StringUtils.normalize(homepageURL); }
	public String getHomepageURL() { return homepageURL; }


	/**
	 * Set and return phone number
	 * @param phone number
	 */
	public void setPhone(String phone) { this.phone = StringUtils.normalize(phone); }
	public String getPhone() { return phone; }


	/**
	 * Set and return street
	 * @param street
	 */
	public void setStreet(String street) { this.street = StringUtils.normalize(street); }
	public String getStreet() { return street; }


	/**
	 * Set and return user name
	 * @param user name
	 */
	public void setUser(String user) { this.user = StringUtils.normalize(user); }
	public String getUser() { return user; }


	/**
	 * Set and return ZIP
	 * @param ZIP
	 */
	public void setZip(String zip) {  this.zip = StringUtils.normalize(zip); }
	public String getZip() { return zip; }


	/**
	 * Set and return city
	 * @param city
	 */
	public void setCity(String city) {  this.city = StringUtils.normalize(city); }
	public String getCity() { return city; }


	/**
	 * Set and return company
	 * @param company
	 */
	public void setCompany(String company) { this.company = StringUtils.normalize(company); }
	public String getCompany() { return company; }


	/**
	 * Set and return department
	 * @param department
	 */
	public void setDepartment(String department) {  this.department = StringUtils.normalize(department); }
	public String getDepartment() { return department; }


	/**
	 * Set and return email
	 * @param email
	 */
	public void setEmail(String email) { this.email = StringUtils.normalize(email); }
	public String getEmail() { return email; }


	/**
	 * Set and return list of user defined URLs
	 * @param urls
	 */
	public String getUrls() { return urls; }
	public void setUrls(String urls) { this.urls = StringUtils.normalize(urls); }


	/**
	 * Set and return user keywords as string
	 * @param keywords
	 */
	public void setKeywordsString(String keywordsString) { super.setKeywordsByString(StringUtils.normalize(keywordsString)); }
	public String getKeywordsString() { return super.getKeywordsAsString(); }


	/**
	 * Set and return language object.
	 * @param language
	 */
	public void setLanguage(VKCLanguage language) {
		if (language == null) { language = VKCLanguageSerializer.getDefaultLanguage(); }
		this.language = language;
		this.languageId = language.getLanguageId();
	}
	public VKCLanguage getLanguage() { return language; }


	/**
	 * Sets and returns flag, if messaging is enabled for user
	 * @param flag
	 */
	public void setMessagingEnabled(boolean messagingEnabled) { this.messagingEnabled  = messagingEnabled; }
	public boolean getMessagingEnabled() { return this.messagingEnabled; }


	/**
	 * Sets and returns flag, if user is admin.
	 * @param flag
	 */
	public void setAdminPrivileges(boolean adminPrivileges) { this.adminPrivileges = adminPrivileges; }
	public boolean getAdminPrivileges() { return this.adminPrivileges; }


	/**
	 * Get admin privileges by group admin privileges
	 * @return true if member of one admin group (at least)
	 */
	public boolean getAdminPrivilegesByGroup() {
		if (getGroups() == null) {
			return false;
		}
		boolean result = false;
		Iterator itGroups = getGroups().iterator();
		VKCGroup group;
		while (itGroups.hasNext()) {
			group = (VKCGroup)itGroups.next();
			if (group.getAdminPrivileges()) {
				if (group.isGroupValid()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}


	/**
	 * Checks if user has admin privileges, either personally or by group membership
	 * @return TRUE if user is admin or member of a valid admin group
	 */
	public boolean hasAdminPrivileges() {
		if (getAdminPrivileges() == true) {						// Am I admin by personal decision
			return true;
		} else if (getAdminPrivilegesByGroup() == true) {		// Am I admin by groups?
			return true;
		}
		return false;
	}


	/**
	 * Returns a boolean to indicate if user has admin privileges
	 * @return true/false
	 */
	public boolean getHasAdminPrivileges() {
		return this.hasAdminPrivileges();
	}



	/**
	 * Check if user is a dedicated admin for groups.
	 * @return true/false
	 */
	public boolean isDedicatedGroupsAdmin() {
		if (!hasAdminPrivileges() &&
			(this.manageOwnGroups == true)) {
			return true;
		}
		return false;
	}

	/**
	 * Check if user is a dedicated admin for users.
	 * @return true/false
	 */
	public boolean isDedicatedUsersAdmin() {
		if (!hasAdminPrivileges() &&
			(this.manageOwnUsers == true)) {
			return true;
		}
		return false;
	}

	/**
	 * Check if user is a dedicated admin.
	 * @return true/false
	 */
	public boolean isDedicatedAdmin() {
		if (this.isDedicatedGroupsAdmin() ||
			this.isDedicatedUsersAdmin()) {
			return true;
		}
		return false;
	}


	/**
	 * Check if user is a admin.
	 * @return true/false
	 */
	public boolean isAdmin() {
		return this.getAdminPrivileges();
	}


	/**
	 * Check if user is a admin by group membership.
	 * @return true/false
	 */
	public boolean isAdminByGroup() {
		if (!this.isAdmin() && this.getAdminPrivilegesByGroup()) {
			return true;
		}
		return false;
	}


	/**
	 * Indicates, if user is a normal user.
	 * @return true/false
	 */
	public boolean isNormalUser() {
		if (hasAdminPrivileges() ||
			isDedicatedAdmin()) {
			return false;
		}
		return true;
	}


	/**
	 * Sets and returns flag, if user is permitted administer own proxies.
	 * @param manageOwnProxies iff true
	 */
	public void setManageOwnProxies(boolean manageOwnProxies) {
		this.manageOwnProxies = manageOwnProxies;
	}

	public boolean getManageOwnProxies() {
		return this.manageOwnProxies;
	}


	/**
	 * Sets and returns flag, if user is permitted administer own groups.
	 * @param manageOwnGroups iff true
	 */
	public void setManageOwnGroups(boolean manageOwnGroups) {
		this.manageOwnGroups = manageOwnGroups;
	}

	public boolean getManageOwnGroups() {
		return this.manageOwnGroups;
	}


	/**
	 * Sets and returns flag, if user is permitted administer own users.
	 * @param manageOwnUsers iff true
	 */
	public void setManageOwnUsers(boolean manageOwnUsers) {
		this.manageOwnUsers = manageOwnUsers;
	}

	public boolean getManageOwnUsers() {
		return this.manageOwnUsers;
	}


	/**
	 * Set session timeout
	 * @param sessionTimeout
	 */
	public Integer getSessionTimeout() { return this.sessionTimeout; }
	public void setSessionTimeout(Integer sessionTimeout) { this.sessionTimeout  = sessionTimeout; }


	/**
	 * Sets and returns quota
	 * @param quota
	 */
	public Integer getQuota() { return this.quota; }
	public void setQuota(Integer quota) { this.quota  = quota; }


	/**
	 * Sets and returns user's creation time
	 */
	public void setCreated(Timestamp created) { this.created  = created; }
	public Timestamp getCreated() { return this.created; }


	/**
	 * Sets and returns user's creator ID
	 */
	public void setCreatorId(Integer creatorId) { this.creatorId  = creatorId; }
	public Integer getCreatorId() { return this.creatorId; }


	/**
	 * Sets and returns last changed time
	 */
	public void setLastChanged(Timestamp lastChanged) { this.lastChanged  = lastChanged; }
	public Timestamp getLastChanged() { return this.lastChanged; }


	/**
	 * Sets and returns changer ID
	 */
	public void setLastChangerId(Integer lastChangerId) { this.lastChangerId  = lastChangerId; }
	public Integer getLastChangerId() { return this.lastChangerId; }


	/**
	 * Sets and returns messaging time period
	 */
	public void setMessagingTimePeriod(Integer messagingTimePeriod) { this.messagingTimePeriod  = messagingTimePeriod; }
	public Integer getMessagingTimePeriod() { return this.messagingTimePeriod; }


	/**
	 * Sets and returns boolean, if password has changed
	 */
	public void setPasswordChanged(boolean passwordChanged) { this.passwordChanged  = passwordChanged; }
	public boolean isPasswordChanged() { return this.passwordChanged; }


	/**
	 * Sets and returns boolean, whether email is visible in profile
	 */
	public void setShowEmail(boolean showEmail) { this.showEmail  = showEmail; }
	public boolean getShowEmail() { return this.showEmail; }


	/**
	 * Sets and returns ID of template to be used when displaying the page
	 */
	public Integer getTemplateId() { return this.templateId; }
	public void setTemplateId(Integer templateId) { this.templateId  = templateId; }


	/**
	 * Sets and returns user ID
	 */
	public void setUserId(Integer userId) { this.userId = userId; }
	public Integer getUserId() { return this.userId; }


	/**
	 * Sets and returns valid from
	 * @param validFrom
	 */
	public void setValidFrom(Timestamp validFrom) { this.validFrom = validFrom; }
	public Timestamp getValidFrom() { return this.validFrom; }


	/**
	 * Sets and returns valid until
	 * @param validUntil
	 */
	public void setValidUntil(Timestamp validUntil) { this.validUntil = validUntil; }
	public Timestamp getValidUntil() { return this.validUntil; }


	/**
	 * Adds group to user
	 * @param Group
	 * @return true iff group was added
	 */
	public boolean addGroup(VKCGroup group) {
		return getGroups().add(group);
	}


	/**
	 * Removes group from user.
	 * @param Group
	 * @return true iff remove was success
	 */
	public boolean removeGroup(VKCGroup group) {
		return getGroups().remove(group);
	}


	/**
	 * Return accessor ID
	 * @return User ID
	 */
	public Integer getAccessorId() {
		return getUserId();
	}


	/**
	 * Return accessor name
	 * @return User name
	 */
	public String getAccessorName() {
		return getUser();
	}


	/**
	 * Returns the full name of the user
	 * @return String 'LastName, FirstName (User)'
	 */
	public String getFullName() {
		return getLastname() + ", " + getFirstname() + " (" + getUser() + ")";
	}


	/**
	 * Implements Object.toString()
	 * @return full name
	 */
	public String toString() {
		return getLastname() + ", " + getFirstname() + " (" + getUser() + ")";
	}


	/**
	 * Return TRUE when user is member of group.
	 * @param Group ID
	 * @return true if member
	 */
	public boolean isMemberOf(Integer groupId) {
		VKCGroup group;
		Iterator it = getGroups().iterator();
		while (it.hasNext()) {
			group = (VKCGroup)it.next();
			if (group.getGroupId().intValue() == groupId.intValue()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Retrieve and return clone of this object
	 * @return clone of VKCUser entity instance
	 */
	public VKCUser cloneUser() throws Exception {
		return (VKCUser)ObjectCloner.deepCopy(this);
	}


	/**
	 * Gets and sets the date, when password changed the last time.
	 * @return date of last password change
	 */
	public Timestamp getPasswordChangedTs() { return passwordChangedTs; }
	public void setPasswordChangedTs(Timestamp passwordChangedTs) { this.passwordChangedTs = passwordChangedTs; }


	/**
	 * Set/get account valid flag
	 * @param accountValid flag
	 */
	public void setAccountValid(boolean accountValid) { this.accountValid = accountValid; }
	public boolean getAccountValid() { return accountValid; }


	/**
	 * Return TRUE if user is marked as valid and the user validity start date
	 * has been reached (if any) and the user validity end date has not
	 * been reached yet (if any).
	 * @return TRUE if user is valid
	 */
	public boolean isUserValid() {
		boolean result = false;
		Timestamp today = new Timestamp(System.currentTimeMillis());
		if (this.getAccountValid()) {
			if ((getValidFrom() != null) && (getValidUntil() == null)) {	// check from
				if	(getValidFrom().before(today)) {
					result = getAccountValid();
				} else {
					result = false;
				}
			} else if ((getValidFrom() == null) && (getValidUntil() != null)) {			// check until
				if (getValidUntil().after(today)) {
					result = getAccountValid();
				} else {
					result = false;
				}
			} else if ((getValidFrom() != null) && (getValidUntil() != null)) {				// check from and until
				if ((getValidFrom().before(today)) && (getValidUntil().after(today))) {
					result = getAccountValid();
				} else {
					result = false;
				}
			} else {
				result = this.getAccountValid();
			}
		} else {
			result = this.getAccountValid();
		}
		return result;
	}


	/**
	 * Returns user's template.
	 * If no template has been registered will set default template.
	 * @return VKCTemplate template instance
	 */
	public VKCTemplate getTemplate() {
		VKCTemplate template = VKCTemplateSerializer.getTemplateById(this.getTemplateId());
		if (template == null) {
			template = new VKCTemplate();
			template.setName("default");
			template.setPath("/templates");
			template.setDescription("default template");
			template.setPreviewPicture("/templates/default/gfx/defaultlayout.jpg");
		}
		return template;
	}


	/**
	 * Sets and returns registered categories
	 * @param registeredCategories The registeredCategories to set.
	 */
	public void setRegisteredCategories(HashMap registeredCategories) {   this.registeredCategories = registeredCategories; }
	public HashMap getRegisteredCategories() { return this.registeredCategories; }


	/**
	 * Adds new category to list of registered categories
	 * @param RegisteredCategory
	 * @return true if ok, false if category already registered
	 */
	public boolean addRegisteredCategory(RegisteredCategory category) {

		RegisteredCategory addCategory = null;
		boolean result = true;

		if (!this.getRegisteredCategories().containsKey(category.getCategoryId())) {
			addCategory = category;
			this.getRegisteredCategories().put(addCategory.getCategoryId(), addCategory);
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * Removes category from list of registered categories
	 * @param RegisteredCategory
	 * @return true if ok, false if category not registered in struct
	 */
	public boolean removeRegisteredCategory(RegisteredCategory category) {

		boolean result = true;
		if (this.getRegisteredCategories().containsKey(category.getCategoryId())) {
			this.getRegisteredCategories().remove(category.getCategoryId());
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * Checks, if category is already registered
	 * @param RegisteredCategory
	 * @return
	 */
	public boolean isRegisteredCategory(Integer categoryId)  {
		if (this.getRegisteredCategories().containsKey(categoryId)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Loads list of registered categories
	 * @throws DBException
	 */
	public void retrieveRegisteredCategories() throws DBException {
		this.registeredCategories = VKCCategorySerializer.retrieveUserRegisteredCategories(this.getUserId());
	}


	/**
	 * Save list of registered categories
	 * @throws DBException
	 */
	public void saveRegisteredCategories() throws DBException {
		VKCCategorySerializer.saveUserRegisteredCategories(this);
	}


	/**
	 * Return list of registered categories sorted by category name in ascending order
	 * @return List of sorted RegisteredCategory's
	 * @see RegisteredCategory
	 */
	public List getRegisteredCategoriesSortedByName() {

		final Collator collator = Collator.getInstance(this.getLanguage().getLocale());

		Comparator name_c = new Comparator() {
			public int compare(Object o1, Object o2) {

				int v = 0;
				CollationKey key1 = null, key2 = null;

				RegisteredCategory c1 = (RegisteredCategory)o1;
				RegisteredCategory c2 = (RegisteredCategory)o2;

				key1  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(c1.getName()));
				key2  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(c2.getName()));
				v = key1.compareTo(key2);
				return v;
			}
		};

		List categoryList = new ArrayList(this.getRegisteredCategories().values());
		Collections.sort(categoryList, name_c);
		return categoryList;
	}


	/**
	 * Return list of registered categories sorted by path in ascending order
	 * @return List of sorted RegisteredCategory's
	 * @see RegisteredCategory
	 */
	public List getRegisteredCategoriesSortedByPath() {

		final Collator collator = Collator.getInstance(this.getLanguage().getLocale());

		Comparator path_c = new Comparator() {
			public int compare(Object o1, Object o2) {

				int v = 0;
				CollationKey key1 = null, key2 = null;

				RegisteredCategory c1 = (RegisteredCategory)o1;
				RegisteredCategory c2 = (RegisteredCategory)o2;

				key1  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(c1.getAbsPathDescr().getAbsolutePathString()));
				key2  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(c2.getAbsPathDescr().getAbsolutePathString()));
				v = key1.compareTo(key2);

				return v;
			}
		};

		List categoryList = new ArrayList(this.getRegisteredCategories().values());
		Collections.sort(categoryList, path_c);
		return categoryList;
	}


	/**
	 * Sets and returns registered documents
	 * @param registeredDocuments The registeredDocuments to set.
	 */
	public void setRegisteredDocuments(HashMap registeredDocuments) { this.registeredDocuments = registeredDocuments; }
	public HashMap getRegisteredDocuments() { return this.registeredDocuments; }


	/**
	 * Adds new document to list of registered documents
	 * @param RegisteredDocument
	 * @return
	 */
	public boolean addRegisteredDocument(RegisteredDocument document) {
		boolean result = true;
		RegisteredDocument addDocument = null;
		if (!this.getRegisteredDocuments().containsKey(document.getDocumentId())) {
			addDocument = document;
			this.getRegisteredDocuments().put(addDocument.getDocumentId(), addDocument);
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * Removes document from list of registered documents
	 * @param RegisteredDocument
	 * @return
	 */
	public boolean removeRegisteredDocument(RegisteredDocument document) {
		boolean result = true;
		if (this.getRegisteredDocuments().containsKey(document.getDocumentId())) {
			this.getRegisteredDocuments().remove(document.getDocumentId());
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * Checks, if document is already registered
	 * @param RegisteredDocument
	 * @return
	 */
	public boolean isRegisteredDocument(Integer documentId)  {
		if (this.getRegisteredDocuments().containsKey(documentId)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Loads list of registered documents
	 * @throws DBException
	 */
	public void retrieveRegisteredDocuments() throws DBException {
		this.registeredDocuments = VKCDocumentSerializer.retrieveUserRegisteredDocuments(this.getUserId());
	}


	/**
	 * Save list of registered documents
	 * @throws DBException
	 */
	public void saveRegisteredDocuments() throws DBException {
		VKCDocumentSerializer.saveUserRegisteredDocuments(this);
	}


	/**
	 * Return list of registered document sorted by name in ascending order.
	 * @return List of sorted RegisteredDocument's
	 * @see RegisteredDocument
	 */
	public List getRegisteredDocumentsSortedByName() {

		final Collator collator = Collator.getInstance(this.getLanguage().getLocale());

		Comparator name_d = new Comparator() {
			public int compare(Object o1, Object o2) {

				int v = 0;
				CollationKey key1 = null, key2 = null;

				RegisteredDocument d1 = (RegisteredDocument)o1;
				RegisteredDocument d2 = (RegisteredDocument)o2;

				key1  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getName()));
				key2  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getName()));
				v = key1.compareTo(key2);
				return v;
			}
		};

		List documentList = new ArrayList(this.getRegisteredDocuments().values());
		Collections.sort(documentList, name_d);
		return documentList;
	}


	/**
	 * Return list of registered documents sorted by document title in ascending order
	 * @return List of sorted RegisteredDocument's
	 * @see RegisteredDocument
	 */
	public List getRegisteredDocumentsSortedByTitle() {

		final Collator collator = Collator.getInstance(this.getLanguage().getLocale());

		Comparator title_d = new Comparator() {
			public int compare(Object o1, Object o2) {

				int v = 0;
				CollationKey key1 = null, key2 = null;

				RegisteredDocument d1 = (RegisteredDocument)o1;
				RegisteredDocument d2 = (RegisteredDocument)o2;

				key1  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getTitle()));
				key2  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getTitle()));
				v = key1.compareTo(key2);

				return v;
			}
		};

		List documentList = new ArrayList(this.getRegisteredDocuments().values());
		Collections.sort(documentList, title_d);
		return documentList;
	}


	/**
	 * Return list of registered search queries
	 * @return HashMap - list of search queries
	 */
	public HashMap getRegisteredQueries() { return registeredQueries; }
	public void setRegisteredQueries(HashMap queries) { this.registeredQueries = queries; }


	/**
	 * Adds new query to list of registered queries
	 * @param RegisteredQuery
	 * @return
	 */
	public boolean addRegisteredQuery(VKCSearchQuery query) {

		boolean result = true;
		VKCSearchQuery addQuery = null;

		if (!this.getRegisteredQueries().containsKey(query.getQueryId())) {
			addQuery = query;
			this.getRegisteredQueries().put(addQuery.getQueryId(), addQuery);
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * Removes query from list of registered queries
	 * @param Query
	 * @return true if query been removed, false if no such query in struct
	 */
	public boolean removeRegisteredQuery(VKCSearchQuery query) {

		boolean result = true;
		if (this.getRegisteredQueries().containsKey(query.getQueryId())) {
			this.getRegisteredQueries().remove(query.getQueryId());
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * Checks, if a certain query is already registered
	 * @param Query
	 * @return true if already registered, false if unknown
	 */
	public boolean isRegisteredQuery(Integer queryId)  {
		if (this.getRegisteredQueries().containsKey(queryId)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Loads list of registered queries
	 * @throws DBException
	 */
	public void retrieveRegisteredQueries() throws DBException {
		this.registeredQueries = VKCUserRegSearchQuerySerializer.retrieveSearchQueries(this.getUserId());
	}


	/**
	 * Save list of registered queries
	 * @throws DBException
	 */
	public void saveRegisteredQueries() throws DBException {
		VKCUserRegSearchQuerySerializer.saveSearchQueries(this.getRegisteredQueries().values(), this.getUserId());
	}


	/**
	 * Returns list of search queries
	 * @return List of search queries
	 */
	public List getRegisteredQueriesSortedBy() {
		return new ArrayList(getRegisteredQueries().values());
	}


	/**
	 * Set group
	 * @param groups Set of VKCGroup entity instances
	 */
	public void setGroups(Set groups) { this.groups = groups; }
	public Set getGroups() { return this.groups; }


	/**
	 * Return list of registered group ID's
	 * @return List of group ID's of type Integer
	 */
	public List getGroupIds() {
		List ids = new ArrayList();
		VKCGroup group;
		Iterator it = getGroups().iterator();
		while (it.hasNext()) {
			group = (VKCGroup)it.next();
			ids.add(group.getGroupId());
		}
		return ids;
	}


	/**
	 * Return list of registered groups sorted by name in ascending order
	 * @return List of sorted VKCGroup's
	 * @see VKCGroup
	 */
	public List getGroupsSortedByName() {

		final Collator collator = Collator.getInstance(this.getLanguage().getLocale());

		Comparator name_c = new Comparator () {
			public int compare(Object o1, Object o2) {

				int v = 0;
				CollationKey key1 = null, key2 = null;

				VKCGroup g1 = (VKCGroup)o1;
				VKCGroup g2 = (VKCGroup)o2;

				key1  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(g1.getName()));
				key2  = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(g2.getName()));
				v = key1.compareTo(key2);
				return v;
			}
		};

		List groupList = new ArrayList(this.getGroups());
		Collections.sort(groupList, name_c);
		return groupList;
	}


	/**
	 * Return list of registered groups as string
	 * @return String String containing group names, seperated by ";"
	 */
	public String getGroupsString() {
		String groupsStr = "";
		VKCGroup group;
		Iterator iter  = getGroups().iterator();
		while (iter.hasNext()) {
			group = (VKCGroup)iter.next();
			groupsStr += group.getName();
			groupsStr += ";";
		}
		return groupsStr;
	}


	/**
	 * Return list of project info's
	 * @return List of VKCProjectInfo objects
	 * @throws DBException If select of projects fails
	 */
	public List getProjectInfos() throws DBException {
		List projectInfos = ProjectUtils.getProjectInfos(this);
		ProjectInfoSortFactory.sort(projectInfos, 1);
		return projectInfos;
	}


	/**
	 * Gets and sets the language ID
	 * @return
	 */
	public Integer getLanguageId() { return languageId; }
	public void setLanguageId(Integer id) { languageId = id; }


	/**
	 * Gets and sets the home category ID
	 * @return
	 */
	public Integer getHomeCategoryId() { return homeCategoryId; }
	public void setHomeCategoryId(Integer id) { homeCategoryId = id; }


	/**
	 * Gets and sets the time of most recent logout
	 * @return
	 */
	public Timestamp getMostRecentLogout() { return mostRecentLogout; }
	public void setMostRecentLogout(Timestamp timestamp) { mostRecentLogout = timestamp; }


	/**
	 * Gets and sets the time of most recent login
	 * @return
	 */
	public Timestamp getMostRecentLogin() { return mostRecentLogin; }
	public void setMostRecentLogin(Timestamp timestamp) { mostRecentLogin = timestamp; }


	/**
	 * Gets and sets the date, when news were last browsed the last time.
	 * @return
	 */
	public Timestamp getMostRecentNews() { return mostRecentNews; }
	public void setMostRecentNews(Timestamp timestamp) { mostRecentNews = timestamp; }


	/**
	 * Checks for unread news.
	 * @return true/false
	 * @throws DBException
	 */
	public boolean hasUnreadNews() throws DBException {

		boolean result = false;
		boolean b1 = false, b2 = false;

		Timestamp now = null;
		List news = VKCNewsSerializer.retrieveNews();
		VKCNews item;

		if (this.getMostRecentNews() != null) {
			for (int i = 0; i < news.size(); i++) {
				item = (VKCNews)news.get(i);
				if (item.getValidFrom() != null && item.getValidUntil() != null) {
					now = new Timestamp(System.currentTimeMillis());
					b1 = now.after(item.getValidFrom());
					b2 = now.before(item.getValidUntil());
					if (b1 && b2) {
						if (this.getMostRecentNews().before(item.getValidFrom())) {
							result = true;
							break;
						}
					}
				} else if (item.getValidFrom() == null && item.getValidUntil() != null) {
					now = new Timestamp(System.currentTimeMillis());
					b1 = now.after(item.getCreated());
					b2 = now.before(item.getValidUntil());
					if (b1 && b2) {
						if (this.getMostRecentNews().before(item.getCreated())) {
							result = true;
							break;
						}
					}
				} else if (item.getValidFrom() != null) {
					now = new Timestamp(System.currentTimeMillis());
					b1 = now.after(item.getValidFrom());
					if (b1) {
						if (this.getMostRecentNews().before(item.getValidFrom())) {
							result = true;
							break;
						}
					}
				} else {
					if (this.getMostRecentNews().before(item.getCreated())) {
						result = true;
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < news.size(); i++) {
				item = (VKCNews)news.get(i);
				if (item.getValidFrom() != null && item.getValidUntil() != null) {
					now = new Timestamp(System.currentTimeMillis());
					b1 = now.after(item.getValidFrom());
					b2 = now.before(item.getValidUntil());
					if (b1 && b2) {
						result = true;
						break;
					}
				} else if (item.getValidFrom() == null && item.getValidUntil() != null) {
					now = new Timestamp(System.currentTimeMillis());
					b1 = now.after(item.getCreated());
					b2 = now.before(item.getValidUntil());
					if (b1 && b2) {
						result = true;
						break;
					}
				} else if (item.getValidFrom() == null) {
					result = true;
					break;
				} else {
					now = new Timestamp(System.currentTimeMillis());
					b1 = now.after(item.getValidFrom());
					if (b1) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}


	/**
	 * Returns the default icon, which fits for user type.
	 * @return icon name (string)
	 */
	public String getUserTypeIcon() {

		String icon = "";

		if (this.hasAdminPrivileges()) {
			icon = "profile-admin.gif";
		} else if (this.isDedicatedAdmin()) {
			icon = "profile-dadmin.gif";
		} else if (this.isExternalUser()) {
			icon = "profile-external.gif";
		} else {
			icon = "profile.gif";
		}
		return icon;
	}


	/**
	 * Returns the users unencrypted password
	 * @return
	 */
	public String getClearPassword() {
		return this.clearPassword;
	}


	/**
	 * Sets the unencrypted user password
	 * @param clearPwd
	 */
	public void setClearPassword(String clearPwd) {
		this.clearPassword = clearPwd;
	}


	/**
	 * Returns the ID of the external server the user is located at
	 * @return external server ID
	 */
	public Integer getExternalServerId() {
		return this.externalServerId;
	}


	/**
	 * Sets the ID of the external server the user is located at
	 * @param externalServerId external server ID
	 */
	public void setExternalServerId(Integer externalServerId) {
		this.externalServerId = externalServerId;
	}


	/**
	 * Returns the type of external server the user is located at
	 * @return server name
	 */
	public String getExternalServerType() {
		return this.externalServerType;
	}


	/**
	 * Sets the external server type the user account is existing on
	 * @param externalServerType external server name
	 */
	public void setExternalServerType(String externalServerType) {
		this.externalServerType = StringUtils.normalize(externalServerType);
	}


	/**
	 * Returns the external unique users ID
	 * @return external users ID
	 */
	public String getExternalUserId() {
		return this.externalUserId;
	}


	/**
	 * Sets the external unique users ID
	 * @param externalUserId
	 */
	public void setExternalUserId(String externalUserId) {
		this.externalUserId = StringUtils.normalize(externalUserId);
	}


	/**
	 * Checks, if the user is an user from an external system
	 * @return true, if external user, else otherwise
	 */
	public boolean isExternalUser() {
		if (this.getExternalServerId() != null) {
			return true;
		}
		return false;
	}


	/**
	 * Create and return user's description
	 * @return User description text in format "User '<user name>'"
	 */
	public String getUserDescription() {
		return "User '" + this.getUser() + "'";
	}


	/**
	 * Returns the rating of the user
	 * @return VKCUserRating instance
	 * @throws DBException, if retrieving rating fails
	 */
	public VKCUserRating getRating() throws DBException {
		if (this.rating == null) {
			this.rating = VKCUserRatingSerializer.retrieveRating(this.getUserId());
		}
		return this.rating;
	}


	/**
	 * Returns the user in format: "Last name, First name (user name)"
	 * @return user name
	 */
	public final String getLastnameLabel() {
		return this.getLastname() + ", " + this.getFirstname() + " (" + this.getUser() + ")";
	}


	/**
	 * Gets and sets the id for the bestsellers document sort mode
	 * @return
	 */
	public Integer getBestsellerDocumentSortMode() { return this.bestsellerDocumentSortMode; }
	public void setBestsellerDocumentSortMode(Integer mode) { this.bestsellerDocumentSortMode = mode; }


	/**
	 * Gets and sets the id for the category view document sort mode
	 * @return
	 */
	public Integer getCategoryViewDocumentSortMode() { return this.categoryViewDocumentSortMode; }
	public void setCategoryViewDocumentSortMode(Integer mode) { this.categoryViewDocumentSortMode = mode; }


	/**
	 * Gets and sets the id for the latest additions document sort mode
	 * @return
	 */
	public Integer getLatestAdditionsDocumentSortMode() { return this.latestAdditionsDocumentSortMode; }
	public void setLatestAdditionsDocumentSortMode(Integer mode) { this.latestAdditionsDocumentSortMode = mode; }


	/**
	 * Gets and sets the id for the search document sort mode
	 * @return
	 */
	public Integer getSearchDocumentSortMode() { return this.searchDocumentSortMode; }
	public void setSearchDocumentSortMode(Integer mode) { this.searchDocumentSortMode = mode; }


	/**
	 * Gets and sets the password mismatch counter
	 * @return
	 */
	public Integer getPwdMismatchCount() { return this.pwdMismatchCount; }
	public void setPwdMismatchCount(Integer pwdMismatchCount) { this.pwdMismatchCount = pwdMismatchCount; }


	/**
	 * Gets and sets the flag for manage user's system view types privilege
	 * @return
	 */
	public boolean isAllowManageSystemViewType() { return this.allowManageSystemViewType; }
	public void setAllowManageSystemViewType(boolean allowManageSystemViewType) { this.allowManageSystemViewType = allowManageSystemViewType; }


	/**
	 * Gets and sets the default system view type page ID
	 * @return
	 */
	public Integer getSystemViewTypeId() { return this.systemViewTypeId; }
	public void setSystemViewTypeId(Integer systemViewTypeId) { this.systemViewTypeId = systemViewTypeId; }


	/**
	 * Gets and sets the flag for the permission to manage user's system view types
	 * @return
	 */
	public boolean isManageOwnUsersSystemViews() { return this.manageOwnUsersSystemViews; }
	public void setManageOwnUsersSystemViews(boolean manageOwnUsersSystemViews) { this.manageOwnUsersSystemViews = manageOwnUsersSystemViews; }


	/**
	 * Gets and sets the flag for the permission to manage user's virtual document queries.
	 * @return
	 */
	public boolean isManageVirtualDocumentQueries() { return this.manageVirtualDocumentQueries; }
	public void setManageVirtualDocumentQueries(boolean manageVirtualDocumentQueries) { this.manageVirtualDocumentQueries = manageVirtualDocumentQueries; }


	/**
	 * Gets and sets the show tree flag
	 * @return
	 */
	public boolean getShowTree() { return this.showTree; }
	public void setShowTree(boolean showTree) { this.showTree = showTree; }


	/**
	 * Adds a dynamic user attribute
	 * @param VKCDynUserAttribute
	 */
	public boolean addDynaAttribute(VKCDynUserAttribute dynaAttribute) {
		return this.getDynaAttributes().add(dynaAttribute);
	}


	/**
	 * Get dyna user attribute by name
	 * @param String name of attribute
	 * @param VKCDynUserAttribute
	 */
	public VKCDynUserAttribute getDynUserAttribute(String attrName) {
		Iterator iter = this.getDynaAttributes().iterator();
		VKCDynUserAttribute attribute;
		while (iter.hasNext()) {
			attribute = (VKCDynUserAttribute)iter.next();
			if (attribute.getName().equals(attrName)) {
				return attribute;
			}
		}
		return null;
	}


	/**
	 * Get dyna user attribute by name and attribute value
	 * @param String name of attribute
	 * @param String value of attribute
	 * @param VKCDynUserAttribute
	 */
	public VKCDynUserAttribute getDynUserAttribute(String attrName, String attrValue) {
		Iterator iter = this.getDynaAttributes().iterator();
		VKCDynUserAttribute attribute;
		while (iter.hasNext()) {
			attribute = (VKCDynUserAttribute)iter.next();
			if (attribute.getName().equals(attrName) && attribute.getValue().equals(attrValue)) {
				return attribute;
			}
		}
		return null;
	}


	/**
	 * Returns the user's license objects
	 * @return List of license objects
	 * @throws DBException If retrieving of license fails
	 */
	public List getLicense() throws DBException {
		return VKCLicenseSerializer.retrieveUserLicense(getUserId());
	}

}
