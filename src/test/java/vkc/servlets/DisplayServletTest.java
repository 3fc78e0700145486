package vkc.servlets;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.Users;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.security.VKCAcl;

/**
 * Opening stored documents at /display/&lt;id&gt;/&lt;name&gt; (DisplayServlet): only
 * with read permission on the document's category; older versions, which
 * belong to no category, through the version list the user has open.
 */
public class DisplayServletTest extends TestCase {

	/**
	 * Only the administrator may read the new category, so anonymous users and a plain reader must
	 * both be refused.
	 */
	public void testDocumentOpensOnlyWithReadPermission() throws Exception {
		WebClient web = new WebClient();
		// a category only its creator, the administrator, may read
		VKCCategory closed = Fixtures.category(Fixtures.ROOT, Fixtures.admin(), new VKCAcl());
		VKCDocument doc = Fixtures.file(closed.getCategoryId(), Fixtures.admin(), "closed text".getBytes("US-ASCII"));

		// Without a session, the display URL leads to the log-in page. That page carries the
		// document link type and its id, so the log-in can lead back to the document.
		String anonymous = web.get(doc.getDisplayURI());
		assertTrue(web.url, web.url.indexOf("/common/Login.jsp?linkType=documentLink&objectId=" + doc.getDocumentId()) > 0);
		assertTrue(anonymous, anonymous.indexOf("closed text") < 0);
		// A logged-in user without read permission on the closed category.
		Users.login(web, Users.ready("reader"));
		String reader = web.get(doc.getDisplayURI());
		// sent on to the document's link, which shows the category view (and its "access denied")
		assertTrue(web.url, web.url.indexOf("/index.jsp?categoryId=" + closed.getCategoryId() + "&anchor=doc" + doc.getDocumentId()) > 0);
		assertTrue(reader, reader.indexOf("closed text") < 0);
		WebClient admin = new WebClient();
		// A separate client, so the administrator's session does not share the reader's cookies.
		admin.loginAsAdmin();
		// With read permission, the response body is the stored bytes and nothing else.
		assertEquals("closed text", admin.get(doc.getDisplayURI()));
	}

	public void testOlderVersionOpensFromTheVersionList() throws Exception {
		WebClient web = new WebClient();
		web.loginAsAdmin();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		VKCDocument first = Fixtures.file(category.getCategoryId(), Fixtures.admin(), "first version".getBytes("US-ASCII"));
		// a second version as NewDocumentAction publishes it: the first one leaves the category
		VKCDocument second = Fixtures.newFile(category.getCategoryId(), Fixtures.admin(), "second version".getBytes("US-ASCII"));
		// This links the second version to the first and numbers it 2, as a published follow-up
		// version would be.
		second.setPreDocId(first.getDocumentId());
		second.setVersionNo(new Integer(2));
		VKCDocumentSerializer.saveDocument(second, true, false);
		// The first version now belongs to no category, so category permissions can no longer
		// grant access to it.
		VKCDocumentSerializer.deleteCategoryDocument(first.getDocumentId());

		// Before the version list has been opened, the older version does not display, even for
		// the administrator.
		assertTrue(web.get(first.getDisplayURI()).indexOf("first version") < 0);
		// Opening the version list of the current document is what makes its older versions
		// displayable in this session.
		String versions = web.get("/showDocumentVersions.do?documentId=" + second.getDocumentId()
				+ "&categoryId=" + category.getCategoryId());
		assertTrue(versions, versions.indexOf(first.getDisplayURI()) > 0);
		assertEquals("first version", web.get(first.getDisplayURI()));
	}
}
