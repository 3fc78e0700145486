package vkc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Properties;

import org.enhydra.shark.standin.SharkCorbaServer;
import org.enhydra.shark.standin.SharkEngine;

import vkc.view.WebShare;

/**
 * Starts the Shark engine stand-in (stubs/org/enhydra/shark/standin) for the launcher and the
 * tests, when the webapp's WEB-INF/vkc.properties has vkc.workflow.enabled=true: the engine with
 * the settings of WEB-INF/Shark.conf (its plug-ins, vkc.workflow.shark.*), and the CORBA naming
 * service at vkc.workflow.host:port, where CORBAWorkflowService finds the engine under the name
 * vkc.workflow.engine. Once per JVM, after VKC has started (the plug-ins use its database).
 * When the engine cannot start (e.g. a build without vkc.workflow), VKC runs on without it.
 */
public class TestWorkflowEngine {

	private static SharkCorbaServer server = null;

	/**
	 * @param anyPort the naming service takes a free port (tests, like Jetty's port 0), which is
	 *        written into VKC's settings
	 */
	public static synchronized void start(File webappDir, boolean anyPort) throws Exception {
		if (server != null) {
			return;
		}
		File settingsFile = new File(webappDir, "WEB-INF/vkc.properties");
		Properties vkc = load(settingsFile);
		if (!"true".equalsIgnoreCase(vkc.getProperty("vkc.workflow.enabled", "false").trim())) {
			return;
		}
		String host = vkc.getProperty("vkc.workflow.host", "localhost").trim();
		int port = Integer.parseInt(vkc.getProperty("vkc.workflow.port", "10123").trim());
		if (anyPort) {
			ServerSocket free = new ServerSocket(0);
			port = free.getLocalPort();
			free.close();
			vkc.setProperty("vkc.workflow.port", String.valueOf(port));
			OutputStream out = new FileOutputStream(settingsFile);
			vkc.store(out, "test settings");
			out.close();
			WebShare.getProperties().setProperty("vkc.workflow.port", String.valueOf(port));
		}
		Properties shark = load(new File(webappDir, "WEB-INF/Shark.conf"));
		for (Iterator it = vkc.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("vkc.db.")) {
				shark.setProperty(key, vkc.getProperty(key));
			}
		}
		shark.setProperty("enginename", vkc.getProperty("vkc.workflow.engine", "Shark").trim());
		try {
			server = SharkCorbaServer.start(new SharkEngine(shark), host, port);
		} catch (Exception e) {
			// VKC runs on without the engine; its workflow pages then find none
			System.err.println("The workflow engine stand-in did not start: " + e);
		} catch (LinkageError e) {
			System.err.println("The workflow engine stand-in did not start: " + e);
		}
	}

	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
