/*
 * A Quartz job that marks each document the serializer reports as due for publishing as published
 * now, sets its published flag and saves it.
 */
package vkc.server.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

/**
 * PublishingJob
 * Quartz job that publishes the documents which are due for publishing.
 */
public class PublishingJob implements Job {

    public static final String NAME = "PUBLISHING";

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        VKCLogManager.infoLog(this, "Start of the publishing process for documents where published date lies behind "
                + new Date(System.currentTimeMillis()));

        try {
            // The loop iterates over a copy, not over the collection the serializer returned.
            List documents = new ArrayList(VKCDocumentSerializer.getToBePublishedDocuments());
            for (int i = 0; i < documents.size(); i++) {
                VKCDocument document = (VKCDocument) documents.get(i);
                // Each document gets its own current timestamp, so documents published in one run
                // can differ by a few milliseconds.
                document.setPublished(new Date(System.currentTimeMillis()));
                document.setFlag(VKCDocument.FLAG_PUBLISHED);
                VKCDocumentSerializer.saveDocument(document, true , true);
            }

            VKCLogManager.infoLog(this, "End of the publishing process for documents where published date lies behind "
                    + new Date(System.currentTimeMillis()));
        } catch (DBException e) {
            // A DBException stops the loop, so documents saved before it stay published and the
            // rest wait for a later run; other exceptions are not caught here and reach Quartz.
            VKCLogManager.errorLog(this, "", "Exception while executing "
                    + context.getJobDetail().getName(), e);
        }
    }
}
