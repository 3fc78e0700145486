package vkc.workflow.web;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import junit.framework.TestCase;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;

/**
 * The workflow tab through HTTP: VKC's CORBA workflow service with the Shark engine stand-in that
 * the launcher starts. Each test works on a package of its own (request.xpdl with a unique Id).
 */
public class WorkflowPagesTest extends TestCase {

	/**
	 * The pages are searched for these names, so they must match the process and activity names in
	 * request.xpdl.
	 */
	private static final String PROCESS = "Handle a request";
	private static final String FIRST = "Check the request";
	private static final String SECOND = "Answer the request";

	private WfBrowser admin;

	protected void setUp() throws Exception {
		admin = new WfBrowser();
		admin.login("admin", "admin");
	}

	/**
	 * The checks use "> 0", so a match at position 0 counts as missing; the pages never start with
	 * the searched text.
	 */
	public void testTabLinksTheWorklist() throws Exception {
		String tabs = admin.get("/vkcTabView.do");
		assertTrue(tabs, tabs.indexOf("/workflow/worklist.do") > 0);
	}

	public void testUploadedPackageOpensWithItsProcess() throws Exception {
		// Each test needs a fresh package Id, because the engine keeps packages opened by earlier
		// tests and runs.
		String pkgId = Fixtures.unique("wftest");
		String page = upload(pkgId);
		assertTrue(page, page.indexOf("<td>" + pkgId + ".xpdl</td>") > 0);

		page = admin.post("/workflow/repository.do", new String[] {"action", "open", "path", pkgId + ".xpdl"});
		assertTrue(page, page.indexOf("definitions.do?detailId=" + pkgId) > 0);
		page = admin.get("/workflow/definitions.do?detailId=" + pkgId);
		assertTrue(page, page.indexOf(PROCESS) > 0);
	}

	public void testBrokenPackageShowsTheError() throws Exception {
		// Truncated XML that is not well formed: the upload is refused and the file must not
		// appear in the repository list.
		String page = admin.upload("/workflow/repository.do", new String[] {"action", "upload"}, "wfFile",
				"broken.xpdl", "<Package Id=\"broken\"><WorkflowProcesses>".getBytes("UTF-8"));
		assertTrue(page, page.indexOf("The package repository is not valid.") > 0);
		assertTrue(page, page.indexOf("<td>broken.xpdl</td>") < 0);
	}

	public void testPackageWithBrokenTransitionDoesNotOpen() throws Exception {
		String pkgId = Fixtures.unique("wftest");
		// The upload itself succeeds; only opening fails, because the transition now points at an
		// activity that does not exist.
		upload(pkgId, "To=\"answer\"", "To=\"nowhere\"");
		String page = admin.post("/workflow/repository.do", new String[] {"action", "open", "path", pkgId + ".xpdl"});
		assertTrue(page, page.indexOf("The package is not valid.") > 0);
		assertTrue(page, page.indexOf("definitions.do?detailId=" + pkgId) < 0);
	}

	public void testUploadWithoutFileShowsTheFormError() throws Exception {
		// An empty file name with zero bytes counts as no file chosen.
		String page = admin.upload("/workflow/repository.do", new String[] {"action", "upload"}, "wfFile", "",
				new byte[0]);
		assertTrue(page, page.indexOf("Please choose a file.") > 0);
	}

	public void testParticipantMappingIsSaved() throws Exception {
		String pkgId = open();
		VKCUser clerk = user();
		String page = admin.get("/workflow/definitions.do?action=partMapping.show&pkgId=" + pkgId + "&detailId=" + pkgId);
		assertTrue(page, page.indexOf("Clerk") > 0);

		page = map(pkgId, clerk.getUser());
		assertTrue(page, page.indexOf("The participant mapping has been saved.") > 0);
		// another package's participant of the same id has its own mapping
		String otherPkgId = open();
		map(otherPkgId, user().getUser());
		page = admin.get("/workflow/definitions.do?action=partMapping.show&pkgId=" + pkgId + "&detailId=" + pkgId);
		assertTrue(page, page.indexOf("<option value=\"" + clerk.getUser() + "\" selected=\"selected\">") > 0);
	}

	public void testStartedInstanceRuns() throws Exception {
		String pkgId = open();
		String procId = start(pkgId);
		assertTrue(admin.url, admin.url.indexOf("/workflow/instances.do?detailId=" + procId) > 0);
		String page = admin.get("/workflow/instances.do");
		assertTrue(page, page.indexOf("detailId=" + procId + "\">" + PROCESS + "</a>") > 0);
		assertTrue(page, page.indexOf("open.running") > 0);
	}

	public void testProcessWithParametersStartsWithTheirValues() throws Exception {
		String pkgId = Fixtures.unique("wftest");
		// Adds an IN parameter after the data fields, so starting the process first asks for its
		// value.
		upload(pkgId, "</DataFields>", "</DataFields><FormalParameters><FormalParameter Id=\"customer\" Mode=\"IN\">"
				+ "<DataType><BasicType Type=\"STRING\"/></DataType></FormalParameter></FormalParameters>");
		admin.post("/workflow/repository.do", new String[] {"action", "open", "path", pkgId + ".xpdl"});
		String page = admin.post("/workflow/definitions.do", new String[] {"action", "instantiateProcess", "pkgId",
				pkgId, "procDefId", "request"});
		assertTrue(admin.url, admin.url.indexOf("initVariables=true") > 0);
		// The regex needs a "&" after the key, so detailId must not be the last parameter of the
		// redirect URL.
		String procId = find(admin.url, "detailId=([^&]+)&");
		assertTrue(page, page.indexOf("name=\"dynaValue(customer)\"") > 0);
		// Only formal parameters are asked for; the data field comment is not offered on the start
		// form.
		assertTrue(page, page.indexOf("dynaValue(comment)") < 0);

		page = admin.post("/workflow/instances.do", new String[] {"action", "startProcess", "procId", procId,
				"dynaValue(customer)", "ACME"});
		assertTrue(page, page.indexOf("The process has been started.") > 0);
		page = admin.get("/workflow/instances.do?detailId=" + procId);
		assertTrue(page, page.indexOf("value=\"ACME\"") > 0);
		assertTrue(page, page.indexOf("open.running") > 0);
	}

	/**
	 * the mapped user accepts the work item (the requester sees him as its processor),
	 * completes it, and the process moves on; a stale completion is refused with a message
	 */
	public void testMappedUserCompletesTheWorkItemAndTheProcessMovesOn() throws Exception {
		String pkgId = open();
		VKCUser clerk = user();
		map(pkgId, clerk.getUser());
		String procId = start(pkgId);

		WfBrowser user = new WfBrowser();
		user.login(clerk.getUser(), Fixtures.PASSWORD);
		String page = user.get("/workflow/worklist.do");
		// Work item keys have the form digits_procId_activityId; Pattern.quote keeps characters of
		// the process key from acting as regex syntax.
		String activityId = find(page, "name=\"detailId\" value=\"(\\d+_" + Pattern.quote(procId) + "_check)\"");
		assertTrue(page, page.indexOf(FIRST) > 0);

		page = user.post("/workflow/worklist.do", new String[] {"action", "accept", "detailId", activityId});
		assertTrue(page, page.indexOf("name=\"activityId\" value=\"" + activityId + "\"") > 0);
		// the requester's instances page names who processes the running activity
		String instances = admin.get("/workflow/instances.do");
		// Cut from this process's link to the next "</tr>", so the user name is looked for only in
		// its own row.
		String row = instances.substring(instances.indexOf("detailId=" + procId + "\">"));
		assertTrue(row, row.substring(0, row.indexOf("</tr>")).indexOf("<td>" + clerk.getUser() + "</td>") > 0);
		page = user.post("/workflow/worklist.do", new String[] {"action", "complete", "activityId", activityId,
				"updateVariables", "true", "dynaValue(comment)", "looks fine"});
		// The completed item has left the work list shown after completing.
		assertTrue(page, page.indexOf(activityId) < 0);
		// completing it again from a stale page says it is gone
		String stale = user.post("/workflow/worklist.do", new String[] {"action", "complete", "activityId", activityId});
		assertTrue(stale, stale.indexOf("The work item is no longer in your work list.") > 0);
		// The next activity is read from the page that the completion returned.
		String next = find(page, "name=\"detailId\" value=\"(\\d+_" + Pattern.quote(procId) + "_answer)\"");
		assertTrue(page, page.indexOf(SECOND) > 0);

		page = user.get("/workflow/worklist.do?detailId=" + next);
		assertTrue(page, page.indexOf("looks fine") > 0);
	}

	public void testUnmappedParticipantGivesTheWorkItemToTheRequester() throws Exception {
		String procId = start(open());
		String page = admin.get("/workflow/worklist.do");
		// No mapping was saved, so the work item goes to the requester, here admin.
		assertTrue(page, page.indexOf("_" + procId + "_check\"") > 0);
	}

	public void testVisualizeReturnsAJpeg() throws Exception {
		String pkgId = open();
		String procId = start(pkgId);
		byte[] image = admin.bytes("/workflow/visualizeProcess.do?procId=" + procId);
		assertTrue(admin.contentType, admin.contentType.startsWith("image/jpeg"));
		assertTrue(ImageIO.read(new ByteArrayInputStream(image)).getWidth() > 0);
		byte[] definition = admin.bytes("/workflow/visualizeProcess.do?pkgId=" + pkgId + "&procDefId=request");
		assertTrue(ImageIO.read(new ByteArrayInputStream(definition)).getWidth() > 0);
		// the process's diagram marks its running activity, the definition's does not
		assertFalse(Arrays.equals(image, definition));
	}

	public void testPackageWithRunningProcessStaysOpen() throws Exception {
		String pkgId = open();
		start(pkgId);
		String page = admin.post("/workflow/definitions.do", new String[] {"action", "closePackage", "pkgId", pkgId});
		assertTrue(page, page.indexOf("The package still has active processes.") > 0);
		assertTrue(page, page.indexOf("definitions.do?detailId=" + pkgId) > 0);
	}

	public void testDisabledDefinitionStartsNoProcess() throws Exception {
		String pkgId = open();
		// The manager name has the form pkgId#1#procDefId.
		admin.post("/workflow/definitions.do", new String[] {"action", "disable", "pMgrName", pkgId + "#1#request",
				"detailId", pkgId});
		String page = admin.post("/workflow/definitions.do", new String[] {"action", "instantiateProcess", "pkgId",
				pkgId, "procDefId", "request"});
		assertTrue(page, page.indexOf("The process definition is not enabled.") > 0);
	}

	// ------------------------------------------------------------------------------------------

	private String upload(String pkgId) throws Exception {
		return upload(pkgId, "", "");
	}

	/** uploads request.xpdl with the package Id, and the one text replaced by the other */
	private String upload(String pkgId, String text, String replacement) throws Exception {
		InputStream in = getClass().getResourceAsStream("/vkc/workflow/request.xpdl");
		// This replaces every Id="wftest" in the file, not only the package Id.
		String xpdl = new String(in.readAllBytes(), "UTF-8").replace("Id=\"wftest\"", "Id=\"" + pkgId + "\"");
		in.close();
		// An empty text means no replacement is made.
		if (text.length() > 0) {
			xpdl = xpdl.replace(text, replacement);
		}
		return admin.upload("/workflow/repository.do", new String[] {"action", "upload"}, "wfFile", pkgId + ".xpdl",
				xpdl.getBytes("UTF-8"));
	}

	/** a package of its own, uploaded and opened */
	private String open() throws Exception {
		String pkgId = Fixtures.unique("wftest");
		upload(pkgId);
		admin.post("/workflow/repository.do", new String[] {"action", "open", "path", pkgId + ".xpdl"});
		return pkgId;
	}

	/** maps the package's participant clerk to the user */
	private String map(String pkgId, String username) throws Exception {
		// The indexed names bind the first row of the mapping form.
		return admin.post("/workflow/definitions.do", new String[] {"action", "partMapping.save", "detailId", pkgId,
				"partMappings[0].participantId", "clerk", "partMappings[0].pkgId", pkgId,
				"partMappings[0].procDefId", "", "partMappings[0].user", username, "partMappings[0].group", "unknown"});
	}

	/** the administrator starts a process of the package; its key */
	private String start(String pkgId) throws Exception {
		admin.post("/workflow/definitions.do", new String[] {"action", "instantiateProcess", "pkgId", pkgId,
				"procDefId", "request"});
		// The key is read from the URL the start request was redirected to.
		return find(admin.url, "detailId=([^&]+)&");
	}

	private static VKCUser user() throws Exception {
		VKCUser user = Fixtures.newUser("wfuser");
		user.setPasswordChanged(true);
		return Fixtures.save(user);
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// Fails the test, showing the regex and the text, when nothing matches, so callers always
		// get group 1.
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}
}
