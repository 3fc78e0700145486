/*
 * Converts a PDF at a URL into a zipped HTML rendition and, optionally, extracted metadata by
 * running the external pdftohtml program. convert copies the document to a temp PDF, runs
 * pdftohtml into a fresh temp directory, zips that directory into zipFile and deletes the
 * directory. When enableTdf is set, it runs pdftohtml again in XML mode and passes the result to
 * an XmlExtractor. The getters only read zipFile and xmlExtractor, so until convert has filled
 * them they return null.
 */
package vkc.converter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import vkc.misc.ProcessKiller;
import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

/**
 * Konvertiert das PDF-Format mit <i>pdftohtml</i> in Html und extrahiert Metadaten.
 */
public class PdfDocConverter extends DocConverter {

	private static final boolean debug = false;
	
	/**
	 * Standard-Dateisuffix
	 */
	static public String docSuffix = ".pdf";
	private String[] cmdarr;
	/**
	 * Two entries: a path variable and GS_LIB, both pointing into the gs tree under the base
	 * directory.
	 */
	private String[] env = new String[2];
	/**
	 * Canonical base directory; it is also the working directory given to every VKCProcess.
	 */
	private File dir = null;
	private File zipFile = null;
	private String htmlFile = null;
	private File htmlDir = null;
	private XmlExtractor xmlExtractor;
	/**
	 * Unit is minutes: convert passes timeout * 60 to the process wait and timeout + 1 to the
	 * Windows process killer, so the default 10 gives 600 and 11.
	 */
	protected int timeout = 10;

	/**
	 * Erzeugt eine Instanz des PDF-Konverters.
	 */
	public PdfDocConverter() {
	}

	public String getDocSuffix() {
		return docSuffix;
	}

	public void convert(URL docFile, Collection conversions) {
	
		VKCProcess process = null;

		try
		{
			// Basisverzeichnis ermitteln
			dir = new File(basePath).getCanonicalFile();
		}catch(IOException ioe) {
			// Fehler
			VKCLogManager.errorLog(this, "7", "Base path not found!", ioe);
		}

		// Temporaere Kopie des Dokuments anlegen
		InputStream docStream = null;
		File tmpFile = null;
		try {
			docStream = docFile.openStream();
			if(docStream != null) {
				// pdftohtml needs a local file path, so the URL content is copied to a temp file
				// first, whatever the URL's scheme.
				tmpFile = File.createTempFile("PdfDoc", ".pdf");
				tmpFile.deleteOnExit();
				FileUtils.saveInputStream(tmpFile, docStream, true);
				// Dokumentstream selbst schließen
				FileUtils.closeInputStream(docStream);				

				// Temporaere Dateien anlegen
				try {
					// createTempFile only reserves a unique name; deleting it and calling mkdir
					// turns that name into an empty directory for the HTML output.
					htmlDir = File.createTempFile("PdfDoc", "");
					htmlDir.delete();
					htmlDir.mkdir();
					htmlDir.deleteOnExit();

					// The whole directory is zipped later, so anything pdftohtml writes next to
					// index.html ends up in the archive.
					htmlFile = htmlDir.getCanonicalPath() + File.separator
					+ "index.html";
				} catch (IOException ioe) {
					VKCLogManager.errorLog(this, "3", "Can't create temp-file.", ioe);
				}

				// Umgebung fuer GhostScript setzen
				env[0] = "path=" + dir + File.separator + "gs" + File.separator
				+ "bin;" + dir + File.separator + "gs" + File.separator
				+ "lib";
				// For example, with base directory /opt/vkc on a system using "/" this becomes
				// "GS_LIB=/opt/vkc/fonts;/opt/vkc/gs/lib".
				env[1] = "GS_LIB=" + dir + File.separator + "fonts;" + dir
				+ File.separator + "gs" + File.separator + "lib";

				if (windows) {
					cmdarr = new String[9];
					cmdarr[0] = "cmd";
					cmdarr[1] = "/c";
					cmdarr[2] = "pdftohtml";
					cmdarr[3] = "-enc";
					cmdarr[4] = "UTF-8";
					cmdarr[5] = "-c";
					cmdarr[6] = "-q";
					cmdarr[7] = tmpFile.getCanonicalPath();
					cmdarr[8] = htmlFile;

					// Prozess-Timeout pruefen (nach einer Minute mehr als timeout)
					String pdfFile = cmdarr[7];
					// Reduces the path to its file name, so "/tmp/PdfDoc123.pdf" becomes
					// "PdfDoc123.pdf", which the killer receives.
					pdfFile = pdfFile.substring(pdfFile.lastIndexOf(File.separator) + 1);
					ProcessKiller killer = new ProcessKiller(pdfFile, timeout + 1);
					killer.start();

					process = new VKCProcess(cmdarr, env, dir);
					process.executeAndWaitWithTimeout(timeout * 60);

					// Prozess-Timeout beenden
					killer.interrupt();
				} else {
					cmdarr = new String[7];
					// The relative path resolves against dir, because that is the working
					// directory handed to VKCProcess.
					cmdarr[0] = "./pdftohtml";
					cmdarr[1] = "-enc";
					cmdarr[2] = "UTF-8";
					cmdarr[3] = "-c";
					cmdarr[4] = "-q";
					cmdarr[5] = tmpFile.getCanonicalPath();
					cmdarr[6] = htmlFile;

					process = new VKCProcess(cmdarr, env, dir);
					process.executeAndWaitWithTimeout(timeout * 60);
				}

				if (htmlFile != null) {
					// Wenn die HTML-Datei Größe 0 bytes hat, kann die Datei
					// gleich gelöscht werden, weil dies auf einen aufgetretenen 
					// Fehler hinweist und so Folgefehler vermieden werden
					FileUtils.deleteZeroByteFile(new File(htmlFile));
				}

				// A zero-byte result was deleted just above, so this branch covers both a failed
				// and an empty conversion; no zip is made then.
				if ((htmlFile != null) && (new File(htmlFile).exists() == false)) {
					VKCLogManager.errorLog(this, "6", "HTML conversion not generated.");
					try{
						FileUtils.deleteDirectory(htmlDir);
					} catch (Exception ex) {
						VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
					}
				} else {
					try	{
						// Zip-File anlegen
						zipFile = File.createTempFile("PdfDoc", ".zip");
						zipFile.deleteOnExit();
						ZipUtils.zip(htmlDir, zipFile, true, htmlDir.getCanonicalPath() + File.separator);
					} catch (IOException ioe) {
						VKCLogManager.errorLog(this, "4", "Can't create temp-file.", ioe);
					}
					try{
						FileUtils.deleteDirectory(htmlDir);
					}catch (Exception ex){
						VKCLogManager.errorLog(this, "5", "Can't delete temp-dir.", ex);
					}
				}

				if (enableTdf){
					// xml-Datei zum Auwerten anlegen
					File xmlFile = File.createTempFile("PdfDoc", "");
					if (windows){
						cmdarr = new String[9];
						cmdarr[0] = "cmd";
						cmdarr[1] = "/c";
						cmdarr[2] = "pdftohtml";
						cmdarr[3] = "-enc";
						cmdarr[4] = "UTF-8";
						cmdarr[5] = "-xml";
						cmdarr[6] = "-q";
						cmdarr[7] = tmpFile.getCanonicalPath();
						cmdarr[8] = xmlFile.getCanonicalPath();

						process = new VKCProcess(cmdarr, env, dir);
						process.executeAndWaitWithTimeout(timeout * 60);
					} else {
						cmdarr = new String[7];
						cmdarr[0] = "./pdftohtml";
						cmdarr[1] = "-enc";
						cmdarr[2] = "UTF-8";
						cmdarr[3] = "-xml";
						cmdarr[4] = "-q";
						cmdarr[5] = tmpFile.getCanonicalPath();
						cmdarr[6] = xmlFile.getCanonicalPath();
						process = new VKCProcess(cmdarr, env, dir);
						process.executeAndWaitWithTimeout(timeout * 60);
					}

					// Wenn die xml-Datei Größe 0 bytes hat, kann die Datei
					// gelöscht werden, so verhindert man den Abbruch
					String xmlFileName = xmlFile.getCanonicalPath();
					xmlFile.delete(); // Ergebnis liegt in der Datei mit Endung .xml
					xmlFile = new File(xmlFileName + ".xml");
					xmlFile.deleteOnExit();
					FileUtils.deleteZeroByteFile(xmlFile);

					// xml-Datei wird beim TDF anschliessend geparst
					// falls die Datei existiert
					if (xmlFile.exists()) {
						// The metadata getters read from this extractor; if analyse throws
						// MalformedURLException, the extractor is kept with whatever it had
						// gathered by then.
						xmlExtractor = new XmlExtractor();
						// xml-Datei analysieren
						try {
							xmlExtractor.analyse(xmlFile.toURL().toString());
						} catch(MalformedURLException merr) {
							// tue nichts
						}

						xmlFile.delete();
					}
				}
			}else{
				// Fehler
				VKCLogManager.errorLog(this, "9", "Can't open stream from url: " + docFile);
			}
		} catch (Exception e) {
			// Fehler
			if(tmpFile != null) {
				VKCLogManager.errorLog(this, "8", "Can't create temp-file: " + tmpFile.getPath(), e);
			}
			else {
				VKCLogManager.errorLog(this, "8", "Can't create temp-file!", e);
			}
			// The stream is closed again here because the failure may come before the normal close
			// that follows the copy.
			FileUtils.closeInputStream(docStream);
		} finally {
			// Temporäre Datei löschen
			if(tmpFile != null)
				tmpFile.delete();
		}
	}

	/**
	 * Unlike getHtmlStream, this does not raise the open-stream count, and the length is taken
	 * from the byte array.
	 */
	public VKCInputStream getTdfStream() {

		if ((xmlExtractor != null) && (enableTdf)) {
			// Größe verwendet intern buf.length
			byte[] tdfArray = xmlExtractor.getTdfArray();
			return new VKCInputStream(new ByteArrayInputStream(tdfArray),
					tdfArray.length);
		} else {
			return null;
		}
	}

	public VKCInputStream getHtmlStream() {

		if ((zipFile != null) && (enableHtml)) {
			// The count is raised before opening; the overridden close lowers it again through
			// closeHtmlStream.
			incOpenStreams();
			try {
				return new VKCInputStream(new BufferedInputStream(
						new FileInputStream(zipFile)), zipFile.length()) {
					// Closing the stream also deletes the zip file. A later getHtmlStream then
					// fails to open it, logs error 2 and returns null.
					public void close() throws IOException {
						super.close();
						closeHtmlStream();
					}
				};
			} catch (Exception ex) {
				VKCLogManager.errorLog(this, "2", "ZIP-File not found!", ex);
				return null;
			}
		} else {
			return null;
		}
	}

	public String getTitle() {
		if (xmlExtractor != null) {
			return xmlExtractor.getDocTitle();
		} else {
			return null;
		}
	}

	/**
	 * Description comes from the PDF's subject field.
	 */
	public String getDescription() {
		if (xmlExtractor != null) {
			return xmlExtractor.getDocSubject();
		} else {
			return null;
		}

	}

	public String getKeyWords() {
		if (xmlExtractor != null) {
			return xmlExtractor.getDocKeywords();
		} else {
			return null;
		}
	}

	public Collection getElements() {
		if (xmlExtractor != null) {
			return xmlExtractor.getElements();
		} else {
			return null;
		}
	}

	public ArrayList getLinks() {
		if (xmlExtractor != null) {
			return xmlExtractor.getLinks();
		} else {
			return null;
		}
	}

	void closeTdfStream() {
		decOpenStreams();
	}

	/**
	 * Besides lowering the open-stream count, this deletes the zip, so the HTML can be read only
	 * once per conversion.
	 */
	void closeHtmlStream() {
		decOpenStreams();

		if (zipFile != null) {
			zipFile.delete();
		}
	}

	/**
	 * Deletes the zip without looking at the open-stream count.
	 */
	final void closeConverter() {
		if (zipFile != null) {
			zipFile.delete();
		}
	}
}
