package vkc.util;

import java.net.URL;

/**
 * HTTP/URL helpers.
 */
public final class HttpUtils {

	private HttpUtils() {}

	/**
	 * Returns the file name of the resource at url as a web copy stores it:
	 * the path of the url without the leading slash and without the query,
	 * with "index.html" appended for a directory or an empty path.
	 * E.g. "http://host/docs/a.html?x=1" gives "docs/a.html",
	 * "http://host/docs/" gives "docs/index.html", "http://host" gives "index.html".
	 *
	 * @param url the url
	 * @return the file name
	 */
	public static final String url2filename(URL url) {
		String path = url.getPath();
		if (path == null)
			path = "";
		while (path.startsWith("/"))
			path = path.substring(1);
		if (path.length() == 0 || path.endsWith("/"))
			path = path + "index.html";
		return path;
	}
}
