/*
 * Wraps a VKCUser database entity so that outside callers can log in, read and edit a user, and
 * then save or delete it. The static factories build instances: login hashes the user name and
 * password and compares the result with the stored value, while the retrieve methods load a user
 * without authorizing it. Registered categories, documents and queries are cached locally on first
 * use and changed only in memory. They reach the database only when save rewrites each loaded set.
 * Save and delete require an acting user who is an admin. Most remaining methods delegate directly
 * to the wrapped entity.
 */
package vkc.external;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpSession;

import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;

public class VKCUserDAO
{
	/**
	 * The wrapped entity that every getter and setter reads or writes. Changes stay in memory
	 * until save passes it to VKCUserSerializer.saveUser.
	 */
	private VKCUser intUser;
	/**
	 * Set to true only by login. The save and delete overloads that take a VKCUserDAO check this
	 * flag on the acting user, not on this object.
	 */
	private boolean authorized = false;
	
	/**
	 * Cache keyed by Integer category id, holding RegisteredCategory instances. Null means it has
	 * not been loaded yet, and save skips a set that is still null.
	 */
	private HashMap registeredCategories = null;
	/**
	 * Cache keyed by Integer document id, holding RegisteredDocument instances. It is loaded
	 * lazily and follows the same null rule as the category cache.
	 */
	private HashMap registeredDocuments = null;
	/**
	 * Cache keyed by the query text, holding VKCSearchQueryDAO instances, so two queries with
	 * identical text share one entry.
	 */
	private HashMap registeredQueries = null;
	
	/**
	 * Used by the factory methods. The instance starts unauthorized unless login sets the flag.
	 */
	private VKCUserDAO(VKCUser intUser)
	{
		this.intUser = intUser;
	}

	/**
	 * Wraps a new, empty VKCUser. The instance is not authorized, so it cannot act as the caller
	 * of the VKCUserDAO overloads of save or delete.
	 */
	public VKCUserDAO() {
		intUser = new VKCUser();
	}

	/**
	 * Loads the cache first, so the removal applies to the stored set rather than to an empty one.
	 * The database changes only when save writes the remaining entries back.
	 */
	public void deleteRegisteredCategory(int categoryId)
	{
		if (registeredCategories == null)
		{
			getRegisteredCategories();
		}
		// An Integer built from the int equals the cached Integer keys by value, so the lookup
		// matches.
		Integer catId = new Integer(categoryId);
		
		if (registeredCategories.containsKey(catId))
		{
			registeredCategories.remove(catId);
		}
	}
	
	public static VKCUserDAO login(String userName, String pwd)
	{
		return VKCUserDAO.login(userName, pwd, null);
	}
	
	/**
	 * Returns null when either argument is empty, when the lookup throws, when no user is found,
	 * or when the hashes differ. On success it returns an authorized wrapper and, if a session is
	 * given, stores the entity in that session.
	 */
	public static VKCUserDAO login(String userName, String pwd, HttpSession ses)
	{
		VKCUser user = null;
		// Rejects empty input before making any database call.
		if (userName.equals("") || pwd.equals(""))
		{
			return null;
		}

		try 
		{
			// Any exception maps to null, so callers cannot tell a database failure apart from a
			// wrong login.
			user = vkc.db.serializer.VKCUserSerializer.retrieveUser(userName);
		} 
		catch (Exception ex) 
		{
			return null;
		}
		
		//hash user name and password with MD5
		byte[] md5Bytes = null;
		try 
		{
			// The user name comes directly before the password, in the same order setPassword
			// uses, so both produce the same fingerprint for the same pair.
			md5Bytes = (userName + pwd).getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{}
		MessageDigest digest = null;
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{}
		digest.reset();
		digest.update(md5Bytes);
		byte[] fingerPrint = digest.digest();
		// Base64-encodes the raw digest bytes, so the result can be compared as text with the
		// stored password.
		fingerPrint = VKCCoder.base64Encode(fingerPrint);
		//now let the string be converted
		String md5Password = null;
		try 
		{
			md5Password = new String(fingerPrint, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{}
		
		// The stored password is trimmed before the comparison, so whitespace around the stored
		// value does not prevent a match.
		if (user == null || md5Password.equals("") || !md5Password.equals(user.getPassword().trim()))
		{
			return null;
		}
		else
		{
			if (ses != null)
			{
				// The save and delete overloads that take an HttpSession read this attribute back
				// as the acting user.
				ses.setAttribute("bean.user", user); //Damit ist der Benutzer authorisiert
			}
			VKCUserDAO userDAO =  new VKCUserDAO(user);
			// This is the only place where the authorized flag is set to true.
			userDAO.setAuthorized(true);
			return userDAO;
		}
	}
	
	/**
	 * Loads the user by numeric id without checking a password, so the result is not authorized. A
	 * DBException gives null.
	 */
	public static VKCUserDAO retrieveVKCUserDAO(int id)
	{
		try
		{
			return new VKCUserDAO(VKCUserSerializer.retrieveUser(new Integer(id)));
		} 
		catch (DBException e)
		{
			return null;
		}
	}

	/**
	 * Loads the user by name, with the same rules as the id overload: not authorized, and null on
	 * DBException.
	 */
	public static VKCUserDAO retrieveVKCUserDAO(String userName)
	{
		try
		{
			return new VKCUserDAO(VKCUserSerializer.retrieveUser(userName));
		} 
		catch (DBException e)
		{
			return null;
		}
	}
	
	/**
	 * A DBException is reported as false, the same as a user that does not exist.
	 */
	public static boolean isUserExistent(String userName)
	{
		try
		{
			return VKCUserSerializer.isUserExistent(userName);
		} 
		catch (DBException e)
		{
			return false;
		}
	}
	
	boolean isAuthorized() {
		return authorized;
	}

	void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	VKCUser getIntUser() {
		return intUser;
	}

	void setIntUser(VKCUser intUser) {
		this.intUser = intUser;
	}

	/**
	 * Copies the attribute into a new entity object. Name and value pass through
	 * filterUnicodeChars, and the user id is taken from the wrapped user, not from the argument.
	 */
	public void addDynUserAttribute(VKCDynUserAttributeDAO dynUserAttribute)
	{
		VKCDynUserAttribute attr = new VKCDynUserAttribute();
		attr.setName(VKCStringUtils.filterUnicodeChars(dynUserAttribute.getName()));
		attr.setValue(VKCStringUtils.filterUnicodeChars(dynUserAttribute.getValue()));
		attr.setAutorization(dynUserAttribute.getAutorization());
		attr.setUserId(intUser.getUserId());
		intUser.addDynaAttribute(attr);
	}
	
	/**
	 * Builds a new wrapper on each call. It returns null when the entity has no attribute with
	 * that name.
	 */
	public VKCDynUserAttributeDAO getDynUserAttribute(String name)
	{
		VKCDynUserAttribute attrInt = intUser.getDynUserAttribute(name);
		if (attrInt != null)
		{
			VKCDynUserAttributeDAO attr = new VKCDynUserAttributeDAO(attrInt);
			return attr;
		}
		return null;
	}
	
	/**
	 * Returns a new list of wrappers on each call, so changes to the list do not affect the user.
	 * It returns null when the entity's collection is null.
	 */
	public Collection getDynUserAttributes()
	{
		Collection attributes = intUser.getDynaAttributes();
		if (attributes != null)
		{
			ArrayList extAttributes = new ArrayList(attributes.size());
			Iterator iter = attributes.iterator();
			while (iter.hasNext())
			{
				VKCDynUserAttribute da = (VKCDynUserAttribute)iter.next();
				extAttributes.add(new VKCDynUserAttributeDAO(da));
			}
			return extAttributes;
		}
		
		return null;
	}
	
	/**
	 * Compares each stored name with the filtered form of the argument, which matches how
	 * addDynUserAttribute stores names. Only the first match is removed.
	 */
	public void deleteDynUserAttribute(String name)
	{
		VKCDynUserAttribute attr = null;
		Iterator iter = intUser.getDynaAttributes().iterator();
		while(iter.hasNext())
		{
			VKCDynUserAttribute current = (VKCDynUserAttribute)iter.next();
			if (current.getName().equals(VKCStringUtils.filterUnicodeChars(name)))
			{
				attr = current;
				break;
			}
		}		
		if (attr != null)
		{
			intUser.getDynaAttributes().remove(attr);
		}
	}
	
	/**
	 * Compares the raw name, without filtering, and updates every attribute with that exact name.
	 * The new value is stored as given.
	 */
	public void setDynUserAttributeValue(String name, String newValue)
	{
		Iterator iter = intUser.getDynaAttributes().iterator();
		while(iter.hasNext())
		{
			VKCDynUserAttribute da = (VKCDynUserAttribute)iter.next();
			if (da.getName().equals(name))
				da.setValue(newValue);
		}		
	}
	
	/**
	 * Returns whatever the entity's addGroup reports for the wrapped group.
	 */
	public boolean addGroup(VKCGroupDAO g)
	{
		return intUser.addGroup(g.getIntGroup());
	}
	
	/**
	 * Loads the stored set first, so that save later writes the existing entries plus the new one.
	 * If the id is already present, the existing entry is kept and the argument is ignored.
	 */
	public void addRegisteredCategory(RegisteredCategory category)
	{
		if (registeredCategories == null)
		{
			getRegisteredCategories();
		}
		Integer catId = new Integer(category.getCategoryId());
		
		if (!registeredCategories.containsKey(catId))
		{
			registeredCategories.put(catId, category);
		}		
	}
	
	/**
	 * Works like addRegisteredCategory but keys by document id. If the id is already present, the
	 * existing threshold is kept.
	 */
	public void addRegisteredDocument(RegisteredDocument document)
	{
		if (registeredDocuments == null)
		{
			getRegisteredDocuments();
		}
		Integer docId = new Integer(document.getDocumentId());
		
		if (!registeredDocuments.containsKey(docId))
		{
			registeredDocuments.put(docId, document);
		}		
	}

	/**
	 * Keyed by query text. A query whose text is already registered is ignored.
	 */
	public void addRegisteredQuery(VKCSearchQueryDAO query)
	{
		if (registeredQueries == null)
		{
			getRegisteredQueries();
		}
		String queryString = query.intSearchQuery.getSearchQuery();
		
		if (!registeredQueries.containsKey(queryString))
		{
			registeredQueries.put(queryString, query);
		}		
	}

	/**
	 * Equality and hashCode both delegate to the wrapped entity, so the two stay consistent.
	 */
	public boolean equals(Object obj)
	{
		return (obj instanceof VKCUserDAO) && intUser.equals(((VKCUserDAO) obj).intUser);
	}
	
	public boolean getAccountValid()
	{
		return intUser.getAccountValid();
	}
	
	public java.util.Vector getAddAttributes()
	{
		return intUser.getAddAttributes();
	}
	
	public boolean getAdminPrivileges()
	{
		return intUser.getAdminPrivileges();
	}
	
	public boolean getAdminPrivilegesByGroup()
	{
		return intUser.getAdminPrivilegesByGroup();
	}
	
	public int getBestsellerDocumentSortMode()
	{
		return intUser.getBestsellerDocumentSortMode();
	}
	
	public int getCategoryViewDocumentSortMode()
	{
		return intUser.getCategoryViewDocumentSortMode();
	}
	
	public String getCity()
	{
		return intUser.getCity();
	}
	
	public String getCompany()
	{
		return intUser.getCompany();
	}
	
	public String getContactURL()
	{
		return intUser.getContactURL();
	}
	
	public java.util.Date getCreated()
	{
		return intUser.getCreated();
	}
	
	public int getCreatorId()
	{
		return intUser.getCreatorId();
	}
	
	public String getDepartment()
	{
		return intUser.getDepartment();
	}
	
	public String getEmail()
	{
		return intUser.getEmail();
	}
	
	public String getFax()
	{
		return intUser.getFax();
	}
	
	public String getFirstname()
	{
		return intUser.getFirstname();
	}
	
	public String getFullName()
	{
		return intUser.getFullName();
	}
	
	public java.util.List getGroupIds()
	{
		return intUser.getGroupIds();
	}
	
	public boolean getHasAdminPrivileges()
	{
		return intUser.getHasAdminPrivileges();
	}
	
	public int getHomeCategoryId() 
	{
		return intUser.getHomeCategoryId();
	}
	
	public String getHomepageURL()
	{
		return intUser.getHomepageURL();
	}
	
	public int getLanguageId()
	{
		return intUser.getLanguageId();
	}
	
	public java.util.Date getLastChanged()
	{
		return intUser.getLastChanged();
	}
	
	public int getLastChangerId()
	{
		return intUser.getLastChangerId();
	}
	
	public String getLastname()
	{
		return intUser.getLastname();
	}
	
	public boolean getMessagingEnabled()
	{
		return intUser.getMessagingEnabled();
	}
	
	public int getMessagingTimePeriod()
	{
		return intUser.getMessagingTimePeriod();
	}
	
	public String getMobile()
	{
		return intUser.getMobile();
	}
	
	public java.util.Date getMostRecentLogin()
	{
		return intUser.getMostRecentLogin();
	}
	
	public java.util.Date getMostRecentLogout()
	{
		return intUser.getMostRecentLogout();
	}
	
	public java.util.Date getMostRecentNews()
	{
		return intUser.getMostRecentNews();
	}
	
	public String getPassword()
	{
		return intUser.getPassword();
	}
	
	public java.util.Date getPasswordChangedTs() 
	{
		return intUser.getPasswordChangedTs();
	}
	
	public String getPhone()
	{
		return intUser.getPhone();
	}
	
	public java.util.List getProjectInfos() throws DBException
	{
		return intUser.getProjectInfos();
	}
	
	public int getPwdMismatchCount()
	{
		return intUser.getPwdMismatchCount();
	}
	
	public int getQuota() 
	{
		return intUser.getQuota();
	}
	
	/**
	 * The first call has the entity load its categories and converts each view bean into a
	 * RegisteredCategory. Later calls return the cached map's values view, which reflects any
	 * later add or delete. On a DBException it returns null and leaves the cache null, so the next
	 * call tries again.
	 */
	public Collection getRegisteredCategories()
	{
		try
		{
			if (registeredCategories != null)
			{
				return registeredCategories.values();
			}
			intUser.retrieveRegisteredCategories();
			HashMap cats = intUser.getRegisteredCategories();
			registeredCategories = new HashMap(cats.size());
			Iterator it = cats.values().iterator();
			while (it.hasNext())
			{
				vkc.view.bean.RegisteredCategory currCat = (vkc.view.bean.RegisteredCategory)it.next();
				// The key is the bean's Integer id. The add and delete methods build Integer keys
				// from ints, and these are equal by value.
				registeredCategories.put(currCat.getCategoryId(), 
						new RegisteredCategory(currCat.getCategoryId().intValue(), currCat.getIncludeSubDirs().booleanValue()));
			}
			return registeredCategories.values();
		}
		catch (DBException e)
		{
			return null;
		}
	}

	public Collection getRegisteredDocuments()
	{
		try
		{
			if (registeredDocuments != null)
			{
				return registeredDocuments.values();
			}
			intUser.retrieveRegisteredDocuments();
			HashMap docs = intUser.getRegisteredDocuments();
			registeredDocuments = new HashMap(docs.size());
			Iterator it = docs.values().iterator();
			while (it.hasNext())
			{
				vkc.view.bean.RegisteredDocument currDoc = (vkc.view.bean.RegisteredDocument)it.next();
				// The stored threshold is an integer percentage converted to a fraction. For
				// example, 75 becomes 75 / 100.0 = 0.75.
				registeredDocuments.put(currDoc.getDocumentId(), 
						new RegisteredDocument(currDoc.getDocumentId().intValue(), currDoc.getThreshold().intValue() / 100.0));
			}
			return registeredDocuments.values();
		}
		catch (DBException e)
		{
			return null;
		}
	}
	
	public Collection getRegisteredQueries()
	{
		try
		{
			if (registeredQueries != null)
			{
				return registeredQueries.values();
			}
			intUser.retrieveRegisteredQueries();
			HashMap queries = intUser.getRegisteredQueries();
			registeredQueries = new HashMap(queries.size());
			Iterator it = queries.values().iterator();
			while (it.hasNext())
			{
				VKCSearchQuery currQuery = (VKCSearchQuery)it.next();
				// Re-keys the queries by their text, whatever keys the entity's map used.
				registeredQueries.put(currQuery.getSearchQuery(), new VKCSearchQueryDAO(currQuery));
			}
			return registeredQueries.values();
		}
		catch (DBException e)
		{
			return null;
		}
	}
	
	public java.lang.Integer getSessionTimeout()
	{
		return intUser.getSessionTimeout();
	}
	
	public boolean getShowEmail()
	{
		return intUser.getShowEmail();
	}
	
	public boolean getShowTree() 
	{
		return intUser.getShowTree();
	}
	
	public String getStreet()
	{
		return intUser.getStreet();
	}
	
	public String getTitle()
	{
		return intUser.getTitle();
	}
	
	public String getUser()
	{
		return intUser.getUser();
	}
	
	public String getUserDescription()
	{
		return intUser.getUserDescription();
	}
	
	public int getUserId()
	{
		return intUser.getUserId();
	}
	
	public java.util.Date getValidFrom()
	{
		return intUser.getValidFrom();
	}
	
	public java.util.Date getValidUntil()
	{
		return intUser.getValidUntil();
	}
	
	public String getZip()
	{
		return intUser.getZip();
	}
	
	public boolean hasAdminPrivileges()
	{
		return intUser.hasAdminPrivileges();
	}
	
	public int hashCode()
	{
		return intUser.hashCode();
	}
	
	public boolean hasUnreadNews() throws DBException 
	{
		return intUser.hasUnreadNews();
	}
	
	public boolean isAdmin()
	{
		return intUser.isAdmin();
	}
	
	public boolean isAdminByGroup()
	{
		return intUser.isAdminByGroup();
	}
	
	public boolean isAllowManageSystemViewType() 
	{
		return intUser.isAllowManageSystemViewType();
	}
	
	public boolean isDedicatedAdmin() 
	{
		return intUser.isDedicatedAdmin();
	}
	
	public boolean isDedicatedGroupsAdmin() 
	{
		return intUser.isDedicatedGroupsAdmin();
	}
	
	public boolean isDedicatedUsersAdmin()
	{
		return intUser.isDedicatedUsersAdmin();
	}
	
	public boolean isExternalUser() 
	{
		return intUser.isExternalUser();
	}
	
	public boolean isGuestUser() {
		return intUser.isGuestUser();
	}
	
	public boolean isManageOwnUsersSystemViews() 
	{
		return intUser.isManageOwnUsersSystemViews();
	}

	public boolean isManageVirtualDocumentQueries() 
	{
		return intUser.isManageVirtualDocumentQueries();
	}

	public boolean isMemberOf(int groupId)
	{
		return intUser.isMemberOf(new Integer(groupId));
	}
	
	public boolean isNormalUser() 
	{
		return intUser.isNormalUser();
	}
	
	public boolean isPasswordChanged() {
		return intUser.isPasswordChanged();
	}

	/**
	 * This check and the two that follow ask the wrapped entity, not this object's local caches.
	 */
	public boolean isRegisteredCategory(int categoryId)
	{
		return intUser.isRegisteredCategory(new Integer(categoryId));
	}


	public boolean isRegisteredDocument(int documentId)
	{
		return intUser.isRegisteredDocument(new Integer(documentId));
	}

	public boolean isRegisteredQuery(int queryId)
	{
		return intUser.isRegisteredQuery(new Integer(queryId));
	}

	public boolean isUserValid()
	{
		return intUser.isUserValid();
	}
	
	public boolean removeGroup(VKCGroupDAO g)
	{
		return intUser.removeGroup(g.getIntGroup());
	}

	/**
	 * Loads the document cache first. The removal reaches the database only when save rewrites the
	 * set.
	 */
	public void deleteRegisteredDocument(int documentId)
	{
		if (registeredDocuments == null)
		{
			getRegisteredDocuments();
		}
		Integer docId = new Integer(documentId);
		
		if (registeredDocuments.containsKey(docId))
		{
			registeredDocuments.remove(docId);
		}
	}

	/**
	 * Removes the cached entry whose query text matches, not one chosen by object identity.
	 */
	public void deleteRegisteredQuery(VKCSearchQueryDAO query)
	{
		if (registeredQueries == null)
		{
			getRegisteredQueries();
		}
		String queryString = query.intSearchQuery.getSearchQuery();
		
		if (registeredQueries.containsKey(queryString))
		{
			registeredQueries.remove(queryString);
		}
	}

	/**
	 * Uses the entity that login stored under "bean.user" as the acting user. This path does not
	 * check the authorized flag.
	 */
	public void save(HttpSession session) throws VKCExternalException
	{
		this.save((VKCUser)session.getAttribute("bean.user"));
	}
	
	/**
	 * Does nothing when the acting wrapper is not authorized. No exception is thrown in that case.
	 */
	public void save(VKCUserDAO user) throws VKCExternalException 
	{
		if (user.isAuthorized())
			save(user.getIntUser());
	}
	
	/**
	 * The acting user must be an admin; otherwise error code 3 is thrown. Otherwise the method
	 * stamps the change time and changer id, saves the entity, and then replaces each loaded
	 * registration set in full. Any DBException becomes error code 0.
	 */
	private void save(VKCUser user) throws VKCExternalException
	{
		if (intUser != null)
		{
			if (!user.isAdmin())
			{
				throw new VKCExternalException(3);
			}
			try
			{
				intUser.setLastChanged(new java.sql.Timestamp((new java.util.Date()).getTime()));
				intUser.setLastChangerId(user.getUserId());
				vkc.db.serializer.VKCUserSerializer.saveUser(intUser);
				
				if (registeredCategories != null)
				{
					// Converts the cached entries back into view beans and replaces the entity's
					// whole set, so entries deleted from the cache disappear from storage.
					HashMap regCats = new HashMap(registeredCategories.size());
					Iterator it = registeredCategories.values().iterator();
					while (it.hasNext())
					{
						RegisteredCategory currCat = (RegisteredCategory)it.next();
						Integer currCatId = new Integer(currCat.getCategoryId());
						vkc.view.bean.RegisteredCategory currRegCat = new vkc.view.bean.RegisteredCategory();
						currRegCat.setCategoryId(currCatId);
						currRegCat.setIncludeSubDirs(new Boolean(currCat.isIncludeSubCategories()));
						regCats.put(currCatId, currRegCat);
					}
					
					intUser.setRegisteredCategories(regCats);
					intUser.saveRegisteredCategories();
				}

				if (registeredDocuments != null)
				{
					HashMap regDocs = new HashMap(registeredDocuments.size());
					Iterator it = registeredDocuments.values().iterator();
					while (it.hasNext())
					{
						RegisteredDocument currDoc = (RegisteredDocument)it.next();
						Integer currDocId = new Integer(currDoc.getDocumentId());
						vkc.view.bean.RegisteredDocument currRegDoc = new vkc.view.bean.RegisteredDocument();
						currRegDoc.setDocumentId(currDocId);
						// Converts the fraction back to a rounded percentage. For example, 0.756 ×
						// 100 = 75.6 rounds to 76, and 0.75 gives 75.
						currRegDoc.setThreshold(new Integer((int)Math.round(currDoc.getThreshold() * 100)));
						regDocs.put(currDocId, currRegDoc);
					}
					
					intUser.setRegisteredDocuments(regDocs);
					intUser.saveRegisteredDocuments();
				}
				
				if (registeredQueries != null)
				{
					HashMap regQueries = new HashMap(registeredQueries.size());
					Iterator it = registeredQueries.values().iterator();
					// The entity receives the queries keyed 1 to n, in the map's iteration order,
					// instead of by their text.
					int i = 1;
					while (it.hasNext())
					{
						VKCSearchQueryDAO currQuery = (VKCSearchQueryDAO)it.next();
						regQueries.put(new Integer(i++), currQuery.intSearchQuery);
					}
					
					intUser.setRegisteredQueries(regQueries);
					intUser.saveRegisteredQueries();
				}
			}
			catch (DBException e)
			{
				throw new VKCExternalException(0);
			}
		}
	}
	
	/**
	 * Uses the session's "bean.user" entity as the acting user, as save does.
	 */
	public void delete(HttpSession session) throws VKCExternalException
	{
		this.delete((VKCUser)session.getAttribute("bean.user"));
	}
	
	/**
	 * Deletes only when the acting wrapper is authorized. Otherwise it returns silently.
	 */
	public void delete(VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
			delete(user.getIntUser());
	}
	
	/**
	 * Applies the same admin check as save and deletes by the wrapped user's id. A DBException is
	 * printed and not rethrown, so the method returns normally.
	 */
	private void delete(VKCUser user) throws VKCExternalException
	{
		if (intUser != null)
		{
			if (!user.isAdmin())
			{
				throw new VKCExternalException(3);
			}
			try
			{
				VKCUserSerializer.deleteUser(intUser.getUserId());
			}
			catch (DBException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setAccountValid(boolean b)
	{
		intUser.setAccountValid(b);
	}
	
	public void setAdminPrivileges(boolean b)
	{
		intUser.setAdminPrivileges(b);
	}
	
	public void setAllowManageSystemViewType(boolean allowManageSystemViewType)
	{
		intUser.setAllowManageSystemViewType(allowManageSystemViewType);
	}
	
	public void setCity(String s)
	{
		intUser.setCity(s);
	}
	
	public void setCompany(String s)
	{
		intUser.setCompany(s);
	}
	
	public void setContactURL(String s)
	{
		intUser.setContactURL(s);
	}
	
	public void setDepartment(String s)
	{
		intUser.setDepartment(s);
	}
	
	public void setEmail(String s)
	{
		intUser.setEmail(s);
	}
	
	public void setFax(String s)
	{
		intUser.setFax(s);
	}
	
	public void setFirstname(String s)
	{
		intUser.setFirstname(s);
	}
	
	public void setGroups(Set g)
	{
		intUser.setGroups(g);
	}
	
	public void setHomeCategoryId(int id) 
	{
		intUser.setHomeCategoryId(new Integer(id));
	}
	
	public void setHomepageURL(String s)
	{
		intUser.setHomepageURL(s);
	}
	
	public void setLanguageId(int id)
	{
		intUser.setLanguageId(new Integer(id));
	}

	public void setLastname(String s)
	{
		intUser.setLastname(s);
	}
	
	public void setManageOwnGroups(boolean b)
	{
		intUser.setManageOwnGroups(b);
	}
	
	public void setManageOwnProxies(boolean b)
	{
		intUser.setManageOwnProxies(b);
	}
	
	public void setManageOwnUsers(boolean b)
	{
		intUser.setManageOwnUsers(b);
	}

	public void setManageOwnUsersSystemViews(boolean manageOwnUsersSystemViews) 
	{
		intUser.setManageOwnUsersSystemViews(manageOwnUsersSystemViews);
	}

	public void setManageVirtualDocumentQueries(boolean manageVirtualDocumentQueries) 
	{
		intUser.setManageVirtualDocumentQueries(manageVirtualDocumentQueries);
	}

	public void setMessagingEnabled(boolean b)
	{
		intUser.setMessagingEnabled(b);
	}
	
	public void setMessagingTimePeriod(int i)
	{
		intUser.setMessagingTimePeriod(new Integer(i));
	}
	
	public void setMobile(String s)
	{
		intUser.setMobile(s);
	}
	
	/**
	 * The date is converted into a java.sql.Timestamp using its millisecond value.
	 */
	public void setMostRecentNews(java.util.Date date)
	{
		intUser.setMostRecentNews(new Timestamp(date.getTime()));
	}
	
	/**
	 * The fingerprint uses the user name set at the time of the call, so setUser must come before
	 * setPassword. If the user name changes afterwards, login will no longer match the stored
	 * value.
	 */
	public void setPassword(String pwd)	{		
		/* Das Password wird zusammen mit dem Username als MD5-Fingerprint gespeichert:
		 * 	1. Der Username und das Password werden Zeichenweise aneinandergereiht.
		 * 	2. Der Klartext wird in ein byte-Array in ISO-Format umgesetzt.
		 * 	3. Mittels MD5-Algorithmus wird ein Fingerprint (16byte Array) berechnet.
		 * 	4. Der Fingerprint wird mittels base64 codiert.
		 *  5. Das base64-encodete Byte-Array wird in ein String gemacht.
		 *  6. Der String wird als Password des Benutzers gesetzt.
		 */
		byte[] md5Bytes = null;
		String md5Password = null;
		try 
		{
			md5Bytes = (intUser.getUser() + pwd).getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{}
		MessageDigest digest = null;
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{}
		digest.reset();
		digest.update(md5Bytes);
		byte[] fingerPrint = digest.digest();
		fingerPrint = VKCCoder.base64Encode(fingerPrint);
		try 
		{
			md5Password = new String(fingerPrint, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{}
		// The entity stores the Base64 fingerprint, which is the value login compares against.
		intUser.setPassword(md5Password);		
	}
	
	public void setPhone(String s)
	{
		intUser.setPhone(s);
	}
	
	public void setQuota(Integer i)
	{
		intUser.setQuota(i);
	}

	/**
	 * Passes the map straight to the entity and bypasses the local cache. If the cache has been
	 * loaded, save later overwrites this map with the cache's contents.
	 */
	public void setRegisteredCategories(HashMap map)
	{
		intUser.setRegisteredCategories(map);
	}
	
	public void setSessionTimeout(int timeout)
	{
		// The int is boxed because the entity setter takes an Integer.
		intUser.setSessionTimeout(new Integer(timeout));		
	}
	
	public void setShowEmail(boolean b)
	{
		intUser.setShowEmail(b);
	}
	
	public void setShowTree(boolean showTree)
	{
		intUser.setShowTree(showTree);
	}
	
	public void setStreet(String s)
	{
		intUser.setStreet(s);
	}
	
	public void setTitle(String s)
	{
		intUser.setTitle(s);
	}
	
	public void setUser(String s)
	{
		intUser.setUser(s);
	}
	
	public void setUserId(java.lang.Integer i)
	{
		intUser.setUserId(i);
	}
	
	public void setValidFrom(java.util.Date d)
	{
		intUser.setValidFrom(new Timestamp(d.getTime()));
	}
	
	public void setValidUntil(java.util.Date d)
	{
		intUser.setValidUntil(new Timestamp(d.getTime()));
	}
	
	public void setZip(String s)
	{
		intUser.setZip(s);
	}
	
	public String toString()
	{
		return intUser.toString();
	}
	
	
	/******************************************************************
	 * Die Inner Klassen stellen eine einfache Version der Registered *
	 * Categories bzw. Registered Documents dar, wie sie beim externen*
	 * Zugriff auf die VKCUserDAO benötigt wird                       *
	 ******************************************************************/
	public class RegisteredCategory 
	{
		/**
		 * The default of -1 is always replaced by the constructor argument.
		 */
		int categoryId = -1;
		boolean includeSubCategories = false;
		/**
		 * This inner class is not static, so an instance needs an enclosing VKCUserDAO, as in
		 * outer.new RegisteredCategory(id, flag).
		 */
		public RegisteredCategory(int categoryId, boolean includeSubCategories)
		{
			this.categoryId = categoryId;
			this.includeSubCategories = includeSubCategories;
		}
		public int getCategoryId()
		{
			return categoryId;
		}
		public void setCategoryId(int categoryId)
		{
			this.categoryId = categoryId;
		}
		public boolean isIncludeSubCategories()
		{
			return includeSubCategories;
		}
		public void setIncludeSubCategories(boolean includeSubCategories)
		{
			this.includeSubCategories = includeSubCategories;
		}
	}
	/**
	 * Holds the threshold as a fraction. It is converted to and from the stored integer percentage
	 * when the cache is loaded and saved.
	 */
	public class RegisteredDocument 
	{
		int documentId = -1;
		double threshold = 0;
		public RegisteredDocument(int documentId, double treshold)
		{
			this.documentId = documentId;
			this.threshold = treshold;
		}
		public int getDocumentId()
		{
			return documentId;
		}
		public void setDocumentId(int documentId)
		{
			this.documentId = documentId;
		}
		public double getThreshold()
		{
			return threshold;
		}
		public void setThreshold(double treshold)
		{
			this.threshold = treshold;
		}
	}

	public java.lang.Integer getSystemViewTypeId() {
		return intUser.getSystemViewTypeId();
	}

	public void setSystemViewTypeId(java.lang.Integer systemViewTypeId) {
		intUser.setSystemViewTypeId(systemViewTypeId);
	}

	/**
	 * The argument is inverted: true means the password still has to be changed, so
	 * passwordChanged is set to false. The timestamp is set to the current time in either case.
	 */
	public void setChangePassword(boolean changePwd) {
		intUser.setPasswordChanged(!changePwd);
		intUser.setPasswordChangedTs(new Timestamp(System.currentTimeMillis()));
	}

}
