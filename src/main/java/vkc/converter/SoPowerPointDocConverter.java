/*
 * Converts a presentation at a URL into HTML and/or PDF through SOfficeDocConverter, zips the HTML
 * output, and builds TDF data from the exported slide pages. convert fills zipFile, pdfFile and
 * htmlConverter, which the getters later read; each getter returns null when its field is unset or
 * its flag is off. For TDF, the files whose names start with "text" are sorted by slide number
 * with Compare and passed together to an HtmlDocConverter; if there are none, index.html is used.
 * Here the PDF outlives its stream and is deleted only by closeConverter, while the ZIP is deleted
 * when its stream closes.
 */
package vkc.converter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;

public class 	SoPowerPointDocConverter	extends 	DocConverter
{
	private static final boolean debug = false;
	
	/**
	 * Public and non-final, so getDocSuffix reflects any reassignment.
	 */
	public static String docSuffix = ".ppt";
	
	public 	SoPowerPointDocConverter()
	{}
	
 	@Override
	public String getDocSuffix() 
	{
		return docSuffix;
	}

 	// Orders the exported slide pages by the number following "text" in their names
 	public class Compare implements Comparator
	{
		/**
		 * Compares by number, not by text: for "text12.html" and "text3.html" it parses 12 and 3
		 * and returns 1, whereas a string comparison would put text12 first.
		 */
		public int compare(Object o1, Object o2)
		{
			String bo1= o1.toString();
			String bo2= o2.toString();
			// The start index comes from o1 only and is reused on o2, so both names need the same
			// length before "text", as files from one directory have.
			int position = bo1.lastIndexOf("text") + 4;
			int end1 = bo1.indexOf('.', position);
			int end2 = bo2.indexOf('.', position);
			// A name without a number after "text" makes the Integer constructor throw
			// NumberFormatException, and a name with no '.' after it makes substring fail.
			Integer obj1 = new Integer(bo1.substring(position,end1));
			Integer obj2 = new Integer(bo2.substring(position,end2));
			if(obj1.intValue() > obj2.intValue())
				return 1;
			else if(obj1.intValue() < obj2.intValue())
				return -1;
			else return 0;
	    }
	}
 	
 	private File zipFile = null; 				//	Contains the HTML-pages and pictures from the document
	private File pdfFile = null;
 	private String htmlFile = null;			//	Contains the page definition of the HTML-document
 	private File htmlDir = null;				//	Directory contains the HTML-pages and pictures from the document
 	private HtmlDocConverter htmlConverter = null;
 	
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#convert(java.net.URL, java.util.Collection)
	 */
	public void convert(URL docFile, Collection conversions)
	{
		// Open the input-stream of the OpenOffice.org-Document
		InputStream docStream = null;
		File tmpFile = null;
		try
		{
			docStream = docFile.openStream();
			//	Copy document InputStream to temp file
			tmpFile = File.createTempFile( "PowerPointDoc", ".ppt" );
			tmpFile.deleteOnExit();
			FileUtils.saveInputStream(tmpFile, docStream, true);
			FileUtils.closeInputStream(docStream);

			if(enableHtml || enableTdf)
			{
				try{
						// createTempFile reserves a unique name; deleting that file and calling
						// mkdir turns the name into a directory.
						htmlDir = File.createTempFile("PowerPointDoc", "");	//	Create html directory
						htmlDir.delete();
						htmlDir.mkdir();
						htmlDir.deleteOnExit();
						htmlFile = htmlDir.getCanonicalPath() + File.separator+ "index.html";
				}
				catch( IOException ioe )
				{
					VKCLogManager.errorLog( this, "3", "Can't create temp-file.", ioe );
				}
			}
			if(enablePdf)				
			{
				// Created outside the inner try, so a failure here aborts the whole conversion
				// through the outer catch.
				pdfFile = File.createTempFile("temp", ".pdf");
				pdfFile.deleteOnExit();
			}
				
			//
			//	Create HTML and PDF documents
			//	
			try
			{	
				int i = 0;
				// formatsNumber sizes both arrays so that convertTypes[k] and urls[k] pair up;
				// with both formats it is 2, with HTML at 0 and PDF at 1.
				int formatsNumber = 0;	// Number of convertion formats (PDF, HTML)
				if( enablePdf ) i++;
				if( enableHtml || enableTdf ) i++;
				formatsNumber = i;

				i = 0;
				/*--------------------------*/
				/* Set Name of convert type */
				/*--------------------------*/
				String convertTypes[] = new String[formatsNumber];

				// HTML must come before PDF here as it does in the URL block, or a filter is
				// paired with the wrong file.
				if( enableHtml || enableTdf )
				{	convertTypes[i] = "impress_html_Export";	i++;	}
				if( enablePdf )
				{	convertTypes[i] = "impress_pdf_Export";	
					i++;				
				}

				i = 0;
				/*-------------------------------*/
				/* Set the url for each document */
				/*-------------------------------*/
				URL urls[] = new URL[formatsNumber];

				if( enableHtml || enableTdf )
				{	
					urls[i] = (new File(htmlFile)).toURL();	i++;	
				}					
				if( enablePdf )
				{
					urls[i] = pdfFile.toURL();
					i++;
				}

				new SOfficeDocConverter().convert(docFile,convertTypes,urls);
			}
			catch (IOException e1)
			{
				// Only logged; the HTML step below still checks the disk for output.
				VKCLogManager.errorLog(this,"", e1.getMessage(), e1);
			}			
				
			//
			//	Create ZIP from HTML directory
			//
			if( enableHtml || enableTdf )
			{
				// A zero-byte index.html is removed so the exists check counts it as not
				// generated.
				FileUtils.deleteZeroByteFile(new File(htmlFile));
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
						zipFile = File.createTempFile( "PowerPointDoc", ".zip" );
						zipFile.deleteOnExit();
						ZipUtils.zip(htmlDir, zipFile, true,htmlDir.getCanonicalPath() + File.separator );

					}
					catch ( IOException ioe )
					{
						VKCLogManager.errorLog( this, "4", "Can't create temp-file.", ioe );
					}
				}
				
				// Runs whether or not index.html existed, and before htmlDir is deleted below,
				// because the slide pages are read from that directory.
				if(enableTdf && (htmlDir!=null))
				{

					File [] html_files = FileUtils.listFilesByPrefix(htmlDir,"text");
					Compare c = new Compare();
					// Sorting puts the pages in slide order before their URLs are collected, so
					// the TDF follows the slide sequence.
					Arrays.sort(html_files,c);
					if(html_files.length > 0)
					{
						Collection urls = new ArrayList(html_files.length);
						for (int i = 0; i < html_files.length; i++)
						{
							urls.add(html_files[i].toURL());
						}
						htmlConverter = new HtmlDocConverter();
						htmlConverter.convert(urls,null);
					}
					else
					{
						// With no "text" pages, index.html is converted on its own instead.
						htmlConverter = new HtmlDocConverter();
						htmlConverter.convert(new File(htmlFile).toURL(),null);
					}

				}


				try
				{
					// Deleted after both zipping and TDF extraction have read from it.
					FileUtils.deleteDirectory( htmlDir );
				}
				catch ( Exception ex )
				{	VKCLogManager.errorLog( this, "5", "Can't delete temp-dir.", ex );		}
			}
		}
		catch( IOException ioe )
		{
			// Reached on IOException from opening or copying the source, creating the PDF file, or
			// building a URL in the TDF step.
			if( tmpFile != null ) {
				VKCLogManager.errorLog( this, "8", "Can't create temp-file: " + tmpFile.getPath(), ioe );
			} else
				VKCLogManager.errorLog( this, "8", "Can't create temp-file: ", ioe );
			FileUtils.closeInputStream(docStream);
		}
		finally
		{
			// Clean
			if( tmpFile != null ) tmpFile.delete();
		}
		
	}

	/* (non-Javadoc)
 	 * @see vkc.converter.DocConverter#getTdfStream()
 	 */
	public VKCInputStream getTdfStream()
	{
		// Needs the TDF flag as well as a converter, so clearing enableTdf after convert hides the
		// result.
		if( htmlConverter != null && enableTdf ) 
		{
			return htmlConverter.getTdfStream();
		}
		
		else
			return null;
	}

	/* (non-Javadoc)
 	 * @see vkc.converter.DocConverter#getHtmlStream()
 	 */
	public VKCInputStream getHtmlStream()
	{
		// Every call opens a new stream on one ZIP; closing any of them deletes it, so a later
		// call fails to open the file and returns null.
		if( zipFile != null && enableHtml )
		{
			incOpenStreams();
			try {
				// The close override chains to closeHtmlStream, releasing the count and the file
				// together.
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
		if( pdfFile != null && enablePdf )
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
	 * Unlike the ZIP, the PDF is kept here, so getPdfStream can be called again until
	 * closeConverter runs.
	 */
	void closePdfStream()
	{
		decOpenStreams();
	}
	
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getLinks()
	 */
	public ArrayList getLinks() {
		if (htmlConverter!=null)
			return htmlConverter.getLinks();
		else return null;
	}
	
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getTitle()
	 */
	public String getTitle() {
		if (htmlConverter!=null)
			return htmlConverter.getTitle();
		else return null;
	}
	
	/* (non-Javadoc)
	 * @see vkc.converter.DocConverter#getElements()
	 */
	public Collection getElements() {
		if (htmlConverter!=null)
			return htmlConverter.getElements();
		else return null;
	}	


	/**
	 * Only the count changes, since the TDF bytes come from htmlConverter.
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
		if( pdfFile != null ) pdfFile.delete();
	}	

}
