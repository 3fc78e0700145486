package vkc.administration;

import java.util.Iterator;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCLicense;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;

/**
 * The license texts (terms of use) of the administration tab and their
 * acceptance at log-in, through HTTP.
 */
public class LicenseAdministrationTest extends TestCase {

	/**
	 * the administrator's session, which creates and activates the licenses
	 */
	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		web.loginAsAdmin();
	}

	protected void tearDown() throws Exception {
		// the other tests log in without licenses
		VKCSysParameterSerializer.saveValue("LICENSE", "EnableLicensemanagement", "0");
	}

	/**
	 * a license text made and activated by the administrator, with license management
	 * switched on on the system parameters page, is shown to a user at log-in; accepting
	 * it logs him in and is not asked again
	 */
	public void testNewUserAcceptsActiveLicense() throws Exception {
		String text = Fixtures.unique("terms");
		String page = web.post("/newLicense.do", new String[] {"dynaValue(languageId_1)", text + " in English",
				"dynaValue(languageId_2)", text + " auf Deutsch", "validFrom", "", "validUntil", "",
				"action.save.license", "Save"});
		assertTrue(page, page.indexOf(text + " in English") > 0);
		VKCLicense license = find(text + " in English");
		assertNotNull(license);
		// a saved license starts inactive; only the list's activate action makes it the one shown
		// at log-in
		assertFalse(license.isActive());
		assertEquals(text + " auf Deutsch", license.getLicense(2));

		web.post("/licenseList.do", new String[] {"selectedIds", license.getLicenseId().toString(),
				"action.activate.license", "Activate"});
		assertEquals(license.getLicenseId(), VKCLicenseSerializer.retrieveActiveLicense().getLicenseId());

		page = web.get("/systemParameters.do?selectedContext=LICENSE");
		// a checked box is sent as "on" and an unchecked one not at all, so the box is added here;
		// the test takes EnableLicensemanagement to be row 0 of context LICENSE, and the next
		// assertion fails otherwise
		web.post("/systemParameters.do", HtmlForm.of(page, "/systemParameters.do")
				.add("parameter[0].valuestring", "on").with("action.save", "Save"));
		assertEquals("1", VKCSysParameterSerializer.retrieveValue("LICENSE", "EnableLicensemanagement"));

		VKCUser user = Users.ready("licensee");
		WebClient userWeb = new WebClient();
		page = Users.login(userWeb, user);
		// with management on, the log-in answer leads to the license page instead of the start
		// page
		assertTrue(page, page.indexOf("/loginLicense.do") > 0);
		page = userWeb.get("/loginLicense.do");
		assertTrue(page, page.indexOf(text + " in English") > 0);

		userWeb.post("/loginLicense.do", HtmlForm.of(page, "/loginLicense.do").with("action.accept.license", "Accept"));
		assertTrue(userWeb.url, userWeb.url.indexOf("/index.jsp") > 0);
		// acceptance is stored per user and license, so a newly activated license is asked for
		// again
		assertTrue(VKCLicenseSerializer.hasUserAcceptedLicense(user.getUserId(), license.getLicenseId()));

		userWeb.get("/logout.do");
		// the second log-in must skip the license page because the acceptance is already stored
		Users.login(userWeb, user);
		assertTrue(userWeb.url, userWeb.url.indexOf("/index.jsp") > 0);
	}

	/** declining the license leads back to the log-in page without logging in */
	public void testDeclineLicense() throws Exception {
		VKCLicense license = new VKCLicense();
		license.setLicense(new Integer(1), Fixtures.unique("terms"));
		license.setLicense(new Integer(2), "Bedingungen");
		license.setCreatorId(Fixtures.ADMIN_ID);
		VKCLicenseSerializer.saveLicense(license);
		VKCLicenseSerializer.setLicenseActive(license.getLicenseId());
		VKCSysParameterSerializer.saveValue("LICENSE", "EnableLicensemanagement", "1");

		VKCUser user = Users.ready("decliner");
		WebClient userWeb = new WebClient();
		Users.login(userWeb, user);
		String page = userWeb.get("/loginLicense.do");
		page = userWeb.post("/loginLicense.do", HtmlForm.of(page, "/loginLicense.do").with("action.decline.license", "Decline"));

		// the answer is the log-in form again
		assertTrue(page, page.indexOf("name=\"username\"") > 0);
		assertFalse(VKCLicenseSerializer.hasUserAcceptedLicense(user.getUserId(), license.getLicenseId()));
		// the session is not logged in, so a protected page sends the browser to the log-in page
		userWeb.get("/showCategory.do?categoryId=1");
		assertTrue(userWeb.url, userWeb.url.endsWith("/common/Login.jsp"));
	}

	/** a new license needs a text in every language */
	public void testLicenseNeedsAllLanguages() throws Exception {
		String text = Fixtures.unique("terms");
		String page = web.post("/newLicense.do", new String[] {"dynaValue(languageId_1)", text,
				"dynaValue(languageId_2)", "", "action.save.license", "Save"});

		assertTrue(page, page.indexOf("Please enter the license text in German.") > 0);
		// the refused form saved nothing under the English text
		assertNull(find(text));
	}

	/**
	 * the license whose language-1 text equals the given text exactly, or null if there is none
	 */
	private static VKCLicense find(String englishText) throws Exception {
		for (Iterator it = VKCLicenseSerializer.retrieveLicenses().iterator(); it.hasNext();) {
			VKCLicense license = (VKCLicense) it.next();
			if (englishText.equals(license.getLicense(1))) {
				return license;
			}
		}
		return null;
	}
}
