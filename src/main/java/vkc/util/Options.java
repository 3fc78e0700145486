package vkc.util;

import java.util.HashMap;

/**
 * Command line options of the form "-name value". An option followed by
 * another option (or standing last) is a flag without a value.
 * Arguments not belonging to an option are ignored.
 */
public class Options {

	private HashMap options = new HashMap();

	public Options(String[] args) {
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null || !arg.startsWith("-") || arg.length() < 2)
				continue;
			String name = arg.startsWith("--") ? arg.substring(2) : arg.substring(1);
			String value = null;
			if (i + 1 < args.length && !isOptionName(args[i + 1])) {
				value = args[i + 1];
				i++;
			}
			options.put(name, value);
		}
	}

	private static boolean isOptionName(String arg) {
		if (arg == null || arg.length() < 2 || !arg.startsWith("-"))
			return false;
		// a negative number is a value, not an option
		return !Character.isDigit(arg.charAt(1));
	}

	/**
	 * @return whether the option was given, with or without a value
	 */
	public boolean has(String name) {
		return options.containsKey(name);
	}

	/**
	 * @return the value of the option, null if it was not given or has no value
	 */
	public String getOption(String name) {
		return (String) options.get(name);
	}
}
