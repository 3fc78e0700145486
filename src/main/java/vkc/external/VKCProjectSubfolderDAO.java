package vkc.external;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Set;

import javax.servlet.http.HttpSession;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.VKCStringUtils;

/**
 * DAO class for projects/subfolders
 */
public class VKCProjectSubfolderDAO {

	// internal categoryDAO
	VKCCategoryDAO internalCategoryDAO = new VKCCategoryDAO();
	
	/**
	 * Package-private constructor will just set up VKCProjectSubfolderDAO of project already serialized.
	 * 
	 * @param projectSubfolder a serialized VKCProjectSubfolder
	 */
	VKCProjectSubfolderDAO(VKCProjectSubfolder projectSubfolder){
		// Wraps a subfolder that has already been loaded; its ACL and parent are kept as they are.
		internalCategoryDAO.internalCategory = projectSubfolder;
	}
	
	/**
	 * Creates a new instance for a subfolder based on given subfolder 
	 * 	or project.
	 * 
	 * @param name a name/title of this subfolder, must be set.
	 * @param description an optional description of this project/subfolder
	 * @param parentCategoryId id of the parent category/subfolder. 
	 * If null then id of the top folder will be set
	 */	
	public VKCProjectSubfolderDAO(String name, String description, Integer parentCategoryId){
		try {
			internalCategoryDAO.internalCategory = new VKCProjectSubfolder();
			if (name != null) {
				// Only Unicode filtering is applied to the name; entity handling is done for the
				// description only.
				name = VKCStringUtils.filterUnicodeChars(name);
				this.internalCategoryDAO.internalCategory.setName(name);
			}
			else
				this.internalCategoryDAO.internalCategory.setName("");
			
			if (description != null) {
				description = VKCStringUtils.filterUnicodeChars(description);
				// Entities are decoded before named entities are encoded, so text that already
				// holds entities is not encoded a second time.
				description = VKCStringUtils.decodeXmlEntities(description);
				description = VKCStringUtils.encodeNamedXmlEntities(description);
				this.internalCategoryDAO.internalCategory.setDescription(description);
			}
			else
				this.internalCategoryDAO.internalCategory.setDescription("");
			
			// A null parent falls back to category id 1.
			if (parentCategoryId != null)
				this.internalCategoryDAO.internalCategory.setParentCategoryId(parentCategoryId);
			else
				// fall back to the top folder
				this.internalCategoryDAO.internalCategory.setParentCategoryId(new Integer(1));
			
			VKCAcl acl = VKCAclSerializer.getAclByCategoryId(this.internalCategoryDAO.internalCategory.getParentCategoryId());
			// The parent's ACL id is cleared so the copy is taken as this subfolder's own ACL
			// rather than the parent's ACL record.
			acl.setAclId(null);
			// take over the ACL of the parent category as own ACL
			this.internalCategoryDAO.internalCategory.setAcl(acl);

			
		} catch (DBException e) {
			// On a DBException the object still exists with name, description and parent id set,
			// but it may have no ACL.
			e.printStackTrace();
		}
	}
	/**
	 * Same defaults as the public constructor called with all nulls, placed below category id 1.
	 */
	VKCProjectSubfolderDAO(){
		try {
			internalCategoryDAO.internalCategory = new VKCProjectSubfolder();
			this.internalCategoryDAO.internalCategory.setName("");
			this.internalCategoryDAO.internalCategory.setDescription("");
			// place below the top folder
			this.internalCategoryDAO.internalCategory.setParentCategoryId(new Integer(1));
			
			VKCAcl acl = VKCAclSerializer.getAclByCategoryId(this.internalCategoryDAO.internalCategory.getParentCategoryId());
			acl.setAclId(null);
			// take over the ACL of the parent category as own ACL
			this.internalCategoryDAO.internalCategory.setAcl(acl);

			
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Retrieves the VKCProjectSubfolderDAO given. For uses based on HttpSession.
	  *  
	  * @param projectSubfolderId uniqe, positiv Id of the requested project/subfolder
	  * @param session HttpSession of client to authenticate user and get rights
	  * @return a VKCProjectSubfolderDAO, may be null
	  * @throws VKCExternalException thrown for any errors
	  */
	public static VKCProjectSubfolderDAO retrieveVKCProjectSubfolderDAO(Integer projectSubfolderId, HttpSession session) throws VKCExternalException {
		// The user comes from the "bean.user" session attribute; if it is absent the lookup
		// returns null.
		return retrieveVKCProjectSubfolderDAO(projectSubfolderId, (VKCUser)session.getAttribute("bean.user"));
	}

	/**
	  * Retrieves the VKCProjectSubfolderDAO given. For uses based on VKCUserDAO.
	  *  
	  * @param projectSubfolderId uniqe, positiv Id of the requested project/subfolder
	  * @param user VKCUserDAO of user for authentication and rights
	  * @return a VKCProjectSubfolderDAO, may be null
	  * @throws VKCExternalException thrown for any errors
	  */
	public static VKCProjectSubfolderDAO retrieveVKCProjectSubfolderDAO(Integer projectSubfolderId, VKCUserDAO user) throws VKCExternalException {
		// An unauthorized user gets null rather than an exception.
		if(user.isAuthorized()) {
			return retrieveVKCProjectSubfolderDAO(projectSubfolderId, user.getIntUser());
		}
		else {
			return null;
		}
	}
	
	/**
	  * Retrieves the VKCProjectSubfolderDAO given. Checks permissions, and throws permission denied 
	  *  if user is not authorised for read access.
	  * 
	  * @param projectSubfolderId uniqe, positiv Id of the requested project/subfolder
	  * @param user VKCUser valid user instance, a permission check will be done
	  * @return a VKCProjectSubfolderDAO, may be null
	  * @throws VKCExternalException thrown for any errors
	  */
	private static VKCProjectSubfolderDAO retrieveVKCProjectSubfolderDAO(Integer projectSubfolderId, VKCUser user) throws VKCExternalException {
		if (user == null) 
			return null;
		VKCProjectSubfolder projectSubfolder = null;
		
		// The read right is checked against the ACL for this id before the category is loaded, so
		// a user without it gets code 2 before any lookup of the subfolder itself.
		try {
			// 2: permission denied
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(projectSubfolderId), user, 'r'))
				throw new VKCExternalException(2);
			
			VKCCategory category = VKCCategorySerializer.retrieveCategory(projectSubfolderId);
			// An id that names a category of another type is treated like a missing one and ends
			// in code 0.
			if(category instanceof VKCProjectSubfolder)
				projectSubfolder = (VKCProjectSubfolder)category;
						
			// 0: object not found
			if (projectSubfolder == null)
				throw new VKCExternalException(0);
			else 
				return new VKCProjectSubfolderDAO(projectSubfolder);			
		} catch (DBException e) {
			// Database errors are not passed on; the caller gets null, the same as for a null
			// user.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds a document to this folder/subfolder/project. Checks if HttpSession is valid for user
	 *  and gets rights of user.
	 * 
	 * @param document a VKCDocumentDAO to be added to the current folder/subfolder/project
	 * @param session HttpSession of client to be checked for user and rights
	 * @throws VKCExternalException thrown for any errors
	 */
	public void addDocument(VKCDocumentDAO document, HttpSession session) throws VKCExternalException {
		internalCategoryDAO.addDocument(document, session);
	}

	/**
	 * Adds a new file for the submitted document to this folder/subfolder/project. Checks if HttpSession is valid for user
	 *  and gets rights of user.
	 * 
	 * @param document a VKCDocumentDAO to be added to the current folder/subfolder/project
	 * @param docStream an InputStream of data for the submitted document
	 * @param session HttpSession of client to be checked for user and rights
	 * @throws VKCExternalException thrown for any errors
	 */
	public void addDocument(VKCDocumentDAO document, InputStream docStream, HttpSession session)
			throws VKCExternalException {
		internalCategoryDAO.addDocument(document, docStream, session);
		
	}

	/**
	 * Adds a new file for the submitted document to this folder/subfolder/project. Checks 
	 * 	if the given user has rights for it.
	 * 
	 * @param document a VKCDocumentDAO to be added to the current folder/subfolder/project
	 * @param docStream an InputStream of data for the submitted document
	 * @param user VKCUserDAO for the client to be checked for rights
	 * @throws VKCExternalException thrown for any errors
	 */
	public void addDocument(VKCDocumentDAO document, InputStream docStream, VKCUserDAO user)
			throws VKCExternalException {
		internalCategoryDAO.addDocument(document, docStream, user);

	}

	/**
	 * Adds a document to this folder/subfolder/project. Checks if the given user has rights for it.
	 * 
	 * @param document a VKCDocumentDAO to be added to the current folder/subfolder/project
	 * @param user VKCUserDAO of client to be checked for rights
	 * @throws VKCExternalException thrown for any errors
	 */
	public void addDocument(VKCDocumentDAO document, VKCUserDAO user) throws VKCExternalException {
		internalCategoryDAO.addDocument(document, user);
	}
	
	/**
	 * Adds an new dynamic/abstract attribute to this project/subfolder
	 * 
	 * @param dynaAttr a valid VKCDynaAttributeDAO to be added
	 */
	public void addDynaAttribute(VKCDynaAttributeDAO dynaAttr) {
		internalCategoryDAO.addDynaAttribute(dynaAttr);
	}
	
	/**
	 * Adds a new subfolder to the current project/subfolder. Setting a valid parentCategoryId is
	 *  not neccessary, this will be set to this project/subfolder automatically.
	 *  The user is taken from the HttpSession and checked for rights of insertion. 
	 * 
	 * @param subCategory a VKCProjectSubfolderDAO which will be stored and be set to current project/subfolder
	 * @param session HttpSession for the client to be checked for user and rights
	 * @throws VKCExternalException for any errors
	 * @see addDocument
	 */
	public void addSubCategory(VKCProjectSubfolderDAO subCategory, HttpSession session) throws VKCExternalException {
		// Takes the user from the "bean.user" session attribute, as in
		// retrieveVKCProjectSubfolderDAO.
		addSubCategory(subCategory, (VKCUser)session.getAttribute("bean.user"));
	}
	
	/**
	 * Adds a new subfolder to the current project/subfolder. Setting a valid parentCategoryId is
	 *  not neccessary, this will be set to this project/subfolder automatically.
	 * 
	 * @param subCategory a VKCProjectSubfolderDAO which will be stored and be set to current project/subfolder
	 * @param user VKCUserDAO for the client to be checked for rights
	 * @throws VKCExternalException for any errors
	 * @see addDocument
	 */
	public void addSubCategory(VKCProjectSubfolderDAO subCategory, VKCUserDAO user) throws VKCExternalException {
		// Unlike retrieveVKCProjectSubfolderDAO, there is no isAuthorized check here; only the
		// permission check below applies.
		addSubCategory(subCategory, user.getIntUser());
	}	
	/**
	 * Adds a new subfolder to the current project/subfolder. Setting a valid parentCategoryId is
	 *  not neccessary, this will be set to this project/subfolder automatically.
	 * 
	 * @param subCategory a VKCProjectSubfolderDAO which will be stored and be set to current project/subfolder
	 * @param user VKCUser which will be checked for rights
	 * @throws VKCExternalException for any errors
	 * @see addDocument
	 */
	private void addSubCategory(VKCProjectSubfolderDAO subCategory, VKCUser user) throws VKCExternalException {
		// A null subfolder is ignored without an error.
		if (subCategory == null)
			return;
		
		// This folder must already be stored and have an id, or the child could not point to it;
		// otherwise code 4.
		if (this.internalCategoryDAO.internalCategory.getCategoryId() != null)
			try {
				// Creation needs the 'C' right on this folder's ACL as held in memory, not the one
				// reloaded below.
				if (PermissionManager.hasPermission(this.internalCategoryDAO.internalCategory.getAcl(), user, 'C')) {
					/** 
					 * Take parent ACL before saving Category and add category owner rights for the creating user
					 */
					
					VKCAcl acl = VKCAclSerializer.getAclByCategoryId(this.internalCategoryDAO.internalCategory.getCategoryId());
					
					try {
						// A failure to grant owner rights is ignored, so the subfolder is then
						// saved with only the parent's ACL.
						PermissionManager.setCategoryOwnerPermissions(new Integer(1), user.getUserId(), user.getUserId(), acl); //record creator will be owner
					}
					catch (Exception e) {
					}
					// The id is cleared after the owner rights are added, so the new subfolder
					// gets its own ACL and not the parent's.
					acl.setAclId(null);
					
					
					VKCCategory newCategory = subCategory.internalCategoryDAO.internalCategory;
					newCategory.setAcl(acl);
					
					
					// Any parent id already on the subfolder is overwritten with this folder's id.
					newCategory.setParentCategoryId(this.internalCategoryDAO.internalCategory.getCategoryId());
					newCategory.setCreated(new Timestamp(System.currentTimeMillis()));
					newCategory.setCreatorId(user.getUserId());

					// A DBException here is only printed, so the caller gets no exception when the
					// save fails.
					VKCCategorySerializer.saveCategory(newCategory);
				}
				else
					// 5: no right to create a sub category
					throw new VKCExternalException(5);
		
			} catch (DBException e) {
				e.printStackTrace();
			}
		else
			// 4: parent has no id yet
			throw new VKCExternalException(4);

	}

	/**
	 * Deletion, including any permission handling, is left to the internal category DAO.
	 */
	public void delete(HttpSession session) throws VKCExternalException {
		this.internalCategoryDAO.delete(session);
	}
	
	public void delete(VKCUserDAO user) throws VKCExternalException {
		this.internalCategoryDAO.delete(user);
	}
	
	/**
	 * Deletes a Dynamic/Abstract attribute for this project/subfolder by given name
	 * 
	 * @param name a attribute name associated with the attribute.
	 */
	public void deleteDynaAttribute(String name) {
		this.internalCategoryDAO.deleteDynaAttribute(name);
	}
	
	/**
	 * Returns a set of sub category ids which are accessible for the given user
	 * 
	 * @param user given user for which you want the ids from
	 * @return a set of ids
	 */
	public Set getAccessibleSubCategoryIds(VKCUserDAO user) {
		return this.internalCategoryDAO.getAccessibleSubCategoryIds(user);
	}
	public Integer getCategoryId() {
		return this.internalCategoryDAO.getCategoryId();
	}
	public Integer getProjectId() {
		// Every constructor here stores a VKCProjectSubfolder, which this cast relies on.
		return ((VKCProjectSubfolder)this.internalCategoryDAO.internalCategory).getProjectId();
	}

	public String getDescription() {
		return this.internalCategoryDAO.getDescription();
	}

	public Set getDocumentIds() {
		return this.internalCategoryDAO.getDocumentIds();
	}

	/**
	 * Return a Dynamic/Abstract attribute by its name
	 * 
	 * @param name a attribute name associated with the attribute.
	 */
	public VKCDynaAttributeDAO getDynaAttribute(String name) {
		return this.internalCategoryDAO.getDynaAttribute(name);
	}

	public String getName() {
		return this.internalCategoryDAO.getName();
	}

	public Integer getParentCategoryId() {
		return this.internalCategoryDAO.getParentCategoryId();
	}

	public Set getSubCategoryIds() {
		return this.internalCategoryDAO.getSubCategoryIds();
	}
	/**
	 * Unlike the other getters this passes a DBException on to the caller.
	 */
	public Set getSubCategoryIdsRecursiv() throws DBException {
		return this.internalCategoryDAO.getSubCategoryIdsRecursiv();
	}

	/**
	 * Saving, including any permission handling, is left to the internal category DAO.
	 */
	public void save(HttpSession session) throws VKCExternalException {
		this.internalCategoryDAO.save(session);
	}
	
	public void save(VKCUserDAO user) throws VKCExternalException {
		this.internalCategoryDAO.save(user);
	}
	
	/**
	 * Set a Dynamic/Abstract attribute value by its name
	 * 
	 * @param name a attribute name associated with the attribute.
	 * @param newValue a new value for this attribute as String
	 * @throws VKCExternalException thrown for problems
	 * @see VKCDynaAttributeDAO
	 */
	public void setDynaAttribute(String name, String newValue, HttpSession session) throws VKCExternalException {
		this.internalCategoryDAO.setDynaAttribute(name, newValue , session);
	}
	
	/**
	 * Set a Dynamic/Abstract attribute value by its name
	 * 
	 * @param name a attribute name associated with the attribute.
	 * @param newValue a new value for this attribute as String
	 * @throws VKCExternalException thrown for problems
	 * @see VKCDynaAttributeDAO
	 */
	public void setDynaAttribute(String name, String newValue, VKCUserDAO user) throws
			VKCExternalException {
		this.internalCategoryDAO.setDynaAttribute(name, newValue, user);
	}
}
