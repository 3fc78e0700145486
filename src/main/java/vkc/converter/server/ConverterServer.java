/*
 * Starts and stops a document-conversion server from a properties object. The constructor
 * validates settings, configures logging and the office converter, and registers one or more
 * databases with the inherited pool manager. It then starts a low-priority lookup daemon thread,
 * while the inherited socket loop hands each client to its own ConversionProcessor thread.
 * Shutdown marks the status "down", waits for running jobs and closes the socket, the pool and the
 * office process. main reads license data before loading properties and starting the server.
 */
package vkc.converter.server;

import com.roeschter.jsl.ServiceStopper;
import com.roeschter.jsl.Stopable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;

import vkc.converter.DocConverter;
import vkc.converter.SOfficeDocConverter;
import vkc.db.common.ConverterInfo;
import vkc.db.common.ConverterTiming;
import vkc.exception.DBException;
import vkc.exception.LicenseException;
import vkc.misc.VKCLogManager;
import vkc.server.ServerSupport;
import vkc.util.FileUtils;
import vkc.util.ObjectCloner;
import vkc.view.WebShare;

/**
 * This class represents a Converter Server. Usage is as follows:
 * <ul>
 * <li>Create an instance of ConverterServer from properties
 * (usually loaded from 'converter.properties').</li>
 * <li>Run it in a thread: <code>new Thread(new ConverterServer(properties)).start()</code>.</li>
 * </ul>
 * 
 */


public class ConverterServer extends ServerSupport implements Stopable {
	
	// The properties-file to load from
	public static final String PROPERTIES_FILE = "converter.properties";
	
	/**
	 * Background worker created at the end of the constructor; shutdown asks it to stop, locks on
	 * it and reads its current conversion.
	 */
	private LookupDaemon lookupDaemon = null;
	private Thread lookupThread;
	/**
	 * Kept so that shutdown and timeToWait can read the service-stop settings after construction.
	 */
	private Properties properties = null;
	
	private ConverterServer() {}

	public ConverterServer(Properties p) throws DBException {
		
	    this.properties = p;
        conf = new ConverterInfo();

		// A missing port becomes -1, which passes parsing and is rejected only after
		// conf.initialize, so the configuration is still set up.
		String port = p.getProperty("vkc.converter.port");
		if(port==null)
			port = "-1";
		
		try {
			((ConverterInfo)conf).setPort(Integer.parseInt(port));
		} catch(NumberFormatException e) {
			exit("Specified Port ('vkc.converter.port') must be a numeric value!");
		}
		// Then log-dir
		String logDirString = p.getProperty("vkc.converter.logdir");
		if(logDirString==null)
			logDirString = ".";
		
		File logDir = new File(logDirString);
		
		// mkdirs creates missing parent directories too; the isDirectory check below catches a
		// path that exists but is a file.
		if(!logDir.exists() && !logDir.mkdirs())
			exit("Log Directory ('vkc.converter.logdir') could not be created! Pleas choose an existing one.");
		
		if(!logDir.isDirectory())
			exit("Log Directory ('vkc.converter.logdir') must point to a directory!");
		
		String v =  p.getProperty("vkc.converter.verbose");
		// Log files get the prefix "<logdir>/converter_" and the suffix ".log"; only the exact
		// trimmed value "true" turns on console output.
		configureLogger(logDir.getAbsolutePath() + File.separator + "converter_", ((v!=null)&&v.trim().equals("true")));
		configureConverter(p); // openOffice path and converter-path
		
		// dbProps is the same object as p, so each alternative database below overwrites the
		// vkc.db.* keys in the loaded properties.
		Properties dbProps = p;
		pm.addDatabaseByProperties(dbProps);
		
		String optionalProps[] = {"driver_class", "username", "password", "pool.maxSize", "pool.validationQuery", "pool.testWhileIdle", "pool.testOnReturn", "pool.testOnBorrow", "pool.timeBetweenEvictionRunsMillis"};
 
		// Snapshot of the first database's url and optional settings, taken before the loop below
		// overwrites them in p.
		Properties db1Props = new Properties(); //contains the optional properties from the database1 properties
		db1Props.setProperty("vkc.db.url", p.getProperty("vkc.db.url"));
		for(int j=0; j<optionalProps.length; j++) {
			String property = optionalProps[j]; 
			if(p.getProperty("vkc.db."+property)!=null)
				db1Props.setProperty("vkc.db."+property, p.getProperty("vkc.db."+property));
		}
		
		// Add alternative databases, if existing
		for(int i=2;true;i++ ) {
			// Numbered databases start at 2 and stop at the first missing url; with vkc.db2.url
			// and vkc.db4.url set, only db2 is added.
			String dbUrl = p.getProperty("vkc.db"+i+".url");
			if(dbUrl==null)
				break;
			dbProps.setProperty("vkc.db.url", dbUrl);
			for(int j=0; j<optionalProps.length; j++) {
				String property = optionalProps[j]; 
				String propValue = p.getProperty("vkc.db"+i+"."+property);
				// Each optional setting falls back to the first database's value; if neither
				// exists, it is removed so a previous entry's value does not carry over.
				if(propValue==null)
				    propValue = db1Props.getProperty("vkc.db."+property);
				if(propValue!=null)
					dbProps.setProperty("vkc.db."+property, propValue);
				else
					dbProps.remove("vkc.db."+property);
			}
			
			pm.addDatabaseByProperties(dbProps);
		}
	
		// it.remove drops any URL whose registration fails from the collection returned by
		// getDbUrls, and the server continues with the others.
		for(Iterator it = pm.getDbUrls().iterator(); it.hasNext();) {
		    String url = null;
		    try {
		        url = (String)it.next();
		        ConverterInfo.register(p, url);
		    } catch(DBException e) {
	             VKCLogManager.errorLog(this, "", "Converter-Server für DB "+url+" nicht möglich!");
		        it.remove();
		    }
		}

		// Throws NumberFormatException if vkc.converter.id is missing or not numeric.
		conf.initialize(new Integer(p.getProperty("vkc.converter.id"))); // the converter configuration / helpers
		
		if(((ConverterInfo)conf).getPort()==-1) {
			exit("The Converter port ('vkc.converter.port') was not set!");
		}
		
		// Started last, once the configuration and databases are ready.
		lookupDaemon = new LookupDaemon(this);
		lookupThread = new Thread(lookupDaemon);
		lookupThread.setPriority(Thread.MIN_PRIORITY);
		lookupThread.start();
	}
	
	
	/**
	 * Returns the configuration object of the Converter, which is the DB-specific
	 * object this converter belongs to.
	 */
	public ConverterInfo getConfiguration(String dbUrl) {
	    // The single shared conf object is rebound to the given database and reloaded on each
	    // call; a failed refresh is only logged, and the object is still returned.
	    try { 
	        // Refresh information
	        conf.associateWithDbUrl(dbUrl);
	        conf.refresh();
	    } catch(DBException e) {
	        VKCLogManager.errorLog(this, "", "Refresh of info "+conf.getName()+", ID="+conf.getId()+", db="+dbUrl+" failed!", e);
	    }
		
	    return (ConverterInfo)conf;
	}
	
	
	/**
	 * Each client runs on its own low-priority thread, so the caller can go back to accepting
	 * connections.
	 */
	protected void process(Socket client) throws Exception {
		Thread p = new Thread(new ConversionProcessor(this, client));
		p.setPriority(2);
		p.start();
	}


    public ConverterTiming getTiming() throws DBException {
        return ((ConverterInfo)conf).getTiming();
    }
	
	private void configureLogger(String prefix,boolean logToConsole) {
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(logToConsole);
		VKCLogManager.init(prefix, ".log");
	}
	
	/**
	 * A missing cpath ends the process; office defaults to "msoffice", and the OpenOffice flag
	 * read below is derived from it by DocConverter.setOffice.
	 */
	private void configureConverter(Properties p) {
		//////////////////////
		// Converter bin dir:
		//////////////////////
		String converterDir = p.getProperty("vkc.converter.cpath");
		if(converterDir==null)
			exit("Converter base path ('vkc.converter.cpath') not specified!");
		
		File cDir = new File(converterDir);
		DocConverter.setBasePath(cDir.getAbsolutePath());
		
		//////////////////////
		// OpenOffice / MS-Office
		//////////////////////
		
		String office = p.getProperty("vkc.converter.office");
		if(office==null)
			office = "msoffice";
		DocConverter.setOffice(office);
		VKCLogManager.infoLog(this, "OfficeInstallation ? ==> " +DocConverter.openOffice);
		VKCLogManager.infoLog(this, "DocConverterDir ==> " +cDir.getAbsolutePath());
		
		////////////////////////
		// OpenOffice-Quickstart
		////////////////////////
		if(DocConverter.openOffice) {
			try {
				
				// exit stops the JVM without throwing, so the catch below only handles failures
				// from parsing or from starting OpenOffice.
				String quickStart = p.getProperty("vkc.converter.quickstart");
				if(quickStart==null)
					exit("OpenOffice Quickstart Executable ('vkc.converter.quickstart') not specified!");

				String ooserver = p.getProperty("vkc.converter.ooserver");
				String host = "localhost";
				String port = "8100";
				if(ooserver!=null) {
					// "myhost:9000" gives host myhost and port 9000; a value without a colon ends
					// the process, and parts after a second colon are ignored.
					String[] l = ooserver.split(":");
					if(l.length<2)
						exit("Open Office Server ('vkc.converter.ooserver') not specified correctly!\nMust be of the form <hostname:port>");
					host = l[0];
					port = l[1];
				}
				else
					VKCLogManager.infoLog(this,"Open Office Server ('vkc.converter.ooserver') not specified!\nUsing standard: localhost:8100");
				
				SOfficeDocConverter.startOpenOffice(quickStart, host,port);
				
			} 
			catch (Exception ex) { 
				// Failure to start OpenOffice is logged but does not stop the server.
				VKCLogManager.errorLog("ConverterServer","", "OpenOffice is not installed or the given installation path is wrong!", ex); 
			}
		}

		//////////////////////
		// OS
		//////////////////////
		String os = p.getProperty("vkc.converter.os");
		// With a backslash file separator the default is "windows", otherwise "unix".
		if (os == null) {
			os = File.separatorChar == '\\' ? "windows" : "unix";
		}
		DocConverter.setOs(os);
	}
	
	
	/**
	 * Prints the cause and ends the JVM with status -1; callers rely on it never returning.
	 */
	private static void exit(String cause) {
		System.out.println("\nIllegal or too few properties: " + cause);
		System.out.println("Please check 'converter.properties' once more");
		System.exit(-1);
	}

	public void shutdown(){

        // Returns early if the status is already "down", so a second call does nothing.
        if("down".equals(conf.getStatus()))
            return;

        try {
            conf.setStatus("down");
            conf.makeStatusPersistent();
        } catch(DBException e) {
            VKCLogManager.errorLog(this, "", "Exception occured while setting serverstatus to 'down'", e);
        }
        
		// The daemon is asked to stop first so that no new jobs start while the loop below waits
		// for the running ones.
		lookupDaemon.requestShutdown();

		int jobsCount = getConfiguration().getJobsCount();
		if(jobsCount>0)
			VKCLogManager.infoLog(this, "Delaying shutdown...jobs in execution = "+ jobsCount);
		while(jobsCount>0) {
		    
			// The timeout only applies when exactly one job remains and the daemon reports a
			// current conversion.
			synchronized(lookupDaemon) {
				if (jobsCount == 1) {
					if (lookupDaemon.getCurrentConversionStatus() != null) {
						int convThreshold = Integer.parseInt(properties.getProperty(("vkc.converter.servicestop.conversionThresholdInMinutes")));
						// With a threshold of 30 minutes, a conversion started more than 1,800,000
						// ms ago ends the wait, and shutdown continues with that job still
						// running.
						if (lookupDaemon.getCurrentConversionStatus().getStarted().getTime() < System.currentTimeMillis() - convThreshold*60L*1000L) {
							VKCLogManager.infoLog(this, "Conversion " + lookupDaemon.getCurrentConversionStatus() + " takes longer than " + convThreshold + " minutes.");
							VKCLogManager.infoLog(this, "---> Will be aborted!");
							break;
						}
					}
				}
			}
		    
		    // The job count is checked again every 10 seconds; an interrupted sleep just starts
		    // the next check early.
		    try { 
		        Thread.sleep(10000); 
		    } catch(InterruptedException e) {}
		    jobsCount = getConfiguration().getJobsCount();
		}
        // Closing the listening socket ends the accept loop; the field is cleared even if close
        // fails.
        try {
            if(server!=null)
                server.close();
		} catch(IOException e) {
		} finally {
		    server = null;
		}
		
		pm.shutdown();

		// Interrupts the daemon thread in case it is blocked in a sleep or wait after the shutdown
		// request.
		lookupThread.interrupt();
		// Try to close open office if it is installed
		if (DocConverter.openOffice) {
			SOfficeDocConverter.stopOpenOffice();
		}
	}
	
	/**
	 * Service-stop callback: shutdown runs before the success message is logged.
	 */
	public void onServiceStop() {
		shutdown();
		VKCLogManager.infoLog(this, conf.getName() + " successfully shutdown.");
	}
	
	/**
	 * Converts the configured minutes to milliseconds, e.g. 5 gives 300000; a missing or
	 * non-numeric value throws NumberFormatException.
	 */
	public int timeToWait() {
		return Integer.parseInt(properties.getProperty("vkc.converter.servicestop.timeToWaitInMinutes"))*60*1000;
	}
	
	
	/**
	 * license.dat is Base64-decoded and read as two serialized strings; the first becomes the
	 * permanent system parameters and the second the permanent tab views.
	 */
	private static final void init() throws LicenseException {
        // Get the Systemparameters and TabView (permanent)
        
        // Obtain the system parameter from licensefile
        
        try {
            byte[] b = FileUtils.getFileAsByteArray(new File("license.dat"));
            ByteArrayInputStream bin = new ByteArrayInputStream(Base64.decodeBase64(b));
            ObjectInputStream ois = new ObjectInputStream(bin);
    
            String s = (String) ois.readObject();
            HashMap systemParameters = (HashMap) ObjectCloner.toObject(s);
            WebShare.setPermanentSystemParameters(systemParameters);
            s = (String) ois.readObject();
            HashMap tabViews = (HashMap) ObjectCloner.toObject(s);
            WebShare.setPermanentTabViews(tabViews);
        }
        catch(Exception e) {
            // Any failure (missing file, bad encoding, wrong type) is reported as this single
            // LicenseException, so main stops before the server is built.
            throw new LicenseException("Licensefile not found or corrupted");
        }
	    
	}
	
	public static void main(String[] argv) throws Exception {
	    init();
        ConverterServer server;

        Properties p = new Properties();
        File f = new File(PROPERTIES_FILE);
        String propFilename = PROPERTIES_FILE;
        // The working-directory check only chooses between a classpath-root lookup
        // ("/converter.properties") and one relative to this class's package; the file is always
        // read from the classpath.
        if (f.exists())
            propFilename = "/"+propFilename;
        p.load(ConverterServer.class.getResourceAsStream(propFilename));         
        server = new ConverterServer(p);

	    // The stop port defaults to 8375 and is set as a system property before
	    // ServiceStopper.stop registers the server.
	    System.setProperty("service.stop.port", p.getProperty("vkc.converter.stopport", "8375"));
	    ServiceStopper.stop(server);
	    (new Thread(server)).start();
	}
}
