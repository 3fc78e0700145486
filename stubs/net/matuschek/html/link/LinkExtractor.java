/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.html.link;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the links of an HTML page according to a LinkRuleSet. A plain
 * regular-expression scan over tags and attributes: comments and the bodies
 * of script and style elements are skipped, a base tag changes the base URL,
 * "style" attributes yield their url(...) values and the meta "content"
 * attribute yields its "url=" part. Only http and https links are returned,
 * without their fragment.
 */
public class LinkExtractor {

	private static final Pattern TAG = Pattern.compile(
			"<!--.*?-->|<([a-zA-Z][a-zA-Z0-9]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>", Pattern.DOTALL);
	private static final Pattern ATTR = Pattern.compile(
			"([^\\s=/>\"']+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?");
	private static final Pattern CSS_URL = Pattern.compile(
			"url\\(\\s*(?:\"([^\"]*)\"|'([^']*)'|([^)\\s]*))\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern REFRESH_URL = Pattern.compile(
			"url\\s*=\\s*['\"]?([^'\"\\s;]+)", Pattern.CASE_INSENSITIVE);

	/** A link found in a page: the absolute URL and the rule that found it. */
	public static class Link {
		private URL url;
		private LinkRule rule;

		Link(URL url, LinkRule rule) {
			this.url = url;
			this.rule = rule;
		}

		public URL getURL() {
			return url;
		}

		public LinkRule getRule() {
			return rule;
		}
	}

	private LinkRuleSet rules;

	public LinkExtractor(LinkRuleSet rules) {
		this.rules = rules;
	}

	/**
	 * Returns the links (List of Link) in html, resolved against pageURL.
	 */
	public List extractLinks(String html, URL pageURL) {
		List links = new ArrayList();
		List ruleList = (rules == null) ? new ArrayList() : rules.getLinkRules();
		URL base = pageURL;
		String lower = html.toLowerCase();
		Matcher m = TAG.matcher(html);
		int pos = 0;
		while (pos < html.length() && m.find(pos)) {
			pos = m.end();
			String tag = m.group(1);
			if (tag == null)
				continue; // comment
			tag = tag.toLowerCase();
			Map attributes = parseAttributes(m.group(2));

			if (tag.equals("base") && attributes.get("href") != null) {
				URL u = resolve(base, (String) attributes.get("href"));
				if (u != null)
					base = u;
			}
			for (int i = 0; i < ruleList.size(); i++) {
				LinkRule rule = (LinkRule) ruleList.get(i);
				if (!rule.matches(tag, attributes))
					continue;
				String value = (String) attributes.get(rule.getAttribute());
				List targets = linkValues(tag, rule.getAttribute(), value);
				for (int j = 0; j < targets.size(); j++) {
					URL u = resolve(base, (String) targets.get(j));
					if (u != null)
						links.add(new Link(u, rule));
				}
			}
			if (tag.equals("script") || tag.equals("style")) {
				int close = lower.indexOf("</" + tag, pos);
				pos = (close < 0) ? html.length() : close;
			}
		}
		return links;
	}

	/** Returns the attributes of a tag as lower-case name to decoded value. */
	static Map parseAttributes(String text) {
		Map attributes = new HashMap();
		if (text == null)
			return attributes;
		Matcher a = ATTR.matcher(text);
		while (a.find()) {
			String name = a.group(1).toLowerCase();
			String value = a.group(2);
			if (value == null)
				value = a.group(3);
			if (value == null)
				value = a.group(4);
			if (value == null)
				value = "";
			if (!attributes.containsKey(name))
				attributes.put(name, decodeEntities(value));
		}
		return attributes;
	}

	/** Returns the URL strings an attribute value stands for. */
	private static List linkValues(String tag, String attribute, String value) {
		List values = new ArrayList();
		if (attribute.equals("style")) {
			Matcher u = CSS_URL.matcher(value);
			while (u.find()) {
				String s = u.group(1);
				if (s == null)
					s = u.group(2);
				if (s == null)
					s = u.group(3);
				values.add(s);
			}
		} else if (tag.equals("meta") && attribute.equals("content")) {
			Matcher u = REFRESH_URL.matcher(value);
			if (u.find())
				values.add(u.group(1));
		} else {
			values.add(value);
		}
		return values;
	}

	private static String decodeEntities(String s) {
		if (s.indexOf('&') < 0)
			return s;
		s = s.replaceAll("&(amp|#38|#x26);", "&");
		s = s.replaceAll("&(quot|#34);", "\"");
		s = s.replaceAll("&(apos|#39);", "'");
		return s;
	}

	/**
	 * Resolves value against base; returns null for empty values, fragments,
	 * non-http(s) links and malformed URLs. The fragment is removed.
	 */
	private static URL resolve(URL base, String value) {
		if (value == null)
			return null;
		value = value.trim().replaceAll(" ", "%20");
		if (value.length() == 0 || value.startsWith("#"))
			return null;
		try {
			URL u = new URL(base, value);
			String protocol = u.getProtocol().toLowerCase();
			if (!protocol.equals("http") && !protocol.equals("https"))
				return null;
			if (u.getHost() == null || u.getHost().length() == 0)
				return null;
			return new URL(u.getProtocol(), u.getHost(), u.getPort(), u.getFile());
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
