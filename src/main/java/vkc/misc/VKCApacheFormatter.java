/*
 * Formats a log record as one space-separated line, in the style of an Apache access log. The
 * fields come only from the record's parameters, and the message text is ignored.
 */
package vkc.misc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class VKCApacheFormatter
	extends Formatter {
	public static final int HOST = 0;
	public static final int IDENT = 1;

	public static final int AUTH = 2;
	public static final int DATE = 3;
	public static final int REQUEST = 4;
	public static final int STATUS = 5;
	public static final int BYTES = 6;

	/**
	 * The pattern emits its own square brackets, e.g. "[05/Mar/2021:14:07:09 +0100]".
	 */
	SimpleDateFormat formatter =
		new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss Z]");

	public String format(LogRecord logRecord) {
		StringBuffer buf = new StringBuffer();
		// The timestamp comes from the record's own time, not the time of formatting.
		String mydate =
			new String(formatter.format(new Date(logRecord.getMillis())) + " ");

		if (logRecord.getParameters() != null) {

			for (int index = 0; index < logRecord.getParameters().length; index++) {

				// A null parameter becomes "-", matching the access-log convention for an absent
				// field.
				if (logRecord.getParameters()[index] == null) {
					buf.append("- ");
				}
				else if ("date".equals(logRecord.getParameters()[index])) {
					buf.append(mydate);
				}
				else {

					buf.append(logRecord.getParameters()[index] + " ");
				}
			}
		}
		// Each token carries a trailing space, so the line ends with a space before the newline.
		// Absent or empty parameters yield just the newline.
		buf.append("\n");
		return buf.toString();
	}
}
