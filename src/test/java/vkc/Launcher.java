package vkc;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import vkc.converter.server.TestConverterServer;
import vkc.view.WebShare;

/**
 * Starts the VKC webapp in embedded Jetty behind the licence check: the webapp's
 * own web.xml, with StartupServlet replaced by TestStartupServlet.
 * <p>
 * As a program it runs a copy of src/main/webapp in target/launch-webapp against
 * the database of its WEB-INF/vkc.properties, on the port of the system property
 * vkc.port (default 8080), context /vkc; with the system property vkc.converter.start=true
 * also one converter server on that database (TestConverterServer).
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		File dir = new File(TestWebapp.BASEDIR, "target/launch-webapp");
		TestWebapp.copyWebapp(dir);
		Server server = start(Integer.getInteger("vkc.port", 8080).intValue(), dir);
		if (Boolean.getBoolean("vkc.converter.start")) {
			TestConverterServer.start(dir, WebShare.getProperties().getProperty("vkc.db.url"));
		}
		server.join();
	}

	/**
	 * Starts Jetty on the port (0: any free one) with the webapp folder under /vkc.
	 */
	public static Server start(int port, File webappDir) throws Exception {
		Server server = new Server(port);
		Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
		classes.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");

		WebAppContext context = new WebAppContext(webappDir.getAbsolutePath(), "/vkc");
		context.setOverrideDescriptor(Launcher.class.getResource("override-web.xml").toExternalForm());
		context.setParentLoaderPriority(true);
		// the Struts tag libraries and the JSP engine lie on the class path, not in WEB-INF/lib
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/struts-[^/]*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		// the workflow engine stand-in and its naming service (when vkc.workflow.enabled)
		TestWorkflowEngine.start(webappDir, port == 0);
		return server;
	}
}
