/*
 * A Quartz job that asks the JVM to run garbage collection each time it fires, which the JVM
 * treats only as a hint.
 */
package vkc.server.jobs;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GarbageCollectionJob implements Job
{
    public static final String NAME = "GARBAGE_COLLECTION";
    
    public void execute(JobExecutionContext ctx)
     throws JobExecutionException
    {
        Runtime.getRuntime().gc();
    }
}
