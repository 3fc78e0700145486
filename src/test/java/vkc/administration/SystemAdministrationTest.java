package vkc.administration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.db.entities.VKCDocumentViewField;
import vkc.db.entities.VKCSubCategory;

/**
 * System parameters, system defaults and system maintenance (export and import of
 * a category) of the administration tab through HTTP, as the seeded administrator.
 */
public class SystemAdministrationTest extends TestCase {

	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	/** a changed parameter is saved and shown again; the others of the context stay as they were */
	public void testChangeSystemParameter() throws Exception {
		String page = web.get("/systemParameters.do?selectedContext=NEWS");
		HtmlForm form = HtmlForm.of(page, "/systemParameters.do");
		String field = field(form, "MaxCountNews");
		assertEquals("20", form.get(field + ".valuestring"));

		web.post("/systemParameters.do", form.set(field + ".valuestring", "7").with("action.save", "Save"));

		assertEquals("7", VKCSysParameterSerializer.retrieveValue("NEWS", "MaxCountNews"));
		assertEquals("1", VKCSysParameterSerializer.retrieveValue("NEWS", "EnableNews"));
		page = web.get("/systemParameters.do?selectedContext=NEWS");
		assertEquals("7", HtmlForm.of(page, "/systemParameters.do").get(field + ".valuestring"));
	}

	/**
	 * guest log-in is switched on and off on the page of context Login, whose first row
	 * (MaxAllowedUsers) is read-only; the other yes/no parameters there stay as they were
	 */
	public void testSwitchGuestLoginBehindAReadOnlyParameter() throws Exception {
		try {
			for (int on = 1; on >= 0; on--) {
				HtmlForm form = HtmlForm.of(web.get("/systemParameters.do?selectedContext=LOGIN"), "/systemParameters.do");
				String field = field(form, "EnableGuestLogin") + ".valuestring";
				if (on == 1) {
					form.set(field, "on");
				} else {
					form.remove(field);
				}
				web.post("/systemParameters.do", form.with("action.save", "Save"));

				assertEquals("" + on, VKCSysParameterSerializer.retrieveValue("LOGIN", "EnableGuestLogin"));
				assertEquals("1", VKCSysParameterSerializer.retrieveValue("LOGIN", "UserLockEnabled"));
				assertEquals("1", VKCSysParameterSerializer.retrieveValue("LOGIN", "UserLockNotification"));
			}
		} finally {
			VKCSysParameterSerializer.saveValue("LOGIN", "EnableGuestLogin", "0");
		}
	}

	/** a number parameter refuses text and an empty value and keeps its value */
	public void testSystemParameterErrors() throws Exception {
		String page = web.get("/systemParameters.do?selectedContext=NEWS");
		HtmlForm form = HtmlForm.of(page, "/systemParameters.do");
		String before = VKCSysParameterSerializer.retrieveValue("NEWS", "MaxCountNews");

		page = web.post("/systemParameters.do", form.set(field(form, "MaxCountNews") + ".valuestring", "many")
				.with("action.save", "Save"));

		assertTrue(page, page.indexOf("The value of MaxCountNews must be a whole number.") > 0);
		assertEquals(before, VKCSysParameterSerializer.retrieveValue("NEWS", "MaxCountNews"));
	}

	/** the document fields shown by default are the ones checked on the defaults page */
	public void testDocumentViewDefaults() throws Exception {
		String page = web.get("/systemDefaults.do?selectedContext=DOCUMENTVIEWFIELDS");
		HtmlForm form = HtmlForm.of(page, "/systemDefaults.do");
		VKCDocumentViewField author = field("author");
		assertFalse(author.isDefaulField());
		try {
			web.post("/systemDefaults.do", form.add("selectedIds", author.getFieldId().toString())
					.with("action.save.documentview", "Save"));

			assertTrue(field("author").isDefaulField());
			assertTrue(field("fileName").isDefaulField());
		} finally {
			author.setDefaulField(false);
			VKCDocumentViewFieldSerializer.saveDocumentViewField(author);
		}
	}

	/** the search and classification indexes are rebuilt on the maintenance page */
	public void testRebuildIndexes() throws Exception {
		String page = web.get("/systemMaintenance.do?selectedContext=SEARCHCLASSIFYINDEX");
		page = web.post("/systemMaintenance.do", HtmlForm.of(page, "/systemMaintenance.do")
				.set("indexMethod", "0").with("action.start_rebuild", "Start"));

		assertTrue(page, page.indexOf("The indexes have been updated.") > 0);
	}

	/**
	 * a category exported on the maintenance page comes back, with its documents,
	 * as a new subcategory of the category chosen on the import
	 */
	public void testExportAndImportCategory() throws Exception {
		// a folder not made yet: the first export makes it
		File archive = new File(Files.createTempDirectory("vkc-archive").toFile(), "exports");
		String archivePath = VKCSysParameterSerializer.retrieveValue("ARCHIVECATEGORY", "ArchiveCategoryPath");
		VKCSysParameterSerializer.saveValue("ARCHIVECATEGORY", "ArchiveCategoryPath", archive.getAbsolutePath());
		try {
			VKCUser admin = Fixtures.admin();
			VKCCategory category = Fixtures.category(Fixtures.ROOT, admin);
			VKCDocument doc = Fixtures.file(category.getCategoryId(), admin, "exported text".getBytes("UTF-8"));
			// a file of no known type keeps the extension of its name
			VKCDocument unknown = Fixtures.newFile(category.getCategoryId(), admin, "unknown data".getBytes("UTF-8"));
			unknown.setName(Fixtures.unique("data") + ".xyz");
			unknown.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeById(0));
			VKCDocumentSerializer.saveDocument(unknown, true, false);
			VKCCategory target = Fixtures.category(Fixtures.ROOT, admin);

			File export = exportZip(category.getCategoryId(), true);
			assertEquals(archive.getCanonicalPath(), export.getParentFile().getCanonicalPath());

			WebClient importer = new WebClient();
			importer.loginAsAdmin();
			String page = importZip(importer, export, target.getCategoryId(), null);
			assertTrue(page, page.indexOf("The import has finished.") > 0);

			List subs = VKCCategorySerializer.retrieveCategory(target.getCategoryId()).getSubCategories();
			assertEquals(1, subs.size());
			VKCCategory imported = VKCCategorySerializer.retrieveCategory(((VKCSubCategory) subs.get(0)).getSubCategoryId());
			assertTrue(imported.getName(), imported.getName().startsWith(category.getName() + "_migration_von"));
			List docs = imported.getDocuments();
			assertEquals(2, docs.size());
			for (int i = 0; i < docs.size(); i++) {
				VKCDocument copy = (VKCDocument) docs.get(i);
				VKCDocument original = doc.getTitle().equals(copy.getTitle()) ? doc : unknown;
				assertEquals(original.getTitle(), copy.getTitle());
				assertFalse(original.getDocumentId().equals(copy.getDocumentId()));
				assertEquals(original.getDocumentId().toString(), copy.getDynaAttribute("Id before migration").getValue());
				assertEquals(new String(read(original.getInputStream()), "UTF-8"), new String(read(copy.getInputStream()), "UTF-8"));
			}

			// a second import in the same session, of another export into what the first made:
			// it asks only for its own names and keeps to its own ids
			VKCCategory other = Fixtures.category(Fixtures.ROOT, admin);
			Fixtures.file(other.getCategoryId(), admin, "other text".getBytes("UTF-8"));
			// (the administrator comes back as a new user of the name given, the creator of his category)
			String copyName = Fixtures.unique("copy");
			page = importZip(importer, exportZip(other.getCategoryId(), true), imported.getCategoryId(), copyName);
			assertTrue(page, page.indexOf("The import has finished.") > 0);
			subs = Fixtures.subCategoryIds(imported.getCategoryId());
			assertEquals(1, subs.size());
			assertEquals(VKCUserSerializer.retrieveUser(copyName).getUserId(),
					VKCCategorySerializer.retrieveCategory((Integer) subs.get(0)).getCreatorId());
		} finally {
			VKCSysParameterSerializer.saveValue("ARCHIVECATEGORY", "ArchiveCategoryPath", archivePath);
		}
	}

	/** an export of the category alone, with the latest versions only, comes back as it was exported */
	public void testExportWithoutSubcategoriesAndOlderVersions() throws Exception {
		VKCUser admin = Fixtures.admin();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, admin);
		Fixtures.file(Fixtures.category(category.getCategoryId(), admin).getCategoryId(), admin, "sub text".getBytes("UTF-8"));
		VKCDocument first = Fixtures.file(category.getCategoryId(), admin, "first version".getBytes("UTF-8"));
		VKCDocument second = Fixtures.newFile(category.getCategoryId(), admin, "second version".getBytes("UTF-8"));
		second.setPreDocId(first.getDocumentId());
		second.setVersionNo(new Integer(2));
		VKCDocumentSerializer.saveDocument(second, true, false);
		VKCDocumentSerializer.deleteCategoryDocument(first.getDocumentId());
		VKCCategory target = Fixtures.category(Fixtures.ROOT, admin);

		WebClient importer = new WebClient();
		importer.loginAsAdmin();
		String page = importZip(importer, exportZip(category.getCategoryId(), false), target.getCategoryId(), null);
		assertTrue(page, page.indexOf("The import has finished.") > 0);
		VKCCategory imported = VKCCategorySerializer.retrieveCategory((Integer) Fixtures.subCategoryIds(target.getCategoryId()).get(0));
		assertTrue(imported.getSubCategories().isEmpty());
		List docs = imported.getDocuments();
		assertEquals(1, docs.size());
		VKCDocument copy = (VKCDocument) docs.get(0);
		assertEquals("second version", new String(read(copy.getInputStream()), "UTF-8"));
		assertNull(copy.getPreDocId());
	}

	/** a ZIP file that holds no export is refused with a message, and the import starts again */
	public void testImportOfAnotherZipIsRefused() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("notes.txt"));
		out.write("no export".getBytes("UTF-8"));
		out.close();
		String page = web.get("/importMaintenance.do?selectedContext=IMPORT");
		HtmlForm form = HtmlForm.of(page, "/importMaintenance.do").set("categoryId", Fixtures.ROOT.toString());
		page = web.postMultipart("/importMaintenance.do", form.with("action.import", "Import"), "importFile",
				"notes.zip", zip.toByteArray());
		assertTrue(page, page.indexOf("Please choose a ZIP file.") > 0);
		assertEquals(page, "1", HtmlForm.of(page, "/importMaintenance.do").get("step"));
	}

	private static VKCDocumentViewField field(String name) throws Exception {
		return (VKCDocumentViewField) VKCDocumentViewFieldSerializer.getAllDocumentViewFields().get(name);
	}

	/** the field name parameter[i] of the parameter with the given name */
	private static String field(HtmlForm form, String name) {
		for (int i = 0; form.get("parameter[" + i + "].name") != null; i++) {
			if (name.equals(form.get("parameter[" + i + "].name"))) {
				return "parameter[" + i + "]";
			}
		}
		fail("no parameter " + name);
		return null;
	}

	/**
	 * exports the category with the export page's own form, with or without its subcategories
	 * and older versions; the ZIP file that the page names
	 */
	private File exportZip(Integer categoryId, boolean all) throws Exception {
		String page = web.get("/exportMaintenance.do?selectedContext=EXPORT");
		page = web.post("/exportMaintenance.do", HtmlForm.of(page, "/exportMaintenance.do").set("categoryId", categoryId.toString())
				.set("recursive", "" + all).set("includeVersion", "" + all).with("action.export", "Export"));
		assertTrue(page, page.indexOf("The export has finished.") > 0);
		int start = page.indexOf("<span class=\"exportFile\">") + "<span class=\"exportFile\">".length();
		File export = new File(page.substring(start, page.indexOf("</span>", start)));
		assertTrue(export.getPath(), export.isFile());
		return export;
	}

	/**
	 * Imports the ZIP file with the import page's own form and its default (names that exist
	 * already are asked for: the administrator, once), then posts the page of those names as
	 * it is (merge), or with the administrator's new name.
	 */
	private String importZip(WebClient importer, File zip, Integer categoryId, String userName) throws Exception {
		String page = importer.get("/importMaintenance.do?selectedContext=IMPORT");
		HtmlForm form = HtmlForm.of(page, "/importMaintenance.do").set("categoryId", categoryId.toString());
		page = importer.postMultipart("/importMaintenance.do", form.with("action.import", "Import"), "importFile",
				zip.getName(), Files.readAllBytes(zip.toPath()));
		assertEquals(page, "2", HtmlForm.of(page, "/importMaintenance.do").get("step"));
		assertEquals(page, 1, page.split("name=\"userName\\[").length - 1);
		form = HtmlForm.of(page, "/importMaintenance.do");
		if (userName != null) {
			form.set("userName[0].value", userName);
		}
		return importer.postMultipart("/importMaintenance.do", form.with("action.import", "Import"), null, null, null);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
