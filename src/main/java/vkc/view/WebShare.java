/*
 * Holds the web application's process-wide state in static fields and brings it up and down. init
 * reads WEB-INF/vkc.properties, waits until the database answers, then sets up logging, mail
 * notifiers, the datastore, the analyser, a Quartz scheduler with its recurring jobs, the search
 * index, the global tree and the server thread. Later steps read system parameters through
 * VKCSysParameterSerializer, so they depend on the database being reachable first. shutdown
 * reverses this: it stops the scheduler, closes the datastore, saves search state, invalidates
 * tracked sessions and stops the server. Between the two, request code shares the active-user set
 * and the cached trash category and permanent parameter and tab-view maps.
 */
package vkc.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

import vkc.analyse.Analyser;
import vkc.db.VKCDatabase;
import vkc.db.VKCDatabaseManager;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCSysParameter;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKC404Serializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCTabViewSerializer;
import vkc.exception.DBException;
import vkc.messenger.mail.DocDeleteNotification;
import vkc.messenger.mail.DocExpiredNotification;
import vkc.messenger.mail.DocPublishNotification;
import vkc.messenger.mail.UserDocMailsPopulator;
import vkc.misc.VKCLogManager;
import vkc.search.Classifier;
import vkc.search.IndexInitializer;
import vkc.search.Search;
import vkc.server.VKCServer;
import vkc.server.archive.DataStore;
import vkc.server.archive.DataStoreException;
import vkc.server.archive.FileDataStore;
import vkc.server.archive.HashStoreKeeper;
import vkc.server.jobs.DatastoreCleaningJob;
import vkc.server.jobs.GarbageCollectionJob;
import vkc.server.jobs.PublishingJob;
import vkc.server.jobs.SessionCleaningJob;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.PropertyUtils;
import vkc.util.StringUtils;
import vkc.util.TraceLogger;
import vkc.util.treeview.TreeViewManager;
import vkc.view.bean.CategorySettings;
import vkc.view.bean.DocumentViewSettings;
import vkc.view.bean.TabInfo;
import vkc.view.bean.UserTrackingInfo;
import vkc.ws.axis.handler.SOAPMessageLogHandler;

public class WebShare
{
	/**
	 * Shared singletons filled in by init; they stay null until init reaches the step that assigns
	 * them, and classifier is not assigned anywhere in this class.
	 */
	public static VKCDatabase database = null;
	public static DocPublishNotification docPublishMail = null;
	public static DocExpiredNotification docExpireMail = null;
	public static DocDeleteNotification docDeleteMail = null;
	public static MessageResources resources = null;
	public static DataStore archive = null;
	public static Classifier classifier = null;
	public static Scheduler scheduler = null;
	/**
	 * Set to the web application directory given to init, so it is empty before init runs.
	 */
	public static String VKC_ROOT_PATH = "";

	public static final String LOGIN_PAGE = "/common/Login.jsp";
	public static final String HOME_PAGE = "/index.jsp";

	public static final String LOGIN_PAGE_KEY = "loginPage";
	public static final String USER_KEY = "bean.user";
	public static final String PREV_USER_KEY = "bean.prev_user";
	public static final String TEMP_USER_KEY = "bean.temp_user";
	public static final String USER_TRACKING_KEY = "bean.user.tracking";
	public static final String LOCALE_KEY = "org.apache.struts.action.LOCALE";
	public static final String REFERER_KEY = "login.referer";
	public static final String TEMPLATE_KEY = "template";
	public static final String INFO_KEY = "vkcinfo";
	public static final String MESSAGE_KEY = "vkcmessage";
	public static final String DOCTYPES_KEY = "hashmap.docTypes";
	public static final String CLIPBOARD_KEY = "clipboard";
	public static final String RELATED_DOCUMENTS_KEY = "related.documents";
	public static final String DOCUMENT_KEY = "selected.document";
	public static final String SYSTEMVIEWTYPEID_KEY = "bean.systemViewTypeId";

	/**
	 * Loaded once from WEB-INF/vkc.properties in init; the database, login page, SOAP monitor and
	 * CSS settings are all read from it.
	 */
	private static final Properties properties = new Properties();

	public static final String KEYWORDS_DELIMITER = ",";
	public static final String GROUPS_DELIMITER = ";";
	public static final String DEFAULT_TEMPLATE = "default";

	public static final long DEFAULT_EXPIRATION_TIME = -1875767296L;

	public final static int TEMPLATEURL_MAIL = 0;
	public final static int TEMPLATEURL_EXPDOC = 1;
	public final static int TEMPLATEURL_DELDOC = 2;
	public final static int TEMPLATEURL_NEWUSER = 3;
	public final static int TEMPLATEURL_CHANGEPASSWORD = 4;

	/**
	 * Tracking beans of logged-in users; every access below locks this set, so callers never touch
	 * it directly.
	 */
	private static HashSet activeUsers = new HashSet();
	private static TraceLogger traceLogger = null;
	private static File webApplicationDir = null;
	private static VKCServer server = null;
    /**
     * Keyed by context + "_" + name, for example "MAIL_CheckExpirationTime";
     * getPermanentSystemParameter reads it, so setPermanentSystemParameters has to run first.
     */
    private static HashMap permanentSystemParameters = null;
    /**
     * After setPermanentTabViews this map is keyed by tab id, not by the keys the caller passed
     * in.
     */
    private static HashMap permanentTabViews = null;
  private static String contextPath = null;
  /**
   * Default CSS location; init replaces it with the vkc.application.css property when that is set.
   */
  private static String applicationCss = "/templates/${template.name}/vkc.css";
	/**
	 * Cached trash category; getTrashCategory reloads it when the configured id changes.
	 */
	private static VKCCategory trashCategory = null;

	public final static String getRootURL() {
		return VKCSysParameterSerializer.getRootURL();
	}

	/**
	 * Adds an active user.
	 *
	 * @param bean The value to add.
	 */
	public static void addActiveUser (UserTrackingInfo bean)
	{
		// Locks the set because sessions are added and removed from concurrent request threads.
		synchronized (activeUsers)
		{
			if (!activeUsers.contains(bean)) {
				activeUsers.add(bean);
			}
		}
	}


	/**
	 * Removes an active user.
	 *
	 * @param bean The value to remove.
	 */
	public static void removeActiveUser (UserTrackingInfo bean)
	{
		synchronized (activeUsers)
		{
			activeUsers.remove(bean);
		}
	}

	/**
	 * Returns all active users.
	 *
	 * @return array of the active users
	 */
	public static UserTrackingInfo[] getActiveUsers ()
	{
		// Copies the set under the lock so callers such as shutdown can loop over the array
		// without holding the lock or risking concurrent modification.
		UserTrackingInfo[] infos = null;
		synchronized (activeUsers)
		{
			infos = (UserTrackingInfo[])activeUsers.toArray(new UserTrackingInfo[0]);
		}
		return infos;
	}

	/**
	 * Returns the session of the active user with the given session id,
	 * or null if there is none.
	 */
	public static HttpSession getSession(String id)
	{
		// Walks the set in order and returns the first entry whose session id equals the given id;
		// id is the argument of equals, so a null id finds nothing.
		synchronized (activeUsers)
		{
			for (Iterator iter = activeUsers.iterator(); iter.hasNext(); )
			{
				UserTrackingInfo info = (UserTrackingInfo)iter.next();
				if (info.getSessionId().equals(id)) {
					return info.getSession();
				}
			}
		}
		return null;
	}

	/**
	 * Get traceLogger.
	 *
	 * @return traceLogger as TraceLogger.
	 */
	public static TraceLogger getTraceLogger()
	{
		return traceLogger;
	}

	/**
	 * Set traceLogger.
	 *
	 * @param traceLogger traceLogger as TraceLogger.
	 */
	public static void setTraceLogger(TraceLogger traceLogger)
	{
		WebShare.traceLogger = traceLogger;
	}

	/**
	 * Get the web application directory as File;
	 *
	 * @return The web application directory.
	 */
	public static File getWebApplicationDir()
	{
		return WebShare.webApplicationDir;
	}

	/**
	 * Set the web application directory.
	 *
	 * @param file The web application directory.
	 */
	public static void setWebApplicationDir(File file)
	{
		WebShare.webApplicationDir = file;
	}

	/**
	 * Each int flag counts as true when the stored value is nonzero; for example
	 * EnableCountCatDocs = 2 turns counting on. Every flag defaults to 0 (off) except
	 * ShowDisplayAscii, which defaults to 1 (on).
	 */
	public static final CategorySettings getCategorySettings()
	{
		// set the category settings
		CategorySettings conf = new CategorySettings ();

		// Any exception stops the remaining setters; settings already set stay, the rest keep
		// whatever the new CategorySettings object holds, and the object is still returned.
		try
		{
			conf.setCountCatDocsEnabled(
				VKCSysParameterSerializer.retrieveIntValue(
				"CATEGORYVIEW", "EnableCountCatDocs", 0) != 0);
			conf.setListAccessibleCategoriesOnly(
				VKCSysParameterSerializer.getListAccessibleCategoriesOnly());
			conf.setShowClusterCategory(
				VKCSysParameterSerializer.retrieveIntValue(
				"CATEGORYVIEW", "EnableClusterCategory", 0) != 0);
			conf.setShowDisplayAscii(
				VKCSysParameterSerializer.retrieveIntValue(
				"CATEGORYVIEW", "ShowDisplayAscii", 1) != 0);
			conf.setDisplayEmptyFoldersWithEmptyIcon(
				VKCSysParameterSerializer.retrieveIntValue(
				"CATEGORYVIEW", "DisplayEmptyFoldersWithEmptyIcon", 0) != 0);
			conf.setMarkForbiddenCategories(
				VKCSysParameterSerializer.retrieveIntValue(
				"CATEGORYVIEW", "MarkForbiddenCategories", 0) != 0);
			conf.setShowDocumentStatus(
				VKCSysParameterSerializer.retrieveIntValue(
				"DOCUMENT", "EnableDocumentStatusCoverage", 0) != 0);
			conf.setShowDocumentClass(
				VKCSysParameterSerializer.retrieveIntValue(
				"DOCUMENT", "EnableDocumentClassCoverage", 0) != 0);
			conf.setShowArchiveCategory(
				VKCSysParameterSerializer.retrieveIntValue(
				"ARCHIVECATEGORY", "EnableArchiveCategory", 0) != 0);
			// The root and template ids default to 0 when the parameter is missing.
			conf.setFunctionalViewRootId(
				new Integer(VKCSysParameterSerializer.retrieveIntValue(
				"FUNCTIONALVIEW", "FunctionalViewRootCategoryId", 0)));
			conf.setProjectManagementEnabled(
			    VKCSysParameterSerializer.isProjectManagementEnabled());
			conf.setProjectManagementRootId(
				new Integer(VKCSysParameterSerializer.retrieveIntValue(
				"PROJECTMANAGEMENT", "ProjectRootCategoryId", 0)));
			conf.setProjectManagementTemplateId(
				new Integer(VKCSysParameterSerializer.retrieveIntValue(
				"PROJECTMANAGEMENT", "TemplatesRootCategoryId", 0)));
			conf.setShowCreationDate(
				VKCSysParameterSerializer.retrieveIntValue(
				"DOCUMENT", "EnableDocumentCreationDateCoverage", 0) != 0);
		}
		catch (Exception ex)
		{
			VKCLogManager.errorLog(WebShare.class,"1",
				"Exception while getting categorySettings!",ex);
		}
		return conf;
	}

	/**
	 * Returns the serializer's settings for the user; only when that call throws does it fall back
	 * to a new settings object carrying an empty element map.
	 */
	public static final DocumentViewSettings getDocumentViewSettings(Integer userId)
	{
		HashMap map = new HashMap();
		DocumentViewSettings view = new DocumentViewSettings();

		try
		{
			view.setDocViewElements(map);
			return VKCDocumentViewFieldSerializer.retrieveDocumentViewSettings(userId);
		}
		catch (Exception ex)
		{
			VKCLogManager.errorLog(WebShare.class,"1",
				"Exception while getting documentViewSettings!",ex);
			return view;
		}
	}

	/**
	 * Get properties.
	 *
	 * @return properties as Properties.
	 */
	public static Properties getProperties()
	{
		return properties;
	}

	/**
	 * The order matters: properties must be loaded before the database check, the database must be
	 * up before any system parameter is read, and the scheduler must be started before initJobs
	 * schedules into it.
	 */
	public static void init(String webAppDir) throws Exception
	{
		VKC_ROOT_PATH = webAppDir;
		webApplicationDir = new File(webAppDir);
		File webInfDir = new File(webApplicationDir, "WEB-INF");

		// Loads the Struts message bundle vkc.resources.application into the shared resources
		// field.
		WebShare.resources = MessageResources.getMessageResources("vkc.resources.application");

		// Read in the vkc properties
		FileInputStream is = new FileInputStream(new File(webInfDir, "vkc.properties"));
		WebShare.getProperties().load(is);
		is.close();

		// Connect to the database
		checkDatabaseConnection();

		// Opened only after checkDatabaseConnection has returned, so startup blocks here until the
		// database accepts a connection.
		WebShare.database = VKCDatabaseManager.getDatabase(WebShare.getProperties());

		// Configure the logger
		configureLogger();

		//initialize trash category
		getTrashCategory();

		// Open tracelogger
		String traceLogFile = VKCSysParameterSerializer.retrieveValue(
			"LOGGING", "TraceLogFile", webInfDir + "/log/vkc_trace.log");
		File traceFile = new File(traceLogFile);

		TraceLogger traceLogger = new TraceLogger(traceFile);
		traceLogger.printToConsole(true);

		WebShare.setTraceLogger(traceLogger);
		System.out.println ("       TraceLogFile  = " + traceFile.getAbsolutePath());

		VKCLogManager.infoLog(WebShare.class.getName (),"+++*** VKC (" +
			WebShare.getProperties().getProperty("vkc.version") + ") is about to come up... ***+++");
		VKCLogManager.infoLog(WebShare.class.getName (),"Database Connection established: " +
			WebShare.getProperties().get("vkc.db.url"));
		VKCLogManager.infoLog(WebShare.class.getName (),"System parameters sucessfully loaded...");

		// Init mail worker
		WebShare.docPublishMail = new DocPublishNotification ();
		WebShare.docPublishMail.setPriority(Thread.MIN_PRIORITY);
        WebShare.docExpireMail = new DocExpiredNotification (
            VKCSysParameterSerializer.retrieveValue ("MAIL","CheckExpirationTime"));
     		WebShare.docExpireMail.setPriority(Thread.MIN_PRIORITY);
        WebShare.docDeleteMail = new DocDeleteNotification(
            VKCSysParameterSerializer.retrieveValue ("MAIL","CheckExpirationTime"));
     		WebShare.docDeleteMail.setPriority(Thread.MIN_PRIORITY);

		// Start the user document mails populator
		UserDocMailsPopulator.getInstance().start();

		// Init the archive
		configureDatastore();

		// A relative LanguageDir (default "lang") is resolved against the web application
		// directory before it is passed to Analyser.init.
		String languageDirValue = VKCSysParameterSerializer.retrieveValue("SYSTEMPATHS", "LanguageDir", "lang");
		String languageDir = new File(WebShare.webApplicationDir, languageDirValue).getPath();
		VKCLogManager.infoLog(WebShare.class.getName (),"LanguageDir ==> "+languageDir);

		// Init the Analyser
		Analyser.init(languageDir);

		// initialize scheduler
		Properties schedProps = new Properties ();
		// Quartz is configured in code rather than from a file: a simple pool of 10 threads at
		// priority 1.
		schedProps.setProperty("org.quartz.threadPool.class",
			"org.quartz.simpl.SimpleThreadPool");
		schedProps.setProperty("org.quartz.threadPool.threadCount", "10");
		schedProps.setProperty("org.quartz.threadPool.threadPriority", "1");

 		SchedulerFactory schedFact = new StdSchedulerFactory(schedProps);
 		scheduler = schedFact.getScheduler();
 		scheduler.start();

		// Init (update) the index
		IndexInitializer.initializeIndex(false);

		// build the global tree
		VKCLogManager.infoLog(WebShare.class.getName (),"Building the global tree...");
		TreeViewManager.getInstance().buildGlobalTree();
		VKCLogManager.infoLog(WebShare.class.getName (),"Building of global tree finished");

		// Start the server
		server = new VKCServer(WebShare.getProperties());
		Thread serverThread = new Thread(server);
		serverThread.setPriority(Thread.NORM_PRIORITY);
		serverThread.start();

		//Init Jobs
		initJobs();

		//init SOAP message log handler
		Properties soapProperties = WebShare.getProperties();
		// The SOAP log handler is configured only when the axis.soapmonitor.enabled property is
		// present at all, whatever its value.
		if (soapProperties != null &&
			soapProperties.getProperty("axis.soapmonitor.enabled") != null)
		{
			SOAPMessageLogHandler.configure (WebShare.getProperties());
		}

		//set server (VKC) to online
		VKC404Serializer.setServerIsUp();

        // set web application css location
        applicationCss = PropertyUtils.getValue(properties,
                                                "vkc.application.css",
                                                applicationCss);
		VKCLogManager.infoLog(WebShare.class.getName (),"VKC successfully initialized!");
        // After a delay, send a test request with an encoded character to the dav path
        Thread encodingRequest = new Thread(){
            public void run()
            {
                try
                {
                    sleep(10000);
                    InputStream testReq = new URL(WebShare.getRootURL() +
                                                  WebShare.getContextPath() +
                                                  "/dav/" +
                                                  "_ENCODING_TEST_%E2%82%AC").openStream();
                    testReq.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        encodingRequest.start();
	}


	/**
	 * Loads the JDBC driver named by vkc.db.driver_class, then keeps opening a test connection
	 * until one succeeds. A failed driver load is only printed, so the loop still runs and keeps
	 * failing until the driver becomes available.
	 */
	private static void checkDatabaseConnection()
	{
        try
        {
            Class
                .forName(properties.getProperty("vkc.db.driver_class"))
                .newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // retry every 10 seconds until the database is reachable
        while (true)
		{
			try
			{
				Connection testConn = DriverManager.getConnection(
					properties.getProperty("vkc.db.url"),
					properties.getProperty("vkc.db.username"),
					properties.getProperty("vkc.db.password"));
				DBHelper.close(testConn);
				break;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				System.err.println("Database connection failed due to:" + e.getMessage());
				System.err.println("Retry after 10s!");
				try
				{
					Thread.sleep(10000);
				}
				catch (InterruptedException e1)
				{
					break;
				}
			}
		}
	}

	/**
	 * Schedules four jobs in the DEFAULT group; names must stay unique, since Quartz rejects a
	 * second job or trigger with the same name and group.
	 */
	private static void initJobs() throws Exception
	{
		// GC
		JobDetail gcJob = new JobDetail ("GARBAGE_COLLECTION","DEFAULT",GarbageCollectionJob.class);
		// The first run comes 10 seconds from now, then it repeats every 1000 * 60 * 2 = 120000 ms
		// with no end time.
		SimpleTrigger gcTrigger = new SimpleTrigger (gcJob.getName ()+"_TRIGGER","DEFAULT",new Date(System.currentTimeMillis()+10000),null,SimpleTrigger.REPEAT_INDEFINITELY, 1000 * 60 * 2); //every 2 minutes
		scheduler.scheduleJob(gcJob, gcTrigger);

		VKCLogManager.infoLog(WebShare.class, gcJob.getName ()+" scheduled with repeat interval: " +
			DateUtils.formatDuration(gcTrigger.getRepeatInterval()));

		// publishing jobs
		JobDetail publishingJob = new JobDetail ("PUBLISHING","DEFAULT",PublishingJob.class);
		// Repeat count 0 means one run 15 seconds after startup; the cron trigger below adds a run
		// every day at midnight.
		SimpleTrigger publishingTrigger = new SimpleTrigger (publishingJob.getName ()+"_TRIGGER","DEFAULT",new Date(System.currentTimeMillis()+15000),null,0,0);
		CronTrigger  pubCronTrigger = new CronTrigger(publishingJob.getName ()+"_CRONTRIGGER","DEFAULT", "0 0 0 * * ? *");
		// The cron trigger is scheduled on its own, so it must name the job and group of the job
		// registered just before it.
		pubCronTrigger.setJobGroup("DEFAULT");
		pubCronTrigger.setJobName(publishingJob.getName());

		scheduler.scheduleJob(publishingJob, publishingTrigger);
		scheduler.scheduleJob(pubCronTrigger);

		VKCLogManager.infoLog(WebShare.class, publishingJob.getName () + " scheduled with cron expression: " +
			pubCronTrigger.getCronExpression());

		// datastore cleaning
		JobDetail cleaningJob = new JobDetail ("DATASTORE_CLEANING","DEFAULT",DatastoreCleaningJob.class);
		// The period is in days, 7 by default. The 1000L literal keeps the product in long: with
		// 30 days, 1000 * 60 * 60 * 24 * 30 = 2,592,000,000, which is above Integer.MAX_VALUE and
		// would overflow as an int.
		int cleaningPeriod = VKCSysParameterSerializer.retrieveIntValue("ARCHIVE", "CleaningPeriod", 7);
		SimpleTrigger cleaningTrigger = new SimpleTrigger (cleaningJob.getName ()+"_TRIGGER","DEFAULT",new Date(System.currentTimeMillis()+5000),null,SimpleTrigger.REPEAT_INDEFINITELY, 1000L * 60 * 60 * 24 * cleaningPeriod);
		scheduler.scheduleJob(cleaningJob, cleaningTrigger);

		VKCLogManager.infoLog(WebShare.class, cleaningJob.getName () + " scheduled with repeat interval: " +
			DateUtils.formatDuration(cleaningTrigger.getRepeatInterval()));

		// Session cleaning job
		SimpleTrigger SessionCleaningTrigger = new SimpleTrigger ("SESSIONS_CLEANING_TRIGGER","DEFAULT",
			SessionCleaningJob.startTime,null,SimpleTrigger.REPEAT_INDEFINITELY, 1000 * 60 * 30);

		JobDetail sessionCleaningJob = new JobDetail ("SESSIONS_CLEANING","DEFAULT",SessionCleaningJob.class);
        scheduler.scheduleJob(sessionCleaningJob, SessionCleaningTrigger);
		VKCLogManager.infoLog(WebShare.class, sessionCleaningJob.getName() +
            " scheduled with repeat interval: " + DateUtils.formatDuration(SessionCleaningTrigger.getRepeatInterval()) +
            " starting at: " + SessionCleaningJob.startTime);
	}

	private static void configureDatastore() throws DataStoreException, DBException, MalformedURLException
	{
		// A relative DatastoreDir, such as the default WEB-INF/datastorage, is resolved against
		// the web application directory; an absolute one is used as given.
		String dataStoreDir = VKCSysParameterSerializer.retrieveValue("SYSTEMPATHS", "DatastoreDir", "WEB-INF/datastorage");
		if (!new File(dataStoreDir).isAbsolute())
		{
			dataStoreDir = new File(getWebApplicationDir(), dataStoreDir).getAbsolutePath();
		}

		// The store is addressed by a file: URL built from that directory.
		String dataStoreUrl = new File(dataStoreDir).toURL().toString();

		// The store is created with a HashStoreKeeper built with 1000 and must be opened before
		// use; shutdown closes it.
		archive = new FileDataStore (dataStoreUrl, new HashStoreKeeper(1000));
		VKCLogManager.infoLog(WebShare.class.getName (),dataStoreUrl);

		archive.open();
	}

	/**
	 * Sets sizes, counts, the enable flag and the timestamp format before VKCLogManager.init opens
	 * the files, so those settings are in place when the files open. Sizes default to 1048576
	 * bytes and the file count to 1.
	 */
	private static void configureLogger() throws DBException
	{
		// max log file size
		int maxLogFileSize = VKCSysParameterSerializer.retrieveIntValue("LOGGING", "MaxLogFileSize", 1048576);
		VKCLogManager.setMaxLogFileSize(maxLogFileSize);

		//max log file count
		int maxLogFileCount = VKCSysParameterSerializer.retrieveIntValue("LOGGING", "MaxLogFileCount", 1);
		VKCLogManager.setMaxLogFileCount(maxLogFileCount);

    	//max webdav log file size
    	int maxWebdavLogFileSize = VKCSysParameterSerializer.retrieveIntValue("LOGGING", "MaxWebdavLogFileSize", 1048576);
        VKCLogManager.setMaxWebdavLogFileSize(maxWebdavLogFileSize);

        // enable logging
        int enableLogging = VKCSysParameterSerializer.retrieveIntValue("LOGGING", "EnableLogging", 1);
        // Any nonzero EnableLogging value enables logging; only 0 disables it.
        VKCLogManager.setEnableLogging(enableLogging != 0);

        String timestampFormat = VKCSysParameterSerializer.retrieveValue("LOGGING", "TimeStampFormat", "");
		VKCLogManager.setTimestampFormat(timestampFormat);

		VKCLogManager.init(
			VKCSysParameterSerializer.retrieveValue("LOGGING", "ErrorLogFile", "WEB-INF/log/vkc_error.log"),
			VKCSysParameterSerializer.retrieveValue("LOGGING", "AccessLogFile", "WEB-INF/log/vkc_access.log"),
			VKCSysParameterSerializer.retrieveValue("LOGGING", "InfoLogFile", "WEB-INF/log/vkc_info.log"),
    	    VKCSysParameterSerializer.retrieveValue("LOGGING", "WebdavAccessLogFile", "WEB-INF/log/vkc_webdav_access.log"));

		// log to the console too
		VKCLogManager.setLogToConsole(true);
	}

	/**
	 * Each step is guarded on its own, so a failure to stop the scheduler or close the datastore
	 * is logged and the later steps still run.
	 */
	public static void shutdown()
	{
		if (scheduler != null)
		{
			try
			{
				// wait for all running jobs
				scheduler.shutdown(true);
			}
			catch (SchedulerException e)
			{
				VKCLogManager.errorLog(WebShare.class, "", "Scheduler could not be shutdown properly!", e);
			}
		}

		if (archive != null)
		{
			try
			{
				// close the data store
				archive.close();
			}
			catch (DataStoreException e)
			{
				VKCLogManager.errorLog(WebShare.class, "", "Datastore could not be shutdown properly!", e);
			}
		}

		// save the search key base and the classifier's category base
		Search.saveKeyBase();
		classifier.saveCatBase();

		//logout all users by invalidating sessions (if possible)
		UserTrackingInfo[] users = getActiveUsers();
		for(int i = 0; i < users.length; i++)
		{
			UserTrackingInfo info = users[i];
			try
			{
				info.getSession().invalidate();
			}
			catch (IllegalStateException e)
			{

			}
		}

		if (server != null)
		{
			server.shutdown();
		}

		// set server (VKC) to offline
		try {
			// Marks the server as down so the availability flag matches the shutdown; a database
			// error here is only logged.
			VKC404Serializer.setServerIsDown();
		} catch (DBException ex) {
			VKCLogManager.errorLog(WebShare.class, "", "Server availability could not be shutdown properly!", ex);
		}

		// shutdown logging
		VKCLogManager.close();
	}

	/**
	 * Turns a database failure into the default value, so callers never see DBException; a missing
	 * parameter also yields the default.
	 */
	public static String getSysParameterValue(String context, String name, String defaultValue)
	{
		try
		{
			return VKCSysParameterSerializer.retrieveValue(context, name, defaultValue);
		}
		catch (DBException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Looks in three places in order: the vkc.server.defaultLoginPage property, then the LOGIN
	 * DefaultLoginPage system parameter, then LOGIN_PAGE. An empty property counts as unset, and a
	 * database error returns LOGIN_PAGE directly.
	 */
	public static String getLoginPage()
	{
		String loginPage =
			WebShare.getProperties().getProperty("vkc.server.defaultLoginPage");

		if (loginPage == null || "".equals(loginPage))
		{
			try
			{
				loginPage = VKCSysParameterSerializer.retrieveValue(
					"LOGIN", "DefaultLoginPage", WebShare.LOGIN_PAGE);
			}
			catch (DBException e)
			{
				return WebShare.LOGIN_PAGE;
			}
		}
		return loginPage;
	}

	public static String getDbPathInfo()
	{
		String connUrl = (String)WebShare.getProperties().get("vkc.db.url");
		String driverClass = (String)WebShare.getProperties().get("vkc.db.driver_class");
		String dbPathInfo = "";

		if (driverClass.equals("org.firebirdsql.jdbc.FBDriver"))
		{
			dbPathInfo = connUrl.substring(connUrl.lastIndexOf("/") + 1, connUrl.length());
		}
		else if (driverClass.equals("oracle.jdbc.driver.OracleDriver"))
		{
			dbPathInfo = connUrl.substring(connUrl.lastIndexOf("\\") + 1, connUrl.length());
		}
		else if (driverClass.equals("org.postgresql.Driver"))
		{
			dbPathInfo = connUrl.substring(connUrl.lastIndexOf("/") + 1, connUrl.length());
		}
		else
		{
			dbPathInfo = "?";
		}

		dbPathInfo += " (" + getSysParameterValue("SYSTEMINFO", "DBVersionHigh", "?") + "." +
			getSysParameterValue("SYSTEMINFO", "DBVersionLow", "?") + ")";

		return dbPathInfo;
	}

	/**
	 * Returns the context path, or an empty string for the root context.
	 */
	public static String getContextPath()
	{
		// Returns "" when StringUtils.isEmpty reports the path empty or when it trims to "/", so
		// "/vkc" comes back as is while " / " becomes "", and callers can prepend the result to
		// paths.
		return !StringUtils.isEmpty(contextPath) && !contextPath.trim().equals("/") ? contextPath : "";
	}

    public static void setContextPath(String contextPath)
    {
        WebShare.contextPath = contextPath;
    }

    public static String getApplicationCss()
    {
      return applicationCss;
    }

    public static void setApplicationCss(String applicationCss)
    {
      // The value passes through StringUtils.normalize before it is stored.
      WebShare.applicationCss = StringUtils.normalize(applicationCss);
    }
    
    /**
     * Trash counts as enabled only when TRASH EnableTrash is not "0" and the category named by
     * TrashCategoryId exists. The default "0" leaves trash off, and a database error while
     * checking existence also reports it off.
     */
    public static boolean isTrashEnabled() {
    	
    	if ("0".equals(getSysParameterValue("TRASH", "EnableTrash", "0"))) {
    		return false;
    	}
    	
    	Integer trashCategoryId = new Integer(
    		getSysParameterValue("TRASH", "TrashCategoryId", "0"));

    	try {
    		if (CategoryUtils.existsCategory(trashCategoryId, null, true)) {
        		return true;
        	} else {
        		return false;
        	}
    	} catch (DBException ex) {
    		return false;
    	}
    }
    
	/**
	 * Returns null when trash is disabled or on a database error; otherwise it returns the cached
	 * category, reloading it first when the cache is empty or its id no longer equals the
	 * configured one (cached 12, parameter now 15: category 15 is loaded).
	 */
	public static VKCCategory getTrashCategory() {
		
		try {
			if (!isTrashEnabled()) {
				return null;
			}
			Integer trashCategoryId = new Integer(
				getSysParameterValue("TRASH", "TrashCategoryId", "0"));
			
			if (trashCategory == null ||
				!trashCategory.getCategoryId().equals(trashCategoryId)) {
				trashCategory = VKCCategorySerializer.retrieveCategory(trashCategoryId);
			}
			
			return trashCategory;
		} catch (DBException ex) {
			return null;
		}
	}

	/**
	 * Looks up a permanent system parameter by context and name.
	 */
	public static VKCSysParameter getPermanentSystemParameter(String context,
	    String name)
	{
		// Builds the key the same way the map is keyed, context + "_" + name.
		return (VKCSysParameter)permanentSystemParameters.
			get(context + "_" + name);
	}

	public static void setPermanentSystemParameters(HashMap permanentSystemParameters)
	{
		WebShare.permanentSystemParameters = permanentSystemParameters;
	}

	/**
	 * Looks up by tab id, so the map must have been set through setPermanentTabViews.
	 */
	public static TabInfo getPermanentTabView(Integer id)
	{
		return (TabInfo)permanentTabViews.get(id);
	}

	/**
	 * Stores the permanent tab views keyed by their tab id, which is
	 * resolved from each tab's unique name.
	 */
	public static void setPermanentTabViews(HashMap permanentTabViews) throws DBException
	{
		// A null or empty map is stored unchanged, since there is nothing to re-key.
		if (permanentTabViews == null || permanentTabViews.isEmpty())
		{
			WebShare.permanentTabViews = permanentTabViews;
			return;
		}

		// Each tab's id comes from the database map keyed by unique name; a name missing from that
		// map gives a null id, and tabs that end up with the same id keep only the last one
		// iterated.
		HashMap tabIds = VKCTabViewSerializer.getTabIdsMappedByUniqueName();
		HashMap tabViews = new HashMap();

		for (Iterator iter = permanentTabViews.values().iterator(); iter.hasNext();)
		{
			TabInfo tab = (TabInfo)iter.next();
			// Sets the id on the TabInfo object the caller passed in, so the caller's entries see
			// the new id too.
			tab.setTabId((Integer)tabIds.get(tab.getUniqueName()));

			tabViews.put(tab.getTabId(), tab);
		}

		WebShare.permanentTabViews = tabViews;
	}
	
	/**
	 * Replaces the cache directly; the next getTrashCategory call still reloads it if its id
	 * differs from the configured TrashCategoryId.
	 */
	public static void setTrashCategory(VKCCategory category) {
		trashCategory = category;
	}
}
