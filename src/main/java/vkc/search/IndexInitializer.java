/*
 * Starts the search and classification indexes in the background through a one-shot Quartz job.
 * initializeIndex records the rebuild flag, puts a new NNClassifier into WebShare.classifier and
 * schedules the job to fire about half a second later. When it fires, execute opens the search
 * index, then the classification index, then starts the three mail workers. Both index directories
 * come from system parameters, falling back to paths under the web application directory.
 */
package vkc.search;

import java.io.File;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Main class for index startup job.
 *
 */
public final class IndexInitializer implements Job {

   /**
    * Static because Quartz builds the job instance itself, so the flag reaches execute only
    * through this field; it is set before the job is scheduled.
    */
   static boolean rebuildIndex = false;

   public static void initializeIndex(boolean create)
   {
      rebuildIndex = create;

      // Created here so that initClassification has an object to call init on when the job runs.
      WebShare.classifier = new NNClassifier();

      try {
         JobDetail initializationJob = new JobDetail ("INDEX_INITIALIZATION", "DEFAULT", IndexInitializer.class);

         // Starts 500 ms from now, has no end time, repeats 0 times with a 0 interval, so it fires
         // exactly once.
         SimpleTrigger initializationTrigger = new SimpleTrigger(
            initializationJob.getName() + "_TRIGGER", "DEFAULT", new Date(System.currentTimeMillis() + 500), null, 0, 0L);

         WebShare.scheduler.scheduleJob(initializationJob, initializationTrigger);
      }
      catch (SchedulerException e) {
         VKCLogManager.errorLog("vkc.search.IndexInitializer", "1",
                                "Can't schedule initialization job!", e);
      }
   }

   public static void initSearch(boolean create)
      throws Exception
   {
      String searchIndexDir = VKCSysParameterSerializer.retrieveValue("SYSTEMPATHS", "SearchIndexDir", "WEB-INF/searchindex");

      // A leading '/' or '\\', or ':' as the second character, counts as absolute: "C:\\idx" is
      // used as is, while "WEB-INF/searchindex" is resolved under the web application directory. A
      // value must have at least two characters unless it starts with a slash, or charAt(1)
      // throws.
      if (searchIndexDir.charAt(0) == '/' || searchIndexDir.charAt(1) == ':' || searchIndexDir.charAt(0) == '\\') {
         // absolute path
         searchIndexDir = new File(searchIndexDir).getPath();
      } else {
         // relative path
         searchIndexDir = (new File (WebShare.getWebApplicationDir(), searchIndexDir)).getPath();
      }

      VKCLogManager.infoLog(WebShare.class.getName(), "SearchIndexDir ==> " + searchIndexDir);
      Search.init(searchIndexDir, create);
   }

   public static void initClassification(boolean create)
      throws Exception
   {
      String classifyIndexDir = VKCSysParameterSerializer.retrieveValue("SYSTEMPATHS", "ClassifyIndexDir", "WEB-INF/classifyindex");

      if(classifyIndexDir.charAt(0) == '/' || classifyIndexDir.charAt(1) == ':' || classifyIndexDir.charAt(0) == '\\') {
         // absolute path
         classifyIndexDir = new File(classifyIndexDir).getPath();
      } else  {
         // relative path
         classifyIndexDir = (new File (WebShare.getWebApplicationDir(), classifyIndexDir)).getPath();
      }

      VKCLogManager.infoLog(WebShare.class.getName(), "ClassifyIndexDir ==> " + classifyIndexDir);
      WebShare.classifier.init(classifyIndexDir, create);
   }

   public void execute (JobExecutionContext context)
          throws JobExecutionException
   {
      try {
         // If the search index fails, the classification index is not attempted; either error is
         // only logged, and the mail workers below still start.
         initSearch(rebuildIndex);
         initClassification(rebuildIndex);
      }
      catch (Exception e) {
         VKCLogManager.errorLog("vkc.search.IndexInitializer", "2",
                                "Error in index initialization job!", e);
      }

      // the mail workers search and classify: start them once the indexes are open
      WebShare.docPublishMail.start();
      WebShare.docExpireMail.start();
      WebShare.docDeleteMail.start();
   }
}
