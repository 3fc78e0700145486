/*
 * Converts an Excel workbook at a URL by copying it to a temp .xls file and running a Windows
 * Script Host script that writes an HTML export into a new temp directory. When HTML output is
 * enabled the directory is zipped. When TDF output is enabled its HTML pages are handed to an
 * HtmlDocConverter, and then the directory is deleted. convert must run before the getters, which
 * read the zip file and the nested converter it leaves in instance fields. A static lock lets only
 * one script conversion run at a time across all instances.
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

public class MsExcelDocConverter extends DocConverter {
	private static final boolean debug = false;
	public static String docSuffix = ".xls";

	/**
	 * Shared by every instance, so the script host and its process killer run for one workbook at
	 * a time.
	 */
	private static Object semaphor = new Object();
	private String[] cmdarr = new String[6];
	private String[] env = null;
	private File dir = null;
	private File zipFile = null;
	/**
	 * Stays null unless the HTML/TDF branch ran and its temp directory could be created.
	 */
	private String htmlFile = null;
	private File htmlDir = null;
	private HtmlDocConverter htmlConverter = null;

	public String getDocSuffix() {
		return docSuffix;
	}

	public void convert(URL docFile, Collection conversions){
		InputStream docStream = null;
		File tmpFile = null;

		try {
			docStream = docFile.openStream();
			tmpFile = File.createTempFile("ExcelDoc", ".xls");

			tmpFile.deleteOnExit();
			FileUtils.saveInputStream(tmpFile, docStream, true);
			FileUtils.closeInputStream(docStream);

			VKCProcess process = null;
			dir = new File(basePath).getAbsoluteFile();

			////convert to HTML``````````````````````````````````````````````````````````````````````````````````````````````
			if (enableHtml || enableTdf) {
				try {
					// createTempFile reserves a unique name; deleting that file and making a
					// directory with the same name turns it into a private output folder.
					htmlDir = File.createTempFile("ExcelDoc", "");
					htmlDir.delete();
					htmlDir.mkdir();
					htmlDir.deleteOnExit();
					htmlFile = htmlDir.getCanonicalPath() + File.separator + "index.html";
				} catch (IOException ioe) {
					VKCLogManager.errorLog(this, "3", "Can't create temp-file.", ioe);
				}

				cmdarr[0] = new File("wscript").toString();
				cmdarr[1] = "excelToHTML.vbs"; //the file name
				cmdarr[2] = "//B";
				// Script host timeout in seconds, five below the wait used below: with timeout 5
				// this is //T:295, the wait is 300 seconds and the killer fires after 6 minutes.
				cmdarr[3] = "//T:" + (timeout * 60 -5);
				cmdarr[4] = tmpFile.getCanonicalPath();
				cmdarr[5] = htmlFile;

				// execute windows script host process
				synchronized (semaphor) {
					// start ProcessKiller
					String tempFile = tmpFile.getCanonicalPath();
					// The killer is given only the bare file name, e.g. ExcelDoc123.xls from the
					// full canonical path.
					tempFile = tempFile.substring(tempFile.lastIndexOf(java.io.File.separator) + 1);
					ProcessKiller killer = new ProcessKiller(tempFile, timeout + 1); // timeout + 1 minute
					killer.start();
					// now invoke wscript
					process = new VKCProcess(cmdarr, env, dir);
					process.executeAndWaitWithTimeout(timeout * 60);
					// stop ProcessKiller
					killer.interrupt();
				}

				// An empty export counts as no export, so the existence check below treats it as a
				// failure.
				FileUtils.deleteZeroByteFile(new File(htmlFile));
			}

			//handle conversions````````````````````````````````````````````````````````````````````````````````````````
			if (htmlFile != null && !new File(htmlFile).exists()) {
				VKCLogManager.errorLog(this, "6", "HTML conversion not generated.");
				try {
					FileUtils.deleteDirectory(htmlDir);
				} catch (Exception ex) {
					VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
				}
			} else {
				if (enableHtml) {
					//convert directory to ZIP-file
					try {
						zipFile = File.createTempFile("ExcelDoc", ".zip");
						zipFile.deleteOnExit();
						ZipUtils.zip(htmlDir, zipFile, true, htmlDir.getCanonicalPath() + File.separator);
					} catch (IOException ioe) {
						VKCLogManager.errorLog(this, "4", "Can't create temp-file.", ioe);
					}
				}
				if (enableTdf) {
					File[] files = htmlDir.listFiles();
					File subDir = null;
					// Walks the listing backwards, so when several subdirectories exist the one
					// earliest in listFiles order is kept.
					for (int i = files.length - 1; i >= 0; i--) {
						if (files[i].isDirectory()) {
							subDir = files[i];
						}
					}
					if (subDir != null) {
						// If the subdirectory holds HTML pages, all of them go to one batch
						// conversion; otherwise only index.html is converted.
						files = FileUtils.listFilesBySuffix(subDir, ".html");
						if (files.length > 0) {
							// collect URLs
							Collection urls = new ArrayList(files.length);
							for (int i = 0; i < files.length; i++) {
								urls.add(files[i].toURL());
							}
							htmlConverter = new HtmlDocConverter();
							htmlConverter.convert(urls, null);
						} else {
							// convert single html-file
							htmlConverter = new HtmlDocConverter();
							htmlConverter.convert(new File(htmlFile).toURL(), null);
						}

					} else {
						// convert single html-file
						htmlConverter = new HtmlDocConverter();
						htmlConverter.convert(new File(htmlFile).toURL(), null);
					}
				}
				// The directory is removed after both zipping and TDF conversion, so getHtmlStream
				// relies only on the zip file.
				try {
					FileUtils.deleteDirectory(htmlDir);
				} catch (Exception ex) {
					VKCLogManager.errorLog(this, "5", "Can't delete temp-dir.", ex);
				}
			}
		} catch (IOException ioe) {
			// tmpFile is null when the failure came from opening the URL or creating the temp
			// file.
			if (tmpFile != null) {
				VKCLogManager.errorLog(this, "8", new StringBuffer("Can't create temp-file: ").append(tmpFile.getPath()).toString(), ioe);
			} else {
				VKCLogManager.errorLog(this, "8", "Can't create temp-file: ", ioe);
			}
			// The stream may still be open if the exception came before the copy finished.
			FileUtils.closeInputStream(docStream);
		} finally {
			// The temp copy is removed on every path, including failures.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	public VKCInputStream getTdfStream() {
		if (htmlConverter != null && enableTdf) {
			return htmlConverter.getTdfStream();
		}
		return null;
	}

	public VKCInputStream getHtmlStream() {
		// Each returned stream raises the open-stream count, and its close lowers it and deletes
		// the zip, so the archive can be read only once.
		if (zipFile != null && enableHtml) {
			incOpenStreams();
			try {
				return new VKCInputStream(new BufferedInputStream(new FileInputStream(zipFile)), zipFile.length()) {
					public void close() throws IOException {
						super.close();
						MsExcelDocConverter.this.closeHtmlStream();
					}
				};
			} catch (Exception e) {
				VKCLogManager.errorLog(this, "2", "ZIP-File not found!", e);
				return null;
			}
		}
		return null;
	}

	public ArrayList getLinks() {
		if (htmlConverter != null) {
			return htmlConverter.getLinks();
		}
		return null;
	}
	
	public String getTitle() {
		if (htmlConverter != null) {
			return htmlConverter.getTitle();
		}
		return null;
	}

	public Collection getElements() {
		if (htmlConverter != null) {
			return htmlConverter.getElements();
		}
		return null;
	}

	/**
	 * The TDF stream comes from the nested HTML converter, so only the count is adjusted here.
	 */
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
	 * Removes the zip when no HTML stream was opened and closed to delete it.
	 */
	final void closeConverter() {
		if (zipFile != null) {
			zipFile.delete();
		}
	}
}
