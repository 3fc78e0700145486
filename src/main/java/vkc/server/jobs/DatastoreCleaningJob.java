/*
 * Runs a cleaner, loaded by reflection, against the shared archive unless the archive reports
 * backup time. Before cleaning, it sets the repeat interval of the regular cleaning trigger from
 * the cleaner's period. During backup it instead schedules a one-shot delayed trigger for this
 * same job at the backup end hour, so the job fires again then and repeats the check.
 */
package vkc.server.jobs;

import java.util.Calendar;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import vkc.misc.VKCLogManager;
import vkc.server.archive.Cleaner;
import vkc.view.WebShare;

public class DatastoreCleaningJob implements Job
{
    public static final String NAME = "DATASTORE_CLEANING";
    
    public void execute(JobExecutionContext context)
     throws JobExecutionException
    {
        JobDetail job = context.getJobDetail();
        VKCLogManager.infoLog(this, "Executing Job "+job.getFullName());
        
        try
        {
            // A new cleaner is created by class name on every run, and newInstance needs a public
            // no-argument constructor.
            Cleaner cleaner = (Cleaner) Class.forName("vkc.server.archive.VKCDBCleaner").newInstance();
            SimpleTrigger repTrigger = (SimpleTrigger) WebShare.scheduler.getTrigger("DATASTORE_CLEANING_TRIGGER", "DEFAULT");
            repTrigger.setRepeatInterval(cleaner.getCleaningPeriod());
            
            // preventing deletion during backup
            if (!WebShare.archive.isBackupTime())
            {
                cleaner.cleanDataStore(WebShare.archive);
            }
            else    // during backup
            {
                // safe the time until backup end
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                // This gives the minutes from now until the backup end hour, in milliseconds; for
                // example, backup end 4 at 02:30 gives (240 - 150) * 60 * 1000 = 5,400,000 ms,
                // ninety minutes ahead.
                int delay = ((60 * WebShare.archive.getBackupEnd()) - ((60 * currentHour + currentMinute))) * 60 * 1000;
                calendar.add(Calendar.MILLISECOND, delay); 

                // The trigger fires once at the computed time, with no end time, repeat count 0
                // and interval 0.
                SimpleTrigger delayedTrigger = new SimpleTrigger("DATASTORE_CLEANING_DELAYED_TRIGGER", "DEFAULT", calendar.getTime(), null, 0, 0L);
                delayedTrigger.setJobGroup(Scheduler.DEFAULT_GROUP);
                delayedTrigger.setJobName(NAME);

                // A trigger with this name may remain from an earlier delay, and Quartz rejects
                // scheduling a second trigger under the same name, so an existing one is replaced
                // instead.
                Trigger trigger = WebShare.scheduler.getTrigger("DATASTORE_CLEANING_DELAYED_TRIGGER", Scheduler.DEFAULT_GROUP);
                if (trigger != null)
                {
                    WebShare.scheduler.rescheduleJob(delayedTrigger.getName(), delayedTrigger.getGroup(), delayedTrigger);
                }
                else
                {
                    WebShare.scheduler.scheduleJob(delayedTrigger);
                }

                // iff user do backup or restore -> delay deletion!
                VKCLogManager.infoLog(this, "Cleaning delayed until "+delayedTrigger.getNextFireTime()+", it's backup time!");
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and swallowed, so Quartz sees the run as ending normally.
            VKCLogManager.errorLog(this, "", "Error occured while executing "+job.getFullName(), e);
        }
    }
}
