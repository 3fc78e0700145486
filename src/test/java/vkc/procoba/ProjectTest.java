package vkc.procoba;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.administration.HtmlForm;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCatProjectStep;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectMessage;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.ProjectUtils;
import vkc.view.WebShare;
import vkc.view.bean.NewProjectStepInfo;

/**
 * Projects through HTTP (CreateProjectAction, procoba TabViewAction, ProjectViewAction,
 * ArchiveProjectAction) with the project roots of the start-up rows; project management is
 * switched on for these tests only, as an administrator would.
 */
public class ProjectTest extends TestCase {

	/** the seeded roots (PROJECTMANAGEMENT ProjectRootCategoryId, TemplatesRootCategoryId) */
	static final Integer PROJECTS = new Integer(3);
	static final Integer TEMPLATES = new Integer(4);

	static final String SAME_PROCESSOR_CHECKER = "Step 1: the processor and the checker must be different people.";

	private VKCUser admin;
	/** a leader of the projects made from the template: its ACL gives him c, r and w */
	private VKCUser leader;
	private VKCCategory template;
	private VKCCategory templateFolder;
	private WebClient web;

	protected void setUp() throws Exception {
		web = new WebClient();
		enableProjectManagement(true);
		admin = Fixtures.admin();
		VKCUser user = Fixtures.newUser("leader");
		user.setPasswordChanged(true);
		leader = Fixtures.save(user);
		VKCCategory templates = VKCCategorySerializer.retrieveCategory(TEMPLATES);
		VKCAcl acl = VKCAclSerializer.getDefaultCatAcl(admin, templates, true);
		Fixtures.grant(acl, VKCAclType.USER_TYPE, leader.getUserId(), "crw");
		template = Fixtures.category(TEMPLATES, admin, acl, Fixtures.unique("template"));
		templateFolder = Fixtures.category(template.getCategoryId(), admin);
		web.loginAsAdmin();
	}

	protected void tearDown() throws Exception {
		enableProjectManagement(false);
	}

	static void enableProjectManagement(boolean on) throws Exception {
		VKCSysParameterSerializer.saveValue("PROJECTMANAGEMENT", "EnableProjectManagement", on ? "1" : "0");
	}

	/** a project from the template with two steps, made as CreateProjectAction makes it */
	private VKCProject project() throws Exception {
		List steps = new ArrayList();
		for (int i = 1; i <= 2; i++) {
			NewProjectStepInfo info = new NewProjectStepInfo();
			info.setActivity("activity " + i);
			info.setStartDate("01.06.2026");
			info.setEndDate("30.06.2026");
			VKCCatProjectStep step = info.toVKCCatProjectStep();
			step.setStep(new Integer(i));
			steps.add(step);
		}
		Integer id = ProjectUtils.createProjectByTemplate(Fixtures.unique("project"), "", "", steps, PROJECTS,
				template.getCategoryId(), VKCAclSerializer.getAclByCategoryId(template.getCategoryId()), admin);
		PermissionManager.setCategoriesOwnerPermissions(VKCCategorySerializer.retrieveCategory(id), new Integer(VKCAclType.USER_TYPE),
				admin.getUserId(), admin.getUserId());
		return (VKCProject) VKCCategorySerializer.retrieveCategory(id);
	}

	private WebClient loggedIn(VKCUser user) throws Exception {
		WebClient client = new WebClient();
		client.post("/login.do", new String[] {"username", user.getUser(), "password", Fixtures.PASSWORD,
				"action.login", "Login"});
		return client;
	}

	private static String editSteps(VKCProject project) {
		return "/projectView.do?viewMode=5&projectId=" + project.getCategoryId() + "&subfolderId="
				+ project.getCategoryId();
	}

	private static VKCCatProjectStep step(VKCProject project, int number) throws Exception {
		VKCProject stored = (VKCProject) VKCCategorySerializer.retrieveCategory(project.getCategoryId());
		return (VKCCatProjectStep) stored.getProjectSteps().get(number - 1);
	}

	/** ticks the box of step 1 in the given column, as the page's script posts a click */
	private static String[] tick(HtmlForm form, VKCProject project, String column) throws Exception {
		String id = step(project, 1).getCatProjStepId().toString();
		String changed = column.equals("processed") ? "changedStepProcessedIds" : "changedStepCheckedIds";
		String selected = column.equals("processed") ? "selectedStepProcessedIds" : "selectedStepCheckedIds";
		return form.add(selected, id).add(changed, id).with("action.save.edit.steps", "Save");
	}

	private static String match(String pattern, String text) {
		Matcher m = Pattern.compile(pattern).matcher(text);
		assertTrue(pattern + " in:\n" + text, m.find());
		return m.group(1);
	}

	public void testProjectFromTemplateWithTwoSteps() throws Exception {
		// the "New project" tab of the project view leads to the form
		String tabs = web.get("/procobaTab.do?viewId=0&selectedViewId=0");
		String newTab = match("href=\"/vkc(/procobaTab.do[^\"]*newProjectTabSelected=true[^\"]*)\"", tabs);
		String main = match("parent.main.location.href = '/vkc([^']*)'", web.get(newTab.replace("&amp;", "&")));
		String page = web.get(main);
		assertTrue(web.url, web.url.indexOf("/createProject.do") > 0);
		assertTrue(page, page.indexOf(template.getName()) > 0);

		HtmlForm form = HtmlForm.of(page, "/createProject.do");
		page = web.post("/createProject.do", form.with("action.new.step", "Add"));
		page = web.post("/createProject.do", HtmlForm.of(page, "/createProject.do").with("action.new.step", "Add"));
		String name = Fixtures.unique("project");
		form = HtmlForm.of(page, "/createProject.do").set("name", name)
				.set("templateIdSelect", template.getCategoryId().toString()).set("permissionsSettings", "0")
				.set("projectStep[0].activity", "draft").set("projectStep[0].startDate", "01.06.2026")
				.set("projectStep[0].endDate", "15.06.2026").set("projectStep[1].activity", "review")
				.set("projectStep[1].startDate", "16.06.2026").set("projectStep[1].endDate", "30.06.2026");
		page = web.post("/createProject.do", form.with("action.create", "Create"));

		Integer id = new Integer(match("projectId=(\\d+)", web.url));
		assertTrue(page, page.indexOf(name) > 0 && page.indexOf("draft") > 0 && page.indexOf("review") > 0);
		VKCProject project = (VKCProject) VKCCategorySerializer.retrieveCategory(id);
		assertEquals(PROJECTS, project.getParentCategoryId());
		assertEquals(2, project.getProjectSteps().size());
		assertEquals("review", ((VKCCatProjectStep) project.getProjectSteps().get(1)).getActivity());
		// the template's folder became a project subfolder, its permissions made the leader one
		VKCCategory folder = VKCCategorySerializer.retrieveCategory(
				(Integer) Fixtures.subCategoryIds(id).get(0));
		assertTrue(folder instanceof VKCProjectSubfolder);
		assertEquals(templateFolder.getName(), folder.getName());
		assertTrue(project.getLeaders().toString(), project.getLeaders().contains(new vkc.view.bean.UserInfo(leader.getUserId())));
	}

	public void testProjectWithoutTemplateIsListedWithItsCreator() throws Exception {
		String page = web.get("/createProject.do?parentCategoryId=" + PROJECTS + "&sourcePageId=0&targetId=" + PROJECTS
				+ "&subTargetId=" + PROJECTS);
		String name = Fixtures.unique("plain");
		HtmlForm form = HtmlForm.of(page, "/createProject.do").set("name", name).set("templateIdSelect", "0")
				.set("permissionsSettings", "1");
		web.post("/createProject.do", form.with("action.create", "Create"));
		Integer id = new Integer(match("projectId=(\\d+)", web.url));
		VKCProject project = (VKCProject) VKCCategorySerializer.retrieveCategory(id);
		assertEquals(admin.getUserId(), project.getCreatorId());
		String tabs = web.get("/procobaTab.do?viewId=0&selectedViewId=0");
		assertTrue(tabs, tabs.indexOf(name) > 0);
	}

	public void testCreateFormKeepsTheRules() throws Exception {
		String page = web.get("/createProject.do?parentCategoryId=" + PROJECTS + "&sourcePageId=0");
		HtmlForm form = HtmlForm.of(page, "/createProject.do");
		page = web.post("/createProject.do", form.with("action.new.step", "Add"));
		form = HtmlForm.of(page, "/createProject.do").set("name", "").set("permissionsSettings", "0")
				.set("templateIdSelect", "0").set("projectStep[0].startDate", "30.06.2026")
				.set("projectStep[0].endDate", "01.06.2026");
		page = web.post("/createProject.do", form.with("action.create", "Create"));
		assertTrue(page, page.indexOf("Please enter a project name.") > 0);
		assertTrue(page, page.indexOf("Step 1: please enter an activity.") > 0);
		assertTrue(page, page.indexOf("Step 1: the end date must not be before the start date.") > 0);
		assertTrue(page, page.indexOf("Please choose a template to copy the permissions from.") > 0);
	}

	public void testProjectIsInTheProjectTab() throws Exception {
		VKCProject project = project();
		String tabs = web.get("/procobaTab.do?viewId=0&selectedViewId=0");
		assertTrue(tabs, tabs.indexOf(project.getName()) > 0);
		// its tab shows it below and enters the user's project history
		String link = match("href=\"/vkc(/procobaTab.do[^\"]*selectedTabId=" + project.getCategoryId()
				+ "&[^\"]*)\"", tabs).replace("&amp;", "&");
		tabs = web.get(link);
		String main = match("parent.main.location.href = '/vkc([^']*)'", tabs);
		assertEquals("/projectView.do?projectId=" + project.getCategoryId() + "&subfolderId="
				+ project.getCategoryId(), main);
		String page = web.get(main);
		assertTrue(page, page.indexOf(project.getName()) > 0 && page.indexOf("activity 2") > 0);
		assertTrue(page, page.indexOf(templateFolder.getName()) > 0);
		tabs = web.get("/procobaTab.do?viewId=0&selectedViewId=0&selectedTabId=" + project.getCategoryId());
		assertTrue(tabs, tabs.indexOf("Recently used") > 0);
		// index.jsp of the project view lets the tab frame load the first project
		String frames = web.get("/index.jsp?procoba=true&projectView=true");
		assertTrue(frames, frames.indexOf("/procobaTab.do?viewId=0&selectedViewId=0&reloadMainview=true") > 0);
	}

	public void testStepProcessedByOneLeaderAndCheckedByAnother() throws Exception {
		VKCProject project = project();
		String page = web.post("/projectView.do", tick(HtmlForm.of(web.get(editSteps(project)), "/projectView.do"),
				project, "processed"));
		assertTrue(page, page.indexOf("<li>") < 0);
		assertEquals(admin.getUserId(), step(project, 1).getProcessorId());
		assertFalse(step(project, 1).isChecked());

		WebClient other = loggedIn(leader);
		page = other.post("/projectView.do", tick(HtmlForm.of(other.get(editSteps(project)), "/projectView.do"),
				project, "checked"));
		assertTrue(page, page.indexOf(SAME_PROCESSOR_CHECKER) < 0);
		VKCCatProjectStep step = step(project, 1);
		assertEquals(admin.getUserId(), step.getProcessorId());
		assertEquals(leader.getUserId(), step.getCheckerId());
		assertFalse(step(project, 2).isProcessed());
		page = other.get("/projectView.do?projectId=" + project.getCategoryId());
		assertTrue(page, page.indexOf(leader.getUser()) > 0);
	}

	public void testProcessorCannotCheckHisStep() throws Exception {
		VKCProject project = project();
		// processed and checked at once by the same leader
		HtmlForm form = HtmlForm.of(web.get(editSteps(project)), "/projectView.do");
		String id = step(project, 1).getCatProjStepId().toString();
		form.add("selectedStepProcessedIds", id).add("changedStepProcessedIds", id);
		String page = web.post("/projectView.do", tick(form, project, "checked"));
		assertTrue(page, page.indexOf(SAME_PROCESSOR_CHECKER) > 0);
		assertFalse(step(project, 1).isProcessed());

		// checked later by the leader who processed it
		web.post("/projectView.do", tick(HtmlForm.of(web.get(editSteps(project)), "/projectView.do"), project,
				"processed"));
		assertTrue(step(project, 1).isProcessed());
		page = web.post("/projectView.do", tick(HtmlForm.of(web.get(editSteps(project)), "/projectView.do"), project,
				"checked"));
		assertTrue(page, page.indexOf(SAME_PROCESSOR_CHECKER) > 0);
		assertFalse(step(project, 1).isChecked());
	}

	public void testMessageReachesTheMembers() throws Exception {
		VKCProject project = project();
		String messages = "/projectView.do?viewMode=2&projectId=" + project.getCategoryId();
		String page = web.post("/projectView.do", HtmlForm.of(web.get(messages), "/projectView.do")
				.with("action.new.message", "New"));
		HtmlForm form = HtmlForm.of(page, "/projectView.do");
		page = web.post("/projectView.do", form.with("action.save.new.message", "Send"));
		assertTrue(page, page.indexOf("Please enter a message.") > 0);

		String text = Fixtures.unique("message");
		page = web.post("/projectView.do", form.set("newMessage", text).with("action.save.new.message", "Send"));
		assertTrue(web.url, web.url.indexOf("viewMode=2") > 0);
		assertTrue(page, page.indexOf(text) > 0);
		WebClient other = loggedIn(leader);
		String otherPage = other.get(messages);
		assertTrue(otherPage, otherPage.indexOf(text) > 0);

		VKCProjectMessage message = (VKCProjectMessage) ProjectUtils.retrieveProjectMessages(project.getCategoryId(), leader.getUserId()).get(0);
		otherPage = other.post("/projectView.do", HtmlForm.of(otherPage, "/projectView.do")
				.add("selectedIds", message.getMessageId().toString()).with("action.delete.messages", "Delete"));
		assertTrue(otherPage, otherPage.indexOf(text) < 0);
	}

	public void testArchivedProjectIsZippedAndLeavesTheTab() throws Exception {
		VKCProject project = project();
		String folder = "/projectView.do?projectId=" + project.getCategoryId() + "&subfolderId=" + project.getCategoryId();
		String page = web.post("/projectView.do", HtmlForm.of(web.get(folder), "/projectView.do")
				.with("action.finalize.project", "Archive"));
		assertTrue(page, page.indexOf("The project " + project.getName() + " has been archived and removed.") > 0);
		String zip = match("Archive file</td><td>([^<]+)</td>", page);
		// in the directory of ARCHIVECATEGORY ArchiveCategoryPath, else in WEB-INF/archives
		String dir = WebShare.getSysParameterValue("ARCHIVECATEGORY", "ArchiveCategoryPath", "");
		File file = dir.length() > 0 ? new File(dir, zip) : new File(WebShare.getWebApplicationDir(), "WEB-INF/archives/" + zip);
		assertTrue(file.getPath(), file.length() > 0);
		file.delete();
		String tabs = web.get("/procobaTab.do?viewId=0&selectedViewId=0");
		assertTrue(tabs, tabs.indexOf(project.getName()) < 0);
		VKCCategory archived = VKCCategorySerializer.retrieveCategory(project.getCategoryId());
		assertTrue(archived == null || !PROJECTS.equals(archived.getParentCategoryId()));
	}

	public void testSwitchedOffProjectManagementShowsNoProjects() throws Exception {
		enableProjectManagement(false);
		String page = web.get("/createProject.do?parentCategoryId=" + PROJECTS);
		assertTrue(page, page.indexOf("Project management is disabled.") > 0);
		web.get("/projectView.do?projectId=" + PROJECTS);
		assertTrue(web.url, web.url.indexOf("/showCategory.do") > 0);
	}
}
