package vkc.converter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import vkc.analyse.Analyser;
import vkc.analyse.SummaryEntry;
import vkc.db.PersistenceManager;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCDocumentType;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.StringUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

/**
 * Basis-Klasse für die Konvertierer der unterschiedlichen Formate.
 * Basis-Implementierungen können von den Unterklassen überschrieben werden.
 */
public abstract class DocConverter implements Serializable {
	
	/**
	 * Liste der Endungen von Word-Dateien.
	 */
	static final String MsWord_InputFormats =
		".doc;.rtf;.asc;.ans;.wri;.mcw;.wpd;.ws;.txt;.sxw";
		
	/**
	 * Liste der Endungen von Powerpoint-Dateien.
	 */
	static final String MsPowerpoint_InputFormats = ".ppt;.pps";
	
	/**
	 * Liste der Endungen von Excel-Dateien.
	 */
    static final String MsExcel_InputFormats = ".xls";
    
    /**
     * Liste der Endungen von PDF-Dateien.
     */
	static final String Pdf_InputFormats = ".pdf";
	
	/**
	 * Liste der Endungen von PS-Dateien.
	 */
	static final String Ps_InputFormats = ".ps";
	
	/**
	 * Liste der Endungen von HTML-Dateien.
	 */
	static final String Html_InputFormats =
		".html;.htm;.shtml;.xml;.php;.jsp;.cgi;.do;.asp;.jhtml";
		
	/**
	 * Liste der Endungen von TDF-Dateien.
	 */
	static final String Tdf_InputFormats = ".tdf";
	
	/**
	 * Liste der Endungen von EML-Dateien.
	 */
	static final String Eml_InputFormats = ".eml";
	
	/**
	 * Liste der Endungen von Outlook-Dateien.
	 */
	static final String Msg_InputFormats = ".msg";
	
	/**
	 * Liste der Endungen von LaTex-Dateien.
	 */
	static final String Tex_InputFormats = ".tex";
	
	/**
	 * Dateitypen-ID für Text-Dateien.
	 */
	public static final int txt = 1;
	
	/**
	 * Dateitypen-ID für PDF-Dateien.
	 */
	public static final int pdf = 2;
	
	/**
	 * Dateitypen-ID für Word-Dateien.
	 */
	public static final int doc = 3;
	
	/**
	 * Dateitypen-ID für HTML-Dateien.
	 */
	public static final int html = 4;
	
	/**
	 * Dateitypen-ID für PS-Dateien.
	 */
	public static final int ps = 5;
	
	/**
	 * Dateitypen-ID für Powerpoint-Dateien.
	 */
	public static final int ppt = 6;
	
	/**
	 * Dateitypen-ID für Excel-Dateien.
	 */
	public static final int xls = 7;
	
	/**
	 * Dateitypen-ID für RTF-Dateien.
	 */
	public static final int rtf = 8;
	
	/**
	 * Dateitypen-ID für WPD-Dateien.
	 */
	public static final int wpd = 9;
	
	/**
	 * Dateitypen-ID für TDF-Dateien bzw. KM-Dokumente.
	 */
	public static final int tdf = 10;
	
	/**
	 * Dokumententyp Notiz
	 */
	public static final int note = 11;
	
	/**
	 * Dokumententyp Link
	 */
	public static final int link = 12;
	
	/**
	 * EML Mail
	 */
	public static final int eml = 20;
	
	/**
	 * Outlook MSG File
	 */
	public static final int msg = 21;
	
	/**
	 * shtml
	 */
	public static final int htm = 22;
	
	/**
	 * LaTex Dateien
	 */
	public static final int tex = 23;
	
	/**
	 * SXW Dateien
	 */
	public static final int sxw = 25;
    
    /**
     * Dateiendung für die während der Verarbeitung erzeigten temporären Dateien.
     */
    public static String docSuffix = ".tmp";
    
    /**
     * Flag, das angibt, ob ein Konvertierer für OpenOffice oder für Ms Office
     * erzeugt wird.
     */
    public static boolean openOffice = false;
    
    /**
     * Flag, das angibt, ob das System ein Windows-System oder ein UNIX-System
     * ist.
     */
    public static boolean windows = File.separatorChar == '\\';
    
    /**
     * Pfad zu den nativ Bibliotheken beinhaltenden Verzeichnissen.
     */
    static String basePath = null;
    
    /**
     * Timeout für die Konvertierung in Minuten.
     */
    protected int timeout = 3;
    
    /**
     * Anzahl der noch nicht geschlossenen Streams. Wenn alle Streams geschlossen
     * sind, kann die Konvertierung gestoppt werden, da der Konvertierer nicht
     * mehr benötigt wird.
     */
    protected int openStreams = 0;
    
    /**
     * Mutex-Semaphor für den Zugriff auf den Stream-Zähler.
     */
    protected Object openStreamsSemaphor = new Object();
    
    /**
     * Stream des zu verarbeitenden Dokuments.
     */
    protected InputStream documentStream = null;
    
    /**
     * Url des zu verarbeitenden Dokuments.
     */
    protected URL documentUrl = null;
    
    /**
     * Basisverzeichnis des Zip-Files
     */
    private String rootFile = null;
    
    /**
     * Handelt es sich um ein ZIP-Archiv?
     */
    private boolean zipped;
    
    /**
     * Flag, welches anzeigt, ob ein HTML-Dokument angefordert wurde.
     */
    protected boolean enableHtml = false;
    
    /**
     * Flag, welches anzeigt, ob ein TDF-Dokument angefordert wurde.
     */
    protected boolean enableTdf = false;
    
    /**
     * Flag, welches anzeigt, ob ein PDF-Dokument angefordert wurde.
     */
    protected boolean enablePdf = false;
    

    /**
     * Hashtabelle mit allen in der Datenbank vorhandenen Dokumenttypen.
     * Key: DocumentType-ID, VALUE VKCDocumentType
     */
    private static HashMap documentTypes = new HashMap();
    
    /**
     * Liefert im Abhängigkeit von den gewünschten Dokumentenformaten die Streams 
     * der Formate in die die Datei konvertiert wurde.
     * 
     * @param conversions Collection von gewünschten zusätzlichen Formaten
     * @return Collection von VKCAdditionalDocumentFormat-Objekten der erzeugten Formate
     */
    public final Collection getAdditionalDocumentFormats(Collection conversions) {
        ArrayList finishedConversions = new ArrayList();
        VKCInputStream htmlStream, tdfStream, pdfStream;
        if (conversions != null) {
            if (conversions.contains("EnableHTML"))
                enableHtml=true;
            if (conversions.contains("EnableTDF"))
                enableTdf=true;
            if (conversions.contains("EnablePDF"))
                enablePdf=true;
        }
        boolean converted = false;
        if (documentStream != null) {
            convert(documentStream, conversions);
            FileUtils.closeInputStream( documentStream);
            documentStream = null;
            converted = true;
        }
        else if (documentUrl != null) {
            convert(documentUrl, conversions);
            documentUrl = null;
            converted = true;
        }
        
        if (converted) {
            htmlStream = getHtmlStream();
            tdfStream = getTdfStream();
            pdfStream = getPdfStream();
            
            if (htmlStream != null && enableHtml) {
                finishedConversions.add( new VKCAdditionalDocumentFormat(htmlStream, new Integer( DocConverter.html), new Integer( 1)));
            } 
            if (tdfStream != null && enableTdf) {
                finishedConversions.add(new VKCAdditionalDocumentFormat(tdfStream, new Integer( DocConverter.tdf), new Integer( 0)));
            } 
            if (pdfStream != null && enablePdf) {
                finishedConversions.add( new VKCAdditionalDocumentFormat(pdfStream, new Integer( DocConverter.pdf), new Integer( 0)));
            }
        }
        return finishedConversions;
    }
        
    /**
     * Erstellt einen für den entsprechenden Dateiformat zuständigen
     * Konvertierer. Für jedes Format gibt eine eigene Subklasse.
     *
     * @param docTypeId Dokumententyp
     *
     * @return Konvertierer für Dateienformat Objekt
     */
    public final static DocConverter createConverter(
            InputStream documentStream, int docTypeId) {
        return createConverter( documentStream, docTypeId, false, null);
    }
        
    /**
     * Erstellt einen für den entsprechenden Dateiformat zuständigen
     * Konvertierer. Für jedes Format gibt eine eigene Subklasse.
     *
     * @param docTypeId Dokumententyp
     *
     * @return Konvertierer für Dateienformat Objekt
     */
    public final static DocConverter createConverter(
            InputStream documentStream, int docTypeId, boolean zipped, String rootFile) {
        DocConverter converter = null;
        switch (docTypeId) {
        case pdf:
			converter = new PdfDocConverter();
			break;
		case doc:
		case wpd:
		case rtf:
		case txt:
		    if (!openOffice)
				converter = new MsWordDocConverter();
			else
				converter = new SoWordDocConverter();
			break;
		case html:
		case htm:
		    converter = new HtmlDocConverter();
	        break;
		case ppt:
		    if (!openOffice)
			    converter = new MsPowerpointDocConverter();
			else
				converter = new SoPowerPointDocConverter();
			break;
		case xls:
		    if (!openOffice)
			    converter = new MsExcelDocConverter();
			else
				converter = new SoExcelDocConverter();
			break;
		case ps:
			converter = new PsDocConverter();
			break;
		case tdf:
		    converter = new TdfDocConverter();
		    break;
		case eml:
			converter = new EmlDocConverter();
		    break;
		case msg:
			converter = new MsOutlookDocConverter();
			break;
		case tex:
			converter = new TexDocConverter();
			break;
		case sxw:
			if (!openOffice)
				converter = null;
			else
				converter = new SoWordDocConverter();
		}
		if (converter != null) {
		    converter.setDocumentStream( documentStream);
		    converter.setZipInfo( zipped, rootFile);
		}
		return converter;
    }
        
    /**
     * Setzt die Informationen zum ZIP-Archiv.
     *
     * @param zipped handelt es sich um ein ZIP-Archiv
     * @param rootFile Root-Datei innerhalb des Archivs
     */
    private void setZipInfo(boolean zipped, String rootFile) {
        this.zipped = zipped;
        this.rootFile = rootFile;
    }

    /**
     * @param documentStream Stream des Dokuments.
     */
    private void setDocumentStream(InputStream documentStream) {
        this.documentStream = documentStream;
    }
    
    /**
     * @param documentUrl url des Dokuments.
     */
    private void setDocumentUrl(URL documentUrl) {
        this.documentUrl = documentUrl;
    }
    
    /**
     * berechnet die DocTypeId der verlinkten Datei
     * @param docFile Link auf das Dokument
     * @return die DocTypeId oder 0 (NOTE)
     */
    public static final int calculateDocTypeID(URL docFile) {
        return calculateDocTypeID( docFile, 0);
    }
    /**
     * rekursives Funktion um vor einer Abfage der Mimetype>Docmimetype Tabelle
     * einer PermanentLink Datei auf den echten Namen versucht aufzulösen
     * @param docFile Link auf das Dokument
     * @param counter Anzahl der bereits verfolgten Weiterleitungen
     * @return die DocTypeId oder 0
     */
    public static final int calculateDocTypeID(URL docFile, int counter) {
    	if (docFile == null) return 0;
        if ( counter < 5)
            try {
                URLConnection conn = docFile.openConnection();
                if ( conn instanceof HttpURLConnection) {
                    HttpURLConnection hconn = (HttpURLConnection)conn;
                    hconn.setInstanceFollowRedirects( false);
                    int response = hconn.getResponseCode();
                    boolean redirect = (response >= 300 && response <= 399);
                    if ( redirect) {
                        /*
                         * In the case of a redirect, we want to actually change the URL
                         * that was input to the new, redirected URL
                         */
                        String loc = conn.getHeaderField("Location");
                        if (loc.startsWith("http", 0)) {
                            docFile = new URL(loc);
                        } else {
                            docFile = new URL(docFile, loc);
                        }
                        counter++;
                        return calculateDocTypeID( docFile, counter);
                    }
                }
            } catch (Throwable t) {
            }
        try {
            String mimeType = docFile.openConnection().getHeaderField("Content-Type");
            int semikolon = -1;
            if (mimeType != null) {
                semikolon = mimeType.indexOf(';');
                if (semikolon > 0) {
                    mimeType = mimeType.substring(0, semikolon);
                }
                int docTypeId = getDocTypeIdByMimeType( mimeType);
                if ( docTypeId != 0)
                    return docTypeId;
            }
        } catch (IOException e) {
        }
        String extension = ".html";
        String docPath = docFile.getPath();
        int questionMarkId = docPath.indexOf('?');
        if (questionMarkId > 0) {
            docPath = docPath.substring(0, questionMarkId);
        }
        int colonMarkId = docPath.indexOf(';');
        if (colonMarkId > 0) {
            docPath = docPath.substring(0, colonMarkId);
        }
        int dotPosition = docPath.lastIndexOf(".");
        if ( dotPosition < docPath.lastIndexOf("/")) {
            /*
             * Der Punkt liegt vor dem letzten Solidus, die Datei auf die
             * referenziert wird hat also keine extension.
             */
            dotPosition = -1;
        }
        if ( dotPosition > -1) {
            extension = docPath.substring( dotPosition).toLowerCase();
        }
        if (Html_InputFormats.indexOf( extension) >= 0) 
            return html;
        if (MsWord_InputFormats.indexOf( extension) >= 0)
            return doc;
        if (Pdf_InputFormats.indexOf( extension) >= 0) 
            return pdf;
        if (MsPowerpoint_InputFormats.indexOf( extension) >= 0) 
            return ppt;
        if (MsExcel_InputFormats.indexOf( extension) >= 0)
            return xls;
        if (Ps_InputFormats.indexOf( extension) >= 0)
            return ps;
        if (Tdf_InputFormats.indexOf( extension) >= 0)
            return tdf;
        if (Eml_InputFormats.indexOf( extension) >= 0)
            return eml;
        if (Msg_InputFormats.indexOf( extension) >= 0)
            return msg;
        if (Tex_InputFormats.indexOf( extension) >= 0)
            return tex;
        return 0;
    }

    
    /**
     * Erstellt einen für den entsprechenden Dateiformat des docFile Parameters zuständigen
     * Konvertierer. Für jedes Format gibt eine eigene Subklasse.
     *
     * @param docFile Name der Datei
     *
     * @return Konvertierer Objekt
     */
    public final static DocConverter createConverter(URL docFile) {
        int				docTypeId = calculateDocTypeID( docFile);
        DocConverter	converter = null;
    	
        System.out.println("DocTypeId :" + docTypeId);
        	
        switch ( docTypeId) {
        case pdf:
                converter = new PdfDocConverter();
                break;
        case doc:
                if ( !openOffice)
                    converter = new MsWordDocConverter();
                else
                    converter = new SoWordDocConverter();
                break;
        case sxw:
                if ( !openOffice)
                    converter = null;
                else
                    converter = new SoWordDocConverter();
                break;
        case html:
        case htm:
                converter = new HtmlDocConverter();
                break;
        case ps:
                converter = new PsDocConverter();
                break;
        case eml:
                converter = new EmlDocConverter();
                break;
        case msg:
                converter = new MsOutlookDocConverter();
                break;
        case ppt:
                if ( !openOffice)
                    converter = new MsPowerpointDocConverter();
                else
                    converter = new SoPowerPointDocConverter();
                break;
        case xls:
                if ( !openOffice)
                    converter = new MsExcelDocConverter();
                else
                    converter = new SoExcelDocConverter();
                break;
        case tdf:
                converter = new TdfDocConverter();
                break;
        case tex:
                converter = new TexDocConverter();
                break;
        } 
		if ( converter != null) {
		    converter.setDocumentUrl( docFile);
		}
		return converter;
    }
	
	/**
	 * Setzt den Pfad zu den nativ Bibliotheken beinhaltenden Verzeichnissen.
	 * 
	 * @param aBasePath Verzeichnisse
	 */
	public final static void setBasePath( String aBasePath) {
	    basePath = aBasePath;
	}

	/**
	 * Liefert den Pfad zu den nativ Bibliotheken beinhaltenden Verzeichnissen.
	 * 
	 * @return Verzeichnisse
	 */
	public final static String getBasePath() {
	    return basePath;
	}
	
	/**
	 * Setzt das Betriebssystem
	 * 
	 * @param os Betriebssystem (Windows/UNIX)
	 */
	public static void setOs(String os) {
	    if (os.toLowerCase().equals( "unix"))
	        windows = false;
	}
    	
	/**
	 * Setzt das zu verwendende Office
	 * 
	 * @param office Office (OpenOffice/MsOffice)
	 */
	public static void setOffice(String office) {
	    if (office.toLowerCase().equals( "openoffice"))
	        openOffice = true;
	}

	/**
	 * Liefert die Dateiendung der temporären Dateien zurück,
	 * die während der Verarbeitung erzeigt werden.
	 *
	 * @return Dateiendung als String
	 */
	public String getDocSuffix() {
		return docSuffix;
	}
    	
	/**
	 * Liefert eine Liste mit der URLs aller in dem Dokument vorhandenen
	 * Hyperlinks zurück.
	 *
	 * @return Liste mit URLs in String-Objekten
	 */
	public ArrayList getLinks() {
		return null;
	}
    	
	/**
	 * Liefert die Elemente des verarbeiteten Dokuments.
	 *
	 * @return Liste mit den Elementen
	 */
	public Collection getElements() {
		return null;
	}

	/**
	 * Liefert den Titel des Dokuments zurück.
	 *
	 * @return Titel
	 */
	public String getTitle() {
		return null;
	}

	/**
	 * Liefert die Schlüsselwörter des Dokuments zurück.
	 *
	 * @return Schlüsselwörter
	 */
	public String getKeyWords() {
		return null;
	}

	/**
	 * Liefert die Beschreibung des Dokuments zurück.
	 *
	 * @return Beschreibung
	 */
	public String getDescription() {
		return null;
	}

	/**
	 * Speichert die erzeugten Streams in Dateien, die für zukünftige, gleiche
	 * Anfragen wiederverwendet werden können.
	 *
	 * @return gespeicherte Konvertierungen oder null
	 */
	Collection storeConversions() {
	    return null;
	}

	/**
	 * Methode zum Setzen des Timeouts für die Konvertierung.
	 *
	 */
	public final void setTimeout( int minutes) {
	    timeout = minutes;
	}
	
	/**
     * Konvertiert ein Dokument in die Formate HTML, TDF und Text.
     *
     * @param docStream Eingabestream der Datei
     */
    public void convert( InputStream docStream, Collection requestedFormats) {
        File		tmpFile = null;

        try {
            if ( docStream == null || docStream.available() == 0)
                return;
        } 
        catch (IOException ignore) {
            return;
        }
        try {
            if ( !zipped) {
        		 tmpFile = File.createTempFile( "TmpDoc", getDocSuffix());
        		 tmpFile.deleteOnExit();
                FileUtils.saveInputStream(tmpFile, docStream, true);
                FileUtils.closeInputStream( docStream);
                convert(tmpFile.toURL(), requestedFormats);
            } else {
                /* Das Archiv wird zunaechst in ein temporaeres Verzeichnis entpackt. */
                tmpFile = File.createTempFile( "ZipFile", "");
                tmpFile.deleteOnExit();
                ZipUtils.unzip(docStream, tmpFile);
                /* Die Root-Datei muss explizit als URL weitergegeben werden, da im Verzeichnis
                 * noch weitere Dateien zu finden sind. Diese sollen zur Konvertierung nicht 
                 * verwendet werden.
                 */
                convert( new File( tmpFile.getCanonicalPath() + File.separator +this.rootFile).toURL(), requestedFormats);
                FileUtils.deleteDirectoryContent(tmpFile);
            }
        } catch (IOException ioe) {
            if (tmpFile != null) {
                VKCLogManager.errorLog(this, "7","Can't create temp-file: " + tmpFile.getPath(), ioe);
            }
            else
                VKCLogManager.errorLog(this, "7","Can't create temp-file: ", ioe);
            FileUtils.closeInputStream( docStream);            
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }
	
	
	/**
	 * Konvertiert ein Dokument in die Formate HTML, TDF und Text.
	 *
	 * @param docFile Name der Datei
	 */
	public void convert(URL docFile, Collection requestedFormats) {
	}

	/**
	 * Aufräumen
	 */
	public void clear() {
	}

	/**
	 * Liefert den Standard-Stream der verarbeiteten Datei zurück. In diesem
	 * Fall wird die Text-Datei der Datei als Eingabe-Stream zurückgeliefert.
	 *
	 * @return Text-Stream
	 */
	public VKCInputStream getAsciiStream() {
	    return null;
	}

	/**
	 * Liefert den TDF-Stream der verarbeiteten Datei zurück.
	 *
	 * @return TDF-Stream
	 */
	public VKCInputStream getTdfStream() {
		return null;
	}

	/**
	 * Liefert den PDF-Stream der verarbeiteten Datei zurück.
	 *
	 * @return PDF-Stream
	 */
	public VKCInputStream getPdfStream() {
		return null;
	}

	/**
	 * Liefert den HTML-Stream zurück.
	 *
	 * @return HTML-Stream
	 */
	public VKCInputStream getHtmlStream() {
		return null;
	}

	/**
	 * Wird aufgerufen, wenn der von getAsciiStream() gelieferte Stream geschlossen wird.
	 */
	void closeAsciiStream() {
	}

	/**
	 * Wird aufgerufen, wenn der von getTdfStream() gelieferte Stream geschlossen wird.
	 */
	void closeTdfStream() {
	}

	/**
	 * Wird aufgerufen, wenn der von getHtmlStream() gelieferte Stream geschlossen wird.
	 */
	void closeHtmlStream() {
	}

	/**
	 * Die Methode erhöht die Anzahl der aktuell geöffneteten Streams.
	 *
	 */
	protected void incOpenStreams() {
	    synchronized ( openStreamsSemaphor) {
		    openStreams++;
		}
	}

	/**
	 * Die Methode verringert die Anzahl der aktuell geöffneteten Streams.
	 *
	 */
	protected void decOpenStreams() {
	    synchronized ( openStreamsSemaphor) {
		    openStreams--;
			if ( openStreams == 0)
			    closeConverter();
		}
	}

	/**
	 * Aufräumarbeiten.
	 */
	void closeConverter() {
	}

	/**
	 * Testmethode für das manuelle Testen der Klassen.
	 *
	 * @param args Argumente.
	 */
	public static void main( String[] args) {
      VKCLogManager.init("c:/temp/test_", ".log");
      VKCLogManager.setEnableLogging( true);
      VKCLogManager.setLogToConsole( true);

      URL url = null;
      try {
         url = new URL( args[0]);
      } catch ( MalformedURLException mue) {
         System.out.println("Url ist ungültig!");
         System.exit(1);
      }
      setBasePath( "./bin/win32");
      setOffice( "OpenOffice");
      SOfficeDocConverter.startOpenOffice(
          "C:/Program Files/OpenOffice.org 2.0/program/quickstart.exe",
          "localhost",
          "8100");
      DocConverter converter = createConverter( url);
      converter.convert( url, null);
      Collection elements = converter.getElements();
          if ( elements != null) {
              TdfElement actStyle = null;
              for ( Iterator it = elements.iterator(); it.hasNext();) {
                  actStyle = (TdfElement)it.next();
                  if ( actStyle.newLine) {
                      System.out.println("");
                      if ( actStyle.separated) {
                          System.out.println("<P>");
                      }
                  }
          System.out.print("<S:"+ actStyle.weight +":" + actStyle.text + ">");
              }
          }
          else
            System.out.println("Konvertierung war nicht erfolgreich!");
      try {
          InputStream tdfStream = converter.getTdfStream();
          File tmpFile = File.createTempFile( "TmpDoc", ".tdf");
          tmpFile.deleteOnExit();
          FileUtils.saveInputStream(tmpFile, tdfStream, true);
          converter = createConverter( tmpFile.toURL());
          converter.convert(tmpFile.toURL().openStream(), null);
      } catch ( Exception e) {
          VKCLogManager.errorLog( DocConverter.class, "", e.getMessage(), e);
      }
      converter.getAsciiStream();
      Analyser analyser = Analyser.createAnalyser( converter.getElements());
      //Keywords
      SummaryEntry[] keys = analyser.getKeyWords( 10);
      for ( int i=0; i<10; i++)
      	System.out.println( keys[i].getText() + ":" + keys[i].getWeight());
      //Zusammenfassung
      SummaryEntry[] summary = analyser.getSummary( 5);
      for ( int i=0; i<5; i++)
       	System.out.println( summary[i].getText() + ":" + summary[i].getWeight());
      }
    
    /**
     * Liefert die DocTypeID eines bestimmen Mime-Types.
     * 
     * @param mimeType Mime-Type
     * @return DocTypeID oder 0, wenn keine gefunden wurde
     */
    public final static int getDocTypeIdByMimeType( String mimeType) {
        
        if ( StringUtils.isEmpty( mimeType))
                return 0;
        
        Connection conn = null;
        VKCDocumentType type = null;
        try {
            if ( documentTypes.isEmpty()) {
				conn = PersistenceManager.getInstance().getConnection();
				retrieveDocumentTypes( conn);
            }
            Iterator iter = documentTypes.values().iterator();
            while ( iter.hasNext()) {
                type = (VKCDocumentType)iter.next();
                if ( mimeType.equalsIgnoreCase( type.getMimeType()))
                    return type.getDocTypeId().intValue();
            }
        } catch ( DBException e) {
            return 0;
        } finally {
            DBHelper.close( conn);
        }
        return 0;
    }
    
	/**
	 * Liest die in der Datenbank vorhandenen Dokumenttypen aus.
	 * 
	 * @param conn Connection zur Datenbank
	 * 
     * @throws DBException Fehler beim Auslesen aus der Datenbank
	 */
	private final static void retrieveDocumentTypes( Connection conn) throws DBException {
		PreparedStatement	pStmt = null;
		ResultSet			rs = null;
		
		try {
			pStmt = conn.prepareStatement(
				 "SELECT * FROM DOCUMENTTYPES"
			 );
			rs = pStmt.executeQuery();

            VKCDocumentType type = null;
			while ( rs.next()) {
                type = new VKCDocumentType();
                type.setDocTypeId(new Integer( rs.getInt("DOCTYPEID")));
                type.setExtensionKey(rs.getString("EXTENSION_KEY"));
                type.setExtension(rs.getString("EXTENSION"));
                type.setDescription(rs.getString("DESCRIPTION"));
                type.setDescriptionKey(rs.getString("DESCR_KEY"));
                type.setShortDescription(rs.getString("DESCRIPTION_SHORT"));
                type.setInternal(new Integer( rs.getInt("INTERNAL")));
                type.setMimeType(rs.getString("MIMETYPE"));
                type.setImgPath(rs.getString("IMGPATH"));
                type.setIconExtension(rs.getString("ICON_EXTENSION"));
                type.setConvertible(new Integer( rs.getInt("CONVERTIBLE")));
                type.setEditable(new Integer( rs.getInt("EDITABLE")));
                documentTypes.put( type.getDocTypeId(), type);
			}
		} catch ( Exception e) {
            VKCLogManager.errorLog(
                    VKCDocumentTypeSerializer.class,
                    "1",
                    "Error while retrieving document types: ",
                    e);
            throw new DBException( e);
		} finally {
			DBHelper.close( rs);
			DBHelper.close( pStmt);
		}
		return;
	}
}
