package vkc.profile;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.util.DateUtils;

/**
 * The expired documents of the profile (UserExpiredDocumentsAction,
 * userExpiredDocuments.jsp): recovered with a new date or deleted, through HTTP.
 */
public class ExpiredDocumentsTest extends TestCase {

	private VKCDocument expired(VKCUser user, Integer categoryId) throws Exception {
		VKCDocument doc = Fixtures.file(categoryId, user, "expired".getBytes("UTF-8"));
		// Made expired by its flag and saved, not by reaching its date.
		doc.setFlag(VKCDocument.FLAG_EXPIRED);
		VKCDocumentSerializer.saveDocument(doc, false, false);
		return doc;
	}

	public void testExpiredDocumentIsRecoveredOrDeleted() throws Exception {
		// UserProfileTest.user starts VKC and gives a user past the initial password, so the
		// log-in ends on index.jsp.
		VKCUser user = UserProfileTest.user("expired");
		VKCCategory category = Fixtures.category(Fixtures.ROOT, user);
		VKCDocument recovered = expired(user, category.getCategoryId());
		VKCDocument deleted = expired(user, category.getCategoryId());
		WebClient web = UserProfileTest.loggedIn(user, Fixtures.PASSWORD);

		String page = web.post("/userProfile.do", new String[] {"action.manage.expired.documents", "Expired documents"});
		assertTrue(page, page.indexOf(recovered.getTitle()) > 0);
		assertTrue(page, page.indexOf(deleted.getTitle()) > 0);

		// a date in the past is refused
		String field = "dynaValue(expiredId_" + recovered.getDocumentId() + ")";
		page = web.post("/userExpiredDocuments.do?recoverDocumentId=" + recovered.getDocumentId(),
				new String[] {field, "01.01.2000", "btn_recover.x", "Recover"});
		// A past date is refused, and the document keeps its expired flag.
		assertTrue(page, page.indexOf("Please enter a valid date.") > 0);
		assertEquals(VKCDocument.FLAG_EXPIRED, VKCDocumentSerializer.retrieveDocument(recovered.getDocumentId()).getFlag());

		page = web.post("/userExpiredDocuments.do?recoverDocumentId=" + recovered.getDocumentId(),
				new String[] {field, "31.12.2099", "btn_recover.x", "Recover"});
		assertTrue(page, page.indexOf(recovered.getTitle()) < 0);
		VKCDocument stored = VKCDocumentSerializer.retrieveDocument(recovered.getDocumentId());
		// Recovery publishes the document and stores the date entered as its expiry.
		assertEquals(VKCDocument.FLAG_PUBLISHED, stored.getFlag());
		assertEquals("31.12.2099", DateUtils.getDD_MM_YYYY(stored.getExpires()));

		page = web.post("/userExpiredDocuments.do", new String[] {"selectedIds", deleted.getDocumentId().toString(),
				"action.delete.documents", "Delete"});
		assertTrue(page, page.indexOf(deleted.getTitle()) < 0);
		// With one document recovered and the other deleted, the list is empty and says so.
		assertTrue(page, page.indexOf("None of your documents has expired.") > 0);
	}
}
