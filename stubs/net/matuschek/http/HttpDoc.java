/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.http;

import java.net.URL;

/**
 * A document fetched over HTTP: its URL (after redirects), status code,
 * content type and content bytes.
 */
public class HttpDoc {

	private URL url;
	private int httpCode;
	private String contentType;
	private byte[] content;

	public HttpDoc(URL url, int httpCode, String contentType, byte[] content) {
		this.url = url;
		this.httpCode = httpCode;
		this.contentType = contentType;
		this.content = (content == null) ? new byte[0] : content;
	}

	public URL getURL() {
		return url;
	}

	public int getHttpCode() {
		return httpCode;
	}

	/** Returns the Content-Type header value (may be null). */
	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}

	/** Replaces the content, e.g. by a document filter. */
	public void setContent(byte[] content) {
		this.content = (content == null) ? new byte[0] : content;
	}

	/** Returns true if the content type says HTML or XHTML. */
	public boolean isHTML() {
		if (contentType == null)
			return false;
		String type = contentType.toLowerCase();
		return type.startsWith("text/html") || type.startsWith("application/xhtml+xml");
	}
}
