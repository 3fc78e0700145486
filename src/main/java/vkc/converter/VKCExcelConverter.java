/*
 * Runs external tools that turn a spreadsheet into HTML and plain text, choosing the command by
 * operating system. The constructor fills the template cmdarr1 and, on win32 with "#officems#", a
 * second template cmdarr2; both use the placeholders $(INPUTFILE), $(HTMLFILE) and $(ASCIIFILE).
 * convertToHtmlAndPlainText substitutes the real paths and runs the commands in dir. On win32 the
 * text is taken from the first tool's standard output, while the scripts on solaris and linux
 * receive the text path as an argument.
 */
package vkc.converter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCStringUtils;
import vkc.util.VKCUtils;

/**
 * Excel-Converter
 */
public class VKCExcelConverter 
{
    static boolean debug = false;

    /**
     * Counted in minutes and applied only to the second command, as timeout times 60, so the
     * default 5 gives 300.
     */
    private int timeout = 5;
    private String[] cmdarr1 = null;
    private String[] cmdarr2 = null;
    private String[] env = null;
    private File dir = null;

    /**
     * If the OS identifier is none of win32, solaris or linux, cmdarr1 and dir stay null. The
     * later conversion then throws at cmdarr1.length, which is only logged.
     */
    public VKCExcelConverter(String office)
    {
        try
        {
            String osIdent = VKCUtils.getOSIdent();
    
            if(osIdent.equals("win32"))
            {
                dir = new File("bin/win32/").getAbsoluteFile();
                cmdarr1 = new String[4];
                cmdarr1[0] = new File("bin/win32/xlHtml.exe").getAbsolutePath();
                cmdarr1[1] = "-asc";
                cmdarr1[2] = "-xp:1000";
                // On win32 the input placeholder is wrapped in quotes, so after substitution the
                // path is passed with its quotes.
                cmdarr1[3] = "\"$(INPUTFILE)\"";
    
                if(office.equals("#officems#"))
                {
                    cmdarr2 = new String[4];
                    cmdarr2[0] = new File("wscript").toString();
                    cmdarr2[1] = "excelToHTML.vbs";
                    cmdarr2[2] = "$(INPUTFILE)";
                    cmdarr2[3] = "$(HTMLFILE)";
                }
            }
    
            if(osIdent.equals("solaris"))
            {
                dir = new File("bin/solaris").getAbsoluteFile();
                cmdarr1 = new String[4];
                cmdarr1[0] = new File("bin/solaris/xlHtml.sh").getAbsolutePath();
                cmdarr1[1] = "$(INPUTFILE)";
                cmdarr1[2] = "$(HTMLFILE)";
                cmdarr1[3] = "$(ASCIIFILE)";
            }
    
            if(osIdent.equals("linux"))
            {
                dir = new File("bin/linux").getAbsoluteFile();
                cmdarr1 = new String[4];
                cmdarr1[0] = new File("bin/linux/xlHtml.sh").getAbsolutePath();
                cmdarr1[1] = "$(INPUTFILE)";
                cmdarr1[2] = "$(HTMLFILE)";
                cmdarr1[3] = "$(ASCIIFILE)";
            }
        }
        catch (Exception e) { VKCLogManager.errorLog(this, "", e.getMessage(), e); }
    }

    /**
     * Replaces only the first command; the second, Office-based command set in the constructor is
     * kept.
     */
    public void setCommandArray(String[] arr) throws IllegalArgumentException 
    {
        if(arr == null) 
            throw new IllegalArgumentException("Illegal convert command");
        else
            cmdarr1 = arr;
    }

    public void setDirectory(File d) { dir = d.getAbsoluteFile(); }

    /** 
     * Convert a Document to HTML and PlainText
     */
    public void convertToHtmlAndPlainText(String inputFile, String outputFile, String htmlFile) 
    {
        VKCProcess process = null;
        String osIdent = VKCUtils.getOSIdent();
        String tmparr[];
        String orgInputFile;
        orgInputFile = inputFile;

        try 
        {
            // Each argument goes through all three substitutions. On linux with input
            // "/tmp/a.xls", argument 1 becomes "/tmp/a.xls", and arguments without a placeholder
            // pass through unchanged.
            tmparr = new String[cmdarr1.length];
            for(int i = 0; i < (cmdarr1.length); i++) 
            {
                tmparr[i] = VKCStringUtils.replaceToken(cmdarr1[i], "$(INPUTFILE)", inputFile);
                tmparr[i] = VKCStringUtils.replaceToken(tmparr[i], "$(ASCIIFILE)", outputFile);
                tmparr[i] = VKCStringUtils.replaceToken(tmparr[i], "$(HTMLFILE)", htmlFile);

                if(debug) 
                    System.out.println("TmpArr: " + tmparr[i]);
            }

            //Create the parent directories of $(HTMLFILE)
            File htmlDir = new File(htmlFile).getParentFile();
            // The HTML file's parent directory is created so the tool can write there. A bare file
            // name has no parent, and the resulting exception is logged.
            htmlDir.mkdirs();

            process = new VKCProcess(tmparr, env, dir);
            // The first command runs with execute() and no timeout, unlike the second command
            // below.
            process.execute();

            if(osIdent.equals("win32"))
            {
                // on windows the plain text comes from stdout and is written to the output file
                String output = process.getStandardOutput();
                File file = new File(outputFile);
                if (debug) { System.out.println(file.toString()); }
                file.createNewFile();
                // FileWriter writes the captured output in the platform default charset, replacing
                // any existing file.
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                writer.write(output);
                writer.close();
                file.deleteOnExit();
            }

            FileUtils.deleteZeroByteFile(new File(outputFile));

            // The second command exists only on win32 with "#officems#"; it rewrites the HTML from
            // the untouched input path.
            if(cmdarr2 != null && cmdarr2.length > 0)
            {
                tmparr = new String[cmdarr2.length];
                for(int i = 0; i < cmdarr2.length; i++) 
                {
                    tmparr[i] = VKCStringUtils.replaceToken(cmdarr2[i], "$(INPUTFILE)", orgInputFile);
                    tmparr[i] = VKCStringUtils.replaceToken(tmparr[i], "$(HTMLFILE)", htmlFile);
                    if(debug) 
                        System.out.println(tmparr[i]);
                }

                process = new VKCProcess(tmparr, env, dir);
                process.executeAndWaitWithTimeout(timeout * 60);
                FileUtils.deleteZeroByteFile(new File(outputFile));
            }

            if(debug) 
                System.out.println("Excel -> text Konvertierung abgeschlossen");
        }
        catch(Exception e_) 
        { 
            VKCLogManager.errorLog(this, "", e_.getMessage(), e_);
            // After any failure, the most recently started process is destroyed so it does not
            // outlive the conversion.
            if(process != null)
                process.destroy();
        }
    }

    /* 
     * Setze Timeout für Konvertierungsprozess 
     */
    public void setTimeout(int minutes) { this.timeout = minutes; }

}
