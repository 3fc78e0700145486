package vkc.util.webcopy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import junit.framework.TestCase;

/**
 * WebCopy (NewDocumentForm's "copy a web site") fetches a page with what it embeds
 * and stores them in a zip: a two-page site on loopback, the second page a frame
 * of the first (frames are fetched beyond WebCopy's depth 0, links are not).
 */
public class WebCopyTest extends TestCase {

	/**
	 * Both frames name the same page, once relative and once absolute with a fragment. It must be
	 * fetched and stored only once. The link in noframes must not be fetched.
	 */
	private static final String INDEX = "<html><head><title>Start</title></head>"
			+ "<frameset rows=\"50%,50%\"><frame src=\"content/page2.html\">"
			+ "<frame src=\"/site/content/page2.html#top\"></frameset>"
			+ "<noframes><a href=\"elsewhere.html\">not fetched</a></noframes></html>";
	private static final String PAGE2 = "<html><body><h1>Second page</h1></body></html>";

	public void testTwoPageSiteIsStoredInTheZip() throws Exception {
		// Filled by the server's handler threads, so access is synchronized.
		final Map requests = new HashMap();
		// Port 0 takes a free ephemeral port on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/site/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				synchronized (requests) {
					requests.put(path, path);
				}
				String page = path.equals("/site/index.html") ? INDEX
						: path.equals("/site/content/page2.html") ? PAGE2 : null;
				// Unknown paths get a 404, so a wrongly resolved URL shows up as a missing or
				// wrong zip entry.
				byte[] body = (page == null ? "not found" : page).getBytes("ISO-8859-1");
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				// The body length is known, so the response is sent with a fixed Content-Length.
				exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		WebCopyResult result;
		try {
			result = WebCopy.tmpStoreAsZipFile("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/site/index.html");
		} finally {
			// The server is stopped even when the copy throws, so the port is not left open.
			server.stop(0);
		}

		// Two files: the index and the single stored copy of page2.
		assertEquals(2, result.getFileCount());
		// Zip entry names follow the URL path without host and port.
		assertEquals("site/index.html", result.getRootFilename());
		assertFalse("a link beyond depth 0 was followed", requests.containsKey("/site/elsewhere.html"));

		ZipFile zip = new ZipFile(result.getZippedFile());
		try {
			assertEquals(2, zip.size());
			String index = entry(zip, "site/index.html");
			String page2 = entry(zip, "site/content/page2.html");
			assertEquals(PAGE2, page2);
			// the frames point into the zip, the link that was not fetched to the site
			assertTrue(index, index.indexOf("<frame src=\"content/page2.html\">") >= 0);
			// The absolute frame URL is rewritten relative to the index inside the zip, and its
			// fragment is kept.
			assertTrue(index, index.indexOf("<frame src=\"content/page2.html#top\">") >= 0);
			// A link that was not fetched is made absolute, so it still reaches the site.
			assertTrue(index, index.indexOf("<a href=\"http://127.0.0.1:" + server.getAddress().getPort()
					+ "/site/elsewhere.html\">") >= 0);
		} finally {
			zip.close();
			result.getZippedFile().delete();
		}
	}

	/**
	 * Reads a whole entry in 4096-byte chunks. It decodes as ISO-8859-1, the same charset the
	 * server encoded with, so the text compares equal to INDEX and PAGE2.
	 */
	private static String entry(ZipFile zip, String name) throws Exception {
		ZipEntry entry = zip.getEntry(name);
		assertNotNull(name + " is not in the zip", entry);
		InputStream in = zip.getInputStream(entry);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("ISO-8859-1");
	}
}
