/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.html.link;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Says which attribute of which HTML tag holds a link, e.g. a/href or
 * img/src. If fetchAlways is set, the linked resource belongs to the page
 * (image, stylesheet, frame, script) and is fetched even when it lies beyond
 * the robot's maximum depth. An optional condition like
 * "rel='stylesheet', type='text/css'" names attribute values the tag must
 * have (all of them, compared ignoring case).
 */
public class LinkRule {

	private static final Pattern CONDITION =
			Pattern.compile("([\\w:-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");

	private String tag;
	private String attribute;
	private boolean fetchAlways;
	private String condition;
	/** pairs of String[] {name, value} parsed from the condition */
	private List conditions = new ArrayList();

	public LinkRule(String tag, String attribute, boolean fetchAlways) {
		this(tag, attribute, fetchAlways, null);
	}

	public LinkRule(String tag, String attribute, boolean fetchAlways, String condition) {
		this.tag = tag.toLowerCase();
		this.attribute = attribute.toLowerCase();
		this.fetchAlways = fetchAlways;
		this.condition = condition;
		if (condition != null) {
			Matcher m = CONDITION.matcher(condition);
			while (m.find()) {
				String value = (m.group(2) != null) ? m.group(2) : m.group(3);
				conditions.add(new String[] { m.group(1).toLowerCase(), value.trim() });
			}
		}
	}

	public String getTag() {
		return tag;
	}

	public String getAttribute() {
		return attribute;
	}

	public boolean isFetchAlways() {
		return fetchAlways;
	}

	public String getCondition() {
		return condition;
	}

	/**
	 * Returns true if this rule applies to a tag with the given name and
	 * attributes (a map of lower-case attribute names to values).
	 */
	public boolean matches(String tagName, Map attributes) {
		if (!tag.equalsIgnoreCase(tagName) || !attributes.containsKey(attribute))
			return false;
		for (int i = 0; i < conditions.size(); i++) {
			String[] c = (String[]) conditions.get(i);
			String value = (String) attributes.get(c[0]);
			if (value == null || !value.trim().equalsIgnoreCase(c[1]))
				return false;
		}
		return true;
	}
}
