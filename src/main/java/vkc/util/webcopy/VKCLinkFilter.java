package vkc.util.webcopy;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.matuschek.http.HttpDoc;
import net.matuschek.spider.docfilter.DocumentFilter;

import vkc.util.HttpUtils;

/**
 * Document filter of the web copy: rewrites the links of a fetched HTML page
 * so that the zipped copy works offline.
 * <p>
 * Links to what WebCopy fetches together with the page (its "fetch always"
 * rules: images, image buttons, stylesheets, frames, iframes, applets, meta
 * refresh, td/body style url(...), tr background, scripts) that point to the
 * page's host become relative paths to their zip entries, named as
 * HttpDocToZipFile names them (see HttpUtils.url2filename). Such links to
 * other hosts become absolute URLs. Anchor and area links, which WebCopy does
 * not follow (max depth 0), become absolute URLs too, so that they still lead
 * to the web site; links within the page itself become relative. A base tag
 * is removed since the links are no longer relative to it.
 * Documents other than HTML pages pass unchanged.
 */
public class VKCLinkFilter implements DocumentFilter {

	/**
	 * tag, attribute and attribute conditions (name, value, ...) of the
	 * resources fetched with the page, as in WebCopy's link rules.
	 */
	private static final String[][] EMBEDDED = {
		{ "img", "src" },
		{ "input", "src", "type", "image" },
		{ "link", "href", "rel", "stylesheet", "type", "text/css" },
		{ "frame", "src" },
		{ "iframe", "src" },
		{ "applet", "code" },
		{ "meta", "content", "http-equiv", "refresh" },
		{ "td", "style" },
		{ "body", "style" },
		{ "tr", "background" },
		{ "script", "src" }
	};

	/** tag and attribute of the links to other pages. */
	private static final String[][] ANCHORS = {
		{ "a", "href" },
		{ "area", "href" }
	};

	private static final Pattern TAG = Pattern.compile(
			"<!--.*?-->|<([a-zA-Z][a-zA-Z0-9]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>", Pattern.DOTALL);
	private static final Pattern ATTR = Pattern.compile(
			"([^\\s=/>\"']+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?");
	private static final Pattern CSS_URL = Pattern.compile(
			"url\\(\\s*(?:\"([^\"]*)\"|'([^']*)'|([^)\\s]*))\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern REFRESH_URL = Pattern.compile(
			"url\\s*=\\s*['\"]?([^'\"\\s;]+)", Pattern.CASE_INSENSITIVE);

	/** An attribute of a tag: lower-case name, raw value and its position in the page. */
	private static class Attribute {
		String name;
		String value;
		int start;
		int end;
	}

	/** A piece of the page to be replaced. */
	private static class Edit {
		int start;
		int end;
		String text;

		Edit(int start, int end, String text) {
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}

	public HttpDoc process(HttpDoc doc) {
		if (doc == null || !doc.isHTML())
			return doc;
		String html = latin1(doc.getContent());
		List edits = rewrite(html, doc.getURL());
		if (edits.isEmpty())
			return doc;

		StringBuffer out = new StringBuffer(html.length() + 256);
		int pos = 0;
		for (int i = 0; i < edits.size(); i++) {
			Edit e = (Edit) edits.get(i);
			out.append(html.substring(pos, e.start)).append(e.text);
			pos = e.end;
		}
		out.append(html.substring(pos));
		try {
			doc.setContent(out.toString().getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			doc.setContent(out.toString().getBytes());
		}
		return doc;
	}

	/** Returns the edits (in page order) that rewrite the links of html. */
	private List rewrite(String html, URL pageURL) {
		List edits = new ArrayList();
		String pageEntry = HttpUtils.url2filename(pageURL);
		URL base = pageURL;
		String lower = html.toLowerCase();
		Matcher m = TAG.matcher(html);
		int pos = 0;
		while (pos < html.length() && m.find(pos)) {
			pos = m.end();
			if (m.group(1) == null)
				continue; // comment
			String tag = m.group(1).toLowerCase();
			List attributes = attributes(m.group(2), m.start(2));

			if (tag.equals("base")) {
				Attribute href = find(attributes, "href");
				if (href != null) {
					URL u = resolve(base, decode(href.value));
					if (u != null)
						base = u;
				}
				edits.add(new Edit(m.start(), m.end(), ""));
				continue;
			}
			for (int i = 0; i < EMBEDDED.length; i++) {
				if (applies(EMBEDDED[i], tag, attributes))
					rewriteAttribute(edits, find(attributes, EMBEDDED[i][1]), tag, base, pageURL, pageEntry, true);
			}
			for (int i = 0; i < ANCHORS.length; i++) {
				if (applies(ANCHORS[i], tag, attributes))
					rewriteAttribute(edits, find(attributes, ANCHORS[i][1]), tag, base, pageURL, pageEntry, false);
			}
			if (tag.equals("script") || tag.equals("style")) {
				int close = lower.indexOf("</" + tag, pos);
				pos = (close < 0) ? html.length() : close;
			}
		}
		return edits;
	}

	/** Adds an edit for the link(s) in the value of a, if one changes. */
	private void rewriteAttribute(List edits, Attribute a, String tag, URL base,
			URL pageURL, String pageEntry, boolean embedded) {
		String value = a.value;
		String newValue;
		if (a.name.equals("style")) {
			newValue = replaceAll(CSS_URL, value, base, pageURL, pageEntry, embedded);
		} else if (tag.equals("meta")) {
			newValue = replaceAll(REFRESH_URL, value, base, pageURL, pageEntry, embedded);
		} else {
			String link = newLink(value, base, pageURL, pageEntry, embedded);
			newValue = (link == null) ? value : link;
		}
		if (!newValue.equals(value))
			edits.add(new Edit(a.start, a.end, newValue));
	}

	/** Replaces the links matched by the first non-null group of p in value. */
	private String replaceAll(Pattern p, String value, URL base, URL pageURL,
			String pageEntry, boolean embedded) {
		StringBuffer sb = new StringBuffer();
		Matcher u = p.matcher(value);
		int pos = 0;
		while (u.find()) {
			int g = 1;
			while (u.group(g) == null)
				g++;
			String link = newLink(u.group(g), base, pageURL, pageEntry, embedded);
			if (link != null) {
				sb.append(value.substring(pos, u.start(g))).append(link);
				pos = u.end(g);
			}
		}
		sb.append(value.substring(pos));
		return sb.toString();
	}

	/**
	 * Returns the new (HTML-escaped) text of a link, or null to leave it:
	 * a relative path to the zip entry for a resource on the page's host,
	 * an absolute URL otherwise.
	 */
	private String newLink(String raw, URL base, URL pageURL, String pageEntry, boolean embedded) {
		String value = decode(raw).trim();
		if (value.length() == 0 || value.startsWith("#"))
			return null;
		URL u = resolve(base, value);
		if (u == null)
			return null;
		String ref = (u.getRef() == null) ? "" : "#" + u.getRef();
		String link;
		if (u.getHost().equalsIgnoreCase(pageURL.getHost())) {
			String entry = HttpUtils.url2filename(u);
			if (embedded)
				link = relativePath(pageEntry, entry) + ref;
			else if (entry.equals(pageEntry) && equal(u.getQuery(), pageURL.getQuery()))
				link = relativePath(pageEntry, entry) + ref;
			else
				link = u.toExternalForm();
		} else {
			link = u.toExternalForm();
		}
		return escape(link);
	}

	/**
	 * Returns the path of the entry "to" relative to the entry "from",
	 * e.g. "docs/a.html" to "img/b.gif" gives "../img/b.gif".
	 */
	static String relativePath(String from, String to) {
		String[] f = from.split("/");
		String[] t = to.split("/");
		int common = 0;
		while (common < f.length - 1 && common < t.length - 1 && f[common].equals(t[common]))
			common++;
		StringBuffer sb = new StringBuffer();
		for (int i = common; i < f.length - 1; i++)
			sb.append("../");
		for (int i = common; i < t.length; i++) {
			if (i > common)
				sb.append('/');
			sb.append(t[i]);
		}
		return sb.toString();
	}

	/** Returns true if the rule (tag, attribute, conditions...) applies to the tag. */
	private static boolean applies(String[] rule, String tag, List attributes) {
		if (!rule[0].equals(tag) || find(attributes, rule[1]) == null)
			return false;
		for (int i = 2; i + 1 < rule.length; i += 2) {
			Attribute a = find(attributes, rule[i]);
			if (a == null || !decode(a.value).trim().equalsIgnoreCase(rule[i + 1]))
				return false;
		}
		return true;
	}

	/** Returns the attributes in text, which starts at offset in the page. */
	private static List attributes(String text, int offset) {
		List list = new ArrayList();
		Matcher a = ATTR.matcher(text);
		while (a.find()) {
			int g = 2;
			while (g <= 4 && a.group(g) == null)
				g++;
			if (g > 4)
				continue; // attribute without value
			Attribute attr = new Attribute();
			attr.name = a.group(1).toLowerCase();
			attr.value = a.group(g);
			attr.start = offset + a.start(g);
			attr.end = offset + a.end(g);
			list.add(attr);
		}
		return list;
	}

	private static Attribute find(List attributes, String name) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute) attributes.get(i);
			if (a.name.equals(name))
				return a;
		}
		return null;
	}

	/** Resolves value against base; null unless it gives an http(s) URL. */
	private static URL resolve(URL base, String value) {
		try {
			URL u = new URL(base, value.trim().replaceAll(" ", "%20"));
			String protocol = u.getProtocol().toLowerCase();
			if ((protocol.equals("http") || protocol.equals("https"))
					&& u.getHost() != null && u.getHost().length() > 0)
				return u;
		} catch (MalformedURLException e) {
			// not a link we can rewrite
		}
		return null;
	}

	private static boolean equal(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	private static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		s = s.replaceAll("&(amp|#38|#x26);", "&");
		s = s.replaceAll("&(quot|#34);", "\"");
		s = s.replaceAll("&(apos|#39);", "'");
		return s;
	}

	private static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '"')
				sb.append("&quot;");
			else if (c == '\'')
				sb.append("&#39;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String latin1(byte[] content) {
		try {
			return new String(content, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(content);
		}
	}
}
