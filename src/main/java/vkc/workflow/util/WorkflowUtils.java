/*
 * Web-layer helpers for workflow pages: logging a WorkflowException and exposing it as a Struts
 * error when its message is a "wf.error" key, collecting Struts messages in a request attribute, a
 * null-safe emptiness test, and mailing users about a new work item. sendMail builds a Velocity
 * template parser and sends one message per user through a shared MailUtils.
 */
package vkc.workflow.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.workflow.WorkflowException;
import vkc.workflow.model.WorkItemInfo;

public final class WorkflowUtils {
	/**
	 * One mailer shared by all calls; sendMail sets its user before each send, so concurrent sends
	 * share that state.
	 */
	private static MailUtils mailer = new MailUtils(null);
	
	public static final void handle(HttpServletRequest request, WorkflowException e) {
		VKCLogManager.errorLog(WorkflowUtils.class, "" , e.getMessage(), e);
		String message = e.getMessage(); 
		// Only messages starting with "wf.error" are treated as resource keys and stored under
		// "vkc.workflow.ERRORS", replacing any earlier errors; other messages are only logged.
		if(message.startsWith("wf.error")) {
			ActionErrors errors = new ActionErrors();
			errors.add("workflow.error", new ActionError(message));
			request.setAttribute("vkc.workflow.ERRORS", errors);
		}
	}
	
	public static final void addMessage(HttpServletRequest request, String messageKey) {
		addMessage(request, new ActionMessage(messageKey));
	}
	
	/**
	 * Creates the request attribute on first use so several calls within one request accumulate,
	 * grouped by each message's own key.
	 */
	public static final void addMessage(HttpServletRequest request, ActionMessage message) {
		ActionMessages messages = (ActionMessages) 
			request.getAttribute("vkc.workflow.MESSAGES");
		
		if(messages == null) {
			messages = new ActionMessages();
			request.setAttribute("vkc.workflow.MESSAGES", messages);
		}
		
		messages.add(message.getKey(), message);
	}
	
	/**
	 * Treats null the same as an empty collection.
	 */
	public static final boolean isEmpty(Collection c) {
		if(c == null || c.isEmpty()) {
			return true;
		}
		
		return false;
	}

	public static final void sendMail(List users, WorkItemInfo workitem) throws Exception {
		// An empty or null list sends nothing and skips all template and mail setup.
		if (isEmpty(users)) return;
		
		// Velocity is configured to log to logs/velocity.log and load templates from the
		// classpath.
		Properties velocityProps = new Properties();
		velocityProps.setProperty("runtime.log", "logs/velocity.log");
		velocityProps.setProperty("resource.loader", "classpath");     
		velocityProps.setProperty("classpath.resource.loader.class",   
			"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");  
		
		TemplateParser parser = TemplateParser.getTemplateParser(velocityProps);
		// Mail settings come from the "MAIL" system parameter group, each defaulting to an empty
		// string.
		String senderAddr = VKCSysParameterSerializer.retrieveValue("MAIL", "AdminEmail", "");
		String smtpServer = VKCSysParameterSerializer.retrieveValue("MAIL", "MailServer", "");
		String smtpUsername = VKCSysParameterSerializer.retrieveValue("MAIL", "MailUsername", "");
		String smtpPassword = VKCSysParameterSerializer.retrieveValue("MAIL", "MailPassword", "");
		String vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();
			
		// These values are the same for every recipient; only the name entries are overwritten per
		// user.
		parser.setContextData("workflow", workitem.getContainer().getName());
		parser.setContextData("workitem", workitem.getName());
		parser.setContextData("homepage", vkc_rootURL);
		
		Iterator iter = users.iterator();
		while (iter.hasNext()) {
			VKCUser user = (VKCUser) iter.next();
			parser.setContextData("firstname", user.getFirstname());
			parser.setContextData("lastname", user.getLastname());
			
			// The template is chosen by the user's language short name, e.g. "de" loads
			// vkc/workflow/mail/new_workitem_de.plain.
			String message = parser.createString("vkc/workflow/mail/new_workitem_" + user.getLanguage().getShortName() + ".plain");
			mailer.setUser(user);
			// An exception from any send leaves the loop, so later users in the list are not
			// mailed.
			mailer.sendSMTPMail(senderAddr, user.getEmail(), "VKC-Workflow: " + workitem.getName(), message,
								null, null, null, smtpServer, smtpUsername, smtpPassword);
		}
	}
	
}
