/*
 * Extends Shark's DODS event audit manager so that, after an assignment audit is stored, its new
 * assignee is notified by mail. configure must run before persist, because persist reports
 * database errors through the saved callback utilities. Mail is sent only when the WORKFLOW
 * SendMail parameter is not "0" and the audit is not an acceptance. The assignee name is looked up
 * as a user, or else as a group whose members become the recipients. Sending runs on a new thread
 * that persist does not wait for.
 */
package vkc.workflow.shark;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.eventaudit.AssignmentEventAuditPersistenceInterface;
import org.enhydra.shark.api.internal.eventaudit.EventAuditException;
import org.enhydra.shark.api.internal.working.CallbackUtilities;
import org.enhydra.shark.eventaudit.DODSEventAuditManager;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.view.WebShare;
import vkc.view.bean.GroupInfo;
import vkc.workflow.model.ProcessInstanceInfo;
import vkc.workflow.model.WorkItemInfo;
import vkc.workflow.util.SharkUtils;
import vkc.workflow.util.WorkflowUtils;

public class VKCEventAuditManager extends DODSEventAuditManager {
    
    /**
     * Set in configure and used by persist to report errors.
     */
    private CallbackUtilities cus = null;
    
    public void configure(CallbackUtilities cus) throws RootException {
        super.configure(cus);
        this.cus = cus;
        SharkUtils.initVKC(cus);
    }

    public void persist(final AssignmentEventAuditPersistenceInterface assignmentAudit, SharkTransaction t) throws EventAuditException {
        // The audit is stored before any notification work, so a later database error is reported
        // rather than undoing the store.
        super.persist(assignmentAudit, t);
        final AssignmentEventAuditPersistenceInterface ai = assignmentAudit;
        try {
            // Clearing the cache first makes each lookup read the current stored value.
            VKCSysParameterSerializer.clearCache();
            // "0" is passed as the default, so a missing parameter is treated as off, like an
            // explicit "0".
            if (VKCSysParameterSerializer.retrieveValue("WORKFLOW", "SendMail", "0").equals("0")) {
                return;
            }
        }
        catch (DBException e) {
            // A failure reading the setting is reported and mailing is skipped without throwing.
            cus.error(e.getMessage(), new RootException(e));
            return;
        }
        
        // Audits of an acceptance produce no mail.
        if (ai.getIsAccepted()) {
            return;
        }
        try {
            VKCUser user = VKCUserSerializer.retrieveUser(ai.getNewResourceUsername());
            final List users = new ArrayList();
            // No user has this name, so it is treated as a group and each member id is resolved to
            // a user.
            if (user == null) {
                GroupInfo group = VKCGroupSerializer.retrieveGroupInfo(ai.getNewResourceUsername());
                Set userIds = VKCGroupSerializer.getGroupUserIds(group.getGroupId());
                java.util.Iterator iter = userIds.iterator();
                while (iter.hasNext()) {
                    String userId = (String)iter.next();
                    users.add(VKCUserSerializer.retrieveUser(userId));
                }
            }
            else {
                users.add(user);
            }
            // The work item carries only the activity id, the activity name and a container
            // holding the process name.
            Runnable r = new Runnable() {
                public void run() {
                    WorkItemInfo workitem = new WorkItemInfo();
                    workitem.setId(ai.getActivityId());
                    workitem.setName(ai.getActivityName());
                    ProcessInstanceInfo c = new ProcessInstanceInfo();
                    c.setName(ai.getProcessName());
                    workitem.setContainer(c);
                    try {
                        WorkflowUtils.sendMail(users, workitem);
                    }
                    catch (Exception e) {
                        WebShare.getTraceLogger().logStackTrace(e);
                    }
                }
            };
            
            // A new thread is started per notified assignment.
            new Thread(r).start();

        }
        catch (DBException e1) {
            // A lookup failure is reported through the callbacks and no mail is sent.
            cus.error(e1.getMessage(), new RootException(e1));
        }
    }

 
}
