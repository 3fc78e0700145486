package vkc;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A browser for the tests: one session (cookies), following redirects, against
 * the VKC webapp that the launcher runs (once per test JVM).
 */
public class WebClient {

	private static String base = null;

	private HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	/** the last page's address after redirects */
	public String url;

	public WebClient() throws Exception {
		synchronized (WebClient.class) {
			if (base == null) {
				Server server = Launcher.start(0, TestWebapp.start());
				base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/vkc";
			}
		}
	}

	/** the address of the webapp, e.g. http://127.0.0.1:port/vkc */
	public static String base() {
		return base;
	}

	/** GET of a path below the context, returns the page */
	public String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
	}

	/** POST of name/value pairs as a form, returns the page */
	public String post(String path, String[] nameValues) throws Exception {
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8"))
				.append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	/**
	 * POST of name/value pairs and one file as multipart/form-data (a form with
	 * enctype="multipart/form-data"), returns the page; fileName null sends the
	 * file field empty, as a browser does when no file is chosen
	 */
	public String postMultipart(String path, String[] nameValues, String fileField, String fileName, byte[] content)
			throws Exception {
		String boundary = "----vkc" + System.nanoTime();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i]
					+ "\"\r\n\r\n" + nameValues[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		if (fileField != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + (fileName == null ? "" : fileName)
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(content == null ? new byte[0] : content);
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	/** logs in as the seeded administrator */
	public String loginAsAdmin() throws Exception {
		return post("/login.do", new String[] {"username", "admin", "password", "admin", "action.login", "Login"});
	}

	/**
	 * Any method (e.g. WebDAV's) with headers (name, value, ...) and a body, to a path below
	 * the context; the response as it comes, redirects not followed.
	 */
	public HttpResponse request(String method, String path, String[] headers, byte[] body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
				body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private String send(HttpRequest.Builder request) throws Exception {
		HttpResponse response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		url = response.uri().toString();
		if (response.statusCode() >= 400) {
			throw new IllegalStateException(response.statusCode() + " for " + url + ":\n" + response.body());
		}
		return (String) response.body();
	}
}
