/*
 * Converts a word-processing document at a URL into up to three outputs in one SOfficeDocConverter
 * call: RTF for TDF, HTML and PDF. The HTML directory is zipped for getHtmlStream. The RTF is
 * parsed by an RTFExtractor, which then supplies the TDF bytes, title, description, keywords and
 * elements. After parsing, the RTF and files named after it are deleted. convert must run first,
 * since it sets the fields every getter reads; getters return null when those fields are unset.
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

import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

public class SoWordDocConverter extends DocConverter
{
	private static final boolean debug = false;

	/**
	 * Public and non-final, so getDocSuffix returns whatever this holds at call time.
	 */
	public static String docSuffix = ".doc";
	
 	@Override
	public String getDocSuffix() 
	{
		return docSuffix;
	}

 	private File zipFile = null; 			//	Contains the HTML-pages and pictures from the document
 	private File rtfFile = null;			//	Contains the TDF-description of the Document
 	private String htmlFile = null;			//	Contains the page definition of the HTML-document
	private File pdfFile = null;			//	Contains the PDF-document
 	private File htmlDir = null;			//	Directory contains the HTML-pages and pictures from the document
 	private RTFExtractor rtfExtractor	 = null;		// RTFExtractor to extract meta data from RTF files
 	
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#convert(java.net.URL, java.util.Collection)
	 */
	public void convert(URL docFile, Collection conversions)
	{
		// Create the temporary files/directories
		if(enableHtml) 
		{
			try
			{
				htmlDir = File.createTempFile("WordDoc", "");					//	Create html directory
				htmlDir.delete();
				htmlDir.mkdir();
				htmlDir.deleteOnExit();
				// An RTF file is made for HTML mode too; if TDF is also enabled, the block below
				// replaces this reference with a new file.
				rtfFile = File.createTempFile("WordDoc", ".rtf");				//	Create rtf-file
				rtfFile.deleteOnExit();
				htmlFile = htmlDir.getCanonicalPath() + File.separator + "index.html";		
			}
			catch( IOException ioe )
			{
				VKCLogManager.errorLog( this, "3", "Can't create temp-file.", ioe );
			}
		}
		if(enableTdf)  
		{
			try
			{
				rtfFile = File.createTempFile("temp", ".rtf");					//	Create rtf-file
				rtfFile.deleteOnExit();
			}
			catch( IOException ioe )
			{
				VKCLogManager.errorLog( this, "3", "Can't create temp-file.", ioe );
			}
		}
		if(enablePdf)				
		{
			try
			{
				pdfFile = File.createTempFile("temp", ".pdf");					//	Create PDF-file
				pdfFile.deleteOnExit();
			}
			catch( IOException ioe )
			{
				VKCLogManager.errorLog( this, "3", "Can't create temp-file.", ioe );
			}
		}
		
		//	Create document converters
		try
		{
			// Counts each enabled output so that both arrays hold exactly one entry per format;
			// all three enabled gives 3.
			int formatsNumber = 0;	// Number of convertion formats (PDF, HTML, RTF)
			if( enablePdf ) formatsNumber++;
			if( enableHtml ) formatsNumber++;
			if( enableTdf ) formatsNumber++;
			
			
			String convertTypes[] = new String[formatsNumber];
			URL urls[] = new URL[formatsNumber];
			
			
			/*--------------------------*/
			/* Set Name of convert type */
			/*--------------------------*/
			
			int i = 0;
			// The order is RTF, HTML, PDF, and the URL block below must keep the same order so
			// that index k of both arrays names one output.
			if( enableTdf )
			{
				convertTypes[i] = "Rich Text Format"; i++;
			}
			
			if( enableHtml )
			{	convertTypes[i] = "HTML (StarWriter)";	i++;	}
			
			if( enablePdf )
			{	convertTypes[i] = "writer_pdf_Export";	i++;	}
			
			
			/*-------------------------------*/
			/* Set the url for each document */
			/*-------------------------------*/
			i = 0;
			if( enableTdf )
			{
				urls[i] = rtfFile.toURL();	i++;
			}
			
			if( enableHtml )
			{	urls[i] = (new File(htmlFile)).toURL();	i++;	}
			
			if( enablePdf )
			{	urls[i] = pdfFile.toURL();	i++;	}
			
			new SOfficeDocConverter().convert(docFile,convertTypes,urls);
		}
		catch (IOException e1)
		{
			// Only logged; the checks below decide from the files on disk what was produced.
			VKCLogManager.errorLog(this,"", e1.getMessage(), e1);
		}
		// Zero-byte outputs are removed first so that the exists checks below and later treat an
		// empty conversion as missing.
		if(enableHtml)FileUtils.deleteZeroByteFile(new File(htmlFile));
		if(enableTdf)FileUtils.deleteZeroByteFile(rtfFile);
		if(enablePdf)FileUtils.deleteZeroByteFile(pdfFile);
		
		//
		//	Create ZIP from HTML directory
		//
		if( enableHtml )
		{
			// If index.html is missing, zipFile stays null and getHtmlStream returns null.
			if( !new File(htmlFile).exists() ) // Check if the HTML-file has been generated
			{
				VKCLogManager.errorLog( this, "6", "HTML conversion not generated." );
				try 							{ FileUtils.deleteDirectory( htmlDir ); }
				catch ( Exception ex ) { VKCLogManager.errorLog(this,"",ex.getMessage(),ex); }
			}
			else
			{
				try
				{					
					zipFile = File.createTempFile( "WordDoc", ".zip" );
					zipFile.deleteOnExit();
					ZipUtils.zip(htmlDir, zipFile, true,htmlDir.getCanonicalPath() + File.separator );
				}
				catch ( IOException ioe )
				{
					VKCLogManager.errorLog( this, "4", "Can't create temp-file.", ioe );
				}
				try
				{
					// Removed once zipped; the ZIP is what getHtmlStream serves.
					FileUtils.deleteDirectory( htmlDir );
				}
				catch ( Exception ex )
				{	VKCLogManager.errorLog( this, "5", "Can't delete temp-dir.", ex );		}
			}
		}
		//
		// Clean up RTF file
		//
		if( enableTdf && rtfFile.exists())
		{
			rtfExtractor = new RTFExtractor();
			try {
				// analyse reads the RTF before it is deleted below, so this call must come first.
				rtfExtractor.analyse(rtfFile.toURL().toString());
			}
			catch (MalformedURLException e) {
			}
			try {
				// Removes companion files named after the RTF with its dot replaced: a file
				// "temp123.rtf" gives the prefix "temp123_rtf".
				FileUtils.deleteFilesByPrefix(rtfFile.getParentFile(), rtfFile.getName().replace('.', '_'));
			} 
			catch (Exception ex) {
				VKCLogManager.errorLog(this,"", ex.getMessage(),ex);		
			}
			rtfFile.delete();	
		}
			
	}

	/* (non-Javadoc)
 	 * @see vkc.converter.DocConverter#getTdfStream()
 	 */
	public VKCInputStream getTdfStream()
	{
		if( rtfExtractor != null ) 
		{
			// Builds a new stream over the extractor's byte array on each call, with no
			// open-stream count, since no temp file backs it.
			byte[] tdfArray = rtfExtractor.getTdfArray(); 
			return new VKCInputStream (new ByteArrayInputStream( tdfArray ), tdfArray.length) ;
		}
		else
			return null;
	}

	/* (non-Javadoc)
 	 * @see vkc.converter.DocConverter#getHtmlStream()
 	 */
	public VKCInputStream getHtmlStream()
	{
		// Needs only zipFile, which convert sets only with enableHtml; closing any returned stream
		// deletes the ZIP, so later calls return null.
		if( zipFile != null )
		{
			incOpenStreams();
			try {
				return new VKCInputStream( new BufferedInputStream( new FileInputStream( zipFile ) ), zipFile.length() ) {
					public void close() throws IOException {
						super.close();
						closeHtmlStream();
					}
				};
			}
			catch ( Exception e )
			{
				VKCLogManager.errorLog( this, "2", "ZIP-File not found!", e );
				return null;
			}
		}
		else
			return null;
	}

	/* (non-Javadoc)
 	 * @see vkc.converter.DocConverter#getPdfStream()
 	 */
	public VKCInputStream getPdfStream()
	{
		// pdfFile is created only with enablePdf; the first closed stream deletes it, so later
		// calls fail to open the file and return null.
		if( pdfFile != null )
		{
			incOpenStreams();
			try {
				return new VKCInputStream( new BufferedInputStream( new FileInputStream( pdfFile ) ), pdfFile.length() ) {
					public void close() throws IOException {
						super.close();
						closePdfStream();
					}
				};
			}
			catch ( Exception e )
			{
				VKCLogManager.errorLog( this, "1", "PDF-File not found!", e );
				return null;
			}
		}
		else
			return null;
	}
	
	/**
	 * Decrements the count and deletes the PDF, so its content can be read only once per
	 * conversion.
	 */
	void closePdfStream()
	{
		decOpenStreams();
		
		if( pdfFile != null ) pdfFile.delete();
	}

	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getLinks()
	 */
	public ArrayList getLinks() {
		// Always null; this converter gathers no links.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getTitle()
	 */
	public String getTitle() {
		if (rtfExtractor!=null)
			return rtfExtractor.getTitle();
		else return null; 
	}
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getDescription()
	 */
	public String getDescription() {
		if (rtfExtractor!=null)
			return rtfExtractor.getDescription();
		else return null;
	}
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getKeyWords()
	 */
	public String getKeyWords() {
		if (rtfExtractor!=null)
			return rtfExtractor.getKeyWords();
		else return null; 
	}
	
	public Collection getElements() {
		if (rtfExtractor!=null)
			return rtfExtractor.getElements();
		else return null; 
	}
	
	/**
	 * Only decrements, since the TDF bytes are held in memory and no file needs removing.
	 */
	void closeTdfStream()
	{
		decOpenStreams();
	}
	
	void closeHtmlStream()
	{
		decOpenStreams();
		
		if( zipFile != null ) zipFile.delete();
	}
	
	/* (non-Javadoc)
 	 * @see vkc.converter.DocConverter#closeConverter()
 	 */
	final void closeConverter()
	{
		if( zipFile != null ) zipFile.delete();		
	}	
	
}
