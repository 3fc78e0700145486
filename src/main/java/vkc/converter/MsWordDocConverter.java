/*
 * Converts a Word document, given as a URL, into plain text, a zipped HTML rendering and TDF data.
 * It does this by running the wordToHTML.vbs script under wscript, which writes a text, an HTML
 * and an RTF file to new temporary locations. convert must run first, because it sets the path
 * fields and the RTF extractor that the stream and metadata getters read later. Script runs are
 * serialised across instances by a shared lock and watched by a process killer. Each file stream
 * returned deletes its backing file when closed, and closeConverter removes the text and zip
 * files.
 */
package vkc.converter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
 * Konvertiert das MS-Word <code>doc</code>-Format in Text und HTML. Benötigt
 * dazu das Windows Visual Basic-Script <b>wordToHTML.vbs</b>.
 */

public class MsWordDocConverter extends DocConverter {

	private final static boolean debug = false;

	/**
	 * Standard-Dateisuffix
	 */
	static public String docSuffix = ".doc";

	/**
	 * Shared by every instance, so only one script run at a time happens in this JVM.
	 */
	private static Object semaphor = new Object();

	/**
	 * Command line for the script: interpreter, script name, two host options, then the document
	 * URL and the text, HTML and RTF output paths.
	 */
	private String[] cmdarr = new String[8];
	private String[] env = null;
	private File dir = null;

	private File zipFile = null;
	private String asciiFile = null;
	private File rtfFile = null;
	private String htmlFile = null;
	private File htmlDir = null;

	private RTFExtractor rtfExtractor = null;

	public MsWordDocConverter() {
	}

	public String getDocSuffix() {
		return docSuffix;
	}

	public void convert(URL docFile, Collection conversions) {

		VKCProcess process = null;

		// Verzeichnis mit den Zusatzprogrammen ermitteln
		dir = new File(basePath).getAbsoluteFile();

		// Temporaere Dateien anlegen
		if (enableHtml || enableTdf) {
			try {
				// A temporary file is created and then replaced by a directory of the same name,
				// giving a unique directory for the HTML output and its side files.
				htmlDir = File.createTempFile("WordDoc", "");
				htmlDir.delete();
				htmlDir.mkdir();
				htmlDir.deleteOnExit();

				asciiFile = File.createTempFile("WordDoc", ".txt")
						.getCanonicalPath();
				rtfFile = File.createTempFile("WordDoc", ".rtf");
				new File(asciiFile).deleteOnExit();
				rtfFile.deleteOnExit();

				htmlFile = htmlDir.getCanonicalPath() + File.separator
						+ "index.html";

			} catch (IOException ioe) {
				// Fehler
				VKCLogManager.errorLog(this, "3", "Can't create temp-file.", ioe);
			}

			try {
				// Aufruf des wordToHTML.vbs-Skripts zusammenstellen
				cmdarr[0] = (new File("wscript")).toString();
				cmdarr[1] = "wordToHTML.vbs";
				cmdarr[2] = "//B";
				// Script limit in seconds, five below the process wait below; with timeout 5 this
				// gives //T:295 against a 300-second wait.
				cmdarr[3] = "//T:" + ((timeout * 60) - 5);
				cmdarr[4] = docFile.toString();
				cmdarr[5] = asciiFile;
				cmdarr[6] = htmlFile;
				cmdarr[7] = rtfFile.getCanonicalPath();
			} catch (IOException ioe) {
				// tue nichts
			}

			synchronized (semaphor) {

				// Prozess-Timeout prüfen (nach einer Minute mehr als timeout)
				String tmpFile = docFile.toString();
				// The killer gets the part of the URL after the last platform separator, and its
				// limit is one minute above timeout.
				tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1);
				ProcessKiller killer = new ProcessKiller(tmpFile, timeout + 1);
				killer.start();

				process = new VKCProcess(cmdarr, env, dir);
				// Blocks until the script ends or timeout minutes pass; the killer is interrupted
				// afterwards, still inside the lock.
				process.executeAndWaitWithTimeout(timeout * 60);

				// Prozess-Timeout beenden
				killer.interrupt();

			}

			// Wenn die Datei Größe 0 hat, kann die Datei gleich gelöscht
			// werden, weil dies darauf hinweist, daß ein Fehler aufgetreten
			// ist. Nur so können Folgefehler verhindert werden.
			FileUtils.deleteZeroByteFile(new File(asciiFile));
			FileUtils.deleteZeroByteFile(new File(htmlFile));
			FileUtils.deleteZeroByteFile(rtfFile);
		}

		// htmlFile is set only when HTML or TDF is enabled; a set path whose file is missing means
		// the script produced nothing, so the directory is discarded and no zip or extractor is
		// built, leaving the HTML, TDF and metadata getters returning null.
		if ((htmlFile != null) && (new File(htmlFile).exists() == false)) {

			// Fehlerbehandlung
			VKCLogManager.errorLog(this, "6", "HTML conversion not generated.");
			try {
				FileUtils.deleteDirectory(htmlDir);
			} catch (Exception ex) {
				VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			}

		} else {

			if (enableHtml) {
				try {
					// Zip-File für HTML-Dokument anlegen
					zipFile = File.createTempFile("WordDoc", ".zip");
					zipFile.deleteOnExit();
					// Zips the whole HTML directory, passing the directory path plus separator as
					// the prefix that entry names are taken relative to.
					ZipUtils.zip(htmlDir, zipFile, true, htmlDir.getCanonicalPath()
							+ File.separator);
				} catch (IOException ioe) {
					VKCLogManager.errorLog(this, "4", "Can't create temp-file.", ioe);
				}
			}

			if (enableTdf) {
				// TDF erzeugen
				rtfExtractor = new RTFExtractor();
				try {
					// The extractor reads the RTF output by URL; its title, description, keywords
					// and elements back the getters below.
					rtfExtractor.analyse(rtfFile.toURL().toString());
				} catch (MalformedURLException merr) {
					/*
					 * tue nichts
					 */
				}
			}

			// The RTF file and HTML directory are only needed to build the zip and TDF, so they
			// are removed now, while the text and zip files live until their streams close or
			// closeConverter runs.
			if (enableHtml || enableTdf) {
				// aufräumen
				rtfFile.delete();
				try {
					FileUtils.deleteDirectory(htmlDir);
				} catch (Exception ex) {
					VKCLogManager.errorLog(this, "5", "Can't delete temp-dir.", ex);
				}
			}
		}

	}

	public VKCInputStream getAsciiStream() {

		if (asciiFile != null) {
			incOpenStreams();
			try {
				// Length comes from the file size; closing the stream lowers the open-stream count
				// and deletes the text file, so a second call after closing finds no file.
				return new VKCInputStream(new BufferedInputStream(new FileInputStream(
						asciiFile)), new File(asciiFile).length()) {
					public void close() throws IOException {
						super.close();
						closeAsciiStream();
					}
				};
			} catch (Exception ex) {
				VKCLogManager.errorLog(this, "1", "Ascii-File not found: " + asciiFile, ex);
				return null;
			}

		} else {
			return null;
		}
	}

	public VKCInputStream getTdfStream() {

		// TDF data is held in memory, so no file is opened or deleted for it.
		if ((rtfExtractor != null) && (enableTdf)) {
			// Größe verwendet intern buf.length
			byte[] tdfArray = rtfExtractor.getTdfArray();
			return new VKCInputStream(new ByteArrayInputStream(tdfArray),
					tdfArray.length);
		} else {
			return null;
		}
	}

	public VKCInputStream getHtmlStream() {

		if ((zipFile != null) && (enableHtml)) {
			incOpenStreams();
			try {
				// Same pattern as the text stream: closing deletes the zip file.
				return new VKCInputStream(new BufferedInputStream(new FileInputStream(
						zipFile)), zipFile.length()) {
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

	public ArrayList getLinks() {
		return null;
	}

	/**
	 * This and the following metadata getters return null until convert has run with TDF enabled.
	 */
	public String getTitle() {
		if (rtfExtractor != null) {
			return rtfExtractor.getTitle();
		} else {
			return null;
		}
	}

	public String getDescription() {
		if (rtfExtractor != null) {
			return rtfExtractor.getDescription();
		} else {
			return null;
		}
	}

	public String getKeyWords() {
		if (rtfExtractor != null) {
			return rtfExtractor.getKeyWords();
		} else {
			return null;
		}
	}

	public Collection getElements() {
		if (rtfExtractor != null) {
			return rtfExtractor.getElements();
		} else {
			return null;
		}
	}

	void closeAsciiStream() {
		decOpenStreams();

		if (asciiFile != null) {
			new File(asciiFile).delete();
		}
	}

	void closeTdfStream() {
		decOpenStreams();
	}

	void closeHtmlStream() {
		decOpenStreams();

		if (zipFile != null) {
			zipFile.delete();
		}
	}

	/**
	 * Removes the text and zip files whether or not their streams were opened, without changing
	 * the open-stream count.
	 */
	final void closeConverter() {

		if (asciiFile != null) {
			new File(asciiFile).delete();
		}

		if (zipFile != null) {
			zipFile.delete();
		}
	}
}
