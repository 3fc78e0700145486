package vkc.clusterer;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.converter.server.TestConverterServer;
import vkc.db.Fixtures;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.view.action.Uploads;

/**
 * Clustering the documents of a category (ClusterCategoryAction with
 * vkc.clusterer on the documents' converted text), the cluster tree
 * (ClusterTreeViewAction), editing a cluster (ClusterEditCategoryViewAction)
 * and saving the checked clusters as subcategories (ClusterResultSaveAction),
 * with clustering switched on (CATEGORYVIEW EnableClusterCategory).
 */
public class ClusterPagesTest extends TestCase {

	private static final Pattern CLUSTER = Pattern.compile(
			"<a name=\"(\\d+)\" href=\"/vkc(/clusterEditCategoryView.do[^\"]*)\" title=\"(\\d+) - ([^\"]*)\"");

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
		VKCSysParameterSerializer.saveValue("CATEGORYVIEW", "EnableClusterCategory", "1");
	}

	protected void tearDown() throws Exception {
		VKCSysParameterSerializer.saveValue("CATEGORYVIEW", "EnableClusterCategory", "0");
	}

	public void testClustersOfACategoryAreSavedAsSubcategories() throws Exception {
		Integer catId = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId();
		Integer[] docs = uploadBirdsAndCars(catId);

		String tree = cluster(catId);

		Matcher cluster = CLUSTER.matcher(tree);
		assertTrue(tree, cluster.find() && cluster.group(3).equals("2") && cluster.find() && cluster.group(3).equals("2"));
		assertFalse(tree, cluster.find());
		save(catId);
		List subs = Fixtures.subCategoryIds(catId);
		assertEquals(2, subs.size());
		HashSet contents = new HashSet();
		contents.add(new HashSet(Fixtures.documentIds((Integer) subs.get(0))));
		contents.add(new HashSet(Fixtures.documentIds((Integer) subs.get(1))));
		assertEquals(pairs(docs), contents);
		assertTrue(Fixtures.documentIds(catId).isEmpty());
	}

	public void testRenamedClusterIsSavedUnderItsNameAndAnUncheckedOneIsNot() throws Exception {
		Integer catId = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId();
		Integer[] docs = uploadBirdsAndCars(catId);
		Matcher cluster = CLUSTER.matcher(cluster(catId));
		assertTrue(cluster.find());
		String birds = cluster.group(2);
		String cars = null;
		String carsId = null;
		String edit = web.get(birds);
		if (edit.indexOf("heron.txt") < 0) {
			cars = birds;
			carsId = cluster.group(1);
			assertTrue(cluster.find());
			birds = cluster.group(2);
			edit = web.get(birds);
		} else {
			assertTrue(cluster.find());
			cars = cluster.group(2);
			carsId = cluster.group(1);
		}
		assertTrue(edit, edit.indexOf("kingfisher.txt") > 0 && edit.indexOf("car.txt") < 0);

		// the button renames the cluster
		assertTrue(edit, edit.indexOf("name=\"action.apply\" value=\"Save\"") > 0);
		String applied = web.post("/clusterEditCategoryView.do", HtmlForm.of(edit, "/clusterEditCategoryView.do")
				.set("name", "Water birds").with("action.apply", "Save"));
		Matcher refresh = Pattern.compile("\\.location\\.href = '/vkc(/clusterTreeView.do\\?action=refresh&categoryId="
				+ Uploads.hidden(edit, "categoryId") + "[^']*)'").matcher(applied);
		assertTrue(applied, refresh.find());
		String refreshed = web.get(refresh.group(1));
		assertTrue(refreshed, refreshed.indexOf("2 - Water birds") > 0);
		web.get("/clusterTreeView.do?action.toggle.treeitem=true&selectedId=" + carsId);
		Matcher document = Pattern.compile("href=\"/vkc(/clusterDocumentView.do\\?documentId=" + docs[0] + ")\"").matcher(applied);
		assertTrue(applied, document.find());
		String shown = web.get(document.group(1));
		assertTrue(shown, shown.indexOf(">Heron</a>") > 0);
		save(catId);

		List subs = Fixtures.subCategoryIds(catId);
		assertEquals(1, subs.size());
		assertEquals("Water birds", VKCCategorySerializer.retrieveCategory((Integer) subs.get(0)).getName());
		assertEquals(set(docs[0], docs[1]), new HashSet(Fixtures.documentIds((Integer) subs.get(0))));
		assertEquals(set(docs[2], docs[3]), new HashSet(Fixtures.documentIds(catId)));
	}

	/**
	 * the herons (reeds, kingfisher) refuse the otter, which shares no term with both; once the
	 * otter has the beaver, the mill by the river still joins the herons, and no document is left over
	 */
	public void testARefusedDocumentKeepsNoOtherFromTheCluster() throws Exception {
		Integer catId = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId();
		TestConverterServer.start();
		Integer reeds = Uploads.upload(web, catId, null, "reeds.txt", "The heron stands by the river in the reeds. "
				+ "The heron fishes from the river near the reeds.\n", "Reeds");
		Integer kingfisher = Uploads.upload(web, catId, null, "kingfisher.txt", "The heron and the kingfisher hunt at the river. "
				+ "The heron and the kingfisher wait at the river.\n", "Kingfisher");
		Integer mill = Uploads.upload(web, catId, null, "mill.txt", "The mill, the bridge and the meadow lie along the river. "
				+ "The mill, the bridge and the meadow belong to the river.\n", "Mill");
		Integer beaver = Uploads.upload(web, catId, null, "beaver.txt", "The otter and the beaver swim in the river. "
				+ "The otter and the beaver build dams in the river.\n", "Beaver");
		Integer otter = Uploads.upload(web, catId, null, "otter.txt", "The otter sleeps in the reeds below the kingfisher. "
				+ "The otter hides in the reeds under the kingfisher.\n", "Otter");

		String tree = cluster(catId);

		Matcher cluster = CLUSTER.matcher(tree);
		assertTrue(tree, cluster.find() && cluster.find());
		assertFalse(tree, cluster.find());
		save(catId);
		List subs = Fixtures.subCategoryIds(catId);
		assertEquals(2, subs.size());
		HashSet herons = set(reeds, kingfisher);
		herons.add(mill);
		HashSet contents = new HashSet();
		contents.add(new HashSet(Fixtures.documentIds((Integer) subs.get(0))));
		contents.add(new HashSet(Fixtures.documentIds((Integer) subs.get(1))));
		assertTrue(contents.toString(), contents.contains(herons) && contents.contains(set(beaver, otter)));
	}

	public void testClusteringIsRefusedWhenSwitchedOff() throws Exception {
		VKCSysParameterSerializer.saveValue("CATEGORYVIEW", "EnableClusterCategory", "0");
		Integer catId = Fixtures.category(Fixtures.ROOT, Fixtures.admin()).getCategoryId();

		String view = web.get("/showCategory.do?categoryId=" + catId);
		String page = web.get("/clusterCategory.do?initialize=true&categoryId=" + catId);

		assertTrue(view, view.indexOf("action.cluster.category") < 0);
		assertTrue(page, page.indexOf(VKCSysParameterSerializer.class.getName()) < 0 && page.indexOf("not allowed") > 0);
	}

	/**
	 * two texts about birds and two about cars: heron, kingfisher, engine, car; uploaded by
	 * turns, so that the clusters get the ids 1 (cars) and 2 (birds), 2 being also the trash
	 * category's id
	 */
	private Integer[] uploadBirdsAndCars(Integer catId) throws Exception {
		TestConverterServer.start();
		Integer heron = Uploads.upload(web, catId, null, "heron.txt", "The heron and the kingfisher hunt fish at the river. "
				+ "The heron waits in the reeds, the kingfisher dives into the river.\n", "Heron");
		Integer engine = Uploads.upload(web, catId, null, "engine.txt", "The engine of the car needs oil. "
				+ "The car engine burns petrol and the oil keeps the engine cool.\n", "Engine");
		Integer kingfisher = Uploads.upload(web, catId, null, "kingfisher.txt", "A kingfisher flew over the river while a heron "
				+ "stood in the reeds. The heron and the kingfisher eat fish from the river.\n", "Kingfisher");
		Integer car = Uploads.upload(web, catId, null, "car.txt", "Change the oil of the car engine before a long drive. "
				+ "A car with old oil damages its engine and burns more petrol.\n", "Car");
		return new Integer[] {heron, kingfisher, engine, car};
	}

	/**
	 * Clusters the category from its view as the pages do it and returns the cluster
	 * tree with its root expanded.
	 */
	private String cluster(Integer catId) throws Exception {
		web.get("/showCategory.do?categoryId=" + catId + "&action.cluster.category=1");
		assertTrue(web.url, web.url.indexOf("/clusterCategory.do?initialize=true&categoryId=" + catId) > 0);
		String frames = web.post("/clusterCategory.do", new String[] {"categoryId", catId.toString(), "sourcePageId", "2",
				"clusterAlgoMode", "3", "clusterMode", "-1", "termIntersection", "on", "action.cluster", "Cluster"});
		Matcher tree = Pattern.compile("<frame name=\"CLUSTERTREEVIEW\" src=\"/vkc(/clusterTreeView.do\\?action=create)\">").matcher(frames);
		assertTrue(frames, tree.find() && frames.indexOf("src=\"/vkc/clusterResultSave.do?categoryId=" + catId + "&amp;sourcePageId=2\"") > 0);
		web.get(tree.group(1));
		return web.get("/clusterTreeView.do?selNode=-1&expand=true");
	}

	/** saves the checked clusters as the frame above the cluster view does it */
	private void save(Integer catId) throws Exception {
		String form = web.get("/clusterResultSave.do?categoryId=" + catId + "&sourcePageId=2");
		assertTrue(form, form.indexOf("name=\"action.save\"") > 0);
		String saved = web.post("/clusterResultSave.do", new String[] {"categoryId", catId.toString(), "sourcePageId", "2",
				"action.save", "Save"});
		assertTrue(saved, saved.indexOf("top.location.href = '/vkc/showCategory.do?categoryId=" + catId + "'") > 0);
	}

	private static HashSet pairs(Integer[] docs) {
		HashSet pairs = new HashSet();
		pairs.add(set(docs[0], docs[1]));
		pairs.add(set(docs[2], docs[3]));
		return pairs;
	}

	private static HashSet set(Integer a, Integer b) {
		HashSet set = new HashSet();
		set.add(a);
		set.add(b);
		return set;
	}
}
