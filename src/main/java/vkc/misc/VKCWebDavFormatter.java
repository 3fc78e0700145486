/*
 * Formats a log record as one line built only from its parameters, ignoring the record's message.
 * A null parameter becomes "-", a parameter equal to "date" becomes the record's time, and any
 * other is written as text; each is followed by a space.
 */
package vkc.misc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class VKCWebDavFormatter extends Formatter {
    SimpleDateFormat formatter;

    public VKCWebDavFormatter() {
        super();
        // The pattern puts its own brackets around the time and ends with the zone offset.
        formatter = new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss Z]");
    }

    @Override
	public String format(LogRecord logRecord) {
        StringBuffer buf = new StringBuffer();
        // Computed once per record, so every "date" parameter in the same record gets the same
        // text, already followed by a space.
        String time = formatter.format(new Date(logRecord.getMillis()))+ " ";
        Object[] params = logRecord.getParameters();
        // With no parameters the result is just a newline.
        if(params!=null){
            for (int i = 0; i < params.length; i++) {
            	if(params[i] == null) 
            		buf.append("- ");
            	else
            		if(((String)params[i]).equals("date")) buf.append(time);
                else
                	buf.append(params[i] + " ");
            }
        }
        buf.append("\n");
        return buf.toString();
    }
}
