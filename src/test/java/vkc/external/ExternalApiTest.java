package vkc.external;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Set;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;

/**
 * The Java API for other programs (vkc.external), used as the README shows it:
 * behind the licence check (TestWebapp.start() does what VKCExternalUtils.init
 * does after its licence read), log in, create a category, add a document.
 */
public class ExternalApiTest extends TestCase {

	protected void setUp() throws Exception {
		TestWebapp.start();
	}

	public void testLoginCreateCategoryAddDocumentAndReadItBack() throws Exception {
		VKCUserDAO user = VKCUserDAO.login("admin", "admin");
		assertNotNull("the seeded administrator could not log in", user);

		VKCCategoryDAO root = VKCCategoryDAO.retrieveVKCRootCategoryDAO(user);
		String name = Fixtures.unique("external");
		VKCCategoryDAO category = new VKCCategoryDAO(name, "made through the external API", null);
		root.addSubCategory(category, user);
		assertNotNull("the category was not saved", category.getCategoryId());

		VKCCategoryDAO stored = VKCCategoryDAO.retrieveVKCCategoryDAO(category.getCategoryId(), user);
		assertEquals(name, stored.getName());
		assertEquals(Fixtures.ROOT, stored.getParentCategoryId());
		assertTrue(VKCCategoryDAO.retrieveVKCRootCategoryDAO(user).getSubCategoryIds()
				.contains(category.getCategoryId()));

		// a type that is not convertible, so it is published at once rather than queued for conversion
		byte[] content = "raw bytes from another program".getBytes("US-ASCII");
		VKCDocumentDAO document = new VKCDocumentDAO("measurement.dat", "Measurement", "raw data", "dat",
				category.getCategoryId());
		stored.addDocument(document, new ByteArrayInputStream(content), user);

		Set documentIds = VKCCategoryDAO.retrieveVKCCategoryDAO(category.getCategoryId(), user).getDocumentIds();
		assertEquals(1, documentIds.size());
		Integer documentId = (Integer) documentIds.iterator().next();
		VKCDocumentDAO read = VKCDocumentDAO.retrieveVKCDocumentDAO(documentId, user);
		assertEquals("measurement.dat", read.getName());
		assertEquals("Measurement", read.getTitle());
		assertEquals(category.getCategoryId(), read.getCategoryId());
		assertEquals(new Long(content.length), read.getDocSize());
		assertEquals(new String(content, "US-ASCII"), new String(readAll(read.getDocumentStream()), "US-ASCII"));
	}

	/** a version that would take its publisher past the quota leaves the document it was to replace in its category */
	public void testVersionOverQuotaKeepsTheDocument() throws Exception {
		VKCUser owner = Fixtures.newUser("quota");
		owner.setQuota(new Integer(1)); // MB
		owner = Fixtures.save(owner);
		VKCUserDAO user = VKCUserDAO.login(owner.getUser(), Fixtures.PASSWORD);
		Integer categoryId = Fixtures.category(Fixtures.ROOT, owner).getCategoryId();
		VKCCategoryDAO.retrieveVKCCategoryDAO(categoryId, user).addDocument(
				new VKCDocumentDAO("first.dat", "First", "", "dat", categoryId), new ByteArrayInputStream(new byte[600 * 1024]), user);
		Set documentIds = VKCCategoryDAO.retrieveVKCCategoryDAO(categoryId, user).getDocumentIds();
		VKCDocumentDAO document = VKCDocumentDAO.retrieveVKCDocumentDAO((Integer) documentIds.iterator().next(), user);

		document.addNewDocumentVersion(new VKCDocumentDAO("second.dat", "Second", "", "dat", categoryId),
				new ByteArrayInputStream(new byte[600 * 1024]), user);

		assertEquals(documentIds, VKCCategoryDAO.retrieveVKCCategoryDAO(categoryId, user).getDocumentIds());
	}

	public void testWrongPasswordAndUnknownUserAreRefused() throws Exception {
		assertNull(VKCUserDAO.login("admin", "wrong"));
		assertNull(VKCUserDAO.login("admin", ""));
		assertNull(VKCUserDAO.login(Fixtures.unique("nobody"), "admin"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
