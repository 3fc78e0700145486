package vkc.converter;

import java.io.File;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCStringUtils;
import vkc.util.VKCUtils;

public class VKCPostscriptConverter{
	//-- Statics
	static boolean debug = false;	

	//-- Variables
	private int timeout;
	private String cmdarr[];
	private String[] env;
	private File dir;
	
	/**
	 * Constructor for VKCPostscriptConverter.
	 */
	public VKCPostscriptConverter() {
		// If the OS ident matches none of the three platforms, cmdarr stays null until
		// setCommandArray is called.
		timeout  = 5;
		cmdarr = null;
		env = null;
		dir = null;
		try {
			String osIdent = VKCUtils.getOSIdent();
			
			if (osIdent.equals("win32")) {
				dir = new File( "." ).getAbsoluteFile(); // home directory
				cmdarr = new String[7];
				cmdarr[0] = new File("bin/win32/pstotext.exe").getAbsolutePath();
				cmdarr[1] = "-gs";
				// Ghostscript and its include path are passed as one quoted argument.
				cmdarr[2] = "\"bin/win32/gs.exe -Ibin/win32/ps\"";
				cmdarr[3] = "-cork";
				cmdarr[4] = "-output";
				cmdarr[5] = "$(ASCIIFILE)";
				cmdarr[6] = "$(INPUTFILE)";	
			}	
			
			if (osIdent.equals("solaris")) {
				dir = new File( "." ).getAbsoluteFile(); // home directory
				cmdarr = new String[5];
				cmdarr[0] = new File("bin/solaris/pstotext").getAbsolutePath();
				cmdarr[1] = "-cork";
				cmdarr[2] = "-output";
				cmdarr[3] = "$(ASCIIFILE)";
				cmdarr[4] = "$(INPUTFILE)";
			}		
			
			if (osIdent.equals("linux")) {
				dir = new File( "." ).getAbsoluteFile(); // home directory
				cmdarr = new String[5];
				cmdarr[0] = new File("bin/linux/pstotext").getAbsolutePath();
				cmdarr[1] = "-cork";
				cmdarr[2] = "-output";
				cmdarr[3] = "$(ASCIIFILE)";
				cmdarr[4] = "$(INPUTFILE)";
			}						
			
			
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
	}
	
	/**
	 * Inserts the conversionCommand into this object.
	 * @param arr executable and parameters
	 */
	public void setCommandArray(String[] arr) throws IllegalArgumentException {
		if (arr == null) {
			throw new IllegalArgumentException("Illegal convert command");
		} 
		// The array is stored as given and may carry the same placeholders.
		cmdarr = arr;
	}
		
	/**
	 * We execute the external program in this working directory
	 * @param directory working directory
	 */
	public void setDirectory( File directory ) {
		dir = directory.getAbsoluteFile(); // home directory
	}
		
	/**
	 * Converts a given Postscript file to plain text format
	 * @param inputFile Postscript file (Binary)
	 * @param outputFile Plain text file (ASCII)
	 */
	public void convertToPlainText(String inputFile, String outputFile) {
		VKCProcess process = null;
		try {
			// Tokens are replaced in a copy so cmdarr keeps its $(INPUTFILE) and $(ASCIIFILE)
			// placeholders and can serve further conversions.
			String tmparr[] = new String[cmdarr.length];
			for (int i = 0; i < cmdarr.length; i++) {
			    tmparr[i] = VKCStringUtils.replaceToken(cmdarr[i], "$(INPUTFILE)", inputFile);
			    tmparr[i] = VKCStringUtils.replaceToken(tmparr[i], "$(ASCIIFILE)", outputFile);
						    
			    if( debug ) System.out.println (tmparr[i]);
			}	
			
			// executing process synchronously, we have a timeout!
			process = new VKCProcess(tmparr, env, dir);	
			
			// The timeout is held in minutes and multiplied by 60 here, so the default 5 is passed
			// as 300.
			int exitvalue = process.executeAndWaitWithTimeout( timeout * 60);
			if( debug ) {
				System.out.println( "EXIT  : " + exitvalue);
				System.out.println( "STDOUT: " + process.stdout);
				System.out.println( "STDERR: " + process.stderr );
			}
			
			// This runs whatever the exit value was.
			FileUtils.deleteZeroByteFile(new File(outputFile));
			
			if (debug) System.out.println("Postscript -> text Konvertierung abgeschlossen");
		} 	catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			// The process is destroyed only when an exception occurs.
			if (process!=null) process.destroy();
		}
	}
	
	/**
	 * Set the timeout.
	 * @param minutes
	 */
	public void setTimeout( int minutes ) {
		timeout = minutes;
	}

}
