package vkc.view.action;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCGroupSerializer;

/**
 * Browsing as the administrator: the category view's sorting and clipboard
 * (ShowCategoryAction), the category trees (TreeViewAction, ExplorerTreeViewAction),
 * latest additions
 * and bestseller (search index), and the user and group information pages.
 */
public class BrowsePagesTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	public void testDocumentsAreSortedByTitleBothWays() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument a = titled(category, "Alpha");
		VKCDocument b = titled(category, "Beta");
		// Modes 3 and 4 order the documents by title in opposite directions, as the assertions
		// show.
		String base = "/showCategory.do?categoryId=" + category.getCategoryId() + "&action.change.document.sortmode=1&documentSortMode=";

		String up = web.get(base + "3");
		assertTrue(up, up.indexOf(a.getTitle()) < up.indexOf(b.getTitle()));
		String down = web.get(base + "4");
		assertTrue(down, down.indexOf(b.getTitle()) < down.indexOf(a.getTitle()));
		// the mode stays for the session
		String again = web.get("/showCategory.do?categoryId=" + category.getCategoryId());
		assertTrue(again, again.indexOf(b.getTitle()) < again.indexOf(a.getTitle()));
	}

	/**
	 * the category view (a form kept in the session) lists the documents to be published of
	 * the category shown, not of the one before, and searches only in the category while its
	 * box is ticked
	 */
	public void testCategoryViewForgetsTheCategoryBefore() throws Exception {
		VKCCategory first = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCCategory second = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument later = Fixtures.newFile(first.getCategoryId(), Fixtures.admin(), "later".getBytes("US-ASCII"));
		later.setFlag(VKCDocument.FLAG_TOBEPUBLISHED);
		// The publication date is one day ahead (86400000 ms = 24 h), so the document is still
		// waiting to be published.
		later.setPublished(new Date(System.currentTimeMillis() + 86400000));
		VKCDocumentSerializer.saveDocument(later, true, false);

		String view = web.get("/showCategory.do?categoryId=" + first.getCategoryId());
		assertTrue(view, view.indexOf(later.getTitle()) > 0);
		view = web.get("/showCategory.do?categoryId=" + second.getCategoryId());
		assertTrue(view, view.indexOf(later.getTitle()) < 0);

		// The form is parsed once from the second category's view. Removing "searchFromHere" posts
		// the box the way a browser posts an unticked check box.
		HtmlForm form = HtmlForm.of(view, "/showCategory.do").set("searchFromHereText", "anything");
		web.post("/showCategory.do", form.set("searchFromHere", second.getCategoryId().toString()).with("action.search", "Search"));
		assertTrue(web.url, web.url.indexOf("searchFromHere=" + second.getCategoryId()) > 0);
		web.post("/showCategory.do", form.remove("searchFromHere").with("action.search", "Search"));
		assertTrue(web.url, web.url.indexOf("searchFromHere=") < 0);
	}

	public void testCutAndPasteMovesADocument() throws Exception {
		VKCCategory from = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCCategory to = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument doc = Fixtures.file(from.getCategoryId(), Fixtures.admin(), "moved".getBytes("US-ASCII"));

		web.post("/showCategory.do", new String[] {"categoryId", from.getCategoryId().toString(),
				"selectedDocumentIds", doc.getDocumentId().toString(), "clipboardAction", "cut", "action.clipboard", "Execute"});
		String target = web.post("/showCategory.do", new String[] {"categoryId", to.getCategoryId().toString(),
				"clipboardAction", "paste", "action.clipboard", "Execute"});

		assertTrue(target, target.indexOf(doc.getTitle()) > 0);
		// The sets are compared without regard to order, and the moved document must be the only
		// one in the target.
		assertEquals(Fixtures.set(doc.getDocumentId()), new java.util.HashSet(Fixtures.documentIds(to.getCategoryId())));
		assertTrue(Fixtures.documentIds(from.getCategoryId()).isEmpty());
	}

	public void testClipboardWithoutSelectionShowsItsError() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());

		String page = web.post("/showCategory.do", new String[] {"categoryId", category.getCategoryId().toString(),
				"clipboardAction", "copy", "action.clipboard", "Execute"});

		assertTrue(page, page.indexOf("Please select at least one item.") > 0);
	}

	public void testTreeViewShowsTheCategories() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());

		String tree = web.get("/treeview.do?action=refresh&selNode=1&expand=true");

		assertTrue(tree, tree.indexOf("/showCategory.do?categoryId=" + category.getCategoryId()) > 0);
		assertTrue(tree, tree.indexOf(category.getName()) > 0);
		Matcher image = Pattern.compile("<img src=\"/vkc(/gfx/tree/[^\"]+)\"").matcher(tree);
		assertTrue(tree, image.find());
		// Every tree image the page refers to is requested.
		do {
			web.get(image.group(1));
		} while (image.find());
		// the search page opens the tree to pick a category, which hands the id and the field name to the opener
		Matcher open = Pattern.compile("window.open\\('/vkc(/explorerTreeView.do\\?varId=selectedCategoryId)'")
				.matcher(web.get("/searchDocuments.do?action.searchInit=true"));
		assertTrue(open.find());
		String picker = web.get(open.group(1) + "&action=refresh&selNode=1&expand=true");
		assertTrue(picker, picker.indexOf("javascript:selectCategory(" + category.getCategoryId() + ", 'selectedCategoryId');") > 0);
	}

	public void testLatestAdditionsListANewDocumentAndBestsellersAReadOne() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument doc = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "new".getBytes("US-ASCII"));

		String latest = web.get("/showLatestAdditions.do?initialize=true");
		assertTrue(latest, latest.indexOf(doc.getTitle()) > 0);
		// "Size: 3" is the byte count of the content "new".
		assertTrue(latest, latest.indexOf("Size: 3, File name: " + doc.getName() + ", Version: 1") > 0);
		Matcher details = Pattern.compile("href=\"/vkc(/showLatestAdditions.do[^\"]*selectedId=" + doc.getDocumentId()
				+ "&amp;action.show.document.details=1)\"").matcher(latest);
		assertTrue(latest, details.find());
		// The link is HTML-escaped, so "&amp;" is turned back into "&" before it is requested.
		latest = web.get(details.group(1).replaceAll("&amp;", "&"));
		assertTrue(latest, latest.indexOf("Description: </p>") > 0);
		String best = web.get("/showBestseller.do?initialize=true");
		// The document has not been read yet, so it is not a bestseller.
		assertTrue(best, best.indexOf(doc.getTitle()) < 0);
		// a bestseller is a document read in the period
		assertEquals("new", web.get(doc.getDisplayURI()));
		best = web.get("/showBestseller.do?initialize=true");
		assertTrue(best, best.indexOf(doc.getTitle()) > 0 && best.indexOf("File name: " + doc.getName() + ", Version: 1") > 0);
	}

	public void testUserAndGroupInformation() throws Exception {
		VKCUser member = Fixtures.user("member");
		VKCGroup group = new VKCGroup(Fixtures.unique("group"), "", Fixtures.ADMIN_ID, Fixtures.ADMIN_ID);
		VKCGroupSerializer.saveGroup(group);
		VKCGroupSerializer.saveGroupUsers(group.getGroupId(), new Integer[] {member.getUserId()}, Fixtures.ADMIN_ID);

		String user = web.get("/displayUserInfo.do?userId=" + member.getUserId());
		assertTrue(user, user.indexOf(member.getUser()) > 0);
		// the user's groups lead to their information
		Matcher link = Pattern.compile("href=\"/vkc(/displayGroupInfo.do\\?groupId=" + group.getGroupId() + ")\"").matcher(user);
		assertTrue(user, link.find());
		String info = web.get(link.group(1));
		assertTrue(info, info.indexOf(group.getName()) > 0);
		assertTrue(info, info.indexOf("/displayUserInfo.do?userId=" + member.getUserId()) > 0);
	}

	private static VKCDocument titled(VKCCategory category, String prefix) throws Exception {
		VKCDocument doc = Fixtures.newFile(category.getCategoryId(), Fixtures.admin(), prefix.getBytes("US-ASCII"));
		doc.setTitle(Fixtures.unique(prefix));
		vkc.db.serializer.VKCDocumentSerializer.saveDocument(doc, true, false);
		return doc;
	}
}
