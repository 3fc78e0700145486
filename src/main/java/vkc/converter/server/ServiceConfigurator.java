package vkc.converter.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

import vkc.util.StringUtils;

/**
 * Generates a new jsl.ini file from the given template.
 *
 */
public class ServiceConfigurator {

  /**
   * Generates a new configuration file from the given template.
   * @param args File-names of template and destination, optionally followed by the JRE path.
   * @throws Exception Upon IO or parsing errors.
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("Usage: java ServiceConfigurator <jsl.ini.tmpl> <jsl.ini>");
      System.exit(-1);
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(args[1])));

    String wrkdir = System.getProperty("user.dir");

    File libDir = new File(wrkdir, "lib");
    File[] jars = libDir.listFiles(new FileFilter() {
      public boolean accept(File pathname) {
        return (pathname.getName().toLowerCase().endsWith(".jar"));
      }
    });

    String classpath = wrkdir + "\\";
    for (int i = 0; i < jars.length; i++) {
      classpath += ";" + wrkdir + "\\lib\\" + jars[i].getName();
    }
    // get stop port and service name from the converter properties
    Properties p = new Properties();
    File f = new File("converter.properties");
    String propFilename = "converter.properties";
    if (f.exists()) {
      propFilename = "/" + propFilename;
    }
    p.load(ConverterServer.class.getResourceAsStream(propFilename));

    String stopport = p.getProperty("vkc.converter.stopport", "8465");
    String serviceName = p.getProperty("vkc.converter.servicename", "VKCConverterService");

    String jrePath = "";
    String line = null;

    if (args.length > 2) {
      jrePath = args[2];
    }

    while ( (line = reader.readLine()) != null) {
      line = StringUtils.replaceToken(line, "${classpath}", classpath);
      line = line.replaceAll("\\$\\{stopport\\}", stopport);
      line = line.replaceAll("\\$\\{service.name\\}", serviceName);
      line = StringUtils.replaceToken(line, "${wrkdir}", wrkdir);
      line = StringUtils.replaceToken(line, "${java.home}", jrePath);
      writer.write(line);
      writer.write("\r\n");
      writer.flush();
    }

    reader.close();
    writer.close();
  }

}
