package vkc.util;

import java.text.ParseException;

import junit.framework.TestCase;

/**
 * robots.txt rules as the Retriever's agents read them (user agent "Retriever").
 */
public class RobotsTXTTest extends TestCase {

	private static final String ROBOTS = "# robots.txt of a site\n"
			+ "User-agent: *\n"
			+ "Disallow: /cgi-bin/\n"
			+ "\n"
			+ "User-agent: Retriever\n"
			+ "Allow: /private/open/\n"
			+ "Disallow: /private/   # not for the retriever\n";

	/** An agent's own record decides for it; other agents follow the record for "*". */
	public void testAllowedAndDisallowedPathsPerAgent() throws Exception {
		// The comment line and the trailing "#" comment must be ignored. If the trailing text
		// stayed part of the path, /private/report.html would be allowed.
		RobotsTXT robots = RobotsTXT.parse(ROBOTS);

		// The Retriever has its own record, so the "*" record does not apply to it at all.
		assertTrue(robots.allowed("Retriever", "/index.html"));
		assertFalse(robots.allowed("Retriever", "/private/report.html"));
		// The Allow for the sub-folder wins over the broader Disallow of /private/.
		assertTrue(robots.allowed("Retriever", "/private/open/report.html"));
		// The /cgi-bin/ rule belongs only to "*".
		assertTrue(robots.allowed("Retriever", "/cgi-bin/search"));

		// Any other agent falls back to the "*" record.
		assertFalse(robots.allowed("OtherBot", "/cgi-bin/search"));
		// The /private/ rule is in the Retriever's record only.
		assertTrue(robots.allowed("OtherBot", "/private/report.html"));
	}

	/** An empty Disallow line allows every path. */
	public void testEmptyDisallowAllowsEverything() throws Exception {
		assertTrue(RobotsTXT.parse("User-agent: *\nDisallow:\n").allowed("Retriever", "/index.html"));
	}

	/** A rule before any User-agent line is an error (the agent then takes the site as having no robots.txt). */
	public void testRuleWithoutUserAgentIsRejected() throws Exception {
		try {
			RobotsTXT.parse("Disallow: /\n");
			fail("parsed a rule without a user agent");
		} catch (ParseException expected) {
		}
	}
}
