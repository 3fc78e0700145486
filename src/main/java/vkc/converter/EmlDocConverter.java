package vkc.converter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import vkc.misc.VKCLogManager;
import vkc.util.Eml2Html;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

/**
 * Konvertierer für EML-Dokumente.
 */
public class EmlDocConverter extends DocConverter {

    /**
     * Konstante, ob Debug-Ausgaben erzeugt werden.
     */
    private static final boolean debug = false;
	
    /**
     * Dateiendung für die während der Verarbeitung erzeigten temporären Dateien.
     */
    public static String docSuffix = ".eml";

    /**
     * Die ZIP-Datei.
     */
    private File zipFile=null;
    /**
     * Die HTML-Datei.
     */
    private String htmlFile=null;
    
    /**
     * Verzeichnis, in das die EML-Dateien entpackt werden.
     */
    private File emlDir = null;

    /**
     * Die PDF-Datei.
     */
    private File pdfFile=null;

    /**
     * HTML-Konvertierer für die Umwandlung von HTML nach TDF.
     */
    private HtmlDocConverter htmlConverter = null;

    /**
     * Liefert die Dateiendung der temporären Dateien zurück.
     *
     * @return Dateiendung als String
     */
    @Override
    public String getDocSuffix() {
        return docSuffix;
    }

    /**
     * Startet die Konvertierung.
     *
     * @param docFile Name der Datei
     */
    @Override
    public void convert(URL docFile, Collection requestedFormats) {
        /* Flag, ob ein HTML/PDF-Dokument angefordert wurde.
         * Nie konvertieren was nicht benoetigt wird.
         */
        if (requestedFormats != null) {
           // Flags are only switched on here, never reset; a null collection leaves the inherited
           // defaults.
           if (requestedFormats.contains("EnableHTML")) enableHtml=true;
           if (requestedFormats.contains("EnableTDF")) enableTdf=true;
           if (requestedFormats.contains("EnablePDF")) enablePdf=true;
        }

        InputStream docStream = null;
        File tmpFile = null;
        
        try {
            docStream = docFile.openStream();
            // Eml2Html works on a File, so the URL content is first copied to a temp file and the
            // source stream closed.
            tmpFile = File.createTempFile( "messageDoc", ".eml");
            tmpFile.deleteOnExit();
            FileUtils.saveInputStream(tmpFile, docStream, true);
            FileUtils.closeInputStream( docStream);
        	// The message is unpacked only if some output was requested; otherwise htmlFile and
        	// emlDir stay null.
        	if (enableHtml || enableTdf || enablePdf) {
    	    	Eml2Html eml2html = new Eml2Html(tmpFile);
    			eml2html.doEml2Html();
    			emlDir = eml2html.getDirectory();
    			htmlFile = emlDir.getCanonicalPath()+File.separator+"index.html";
                FileUtils.deleteZeroByteFile( new File( htmlFile));
    			try {
                    zipFile = File.createTempFile( "messageDoc", ".zip");
                    zipFile.deleteOnExit();
    				// The emlDir path plus separator is passed so that the ZIP entries are
    				// relative to that directory. A failure here is only logged.
    				ZipUtils.zip(emlDir, zipFile, true, emlDir.getCanonicalPath() + File.separator);
    			} catch (IOException ioe) {
                    VKCLogManager.errorLog(this, "4","Can't create temp-file.", ioe);
    			}
    		}
        	
            // Relies on htmlFile from the block above, which always runs when enableTdf is set.
            if (enableTdf) {
            	// HTML "konvertieren" um an den TDF-Stream zu gelangen
            	htmlConverter = new HtmlDocConverter();
            	htmlConverter.convert(new File(htmlFile).toURL(), null);
            }

            // PDF output needs openOffice as well; without it enablePdf produces nothing and
            // emlDir is not deleted here. The directory is removed only after the PDF conversion,
            // because that conversion reads index.html from it, and this runs even when the
            // conversion failed.
            if (enablePdf) {
    			if (openOffice) {
    			    try {
    	                pdfFile = File.createTempFile( "temp", ".pdf");
    	                pdfFile.deleteOnExit();
    					String convertTypes[] = {"writer_web_pdf_Export"};
    					URL outputFiles[] = {pdfFile.toURL()};
    					new SOfficeDocConverter().convert( new File(htmlFile).toURL(), convertTypes, outputFiles);
    		        } catch (IOException e) {
    	                VKCLogManager.errorLog( this, "", e.getMessage(), e);
    		        }
					try {
						FileUtils.deleteDirectory(emlDir);
					} catch (Exception ex) {
						VKCLogManager.errorLog(this, "5", "Can't delete temp-dir.", ex);
					}
            	}
    	    }
        }
        catch (IOException ioex) {
            VKCLogManager.errorLog(this, "6",ioex.getMessage(), ioex);
        }
    }

    /**
     * Liefert den TDF-Stream der verarbeiteten Datei zurück. Dieser stammt
     * vom HTML-Konvertierer.
     *
     * @result TDF-Stream der verarbeiteten Datei
     */
    @Override
    public VKCInputStream getTdfStream() {
    	// Null unless TDF was requested, since only then is htmlConverter created.
    	if (htmlConverter != null && enableTdf) {
    	    return htmlConverter.getTdfStream();
    	}
    	else
    	    return null;
    }

    /**
     * Liefert den HTML-Stream der verarbeiteten Datei zurück. Dies ist
     * die ZIP-Datei.
     *
     * @result HTML-Stream der verarbeiteten Datei
     */
    @Override
    public VKCInputStream getHtmlStream() {
    	// Each stream handed out raises the open-stream count. Its close() lowers the count again
    	// and deletes the ZIP file, so a later call finds no file and returns null.
    	if (zipFile != null && enableHtml) {
    	    incOpenStreams();
    	    try {
        	    return new VKCInputStream(
        	            new BufferedInputStream(new FileInputStream(zipFile)),
        	            zipFile.length()) {
        	        @Override
        	        public void close() throws IOException {
        	            super.close();
        	            closeHtmlStream();
        	        }
        	    };
    	    } catch (Exception e) {
    			VKCLogManager.errorLog(this, "2","ZIP-File not found!", e);
    			return null;
    	    }
    	}
    	else
    	    return null;
    }

    /**
     * Liefert den PDF-Stream der verarbeiteten Datei zurück.
     *
     * @result PDF-Stream der verarbeiteten Datei
     */
    @Override
    public VKCInputStream getPdfStream() {
    	// Same rule as the HTML stream. Closing deletes the PDF, so the PDF can be read only once.
    	if (pdfFile != null && enablePdf) {
    	    incOpenStreams();
    	    try {
        	    return new VKCInputStream(
        	            new BufferedInputStream(
        	                    new FileInputStream(pdfFile)),
        	            pdfFile.length()) {
        	        @Override
        	        public void close() throws IOException {
        	            super.close();
        	            closePdfStream();
        	        }
        	    };
    	    }
    	    catch (Exception e) {
    			VKCLogManager.errorLog(this, "1","PDF-File not found!", e);
    			return null;
    	    }
    	}
    	else
    	    return null;
    }

    /**
     * Liefert eine Liste mit den URLs aller Hyperlinks des Dokuments.
     *
     * @return Liste mit URLs
     */
    @Override
    public ArrayList getLinks() {
    	// Null when TDF was not requested.
    	if (htmlConverter != null) {
    	    return htmlConverter.getLinks();
    	}
    	else
    	    return null;
    }

    /**
     * Liefert den Titel des Dokuments zurück.
     *
     * @return Titel
     */
    @Override
    public String getTitle() {
        if (htmlConverter != null)
            return ( htmlConverter.getTitle());
        else
            return null;
    }
	/**
	 * Liefert die Elemente des verarbeiteten Dokuments.
	 *
	 * @return Liste mit den Elementen
	 */
    @Override
   public Collection getElements() {
       if (htmlConverter != null)
           return htmlConverter.getElements();
       else
           return null;
    }

    /**
     * Wird aufgerufen, wenn der Stream wieder geschlossen wird. 
     * Die Arbeiten zum Abschließen der Verarbeitung werden dann durchgeführt.
     */
    @Override
    void closeTdfStream() {
        // The TDF stream belongs to htmlConverter, so only the count is lowered here.
        decOpenStreams();
    }

    /**
     * Wird aufgerufen, wenn der Stream wieder geschlossen wird.
     * Die Arbeiten zum Abschließen der Verarbeitung werden dann durchgeführt.
     */
    void closePdfStream() {
        decOpenStreams();
        if( pdfFile != null ) pdfFile.delete();
    }

    /**
     * Wird aufgerufen, wenn der Stream wieder geschlossen wird.
     * Die Arbeiten zum Abschließen der Verarbeitung werden dann durchgeführt.
     */
    @Override
    void closeHtmlStream() {
        decOpenStreams();
        if (zipFile != null) {
            zipFile.delete();
        }
    }
    
    /**
     * Die Methode wird aufgerufen, wenn die Konvertierung abgeschlossen wird.
     * Sie führt die Operationen zum Abschließen der Verarbeitung durch.
     */
    @Override
    final void closeConverter() {
    	// Removes only the ZIP file. The PDF is removed when its stream is closed or on JVM exit.
    	if (zipFile != null)
            zipFile.delete();
    }
}
