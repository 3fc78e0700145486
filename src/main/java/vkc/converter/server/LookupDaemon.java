package vkc.converter.server;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Iterator;

import vkc.db.PersistenceManager;
import vkc.db.common.ConversionStatus;
import vkc.db.common.ConverterInfo;
import vkc.db.common.ConverterTiming;
import vkc.db.common.VKCServerInfo;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

/**
 * Daemon, running in its own thread and looking up the database for pending conversions.<br>
 * If a conversion to handle is found, a {@link ConversionProcessor} will be run
 * for it within this thread. 
 * 
 */
public class LookupDaemon implements Runnable {

  /** Shows whether this instance is running or not. */
  private boolean running = false;
  
  /** Reference to the configuration for this rep server. */
  private ConverterServer server = null;
  
  /** Shows whether to terminate this server or not. */
  private boolean shutdownRequested = false;
  
  /** Keeps the current conversionStatus, while it is being processed. */
  private ConversionStatus conversionStatus = null;
  
  
  /**
   * No argument constructor.
   */
  private LookupDaemon() { }

  /**
   * Constructor.
   * @param server Reference to the configuration for this rep server.
   */
  public LookupDaemon(ConverterServer server) {
    this.server = server;
  }
  
  /**
   * Main method, when run in its own thread.
   */
  public void run() {
    // Stale jobs from a previous run are reset once before polling starts; a failure here is only
    // logged and polling still begins.
    VKCLogManager.infoLog(this, "Lookup daemon started...");

    try {
      ConversionStatus.checkAndResetStartedJobs((ConverterInfo)server.getConfiguration());
    } catch (DBException e1) {
      VKCLogManager.errorLog(this, "", "Fehler bei der Aktualisierung der Konvertierungsstatus!", e1);
    }
    
    
    running = true;
    ConverterTiming timing = null;
    try {
      while (running) {
        
        try {
          Iterator it = PersistenceManager.getInstance().getDbUrls().iterator();
          while (it.hasNext()) {
            
            String dbUrl = (String)it.next();
            
            // Timing is re-read for every database URL, so a changed time frame or polling period
            // applies from the next database onward.
            timing = server.getTiming();
            if (timing.inTimeFrame()) {
              lookupConversions(dbUrl);
            } else {
              VKCLogManager.infoLog(this, "Not in time frame: "
                                          + timing
                                          + ". Conversion lookup suspended!");
            }

            // Checked before sleeping, so a shutdown request does not wait out another polling
            // period.
            if (shutdownRequested) break;
              
            try {
              Thread.sleep(timing.getPollingPeriodMillis());
            }
            catch (InterruptedException e) {
              // The interrupt flag is restored for the caller, and the finally block still clears
              // running.
              Thread.currentThread().interrupt();
              return;
            }
            
          }

          // The inner break only leaves the URL iteration; this one ends the outer polling loop.
          if (shutdownRequested) break;
        } catch (DBException e) {
            // The error is logged and the outer loop starts a new pass over the database URLs.
            VKCLogManager.errorLog(this, "", e.getMessage(), e);            
        }
      }
    } finally {
      running = false;
    }
  }

  /**
   * Checks the database for pending conversions and runs
   * a ConversionProcessor for each found one.<br>
   * Searches for a running Archive-Server on which to send the request for the
   * archive process.
   * 
   * @param dbUrl URL of the database. 
   * 
   * @throws DBException
   * 
   * @see ConversionProcessor
   */
  private void lookupConversions(String dbUrl) throws DBException {
    ConverterInfo conf;
    // Handles conversions one after another until none is outstanding, synchronous jobs are
    // running, shutdown is requested or no server can be reached.
    while (true) {
      conf = server.getConfiguration(dbUrl);
      
      // Up (again)
      if (conf.getStatus().equals("down")
          && (! shutdownRequested)) {
        conf.setStatus("up");
        conf.makeStatusPersistent();
      }

      int jobsCount = conf.getJobsInExecution();
      // Synchronous jobs take precedence; this database is polled again on a later pass.
      if (jobsCount > 0) {
        VKCLogManager.infoLog(this, "Conversion lookup suspended.\n"
                                    + "There are synchron jobs in execution (by analyse/classify), namely "
                                    + jobsCount
                                    + "!");
        return;
      }
      
      synchronized (this) {//only one thread at a time fetches the oldest outstanding ConversionStatus
        conversionStatus = ConversionStatus.getOutstandingConversion(conf);
        if (conversionStatus == null) return;
      }

      //in case of "down": outstanding conversion suspended
      if (shutdownRequested) {
        resetConversionStatus("Shutdown requested!");
        return;
      }
      
      // find a running VKC- (Archive-) server to send the request to
      Socket socket = null;
      // Left only on a successful connect or when no server is returned; each server that fails is
      // stored as down with a job count of zero.
      while (true) {
        // This local shadows the server field inside this loop only.
        VKCServerInfo server = VKCServerInfo.getMostUnderWorkedServer(dbUrl);
        if (server == null) {
          VKCLogManager.infoLog(this, "Archive request cannot be sent.\n"
                                             + "There is no VKC-Server running on " + dbUrl);
          
          
          resetConversionStatus("No running VKC-Server");
          
          return;
        } else {
          VKCLogManager.infoLog(this,"Connecting to " + server.getHostname() + ":" + server.getPort());
          try {
              socket = server.openSocket(5000); // connect
              break; // if successful
          }
          catch (UnknownHostException e) {
              VKCLogManager.errorLog(this, "", "Unknown host " + server.getHostname(), e);
          }
          catch (IOException e) {
            // this is the error that normally occurs (connection-refused)
          }
          // socket open failed
        }
        // set this VKC-server to down
        server.setStatus("down");
        server.setJobsRequestedCount(0);
        server.makeStatusPersistent();
        server.makeJobsCountPersistent();
      }

      try {
        // this.server is the ConverterServer field, not the VKCServerInfo from the loop above.
        ConversionProcessor cProc = new ConversionProcessor(this.server, socket);

        cProc.setConversionStatus(conversionStatus);

        // send Document-id                                      
        cProc.getObjectOutputStream().writeObject(conversionStatus.getDocumentId());
        cProc.getObjectOutputStream().flush();
        cProc.run();
        
      } catch (IOException e) {
          VKCLogManager.errorLog(this, "", "I/O Error while communication with the VKCServer", e);
      } finally {
        // Cleared under the same lock used when it was fetched, whether processing succeeded or
        // failed.
        synchronized (this) {//make the conversionStatus available for others
          conversionStatus = null;
        }
      }
    }
  }

  /**
   * DONT CALL if it is done with {@link ConversionProcessor}.
   * synchronized with
   * {@link #lookupConversions(String)}.
   */
  private void resetConversionStatus(String cause) {
    synchronized(this) {
      // Nothing is held, so there is nothing to suspend.
      if (conversionStatus == null) return;
      
      conversionStatus.setStatus("suspended");
      conversionStatus.setFinished(new Timestamp(System.currentTimeMillis()));
      conversionStatus.setComment("Suspended due to: " + cause);
      try {
        conversionStatus.makePersistent();
      } catch (DBException e) {
          VKCLogManager.errorLog(this, "", "Conversionstatus "
                                     + conversionStatus
                                     + " could not be updated!", e);
      }
      // Cleared even when persisting failed.
      conversionStatus = null;
    }
  }

  public ConversionStatus getCurrentConversionStatus() {
    // Read without the lock, so this may be null.
    return conversionStatus;
  }
  
  
  public void requestShutdown() {
    // Checked only between steps, so a conversion already being processed is not interrupted.
    this.shutdownRequested = true;
  }

}
