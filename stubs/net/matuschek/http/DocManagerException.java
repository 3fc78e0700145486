/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.http;

/**
 * Thrown by a document manager that cannot store a document.
 */
public class DocManagerException extends Exception {

	public DocManagerException(String message) {
		super(message);
	}
}
