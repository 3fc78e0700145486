/*
 * Reads typed settings from a Properties object, falling back to the default when props is null,
 * the key is absent, or an int value fails to parse after StringUtils.normalize. Boolean.valueOf
 * gives false for any text other than "true" in any case, so a present key holding other text
 * yields false, not the default.
 */
package vkc.util;

import java.util.Properties;

public final class PropertyUtils {

	private PropertyUtils() {

	}

	public static final String getValue(Properties props, String name,
			String defaultValue) {
		if (props != null && props.containsKey(name)) {
			return StringUtils.normalize(props.getProperty(name));
		}

		return defaultValue;
	}

	public static final int getValue(Properties props, String name,
			int defaultValue) {
		if (props != null && props.containsKey(name)) {
			try {
				return Integer.parseInt(StringUtils.normalize(props
						.getProperty(name)));
			} catch (Exception e) {
				return defaultValue;
			}
		}

		return defaultValue;
	}

	public static final boolean getValue(Properties props, String name,
			boolean defaultValue) {
		if (props != null && props.containsKey(name)) {
			try {
				return Boolean.valueOf(
						StringUtils.normalize(props.getProperty(name)))
						.booleanValue();
			} catch (Exception e) {
				return defaultValue;
			}
		}

		return defaultValue;
	}
}
