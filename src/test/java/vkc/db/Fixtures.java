package vkc.db;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCAclTypeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.view.WebShare;

/**
 * Users, categories, ACLs and documents for the data-layer tests, made through
 * the project's own entities and serializers the way its actions make them.
 * Every name is unique, so that tests do not depend on one another.
 */
public class Fixtures {

	public static final Integer ROOT = new Integer(VKCCategory.ROOT_CATEGORY_ID);
	public static final Integer ADMIN_ID = VKCUser.ADMIN_USER_ID;
	public static final String PASSWORD = "secret";

	/**
	 * Shared by every test in the JVM; only unique() touches it.
	 */
	private static int counter = 0;

	public static synchronized String unique(String prefix) {
		// For example "category-<millis>-7". The counter keeps names apart within the same
		// millisecond, and the method is synchronized so no two callers get the same count.
		return prefix + "-" + System.currentTimeMillis() + "-" + (++counter);
	}

	/** Base64 of the MD5 of username + password, the hash UserHelper compares */
	public static String hash(String username, String password) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// Bytes of name + password in ISO-8859-1, 16 MD5 bytes, 24 Base64 characters with padding.
		return Base64.getEncoder().encodeToString(md5.digest((username + password).getBytes("ISO-8859-1")));
	}

	/** an unsaved user as NewUserAction fills one in, with password PASSWORD */
	public static VKCUser newUser(String prefix) throws Exception {
		String name = unique(prefix);
		VKCUser user = new VKCUser();
		user.setUser(name);
		user.setPassword(hash(name, PASSWORD));
		user.setFirstname(prefix);
		user.setLastname(name);
		user.setEmail(name + "@localhost");
		user.setPasswordChanged(false);
		user.setCreatorId(ADMIN_ID);
		user.setLastChangerId(ADMIN_ID);
		return user;
	}

	/** saves the user and reads it back */
	public static VKCUser save(VKCUser user) throws Exception {
		VKCUserSerializer.saveUser(user);
		return VKCUserSerializer.retrieveUser(user.getUserId());
	}

	public static VKCUser user(String prefix) throws Exception {
		return save(newUser(prefix));
	}

	/** the administrator of the start-up rows */
	public static VKCUser admin() throws Exception {
		return VKCUserSerializer.retrieveUser(ADMIN_ID);
	}

	/**
	 * A category as CreateCategoryAction makes one by default: the default ACL
	 * found from the parent on, the creator as owner.
	 */
	public static VKCCategory category(Integer parentId, VKCUser creator) throws Exception {
		VKCCategory parent = VKCCategorySerializer.retrieveCategory(parentId);
		return category(parentId, creator, VKCAclSerializer.getDefaultCatAcl(creator, parent, true));
	}

	/**
	 * A category with the given ACL (e.g. the parent's, as with "copy from
	 * parent"); as in CreateCategoryAction the creator gets owner permissions
	 * and the ACL is saved as a new one.
	 */
	public static VKCCategory category(Integer parentId, VKCUser creator, VKCAcl acl) throws Exception {
		return category(parentId, creator, acl, unique("category"));
	}

	public static VKCCategory category(Integer parentId, VKCUser creator, VKCAcl acl, String name) throws Exception {
		// The owner permissions go into the ACL before its id is cleared and it is saved, so they
		// are part of the new ACL.
		PermissionManager.setCategoryOwnerPermissions(new Integer(VKCAclType.USER_TYPE),
				creator.getUserId(), creator.getUserId(), acl);
		// With no id, saveCategory stores the ACL as a new one rather than overwriting the ACL it
		// came from.
		acl.setAclId(null);
		VKCCategory category = new VKCCategory();
		category.setName(name);
		category.setParentCategoryId(parentId);
		category.setCreatorId(creator.getUserId());
		category.setAcl(acl);
		VKCCategorySerializer.saveCategory(category);
		// Read back so that callers get the ids and fields as stored.
		return VKCCategorySerializer.retrieveCategory(category.getCategoryId());
	}

	/** adds one entry per token for the accessor (aclTypeId: VKCAclType.USER_TYPE, ...) */
	public static VKCAcl grant(VKCAcl acl, int aclTypeId, Integer accessorId, String tokens) throws Exception {
		VKCAclType type = null;
		// The last type with a matching id wins. If none matches, the entries are added with a
		// null type.
		for (Iterator it = VKCAclTypeSerializer.retrieveAclTypes().values().iterator(); it.hasNext();) {
			VKCAclType t = (VKCAclType) it.next();
			if (t.getAclTypeId().intValue() == aclTypeId) {
				type = t;
			}
		}
		for (int i = 0; i < tokens.length(); i++) {
			VKCAclEntry entry = new VKCAclEntry();
			// The ACL's current id, which is null for an ACL not yet saved.
			entry.setAclId(acl.getAclId());
			entry.setAclType(type);
			entry.setAccessorId(accessorId);
			// Each character is looked up as a one-character key among the "category" permissions,
			// so "cD" gives two entries.
			entry.setPermission((VKCPermission) VKCPermissionSerializer.getPermissions("category")
					.get(String.valueOf(tokens.charAt(i))));
			entry.setCreatorId(ADMIN_ID);
			acl.addAclEntry(entry);
		}
		return acl;
	}

	/** a note, saved and published as NewDocumentAction does it: no archive file */
	public static VKCDocument note(Integer categoryId, VKCUser publisher) throws Exception {
		VKCDocument doc = newDocument(categoryId, publisher);
		doc.setName("");
		doc.setArchiveId("0");
		doc.setDocSize(new Long(0));
		doc.setZipped(new Integer(0));
		doc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("NOTE"));
		VKCDocumentSerializer.saveDocument(doc, true, false);
		return doc;
	}

	/** an unsaved text file whose content is already in the archive, as NewDocumentForm stores an upload */
	public static VKCDocument newFile(Integer categoryId, VKCUser publisher, byte[] content) throws Exception {
		VKCDocument doc = newDocument(categoryId, publisher);
		doc.setName(unique("file") + ".txt");
		// The archive entry exists even if the document is never saved, as in the quota test.
		doc.setArchiveId(WebShare.archive.store(new ByteArrayInputStream(content)));
		doc.setDocSize(new Long(content.length));
		doc.setDocumentClass(VKCDocumentClassSerializer.getDocumentClass(new Integer(0)));
		doc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("TXT"));
		return doc;
	}

	public static VKCDocument file(Integer categoryId, VKCUser publisher, byte[] content) throws Exception {
		VKCDocument doc = newFile(categoryId, publisher, content);
		VKCDocumentSerializer.saveDocument(doc, true, false);
		return doc;
	}

	private static VKCDocument newDocument(Integer categoryId, VKCUser publisher) {
		VKCDocument doc = new VKCDocument();
		doc.setCategoryId(categoryId);
		doc.setPublisherId(publisher.getUserId());
		doc.setTitle(unique("title"));
		doc.setAuthorName(publisher.getUser());
		return doc;
	}

	/** the ids of the documents a category lists */
	public static List documentIds(Integer categoryId) throws Exception {
		List ids = new ArrayList();
		List docs = VKCCategorySerializer.retrieveCategory(categoryId).getDocuments();
		for (int i = 0; i < docs.size(); i++) {
			ids.add(((VKCDocument) docs.get(i)).getDocumentId());
		}
		return ids;
	}

	/** the ids of the subcategories a category lists */
	public static List subCategoryIds(Integer categoryId) throws Exception {
		List ids = new ArrayList();
		List subs = VKCCategorySerializer.retrieveCategory(categoryId).getSubCategories();
		for (int i = 0; i < subs.size(); i++) {
			ids.add(((VKCSubCategory) subs.get(i)).getSubCategoryId());
		}
		return ids;
	}

	/**
	 * A mutable set of one id, in the form that move, copy and delete take.
	 */
	public static Set set(Integer id) {
		Set ids = new HashSet();
		ids.add(id);
		return ids;
	}
}
