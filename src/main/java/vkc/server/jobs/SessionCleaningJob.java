/*
 * A Quartz job that invalidates tracked user sessions whose idle time exceeds their own maximum
 * inactive interval. It scans the array of active users first and collects the timed-out entries,
 * then invalidates them in a second pass.
 */
package vkc.server.jobs;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;

/*
 * SessionCleaningJob
 * This job removes timed out sessions from memory
 */
public class SessionCleaningJob implements Job
{
    public static final String NAME = "SESSIONS_CLEANING";
    
    /**
     * This is thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    public static final int cleaningPeriod = 30 * 60 * 1000; // 30 minutes
    
    /**
     * It is set once, when the class is initialised, not on each run.
     */
    public static final Date startTime = new Date(System.currentTimeMillis());
    
    public void execute(JobExecutionContext context)
     throws JobExecutionException
    {
        JobDetail job = context.getJobDetail();
        VKCLogManager.infoLog(this, "Executing Job "+job.getFullName());
        
        try
        {
            UserTrackingInfo[] userInfos = WebShare.getActiveUsers();
            ArrayList userInfosToRemove = new ArrayList();
            
            for (int i=0; i < userInfos.length; i++)
            {
                // getMaxInactiveInterval is in seconds and getLastAccessedTime is in milliseconds,
                // hence the factor 1000; with 1800 s, a session last accessed 1,900,000 ms ago
                // exceeds 1,800,000 ms and is removed.
                HttpSession session = userInfos[i].getSession();
                
                // a negative max inactive interval means the session never times out
                if (session.getMaxInactiveInterval() >= 0
                        && System.currentTimeMillis() - session.getLastAccessedTime() > (1000 * session.getMaxInactiveInterval()))
                {
                    userInfosToRemove.add(userInfos[i]);
                }
            }
         
            for (int i=0; i < userInfosToRemove.size(); i++)
            {
                UserTrackingInfo temp = (UserTrackingInfo) userInfosToRemove.get(i);
                temp.getSession().invalidate();
            }
        }
        catch (Exception e)
        {
            // Any exception, such as one from a session that is already invalidated, is logged and
            // ends the run, and the remaining sessions wait for the next run.
            VKCLogManager.errorLog(this, "", "Error occured while executing "+job.getFullName(), e);
        }
    }
}
