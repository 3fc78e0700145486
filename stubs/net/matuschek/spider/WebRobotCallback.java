/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.spider;

/**
 * Told by a web robot about its progress.
 */
public interface WebRobotCallback {

	/** A document was retrieved (before it is filtered and stored). */
	public void webRobotRetrievedDoc(String url, int size);

	/** The number of URLs waiting in the queue changed. */
	public void webRobotUpdateQueueStatus(int length);

	/** The robot starts (true) or stops (false) its pause between fetches. */
	public void webRobotSleeping(boolean sleeping);

	/** The robot has finished. */
	public void webRobotDone();
}
