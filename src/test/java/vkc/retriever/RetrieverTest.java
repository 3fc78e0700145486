package vkc.retriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import vkc.ToolRunner;

/**
 * The Retriever desktop program, run as its own program (RetrieverDriver through ToolRunner) on
 * an Xvfb server that the test starts, in a working folder laid out like the one the README
 * starts it in: ./lang (the webapp's language lists) and ./engines (the shipped engine
 * description, its search URL pointed at a small HTTP server on loopback).
 */
public class RetrieverTest extends TestCase {

	private Process xvfb;
	private String display;
	private File dir;

	protected void setUp() throws Exception {
		// -displayfd: Xvfb takes a free display and prints its number
		xvfb = new ProcessBuilder(new String[] {"Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24",
				"-nolisten", "tcp"}).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// With -displayfd 1, Xvfb prints the display number on standard output once it is ready. A
		// null line means it exited before that.
		String number = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
		assertNotNull("Xvfb did not start", number);
		display = ":" + number.trim();

		dir = Files.createTempDirectory("retriever").toFile();
		// vkc.basedir lets the test find the webapp when it is run from another folder. Without
		// it, the current folder is used.
		File webapp = new File(System.getProperty("vkc.basedir", "."), "src/main/webapp");
		copy(new File(webapp, "lang"), new File(dir, "lang"));
		copy(new File(webapp, "engines"), new File(dir, "engines"));
	}

	protected void tearDown() throws Exception {
		// waitFor blocks until Xvfb has really exited, so it does not outlive the test.
		xvfb.destroy();
		xvfb.waitFor();
		delete(dir);
	}

	/** Retriever.main opens its window on the X display, and the window is really painted. */
	public void testWindowOpens() throws Exception {
		// Both file names are relative and end up in dir, where runDriver reads the report back.
		Map report = runDriver(new String[] {"window", "report.txt", "window.png"});

		assertEquals("Acme Retriever", report.get("title"));
		// the last text reloadStrings sets: all texts came from the bundle
		assertEquals("Remaining links: (0)", report.get("status"));
		// the screen is black where no window is
		assertTrue("the screenshot of the window is blank",
				Double.parseDouble((String) report.get("painted")) > 0.9);
	}

	/**
	 * A search with the engine lists the documents of the engine's result page in the result
	 * tree, the closer one to the base document first, and leaves out what robots.txt forbids;
	 * the addresses keep their capitals.
	 */
	public void testSearchListsTheDocumentsFound() throws Exception {
		// The server's handler runs on the server's own thread while the test thread reads the
		// list, so the list is synchronized.
		final List requests = Collections.synchronizedList(new ArrayList());
		// Port 0 lets the system pick a free port; the backlog of 0 leaves the queue length at the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String site = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().toString();
				requests.add(path);
				String body = null;
				// The result page lists the private page first and the closer bees page last, so
				// the order the test expects cannot come from the page itself.
				if (path.startsWith("/search?"))
					body = "<html><body><h1>Results</h1>\n<ol class=\"results\">\n"
							+ "<li class=\"result\"><a href=\"" + site + "/private/bees.html\">Bees (private)</a></li>\n"
							+ "<li class=\"result\"><a href=\"" + site + "/Trains.html\">Trains</a></li>\n"
							+ "<li class=\"result\"><a href=\"" + site + "/bees.html\">Bees</a></li>\n"
							+ "</ol></body></html>";
				else if (path.equals("/robots.txt"))
					body = "User-agent: Retriever\nDisallow: /private/\n";
				else if (path.equals("/bees.html") || path.equals("/private/bees.html"))
					body = html("Bees in the garden", "Honey bees visit the flowers of the garden to collect nectar "
							+ "and pollen. The bees carry the pollen from flower to flower. In the hive the bees "
							+ "make honey from the nectar.");
				else if (path.equals("/Trains.html"))
					body = html("Trains", "Trains run on rails from city to city. The railway carries passengers "
							+ "and freight. A locomotive pulls the wagons past the flowers beside the tracks.");
				// An unknown path gets a 404 with length -1, which means the response has no body;
				// the empty array writes nothing.
				byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
				OutputStream os = exchange.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.start();
		try {
			// the engine description's search URL, pointed at this server
			File engine = new File(dir, "engines/local.dat");
			String definition = new String(Files.readAllBytes(engine.toPath()), "UTF-8");
			// (?m) makes ^ match at every line start, so only the scheme and host of the SEARCH
			// line are replaced, and its path and query stay as shipped.
			definition = definition.replaceFirst("(?m)^SEARCH=http://[^/]*", "SEARCH=" + site);
			Files.write(engine.toPath(), definition.getBytes("UTF-8"));
			File base = new File(dir, "base.html");
			write(base, html("Honey bees", "Honey bees collect nectar and pollen from the flowers. The bees "
					+ "pollinate the flowers and the fruit trees. A colony of bees lives in a hive and makes "
					+ "honey from the nectar."));

			runDriver(new String[] {"search", "found.txt", base.getPath(), "honey bees"});

			List found = lines(new File(dir, "found.txt"));
			// The space in the terms has to arrive encoded as '+', with the first result page
			// requested as start=0.
			assertTrue(requests.toString(), requests.contains("/search?q=honey+bees&start=0"));
			// Two lines, not three: the page under /private/ must be left out.
			assertEquals(found.toString(), 2, found.size());
			assertTrue(found.toString(), ((String) found.get(0)).startsWith(site + "/bees.html "));
			assertTrue(found.toString(), ((String) found.get(1)).startsWith(site + "/Trains.html "));
			assertFalse(requests.toString(), requests.contains("/private/bees.html"));
		} finally {
			server.stop(0);
		}
	}

	/** Runs RetrieverDriver on the Xvfb display in the working folder; returns its report. */
	private Map runDriver(String[] args) throws Exception {
		// The driver's AWT opens its window on this test's Xvfb through DISPLAY.
		Map env = new HashMap();
		env.put("DISPLAY", display);
		int exit = ToolRunner.run("vkc.retriever.RetrieverDriver", args, dir, env);
		// The report is read before the exit code is checked, so a "failed:" line written by the
		// driver shows up in the assertion message.
		List lines = lines(new File(dir, args[1]));
		assertEquals(lines.toString(), 0, exit);
		Map report = new HashMap();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int eq = line.indexOf('=');
			// Lines without '=' or with an empty key are skipped. The split is at the first '=',
			// so values may themselves contain '='.
			if (eq > 0)
				report.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return report;
	}

	private static String html(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
				+ "</p></body></html>";
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		File[] files = from.listFiles();
		for (int i = 0; i < files.length; i++)
			Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath());
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file, which ends the recursion. Children go first
		// because File.delete does not remove a folder that is not empty.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	private static void write(File file, String text) throws IOException {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	private static List lines(File file) throws IOException {
		List lines = new ArrayList();
		// A missing file gives an empty list, so a driver that died before writing leaves an empty
		// report instead of throwing here.
		if (!file.exists())
			return lines;
		BufferedReader r = new BufferedReader(new FileReader(file));
		String line;
		while ((line = r.readLine()) != null)
			lines.add(line);
		r.close();
		return lines;
	}
}
