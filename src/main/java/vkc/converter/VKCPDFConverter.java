/*
 * Runs an external pdftohtml binary to turn a PDF file into HTML. The constructor chooses the
 * binary and working directory under bin/ for the detected OS, and the command array carries
 * $(INPUTFILE) and $(HTMLFILE) placeholders. On each call, convertToHtml fills these in before
 * starting a VKCProcess and waiting for it up to the configured timeout. Failures are logged
 * rather than thrown.
 */
package vkc.converter;

import java.io.File;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCStringUtils;
import vkc.util.VKCUtils;

/**
 * PDF-Converter
 */
public class VKCPDFConverter 
{
    /**
     * When set, each resolved command argument is printed before the process starts.
     */
    static boolean debug = false;

    /**
     * Minutes; convertToHtml multiplies it by 60, giving 300 for the default.
     */
    private int timeout = 5;
    private String[] cmdarr = null;
    private String[] env = null;
    private File dir = null;

    public VKCPDFConverter() 
    {
        try 
        {
            // For an OS ident other than win32, solaris or linux, cmdarr and dir stay null until
            // setCommandArray and setDirectory are called.
            String osIdent = VKCUtils.getOSIdent();

            if(osIdent.equals("win32")) 
            {
                dir = new File("bin/win32").getAbsoluteFile();
                cmdarr = new String[6];
                cmdarr[0] = new File("bin/win32/pdftohtml.exe").getAbsolutePath();
                cmdarr[1] = "-noframes";
                cmdarr[2] = "-q";
                cmdarr[3] = "-c";
                cmdarr[4] = "$(INPUTFILE)";
                cmdarr[5] = "$(HTMLFILE)";
            }

            if(osIdent.equals("solaris"))
            {
                dir = new File("bin/solaris").getAbsoluteFile();
                cmdarr = new String[6];
                cmdarr[0] = new File("bin/solaris/pdftohtml").getAbsolutePath();
                cmdarr[1] = "-noframes";
                cmdarr[2] = "-q";
                cmdarr[3] = "-c";
                cmdarr[4] = "$(INPUTFILE)";
                cmdarr[5] = "$(HTMLFILE)";
            }

            if(osIdent.equals("linux"))
            {
                dir = new File("bin/linux").getAbsoluteFile();
                cmdarr = new String[6];
                cmdarr[0] = new File("bin/linux/pdftohtml").getAbsolutePath();
                cmdarr[1] = "-noframes";
                cmdarr[2] = "-q";
                cmdarr[3] = "-c";
                cmdarr[4] = "$(INPUTFILE)";
                cmdarr[5] = "$(HTMLFILE)";
            }
        }
        catch(Exception e) { VKCLogManager.errorLog(this, "", e.getMessage(), e); }    
    }

    public void setCommandArray(String[] arr) throws IllegalArgumentException 
    {
        if(arr == null) 
            throw new IllegalArgumentException("Illegal convert command");
        else
            cmdarr = arr;
    }

    /**
     * Throws on null, since getAbsoluteFile is called on d.
     */
    public void setDirectory(File d) { dir = d.getAbsoluteFile(); }

    /** 
     * Convert a Document to HTML 
     */
    public void convertToHtml(String inputFile, String outputFile) 
    {
        VKCProcess process = null;

        try 
        {
            // Placeholders are replaced in a copy, so cmdarr keeps them for the next call.
            String[] tmparr = new String[cmdarr.length];
            for(int i = 0; i < (cmdarr.length); i++) 
            {
                tmparr[i] = VKCStringUtils.replaceToken(cmdarr[i], "$(INPUTFILE)", inputFile);
                tmparr[i] = VKCStringUtils.replaceToken(tmparr[i], "$(HTMLFILE)",   outputFile);
                if(debug) 
                    System.out.println(tmparr[i]);
            }

            process = new VKCProcess(tmparr, env, dir);
            process.executeAndWaitWithTimeout(timeout * 60);
            FileUtils.deleteZeroByteFile(new File(outputFile));
        }
        catch(Exception e) 
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            // process is still null when the failure came before it was created, e.g. from a null
            // cmdarr.
            if(process != null)
                process.destroy();
        }
    }

    /**
     * Setze Timeout für Konvertierungsprozess 
     */
    public void setTimeout(int minutes) { this.timeout = minutes; }
}
