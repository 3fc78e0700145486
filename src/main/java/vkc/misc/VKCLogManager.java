package vkc.misc;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import vkc.view.WebShare;

/**
 * Static logging facade of VKC, built on java.util.logging.
 * It writes an error log, an info log (which also gets the debug
 * messages), an access log in the Apache common log format and
 * opens a WebDAV access log. Before init is called all messages
 * go to the console only.
 *
 */
public class VKCLogManager {

	/** write anything at all? */
	private static boolean enableLogging = true;

	/** write the messages to System.out/err too? */
	private static boolean logToConsole = false;

	private static int maxLogFileSize = 1048576;
	private static int maxLogFileCount = 1;
	private static int maxWebdavLogFileSize = 1048576;

	/** formatter of the error and info log */
	private static VKCFormatter formatter = new VKCFormatter();

	/** formatter of the access log */
	private static VKCApacheFormatter accessFormatter = new VKCApacheFormatter();

	private static Logger errorLogger = null;
	private static Logger accessLogger = null;
	private static Logger infoLogger = null;
	private static Logger webdavLogger = null;

	/**
	 * No instances, everything is static.
	 */
	private VKCLogManager() {
	}

	/**
	 * Opens the log files. Relative paths are resolved against the
	 * web application folder (or the current folder); null or empty
	 * paths are not opened.
	 *
	 * @param errorLogFile the error log
	 * @param accessLogFile the access log
	 * @param infoLogFile the info log
	 * @param webdavAccessLogFile the WebDAV access log
	 */
	public static synchronized void init(String errorLogFile, String accessLogFile,
			String infoLogFile, String webdavAccessLogFile) {
		close();
		errorLogger = openLog(errorLogFile, maxLogFileSize, formatter);
		accessLogger = openLog(accessLogFile, maxLogFileSize, accessFormatter);
		infoLogger = openLog(infoLogFile, maxLogFileSize, formatter);
		webdavLogger = openLog(webdavAccessLogFile, maxWebdavLogFileSize,
				new VKCWebDavFormatter());
	}

	/**
	 * Opens the log files prefix + "error" + suffix, prefix + "access" + suffix
	 * and prefix + "info" + suffix. No WebDAV log is opened.
	 *
	 * @param prefix the path and start of the file names
	 * @param suffix the end of the file names, e.g. ".log"
	 */
	public static void init(String prefix, String suffix) {
		init(prefix + "error" + suffix, prefix + "access" + suffix,
				prefix + "info" + suffix, null);
	}

	/**
	 * Closes all log files. Following messages go to the console only.
	 */
	public static synchronized void close() {
		closeLog(errorLogger);
		closeLog(accessLogger);
		closeLog(infoLogger);
		closeLog(webdavLogger);
		errorLogger = null;
		accessLogger = null;
		infoLogger = null;
		webdavLogger = null;
	}

	public static void setEnableLogging(boolean enable) {
		enableLogging = enable;
	}

	public static void setLogToConsole(boolean console) {
		logToConsole = console;
	}

	/**
	 * Set the size limit in bytes of the error, access and info log
	 * (0 means no limit). Takes effect at the next init.
	 */
	public static void setMaxLogFileSize(int size) {
		maxLogFileSize = Math.max(0, size);
	}

	/**
	 * Set the number of rotated files kept of every log.
	 * Takes effect at the next init.
	 */
	public static void setMaxLogFileCount(int count) {
		maxLogFileCount = Math.max(1, count);
	}

	/**
	 * Set the size limit in bytes of the WebDAV access log
	 * (0 means no limit). Takes effect at the next init.
	 */
	public static void setMaxWebdavLogFileSize(int size) {
		maxWebdavLogFileSize = Math.max(0, size);
	}

	/**
	 * Set the SimpleDateFormat pattern of the time stamps in the error
	 * and info log. An empty or invalid pattern keeps the current one.
	 *
	 * @param format the pattern
	 */
	public static synchronized void setTimestampFormat(String format) {
		if (format == null || format.length() == 0) {
			return;
		}
		try {
			new SimpleDateFormat(format);
			formatter.setTimeStampFormat(format);
		}
		catch (IllegalArgumentException e) {
			System.err.println("VKCLogManager: invalid time stamp format '" + format + "'");
		}
	}

	/**
	 * Writes an error to the error log.
	 *
	 * @param source the object, class or class name the error comes from
	 * @param id the error number inside the source
	 * @param msg the message
	 */
	public static void errorLog(Object source, String id, String msg) {
		errorLog(source, id, msg, null);
	}

	/**
	 * Writes an error with its stack trace to the error log.
	 *
	 * @param source the object, class or class name the error comes from
	 * @param id the error number inside the source
	 * @param msg the message
	 * @param t the exception or null
	 */
	public static void errorLog(Object source, String id, String msg, Throwable t) {
		String text = (id == null || id.length() == 0) ? " " + msg : " [" + id + "] " + msg;
		LogRecord record = createRecord(Level.SEVERE, source, text);
		record.setThrown(t);
		log(errorLogger, formatter, record, true);
	}

	/**
	 * Writes a message to the info log.
	 *
	 * @param source the object, class or class name the message comes from
	 * @param msg the message
	 */
	public static void infoLog(Object source, String msg) {
		log(infoLogger, formatter, createRecord(Level.INFO, source, " " + msg), false);
	}

	/**
	 * Writes a debug message to the info log with the level FINE.
	 *
	 * @param source the object, class or class name the message comes from
	 * @param msg the message
	 */
	public static void debug(Object source, String msg) {
		log(infoLogger, formatter, createRecord(Level.FINE, source, " " + msg), false);
	}

	/**
	 * Writes a line in the Apache common log format to the access log:
	 * host ident user [date] "request" status bytes.
	 *
	 * @param host the remote host
	 * @param ident the remote identity or null
	 * @param user the user name or null
	 * @param request the requested path
	 * @param status the HTTP status code
	 * @param bytes the number of bytes sent
	 */
	public static void accessLog(String host, String ident, String user,
			String request, int status, long bytes) {
		accessLog(host, ident, user, request, status, new Long(bytes));
	}

	/**
	 * Same as above, with the number of bytes as Long; null is written as "-".
	 */
	public static void accessLog(String host, String ident, String user,
			String request, int status, Long bytes) {
		LogRecord record = new LogRecord(Level.INFO, null);
		record.setParameters(new Object[] {
			host,
			ident,
			user,
			"date",
			request == null ? null : "\"" + request + "\"",
			new Integer(status),
			bytes
		});
		log(accessLogger, accessFormatter, record, false);
	}

	/**
	 * Writes a line to the WebDAV access log, in the layout of the access
	 * log: host ident user [date] "request" status bytes.
	 *
	 * @param host the remote host
	 * @param user the user name or null
	 * @param request the method and the requested path
	 * @param status the HTTP status code
	 * @param bytes the number of bytes sent or received, or null
	 */
	public static void webdavAccessLog(String host, String user, String request,
			int status, Long bytes) {
		LogRecord record = new LogRecord(Level.INFO, null);
		// VKCWebDavFormatter takes strings only
		record.setParameters(new Object[] {
			host,
			null,
			user,
			"date",
			request == null ? null : "\"" + request + "\"",
			String.valueOf(status),
			bytes == null ? null : bytes.toString()
		});
		log(webdavLogger, new VKCWebDavFormatter(), record, false);
	}

	/*
	 * creates a record with the class name of the source
	 */
	private static LogRecord createRecord(Level level, Object source, String msg) {
		LogRecord record = new LogRecord(level, msg);
		String name;
		if (source == null) {
			name = null;
		}
		else if (source instanceof Class) {
			name = ((Class) source).getName();
		}
		else if (source instanceof String) {
			name = (String) source;
		}
		else {
			name = source.getClass().getName();
		}
		record.setSourceClassName(name);
		return record;
	}

	/*
	 * writes the record to the log file and/or the console
	 */
	private static synchronized void log(Logger logger, Formatter f,
			LogRecord record, boolean error) {
		if (!enableLogging) {
			return;
		}
		try {
			if (logger != null) {
				logger.log(record);
			}
			// without a log file (before init) the console gets the message
			if (logToConsole || logger == null) {
				if (error) {
					System.err.print(f.format(record));
				}
				else {
					System.out.print(f.format(record));
				}
			}
		}
		catch (RuntimeException e) {
			// logging must never break the caller
			e.printStackTrace();
		}
	}

	/*
	 * opens a logger writing into the given file
	 */
	private static Logger openLog(String fileName, int limit, Formatter f) {
		if (fileName == null || fileName.trim().length() == 0) {
			return null;
		}
		File file = new File(fileName.trim());
		if (!file.isAbsolute()) {
			File webAppDir = WebShare.getWebApplicationDir();
			if (webAppDir != null) {
				file = new File(webAppDir, file.getPath());
			}
			else {
				file = file.getAbsoluteFile();
			}
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// '%' has a special meaning in FileHandler patterns
			String pattern = file.getPath().replaceAll("%", "%%");
			FileHandler handler = new FileHandler(pattern, limit, maxLogFileCount, true);
			handler.setFormatter(f);
			handler.setLevel(Level.ALL);

			Logger logger = Logger.getAnonymousLogger();
			logger.setUseParentHandlers(false);
			logger.setLevel(Level.ALL);
			logger.addHandler(handler);
			return logger;
		}
		catch (IOException e) {
			System.err.println("VKCLogManager: can't open log file " + file + ": " + e);
			return null;
		}
	}

	/*
	 * closes the handlers of a logger
	 */
	private static void closeLog(Logger logger) {
		if (logger == null) {
			return;
		}
		Handler[] handlers = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			logger.removeHandler(handlers[i]);
			handlers[i].close();
		}
	}
}
