/*
 * Converts a LaTeX document read from a URL into a zipped HTML tree by running the external hevea
 * program, and can also produce a TDF view and a PDF. convert reads the source and completes it
 * into a full document. It writes that to a temp file, runs hevea into a fresh temp directory,
 * zips the directory, and passes the generated index.html to HtmlDocConverter (TDF, links, title,
 * elements) and to SOfficeDocConverter (PDF). The results are kept in fields, so the getters
 * return something only after convert has run. Each stream getter raises the open-stream count,
 * and closing the stream lowers it and deletes the backing file.
 */
package vkc.converter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import vkc.misc.ProcessKiller;
import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

public class TexDocConverter extends DocConverter 
{
    private static final boolean debug = false;
    public static String docSuffix = ".tex";

    //HtmlDocConverter for converting html to TDF
    private HtmlDocConverter htmlConverter = null;
    
    private String[] cmdarr;
    /**
     * Holds a single entry, filled only on Windows to point hevea at its own directory; the
     * non-Windows branch passes a null environment instead.
     */
    private String[] env = new String[1];
    private File dir = null;
    private File zipFile = null;
    private String htmlFile = null;
    private File htmlDir = null;
    private File pdfFile = null;

    public String getDocSuffix() { return docSuffix; }

    public void convert(java.net.URL docFile, Collection conversions) 
    {
        VKCProcess process = null;

        // dir becomes hevea's working directory and, on Windows, the parent of the hevea
        // subdirectory. If resolving basePath fails, the error is only logged and dir keeps its
        // previous value, which is null on the first call.
        try { dir = new File(basePath).getCanonicalFile(); }
        catch(IOException ioe) { VKCLogManager.errorLog(this, "7", "Base path not found!", ioe); }

        InputStream docStream = null;

        File tmpFile = null;
 
        try 
        {
            docStream = docFile.openStream();
            if(docStream != null)
            {
                tmpFile = File.createTempFile("TexDoc", ".tex");
                tmpFile.deleteOnExit();

                // save unknown tex files as real tex-files (maybe the tex-file includes no begin or end document
                StringBuffer buffer = FileUtils.toStringBuffer(docStream);
                
                // The checks are plain substring searches, and each insert goes to position 0, so
                // the later ones end up on top. Bare input "Hello" becomes documentclass, then
                // usepackage, then begin{document} on separate lines, followed by "Hello" with
                // "\end{document}\n" appended directly after it.
                if(buffer.indexOf("\\begin{document}") < 0)
                    buffer.insert(0, "\\begin{document}\n");
                if(buffer.indexOf("\\end{document}") < 0)
                    buffer.append("\\end{document}\n");

                // the standard package for converting latin1-Texts
                if(buffer.indexOf("{inputenc}") < 0)
                    buffer.insert(0, "\\usepackage[latin1]{inputenc}\n");

                if(buffer.indexOf("\\documentclass") < 0)  
                    buffer.insert(0, "\\documentclass[11pt]{article}\n");
                // The bytes are written as ISO-8859-1 to match the latin1 inputenc line;
                // String.getBytes replaces any character outside that charset with a substitute
                // byte.
                FileUtils.saveByteArray(tmpFile, buffer.toString().getBytes("iso-8859-1"), true);

                FileUtils.closeInputStream(docStream);

                try
                {
                    // createTempFile reserves a unique name, and deleting it and recreating it as
                    // a directory gives hevea an empty output directory whose index.html is the
                    // conversion result.
                    htmlDir = File.createTempFile("TexDoc", "");
                    htmlDir.delete();
                    htmlDir.mkdir();
                    htmlDir.deleteOnExit();
                    htmlFile = htmlDir.getCanonicalPath() + File.separator + "index.html";
                }
                catch(IOException ioe) { VKCLogManager.errorLog(this, "3", "Can't create temp-file.", ioe); }

                if(windows)
                {
                    //hevea.exe should be in the subdirectory "hevea"
                    env[0] = "heveadir=" + dir + File.separator + "hevea";
                    cmdarr = new String[5];

                    cmdarr[0] = dir + File.separator + "hevea" + File.separator + "hevea.exe";

                    cmdarr[1] = tmpFile.getCanonicalPath();
                    cmdarr[2] = "-s";
                    cmdarr[3] = "-o";
                    cmdarr[4] = htmlFile;

                    // The killer receives the bare temp file name, for example "TexDoc123.tex",
                    // and a limit one above timeout; it is interrupted as soon as the timed wait
                    // returns.
                    String texFile = cmdarr[1].substring(cmdarr[1].lastIndexOf(File.separator) + 1);
                    ProcessKiller killer = new ProcessKiller(texFile, timeout + 1);
                    killer.start();

                    process = new VKCProcess(cmdarr, env, dir);
                    // The wait limit is timeout multiplied by 60, so a timeout of 5 gives 300.
                    process.executeAndWaitWithTimeout(timeout * 60);
                    killer.interrupt();
                }
                else
                {
                    cmdarr = new String[5];
                    cmdarr[0] = "hevea";
                    cmdarr[1] = tmpFile.getCanonicalPath();
                    cmdarr[2] = "-s";
                    cmdarr[3] = "-o";
                    cmdarr[4] = htmlFile;

                    process = new VKCProcess(cmdarr, null, dir);
                    process.executeAndWaitWithTimeout(timeout * 60);
                }

                // An empty index.html is removed first, so the existence check below treats a
                // zero-byte result the same as no result.
                FileUtils.deleteZeroByteFile(new File(htmlFile));

                if(!(new File(htmlFile).exists()))
                {
                    VKCLogManager.errorLog(this, "6", "HTML conversion not generated.");
                    try { FileUtils.deleteDirectory(htmlDir); }
                    catch(Exception ex) { VKCLogManager.errorLog(this, "", ex.getMessage(), ex); }
                }
                else
                {
                    //create zip of htmlDir
                    try 
                    {
                        zipFile = File.createTempFile("TexDoc", ".zip");
                        zipFile.deleteOnExit();
                        // The HTML directory's canonical path with a trailing separator is passed
                        // to the zip call along with the directory itself. zipFile stays assigned
                        // even if zipping throws, because the catch only logs.
                        ZipUtils.zip(htmlDir, zipFile, true, htmlDir.getCanonicalPath() + File.separator);
                    } 
                    catch(IOException ioe){ VKCLogManager.errorLog(this, "4", "Can't create temp-file.", ioe); }
                
                    if(enableTdf)
                    {
                        //convert the generated HTML to TDF
                        htmlConverter = new HtmlDocConverter();
                        // Every TDF, link, title and element getter reads from this converter.
                        // They all return null when enableTdf was off or hevea produced no HTML.
                        htmlConverter.convert(new File(htmlFile).toURL(), null);
                    }

                    // convert to PDF if OpenOffice is enabled
                    if(enablePdf && openOffice)
                    {
                        try
                        {
                            pdfFile = File.createTempFile("temp", ".pdf");
                            pdfFile.deleteOnExit();
                            String[] convertTypes={"writer_web_pdf_Export"};
                            URL[] urls={pdfFile.toURL()};
                            
                            SOfficeDocConverter sdc = new SOfficeDocConverter();
                            sdc.convert(new File(htmlFile).toURL(), convertTypes, urls);
                        }
                        catch(IOException e2) { VKCLogManager.errorLog(this, "", e2.getMessage(), e2); }
                    }

                    // An empty PDF is deleted, but the pdfFile field stays set. getPdfStream then
                    // fails to open it and returns null after logging.
                    FileUtils.deleteZeroByteFile(pdfFile); //remove pdf-document if it is empty

                    // The HTML directory is only temporary: the zip already holds its content, and
                    // both sub-converters have finished reading index.html.
                    try { FileUtils.deleteDirectory(htmlDir); }
                    catch(Exception ex) { VKCLogManager.errorLog(this, "5", "Can't delete temp-dir.", ex); }
                }
            }
            else VKCLogManager.errorLog(this, "9", "Can't open stream from url: " + docFile);
        }
        catch(Exception e) 
        {
            // Every exception raised anywhere in the conversion lands here and is logged under the
            // same temp-file message, whatever step actually failed.
            if(tmpFile != null)
                VKCLogManager.errorLog(this, "8", "Can't create temp-file: " + tmpFile.getPath(), e);
            else VKCLogManager.errorLog(this, "8", "Can't create temp-file!", e);
            
            FileUtils.closeInputStream(docStream);
        }
        finally
        {
            //Delete tmpFile
            if(tmpFile != null)
                tmpFile.delete();
        }
    }
    
    public VKCInputStream getTdfStream() 
    {
        if(htmlConverter != null && enableTdf)
            return htmlConverter.getTdfStream();
        else 
            return null;
    }

    public VKCInputStream getHtmlStream() 
    {
        if(zipFile != null && enableHtml)
        {
            // The open-stream count is raised before the file is opened. Only close() on the
            // returned stream lowers it again.
            incOpenStreams();

            try 
            {
                return new VKCInputStream(new BufferedInputStream(new FileInputStream(zipFile)), zipFile.length()) 
                {
                    // Closing the stream deletes the zip, so the HTML result can be read through
                    // one stream only.
                    public void close() throws IOException { super.close(); closeHtmlStream(); }
                };
            }
            catch(Exception e) 
            {
                VKCLogManager.errorLog(this, "2", "ZIP-File not found!", e);
                return null;
            }
        }
        else return null;
    }

    public VKCInputStream getPdfStream() 
    {
        if(pdfFile != null && enablePdf)
        {
            incOpenStreams();
            try 
            {
                return new VKCInputStream(new BufferedInputStream(new FileInputStream(pdfFile)), pdfFile.length()) 
                {
                    public void close() throws IOException { super.close(); closePdfStream(); }
                };
            }
            catch(Exception e) 
                { 
                VKCLogManager.errorLog(this, "1", "PDF-File not found!", e);
                return null;
                }
        }
        else return null;
    }

    /**
     * Closing the PDF stream lowers the count and deletes the PDF, so it too is readable once.
     */
    void closePdfStream() { decOpenStreams(); if( pdfFile != null ) pdfFile.delete(); }

    //Get a List of links from the converted HTML file
    public ArrayList getLinks()
    {
        if(htmlConverter != null)
            return htmlConverter.getLinks();
        else return null;
    }

    public String getTitle()
    {
        if(htmlConverter != null)
            return htmlConverter.getTitle();
        else return null;
    }

    /*
     * Get a Collection of DocElements
     */
    public Collection getElements()
    {
        if(htmlConverter != null)
            return htmlConverter.getElements();
        else return null;
    }

    /**
     * Only lowers the count, because the TDF stream belongs to the HTML converter and has no file
     * here to delete.
     */
    void closeTdfStream() { decOpenStreams(); }

    void closeHtmlStream() 
    {
        decOpenStreams();
        if(zipFile != null)
            zipFile.delete();
    }

    /**
     * Deletes only the zip; the PDF is removed by its own stream close or by deleteOnExit.
     */
    final void closeConverter() 
    {
        if(zipFile != null)
            zipFile.delete();
    }
}
