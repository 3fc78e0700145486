/*
 * Formats a log record as a single text entry. The entry holds a timestamp, the level, the web
 * context path when one is set, the source class and method, the raw message, and any stack trace.
 * The timestamp pattern can be changed through its setter.
 */
package vkc.misc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import vkc.util.StringUtils;
import vkc.view.WebShare;

public class VKCFormatter
    extends Formatter {
    public VKCFormatter() {
    }

    private String timeStampFormat = "dd.MM.yyyy/HH:mm:ss.SSS: ";

    public void setTimeStampFormat(String format) {
        timeStampFormat = format;
    }

    public String getTimeStampFormat() {
        return timeStampFormat;
    }

    public String format(LogRecord logRecord) {
        StringBuffer buf = new StringBuffer();

        // The formatter is rebuilt on each call, so a new pattern from setTimeStampFormat applies
        // from the next record onward.
        SimpleDateFormat formatter = new SimpleDateFormat(timeStampFormat);

        // The timestamp is the moment of formatting, not the record's own time.
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);

        buf.append(dateString);
        buf.append(" [" + logRecord.getLevel() + "] ");
        if (!StringUtils.isEmpty(WebShare.getContextPath())) {
	        buf.append(" [" + WebShare.getContextPath() + "] ");
        }
        if (logRecord.getSourceClassName() != null) {
            buf.append(
                "(" + logRecord.getSourceClassName() + ")");
        }
        if (logRecord.getSourceMethodName() != null) {
            // No separator follows the method name, so the message runs straight on after it.
            buf.append(" - "+logRecord.getSourceMethodName());
        }
		if (logRecord.getMessage() != null) {
			// The message is appended as is, so "{0}"-style placeholders are left unsubstituted.
			buf.append(logRecord.getMessage());
		}
        if (logRecord.getThrown() != null) {
            buf.append("\n");
            // The stack trace is printed into a string buffer so it can be appended after a
            // newline.
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                logRecord.getThrown().printStackTrace(pw);
                pw.close();
                buf.append(sw.toString());
            }
            catch (Exception e) {
            }
        }
        buf.append("\n");
        return buf.toString();
    }

    /**
     * This overrides Formatter's version to return the raw message, with no localization or
     * parameter substitution.
     */
    public synchronized String formatMessage(LogRecord record) {
		return record.getMessage();
	}

}
