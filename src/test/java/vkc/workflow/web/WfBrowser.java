package vkc.workflow.web;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import vkc.WebClient;

/**
 * A browser for the workflow pages: like vkc.WebClient (one session, redirects followed), and
 * besides multipart uploads and binary answers, which the workflow pages need.
 */
class WfBrowser {

	/**
	 * the cookie manager keeps the session cookie; NORMAL follows redirects, except from HTTPS to
	 * HTTP
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	private final String base;

	/** the last answer's address after redirects, and its content type */
	String url;
	String contentType;

	WfBrowser() throws Exception {
		new WebClient();
		base = WebClient.base();
	}

	String login(String username, String password) throws Exception {
		return post("/login.do", new String[] {"username", username, "password", password, "action.login", "Login"});
	}

	String get(String path) throws Exception {
		return new String(send(HttpRequest.newBuilder(URI.create(base + path)).GET()), "UTF-8");
	}

	byte[] bytes(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
	}

	/** a form post of name/value pairs */
	String post(String path, String[] nameValues) throws Exception {
		StringBuffer body = new StringBuffer();
		// the array holds name/value pairs; an odd length throws on the last name
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return new String(send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()))), "UTF-8");
	}

	/** a multipart post of name/value pairs and one file */
	String upload(String path, String[] nameValues, String fileField, String fileName, byte[] content)
			throws Exception {
		// a random boundary, so it is unlikely to occur in the content
		String boundary = "----wf" + UUID.randomUUID();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i]
					+ "\"\r\n\r\n" + nameValues[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// the content is written raw; only the headers and fields are UTF-8 text
		body.write(content);
		// the closing boundary ends in -- and closes the body
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return new String(send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))), "UTF-8");
	}

	private byte[] send(HttpRequest.Builder request) throws Exception {
		HttpResponse response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		// redirects are already followed, so this is the final address and no 3xx status gets here
		url = response.uri().toString();
		// empty, not null, when the answer has no content type
		contentType = (String) response.headers().firstValue("Content-Type").orElse("");
		// 400 and above throw with the body in the message; all other statuses return their body
		if (response.statusCode() >= 400) {
			throw new IllegalStateException(response.statusCode() + " for " + url + ":\n"
					+ new String((byte[]) response.body(), "UTF-8"));
		}
		return (byte[]) response.body();
	}
}
