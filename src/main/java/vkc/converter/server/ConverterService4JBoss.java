/*
 * Adapts ConverterServer to a JBoss-style service lifecycle: create loads the server properties,
 * start constructs the server with them, stop shuts it down and destroy drops both references. The
 * calls must come in that order, since start needs the loaded properties and stop needs a server
 * built by start.
 */
package vkc.converter.server;

import java.io.File;
import java.util.Properties;

/**
 * Runs a ConverterServer within the create/start/stop/destroy lifecycle of a JBoss service.
 * 
 */

public class ConverterService4JBoss {

  Properties   properties      = null;
  ConverterServer converterServer = null;
  
  public void create() throws Exception { 
  properties = new Properties();

  File f = new File(ConverterServer.PROPERTIES_FILE);
  String propFilename = ConverterServer.PROPERTIES_FILE;
  // getResourceAsStream resolves a leading "/" from the classpath root and a name without it
  // relative to the ConverterServer package; the slash is added only when a file of that name
  // exists in the working directory.
  if (f.exists())
      propFilename = "/"+propFilename;
  properties.load(ConverterServer.class.getResourceAsStream(propFilename));         
  
  System.out.println("ConverterServer - Created");
  } 
  
  public void start() throws Exception                                                                                                                                                                                                                                         {             
      converterServer = new ConverterServer(properties); 
  System.out.println("ConverterServer - Started");
  }    
  
  public void stop()                                                                                                                                                                                                                                                             {    
      converterServer.shutdown();
  System.out.println("ConverterServer - Stopped");
  }    
  
  
  public void destroy()                                                                                                                                                                                                                                                          {
  properties  = null;
  converterServer = null;
  System.out.println("ConverterServer - Destroyed");
  }

  //runs the service lifecycle once
  public static void main(String[] args) throws Exception  {
    // Drives one create, start, stop, destroy cycle with pauses of 5, 10, 5 and 5 seconds, so the
    // server runs for about ten seconds.
    ConverterService4JBoss converterService = new ConverterService4JBoss();

    converterService.create();
    Thread.sleep(5000);
    converterService.start();
    Thread.sleep(10000);
    converterService.stop();
    Thread.sleep(5000);
    converterService.destroy();
    Thread.sleep(5000);
  }

}
