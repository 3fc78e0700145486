/*
 * Appends timestamped stack traces to a log file and can also pass them to VKCLogManager. The
 * constructor creates the parent directories and opens the file once in append mode so that it
 * exists, then closes it. Each logStackTrace call reopens, writes and closes the file, so no
 * stream is held between calls. The logging methods are synchronized, so entries written through
 * one instance do not interleave.
 */
package vkc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import vkc.misc.VKCLogManager;

public class TraceLogger {

	private boolean toConsole = false;
	private File logFile = null;

	private TraceLogger() {}

	/**
	 * A failure while creating the directories or the file is logged, not thrown, so the instance
	 * is still built.
	 */
	public TraceLogger( File logFile ) {

		this.logFile = logFile;

		FileOutputStream fos = null;
		PrintStream printStream = null;

		try {
			logFile.getParentFile().mkdirs();
			logFile.getParentFile().mkdir();

			fos = new FileOutputStream( logFile.getAbsolutePath(), true );
			printStream = new PrintStream( fos );
		}
		catch (Exception e) {
			VKCLogManager.errorLog( this, "", e.getMessage(), e );
		}
		finally {
			FileUtils.closeOutputStream( fos );
			FileUtils.closeOutputStream( printStream );
			printStream = null;
			fos = null;
		}
	}

	public synchronized void logStackTrace( Throwable e ) {
		logStackTrace( e, null ); //ruft nur die zweite Methode (logStackTrace( Throwable e, String errorId )) auf
	}

	/**
	 * Writes a blank line, then the date, " - ", the time, an optional ", errorId", ": " and the
	 * trace. A null throwable writes nothing, and write failures are logged instead of thrown.
	 */
	public synchronized void logStackTrace ( Throwable e, String errorId ) {
		
		if ( e == null ) {
			return;
		}

		if( toConsole ) {
			if( errorId != null && errorId.length() > 0) {
				System.err.print( errorId + ", " );
			}

			VKCLogManager.errorLog( this, "", e.getMessage(), e );
		}

		FileOutputStream fos = null;
		PrintStream printStream = null;
		Date logDate = new Date( System.currentTimeMillis() );

		try {
			fos = new FileOutputStream( logFile.getAbsolutePath(), true );
			printStream = new PrintStream( fos );

			printStream.print("\n");

			printStream.print( DateUtils.getDD_MM_YYYY( logDate ) );
			printStream.print( " - " );
			printStream.print( DateUtils.getHH_MM_SS( logDate ) );
			if( errorId != null && errorId.length()>0 ) {
				printStream.print(", " + errorId);
			}

			printStream.print(": \n");
			e.printStackTrace( printStream );
			printStream.flush();
		}
		catch ( Exception ex ) {
			VKCLogManager.errorLog( this, "", ex.getMessage(), ex );
		}
		finally {
			FileUtils.closeOutputStream( fos );
			FileUtils.closeOutputStream( printStream );
			printStream = null;
			fos = null;
		}
	}

	public void printToConsole( boolean b ) {
		toConsole = b;
	}

	/**
	 * Ids come from the millisecond clock, so ids created in the same millisecond are equal.
	 */
	public static final String createErrorId() {
		return "errorId." + System.currentTimeMillis();
	}

}
