package vkc.procoba.function;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;

/**
 * The functional view through HTTP: the categories below the seeded root of the functional
 * views (FUNCTIONALVIEW FunctionalViewRootCategoryId) are its tabs, each lists its categories
 * (procoba TabViewAction, FunctionalViewAction).
 */
public class FunctionalViewTest extends TestCase {

	static final Integer FUNCTIONAL_VIEWS = new Integer(5);

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		// Switched on for the test, as in ProjectTest; the stored parameter is switched off again
		// in tearDown.
		VKCSysParameterSerializer.saveValue("PROJECTMANAGEMENT", "EnableProjectManagement", "1");
		web.loginAsAdmin();
	}

	protected void tearDown() throws Exception {
		VKCSysParameterSerializer.saveValue("PROJECTMANAGEMENT", "EnableProjectManagement", "0");
	}

	public void testFunctionalViewListsItsCategories() throws Exception {
		VKCUser admin = Fixtures.admin();
		VKCCategory view = Fixtures.category(FUNCTIONAL_VIEWS, admin);
		VKCCategory sub = Fixtures.category(view.getCategoryId(), admin);
		// Two levels below the view. The view's page lists only its direct subcategories, so
		// subSub shows only once sub is opened.
		VKCCategory subSub = Fixtures.category(sub.getCategoryId(), admin);
		// The note lies in sub, so it appears only on sub's page.
		VKCDocument note = Fixtures.note(sub.getCategoryId(), admin);
		String id = view.getCategoryId().toString();

		String tabs = web.get("/procobaTab.do?viewId=1&selectedViewId=1&selectedTabId=" + id + "&reloadMainview=true");
		assertTrue(tabs, tabs.indexOf(view.getName()) > 0);
		// The main frame opens the view as its own subfolder, the top level.
		String main = "/functionalView.do?functionalViewId=" + id + "&subfolderId=" + id;
		assertTrue(tabs, tabs.indexOf("parent.main.location.href = '/vkc" + main + "'") > 0);

		String page = web.get(main);
		assertTrue(page, page.indexOf(sub.getName()) > 0);
		assertTrue(page, page.indexOf(subSub.getName()) < 0);
		page = web.get("/functionalView.do?functionalViewId=" + id + "&subfolderId=" + sub.getCategoryId());
		// Sub's page also names the view above it, along with sub's own child.
		assertTrue(page, page.indexOf(view.getName()) > 0 && page.indexOf(subSub.getName()) > 0);
		assertTrue(page, page.indexOf(note.getTitle()) > 0);

		// index.jsp opens the functional view with its tabs
		String frames = web.get("/index.jsp?procoba=true&functionalView=true&functionalViewId=" + id);
		assertTrue(frames, frames.indexOf("/procobaTab.do?viewId=1&selectedViewId=1&selectedTabId=" + id) > 0);
		assertTrue(frames, frames.indexOf(main) > 0);
	}
}
