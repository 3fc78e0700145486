package vkc.external;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.swing.text.BadLocationException;

import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCAclTypeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.CategoryUtils;
import vkc.util.DocumentUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

/**
 * Data Access Object for categories.
 */
public class VKCCategoryDAO
{
	/**
	 * The wrapped entity. Every getter and mutator here works on it. The constructors that build a
	 * new entity never set a category id, so methods that need one throw code 4 or do nothing on
	 * such an instance.
	 */
	VKCCategory			internalCategory;

	/**
	 * default constructor.
	 */
	VKCCategoryDAO()
	{
		// A database error is only printed. The object is still built, with name, description and
		// parent set, but without an ACL.
		try
		{
			internalCategory = new VKCCategory();
			internalCategory.setName("");
			internalCategory.setDescription("");
			// Parent id 1 is the id retrieveVKCRootCategoryDAO loads, so this category starts
			// directly below the root.
			internalCategory.setParentCategoryId(new Integer(1));

			// The new category starts from the parent's stored ACL with its id set to null, the
			// same step taken in save and addSubCategory.
			VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategory.getParentCategoryId());
			acl.setAclId(null);
			internalCategory.setAcl(acl);
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * constructor
	 * 
	 * @param name
	 * @param description
	 * @param parentCategoryId
	 */
	public VKCCategoryDAO(String name, String description, Integer parentCategoryId)
	{
		try
		{
			internalCategory = new VKCCategory();

			// A null name or description becomes an empty string.
			if (name != null)
			{
				internalCategory.setName(VKCStringUtils.filterUnicodeChars(name));
			}
			else
			{
				internalCategory.setName("");
			}

			// Entities are decoded before named entities are encoded. Swapping the two steps would
			// decode again what was just encoded.
			if (description != null)
			{
				description = VKCStringUtils.filterUnicodeChars(description);
				description = VKCStringUtils.decodeXmlEntities(description);
				description = VKCStringUtils.encodeNamedXmlEntities(description);

				internalCategory.setDescription(description);
			}
			else
			{
				internalCategory.setDescription("");
			}

			// A null parent falls back to id 1, the id the root lookups use.
			if (parentCategoryId != null)
			{
				internalCategory.setParentCategoryId(parentCategoryId);
			}
			else
			{
				internalCategory.setParentCategoryId(new Integer(1));
			}

			VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategory.getParentCategoryId());
			acl.setAclId(null);
			internalCategory.setAcl(acl);
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * constructor for internal usage.
	 * 
	 * @param category
	 */
	VKCCategoryDAO(VKCCategory category)
	{
		// The entity is wrapped as given. The retrieve path calls this only after the read check
		// passed.
		this.internalCategory = category;
	}

	/**
	 * Retrieves the VKCCategoryDAO for the root category from the backend.
	 * 
	 * @param session
	 *            the session
	 * @return VKCCategoryDAO
	 * @throws VKCExternalException
	 */
	public static VKCCategoryDAO retrieveVKCRootCategoryDAO(HttpSession session) throws VKCExternalException
	{
		// The session variants take the user straight from the "bean.user" attribute and do not
		// call isAuthorized. The VKCUserDAO variants return null, or do nothing, for unauthorized
		// users.
		return retrieveVKCCategoryDAO(new Integer(1), (VKCUser) session.getAttribute("bean.user"));
	}

	/**
	 * Retrieves the VKCCategoryDAO for the root category from the backend.
	 * 
	 * @param user
	 *            the user
	 * @return VKCCategoryDAO
	 * @throws VKCExternalException
	 */
	public static VKCCategoryDAO retrieveVKCRootCategoryDAO(VKCUserDAO user) throws VKCExternalException
	{
		// Unauthorized users get null, not an exception.
		if (user.isAuthorized())
			return retrieveVKCCategoryDAO(new Integer(1), user.getIntUser());
		else
			return null;
	}

	/**
	 * Retrieves the VKCCategoryDAO with the given category id from the backend.
	 * 
	 * @param categoryId
	 *            the id of the category to retrieve
	 * @param session
	 *            the session
	 * @return the VKCCategoryDAO with the given category id or null if it could not be retrieved
	 * @throws VKCExternalException
	 */
	public static VKCCategoryDAO retrieveVKCCategoryDAO(Integer categoryId, HttpSession session) throws VKCExternalException
	{
		return retrieveVKCCategoryDAO(categoryId, (VKCUser) session.getAttribute("bean.user"));
	}

	/**
	 * Retrieves the VKCCategoryDAO with the given category id from the backend.
	 * 
	 * @param categoryId
	 *            the id of the category to retrieve
	 * @param user
	 *            the user
	 * @return the VKCCategoryDAO with the given category id or null if the user is not authorized or it could not be retrieved
	 * @throws VKCExternalException
	 */
	public static VKCCategoryDAO retrieveVKCCategoryDAO(Integer categoryId, VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
			return retrieveVKCCategoryDAO(categoryId, user.getIntUser());
		else
			return null;
	}

	/**
	 * Retrieves the category after checking the read permission of the given user.
	 * 
	 * @param categoryId
	 * @param user
	 * @return the VKCCategoryDAO or null if the user is null or a database error occurred
	 * @throws VKCExternalException
	 */
	private static VKCCategoryDAO retrieveVKCCategoryDAO(Integer categoryId, VKCUser user) throws VKCExternalException
	{
		// A session without a "bean.user" attribute arrives here as a null user and yields null,
		// not an exception.
		if (user == null)
		{
			return null;
		}

		VKCCategory cat = null;
		try
		{
			// Read permission is checked against the ACL stored for this id before the category is
			// loaded. A user without 'r' therefore gets code 2 without the category being read.
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(categoryId), user, 'r'))
			{
				throw new VKCExternalException(2);
			}

			cat = VKCCategorySerializer.retrieveCategory(categoryId);

			// Outcomes for callers: code 2 or code 0 as exceptions, null for a missing user or a
			// database error, otherwise a DAO wrapping the loaded entity.
			if (cat == null)
			{
				throw new VKCExternalException(0);
			}

			return new VKCCategoryDAO(cat);
		}
		catch (DBException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Persists changes of this category to the backend.
	 * 
	 * @param session
	 *            the session
	 * @throws VKCExternalException
	 */
	public void save(HttpSession session) throws VKCExternalException
	{
		save((VKCUser) session.getAttribute("bean.user"));
	}

	/**
	 * Persists changes of this category to the backend.
	 * 
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	public void save(VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
			save(user.getIntUser());
	}

	/**
	 * Persists changes of this category to the backend.
	 * 
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	private void save(VKCUser user) throws VKCExternalException
	{
		if (internalCategory.getCategoryId() != null)
		{
			try
			{
				// A null creator id is what marks a category as new here. The category id must
				// already be set, or code 4 is thrown. Creation needs 'C' on the category's
				// current ACL, and that check runs before the ACL is replaced below.
				if (internalCategory.getCreatorId() == null) // new category
				{
					if (!PermissionManager.hasPermission(internalCategory.getAcl(), user, 'C'))
					{
						throw new VKCExternalException(5);
					}
					// Created and creator are set in memory before anything is stored. If a later
					// step fails, the exception is only printed. The creator id stays set, so the
					// next save takes the existing-category branch.
					internalCategory.setCreated(new Date(System.currentTimeMillis()));
					internalCategory.setCreatorId(user.getUserId());

					// The new category's ACL is rebuilt from the parent's stored ACL plus owner
					// entries for the saving user. Its id is then set to null, as in the
					// constructors and addSubCategory.
					VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategory.getParentCategoryId());
					PermissionManager.setCategoryOwnerPermissions(new Integer(1), user.getUserId(), user.getUserId(), acl);
					acl.setAclId(null);

					internalCategory.setAcl(acl);
					VKCCategorySerializer.saveCategory(internalCategory);
				}
				else
				// category exists already
				{
					// Updating an existing category needs 'w'. The caller gets code 3 when that is
					// missing. Database and ACL errors are only printed, so the caller cannot tell
					// a failed save from a successful one.
					if (!PermissionManager.hasPermission(internalCategory.getAcl(), user, 'w'))
					{
						throw new VKCExternalException(3);
					}
					internalCategory.setLastChanged(new Date(System.currentTimeMillis()));
					internalCategory.setLastChangerId(user.getUserId());
					VKCCategorySerializer.saveCategory(internalCategory);
				}
			}
			catch (DBException e)
			{
				e.printStackTrace();
			}
			catch (AclException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new VKCExternalException(4);
		}
	}

	/**
	 * Adds a given sub category DAO to this category DAO as a child and makes it persistent.
	 * 
	 * @param subCategory
	 *            the sub category to add to this DAO as child
	 * @param session
	 *            the session
	 * @throws VKCExternalException
	 */
	public void addSubCategory(VKCCategoryDAO subCategory, HttpSession session) throws VKCExternalException
	{
		addSubCategory(subCategory, (VKCUser) session.getAttribute("bean.user"));
	}

	/**
	 * Adds a given sub category DAO to this category DAO as a child and makes it persistent.
	 * 
	 * @param subCategory
	 *            the sub category to add to this DAO as child
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	public void addSubCategory(VKCCategoryDAO subCategory, VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
		{
			addSubCategory(subCategory, user.getIntUser());
		}
	}

	/**
	 * Adds a given sub category DAO to this category DAO as a child and makes it persistent.
	 * 
	 * @param subCategory
	 *            the sub category to add to this DAO as child
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	private void addSubCategory(VKCCategoryDAO subCategory, VKCUser user) throws VKCExternalException
	{
		// A null sub category is ignored silently.
		if (subCategory == null)
		{
			return;
		}

		if (internalCategory.getCategoryId() != null)
		{
			try
			{
				// only users with the create-subcategory permission may create new categories
				if (!PermissionManager.hasPermission(internalCategory.getAcl(), user, 'C'))
				{
					throw new VKCExternalException(5);
				}

				// The child's ACL is read from the database for this category, not taken from the
				// in-memory ACL. Any failure while adding owner entries is ignored, so the child
				// can end up with this category's entries only.
				VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategory.getCategoryId());
				try
				{
					PermissionManager.setCategoryOwnerPermissions(new Integer(1), user.getUserId(), user.getUserId(), acl);
				}
				catch (Exception ex)
				{
					// ignore
				}

				acl.setAclId(null);

				// The passed DAO's entity is changed in place. Its ACL, parent id, creation time
				// and creator are overwritten before the name check below. A rejected name with
				// code 14 still leaves those changes on the object.
				VKCCategory newCategory = subCategory.internalCategory;
				newCategory.setAcl(acl);
				// The parent id given when the sub category DAO was built is replaced by this
				// category's id.
				newCategory.setParentCategoryId(internalCategory.getCategoryId());
				newCategory.setCreated(new Timestamp(System.currentTimeMillis()));
				newCategory.setCreatorId(user.getUserId());
				// Uniqueness is checked only against the sub categories this object currently
				// holds in memory.
				if (CategoryUtils.isCategoryNameUnique(newCategory, internalCategory.getSubCategories()))
				{
					VKCCategorySerializer.saveCategory(newCategory);
				}
				else
				{
					throw new VKCExternalException(14);
				}
			}
			catch (DBException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new VKCExternalException(4);
		}
	}

	/**
	 * Adds a given Document to this category.
	 * 
	 * @param document
	 *            the document to add to this category
	 * @param session
	 *            the session
	 * @throws VKCExternalException
	 */
	public void addDocument(VKCDocumentDAO document, HttpSession session) throws VKCExternalException
	{
		// Without a stream, only documents with type id 12 or 11 are accepted, otherwise code 6.
		// The stream variants skip this type check and instead demand a non-null stream. Here the
		// type is checked before the user is looked at. The VKCUserDAO variant checks only for
		// authorized users.
		if ((document.getDocTypeId().intValue() == 12
				|| document.getDocTypeId().intValue() == 11))
		{
			addDocument(document, null, (VKCUser) session.getAttribute("bean.user"));
		}
		else
		{
			throw new VKCExternalException(6);
		}
	}

	/**
	 * Adds a given Document to this category.
	 * 
	 * @param document
	 *            the document to add to this category
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	public void addDocument(VKCDocumentDAO document, VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
		{
			if (!(document.getDocTypeId().intValue() == 12
					|| document.getDocTypeId().intValue() == 11))
			{
				throw new VKCExternalException(6);
			}

			addDocument(document, null, user.getIntUser());
		}
	}

	/**
	 * Adds a given Document to this category.
	 * 
	 * @param document
	 *            the document to add to this category
	 * @param docStream
	 *            the doc stream to add
	 * @param session
	 *            the session
	 * @throws VKCExternalException
	 */
	public void addDocument(VKCDocumentDAO document, InputStream docStream, HttpSession session) throws VKCExternalException
	{
		if (docStream == null)
		{
			throw new VKCExternalException(6);
		}
		else
		{
			addDocument(document, docStream, (VKCUser) session.getAttribute("bean.user"));
		}
	}

	/**
	 * Adds a given Document to this category.
	 * 
	 * @param document
	 *            the document to add to this category
	 * @param docStream
	 *            the doc stream to add
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	public void addDocument(VKCDocumentDAO document, InputStream docStream, VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
		{
			if (docStream == null)
			{
				throw new VKCExternalException(6);
			}

			addDocument(document, docStream, user.getIntUser());
		}
	}

	/**
	 * Adds a given Document to this category.
	 * 
	 * @param document
	 *            the document to add to this category
	 * @param docStream
	 *            the doc stream if a binary document should be added
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	private void addDocument(VKCDocumentDAO document, InputStream docStream, VKCUser user) throws VKCExternalException
	{
		// A null document is ignored silently.
		if (document == null)
		{
			return;
		}

		if (internalCategory.getCategoryId() != null)
		{
			try
			{
				// Adding a document needs 'w' on this category, not 'C'.
				if (!PermissionManager.hasPermission(internalCategory.getAcl(), user, 'w'))
				{
					throw new VKCExternalException(3);
				}

				String archiveId = null;
				VKCDocument doc = document.getInternalDocument();
				// Without a stream the document is stored with size 0 and a null archive id.
				if (docStream != null)
				{
					doc.setDocSize(new Long(docStream.available()));
					archiveId = WebShare.archive.store(docStream);
				}
				else
				{
					doc.setDocSize(new Long(0));
				}

				// Publisher and publish time are always set here. Access, change, predecessor and
				// archive fields are overwritten, whatever the document DAO carried before.
				doc.setPublished(new Date(System.currentTimeMillis()));
				doc.setPublisherId(user.getUserId());
				doc.setLastAccessed(null);
				doc.setLastAccessorId(null);
				doc.setLastChanged(null);
				doc.setLastChangerId(null);
				doc.setArchiveId(archiveId);
				doc.setPreDocId(null);
				doc.setCategoryId(internalCategory.getCategoryId());

				try
				{
					// persist the document's header information
					VKCDocumentType docType = doc.getDocumentType();
					// Convertible documents are saved with the flags (false, true) and get a
					// ConversionStatus with sendmail off. Other documents are saved with (true,
					// true).
					if (docType.isConvertible())
					{
						// convertible documents are queued for conversion
						VKCDocumentSerializer.saveDocument(doc, false, true);
						// The status takes its document id from doc, so it has to be built after
						// saveDocument, not before.
						ConversionStatus cs = new ConversionStatus();
						cs.setDocumentId(doc.getDocumentId());
						cs.setSendmail(false);
						cs.makePersistent();
					}
					else
					{
						VKCDocumentSerializer.saveDocument(doc, true, true);
					}

					// The document joins the in-memory category only after saving succeeded. A
					// failed save leaves the category's document list unchanged.
					internalCategory.addDocument(doc);
				}
				catch (DBException e3)
				{
					// Quota overflow is recognised only by this exact message text. In that case
					// the archived file is deleted and the method returns normally, so the caller
					// gets no exception. Any other database error becomes code 7, and only the
					// quota case removes the archived file.
					if (e3.getMessage().equals("Quota exceeded!"))
					{
						// quota exceeded: discard the stored file
						if (archiveId != null)
						{
							WebShare.archive.delete(archiveId);
						}

						return;
					}
					else
					{
						throw new VKCExternalException(7);
					}
				}
			}
			catch (VKCExternalException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new VKCExternalException(4);
		}
	}

	/**
	 * Deletes this category from the backend.
	 * 
	 * @param session
	 *            the session
	 * @throws VKCExternalException
	 */
	public void delete(HttpSession session) throws VKCExternalException
	{
		delete((VKCUser) session.getAttribute("bean.user"));
	}

	/**
	 * Deletes this category from the backend.
	 * 
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	public void delete(VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
		{
			delete(user.getIntUser());
		}
	}

	/**
	 * Deletes this category from the backend.
	 * 
	 * @param user
	 *            the user
	 * @throws VKCExternalException
	 */
	private void delete(VKCUser user) throws VKCExternalException
	{
		try
		{
			if (PermissionManager.hasPermission(internalCategory.getAcl(), user, 'D'))
			{
				// The third argument is true exactly when the trash is disabled. Without 'D' the
				// caller gets code 8. Database errors are only printed.
				VKCCategorySerializer.deleteCategory(user, internalCategory.getCategoryId(), !WebShare.isTrashEnabled(),
						null);
			}
			else
			{
				throw new VKCExternalException(8);
			}
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Determines the ids of all the sub categories that are direct children of this category.
	 * 
	 * @return a set of category ids
	 */
	public Set getSubCategoryIds()
	{
		// Lists direct children only, with no permission filtering, unlike
		// getAccessibleSubCategoryIds.
		return internalCategory.getSubCategoriesIds();
	}

	/**
	 * Determines the ids of the direct accessible sub categories by the given user that are children of this category.
	 * 
	 * @param user
	 *            the user
	 * @return a set of category ids
	 */
	public Set getAccessibleSubCategoryIds(VKCUserDAO user)
	{
		// Unauthorized users get an empty set rather than null.
		if (user.isAuthorized())
		{
			List subCategories = internalCategory.getAccessibleSubCategories(user.getIntUser());
			Set ids = new HashSet();
			Iterator iter = subCategories.iterator();
			while (iter.hasNext())
			{
				VKCSubCategory subCategory = (VKCSubCategory) iter.next();
				ids.add(subCategory.getSubCategoryId());
			}
			return ids;
		}
		else
		{
			return new HashSet();
		}
	}

	/**
	 * Determines the ids of all the sub categories that are children of this category even if they are children of a child category.
	 * 
	 * @return a set of category ids
	 * @throws DBException
	 *             thrown if a database error occurred
	 */
	public Set getSubCategoryIdsRecursiv() throws DBException
	{
		// The ids are read from the database by category id, not from the entity in memory.
		// Database errors reach the caller, unlike in most methods here.
		return CategoryUtils.getAllSubCategoryIdsRecursiv(internalCategory.getCategoryId());
	}

	/**
	 * Determines the ids of all the Documents in this category.
	 * 
	 * @return a set of document ids
	 */
	public Set getDocumentIds()
	{
		Set ids = new HashSet();
		Iterator iter;
		// A missing entity or document collection gives an empty set.
		if (this.internalCategory != null && this.internalCategory.getDocuments() != null)
		{
			iter = this.internalCategory.getDocuments().iterator();
		}
		else
		{
			return ids;
		}

		while (iter.hasNext())
		{
			VKCDocument document = (VKCDocument) iter.next();
			ids.add(document.getDocumentId());
		}
		return ids;
	}

	/**
	 * @param docName
	 * @return Collection of documentId
	 */
	public Collection getDocumentIdsByName(String docName)
	{
		try
		{
			// This returns null where getDocumentIds returns an empty set. The lookup itself goes
			// to the database by category id and name. A database error also gives null.
			if (this.internalCategory == null || this.internalCategory.getDocuments() == null)
			{
				return null;
			}

			return DocumentUtils.retrieveDocumentIdsByCategoryIdAndName(this.internalCategory.getCategoryId(), docName);
		}
		catch (DBException e)
		{
			return null;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// getters
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Retrieves the name of this category.
	 * 
	 * @return the name of this category
	 */
	public String getName()
	{
		if (internalCategory != null)
		{
			// The name is filtered and entity-decoded on the way out. The constructor only filters
			// it.
			return VKCStringUtils.decodeXmlEntities(VKCStringUtils.filterUnicodeChars(internalCategory.getName()));
		}
		else
		{
			return "";
		}
	}

	/**
	 * Retrieves the description of this category as plain text.
	 * 
	 * @return the description of this category.
	 */
	public String getDescription()
	{
		if (internalCategory == null)
		{
			return "";
		}
		else
		{
			// The steps run in a fixed order: filter, HTML formatting, entity decoding,
			// named-entity decoding, tag removal. If tag removal fails, the text from the earlier
			// steps is returned with its tags still in.
			String s = VKCStringUtils.filterUnicodeChars(internalCategory.getDescription());
			s = VKCStringUtils.htmlFormatedText(s);
			s = VKCStringUtils.decodeXmlEntities(s);
			s = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(s);
			
			try 
			{
				s = VKCStringUtils.removeHtmlTags(s);
			} 
			catch (BadLocationException e) 
			{
				e.printStackTrace();
				// just continue
			}
			
			return s;
		}
	}

	/**
	 * Adds a dynamic attribute to this category.
	 * 
	 * @param dynaAttribute
	 *            the dynamic attribute to add
	 */
	public void addDynaAttribute(VKCDynaAttributeDAO dynaAttribute)
	{
		// The attribute is added only in memory. There is no permission check and no save. Unsaved
		// categories are skipped silently.
		if (internalCategory.getCategoryId() != null)
		{
			VKCDynaAttribute attr = new VKCDynaAttribute();
			attr.setName(VKCStringUtils.filterUnicodeChars(dynaAttribute.getName()));
			attr.setValue(VKCStringUtils.filterUnicodeChars(dynaAttribute.getValue()));

			internalCategory.addDynaAttribute(attr);
		}
	}

	/**
	 * Returns the dynamic attribute of this category with the given name.
	 * 
	 * @param attrName
	 *            the name of the dynamic attribute to retrieve
	 * @return the dynamic attribute with the given name or null if no such attribute exists
	 */
	public VKCDynaAttributeDAO getDynaAttribute(String attrName)
	{
		Iterator iter = this.internalCategory.getDynaAttributes().iterator();
		while (iter.hasNext())
		{
			VKCDynaAttribute da = (VKCDynaAttribute) iter.next();
			// The name is compared unfiltered here. deleteDynaAttribute and setDynaAttribute
			// filter it first, so a name altered by filtering is found by those two but not by
			// this method. The first match wins.
			if (da.getName().equals(attrName))
			{
				VKCDynaAttributeDAO attr = new VKCDynaAttributeDAO(da);
				return attr;
			}
		}
		return null;
	}

	/**
	 * Returns all dynamic attributes for this category.
	 * 
	 * @return all dynamic attributes for this category as VKCDynaAttributeDAOs in a collection
	 */
	public Collection getDynaAttributes()
	{
		// Returns null, not an empty collection, when the entity holds no attribute collection.
		Collection attributes = internalCategory.getDynaAttributes();
		if (attributes != null)
		{
			Collection extAttributes = new ArrayList(attributes.size());
	
			Iterator iter = attributes.iterator();
			while (iter.hasNext())
			{
				VKCDynaAttribute da = (VKCDynaAttribute) iter.next();
				extAttributes.add(new VKCDynaAttributeDAO(da));
			}
	
			return extAttributes;
		}
		return null;
	}

	/**
	 * @param attrName
	 */
	public void deleteDynaAttribute(String attrName)
	{
		// The removal happens in memory only, with no permission check and no save. Only the first
		// attribute with the filtered name is removed.
		if (internalCategory.getCategoryId() == null)
		{
			return;
		}

		VKCDynaAttribute attr = null;
		Iterator iter = internalCategory.getDynaAttributes().iterator();
		while (iter.hasNext())
		{
			VKCDynaAttribute candidate = (VKCDynaAttribute) iter.next();
			if (candidate.getName().equals(VKCStringUtils.filterUnicodeChars(attrName)))
			{
				attr = candidate;
				break;
			}
		}
		if (attr != null)
		{
			internalCategory.getDynaAttributes().remove(attr);
		}
	}

	/**
	 * @param attrName
	 * @param newValue
	 * @param session
	 * @throws VKCExternalException
	 */
	public void setDynaAttribute(String attrName, String newValue, HttpSession session) throws VKCExternalException
	{
		setDynaAttribute(attrName, newValue, (VKCUser) session.getAttribute("bean.user"));
	}

	/**
	 * @param attrName
	 * @param newValue
	 * @param user
	 * @throws VKCExternalException
	 */
	public void setDynaAttribute(String attrName, String newValue, VKCUserDAO user) throws VKCExternalException
	{
		if (user.isAuthorized())
		{
			setDynaAttribute(attrName, newValue, user.getIntUser());
		}
	}

	/**
	 * @param attrName
	 * @param newValue
	 * @param user
	 * @throws VKCExternalException
	 */
	private void setDynaAttribute(String attrName, String newValue, VKCUser user) throws VKCExternalException
	{
		// An unsaved category makes this a silent no-op, without a permission check.
		if (internalCategory.getCategoryId() != null)
		{
			if (!PermissionManager.hasPermission(internalCategory.getAcl(), user, 'w'))
			{
				throw new VKCExternalException(3);
			}

			try
			{
				VKCDynaAttribute attr = null;
				Iterator iter = internalCategory.getDynaAttributes().iterator();
				while (iter.hasNext())
				{
					VKCDynaAttribute candidate = (VKCDynaAttribute) iter.next();
					if (candidate.getName().equals(VKCStringUtils.filterUnicodeChars(attrName)))
					{
						attr = candidate;
						break;
					}
				}

				// An unknown attribute name changes nothing. No attribute is created and nothing
				// is saved.
				if (attr != null)
				{
					// The attribute is taken out before its value changes and added back
					// afterwards, so it is never altered while it sits in the collection. Only
					// this path of the attribute methods stores the category.
					internalCategory.getDynaAttributes().remove(attr);
					attr.setValue(VKCStringUtils.filterUnicodeChars(newValue));
					internalCategory.addDynaAttribute(attr);
					internalCategory.setLastChanged(new Date(System.currentTimeMillis()));
					internalCategory.setLastChangerId(user.getUserId());
					VKCCategorySerializer.saveCategory(internalCategory);
				}
			}
			catch (DBException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the id of this category
	 */
	public Integer getCategoryId()
	{
		return internalCategory.getCategoryId();
	}

	/**
	 * @return Category id of parent category.
	 */
	public Integer getParentCategoryId()
	{
		return internalCategory.getParentCategoryId();
	}

	/**
	 * @param session
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	public void addPublicPermission(HttpSession session, boolean changeACL, boolean readCategory, boolean writeCategory,
			boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory) throws VKCExternalException
	{
		addPublicPermission((VKCUser) session.getAttribute("bean.user"), changeACL, readCategory, writeCategory,
				deleteDocuments, deleteCategory, createSubcategory);
	}

	/**
	 * @param user
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	public void addPublicPermission(VKCUserDAO user, boolean changeACL, boolean readCategory, boolean writeCategory,
			boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory) throws VKCExternalException
	{
		if (user.isAuthorized())
			addPublicPermission(user.getIntUser(), changeACL, readCategory, writeCategory, deleteDocuments,
					deleteCategory, createSubcategory);
	}

	/**
	 * @param user
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	private void addPublicPermission(VKCUser user, boolean changeACL, boolean readCategory, boolean writeCategory,
			boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory) throws VKCExternalException
	{
		try
		{
			// The 'c' check reads the ACL stored for this category id. The entries below change
			// only the ACL held in memory by this object, and nothing in this method stores them.
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(this.getCategoryId()), user, 'c'))
			{
				throw new VKCExternalException(13);
			}

			// The old public entries are removed first, so the flags replace the previous grant
			// instead of adding to it. With all flags false, no public entry is left.
			if (internalCategory.getAcl().hasPublicEntry())
			{
				internalCategory.getAcl().deleteAclEntry(3, 0);
			}

			Map permissions = VKCPermissionSerializer.getPermissions("category");
			VKCAclType aclt = null;

			aclt = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("anyother");

			// Each flag maps to one permission letter. Those letters are the same ones the checks
			// in this class use: c for ACL changes, r to retrieve, w to save or add documents, d
			// for deleting documents, D to delete, C to create sub categories. Public entries use
			// accessor id 0.
			if (changeACL == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("c");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(0));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				// A failure to add one entry is only printed. The remaining flags are still
				// applied.
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (readCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("r");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(0));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (writeCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("w");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(0));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (deleteDocuments == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("d");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(0));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (deleteCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("D");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(0));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (createSubcategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("C");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(0));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param session
	 * @param permissionUser
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	public void addUserPermission(HttpSession session, VKCUserDAO permissionUser, boolean changeACL, boolean readCategory,
			boolean writeCategory, boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory)
			throws VKCExternalException
	{
		addUserPermission((VKCUser) session.getAttribute("bean.user"), permissionUser, changeACL, readCategory, writeCategory,
				deleteDocuments, deleteCategory, createSubcategory);
	}

	/**
	 * @param user
	 * @param permissionUser
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	public void addUserPermission(VKCUserDAO user, VKCUserDAO permissionUser, boolean changeACL, boolean readCategory,
			boolean writeCategory, boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory)
			throws VKCExternalException
	{
		if (user.isAuthorized())
			addUserPermission(user.getIntUser(), permissionUser, changeACL, readCategory, writeCategory, deleteDocuments,
					deleteCategory, createSubcategory);
	}

	/**
	 * @param user
	 * @param permissionUser
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	private void addUserPermission(VKCUser user, VKCUserDAO permissionUser, boolean changeACL, boolean readCategory,
			boolean writeCategory, boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory)
			throws VKCExternalException
	{
		try
		{
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(this.getCategoryId()), user, 'c'))
			{
				throw new VKCExternalException(13);
			}

			// The user's existing entries are deleted before the new ones are added, so only the
			// requested permissions remain. User entries are removed with 1 and the user id, group
			// entries with 2 and the group id, and public entries with 3 and 0.
			if (internalCategory.getAcl().hasUserEntry(permissionUser.getIntUser()))
			{
				internalCategory.getAcl().deleteAclEntry(1, permissionUser.getUserId());
			}

			Map permissions = VKCPermissionSerializer.getPermissions("category");
			VKCAclType aclt = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("user");

			if (changeACL == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("c");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionUser.getUserId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (readCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("r");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionUser.getUserId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (writeCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("w");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionUser.getUserId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (deleteDocuments == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("d");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionUser.getUserId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (createSubcategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("C");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionUser.getUserId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (deleteCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("D");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionUser.getUserId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param session
	 * @param permissionGroup
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	public void addGroupPermission(HttpSession session, VKCGroupDAO permissionGroup, boolean changeACL, boolean readCategory,
			boolean writeCategory, boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory)
			throws VKCExternalException
	{
		addGroupPermission((VKCUser) session.getAttribute("bean.user"), permissionGroup, changeACL, readCategory, writeCategory,
				deleteDocuments, deleteCategory, createSubcategory);
	}

	/**
	 * @param user
	 * @param permissionGroup
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	public void addGroupPermission(VKCUserDAO user, VKCGroupDAO permissionGroup, boolean changeACL, boolean readCategory,
			boolean writeCategory, boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory)
			throws VKCExternalException
	{
		if (user.isAuthorized())
			addGroupPermission(user.getIntUser(), permissionGroup, changeACL, readCategory, writeCategory, deleteDocuments,
					deleteCategory, createSubcategory);
	}

	/**
	 * @param user
	 * @param permissionGroup
	 * @param changeACL
	 * @param readCategory
	 * @param writeCategory
	 * @param deleteDocuments
	 * @param deleteCategory
	 * @param createSubcategory
	 * @throws VKCExternalException
	 */
	private void addGroupPermission(VKCUser user, VKCGroupDAO permissionGroup, boolean changeACL, boolean readCategory,
			boolean writeCategory, boolean deleteDocuments, boolean deleteCategory, boolean createSubcategory)
			throws VKCExternalException
	{
		try
		{
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(this.getCategoryId()), user, 'c'))
			{
				throw new VKCExternalException(13);
			}

			// Same replace-then-add rule as for users, keyed by the group id.
			if (internalCategory.getAcl().hasGroupEntry(permissionGroup.getIntGroup()))
			{
				internalCategory.getAcl().deleteAclEntry(2, permissionGroup.getGroupId());
			}

			Map permissions = VKCPermissionSerializer.getPermissions("category");
			VKCAclType aclt = (VKCAclType) VKCAclTypeSerializer.retrieveAclTypes().get("group");

			if (changeACL == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("c");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionGroup.getGroupId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (readCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("r");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionGroup.getGroupId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (writeCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("w");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionGroup.getGroupId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (deleteDocuments == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("d");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionGroup.getGroupId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (createSubcategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("C");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionGroup.getGroupId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

			if (deleteCategory == true)
			{
				VKCAclEntry ae = new VKCAclEntry();
				ae.setAclId(internalCategory.getAcl().getAclId());
				ae.setAclType(aclt);
				VKCPermission permission = (VKCPermission) permissions.get("D");
				ae.setPermission(permission);
				ae.setAccessorId(new Integer(permissionGroup.getGroupId()));
				ae.setCreated(new java.sql.Timestamp(System.currentTimeMillis()));
				ae.setCreatorId(user.getUserId());
				try
				{
					internalCategory.getAcl().addAclEntry(ae);
				}
				catch (AclException e)
				{
					e.printStackTrace();
				}
			}

		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param p_httpSession
	 */
	public void removePublicPermission(HttpSession p_httpSession) throws VKCExternalException
	{
		removePublicPermission((VKCUser) p_httpSession.getAttribute("bean.user"));
	}

	/**
	 * @param p_user
	 */
	public void removePublicPermission(VKCUserDAO p_user) throws VKCExternalException
	{
		if (p_user.isAuthorized())
			removePublicPermission(p_user.getIntUser());
	}

	/**
	 * @param p_user
	 */
	private void removePublicPermission(VKCUser p_user) throws VKCExternalException
	{
		try
		{
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(this.getCategoryId()), p_user, 'c'))
			{
				throw new VKCExternalException(13);
			}

			// Without a public entry this does nothing and throws nothing. As with the add
			// methods, only the in-memory ACL changes.
			if (internalCategory.getAcl().hasPublicEntry())
			{
				internalCategory.getAcl().deleteAclEntry(3, 0);
			}

		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param p_httpSession
	 * @param p_permissionUserDAO
	 */
	public void removeUserPermission(HttpSession p_httpSession, VKCUserDAO p_permissionUserDAO) throws VKCExternalException
	{
		removeUserPermission((VKCUser) p_httpSession.getAttribute("bean.user"), p_permissionUserDAO);
	}

	/**
	 * @param p_user
	 * @param p_permissionUserDAO
	 */
	public void removeUserPermission(VKCUserDAO p_user, VKCUserDAO p_permissionUserDAO) throws VKCExternalException
	{
		if (p_user.isAuthorized())
			removeUserPermission(p_user.getIntUser(), p_permissionUserDAO);
	}

	/**
	 * @param p_user
	 * @param p_permissionUserDAO
	 */
	private void removeUserPermission(VKCUser p_user, VKCUserDAO p_permissionUserDAO) throws VKCExternalException
	{
		try
		{
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(this.getCategoryId()), p_user, 'c'))
			{
				throw new VKCExternalException(13);
			}

			// Nothing happens if the user has no entry.
			if (internalCategory.getAcl().hasUserEntry(p_permissionUserDAO.getIntUser()))
			{
				internalCategory.getAcl().deleteAclEntry(1, p_permissionUserDAO.getUserId());
			}
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * @param p_httpSession
	 * @param p_permissionGroupDAO
	 */
	public void removeGroupPermission(HttpSession p_httpSession, VKCGroupDAO p_permissionGroupDAO) throws VKCExternalException
	{
		removeGroupPermission((VKCUser) p_httpSession.getAttribute("bean.user"), p_permissionGroupDAO);
	}

	/**
	 * @param p_user
	 * @param p_permissionGroupDAO
	 */
	public void removeGroupPermission(VKCUserDAO p_user, VKCGroupDAO p_permissionGroupDAO) throws VKCExternalException
	{
		if (p_user.isAuthorized())
			removeGroupPermission(p_user.getIntUser(), p_permissionGroupDAO);
	}

	/**
	 * @param p_user
	 * @param p_permissionGroupDAO
	 */
	private void removeGroupPermission(VKCUser p_user, VKCGroupDAO p_permissionGroupDAO) throws VKCExternalException
	{
		try
		{
			if (!PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(this.getCategoryId()), p_user, 'c'))
			{
				throw new VKCExternalException(13);
			}
			// Nothing happens if the group has no entry.
			if (internalCategory.getAcl().hasGroupEntry(p_permissionGroupDAO.getIntGroup()))
			{
				internalCategory.getAcl().deleteAclEntry(2, p_permissionGroupDAO.getGroupId());
			}
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param description
	 */
	public void setDescription(String description)
	{
		// Setters store the value as given, without the filtering and entity encoding the
		// constructor applies. Changes persist only through a later save.
		internalCategory.setDescription(description);
	}

	/**
	 * @param keys
	 */
	public void setKeywordsByString(String keys)
	{
		internalCategory.setKeywordsByString(keys);
	}

	/**
	 * @param name
	 */
	public void setName(String name)
	{
		internalCategory.setName(name);
	}

	/**
	 * Returns the category/browse link for the current category.
	 * 
	 * @return String
	 */
	public String getCategoryLink()
	{
		return internalCategory.getCategoryLink();
	}

	/**
	 * Returns the time, when the current category was created.
	 * 
	 * @return Date
	 */
	public Date getCreated()
	{
		return internalCategory.getCreated();
	}

	/**
	 * Returns the ID of the category's creator
	 * 
	 * @return Integer
	 */
	public Integer getCreatorId()
	{
		return internalCategory.getCreatorId();
	}

	/**
	 * Return keywords of the category.
	 * 
	 * @return String
	 */
	public String getKeywordsAsString()
	{
		return internalCategory.getKeywordsAsString();
	}

	/**
	 * Returns the date and time, when the category was accessed for the last time.
	 * 
	 * @return Date
	 */
	public Date getLastAccessed()
	{
		return internalCategory.getLastAccessed();
	}

	/**
	 * Returns the ID of the category's last accessor
	 * 
	 * @return Integer
	 */
	public Integer getLastAccessorId()
	{
		return internalCategory.getLastAccessorId();
	}

	/**
	 * Returns the date and time, when the category was changed for the last time.
	 * 
	 * @return Date
	 */
	public Date getLastChanged()
	{
		return internalCategory.getLastChanged();
	}

	/**
	 * Returns the ID of the category's last changer
	 * 
	 * @return Integer
	 */
	public Integer getLastChangerId()
	{
		return internalCategory.getLastChangerId();
	}
}
