package vkc.misc;

import java.util.Properties;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;

/**
 * Velocity is initialised once per JVM, by whichever TemplateParser comes
 * first: the mail templates of the webapp (file loader, e.g. NewUserAction)
 * and the workflow mail templates (class path, WorkflowUtils) must both load.
 */
public class TemplateParserTest extends TestCase {

	public void testWebappAndWorkflowMailTemplatesLoadTogether() throws Exception {
		TestWebapp.start();
		VKCUser user = Fixtures.newUser("new");

		// This parser comes first and so initialises Velocity for the whole JVM; the class-path
		// parser made after it must still find its own template.
		TemplateParser mail = TemplateParser.getTemplateParser();
		mail.setContextData("newuser", user);
		mail.setContextData("password", "pw-1");
		String text = mail.createString("templates/default/velocitytemplates/mail/newuser_notification.html");
		// Both the user name and the password must have been put into the text; a page without
		// them fails.
		assertTrue(text, text != null && text.indexOf(user.getUser()) >= 0 && text.indexOf("pw-1") >= 0);

		// as WorkflowUtils.sendMail asks for its parser
		Properties props = new Properties();
		props.setProperty("resource.loader", "classpath");
		props.setProperty("classpath.resource.loader.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		TemplateParser workflow = TemplateParser.getTemplateParser(props);
		workflow.setContextData("workitem", "review-item");
		text = workflow.createString("vkc/workflow/mail/new_workitem_de.plain");
		assertTrue(text, text != null && text.indexOf("review-item") >= 0);
	}
}
