package vkc.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date helpers of the VKC: parsing of the date strings entered in the
 * forms (format dd.MM.yyyy, optionally followed by a time), formatting
 * of dates and durations, and day boundary calculations.
 * All methods work in the default time zone of the server. An instance
 * is handed to the mail templates as "dateutils".
 */
public class DateUtils {

	/** Lowest date used for open ranges in Lucene date queries (1970-01-01 00:00:00.000 GMT). */
	public static final Date MIN_DATE_FOR_LUCENE = new Date(0L);

	/** Highest date used for open ranges in Lucene date queries (9999-12-31 23:59:59.999 GMT). */
	public static final Date MAX_DATE_FOR_LUCENE = createMaxDateForLucene();

	/** Accepted input formats of parseDate, tried in this order. */
	private static final String[] PARSE_PATTERNS = {
		"dd.MM.yy HH:mm:ss",
		"dd.MM.yy HH:mm",
		"dd.MM.yy"
	};

	private static final long SECOND = 1000L;
	private static final long MINUTE = 60L * SECOND;
	private static final long HOUR = 60L * MINUTE;
	private static final long DAY = 24L * HOUR;

	private static Date createMaxDateForLucene() {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * Parses a date as entered in the forms: "dd.MM.yyyy", optionally
	 * followed by "HH:mm" or "HH:mm:ss". A two digit year is taken
	 * relative to the current century. Invalid dates (e.g. 31.02.2005)
	 * are rejected.
	 *
	 * @param s the date string
	 * @return the date, or null if s is empty or cannot be parsed
	 */
	public static final Date parseDate(String s) {
		if (s == null)
			return null;
		s = s.trim();
		if (s.length() == 0)
			return null;

		for (int i = 0; i < PARSE_PATTERNS.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(PARSE_PATTERNS[i]);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				int year = c.get(Calendar.YEAR);
				if (year < 1000 || year > 9999)
					return null;
				return d;
			}
		}
		return null;
	}

	/**
	 * Parses a time of day "HH:mm:ss" (or "HH:mm") and returns the next
	 * moment with this time: today, if it is still to come, otherwise
	 * tomorrow.
	 *
	 * @param time the time of day
	 * @return the next point in time, or null if time cannot be parsed
	 */
	public static final Date parseNextTime(String time) {
		if (time == null)
			return null;
		time = time.trim();

		Date t = null;
		String[] patterns = { "HH:mm:ss", "HH:mm" };
		for (int i = 0; i < patterns.length && t == null; i++) {
			SimpleDateFormat format = new SimpleDateFormat(patterns[i]);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(time, pos);
			if (d != null && pos.getIndex() == time.length())
				t = d;
		}
		if (t == null)
			return null;

		Calendar tc = Calendar.getInstance();
		tc.setTime(t);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, tc.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, tc.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, tc.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, 0);
		if (!c.getTime().after(new Date()))
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * @return the date formatted as "dd.MM.yyyy", "" for null
	 */
	public static final String getDD_MM_YYYY(Date date) {
		return format(date, "dd.MM.yyyy");
	}

	/**
	 * @return the time formatted as "HH:mm:ss", "" for null
	 */
	public static final String getHH_MM_SS(Date date) {
		return format(date, "HH:mm:ss");
	}

	/**
	 * @return the date formatted as "yyyy-MM-dd", "" for null
	 */
	public static final String getYYYY_MM_DD(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * @return the date formatted as "yyyy-MM-dd HH:mm:ss", "" for null
	 */
	public static final String getYYYY_MM_DD_HH_MM_SS(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	private static String format(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Formats a duration given in milliseconds as "HH:mm:ss",
	 * preceded by the number of days if it lasts a day or longer,
	 * e.g. "2d 03:04:05".
	 *
	 * @param millis the duration in milliseconds
	 * @return the formatted duration
	 */
	public static final String formatDuration(long millis) {
		StringBuffer sb = new StringBuffer();
		if (millis < 0) {
			sb.append('-');
			millis = -millis;
		}
		long days = millis / DAY;
		long hours = (millis % DAY) / HOUR;
		long minutes = (millis % HOUR) / MINUTE;
		long seconds = (millis % MINUTE) / SECOND;

		if (days > 0)
			sb.append(days).append("d ");
		appendTwoDigits(sb, hours);
		sb.append(':');
		appendTwoDigits(sb, minutes);
		sb.append(':');
		appendTwoDigits(sb, seconds);
		return sb.toString();
	}

	private static void appendTwoDigits(StringBuffer sb, long value) {
		if (value < 10)
			sb.append('0');
		sb.append(value);
	}

	/**
	 * @return the beginning of the day of date (00:00:00.000), null for null
	 */
	public static final Date getMinimizedDayTime(Date date) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * @return the end of the day of date (23:59:59.999), null for null
	 */
	public static final Date getMaximizedDayTime(Date date) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * Adds a number of calendar days (negative to go back) to a date,
	 * keeping the time of day.
	 *
	 * @return the new date, null for null
	 */
	public static final Date addDays(Date date, int days) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
