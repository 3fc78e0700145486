package vkc.db;

import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.CategoryUtils;
import vkc.view.WebShare;

/**
 * Categories and documents through GenericDBImpl and the serializers: create,
 * move, copy, delete to the trash and from it, and the quota check.
 */
public class CategoryDocumentTest extends TestCase {

	private static final Integer ROOT = Fixtures.ROOT;

	private VKCUser owner;

	protected void setUp() throws Exception {
		TestWebapp.start();
		// A fresh owner for each test keeps trash folders and quotas from being shared between
		// tests.
		owner = Fixtures.user("owner");
	}

	/** a category saved under the root is listed there; a document saved into it is listed in it */
	public void testCategoryUnderRootListsItsDocument() throws Exception {
		Integer category = Fixtures.category(ROOT, owner).getCategoryId();
		VKCDocument note = Fixtures.note(category, owner);

		assertTrue(Fixtures.subCategoryIds(ROOT).contains(category));
		assertEquals(Collections.singletonList(note.getDocumentId()), Fixtures.documentIds(category));
		VKCDocument saved = VKCDocumentSerializer.retrieveDocument(note.getDocumentId());
		assertEquals(category, saved.getCategoryId());
		assertEquals(note.getTitle(), saved.getTitle());
		assertEquals(owner.getUserId(), saved.getPublisherId());
		assertEquals(VKCDocument.FLAG_PUBLISHED, saved.getFlag());
	}

	/** moving puts a document and a category under the target; a name the target already has gets a number */
	public void testMoveDocumentAndCategory() throws Exception {
		VKCCategory source = Fixtures.category(ROOT, owner);
		Integer target = Fixtures.category(ROOT, owner).getCategoryId();
		VKCDocument note = Fixtures.note(source.getCategoryId(), owner);
		VKCCategory folder = Fixtures.category(source.getCategoryId(), owner);
		// A category under the target already has the folder's name, so the moved folder has to be
		// renamed.
		Fixtures.category(target, owner, new VKCAcl(), folder.getName());

		// The arguments are the source category, the target category, the ids of the categories to
		// move, the ids of the documents to move, and the acting user.
		WebShare.database.move(source, VKCCategorySerializer.retrieveCategory(target),
				Fixtures.set(folder.getCategoryId()), Fixtures.set(note.getDocumentId()), owner);

		assertEquals(target, VKCDocumentSerializer.retrieveDocument(note.getDocumentId()).getCategoryId());
		assertEquals(Collections.singletonList(note.getDocumentId()), Fixtures.documentIds(target));
		assertTrue(Fixtures.documentIds(source.getCategoryId()).isEmpty());
		VKCCategory moved = VKCCategorySerializer.retrieveCategory(folder.getCategoryId());
		assertEquals(target, moved.getParentCategoryId());
		// The clashing name gets " (1)" appended, e.g. "category-…-5" becomes "category-…-5 (1)".
		assertEquals(folder.getName() + " (1)", moved.getName());
		assertFalse(Fixtures.subCategoryIds(source.getCategoryId()).contains(folder.getCategoryId()));
	}

	/**
	 * copying makes new records under the target, owned by the copier: a document
	 * with its own archive file, a category with its subcategories and documents;
	 * the originals stay where they were
	 */
	public void testCopyDocumentAndCategory() throws Exception {
		Integer source = Fixtures.category(ROOT, owner).getCategoryId();
		Integer target = Fixtures.category(ROOT, owner).getCategoryId();
		// A file with real archive content, so the copy can be checked for its own archive entry
		// holding the same bytes.
		VKCDocument file = Fixtures.file(source, owner, "some text".getBytes("UTF-8"));
		VKCCategory folder = Fixtures.category(source, owner);
		VKCCategory sub = Fixtures.category(folder.getCategoryId(), owner);
		VKCDocument note = Fixtures.note(folder.getCategoryId(), owner);
		VKCUser copier = Fixtures.user("copier");

		// Only the folder and the file are named. The subcategory and the note must come along
		// inside the folder.
		WebShare.database.copy(VKCCategorySerializer.retrieveCategory(target),
				Fixtures.set(folder.getCategoryId()), Fixtures.set(file.getDocumentId()), copier);

		// Only the file lands directly in the target, and the note stays inside the folder copy.
		List docs = VKCCategorySerializer.retrieveCategory(target).getDocuments();
		assertEquals(1, docs.size());
		VKCDocument fileCopy = (VKCDocument) docs.get(0);
		assertFalse(file.getDocumentId().equals(fileCopy.getDocumentId()));
		assertEquals(file.getName(), fileCopy.getName());
		assertEquals(copier.getUserId(), fileCopy.getPublisherId());
		assertFalse(file.getArchiveId().equals(fileCopy.getArchiveId()));
		assertEquals("some text", new String(WebShare.archive.load(fileCopy.getArchiveId()), "UTF-8"));
		assertEquals(source, VKCDocumentSerializer.retrieveDocument(file.getDocumentId()).getCategoryId());

		List copies = Fixtures.subCategoryIds(target);
		assertEquals(1, copies.size());
		VKCCategory folderCopy = VKCCategorySerializer.retrieveCategory((Integer) copies.get(0));
		assertEquals(folder.getName(), folderCopy.getName());
		assertEquals(1, folderCopy.getSubCategories().size());
		assertEquals(sub.getName(), ((VKCSubCategory) folderCopy.getSubCategories().get(0)).getName());
		assertEquals(1, folderCopy.getDocuments().size());
		assertEquals(note.getTitle(), ((VKCDocument) folderCopy.getDocuments().get(0)).getTitle());
		// The copier owns the copy but gains nothing on the original folder.
		assertTrue(PermissionManager.hasPermission(folderCopy.getAcl(), copier, 'c'));
		assertFalse(PermissionManager.hasPermission(
				VKCAclSerializer.getAclByCategoryId(folder.getCategoryId()), copier, 'c'));
		assertEquals(Collections.singletonList(note.getDocumentId()), Fixtures.documentIds(folder.getCategoryId()));
		assertTrue(Fixtures.subCategoryIds(source).contains(folder.getCategoryId()));
	}

	/**
	 * a deleted document goes, flagged deleted, into a trash folder of the
	 * deleting user below the trash; deleted from there it is gone
	 */
	public void testDeleteDocumentToTrashThenFromTrash() throws Exception {
		Integer category = Fixtures.category(ROOT, owner).getCategoryId();
		VKCDocument note = Fixtures.note(category, owner);

		// The arguments are the category the items are in, the category ids (null: none) and the
		// document ids.
		WebShare.database.delete(category, null, Fixtures.set(note.getDocumentId()), owner);

		VKCDocument trashed = VKCDocumentSerializer.retrieveDocument(note.getDocumentId());
		assertEquals(VKCDocument.FLAG_DELETED, trashed.getFlag());
		assertTrue(Fixtures.documentIds(category).isEmpty());
		VKCCategory userTrash = VKCCategorySerializer.retrieveCategory(trashed.getCategoryId());
		assertTrue(CategoryUtils.isInTrash(userTrash.getCategoryId()));
		// The trash folder is per user, and its name ends in "_" plus the login name.
		assertTrue(userTrash.getName().endsWith("_" + owner.getUser()));
		assertEquals(VKCCategory.FLAG_DELETED, userTrash.getFlag());
		assertEquals(Collections.singletonList(note.getDocumentId()), Fixtures.documentIds(userTrash.getCategoryId()));

		// Deleting from inside the trash removes the record; it is not moved again.
		WebShare.database.delete(userTrash.getCategoryId(), null, Fixtures.set(note.getDocumentId()), owner);

		assertNull(VKCDocumentSerializer.retrieveDocument(note.getDocumentId()));
	}

	/**
	 * a deleted category goes with its documents, all flagged deleted, into the
	 * user's trash folder; deleted from there it is gone with them
	 */
	public void testDeleteCategoryToTrashThenFromTrash() throws Exception {
		Integer category = Fixtures.category(ROOT, owner).getCategoryId();
		VKCDocument note = Fixtures.note(category, owner);

		// Document ids are null: only the category is deleted, and its documents go with it.
		WebShare.database.delete(ROOT, Fixtures.set(category), null, owner);

		assertFalse(Fixtures.subCategoryIds(ROOT).contains(category));
		VKCCategory trashed = VKCCategorySerializer.retrieveCategory(category);
		assertTrue(CategoryUtils.isInTrash(trashed.getParentCategoryId()));
		assertEquals(VKCCategory.FLAG_DELETED, trashed.getFlag());
		assertEquals(VKCDocument.FLAG_DELETED, VKCDocumentSerializer.retrieveDocument(note.getDocumentId()).getFlag());
		// The document stays listed in its own category, which moved into the trash as a whole.
		assertEquals(Collections.singletonList(note.getDocumentId()), Fixtures.documentIds(category));

		WebShare.database.delete(trashed.getParentCategoryId(), Fixtures.set(category), null, owner);

		assertNull(VKCCategorySerializer.retrieveCategory(category));
		assertNull(VKCDocumentSerializer.retrieveDocument(note.getDocumentId()));
	}

	/** a document that would take its publisher past the quota is refused with QUOTA_EXCEEDED and nothing of it is saved */
	public void testDocumentOverQuotaIsRefused() throws Exception {
		VKCUser user = Fixtures.newUser("quota");
		user.setQuota(new Integer(1)); // MB
		user = Fixtures.save(user);
		Integer category = Fixtures.category(ROOT, user).getCategoryId();
		// Each file is 600 × 1024 = 614400 bytes. One fits in 1 MB, but two (1228800 bytes) do
		// not.
		byte[] content = new byte[600 * 1024];
		VKCDocument first = Fixtures.file(category, user, content);
		// newFile puts the bytes into the archive but saves no document record.
		VKCDocument second = Fixtures.newFile(category, user, content);

		try {
			VKCDocumentSerializer.saveDocument(second, true, false);
			fail("1200 KB saved with a quota of 1 MB");
		} catch (DBException e) {
			// The refusal is carried as the exception message, equal to the QUOTA_EXCEEDED
			// constant.
			assertEquals(VKCDatabase.QUOTA_EXCEEDED, e.getMessage());
		}

		assertEquals(Collections.singletonList(first.getDocumentId()), Fixtures.documentIds(category));
		// Only the first file counts towards the quota: 614400 bytes.
		assertEquals(content.length, WebShare.database.getQuotaInfo(user.getUserId()).getAmountPubDocs());
	}
}
