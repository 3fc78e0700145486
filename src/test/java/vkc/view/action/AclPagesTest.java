package vkc.view.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;

/**
 * The access control pages through HTTP: the category ACL editor (EditCatAclAction), the
 * default ACL editor (EditDefaultCatAclAction), adding users, groups and LDAP groups
 * (AddAccessorAclAction, AddLdapAccessorAclAction), the summary (DisplayAclSummaryViewAction)
 * and the read-only display (DisplayAclAction). Saves post what a browser posts: the
 * selected accessor and the check boxes the page shows ticked, with the button's ctrlAction.
 */
public class AclPagesTest extends TestCase {

	private static final Integer ROOT = Fixtures.ROOT;
	private static final String SAVED = "The permissions have been saved.";
	private static final String DENIED = "Access denied.";
	/** the enabled category permissions in the order of the summary's columns */
	private static final String TOKENS = "crwdCDLFlf";

	private WebClient admin;

	protected void setUp() throws Exception {
		admin = new WebClient();
		admin.loginAsAdmin();
	}

	/** an administrator gives a group read permission: a member then sees the category, a non-member does not */
	public void testGroupGetsReadPermission() throws Exception {
		VKCUser member = user("member");
		VKCUser stranger = user("stranger");
		Integer group = group(member);
		String name = Fixtures.unique("closed");
		Integer category = category(new VKCAcl(), name);

		assertTrue(admin.get("/editCategoryAcl.do?init=true&categoryId=" + category).indexOf(name) > 0);
		String page = admin.get("/addAccessorAcl.do?AccessorType=2");
		assertTrue(page, page.indexOf("<option value=\"" + group + "\"") > 0);
		// ctrlAction 3 on the add page adds the chosen accessor and returns to the editor with it
		// selected. The new group starts with readCategory only.
		page = submit(page, "3", new String[] {"addAccessorId", "" + group});
		assertEquals("group_" + group, selected(page));
		assertEquals("[readCategory]", ticked(page).toString());
		// ctrlAction 1 saves. With null, null the selected accessor and the boxes ticked on the
		// page are posted.
		page = press(page, "1", null, null);
		assertTrue(page, page.indexOf(SAVED) > 0);
		// With sourcePageId 2, closing the editor leads back to the category view.
		admin.post("/editCategoryAcl.do", new String[] {"categoryId", "" + category, "sourcePageId", "2", "close_action", "Close"});
		assertTrue(admin.url, admin.url.endsWith("/showCategory.do?categoryId=" + category));

		WebClient web = login(member);
		assertTrue(web.get("/showCategory.do?categoryId=" + ROOT).indexOf(name) > 0);
		assertEquals(-1, web.get("/showCategory.do?categoryId=" + category).indexOf(DENIED));
		web = login(stranger);
		assertEquals(-1, web.get("/showCategory.do?categoryId=" + ROOT).indexOf(name));
		assertTrue(web.get("/showCategory.do?categoryId=" + category).indexOf(DENIED) > 0);
	}

	/**
	 * adding a group (add page) and all other users (the editor's own button) leaves the
	 * accessor selected in the editor, and every other one, with the rights it had
	 */
	public void testAddingAccessorsKeepsTheOthersRights() throws Exception {
		VKCUser writer = user("writer");
		Integer group = group(user("member"));
		Integer category = category(acl(VKCAclType.USER_TYPE, writer.getUserId(), "rw"), Fixtures.unique("kept"));

		String page = admin.get("/editCategoryAcl.do?init=true&categoryId=" + category);
		// ctrlAction -1 switches to another accessor. The boxes posted with it belong to the
		// accessor that was shown before.
		page = press(page, "-1", "user_" + writer.getUserId(), null);
		assertEquals("[readCategory, writeCategory]", ticked(page).toString());
		page = submit(admin.get("/addAccessorAcl.do?AccessorType=2"), "3", new String[] {"addAccessorId", "" + group});
		assertEquals("group_" + group, selected(page));
		// addAccessorType 3 is the editor's own button for all other users, which show up as
		// "anyother_0".
		page = submit(page, "addAccessorType", "3", new String[0]);
		assertEquals("anyother_0", selected(page));
		page = press(page, "1", null, null);
		assertTrue(page, page.indexOf(SAVED) > 0);

		page = admin.get("/displayAclSummaryView.do?categoryId=" + category);
		assertEquals(expectedCells("rw"), summaryRow(page, "user", writer.getLastname()));
		// The administrator made the category, and its row holds every token.
		assertEquals(expectedCells(TOKENS), summaryRow(page, "user", "Administrator"));
		assertEquals(expectedCells("r"), summaryRow(page, "group", VKCGroupSerializer.retrieveGroup(group).getName()));
		assertEquals(expectedCells("r"), summaryRow(page, "anyother", "All other users"));
	}

	/** "add owner" (default ACL editor) selects the owner: a user added next leaves all other users their rights */
	public void testAddingTheOwnerKeepsTheOthersRights() throws Exception {
		VKCUser reader = user("reader");
		Integer category = category(new VKCAcl(), Fixtures.unique("owner"));
		// "All other users" is selected first so its ticked boxes can be compared after the owner
		// and a user have been added.
		String page = press(admin.get("/editDefaultCatAcl.do?init=true&categoryId=" + category), "-1", "anyother_0", null);
		List anyother = ticked(page);
		assertFalse(anyother.isEmpty());
		// ctrlAction 2 removes the owner, so "add owner" (addAccessorType 5) has an entry to bring
		// back.
		page = press(page, "2", "owner_0", null);
		page = submit(page, "addAccessorType", "5", new String[0]);
		assertEquals("owner_0", selected(page));
		page = submit(admin.get("/addAccessorAcl.do?AccessorType=1"), "3", new String[] {"addAccessorId", "" + reader.getUserId()});
		// All other users must keep the same boxes after the reader has been added.
		assertEquals(anyother, ticked(press(page, "-1", "anyother_0", null)));
	}

	/** the default ACL editor left without closing does not take over the category's editor opened next, nor its add page */
	public void testCategoryEditorAfterTheDefaultOneChangesItsOwnAcl() throws Exception {
		VKCUser reader = user("reader");
		Integer category = category(new VKCAcl(), Fixtures.unique("both"));
		// The default editor is opened and never closed. The category editor opened next must
		// still work on the category's own ACL.
		admin.get("/editDefaultCatAcl.do?init=true&categoryId=" + category);

		admin.get("/editCategoryAcl.do?init=true&categoryId=" + category);
		String page = submit(admin.get("/addAccessorAcl.do?AccessorType=1"), "3", new String[] {"addAccessorId", "" + reader.getUserId()});
		assertTrue(page, press(page, "1", null, null).indexOf(SAVED) > 0);
		assertTrue(can(reader, 'r', category));
		page = admin.get("/editDefaultCatAcl.do?init=true&categoryId=" + category);
		// The reader must appear only in the category ACL, never in the default ACL.
		assertTrue(page, page.indexOf("value=\"owner_0\"") > 0 && page.indexOf("value=\"user_" + reader.getUserId() + "\"") < 0);
	}

	/**
	 * the check boxes are the permissions of the accessor shown: a box left unticked takes its
	 * permission away when another accessor is chosen or on saving; "remove" takes the accessor
	 * out; only who may change the ACL opens the editor
	 */
	public void testUntickedBoxesAndRemoveTakePermissionsAway() throws Exception {
		VKCUser member = user("member");
		Integer group = group(member);
		Integer category = category(acl(VKCAclType.GROUP_TYPE, group, "rw"), Fixtures.unique("open"));

		String page = admin.get("/editCategoryAcl.do?init=true&categoryId=" + category);
		page = press(page, "-1", "group_" + group, null);
		assertEquals("[readCategory, writeCategory]", ticked(page).toString());
		// The boxes apply to the group shown. Posting readCategory alone while switching to the
		// administrator drops the group's write permission.
		page = press(page, "-1", "user_" + Fixtures.ADMIN_ID, "readCategory");
		page = press(page, "1", null, null);
		assertTrue(page, page.indexOf(SAVED) > 0);
		assertTrue(can(member, 'r', category));
		assertFalse(can(member, 'w', category));
		WebClient web = login(member);
		// A member without the right to change the ACL is refused the editor.
		assertTrue(web.get("/editCategoryAcl.do?init=true&categoryId=" + category).indexOf(DENIED) > 0);

		// The page is still the administrator's editor from the save above.
		page = press(page, "-1", "group_" + group, null);
		assertEquals("[readCategory]", ticked(page).toString());
		// ctrlAction 2 removes the group that has just been selected.
		page = press(page, "2", null, null);
		assertEquals(-1, page.indexOf("value=\"group_" + group + "\""));
		press(page, "1", null, null);
		// Once the group is removed and saved, its member loses read access.
		assertTrue(web.get("/showCategory.do?categoryId=" + category).indexOf(DENIED) > 0);
	}

	/**
	 * a default ACL set on a category is what a new subcategory gets, and what the default ACL
	 * editor of that subcategory shows; "inherit" (ctrlAction 5) drops unsaved changes
	 */
	public void testDefaultAclAppliedToNewSubcategory() throws Exception {
		VKCUser reader = user("reader");
		VKCUser stranger = user("stranger");
		Integer parent = category(new VKCAcl(), Fixtures.unique("parent"));

		String page = admin.get("/editDefaultCatAcl.do?init=true&categoryId=" + parent);
		assertTrue(page, page.indexOf("value=\"anyother_0\"") > 0 && page.indexOf("value=\"owner_0\"") > 0);
		// The removal of "anyother_0" is undone by the reload below and then made again, so only
		// the second removal gets saved.
		page = press(page, "2", "anyother_0", null);
		assertEquals(-1, page.indexOf("value=\"anyother_0\""));
		page = press(page, "5", null, null);
		assertTrue("reloading brings the inherited entries back", page.indexOf("value=\"anyother_0\"") > 0);
		page = press(page, "2", "anyother_0", null);
		page = admin.get("/addAccessorAcl.do?AccessorType=1");
		assertTrue(page, page.indexOf("<option value=\"" + reader.getUserId() + "\"") > 0);
		page = submit(page, "3", new String[] {"addAccessorId", "" + reader.getUserId()});
		// The boxes are given explicitly, so the reader gets read and write.
		page = press(page, "1", null, "readCategory,writeCategory");
		assertTrue(page, page.indexOf(SAVED) > 0);
		page = admin.post("/editDefaultCatAcl.do", new String[] {"categoryId", "" + parent, "close_action", "Close"});
		assertTrue("closing returns to the category's ACL", page.indexOf("Permissions of the category") > 0);

		String name = Fixtures.unique("child");
		admin.post("/createCategory.do", new String[] {"parentCategoryId", "" + parent, "name", name,
				"permissionsSettings", "1", "action.create", "Create"});
		List children = Fixtures.subCategoryIds(parent);
		// The parent is new, so its only child is the one just created.
		assertEquals(1, children.size());
		Integer child = (Integer) children.get(0);

		page = admin.get("/displayAclSummaryView.do?categoryId=" + child);
		assertEquals(expectedCells("rw"), summaryRow(page, "user", reader.getLastname()));
		assertEquals(expectedCells(TOKENS), summaryRow(page, "user", "Administrator"));
		// "All other users" was taken out of the default ACL, so the child has no row for it.
		assertEquals(-1, page.indexOf("<td>anyother</td>"));
		assertTrue(login(stranger).get("/showCategory.do?categoryId=" + child).indexOf(DENIED) > 0);

		page = admin.get("/editDefaultCatAcl.do?init=true&categoryId=" + child);
		assertTrue(page, page.indexOf("value=\"user_" + reader.getUserId() + "\"") > 0);
	}

	/** the summary lists every accessor of the saved ACL with its permissions; "back" returns to the editor */
	public void testSummaryListsTheEntries() throws Exception {
		VKCUser writer = user("writer");
		VKCGroup group = VKCGroupSerializer.retrieveGroup(group(writer));
		VKCAcl acl = acl(VKCAclType.USER_TYPE, writer.getUserId(), "rwd");
		Fixtures.grant(acl, VKCAclType.GROUP_TYPE, group.getGroupId(), "r");
		// "All other users" has accessor id 0, which matches the "anyother_0" option.
		Fixtures.grant(acl, VKCAclType.ANYOTHER_TYPE, new Integer(0), "F");
		Integer category = category(acl, Fixtures.unique("listed"));

		admin.get("/editCategoryAcl.do?init=true&categoryId=" + category);
		String page = admin.post("/editCategoryAcl.do", new String[] {"categoryId", "" + category,
				"show_aclsummary", "Summary"});
		assertEquals(expectedCells("rwd"), summaryRow(page, "user", writer.getLastname()));
		assertEquals(expectedCells("r"), summaryRow(page, "group", group.getName()));
		assertEquals(expectedCells("F"), summaryRow(page, "anyother", "All other users"));
		assertEquals(expectedCells(TOKENS), summaryRow(page, "user", "Administrator"));

		page = admin.post("/displayAclSummaryView.do", new String[] {"categoryId", "" + category,
				"sourcePageId", "2", "back_action", "Back"});
		assertTrue(page, page.indexOf("Permissions of the category") > 0);
		assertTrue(page, page.indexOf("value=\"group_" + group.getGroupId() + "\"") > 0);
	}

	/** an LDAP group (server and RDN) joins the ACL; without an RDN the editor says so */
	public void testLdapGroupAccessor() throws Exception {
		VKCLdapServer server = ldapServer();
		Integer category = category(new VKCAcl(), Fixtures.unique("ldap"));
		String rdn = "cn=" + Fixtures.unique("staff") + ",ou=groups";

		admin.get("/editCategoryAcl.do?init=true&categoryId=" + category);
		String form = admin.get("/addLdapAccessorAcl.do");
		assertTrue(form, form.indexOf(server.getDescription()) > 0);
		// ctrlAction 6 adds the LDAP group. Both posts start from the same form page, so the
		// failed attempt leaves nothing behind.
		String page = submit(form, "6", new String[] {"ldapServerId", "" + server.getLdapServerId(), "groupRdn", ""});
		assertTrue(page, page.indexOf("Please enter the RDN of the LDAP group.") > 0);
		page = submit(form, "6", new String[] {"ldapServerId", "" + server.getLdapServerId(), "groupRdn", rdn});
		assertTrue(page, page.indexOf(server.getDescription() + ": " + rdn) > 0);
		assertTrue(selected(page).startsWith("ldap-group_"));
		page = press(page, "1", null, null);
		assertTrue(page, page.indexOf(SAVED) > 0);

		page = admin.get("/displayAclSummaryView.do?categoryId=" + category);
		// The LDAP group gets read, like the other accessors added here.
		assertEquals(expectedCells("r"), summaryRow(page, "ldap-group", rdn));
	}

	/** the read-only display shows the permissions of the chosen accessor and leaves for the category */
	public void testDisplayAcl() throws Exception {
		VKCUser member = user("member");
		Integer group = group(member);
		Integer category = category(acl(VKCAclType.GROUP_TYPE, group, "rC"), Fixtures.unique("shown"));

		// sourcePageId 2 makes leaving the display go back to the category view.
		String page = admin.get("/displayAcl.do?sourcePageId=2&categoryId=" + category + "&init=true");
		assertTrue(page, page.indexOf("value=\"group_" + group + "\"") > 0);
		// On the display, ctrlAction 1 picks the accessor and ctrlAction 2 leaves.
		page = submit(page, "1", new String[] {"accessorSelect", "group_" + group});
		assertEquals("group_" + group, selected(page));
		assertEquals("[readCategory, createSubcategory]", ticked(page).toString());
		assertTrue(page, page.indexOf("/displayGroupInfo.do?groupId=" + group + "\"") > 0);
		submit(page, "2", new String[0]);
		assertTrue(admin.url, admin.url.endsWith("/showCategory.do?categoryId=" + category));

		// opened again from a link (no ctrlAction), it shows the ACL again
		page = admin.get("/displayAcl.do?sourcePageId=2&categoryId=" + category + "&init=true");
		assertTrue(admin.url, admin.url.indexOf("/displayAcl.do") > 0);
		assertTrue(page, page.indexOf("value=\"group_" + group + "\"") > 0);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * A button of the editor's main form pressed as a browser posts it: besides the form's hidden
	 * fields, the selected accessor (or the one given), the ticked check boxes (or the ones
	 * given, comma-separated) and "change this category only".
	 */
	private String press(String page, String ctrlAction, String accessor, String boxes) throws Exception {
		// Only the first form, the editor's main form, is searched for the selected accessor and
		// the ticked boxes.
		String form = page.substring(0, page.indexOf("</form>"));
		List fields = new ArrayList();
		fields.add("accessorSelect");
		fields.add(accessor != null ? accessor : selected(form));
		List ticked = boxes != null ? Arrays.asList(boxes.split(",")) : ticked(form);
		for (int i = 0; i < ticked.size(); i++) {
			fields.add(ticked.get(i));
			fields.add("on");
		}
		// The field is posted only when the page has it.
		if (form.indexOf("name=\"selectionMode\"") > 0) {
			fields.add("selectionMode");
			fields.add("1");
		}
		return submit(page, ctrlAction, (String[]) fields.toArray(new String[0]));
	}

	/**
	 * Presses the button with this ctrlAction: posts the hidden fields of its form, the given
	 * fields and the button to the form's action.
	 */
	private String submit(String page, String ctrlAction, String[] more) throws Exception {
		return submit(page, "ctrlAction", ctrlAction, more);
	}

	/** Presses the button with this name and value (as above) */
	private String submit(String page, String name, String value, String[] more) throws Exception {
		// The button tag must match this markup exactly, attribute order included. A failure
		// prints the whole page.
		int button = page.indexOf("<button type=\"submit\" name=\"" + name + "\" value=\"" + value + "\">");
		assertTrue("no button " + name + "=" + value + ":\n" + page, button > 0);
		// The form is the nearest "<form " before the button up to the next "</form>" after it.
		String form = page.substring(page.lastIndexOf("<form ", button), page.indexOf("</form>", button));
		// The action is posted without its "/vkc" prefix, like every other path in these tests.
		Matcher action = Pattern.compile("action=\"/vkc([^\"]*)\"").matcher(form);
		assertTrue(form, action.find());
		List fields = new ArrayList();
		// Only hidden inputs written with the name before the value are collected.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form);
		while (hidden.find()) {
			fields.add(hidden.group(1));
			fields.add(hidden.group(2));
		}
		// The extra fields come after the hidden ones, and the button's own name and value come
		// last.
		fields.addAll(Arrays.asList(more));
		fields.add(name);
		fields.add(value);
		return admin.post(action.group(1), (String[]) fields.toArray(new String[0]));
	}

	/** the selected option of the page's first select list */
	private static String selected(String page) {
		// Only the first option marked selected counts, and the value must come before the
		// "selected" attribute.
		Matcher m = Pattern.compile("<option value=\"([^\"]*)\" selected=\"selected\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** the names of the ticked check boxes, in page order */
	private static List ticked(String page) {
		List names = new ArrayList();
		Matcher m = Pattern.compile("<input type=\"checkbox\"[^>]*>").matcher(page);
		while (m.find()) {
			// The tag starts with "<input", so "checked" can never be at index 0, and "> 0" is
			// enough.
			if (m.group().indexOf("checked=\"checked\"") > 0) {
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(m.group());
				name.find();
				names.add(name.group(1));
			}
		}
		return names;
	}

	/** the permission cells of the summary row of an accessor (type and the start of its name) */
	private static String summaryRow(String page, String type, String accessor) {
		// The name is matched as the start of its cell, and the first row that matches is used.
		String start = "<tr><td>" + type + "</td><td>" + accessor;
		int from = page.indexOf(start);
		assertTrue(start + "\n" + page, from > 0);
		// The search skips past the end of the name cell, and the rest of the row is returned
		// trimmed.
		from = page.indexOf("</td>", from + start.length()) + "</td>".length();
		return page.substring(from, page.indexOf("</tr>", from)).trim();
	}

	private static String expectedCells(String granted) {
		StringBuffer cells = new StringBuffer();
		for (int i = 0; i < TOKENS.length(); i++) {
			// For example, "rw" gives two "X" cells and then eight "&nbsp;" cells.
			cells.append(granted.indexOf(TOKENS.charAt(i)) >= 0 ? "<td>X</td>" : "<td>&nbsp;</td>");
		}
		return cells.toString();
	}

	/** a user who has set a password (so the log-in does not ask for one) */
	private static VKCUser user(String prefix) throws Exception {
		VKCUser user = Fixtures.newUser(prefix);
		// Without this flag the log-in would ask for a new password instead of opening the
		// application.
		user.setPasswordChanged(true);
		return Fixtures.save(user);
	}

	private static WebClient login(VKCUser user) throws Exception {
		WebClient web = new WebClient();
		web.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		return web;
	}

	/** an open group with the user as its only member */
	private static Integer group(VKCUser member) throws Exception {
		VKCGroup group = new VKCGroup(Fixtures.unique("group"), "", Fixtures.ADMIN_ID, Fixtures.ADMIN_ID);
		// The group is saved with a valid account, and the member is added in a separate step
		// below.
		group.setAccountValid(Boolean.TRUE);
		VKCGroupSerializer.saveGroup(group);
		VKCGroupSerializer.saveGroupUsers(group.getGroupId(), new Integer[] {member.getUserId()}, Fixtures.ADMIN_ID);
		return group.getGroupId();
	}

	private static VKCAcl acl(int aclTypeId, Integer accessorId, String tokens) throws Exception {
		return Fixtures.grant(new VKCAcl(), aclTypeId, accessorId, tokens);
	}

	/** a category under the root made by the administrator (owner of it) with the given ACL */
	private static Integer category(VKCAcl acl, String name) throws Exception {
		return Fixtures.category(ROOT, Fixtures.admin(), acl, name).getCategoryId();
	}

	private static VKCLdapServer ldapServer() throws Exception {
		VKCLdapServer server = new VKCLdapServer();
		server.setDescription(Fixtures.unique("directory"));
		server.setLdapServerURL("ldap://127.0.0.1:1389");
		server.setBaseDN("dc=example,dc=org");
		server.setAuthMethod("simple");
		server.setCreatorId(Fixtures.ADMIN_ID);
		server.setLastChangerId(Fixtures.ADMIN_ID);
		server.setCreated(new Timestamp(System.currentTimeMillis()));
		server.setLastChanged(new Timestamp(System.currentTimeMillis()));
		server.setEnabled(true);
		VKCLdapServerSerializer.saveLdapServer(server);
		return server;
	}

	private static boolean can(VKCUser user, char token, Integer categoryId) throws Exception {
		// The permission is read from the saved ACL in the database, not from any page.
		return PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(categoryId),
				VKCUserSerializer.retrieveUser(user.getUserId()), token);
	}
}
