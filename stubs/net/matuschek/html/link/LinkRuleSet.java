/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.html.link;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of link rules a web robot uses to find links in HTML pages.
 */
public class LinkRuleSet {

	private List rules = new ArrayList();

	public void addLinkRule(LinkRule rule) {
		rules.add(rule);
	}

	/** Returns the rules in the order they were added. */
	public List getLinkRules() {
		return new ArrayList(rules);
	}
}
