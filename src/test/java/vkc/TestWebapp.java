package vkc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.stream.Stream;

import vkc.view.WebShare;

/**
 * Starts VKC for tests and tries, behind the licence check: a fresh database
 * from the schema script, a copy of src/main/webapp whose vkc.properties points
 * at it, and then what StartupServlet does after it has read the licence file.
 */
public class TestWebapp {

	public static final String DB_URL = System.getProperty("vkc.test.db.url",
			"jdbc:postgresql://127.0.0.1:5432/vkc_test?stringtype=unspecified");

	/** the project folder (surefire runs in target/) */
	public static final File BASEDIR = new File(System.getProperty("vkc.basedir", "."));

	private static File webappDir = null;

	/**
	 * Prepares the database and the webapp folder and initialises WebShare once per JVM.
	 *
	 * @return the webapp folder
	 */
	public static synchronized File start() throws Exception {
		if (webappDir == null) {
			start(prepare());
		}
		return webappDir;
	}

	/**
	 * Initialises WebShare on a prepared webapp folder, as it stands, and waits for the
	 * index initialization job.
	 */
	public static synchronized void start(File dir) throws Exception {
		startBehindLicence(dir.getAbsolutePath(), "/vkc");
		// the search and classification indexes open in a job scheduled by WebShare.init
		long end = System.currentTimeMillis() + 60000;
		while (WebShare.scheduler.getJobDetail("INDEX_INITIALIZATION", "DEFAULT") != null) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the index initialization job did not end");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * The steps of StartupServlet.init that follow the licence read, with the empty
	 * parameter and tab maps of a full licence.
	 */
	public static synchronized void startBehindLicence(String realPath, String contextPath) throws Exception {
		if (webappDir != null) {
			return;
		}
		webappDir = new File(realPath);
		WebShare.setContextPath(contextPath);
		WebShare.setPermanentSystemParameters(new HashMap());
		WebShare.setPermanentTabViews(new HashMap());
		WebShare.init(realPath);
	}

	/**
	 * Creates the database anew and copies the webapp to target/test-webapp.
	 *
	 * @return the webapp folder
	 */
	public static File prepare() throws Exception {
		createDatabase();
		Path target = new File(System.getProperty("vkc.test.webapp",
				new File(BASEDIR, "target/test-webapp").getPath())).toPath();
		deleteTree(target.toFile());
		copyWebapp(target.toFile());

		Properties p = new Properties();
		File settings = target.resolve("WEB-INF/vkc.properties").toFile();
		FileInputStream in = new FileInputStream(settings);
		p.load(in);
		in.close();
		p.setProperty("vkc.db.url", DB_URL);
		ServerSocket free = new ServerSocket(0);
		p.setProperty("vkc.server.port", String.valueOf(free.getLocalPort()));
		free.close();
		FileOutputStream out = new FileOutputStream(settings);
		p.store(out, "test settings");
		out.close();
		return target.toFile();
	}

	private static void createDatabase() throws Exception {
		int slash = DB_URL.lastIndexOf('/');
		int query = DB_URL.indexOf('?', slash);
		String name = DB_URL.substring(slash + 1, query < 0 ? DB_URL.length() : query);
		String adminUrl = DB_URL.substring(0, slash + 1) + "postgres" + (query < 0 ? "" : DB_URL.substring(query));

		Connection conn = DriverManager.getConnection(adminUrl, "postgres", "");
		Statement st = conn.createStatement();
		st.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
		st.execute("CREATE DATABASE " + name);
		conn.close();

		File script = new File(BASEDIR, "db/dbschema/scripts/postgres/vkc_db_postgres_setup.sql");
		conn = DriverManager.getConnection(DB_URL, "postgres", "");
		st = conn.createStatement();
		st.execute(new String(Files.readAllBytes(script.toPath()), "UTF-8"));
		conn.close();
	}

	/**
	 * Copies src/main/webapp into the given folder, over what is there.
	 */
	public static void copyWebapp(File dir) throws Exception {
		Path source = new File(BASEDIR, "src/main/webapp").toPath();
		Path target = dir.toPath();
		Stream paths = Files.walk(source);
		for (Iterator it = paths.iterator(); it.hasNext();) {
			Path path = (Path) it.next();
			Path copy = target.resolve(source.relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(copy);
			} else {
				Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		paths.close();
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}
}
