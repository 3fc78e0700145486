/*
 * Converts an Outlook .msg file at a URL into an .eml file with an external msgconvert tool, then
 * hands that file and the requested conversions to an EmlDocConverter. The message is copied to a
 * temp file, and the tool runs in basePath with its output redirected into a temp .eml file. An
 * empty result is discarded. Every getter delegates to the nested converter that convert leaves in
 * a field, and returns null when no EML was produced.
 */
package vkc.converter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;

public class MsOutlookDocConverter extends DocConverter {
	private static final boolean debug = false;
	public static String docSuffix = ".msg";

	private String[] cmdarr;
	private String[] env = null;
	private File dir = null;
	private File emlFile = null;
	/**
	 * Set only when the tool produced a non-empty EML file; all getters depend on it.
	 */
	private EmlDocConverter emlConverter = null;

	public String getDocSuffix() {
		return docSuffix;
	}

	public void convert(URL docFile, Collection conversions){
		InputStream docStream = null;
		File tmpFile = null;

		try {
			docStream = docFile.openStream();
			tmpFile = File.createTempFile("OutlookDoc", ".msg");

			tmpFile.deleteOnExit();
			FileUtils.saveInputStream(tmpFile, docStream, true);
			FileUtils.closeInputStream(docStream);

			VKCProcess process = null;
			dir = new File(basePath).getAbsoluteFile();

			////convert to EML``````````````````````````````````````````````````````````````````````````````````````````````

			try {
				emlFile = File.createTempFile("EmlDoc", ".eml");
			} catch (IOException ioe) {
				VKCLogManager.errorLog(this, "3", "Can't create temp-file.", ioe);
			}

			// On Windows the tool runs through cmd /c, which performs the redirections given as
			// separate tokens; elsewhere the whole command is one sh -c string that runs the
			// script from the working directory.
			if (windows) {
				cmdarr = new String[8];
				cmdarr[0] = new String("cmd");
				cmdarr[1] = new String("/c");
				cmdarr[2] = new String("msgconvert");
				cmdarr[3] = tmpFile.getCanonicalPath();
				cmdarr[4] = new String(">");
				cmdarr[5] = emlFile.getCanonicalPath();
				cmdarr[6] = new String("2>");
				cmdarr[7] = new String("nul");
			} else {
				cmdarr = new String[3];
				cmdarr[0] = new String("sh");
				cmdarr[1] = new String("-c");
				cmdarr[2] = new StringBuffer("./msgconvert.pl ").append(tmpFile.getCanonicalPath()).append(" > ").append(emlFile.getCanonicalPath()).append(" 2> /dev/null").toString();
			}

			process = new VKCProcess(cmdarr, env, dir);
			// Waits timeout minutes, converted to seconds.
			process.executeAndWaitWithTimeout(timeout * 60);
			// A zero-byte result is removed, so the existence check below treats it as a failed
			// conversion.
			FileUtils.deleteZeroByteFile(emlFile);

			//handle conversions````````````````````````````````````````````````````````````````````````````````````````
			if (!emlFile.exists()) {
				VKCLogManager.errorLog(this, "6", "EML conversion not generated.");
			} else {
				emlConverter = new EmlDocConverter();
				emlConverter.convert(emlFile.toURL(), conversions);
				try {
					// The EML file is deleted right after the nested conversion.
					FileUtils.deleteFile(emlFile);
				} catch (Exception ex) {
					VKCLogManager.errorLog(this, "5", "Can't delete EML-file.", ex);
				}
			}
		} catch (IOException ioe) {
			if (tmpFile != null) {
				VKCLogManager.errorLog(this, "8", new StringBuffer("Can't create temp-file: ").append(tmpFile.getPath()).toString(), ioe);
			} else {
				VKCLogManager.errorLog(this, "8", "Can't create temp-file: ", ioe);
			}
			FileUtils.closeInputStream(docStream);
		} finally {
			// The temp .msg copy is removed on every path, including failures.
			if (tmpFile != null) {
				tmpFile.delete();
			}

		}
	}

	public VKCInputStream getTdfStream() {
		if (emlConverter != null && enableTdf) {
			return emlConverter.getTdfStream();
		}
		return null;
	}

	public VKCInputStream getHtmlStream() {
		if (emlConverter != null && enableHtml) {
			return emlConverter.getHtmlStream();
		}
		return null;
	}

	public VKCInputStream getPdfStream() {
		if (emlConverter != null && enablePdf) {
			return emlConverter.getPdfStream();
		}
		return null;
	}

	public ArrayList getLinks() {
		if (emlConverter != null) {
			return emlConverter.getLinks();
		}
		return null;
	}
	
	public String getTitle() {
		if (emlConverter != null) {
			return emlConverter.getTitle();
		}
		return null;
	}
	
	public Collection getElements() {
		if (emlConverter != null) {
			return emlConverter.getElements();
		}
		return null;
	}

	void closeTdfStream() {
		decOpenStreams();
	}

	/**
	 * Only the count is adjusted, since the stream comes from the nested converter.
	 */
	void closeHtmlStream() {
		decOpenStreams();
	}

	/**
	 * Holds no output file of its own after convert, so there is nothing to release.
	 */
	final void closeConverter() {}

}
