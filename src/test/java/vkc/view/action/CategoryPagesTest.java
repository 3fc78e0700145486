package vkc.view.action;

import java.io.File;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;

/**
 * Managing categories through the category view and its pages, as the
 * administrator: create (CreateCategoryAction), archive to a ZIP file
 * (ArchiveCategoryAction), edit, search by name and change the creator, and
 * the error of an empty name.
 */
public class CategoryPagesTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	public void testCreatedCategoryIsListedInItsParent() throws Exception {
		VKCCategory parent = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String name = Fixtures.unique("created");

		String form = web.get("/showCategory.do?categoryId=" + parent.getCategoryId());
		assertTrue(form, form.indexOf("/createCategory.do?parentCategoryId=" + parent.getCategoryId()) > 0);
		web.get("/createCategory.do?parentCategoryId=" + parent.getCategoryId() + "&sourcePageId=2");
		String page = web.post("/createCategory.do", new String[] {"parentCategoryId", parent.getCategoryId().toString(),
				"sourcePageId", "2", "editMode", "EDITCATEGORY", "name", name, "keywords", "", "description", "",
				"permissionsSettings", "0", "action.create", "Create category"});

		assertTrue(web.url, web.url.indexOf("/showCategory.do?categoryId=" + parent.getCategoryId()) > 0);
		Matcher link = Pattern.compile("showCategory.do\\?categoryId=(\\d+)\">" + name + "<").matcher(page);
		assertTrue(page, link.find());
		VKCCategory created = VKCCategorySerializer.retrieveCategory(new Integer(link.group(1)));
		assertEquals(name, created.getName());
		assertEquals(parent.getCategoryId(), created.getParentCategoryId());
	}

	public void testEmptyCategoryNameShowsItsError() throws Exception {
		VKCCategory parent = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		int before = Fixtures.subCategoryIds(parent.getCategoryId()).size();

		String page = web.post("/createCategory.do", new String[] {"parentCategoryId", parent.getCategoryId().toString(),
				"sourcePageId", "2", "name", "", "permissionsSettings", "0", "action.create", "Create category"});

		assertTrue(page, page.indexOf("Please enter a category name.") > 0);
		assertTrue(page, page.indexOf("name=\"name\"") > 0);
		assertEquals(before, Fixtures.subCategoryIds(parent.getCategoryId()).size());
	}

	/** the edit page's own form saves the name and, without a search query, keeps none */
	public void testEditedCategoryNameIsShown() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String name = Fixtures.unique("renamed");

		String form = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&action.edit.category=1");
		assertTrue(web.url, web.url.indexOf("/editCategory.do?") > 0);
		assertTrue(form, form.indexOf("value=\"" + category.getName() + "\"") > 0);
		String view = web.post("/editCategory.do", HtmlForm.of(form, "/editCategory.do").set("name", name)
				.with("action.save", "Save"));

		assertTrue(web.url, web.url.indexOf("/showCategory.do?categoryId=" + category.getCategoryId()) > 0);
		assertTrue(view, view.indexOf(">" + name + "</a>") > 0);
		assertEquals(name, VKCCategorySerializer.retrieveCategory(category.getCategoryId()).getName());
		assertEquals("", VKCCategorySerializer.retrieveSearchQuery(category.getCategoryId()).getQuery());
		form = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&action.edit.category=1");
		assertTrue(form, form.indexOf("Empty search query") > 0);
	}

	public void testSearchFromTheCategoryViewFindsACategoryByPattern() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		String prefix = category.getName().substring(0, category.getName().lastIndexOf('-'));

		String view = web.post("/showCategory.do", new String[] {"categoryId", "1", "searchCategoryName", prefix + "*",
				"action.search.category", "Search categories"});
		Matcher link = Pattern.compile("href=\"/vkc(/searchCategory.do[^\"]*)\"").matcher(view);
		assertTrue(view, link.find());
		String found = web.get(link.group(1).replaceAll("&amp;", "&"));

		assertTrue(found, found.indexOf("/showCategory.do?categoryId=" + category.getCategoryId() + "\"") > 0);
	}

	/** the administrator, a member of a group, registers a category as his home category */
	public void testHomeCategoryIsRegistered() throws Exception {
		VKCUser admin = Fixtures.admin();
		VKCGroup group = new VKCGroup(Fixtures.unique("group"), "", Fixtures.ADMIN_ID, Fixtures.ADMIN_ID);
		VKCGroupSerializer.saveGroup(group);
		VKCGroupSerializer.saveGroupUsers(group.getGroupId(), new Integer[] {Fixtures.ADMIN_ID}, Fixtures.ADMIN_ID);
		try {
			Integer home = Fixtures.category(Fixtures.ROOT, admin).getCategoryId();
			WebClient member = new WebClient();
			member.loginAsAdmin();
			String page = member.get("/showCategory.do?categoryId=" + home);
			member.post("/showCategory.do", HtmlForm.of(page, "/showCategory.do")
					.with("action.register.home-category", "Make home category"));
			assertEquals(home, VKCUserSerializer.retrieveUser(Fixtures.ADMIN_ID).getHomeCategoryId());
		} finally {
			VKCGroupSerializer.deleteGroup(group.getGroupId());
			VKCUserSerializer.saveUser(admin);
		}
	}

	/** the creator is changed through the page, twice in a session (its form is kept there) */
	public void testChangedCreatorIsSaved() throws Exception {
		VKCUser user = Fixtures.user("creator");
		for (int i = 0; i < 2; i++) {
			VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());

			String form = web.get("/changeCategoryCreator.do?categoryId=" + category.getCategoryId());
			assertTrue(form, form.indexOf(": " + category.getName() + "</h1>") > 0);
			String page = DocumentPagesTest.saveNewPublisher(web, form, "/changeCategoryCreator.do", user);

			assertTrue(page, page.indexOf("The creator of the category has been changed.") > 0);
			assertTrue(page, page.indexOf(": " + user.getLastname() + ", " + user.getFirstname() + " (" + user.getUser() + ")</p>") > 0);
			assertEquals(user.getUserId(), VKCCategorySerializer.retrieveCategory(category.getCategoryId()).getCreatorId());
		}
	}

	public void testArchiveWritesTheCategoryDocumentsIntoAZipFile() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument doc = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "archived text".getBytes("US-ASCII"));
		VKCSysParameterSerializer.saveValue("ARCHIVECATEGORY", "EnableArchiveCategory", "1");
		File zip = null;
		try {
			String options = web.get("/showCategory.do?categoryId=" + category.getCategoryId() + "&action.archive.category=1");
			assertTrue(web.url, web.url.indexOf("/archiveCategory.do?categoryId=" + category.getCategoryId()) > 0);
			assertTrue(options, options.indexOf("name=\"recursive\"") > 0);

			String page = web.post("/archiveCategory.do", new String[] {"categoryId", category.getCategoryId().toString(),
					"recursive", "on", "includeVersion", "on", "action.create", "Create archive"});

			Matcher dir = Pattern.compile("Directory</td><td>([^<]+)</td>").matcher(page);
			Matcher name = Pattern.compile("File name</td><td>([^<]+)</td>").matcher(page);
			assertTrue(page, dir.find() && name.find());
			zip = new File(dir.group(1), name.group(1));
			assertTrue(zip.getPath(), zip.isFile());
			ZipFile zipFile = new ZipFile(zip);
			StringBuffer entries = new StringBuffer();
			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				entries.append(((ZipEntry) e.nextElement()).getName()).append('\n');
			}
			zipFile.close();
			String stem = doc.getName().substring(0, doc.getName().lastIndexOf('.'));
			assertTrue(entries.toString(), entries.indexOf(category.getName() + "/" + stem + "-Version-1.TXT") >= 0);
		} finally {
			VKCSysParameterSerializer.saveValue("ARCHIVECATEGORY", "EnableArchiveCategory", "0");
			if (zip != null) {
				zip.delete();
			}
		}
	}
}
