/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.spider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.matuschek.html.link.LinkExtractor;
import net.matuschek.html.link.LinkRuleSet;
import net.matuschek.http.DocManagerException;
import net.matuschek.http.HttpDoc;
import net.matuschek.http.HttpDocManager;
import net.matuschek.spider.docfilter.FilterChain;

/**
 * A simple web robot. Starting at the start URL it fetches documents over
 * HTTP, finds the links of HTML pages with the link rule set and follows
 * those on the start host, breadth first, up to the maximum depth (the start
 * page has depth 0). Links whose rule has fetchAlways set (images,
 * stylesheets, frames, scripts) are followed beyond the maximum depth too.
 * Each document is reported to the callback, passed through the filters and
 * handed to the document manager. Only documents answered with 200 are kept.
 */
public class WebRobot implements Runnable {

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	private URL startURL;
	private int maxDepth = 0;
	private int sleepTime = 0;
	private LinkRuleSet linkRuleSet;
	private FilterChain filters;
	private HttpDocManager docManager;
	private WebRobotCallback callback;
	private String agentName = "VKC WebCopy (JoBo stand-in)";

	/** A URL waiting to be fetched and its depth. */
	private static class Task {
		URL url;
		int depth;

		Task(URL url, int depth) {
			this.url = url;
			this.depth = depth;
		}
	}

	public void setStartURL(URL startURL) {
		this.startURL = startURL;
	}

	public URL getStartURL() {
		return startURL;
	}

	/** Sets how many links deep the robot goes; a negative value means no limit. */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	/** Sets the pause between two fetches in seconds. */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setLinkRuleSet(LinkRuleSet linkRuleSet) {
		this.linkRuleSet = linkRuleSet;
	}

	public void setFilters(FilterChain filters) {
		this.filters = filters;
	}

	public void setDocManager(HttpDocManager docManager) {
		this.docManager = docManager;
	}

	public void setWebRobotCallback(WebRobotCallback callback) {
		this.callback = callback;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	/**
	 * Fetches the documents. Returns when all are done; webRobotDone is
	 * always called at the end.
	 */
	public void run() {
		try {
			if (startURL != null)
				walk();
		} finally {
			if (callback != null)
				callback.webRobotDone();
		}
	}

	private void walk() {
		LinkExtractor extractor = new LinkExtractor(linkRuleSet);
		LinkedList queue = new LinkedList();
		Set queued = new HashSet();
		Set done = new HashSet();
		Set hosts = new HashSet();
		hosts.add(startURL.getHost().toLowerCase());

		URL start = withoutFragment(startURL);
		queue.add(new Task(start, 0));
		queued.add(start.toExternalForm());
		boolean fetchedBefore = false;

		while (!queue.isEmpty()) {
			Task task = (Task) queue.removeFirst();
			if (callback != null)
				callback.webRobotUpdateQueueStatus(queue.size());

			HttpDoc doc = (docManager == null) ? null : docManager.retrieveFromCache(task.url);
			if (doc == null) {
				if (fetchedBefore)
					pause();
				fetchedBefore = true;
				doc = fetch(task.url);
			}
			if (doc == null)
				continue;

			// the document may come from another URL after a redirect
			URL docURL = withoutFragment(doc.getURL());
			String host = docURL.getHost().toLowerCase();
			if (task.depth == 0)
				hosts.add(host);
			else if (!hosts.contains(host))
				continue;
			if (!done.add(docURL.toExternalForm()))
				continue;
			queued.add(docURL.toExternalForm());

			if (callback != null)
				callback.webRobotRetrievedDoc(docURL.toExternalForm(), doc.getContent().length);

			if (doc.isHTML()) {
				List links = extractor.extractLinks(latin1(doc.getContent()), docURL);
				for (int i = 0; i < links.size(); i++) {
					LinkExtractor.Link link = (LinkExtractor.Link) links.get(i);
					URL u = link.getURL();
					int depth = task.depth + 1;
					if (!hosts.contains(u.getHost().toLowerCase()))
						continue;
					if (maxDepth >= 0 && depth > maxDepth && !link.getRule().isFetchAlways())
						continue;
					if (queued.add(u.toExternalForm()))
						queue.add(new Task(u, depth));
				}
				if (callback != null)
					callback.webRobotUpdateQueueStatus(queue.size());
			}

			if (filters != null)
				doc = filters.process(doc);
			if (doc != null && docManager != null) {
				try {
					docManager.processDocument(doc);
				} catch (DocManagerException e) {
					System.err.println("WebRobot: cannot store " + docURL + ": " + e.getMessage());
				}
			}
		}
	}

	/** Fetches url; returns null (and logs) unless the answer is 200. */
	private HttpDoc fetch(URL url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URLConnection c = url.openConnection();
			if (!(c instanceof HttpURLConnection))
				return null;
			conn = (HttpURLConnection) c;
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("User-Agent", agentName);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				System.err.println("WebRobot: " + url + " answered " + code);
				return null;
			}
			String type = conn.getContentType();
			if (type == null)
				type = URLConnection.guessContentTypeFromName(conn.getURL().getPath());
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return new HttpDoc(conn.getURL(), code, type, out.toByteArray());
		} catch (IOException e) {
			System.err.println("WebRobot: cannot fetch " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	private void pause() {
		if (sleepTime <= 0)
			return;
		if (callback != null)
			callback.webRobotSleeping(true);
		try {
			Thread.sleep(sleepTime * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (callback != null)
				callback.webRobotSleeping(false);
		}
	}

	private static URL withoutFragment(URL u) {
		if (u.getRef() == null)
			return u;
		try {
			return new URL(u.getProtocol(), u.getHost(), u.getPort(), u.getFile());
		} catch (MalformedURLException e) {
			return u;
		}
	}

	/** Decodes bytes one to one, so that every byte survives. */
	private static String latin1(byte[] content) {
		try {
			return new String(content, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(content);
		}
	}
}
