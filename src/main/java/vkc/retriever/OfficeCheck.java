/*
 * Detects installed office suites through two static checks. On Windows, both checks run the same
 * cscript script under bin/win32 and search its standard output for a product word. The StarOffice
 * check on other systems instead reads a .sversionrc file in the user's home directory. Any
 * exception is logged through VKCLogManager and reported as false, and the debug flag echoes the
 * script output.
 */
package vkc.retriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import vkc.misc.VKCLogManager;

/**
 *
 * Methods for detecting the installed Office Application
 *
 *
 */

public class OfficeCheck{
    

    /** prints the output of the office test script */
    public static boolean debug = false; 
   
    /**
     * test if MS Office (Word) is installed
     * @return whether MS Word was found
     */
   public static boolean isMSOfficeInstalled(){
       try{
            // This is a case-insensitive test for "win" in os.name. Other systems skip to return
            // false, so Word is never detected there.
            if (System.getProperty("os.name").toLowerCase().indexOf("win")!=-1){ 
                // The relative script path resolves against the working directory. Only standard
                // output is read here.
                Process process = Runtime.getRuntime().exec("cscript bin/win32/officeTest.vbs");
                InputStream stream = process.getInputStream();
                StringBuffer outputBuffer = new StringBuffer();
                BufferedReader buf = new BufferedReader( new InputStreamReader( stream));
                String line = "";
                // The loop reads until the script closes its output.
                while( (line = buf.readLine()) != null)
                    outputBuffer = outputBuffer.append( line + "\n" );
                String out = outputBuffer.toString();
                if(debug)System.out.println( out);
                // This is a plain substring match, so any output containing "Word" counts.
                if (out.indexOf("Word")!=-1)
                    return true;
            }
            return false;
       }
       catch(Exception ex){
            // Failures such as a missing cscript or an unreadable stream end here as false.
            VKCLogManager.errorLog( OfficeCheck.class, "", ex.getMessage(), ex);
            return false;
        }                
    }
    /**
     * test if StarOffice is installed
     * @return whether StarOffice was found (StarOffice 5.2 outside Windows)
     */
   public static boolean isSOfficeInstalled(){
       try{
            if (System.getProperty("os.name").toLowerCase().indexOf("win")!=-1){ 
                Process process = Runtime.getRuntime().exec("cscript bin/win32/officeTest.vbs");
                InputStream stream = process.getInputStream();
                StringBuffer outputBuffer = new StringBuffer();
                BufferedReader buf = new BufferedReader( new InputStreamReader( stream));
                String line = "";
                while( (line = buf.readLine()) != null){
                    outputBuffer = outputBuffer.append( line + "\n" );
                }
                String out = outputBuffer.toString();
                if (debug)System.out.println( out);
                // As in the Word check, this is a case-sensitive substring test on the whole
                // output.
                if (out.indexOf("StarOffice")!=-1)
                    return true;
            }else{
                // The path is built from user.home. If the file is missing, the method falls
                // through to return false.
                File file = new File(System.getProperty("user.home") + "/.sversionrc");
                String line = "";
                if (file.exists()){
                    BufferedReader buf = new BufferedReader ( new FileReader (file));
                    while((line = buf.readLine()) != null){
                      // Each line is lowercased before matching, so "StarOffice 5.2" also matches.
                      // The first hit returns true.
                      if (line.toLowerCase().indexOf("staroffice 5.2")!=-1) return true;
                    }
                }
            }
            return false;
       }
       catch(Exception ex){
            VKCLogManager.errorLog( OfficeCheck.class, "", ex.getMessage(), ex);
            return false;
        }                
    }
}
