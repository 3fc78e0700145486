package vkc.db;

import java.util.Set;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.CategoryUtils;

/**
 * Category ACLs as saved by VKCAclSerializer and judged by PermissionManager
 * (and, for reading, by the categories_readable_by_* views that
 * CategoryUtils.getReadableCategoryIds asks).
 */
public class AclTest extends TestCase {

	private static final Integer ROOT = Fixtures.ROOT;
	private static final int USER = VKCAclType.USER_TYPE;
	private static final int GROUP = VKCAclType.GROUP_TYPE;
	private static final int ANYOTHER = VKCAclType.ANYOTHER_TYPE;
	private static final int MASK = VKCAclType.MASK_TYPE;
	private static final int OWNER = VKCAclType.OWNER_TYPE;
	private static final Integer NOBODY = new Integer(0);

	private VKCUser admin;
	private VKCUser reader;
	private VKCUser stranger;

	protected void setUp() throws Exception {
		TestWebapp.start();
		admin = Fixtures.admin();
		reader = Fixtures.user("reader");
		stranger = Fixtures.user("stranger");
	}

	/** a user entry grants its tokens, only those and only to that user; it outranks the anyother entry */
	public void testUserEntry() throws Exception {
		Integer readable = category(acl(USER, reader.getUserId(), "r"));
		VKCAcl writeOnly = acl(USER, reader.getUserId(), "w");
		Fixtures.grant(writeOnly, ANYOTHER, NOBODY, "r");
		Integer writable = category(writeOnly);

		assertTrue(can(reader, 'r', readable));
		assertFalse(can(reader, 'w', readable));
		assertFalse(can(stranger, 'r', readable));
		assertTrue(readable(reader).contains(readable));
		assertFalse(readable(stranger).contains(readable));
		assertFalse(can(reader, 'r', writable));
		assertTrue(can(stranger, 'r', writable));
	}

	/** a group entry grants its tokens to the members of the group while the group is valid */
	public void testGroupEntry() throws Exception {
		Integer open = group(true, reader);
		Integer closed = group(false, stranger);
		VKCAcl acl = acl(GROUP, open, "r");
		Fixtures.grant(acl, GROUP, closed, "r");
		Integer category = category(acl);

		assertTrue(can(reader, 'r', category));
		assertTrue(readable(reader).contains(category));
		assertFalse(can(stranger, 'r', category));
		assertFalse(readable(stranger).contains(category));
	}

	/** a mask entry takes its tokens from everybody but administrators, whatever the other entries grant */
	public void testMaskEntry() throws Exception {
		VKCAcl acl = acl(USER, reader.getUserId(), "rw");
		Fixtures.grant(acl, ANYOTHER, NOBODY, "r");
		Fixtures.grant(acl, MASK, NOBODY, "r");
		Integer category = category(acl);

		assertFalse(can(reader, 'r', category));
		assertTrue(can(reader, 'w', category));
		assertFalse(can(stranger, 'r', category));
		assertFalse(readable(reader).contains(category));
		assertTrue(can(admin, 'r', category));
	}

	/**
	 * a subcategory made with its parent's ACL (CreateCategoryAction, "copy from
	 * parent") grants the same through an ACL of its own; the parent's stays as it was
	 */
	public void testSubcategoryWithParentAcl() throws Exception {
		VKCUser creator = Fixtures.user("creator");
		Integer parent = category(acl(USER, reader.getUserId(), "r"));
		VKCCategory child = Fixtures.category(parent, creator, VKCAclSerializer.getAclByCategoryId(parent));

		assertTrue(can(reader, 'r', child.getCategoryId()));
		assertFalse(can(stranger, 'r', child.getCategoryId()));
		assertTrue(can(creator, 'c', child.getCategoryId()));
		assertFalse(child.getAcl().getAclId().equals(VKCAclSerializer.getAclByCategoryId(parent).getAclId()));
		assertTrue(can(reader, 'r', parent));
		assertFalse(can(creator, 'c', parent));
	}

	/**
	 * a new category gets the default ACL of its nearest ancestor that has one,
	 * with the owner entries turned into entries of the creator, each entry once
	 */
	public void testDefaultAclOfNearestAncestor() throws Exception {
		VKCUser creator = Fixtures.user("creator");
		Integer parent = category(new VKCAcl());
		VKCAcl defaults = acl(USER, reader.getUserId(), "r");
		Fixtures.grant(defaults, OWNER, NOBODY, "cD");
		Fixtures.grant(defaults, USER, creator.getUserId(), "c");
		defaults.setAclId(parent);
		VKCAclSerializer.saveDefaultAcl(defaults);
		VKCCategory child = VKCCategorySerializer.retrieveCategory(category(parent, new VKCAcl()));

		assertNull(VKCAclSerializer.getDefaultCatAcl(creator, child, false));
		VKCAcl inherited = VKCAclSerializer.getDefaultCatAcl(creator, child, true);
		String creatorTokens = inherited.getUserPermString(creator.getUserId());
		assertTrue(creatorTokens, creatorTokens.length() == 2 && creatorTokens.indexOf('c') >= 0 && creatorTokens.indexOf('D') >= 0);
		assertTrue(inherited.getEntriesOfType(OWNER).isEmpty());
		Integer grandchild = Fixtures.category(child.getCategoryId(), creator).getCategoryId();
		assertTrue(can(reader, 'r', grandchild));
		assertFalse(can(stranger, 'r', grandchild));
	}

	/**
	 * merging a parent's ACL into a subcategory's (EditAclAction, "merge into
	 * subcategories") adds the parent's entries and keeps the subcategory's own
	 */
	public void testMergeParentAclIntoSubcategory() throws Exception {
		Integer parent = category(acl(USER, reader.getUserId(), "r"));
		Integer child = category(parent, acl(USER, stranger.getUserId(), "r"));

		VKCAcl childAcl = VKCAclSerializer.getAclByCategoryId(child);
		PermissionManager.mergeAcls(VKCAclSerializer.getAclByCategoryId(parent), childAcl);
		VKCAclSerializer.saveAcl(childAcl);

		assertTrue(can(reader, 'r', child));
		assertTrue(can(stranger, 'r', child));
		assertFalse(can(stranger, 'r', parent));
	}

	private static VKCAcl acl(int aclTypeId, Integer accessorId, String tokens) throws Exception {
		return Fixtures.grant(new VKCAcl(), aclTypeId, accessorId, tokens);
	}

	/** a category under the root made by the administrator (who becomes its owner) */
	private Integer category(VKCAcl acl) throws Exception {
		return category(ROOT, acl);
	}

	private Integer category(Integer parentId, VKCAcl acl) throws Exception {
		return Fixtures.category(parentId, admin, acl).getCategoryId();
	}

	/** a group, open or closed (accountValid), with the user as its only member */
	private static Integer group(boolean open, VKCUser member) throws Exception {
		VKCGroup group = new VKCGroup(Fixtures.unique("group"), "", Fixtures.ADMIN_ID, Fixtures.ADMIN_ID);
		group.setAccountValid(Boolean.valueOf(open));
		VKCGroupSerializer.saveGroup(group);
		VKCGroupSerializer.saveGroupUsers(group.getGroupId(), new Integer[] {member.getUserId()}, Fixtures.ADMIN_ID);
		return group.getGroupId();
	}

	/** the categories CategoryUtils finds readable by the user, as read from the database */
	private static Set readable(VKCUser user) throws Exception {
		return CategoryUtils.getReadableCategoryIds(VKCUserSerializer.retrieveUser(user.getUserId()));
	}

	/** what PermissionManager says of the user, as read from the database, on the saved ACL of the category */
	private static boolean can(VKCUser user, char token, Integer categoryId) throws Exception {
		return PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(categoryId),
				VKCUserSerializer.retrieveUser(user.getUserId()), token);
	}
}
