/*
 * Serializable name and value pair whose setters pass both through StringUtils.normalize, so the
 * constructors and setters store the same normalized form; the long constructor stores decimal
 * text, e.g. 42 becomes "42".
 */
package vkc.util;

import java.io.Serializable;

public class RequestParameter implements Serializable {
	private String name = "";
	private String value = "";

	public RequestParameter() {
	}

	public RequestParameter(String name, String value) {
		setName(name);
		setValue(value);
	}

	public RequestParameter(String name, long value) {
		setName(name);
		setValue(new StringBuilder().append(value).toString());
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String newName) {
		name = StringUtils.normalize(newName);
	}

	public void setValue(String newValue) {
		value = StringUtils.normalize(newValue);
	}
}
