/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Document manager that stores each fetched document as a file under
 * baseDir/host/path. A directory path gets "index.html"; the query, if any,
 * stays at the end of the name ("?x=1").
 */
public class HttpDocToFile implements HttpDocManager {

	private String baseDir;
	private int minFileSize = 0;
	private boolean storeCGI = true;

	/**
	 * @param baseDir the directory under which the files are stored
	 * (not created until a file is written)
	 */
	public HttpDocToFile(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	/** Documents smaller than this many bytes are not stored. */
	public int getMinFileSize() {
		return minFileSize;
	}

	public void setMinFileSize(int minFileSize) {
		this.minFileSize = minFileSize;
	}

	/** Whether documents whose URL has a query ("?") are stored. */
	public boolean getStoreCGI() {
		return storeCGI;
	}

	public void setStoreCGI(boolean storeCGI) {
		this.storeCGI = storeCGI;
	}

	/**
	 * Returns baseDir + separator + host + separator + path, e.g.
	 * "http://host/docs/?x=1" gives baseDir/host/docs/index.html?x=1.
	 */
	protected String url2Filename(URL url) {
		String path = url.getPath();
		if (path == null)
			path = "";
		while (path.startsWith("/"))
			path = path.substring(1);
		if (path.length() == 0 || path.endsWith("/"))
			path = path + "index.html";
		String query = url.getQuery();
		if (query != null)
			path = path + "?" + query;
		return baseDir + File.separator + url.getHost() + File.separator + path;
	}

	public void processDocument(HttpDoc doc) throws DocManagerException {
		if (doc == null)
			return;
		if (!getStoreCGI() && doc.getURL().toString().indexOf('?') >= 0)
			return;
		byte[] content = doc.getContent();
		if (content.length < getMinFileSize())
			return;
		File file = new File(url2Filename(doc.getURL()));
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new DocManagerException("cannot create directory " + dir);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content);
		} catch (IOException e) {
			throw new DocManagerException(e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/** This manager keeps no cache: always returns null. */
	public HttpDoc retrieveFromCache(URL u) {
		return null;
	}
}
