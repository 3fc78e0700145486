package vkc.administration;

import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;
import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.messenger.mail.TestMailServer;
import vkc.security.VKCAcl;
import vkc.util.VKCStringUtils;
import vkc.view.bean.GroupInfo;

/**
 * The user and group administration of the administration tab through HTTP, as
 * the seeded administrator: users (new, edit, password, delete), groups, active users.
 */
public class UserAdministrationTest extends TestCase {

	private static final long WAIT = 20000;

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		TestMailServer.start();
		web.loginAsAdmin();
	}

	/** a new user is saved, shown on the edit page and gets his password by mail */
	public void testCreateUser() throws Exception {
		String name = Fixtures.unique("newbie");
		String page = web.post("/newUser.do", new String[] {"username", name, "firstname", "New",
				"lastname", "Bie", "email", name + "@localhost", "selectedLanguageId", "1",
				"accountActive", "on", "action.create.user", "Create"});

		assertTrue(page, page.indexOf("The user has been created.") > 0);
		assertTrue(page, page.indexOf("value=\"" + name + "\"") > 0);
		VKCUser user = VKCUserSerializer.retrieveUser(name);
		assertNotNull(user);
		assertTrue(user.getAccountValid());
		assertEquals(Fixtures.ADMIN_ID, user.getCreatorId());

		MimeMessage mail = TestMailServer.waitForMail(name + "@localhost", name, WAIT);
		assertNotNull("no mail to " + name, mail);
		String password = mailedPassword(TestMailServer.text(mail));
		assertEquals(Fixtures.hash(name, password), user.getPassword());
	}

	/** the new-user form keeps the user out when the name is empty or taken */
	public void testNewUserNameEmptyOrTaken() throws Exception {
		String page = web.post("/newUser.do", new String[] {"username", "", "firstname", "No",
				"lastname", "Name", "email", "noname@localhost", "action.create.user", "Create"});
		assertTrue(page, page.indexOf("Please enter a user name.") > 0);

		page = web.post("/newUser.do", new String[] {"username", "admin", "firstname", "Second",
				"lastname", "Admin", "email", "second@localhost", "action.create.user", "Create"});
		assertTrue(page, page.indexOf("A user with this name already exists.") > 0);
		assertTrue(TestMailServer.mailsTo("noname@localhost").isEmpty());
		assertTrue(TestMailServer.mailsTo("second@localhost").isEmpty());
	}

	/** the edit page saves the changed fields and keeps the others */
	public void testEditUser() throws Exception {
		VKCUser user = Fixtures.user("edit");
		String page = web.get("/editUser.do?initialize=true&userId=" + user.getUserId());
		HtmlForm form = HtmlForm.of(page, "/editUser.do");
		assertEquals(user.getLastname(), form.get("lastname"));

		// the page checks the address more strictly than the fixtures make it
		form.set("lastname", "Changed").set("city", "Berlin").set("email", user.getUser() + "@mail.test");
		web.post("/editUser.do", form.with("action.save.profile", "Save"));

		VKCUser saved = VKCUserSerializer.retrieveUser(user.getUserId());
		assertEquals("Changed", saved.getLastname());
		assertEquals("Berlin", saved.getCity());
		assertEquals(user.getUser() + "@mail.test", saved.getEmail());
		assertEquals(user.getFirstname(), saved.getFirstname());
	}

	/** the edit page refuses an invalid e-mail address and saves nothing */
	public void testEditUserInvalidAddress() throws Exception {
		VKCUser user = Fixtures.user("edit");
		String page = web.get("/editUser.do?initialize=true&userId=" + user.getUserId());
		page = web.post("/editUser.do", HtmlForm.of(page, "/editUser.do").set("lastname", "Changed")
				.set("email", "nowhere").with("action.save.profile", "Save"));

		assertTrue(page, page.indexOf("The e-mail address is not valid.") > 0);
		assertEquals(user.getLastname(), VKCUserSerializer.retrieveUser(user.getUserId()).getLastname());
	}

	/** a group made on the new-group page, added to a user on his edit page, has him as member */
	public void testPutUserInNewGroup() throws Exception {
		VKCUser user = Fixtures.user("member");
		String groupName = Fixtures.unique("group");
		String page = web.post("/newGroup.do", new String[] {"name", groupName, "description", "test group",
				"groupActive", "on", "action.create.group", "Create"});
		assertTrue(page, page.indexOf("The group has been created.") > 0);
		GroupInfo group = VKCGroupSerializer.retrieveGroupInfo(groupName);
		assertNotNull(group);

		page = web.get("/editUser.do?initialize=true&userId=" + user.getUserId());
		page = web.post("/editUser.do", HtmlForm.of(page, "/editUser.do")
				.set("selectedAddGroupIds", group.getGroupId().toString()).with("action.add.groupsToUser", "Add"));
		web.post("/editUser.do", HtmlForm.of(page, "/editUser.do").set("email", user.getUser() + "@mail.test")
				.with("action.save.profile", "Save"));

		assertTrue(VKCUserSerializer.retrieveUser(user.getUserId()).getGroupIds().contains(group.getGroupId()));
		assertTrue(VKCGroupSerializer.getGroupUserIds(group.getGroupId()).contains(user.getUserId()));
		page = web.get("/groupList.do?searchQuery=" + groupName);
		assertTrue(page, page.indexOf(groupName + "</a>") > 0);
	}

	/** a user managing his own groups locks one on the group list, which then shows it locked */
	public void testOwnGroupIsListedLockedAfterLocking() throws Exception {
		VKCUser manager = Users.ready("groups");
		manager.setManageOwnGroups(true);
		VKCUserSerializer.saveUser(manager);
		WebClient own = new WebClient();
		Users.login(own, manager);
		String groupName = Fixtures.unique("group");
		own.post("/newGroup.do", new String[] {"name", groupName, "groupActive", "on", "action.create.group", "Create"});
		GroupInfo group = VKCGroupSerializer.retrieveGroupInfo(groupName);

		String page = own.get("/groupList.do?searchQuery=" + groupName);
		page = own.post("/groupList.do", HtmlForm.of(page, "/groupList.do")
				.add("selectedIds", group.getGroupId().toString()).with("action.lock.groups", "Lock"));
		assertTrue(page, page.indexOf("group locked: " + groupName) > 0);
		assertTrue(page, Pattern.compile(groupName + "</a></td>\\s*<td>[^<]*</td>\\s*<td>no</td>").matcher(page).find());
	}

	/** members added on the group's edit page are saved with the group */
	public void testGroupMembers() throws Exception {
		VKCUser user = Fixtures.user("member");
		String groupName = Fixtures.unique("group");
		String page = web.post("/newGroup.do", new String[] {"name", groupName, "groupActive", "on",
				"action.create.group", "Create"});
		page = web.post("/editGroup.do", HtmlForm.of(page, "/editGroup.do")
				.set("selectedAddUserIds", user.getUserId().toString()).with("action.add.usersToGroup", "Add"));
		page = web.post("/editGroup.do", HtmlForm.of(page, "/editGroup.do")
				.set("description", "with a member").with("action.save.group", "Save"));

		GroupInfo group = VKCGroupSerializer.retrieveGroupInfo(groupName);
		assertEquals("with a member", group.getDescription());
		assertTrue(VKCGroupSerializer.getGroupUserIds(group.getGroupId()).contains(user.getUserId()));
		assertEquals(1, group.getCountMembers());
	}

	/** the administrator sets a new password: it is saved, mailed, and must be changed at the next log-in */
	public void testChangePassword() throws Exception {
		VKCUser user = Fixtures.user("password");
		String page = web.post("/changeUserPassword.do", new String[] {"userId", user.getUserId().toString(),
				"adminpassword", "admin", "newpassword", "another1", "repassword", "another1",
				"action.change.password", "Change"});

		assertTrue(page, page.indexOf("The password has been changed") > 0);
		VKCUser saved = VKCUserSerializer.retrieveUser(user.getUserId());
		assertEquals(Fixtures.hash(user.getUser(), "another1"), saved.getPassword());
		assertFalse(saved.isPasswordChanged());
		assertNotNull(TestMailServer.waitForMail(user.getEmail(), "another1", WAIT));
	}

	/** an administrator who sets his own password keeps the work list of his session */
	public void testOwnPasswordChangeKeepsTheWorklist() throws Exception {
		VKCUser admin = Users.ready("admin");
		admin.setAdminPrivileges(true);
		VKCUserSerializer.saveUser(admin);
		WebClient own = new WebClient();
		Users.login(own, admin);
		String page = own.post("/changeUserPassword.do", new String[] {"userId", admin.getUserId().toString(),
				"adminpassword", Fixtures.PASSWORD, "newpassword", "another1", "repassword", "another1",
				"action.change.password", "Change"});
		assertTrue(page, page.indexOf("The password has been changed") > 0);
		page = own.get("/workflow/worklist.do");
		assertTrue(page, page.indexOf("New work items") > 0);
	}

	/** a wrong administrator password and two different new passwords are refused */
	public void testChangePasswordErrors() throws Exception {
		VKCUser user = Fixtures.user("password");
		String page = web.post("/changeUserPassword.do", new String[] {"userId", user.getUserId().toString(),
				"adminpassword", "wrong", "newpassword", "another1", "repassword", "another2",
				"action.change.password", "Change"});

		assertTrue(page, page.indexOf("Your current password is wrong.") > 0);
		assertTrue(page, page.indexOf("The two passwords do not match.") > 0);
		assertEquals(user.getPassword(), VKCUserSerializer.retrieveUser(user.getUserId()).getPassword());
	}

	/**
	 * a user is deleted from the user list, and from the default ACL that names him; the
	 * administrator cannot delete himself
	 */
	public void testDeleteUser() throws Exception {
		VKCUser user = Fixtures.user("doomed");
		Integer category = defaultAclNaming(VKCAclType.USER_TYPE, user.getUserId());
		String page = web.post("/userList.do", new String[] {"selectedIds", user.getUserId().toString(),
				"action.delete.users", "Delete"});
		assertTrue(page, page.indexOf("user deleted: " + user.getUser()) > 0);
		assertNull(VKCUserSerializer.retrieveUser(user.getUserId()));
		page = web.get("/editDefaultCatAcl.do?init=true&categoryId=" + category);
		assertEquals(page, -1, page.indexOf("value=\"user_" + user.getUserId() + "\""));

		page = web.post("/userList.do", new String[] {"selectedIds", Fixtures.ADMIN_ID.toString(),
				"action.delete.users", "Delete"});
		assertTrue(page, page.indexOf("You cannot delete your own account.") > 0);
		assertNotNull(VKCUserSerializer.retrieveUser(Fixtures.ADMIN_ID));
	}

	/** a group is deleted from the group list, and from the default ACL that names it */
	public void testDeleteGroup() throws Exception {
		VKCGroup group = new VKCGroup(Fixtures.unique("group"), "", Fixtures.ADMIN_ID, Fixtures.ADMIN_ID);
		VKCGroupSerializer.saveGroup(group);
		Integer category = defaultAclNaming(VKCAclType.GROUP_TYPE, group.getGroupId());
		String page = web.get("/groupList.do?searchQuery=" + group.getName());
		page = web.post("/groupList.do", HtmlForm.of(page, "/groupList.do")
				.add("selectedIds", group.getGroupId().toString()).with("action.delete.groups", "Delete"));
		assertTrue(page, page.indexOf("group deleted: " + group.getName()) > 0);
		page = web.get("/editDefaultCatAcl.do?init=true&categoryId=" + category);
		assertEquals(page, -1, page.indexOf("value=\"group_" + group.getGroupId() + "\""));
	}

	/** a new category whose default ACL lets the accessor read */
	private static Integer defaultAclNaming(int aclTypeId, Integer accessorId) throws Exception {
		Integer category = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId();
		VKCAcl defaults = Fixtures.grant(new VKCAcl(), aclTypeId, accessorId, "r");
		defaults.setAclId(category);
		VKCAclSerializer.saveDefaultAcl(defaults);
		return category;
	}

	/** a user owning documents is locked by the list; the delete page passes his documents and categories on */
	public void testDeleteUserOwningDocuments() throws Exception {
		VKCUser owner = Fixtures.user("owner");
		VKCCategory category = Fixtures.category(Fixtures.ROOT, owner);
		VKCDocument note = Fixtures.note(category.getCategoryId(), owner);

		String page = web.post("/userList.do", new String[] {"selectedIds", owner.getUserId().toString(),
				"action.delete.users", "Delete"});
		assertTrue(page, page.indexOf("locked instead of deleted: " + owner.getUser()) > 0);
		assertFalse(VKCUserSerializer.retrieveUser(owner.getUserId()).getAccountValid());

		String back = VKCStringUtils.base64Encode("/userList.do?action.search.redirect=true&searchQuery=");
		page = web.get("/deleteUsers.do?initialize=true&redirect=" + back + "&lockedUserIds=" + owner.getUserId());
		assertTrue(page, page.indexOf(owner.getUser()) > 0);
		page = web.post("/deleteUsers.do", HtmlForm.of(page, "/deleteUsers.do")
				.set("newPublisher[" + owner.getUserId() + "].id", Fixtures.ADMIN_ID.toString())
				.with("action.execute", "Delete"));

		assertTrue(web.url, web.url.indexOf("/userList.do") > 0);
		assertTrue(page, page.indexOf("user deleted: " + owner.getUser()) > 0);
		assertNull(VKCUserSerializer.retrieveUser(owner.getUserId()));
		assertEquals(Fixtures.ADMIN_ID, VKCDocumentSerializer.retrieveDocument(note.getDocumentId()).getPublisherId());
		assertEquals(Fixtures.ADMIN_ID, VKCCategorySerializer.retrieveCategory(category.getCategoryId()).getCreatorId());
	}

	/** the rights to manage own users, groups and proxies are copied to the user chosen */
	public void testCopyAdminRights() throws Exception {
		VKCUser source = Fixtures.newUser("source");
		source.setManageOwnUsers(true);
		source.setManageOwnGroups(true);
		source = Fixtures.save(source);
		VKCUser target = Fixtures.user("target");

		String page = web.get("/copyAdminRights.do?userId=" + source.getUserId());
		page = web.post("/copyAdminRights.do", HtmlForm.of(page, "/copyAdminRights.do")
				.set("selectedUserId", target.getUserId().toString()).with("action.copy.adminrights", "Copy"));

		assertTrue(page, page.indexOf("The rights have been copied to " + target.getUser()) > 0);
		VKCUser copied = VKCUserSerializer.retrieveUser(target.getUserId());
		assertTrue(copied.getManageOwnUsers());
		assertTrue(copied.getManageOwnGroups());
		assertFalse(copied.getManageOwnProxies());
	}

	/** a user's documents and categories are passed to the user chosen */
	public void testPassDocumentsToOtherUser() throws Exception {
		VKCUser owner = Fixtures.user("owner");
		VKCUser heir = Fixtures.user("heir");
		VKCCategory category = Fixtures.category(Fixtures.ROOT, owner);
		VKCDocument note = Fixtures.note(category.getCategoryId(), owner);

		String page = web.get("/changeCreatorPublishership.do?userId=" + owner.getUserId());
		page = web.post("/changeCreatorPublishership.do", HtmlForm.of(page, "/changeCreatorPublishership.do")
				.set("selectedNewPublisherId", heir.getUserId().toString()).with("action.change.publisher", "Pass"));

		assertTrue(page, page.indexOf("The categories and documents have been passed to the new user.") > 0);
		assertEquals(heir.getUserId(), VKCDocumentSerializer.retrieveDocument(note.getDocumentId()).getPublisherId());
		assertEquals(heir.getUserId(), VKCCategorySerializer.retrieveCategory(category.getCategoryId()).getCreatorId());
	}

	/** a user logged in elsewhere is listed among the active users */
	public void testActiveUsers() throws Exception {
		VKCUser user = Users.ready("active");
		WebClient other = new WebClient();
		Users.login(other, user);

		String page = web.get("/activeUserList.do");
		assertTrue(page, page.indexOf(user.getUser()) > 0);

		other.get("/logout.do");
		page = web.get("/activeUserList.do");
		assertTrue(page, page.indexOf(user.getUser()) < 0);
	}

	/** the password line of the new-user mail */
	private static String mailedPassword(String text) {
		int at = text.indexOf("Password:");
		assertTrue(text, at >= 0);
		return text.substring(at + "Password:".length()).trim().split("\\s")[0];
	}
}
