package vkc.converter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

/**
 * Conversion of PS-Documents into Html and PDF.
 */
public class PsDocConverter extends DocConverter
{
	/** Enabling tracing. */
	private final static boolean debug = false;
	/** Suffix for PS-Files (".ps"). */
	public static String docSuffix = ".ps";
	/** Result of conversion from TDF. */
	private XmlExtractor xmlExtractor;
	/** Command for the first step of conversion. */
	private String cmdLine1[];
	/** Command for the second step of conversion. */
	private String cmdLine2[];
	/** List of environment-vars. */
	private String env[] = new String[2];
	/** Base directory for converters. */
	private File dir = null;
	/** ZIP-File containing HTML-Conversion. */
	private File zipFile = null;
	/** File name of HTML-Conversion. */
	private String htmlFile = null;
	/** Directory for HTML-Conversion. */
	private File htmlDir = null;

	/** PDF data. */
	private File pdfFile = null;


	/*
	 *  Getter-Setter-Methods
	 */
	/**
	 * Returns the SuffixOdDocument PS -Doc- File.
	 *
	 * @return   the SuffixOfDocument
	 */
	public String getDocSuffix()
	{
		return docSuffix;
	}


	/*
	 *  Converter-Function
	 */
	/**
	 * Convert Doc-File to HTML and PDF. After conversion, call the getGenerated-Methods for the converted result.
	 *
	 * @param docFile  the URL to pass to the converting application
	 * @param modes    Requested conversions
	 */
	public void convert(
		URL docFile,
		Collection modes)
	{
		//Process for convertion
		VKCProcess process = null;

		//Evaluate canonical base directory
		//===========================================================================
		try
		{
			// If this fails, dir keeps its previous value (null on a first call), and conversion
			// still goes on with it.
			dir = new File(basePath).getCanonicalFile();
		}
		catch (IOException ioe)
		{
			VKCLogManager.errorLog(this, "7", "Base path not found!", ioe);
		}

		//Save DocFile in TEMP-Directory
		//===========================================================================
		InputStream docStream = null;

		File tmpFile = null;

		try
		{
			//Read Stream from docFile
			docStream = docFile.openStream();

			tmpFile = File.createTempFile("PsDoc", ".ps");
			tmpFile.deleteOnExit();

			//Save temporary doc-file
			FileUtils.saveInputStream(tmpFile, docStream, true);
			//Clean up
			FileUtils.closeInputStream(docStream);

			//Create temporary output directory for HTML-conversion
			try
			{
				// createTempFile only reserves a unique name; the file is deleted and a directory
				// of the same name is created in its place.
				htmlDir = File.createTempFile("PsDoc", "");
				htmlDir.delete();
				htmlDir.mkdir();
				htmlDir.deleteOnExit();

				// The HTML output is always written to index.html inside the fresh temp directory.
				htmlFile = htmlDir.getCanonicalPath() + File.separator + "index.html";
			}

			catch (IOException ioe)
			{
				VKCLogManager.errorLog(this, "3", "Can't create temp-file.", ioe);
			}

			//Create temporary output file for PDF-Conversion
			try
			{
				pdfFile = File.createTempFile("PsDoc", ".pdf");
				pdfFile.deleteOnExit();
			}
			catch (IOException ioe)
			{
				VKCLogManager.errorLog(this, "8", "Can't create temp-pdf-file.", ioe);
			}

			//Set Environment Variables
			//===========================================================================
			env[0] = "path=" + dir + File.separator + "gs" + File.separator + "bin;" + dir + File.separator + "gs" + File.separator + "lib";
			env[1] = "GS_LIB=" + dir + File.separator + "fonts;" + dir + File.separator + "gs" + File.separator + "lib";

			//Convert PS to PDF
			//Under windows system the command intepreter has to by started with 'cmd /c cmd'
			//===========================================================================
			if (windows)
			{
				cmdLine1 = new String[5];
				cmdLine1[0] = "cmd";
				cmdLine1[1] = "/c";
				cmdLine1[2] = "ps2pdf";
				
				cmdLine1[3] = tmpFile.getCanonicalPath();
				// If the PDF temp file could not be created, an empty string is passed as the
				// output argument.
				cmdLine1[4] = (pdfFile != null ? pdfFile.getAbsolutePath() : "");
			}
			else
			{
				cmdLine1 = new String[3];
				cmdLine1[0] = "ps2pdf";
				cmdLine1[1] = tmpFile.getCanonicalPath();
				cmdLine1[2] = (pdfFile != null ? pdfFile.getAbsolutePath() : "");
			}

			process = new VKCProcess(cmdLine1, env, dir);
			// The configured timeout is multiplied by 60, so a timeout of 5 is passed as 300.
			process.executeAndWaitWithTimeout(timeout*60);
			// Only the exists() check on the PDF below decides whether the HTML and TDF steps run.
			FileUtils.deleteZeroByteFile(pdfFile);

			//Produce HTML from PDF, if PDF valid
			//===========================================================================
			if (pdfFile != null && pdfFile.exists() && enableHtml)
			{
				if (windows)
				{
					cmdLine2 = new String[7];
					cmdLine2[0] = "cmd";
					cmdLine2[1] = "/c";
					cmdLine2[2] = "pdftohtml";
					cmdLine2[3] = "-c";
					cmdLine2[4] = "-q";
					cmdLine2[5] = pdfFile.getCanonicalPath();
					cmdLine2[6] = htmlFile;
				}
				else
				{
					cmdLine2 = new String[5];
					cmdLine2[0] = "./pdftohtml";
					cmdLine2[1] = "-c";
					cmdLine2[2] = "-q";

					cmdLine2[3] = pdfFile.getCanonicalPath();
					cmdLine2[4] = htmlFile;
				}

				process = new VKCProcess(cmdLine2, env, dir);
				process.executeAndWaitWithTimeout(timeout*60);
				FileUtils.deleteZeroByteFile(new File(htmlFile));
				//Put directory into one zip-file
				//===========================================================================
				if (htmlFile != null && !new File(htmlFile).exists())
				{
					VKCLogManager.errorLog(this, "6", "HTML conversion not generated.");

					//Delete all files in output directory
					try
					{
						FileUtils.deleteDirectory(htmlDir);
					}
					catch (Exception ex)
					{
						VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
					}
				}
				else
				{
					try
					{
						zipFile = File.createTempFile("PsDoc", ".zip");
						zipFile.deleteOnExit();

						// The directory path plus separator is passed so that entries can be
						// stored relative to htmlDir.
						ZipUtils.zip(htmlDir, zipFile, true, htmlDir.getCanonicalPath() + File.separator);
					}
					catch (IOException ioe)
					{
						VKCLogManager.errorLog(this, "4", "Can't create temp-file.", ioe);
					}
					//Clear directory
					try
					{
						// After zipping, only the ZIP remains as the HTML result.
						FileUtils.deleteDirectory(htmlDir);
					}
					catch (Exception ex)
					{
						VKCLogManager.errorLog(this, "5", "Can't delete temp-dir.", ex);
					}
				}
			}

			//Produce TDF
			//===========================================================================
			// calls pdftohtml to produce XML
			 if (pdfFile != null && pdfFile.exists() && enableTdf)
			{
				// This temp file only reserves a unique base name for the XML output.
				File xmlFile = File.createTempFile("PsDoc", "");
				if (windows)
				{
					cmdLine2 = new String[7];
					cmdLine2[0] = "cmd";
					cmdLine2[1] = "/c";
					cmdLine2[2] = "pdftohtml";
					cmdLine2[3] = "-xml";
					cmdLine2[4] = "-q";

					cmdLine2[5] = pdfFile.getCanonicalPath();
					cmdLine2[6] = xmlFile.getCanonicalPath();
				}
				else
				{
					cmdLine2 = new String[5];
					cmdLine2[0] = "./pdftohtml";
					cmdLine2[1] = "-xml";
					cmdLine2[2] = "-q";

					cmdLine2[3] = pdfFile.getCanonicalPath();
					cmdLine2[4] = xmlFile.getCanonicalPath();
				}

				process = new VKCProcess(cmdLine2, env, dir);
				process.executeAndWaitWithTimeout(timeout*60);

				//Produce TDF from XML
				//=====================================================================
				String xmlFileName = xmlFile.getCanonicalPath();
				// The XML output is expected at the reserved temp name plus ".xml", so the empty
				// placeholder file is removed and the name is rebuilt with that suffix.
				xmlFile.delete();
				xmlFile = new File(xmlFileName + ".xml");
				xmlFile.deleteOnExit();
				
				FileUtils.deleteZeroByteFile(xmlFile);
				if (xmlFile.exists() && enableTdf)
				{
					xmlExtractor = new XmlExtractor();
					try
					{
						xmlExtractor.analyse(xmlFile.toURL().toString());
					}
					catch (MalformedURLException e)
					{
					}

					// The XML is only needed for analysis and is removed right after it.
					xmlFile.delete();
				}
			}
		}
		catch (IOException ioe)
		{
			// The normal path closes docStream after saving, so it is closed here only when an
			// exception skipped that.
			if (tmpFile != null)
				VKCLogManager.errorLog(this, "8", "Can't create temp-file: " + tmpFile.getPath(), ioe);
			else
				VKCLogManager.errorLog(this, "8", "Can't create temp-file: ", ioe);

			//Clean up
			FileUtils.closeInputStream(docStream);
		}
		finally
		{
			//Delete temporary file
			if (tmpFile != null)
				tmpFile.delete();
		}
	}


	/*
	 *  Method for getting the generated items.
	 */
	/**
	 * Get a the generated TDF.
	 *
	 * @return   Generated TDF
	 */
	public VKCInputStream getTdfStream()
	{
		if (xmlExtractor != null && enableTdf)
		{
			byte[] tdfArray = xmlExtractor.getTdfArray();

			// The whole TDF is held in memory, and its length is passed with the stream.
			return new VKCInputStream(new ByteArrayInputStream(tdfArray), tdfArray.length);
		}
		else
			return null;
	}


	/**
	 * Get a the generated HTML.
	 *
	 * @return   Generated HTML
	 */
	public VKCInputStream getHtmlStream()
	{
		if (zipFile != null && enableHtml)
		{
			incOpenStreams();

			//Open zip file as stream
			try
			{
				// Closing the returned stream runs closeHtmlStream, which deletes the ZIP, so the
				// HTML result can be read only once.
				return new VKCInputStream(new BufferedInputStream(new FileInputStream(zipFile)), zipFile.length())
				{
					public void close()
						throws IOException
					{
						super.close();
						closeHtmlStream();
					}
				};
			}
			catch (Exception e)
			{
				VKCLogManager.errorLog(this, "2", "ZIP-File not found!", e);
			}
		}

		return null;
	}


	/**
	 * Get a the generated PDF.
	 *
	 * @return   Generated PDF
	 */
	public VKCInputStream getPdfStream()
	{
		if (pdfFile != null && enablePdf)
		{
			incOpenStreams();

			//Open PDF as stream
			try
			{
				// Closing the returned stream runs closePdfStream, which deletes the PDF.
				return new VKCInputStream(new BufferedInputStream(new FileInputStream(pdfFile)), pdfFile.length())
				{
					public void close()
						throws IOException
					{
						super.close();
						closePdfStream();
					}
				};
			}
			catch (Exception e)
			{
				VKCLogManager.errorLog(this, "1", "PDF-File not found!", e);
			}
		}

		return null;
	}


	/*
	 *  Close-Methods
	 */
	/** Closing a created PDF stream. */
	void closePdfStream()
	{
		decOpenStreams();
		
		// pdfFile keeps its reference after deletion, so a later getPdfStream fails to open it,
		// logs the error and returns null.
		if( pdfFile != null ) pdfFile.delete();
	}


	/** Closing a created TDF-Stream. */
	void closeTdfStream()
	{
		decOpenStreams();
	}


	/** Closing a created HTML stream. */
	void closeHtmlStream()
	{
		decOpenStreams();

		if (zipFile != null)
			zipFile.delete();
	}


	/** Clean up all temporary documents from conversion. */
	final void closeConverter()
	{
		// Only the ZIP is removed here; the PDF is deleted only when its stream is closed.
		if (zipFile != null)
			zipFile.delete();
	}


	/**
	 * Gets the elements extracted from the XML conversion.
	 * 
	 * @return the Elements contained in the file
	 */

	public Collection getElements()
	{
		// Unlike getTdfStream, this does not check enableTdf.
		if (xmlExtractor != null)
			return xmlExtractor.getElements();
		else
			return null;
	}
}
