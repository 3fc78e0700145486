package vkc.administration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of a form of a page as a browser would post them: text, hidden and
 * password inputs, checked boxes and radios, the selected options of selects (the
 * first one of a single select when none is marked), textareas; no buttons. The
 * tests change some fields and post the rest as the page had them.
 */
public class HtmlForm {

	private static final Pattern TAG = Pattern.compile("<(/?)(form|input|select|option|textarea)\\b([^>]*)>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)(?:\\s*=\\s*\"([^\"]*)\")?");

	private List names = new ArrayList();
	private List values = new ArrayList();

	/**
	 * The form of the page that posts to the given path (e.g. "/editUser.do").
	 */
	public static HtmlForm of(String page, String action) {
		int start = -1;
		Matcher tags = TAG.matcher(page);
		while (tags.find()) {
			if (tags.group(1).length() == 0 && tags.group(2).equalsIgnoreCase("form")
					&& attribute(tags.group(3), "method", "get").equalsIgnoreCase("post")
					&& attribute(tags.group(3), "action", "").indexOf(action) >= 0) {
				start = tags.end();
				break;
			}
		}
		if (start < 0) {
			throw new IllegalArgumentException("no form with action " + action + " in:\n" + page);
		}
		int end = page.toLowerCase().indexOf("</form>", start);
		return new HtmlForm(page.substring(start, end < 0 ? page.length() : end));
	}

	private HtmlForm(String html) {
		Matcher tags = TAG.matcher(html);
		String select = null;
		boolean multiple = false;
		String firstOption = null;
		boolean selected = false;
		while (tags.find()) {
			String tag = tags.group(2).toLowerCase();
			String attributes = tags.group(3);
			boolean closing = tags.group(1).length() > 0;
			if (tag.equals("input") && !closing) {
				String type = attribute(attributes, "type", "text").toLowerCase();
				String name = attribute(attributes, "name", null);
				if (name == null || type.equals("submit") || type.equals("image") || type.equals("button")
						|| type.equals("file") || type.equals("reset")) {
					continue;
				}
				if ((type.equals("checkbox") || type.equals("radio")) && !hasAttribute(attributes, "checked")) {
					continue;
				}
				add(name, attribute(attributes, "value", type.equals("checkbox") || type.equals("radio") ? "on" : ""));
			} else if (tag.equals("select") && !closing) {
				select = attribute(attributes, "name", null);
				multiple = hasAttribute(attributes, "multiple");
				firstOption = null;
				selected = false;
			} else if (tag.equals("option") && !closing && select != null) {
				String value = attribute(attributes, "value", "");
				if (firstOption == null) {
					firstOption = value;
				}
				if (hasAttribute(attributes, "selected")) {
					add(select, value);
					selected = true;
				}
			} else if (tag.equals("select") && closing) {
				if (select != null && !selected && !multiple && firstOption != null) {
					add(select, firstOption);
				}
				select = null;
			} else if (tag.equals("textarea") && !closing) {
				int end = html.toLowerCase().indexOf("</textarea>", tags.end());
				add(attribute(attributes, "name", ""), decode(html.substring(tags.end(), end)));
			}
		}
	}

	/** the first value of the field, or null */
	public String get(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : (String) values.get(i);
	}

	/** replaces all values of the field with this one */
	public HtmlForm set(String name, String value) {
		remove(name);
		return add(name, value);
	}

	public HtmlForm add(String name, String value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public HtmlForm remove(String name) {
		for (int i = names.size() - 1; i >= 0; i--) {
			if (names.get(i).equals(name)) {
				names.remove(i);
				values.remove(i);
			}
		}
		return this;
	}

	/** the fields and the pressed button, as WebClient.post takes them */
	public String[] with(String button, String label) {
		String[] pairs = new String[2 * names.size() + 2];
		for (int i = 0; i < names.size(); i++) {
			pairs[2 * i] = (String) names.get(i);
			pairs[2 * i + 1] = (String) values.get(i);
		}
		pairs[pairs.length - 2] = button;
		pairs[pairs.length - 1] = label;
		return pairs;
	}

	private static boolean hasAttribute(String attributes, String name) {
		Matcher m = ATTRIBUTE.matcher(attributes);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static String attribute(String attributes, String name, String missing) {
		Matcher m = ATTRIBUTE.matcher(attributes);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase(name)) {
				return m.group(2) == null ? missing : decode(m.group(2));
			}
		}
		return missing;
	}

	private static String decode(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}
}
