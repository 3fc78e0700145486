package vkc.webdav;

import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.List;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.security.VKCAcl;
import vkc.view.WebShare;

/**
 * WebDAV at /dav/: the category folders at the paths VKCCategory.getWebDAVPath builds,
 * with HTTP Basic log-in against the VKC users.
 */
public class WebDavTest extends TestCase {

	private WebClient web;
	private VKCUser owner;
	private VKCCategory category;
	private VKCDocument file;

	/**
	 * each test has a new owner, its own category and one file holding "first text"
	 */
	protected void setUp() throws Exception {
		web = new WebClient();
		owner = Fixtures.user("davowner");
		category = Fixtures.category(Fixtures.ROOT, owner);
		file = Fixtures.file(category.getCategoryId(), owner, "first text".getBytes("UTF-8"));
	}

	private String folder(VKCCategory cat) throws Exception {
		// getWebDAVPath gives a full address; root URL and context path are cut off, leaving the
		// path that web.request takes
		return cat.getWebDAVPath().substring((WebShare.getRootURL() + WebShare.getContextPath()).length());
	}

	private String fileUrl() throws Exception {
		// the file is asked for under the name WebDavServlet.cleanDocName gives it
		return folder(category) + WebDavServlet.cleanDocName(file);
	}

	/**
	 * the Basic header comes first, then the further name/value header pairs
	 */
	private String[] auth(VKCUser user, String password, String[] more) {
		String[] headers = new String[more.length + 2];
		headers[0] = "Authorization";
		headers[1] = "Basic " + Base64.getEncoder().encodeToString((user.getUser() + ":" + password).getBytes());
		System.arraycopy(more, 0, headers, 2, more.length);
		return headers;
	}

	public void testPropfindListsSubcategoriesAndDocuments() throws Exception {
		VKCCategory sub = Fixtures.category(category.getCategoryId(), owner);
		// Depth 1 lists the folder and its direct members
		HttpResponse response = web.request("PROPFIND", folder(category),
				auth(owner, Fixtures.PASSWORD, new String[] {"Depth", "1"}), null);
		String xml = new String((byte[]) response.body(), "UTF-8");
		// 207 is Multi-Status, the answer a PROPFIND gives
		assertEquals(207, response.statusCode());
		assertTrue(xml, xml.indexOf(sub.getName()) > 0);
		assertTrue(xml, xml.indexOf(file.getName()) > 0);
	}

	public void testGetReturnsTheStoredFile() throws Exception {
		HttpResponse response = web.request("GET", fileUrl(), auth(owner, Fixtures.PASSWORD, new String[0]), null);
		assertEquals(200, response.statusCode());
		assertEquals("first text", new String((byte[]) response.body(), "UTF-8"));
	}

	public void testLockShowsTheLockUserAndPutStoresANewVersion() throws Exception {
		String lockBody = "<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
				+ "<D:locktype><D:write/></D:locktype><D:owner>test</D:owner></D:lockinfo>";
		HttpResponse lock = web.request("LOCK", fileUrl(), auth(owner, Fixtures.PASSWORD, new String[0]),
				lockBody.getBytes("UTF-8"));
		assertEquals(200, lock.statusCode());
		// the token is passed back in the If header of the PUT
		String token = (String) lock.headers().firstValue("Lock-Token").get();
		web.loginAsAdmin();
		String view = web.get("/showCategory.do?categoryId=" + category.getCategoryId());
		// the category view shows who holds the lock
		assertTrue(view, view.indexOf(owner.getFullName()) > 0);

		// the If header with the lock token in brackets lets the lock holder write the locked file
		HttpResponse put = web.request("PUT", fileUrl(), auth(owner, Fixtures.PASSWORD,
				new String[] {"If", "(" + token + ")"}), "second text".getBytes("UTF-8"));
		// the PUT may answer either 204 or 201
		assertTrue(String.valueOf(put.statusCode()), put.statusCode() == 204 || put.statusCode() == 201);
		List docs = VKCCategorySerializer.retrieveCategory(category.getCategoryId()).getDocuments();
		// the PUT stores a new version in place of the old one: still one document, whose
		// predecessor is the first file and whose number is one higher
		assertEquals(1, docs.size());
		VKCDocument version = (VKCDocument) docs.get(0);
		assertEquals(file.getDocumentId(), version.getPreDocId());
		assertEquals(new Integer(file.getVersionNo().intValue() + 1), version.getVersionNo());
		HttpResponse get = web.request("GET", fileUrl(), auth(owner, Fixtures.PASSWORD, new String[0]), null);
		assertEquals("second text", new String((byte[]) get.body(), "UTF-8"));
	}

	public void testRefusals() throws Exception {
		// an empty ACL gives the stranger no rights, so 403; a wrong password is 401 before any
		// rights are checked
		VKCCategory closed = Fixtures.category(Fixtures.ROOT, owner, new VKCAcl());
		VKCUser stranger = Fixtures.user("davstranger");
		assertEquals(403, web.request("PROPFIND", folder(closed),
				auth(stranger, Fixtures.PASSWORD, new String[] {"Depth", "0"}), null).statusCode());
		assertEquals(401, web.request("PROPFIND", folder(category),
				auth(owner, "wrong", new String[] {"Depth", "0"}), null).statusCode());
	}
}
