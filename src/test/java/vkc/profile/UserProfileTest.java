package vkc.profile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.db.serializer.VKCProxyUserSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.security.VKCAcl;
import vkc.view.bean.DocumentViewSettings;

/**
 * The own profile (UserProfileAction, userProfile.jsp) and the password change
 * (UserPasswordChangeAction, userPasswordChange.jsp) and the document fields
 * (UserDocumentViewSettingsAction, userDocumentViewSettings.jsp), through HTTP.
 */
public class UserProfileTest extends TestCase {

	/** a user who has changed his initial password, logged in with a new browser */
	static WebClient loggedIn(VKCUser user, String password) throws Exception {
		WebClient web = new WebClient();
		web.post("/login.do", new String[] {"username", user.getUser(), "password", password, "action.login", "Login"});
		assertTrue(web.url, web.url.indexOf("/index.jsp") > 0);
		return web;
	}

	/** a user who has changed his initial password (VKC started first, for the fixtures) */
	static VKCUser user(String prefix) throws Exception {
		new WebClient();
		VKCUser user = Fixtures.newUser(prefix);
		user.setPasswordChanged(true);
		return Fixtures.save(user);
	}

	private String saveProfile(WebClient web, String lastname, String company) throws Exception {
		return web.post("/userProfile.do", new String[] {"title", "Dr.", "firstname", "Ada", "lastname", lastname,
				"email", "ada@example.org", "company", company, "city", "Berlin", "showEmail", "on",
				"selectedLanguageId", "1", "selectedSystemViewTypeId", "2", "selectedCategoryId", "1",
				"categoryViewDocumentSortMode", "3", "latestAdditionsDocumentSortMode", "2",
				"bestsellerDocumentSortMode", "12", "searchDocumentSortMode", "1", "action.save.profile", "Save"});
	}

	public void testChangedProfileDataIsKept() throws Exception {
		VKCUser user = user("profile");
		WebClient web = loggedIn(user, Fixtures.PASSWORD);
		String page = web.get("/userProfile.do?initialize=true");
		assertTrue(page, page.indexOf("value=\"" + user.getLastname() + "\"") > 0);

		saveProfile(web, "Lovelace", "Analytical Engines");

		// a new session shows the stored data
		page = loggedIn(user, Fixtures.PASSWORD).get("/userProfile.do?initialize=true");
		assertTrue(page, page.indexOf("name=\"company\" value=\"Analytical Engines\"") > 0);
		assertTrue(page, page.indexOf("name=\"lastname\" value=\"Lovelace\"") > 0);
		VKCUser stored = VKCUserSerializer.retrieveUser(user.getUserId());
		assertEquals("Berlin", stored.getCity());
		assertTrue(stored.getShowEmail());
		assertEquals(new Integer(3), stored.getCategoryViewDocumentSortMode());
	}

	public void testProfileWithoutLastnameIsRefused() throws Exception {
		VKCUser user = user("profile");
		WebClient web = loggedIn(user, Fixtures.PASSWORD);
		web.get("/userProfile.do?initialize=true");
		String page = saveProfile(web, "", "Nowhere Ltd");
		assertTrue(page, page.indexOf("Please enter your last name.") > 0);
		assertEquals(user.getLastname(), VKCUserSerializer.retrieveUser(user.getUserId()).getLastname());
	}

	public void testPasswordChangeNeedsTheCurrentPassword() throws Exception {
		VKCUser user = user("password");
		WebClient web = loggedIn(user, Fixtures.PASSWORD);
		String page = web.post("/userProfile.do", new String[] {"action.change.password", "Change password"});
		assertTrue(page, page.indexOf("name=\"oldpassword\"") > 0);

		page = web.post("/userPasswordChange.do", new String[] {"oldpassword", "wrong", "newpassword", "renewed1",
				"repassword", "renewed1", "action.change.user.password", "Change password"});
		assertTrue(page, page.indexOf("Your current password is wrong.") > 0);
		assertTrue(page, page.indexOf("Your password has been changed.") < 0);

		page = web.post("/userPasswordChange.do", new String[] {"oldpassword", Fixtures.PASSWORD, "newpassword", "renewed1",
				"repassword", "renewed1", "action.change.user.password", "Change password"});
		assertTrue(page, page.indexOf("Your password has been changed.") > 0);
		// the session's work list logs in to the workflow engine with the new password
		page = web.get("/workflow/worklist.do");
		assertTrue(page, page.indexOf("New work items") > 0);

		loggedIn(user, "renewed1");
		WebClient old = new WebClient();
		old.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		assertTrue(old.url, old.url.endsWith("/login.do"));
	}

	/** a user with a proxy saves his profile with no proxy marked in the list of chosen proxies */
	public void testProfileIsSavedWithNoProxyMarked() throws Exception {
		VKCUser user = user("delegator");
		user.setManageOwnProxies(true);
		Fixtures.save(user);
		VKCUser proxy = user("proxy");
		WebClient web = loggedIn(user, Fixtures.PASSWORD);
		HtmlForm form = HtmlForm.of(web.get("/userProfile.do?initialize=true"), "/userProfile.do")
				.set("selectedAddProxyUserIds", proxy.getUserId().toString());
		String page = web.post("/userProfile.do", form.with("action.add.proxyUserToUser", "Add"));

		form = HtmlForm.of(page, "/userProfile.do").remove("selectedRemoveProxyUserIds");
		page = web.post("/userProfile.do", form.set("email", "delegator@example.org").with("action.save.profile", "Save"));
		assertTrue(page, page.indexOf("name=\"email\" value=\"delegator@example.org\"") > 0);
		assertEquals(1, VKCProxyUserSerializer.getUsersForProxy(user.getUserId(), false).size());
	}

	/** "show the category tree" puts the tree beside the main frame */
	public void testCategoryTreeIsShownWhenAskedFor() throws Exception {
		WebClient web = loggedIn(user("tree"), Fixtures.PASSWORD);
		String frames = web.get("/index.jsp");
		assertTrue(frames, frames.indexOf("/treeview.do") < 0);

		HtmlForm form = HtmlForm.of(web.get("/userProfile.do?initialize=true"), "/userProfile.do").set("showTree", "on");
		// (the fixture's address at localhost is not one the profile accepts)
		web.post("/userProfile.do", form.set("email", "tree@example.org").with("action.save.profile", "Save"));

		frames = web.get("/index.jsp");
		Matcher tree = Pattern.compile("<frame name=\"tree\" src=\"/vkc(/treeview.do)\">").matcher(frames);
		assertTrue(frames, tree.find() && frames.indexOf("<frame name=\"main\"") > 0);
		assertTrue(web.get(tree.group(1)).indexOf("showCategory.do?categoryId=1") > 0);
	}

	/**
	 * the fields a user chooses are kept and decide what the document lists show (here: no
	 * size, which the defaults show, but the author); a user without a choice sees the defaults
	 */
	public void testOwnChoiceOfDocumentFieldsIsKeptAndShown() throws Exception {
		VKCAcl readable = Fixtures.grant(new VKCAcl(), VKCAclType.ANYOTHER_TYPE, new Integer(0), "r");
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin(), readable);
		Fixtures.file(category.getCategoryId(), Fixtures.admin(), "listed".getBytes("US-ASCII"));
		String list = "/showCategory.do?categoryId=" + category.getCategoryId();
		VKCUser user = user("fields");
		WebClient web = loggedIn(user, Fixtures.PASSWORD);
		String page = web.post("/userProfile.do", new String[] {"action.manage.document.view.settings", "Document fields"});
		assertTrue(page, page.indexOf("name=\"documentViewType\" value=\"defaultview\" checked") > 0);

		HtmlForm form = HtmlForm.of(page, "/userDocumentViewSettings.do").set("documentViewType", "userview")
				.remove("fileSize").set("author", "on").set("accessCount", "on");
		web.post("/userDocumentViewSettings.do", form.with("action.save", "Save"));
		DocumentViewSettings stored = VKCDocumentViewFieldSerializer.retrieveDocumentViewSettings(user.getUserId());
		assertTrue(stored.isAuthor());
		assertTrue(stored.isAccessCount());
		assertFalse(stored.isFileSize());
		assertFalse(stored.isKeywords());
		String shown = web.get(list);
		assertTrue(shown, shown.indexOf("Author: ") > 0 && shown.indexOf("Size: ") < 0);

		page = loggedIn(user, Fixtures.PASSWORD).get("/userDocumentViewSettings.do?initialize=true");
		assertTrue(page, page.indexOf("name=\"documentViewType\" value=\"userview\" checked") > 0);
		assertTrue(page, page.indexOf("name=\"author\" value=\"on\" checked") > 0);
		shown = loggedIn(user("defaults"), Fixtures.PASSWORD).get(list);
		assertTrue(shown, shown.indexOf("Size: ") > 0 && shown.indexOf("Author: ") < 0);
	}

	/** with all fields chosen, the category view shows each of the 20, the document's class, status, label and own attributes too */
	public void testAllFieldsAreShownInTheCategoryView() throws Exception {
		WebClient web = loggedIn(user("all"), Fixtures.PASSWORD);
		VKCAcl readable = Fixtures.grant(new VKCAcl(), VKCAclType.ANYOTHER_TYPE, new Integer(0), "r");
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin(), readable);
		VKCDocument doc = Fixtures.newFile(category.getCategoryId(), Fixtures.admin(), "all".getBytes("US-ASCII"));
		doc.setDocClassId(new Integer(2));
		doc.setStatus(new Integer(2));
		doc.setVersionHigh(new Integer(3));
		doc.setVersionLow(new Integer(1));
		doc.addDynaAttribute(new VKCDynaAttribute(null, "colour", "blue"));
		VKCDocumentSerializer.saveDocument(doc, true, false);
		String page = web.post("/userProfile.do", new String[] {"action.manage.document.view.settings", "Document fields"});
		web.post("/userDocumentViewSettings.do", HtmlForm.of(page, "/userDocumentViewSettings.do")
				.set("documentViewType", "fullview").with("action.save", "Save"));

		Matcher details = Pattern.compile("href=\"/vkc(/showCategory.do[^\"]*documentId=" + doc.getDocumentId()
				+ "[^\"]*action.show.document.details=1)\"").matcher(web.get("/showCategory.do?categoryId=" + category.getCategoryId()));
		assertTrue(details.find());
		String shown = web.get(details.group(1).replaceAll("&amp;", "&"));
		String[] summary = {"Author", "Publisher", "Published", "Format", "Size", "Version", "Other formats"};
		for (int i = 0; i < summary.length; i++) {
			assertTrue(summary[i] + " in " + shown, shown.indexOf(summary[i] + ":") > 0);
		}
		String[] rows = {"File name", "Description", "Keywords", "Creation date", "Expires", "Version description", "Accesses",
				"Last accessed", "Class</td><td>Manual", "Status</td><td>released", "Version label</td><td>3.1",
				"Own attributes</td><td>colour: blue", "Additional attributes"};
		for (int i = 0; i < rows.length; i++) {
			assertTrue(rows[i] + " in " + shown, shown.indexOf("<td>" + rows[i]) > 0);
		}
	}
}
