/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.spider.docfilter;

import net.matuschek.http.HttpDoc;

/**
 * Changes a fetched document before the robot hands it to the document
 * manager.
 */
public interface DocumentFilter {

	/**
	 * Returns the (possibly changed) document, or null to drop it.
	 */
	public HttpDoc process(HttpDoc input);
}
