package vkc.converter.server;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import com.roeschter.jsl.ServiceStopper;

import vkc.TestWebapp;
import vkc.converter.DocConverter;
import vkc.converter.SOfficeDocConverter;
import vkc.db.common.ConverterInfo;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;

/**
 * Starts one converter server in this JVM behind the licence check, for tests and
 * tries: what ConverterServer.main does after it has read license.dat, with the
 * settings of the packaged converter.properties, pointed at the web application's
 * database (the tests': TestWebapp.start() makes it and initialises WebShare; the
 * launcher's: its vkc.properties), on free ports, with the webapp's WEB-INF as the
 * server's working folder (bin/unix, log) and a LibreOffice profile of its own there.
 * The server registers itself in table CONVERTER, so ConverterProxy in the web
 * application finds it.
 */
public class TestConverterServer {

	private static ConverterServer server = null;

	/**
	 * Starts the converter server once per JVM.
	 *
	 * @return the server, once it accepts requests
	 */
	public static synchronized ConverterServer start() throws Exception {
		// Every later call returns the first server; synchronized, so two threads cannot start two
		// servers.
		if (server != null) {
			return server;
		}
		// TestWebapp.start() comes first, since it makes the database and initialises WebShare.
		return start(TestWebapp.start(), TestWebapp.DB_URL);
	}

	/**
	 * Starts the converter server once per JVM for the web application in this folder, which
	 * runs in this JVM (WebShare is initialised), on its database.
	 *
	 * @return the server, once it accepts requests
	 */
	public static synchronized ConverterServer start(File webapp, String dbUrl) throws Exception {
		if (server != null) {
			return server;
		}
		File webInf = new File(webapp, "WEB-INF");

		// There is one Velocity per JVM, set up by whoever comes first. Set it up the way
		// the web application does (templates in the webapp folder), so that Eml2Html does
		// not set it to the working folder, and put the mail template where it then looks.
		TemplateParser.getTemplateParser();
		Files.copy(new File(webInf, "mail2htmltemplate.html").toPath(),
				new File(webapp, "mail2htmltemplate.html").toPath(), StandardCopyOption.REPLACE_EXISTING);

		Properties p = new Properties();
		InputStream in = ConverterServer.class.getResourceAsStream(ConverterServer.PROPERTIES_FILE);
		p.load(in);
		in.close();
		p.setProperty("vkc.db.url", dbUrl);
		p.setProperty("vkc.converter.port", String.valueOf(freePort()));
		p.setProperty("vkc.converter.stopport", String.valueOf(freePort()));
		// cpath and logdir are relative in the packaged properties and are resolved against
		// WEB-INF.
		p.setProperty("vkc.converter.cpath", new File(webInf, p.getProperty("vkc.converter.cpath")).getPath());
		p.setProperty("vkc.converter.logdir", new File(webInf, p.getProperty("vkc.converter.logdir")).getPath());
		String officePort = String.valueOf(freePortBelowEphemeral());
		File profile = new File(webInf, "office-profile");
		p.setProperty("vkc.converter.ooserver", "localhost:" + officePort);
		// The quick-start command's office port is replaced, so the office listens where the
		// server connects (ooserver).
		p.setProperty("vkc.converter.quickstart", p.getProperty("vkc.converter.quickstart")
				.replaceAll("port=8100", "port=" + officePort)
				+ " -env:UserInstallation=file://" + profile.getAbsolutePath());

		// LibreOffice restarts itself on the first start with a new profile, which the
		// server's connection would miss: make the profile beforehand
		Process init = new ProcessBuilder(new String[] {"soffice", "-env:UserInstallation=file://"
				+ profile.getAbsolutePath(), "--headless", "--terminate_after_init"})
				.redirectErrorStream(true).redirectOutput(new File(webInf, "log/office-init.log")).start();
		init.waitFor();

		// the office runs in a process of its own: end it with the JVM
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				SOfficeDocConverter.stopOpenOffice();
			}
		});

		// The logging set-up below has to follow the server's construction, which sets up the
		// JVM's logging for itself.
		ConverterServer s = new ConverterServer(p);
		// the server has set up the JVM's logging for itself: the webapp gets its log files back
		VKCLogManager.init(
			VKCSysParameterSerializer.retrieveValue("LOGGING", "ErrorLogFile", "WEB-INF/log/vkc_error.log"),
			VKCSysParameterSerializer.retrieveValue("LOGGING", "AccessLogFile", "WEB-INF/log/vkc_access.log"),
			VKCSysParameterSerializer.retrieveValue("LOGGING", "InfoLogFile", "WEB-INF/log/vkc_info.log"),
			VKCSysParameterSerializer.retrieveValue("LOGGING", "WebdavAccessLogFile", "WEB-INF/log/vkc_webdav_access.log"));
		System.setProperty("service.stop.port", p.getProperty("vkc.converter.stopport"));
		ServiceStopper.stop(s);
		// The server runs on its own thread; the call returns only once waitUntilUp has seen it.
		new Thread(s).start();

		waitUntilUp(Integer.parseInt(p.getProperty("vkc.converter.port")));
		// Set only after the server is up, so a failed start leaves it null and the next call
		// tries again.
		server = s;
		return server;
	}

	/*
	 * waits until the server is registered as up and its socket takes connections
	 */
	private static void waitUntilUp(int port) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// First the server must be registered in CONVERTER for HTML, then its socket must
			// accept; gives up after 60 s.
			if (ConverterInfo.getMostUnderWorkedServer(DocConverter.html) != null) {
				try {
					new Socket("localhost", port).close();
					return;
				} catch (Exception e) {
					// not listening yet
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the converter server did not come up on port " + port);
			}
			Thread.sleep(100);
		}
	}

	/*
	 * a free port below the ephemeral ones (32768 and up on Linux): SOfficeDocConverter
	 * waits for the office by connecting in a tight loop from ephemeral ports, and on
	 * an ephemeral office port such a connection may meet itself and seem to succeed
	 */
	private static int freePortBelowEphemeral() throws Exception {
		java.util.Random random = new java.util.Random();
		while (true) {
			// Ports 20000 to 31999.
			int port = 20000 + random.nextInt(12000);
			try {
				new ServerSocket(port).close();
				return port;
			} catch (java.io.IOException e) {
				// in use
			}
		}
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
