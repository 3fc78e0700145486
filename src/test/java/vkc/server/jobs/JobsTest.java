package vkc.server.jobs;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;

/**
 * The background jobs that WebShare schedules, each run through its execute() as Quartz calls it.
 */
public class JobsTest extends TestCase {

	private VKCUser owner;
	private Integer category;

	protected void setUp() throws Exception {
		TestWebapp.start();
		owner = Fixtures.user("jobs");
		category = Fixtures.category(Fixtures.ROOT, owner).getCategoryId();
	}

	private void execute(Job job, String name) throws Exception {
		// The job gets the detail WebShare registered under this name in group DEFAULT, so it sees
		// the same job data as when Quartz runs it.
		JobDetail detail = WebShare.scheduler.getJobDetail(name, "DEFAULT");
		SimpleTrigger trigger = new SimpleTrigger(name + "_TEST", "DEFAULT");
		// The trigger and the fire time of now only fill the bundle. The job is not recovering,
		// and the other times are left null.
		job.execute(new JobExecutionContext(WebShare.scheduler,
				new TriggerFiredBundle(detail, trigger, null, false, new Date(), null, null, null), job));
	}

	private VKCDocument toBePublished(long publishAt) throws Exception {
		VKCDocument doc = Fixtures.newFile(category, owner, "later".getBytes("UTF-8"));
		doc.setFlag(VKCDocument.FLAG_TOBEPUBLISHED);
		doc.setPublished(new Date(publishAt));
		VKCDocumentSerializer.saveDocument(doc, true, false);
		return doc;
	}

	public void testPublishingPublishesWhatIsDue() throws Exception {
		// One minute in the past is due now; the other document is due one day (86,400,000 ms)
		// ahead.
		VKCDocument due = toBePublished(System.currentTimeMillis() - 60000);
		VKCDocument ahead = toBePublished(System.currentTimeMillis() + 86400000);

		execute(new PublishingJob(), PublishingJob.NAME);

		assertEquals(VKCDocument.FLAG_PUBLISHED, VKCDocumentSerializer.retrieveDocument(due.getDocumentId()).getFlag());
		assertEquals(VKCDocument.FLAG_TOBEPUBLISHED, VKCDocumentSerializer.retrieveDocument(ahead.getDocumentId()).getFlag());
	}

	public void testDatastoreCleaningRemovesOnlyUnreferencedFiles() throws Exception {
		// outside the backup hours, which hold the cleaning back
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The backup window is moved 2 to 3 hours ahead, wrapped at 24. At 23 h, for example, it
		// becomes 1 to 2.
		VKCSysParameterSerializer.saveValue("ARCHIVE", "StartBackupHour", String.valueOf((hour + 2) % 24));
		VKCSysParameterSerializer.saveValue("ARCHIVE", "EndBackupHour", String.valueOf((hour + 3) % 24));
		VKCDocument doc = Fixtures.file(category, owner, "kept".getBytes("UTF-8"));
		String orphan = WebShare.archive.store(new ByteArrayInputStream("orphan".getBytes("UTF-8")));
		String young = WebShare.archive.store(new ByteArrayInputStream("young".getBytes("UTF-8")));
		// Both files are made two hours old. young keeps the current time and is expected to
		// survive though nothing references it, so only files older than some age are removed.
		long old = System.currentTimeMillis() - 2 * 3600 * 1000L;
		WebShare.archive.getFile(doc.getArchiveId()).setLastModified(old);
		WebShare.archive.getFile(orphan).setLastModified(old);
		File orphanFile = WebShare.archive.getFile(orphan);

		execute(new DatastoreCleaningJob(), DatastoreCleaningJob.NAME);

		assertFalse(orphanFile.exists());
		assertTrue(WebShare.archive.getFile(doc.getArchiveId()).exists());
		assertTrue(WebShare.archive.getFile(young).exists());
	}

	public void testSessionCleaningEndsTimedOutSessions() throws Exception {
		VKCUser idle = loginUser("idle");
		VKCUser busy = loginUser("busy");
		WebClient idleWeb = new WebClient();
		WebClient busyWeb = new WebClient();
		idleWeb.post("/login.do", new String[] {"username", idle.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		busyWeb.post("/login.do", new String[] {"username", busy.getUser(), "password", Fixtures.PASSWORD, "action.login", "Login"});
		// One second of inactivity plus the 1.5 s sleep lets only the idle session time out; the
		// busy one keeps its default timeout.
		session(idle).setMaxInactiveInterval(1);
		Thread.sleep(1500);

		execute(new SessionCleaningJob(), SessionCleaningJob.NAME);

		assertNull(session(idle));
		assertNotNull(session(busy));
		idleWeb.get("/vkcTabView.do");
		// Once its session has ended, the idle client is sent to the log-in page.
		assertTrue(idleWeb.url, idleWeb.url.endsWith("/common/Login.jsp"));
	}

	/** a user who may log in without changing the password first */
	private VKCUser loginUser(String prefix) throws Exception {
		VKCUser user = Fixtures.newUser(prefix);
		// A password marked as changed avoids the forced password change at log-in, so the client
		// reaches a normal session.
		user.setPasswordChanged(true);
		return Fixtures.save(user);
	}

	private javax.servlet.http.HttpSession session(VKCUser user) {
		UserTrackingInfo[] infos = WebShare.getActiveUsers();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].getUserId().equals(user.getUserId())) {
				return infos[i].getSession();
			}
		}
		return null;
	}
}
