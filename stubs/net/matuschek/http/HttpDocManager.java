/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.http;

import java.net.URL;

/**
 * Receives the documents a web robot fetched and may serve documents it
 * already has, so that the robot need not fetch them again.
 */
public interface HttpDocManager {

	/**
	 * Stores or otherwise handles a fetched document.
	 */
	public void processDocument(HttpDoc doc) throws DocManagerException;

	/**
	 * Returns a known copy of the document at u, or null if the robot
	 * has to fetch it.
	 */
	public HttpDoc retrieveFromCache(URL u);
}
