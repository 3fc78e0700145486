package vkc.ws.axis.service;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.security.VKCAcl;
import vkc.util.FileUtils;

/**
 * The SOAP services through Axis' own client, over HTTP with Basic authentication.
 */
public class SoapServicesTest extends TestCase {

	private VKCUser user;

	protected void setUp() throws Exception {
		new WebClient();
		user = Fixtures.user("soap");
	}

	private Object invoke(String service, String method, String password, Object[] args) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(WebClient.base() + "/services/" + service);
		call.setOperationName(new QName(service, method));
		call.setUsername(user.getUser());
		call.setPassword(password);
		return call.invoke(args);
	}

	public void testDocumentServiceGivesTheMetaDataOnlyWithCredentials() throws Exception {
		VKCCategory category = Fixtures.category(Fixtures.ROOT, user);
		VKCDocument doc = Fixtures.file(category.getCategoryId(), user, "soap text".getBytes("UTF-8"));

		String xml = (String) invoke("DocumentService", "getDocumentMeta", Fixtures.PASSWORD,
				new Object[] {doc.getDocumentId()});
		assertTrue(xml, xml.indexOf("<state value=\"ok\"/>") > 0);
		assertTrue(xml, xml.indexOf(doc.getName()) > 0);

		try {
			invoke("DocumentService", "getDocumentMeta", "wrong", new Object[] {doc.getDocumentId()});
			fail("no fault without valid credentials");
		} catch (AxisFault fault) {
			assertTrue(fault.getFaultString(), fault.getFaultString().indexOf("Unauthorized") >= 0);
		}
	}

	public void testAudiServiceStoresTheNotification() throws Exception {
		Integer categoryId = (Integer) invoke("AudiService", "setErrorCategory", Fixtures.PASSWORD,
				new Object[] {Fixtures.ROOT});
		Integer documentId = (Integer) invoke("AudiService", "saveNotificationData", Fixtures.PASSWORD,
				new Object[] {categoryId, null, "Motor stops", "today", "hall 3", "high", "Jo"});

		VKCDocument doc = VKCDocumentSerializer.retrieveDocument(documentId);
		assertEquals(categoryId, doc.getCategoryId());
		// the error category has a copy of its parent's ACL, not the parent's own
		assertFalse(VKCCategorySerializer.retrieveCategory(categoryId).getAcl().getAclId()
				.equals(VKCCategorySerializer.retrieveCategory(Fixtures.ROOT).getAcl().getAclId()));
		List docs = VKCCategorySerializer.retrieveCategory(categoryId).getDocuments();
		assertEquals(1, docs.size());
		String text = FileUtils.toStringBuffer(doc.getInputStream()).toString();
		assertTrue(text, text.indexOf("Beschreibung: Motor stops") >= 0);
		assertTrue(text, text.indexOf("Ort: hall 3") >= 0);
	}

	public void testAudiServiceKeepsToTheRightsOfTheCaller() throws Exception {
		VKCUser owner = Fixtures.user("owner");
		// the default ACL lets others read the documents, not write them
		VKCCategory readable = Fixtures.category(Fixtures.ROOT, owner);
		VKCDocument report = Fixtures.file(readable.getCategoryId(), owner, "owner's report".getBytes("UTF-8"));
		assertEquals(new Integer(-1), invoke("AudiService", "saveNotificationData", Fixtures.PASSWORD,
				new Object[] {readable.getCategoryId(), report.getDocumentId(), "Motor stops", "today", "hall 3", "high", "Jo"}));
		report = VKCDocumentSerializer.retrieveDocument(report.getDocumentId());
		assertEquals("owner's report", FileUtils.toStringBuffer(report.getInputStream()).toString());

		// nobody else may read this one, so it goes into no report
		VKCCategory closed = Fixtures.category(Fixtures.ROOT, owner, new VKCAcl());
		VKCDocument secret = Fixtures.file(closed.getCategoryId(), owner, "secret".getBytes("UTF-8"));
		Integer categoryId = (Integer) invoke("AudiService", "setErrorCategory", Fixtures.PASSWORD,
				new Object[] {Fixtures.ROOT});
		invoke("AudiService", "saveAllDocumentData", Fixtures.PASSWORD,
				new Object[] {categoryId, secret.getDocumentId(), null, null, null, null, null, null});
		assertEquals(0, VKCCategorySerializer.retrieveCategory(categoryId).getDocuments().size());
	}
}
