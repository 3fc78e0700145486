/*
 * Parses an XML layout document with SAX, collecting URLs from anchor hrefs, a title string and
 * positioned text runs carrying font size, bold/italic state and line-break flags, then writes
 * those runs out as tagged text. The inner handler writes straight into the outer instance's
 * links, elements and docTitle fields, so one extractor holds the results of the last parse. Font
 * sizes declared by elements starting with 'f' are stored by id and looked up by later text
 * elements through their font attribute, so a declaration must come before the text that uses it.
 * analyse must run first: until then getElements and getLinks return null and getTdfArray returns
 * an empty array.
 */
package vkc.converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import vkc.analyse.TextStyle;
import vkc.analyse.TextStyles;
import vkc.misc.VKCLogManager;
import vkc.util.VKCUtils;

/**
 * @see vkc.converter.DocConverter
 */
public final class XmlExtractor{
	
	//-- Statics
	public static final boolean debug = false;	
	
		/**
		 * Kinds of element stored in the handler's currentElement; while it is UNDEFINED,
		 * character data is ignored.
		 */
		public static final int UNDEFINED = 0;
		public static final int TEXT = 1;
		public static final int TITLE = 2;
		public static final int SUBJECT = 3;
		public static final int KEYWORDS = 4;

	
	//-- Variables
	private ArrayList links;
	private TextStyles elements;
	/**
	 * Becomes true once analyse returns, whether or not parsing succeeded, so partial results from
	 * a failed parse are still returned by the getters.
	 */
	private boolean rendered;
	private String docTitle;
	private String docSubject;
	private String docKeywords;
		
	/**
	 * Constructor for XmlExtractor.
	 */
	public XmlExtractor() {
		links = new ArrayList();
		links.clear();
		elements = new TextStyles();
	}

	/**
	 * Analyses a xml file an extracts links and text etc..
	 */
	public void analyse(String file) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();

            // The handler receives every callback; see its startElement for how element names are
            // matched.
            parser.parse(file, new NestingHandler());

		} catch (org.xml.sax.SAXException e) {
			// SAX Parser error.
			VKCLogManager.errorLog(this, "1", "Can't parse xml file!", e);
		} catch (IOException e) {
			VKCLogManager.errorLog(this, "2", "Can't parse xml file!", e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			// Parser with specified options can't be built
			VKCLogManager.errorLog(this, "3", "Can't parse xml file!", e);
		} catch (java.lang.InternalError ie ) {
			VKCLogManager.errorLog(this, "4", "Can't parse xml file!", ie);
		}
		// Set after the catch blocks, so errors are only logged and never reach the caller.
		rendered = true;
	}

	/**
	 * Returns all text elements within the document.
	 */
	public TextStyles getElements() {
		if( rendered ) return this.elements;
		else return null;
	}

	/**
	 * Returns all links within the document.
	 */
	public ArrayList getLinks() {
		if( rendered ) return this.links;
		else return null;
	}

	/**
	 * Returns the tdfelements within this document
	 */
	public byte[] getTdfArray() {
		
		ByteArrayOutputStream array = new ByteArrayOutputStream();
		
		PrintStream out;
		
		try {
			out = new PrintStream(array, false, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF8 should be always there!		
			return( null );
		}
		
		if( rendered ) {
			TextStyle actStyle = null;
			// Header line first, then one tagged run per collected element, in document order.
			out.println( "<V:1.1>" );
			for( int i=0; i< elements.size(); i++) {
						
				actStyle = (TextStyle) elements.get(i);
						
				// A run on a new row starts a new output line, and a row with a wide gap above it
				// also gets a paragraph marker.
				if( actStyle.newLine ) {
					out.println( "" );
					if( actStyle.separated ) {
						out.println( "<P>" );
					}
				}
						
				String text = VKCUtils.tdfEncode( actStyle.text);
						
				// Each run becomes <S:weight:text>, with the text placed between U+200E
				// characters.
				out.print( "<S:" 
					+ actStyle.weight	+":\u200E" 
					+ text + "\u200E>" );
				
			}
		}
		return( array.toByteArray() );
	}
	
	/**
	 * Testing
	 */
	public static void main( String args[]) {
		VKCLogManager.init("c:/temp/test_", ".log");
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);
		
		XmlExtractor extractor = new XmlExtractor();
		// Expects the path of the XML file as the first program argument.
		extractor.analyse( args[0] );
	      
	      System.out.println( new String( extractor.getTdfArray() ));
		
		System.exit(0);
	}

	/**
	 * Returns the docKeywords.
	 * @return String
	 */
	public String getDocKeywords() {
		return docKeywords;
	}

	/**
	 * Returns the docSubject.
	 * @return String
	 */
	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * Returns the docTitle.
	 * @return String
	 */
	public String getDocTitle() {
		return docTitle;
	}


	/**
	 * Default-Handler für SAX-Parser
	 */
	class NestingHandler extends DefaultHandler {

		private int lastRowPosition;
		private int lastRowHeight = 0;
		private int x;
		private int y;
		private int height;
		private int fontSize;
		private int currentElement;
		private boolean bold;
		private boolean italic;
		/**
		 * Font sizes indexed by font id; starts with 10 slots.
		 */
		int fonts[] = new int[10];

		public void startElement(String uri, String localName, String qName,
		                         Attributes attributes) {
			// Only the first character of the element name is checked: 'f' declares a font, 'a'
			// records a link, 'b' and 'i' switch bold and italic on, and 't' means text when the
			// second character is 'e' (as in "text") and title otherwise.
			switch (qName.charAt(0)) {
				case 'f':{
					int fontId = (
							new Integer(attributes.getValue( "id"))
						).intValue();
					fontSize = (
							new Integer(attributes.getValue( "size"))
						).intValue();
						
					// When the id is past the last index the array is doubled once, e.g. id 12
					// with 10 slots gives 20 slots.
					if( fontId > fonts.length -1 ) {
						int tmpFonts[] = new int[fonts.length * 2];
						System.arraycopy( fonts, 0, tmpFonts, 0, fonts.length );
						fonts = tmpFonts;
					}					
					
					fonts[fontId] = fontSize;
					break;
				}					

				case 'a': {
					String link = attributes.getValue("href");
					try {
						URL url = new URL( link );
						// hrefs that URL rejects as malformed are silently dropped.
						links.add( url );
					} catch (MalformedURLException e) {
					}
					break;
				}					

				case 'b': bold=true;
					break;

				case 'i': italic=true;
					break;

				case 't':{
						if( qName.charAt(1) == 'e' ) {
							currentElement = TEXT;

							int fontId = (
								new Integer( attributes.getValue( "font") )
							).intValue();								
							fontSize = fonts[fontId];

							x = (
								new Integer(attributes.getValue( "left"))
							).intValue();
							// y is the top position plus the font size, e.g. top 100 with size 12
							// gives 112; row comparison in characters uses this value.
							y = (
								new Integer(attributes.getValue( "top"))
							).intValue() + fontSize;
							height = (
								new Integer(attributes.getValue( "height"))
							).intValue();								
						} else {
							currentElement = TITLE;
						}
					
				}
			}

		}

		public void endElement(String uri, String localName, String qName) {
			switch (qName.charAt(0)) {

				case 'b': bold=false;
					break;

				case 'i': italic=false;
					break;

				// Closing any element starting with 's', 't' or 'k' stops text capture, so
				// whitespace and text between elements are not collected.
				case 's': 
				case 't':
         		case 'k':{
					currentElement = UNDEFINED;
				}					
			
			}
		}

		public void characters(char[] ch, int start, int length)
			throws SAXException {
			if( currentElement != UNDEFINED ) {
				// Each chunk SAX delivers is trimmed separately; chunks of only whitespace add
				// nothing.
				String text = new String(ch, start, length).trim();
				if( text.length() > 0 ) {
					switch( currentElement ) {
						case TEXT:{
							boolean newLine = false;
							boolean separated = false;
							
							// current position of text is different of the last line
							if( y != lastRowPosition ) {
								newLine = true;
								
								// A row counts as separated when it lies more than 1.55 last-row
								// heights below the previous row, e.g. previous row 100 with
								// height 10 gives a threshold of 115.5, so y 120 is separated and
								// y 112 is not.
								if((lastRowPosition + lastRowHeight * 1.55)
									< y) separated =  true;
										
								lastRowPosition = y;
								lastRowHeight = height;

							}

							// Runs with a negative font size are left out.
							if( fontSize >= 0 ) {					
								elements.add(
									new TextStyle( 
										fontSize, 
										bold, 
										italic, 
										false, 
										text, 
										x, 
										y, 
										height, 
										newLine, 
										separated
									)
								);					
						
							}
							
							break;
						}		
						case TITLE: {		
							// Each non-empty chunk overwrites the title, so the last one wins.
							docTitle = text;
							break;
						}	
						case SUBJECT: {		
							docSubject = text;
							break;
						}	
						
						case KEYWORDS: {		
							docKeywords = text;
							break;
						}																								
					}
				}
				
			}
		}
		
    	/**
	 	 * Implements XML Entity Resolver to accept local xslt and dtd as input
	 	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 	 */
    	
		public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {

			// A system id containing pdf2xml.dtd anywhere past its first character gets a bare XML
			// declaration instead of the real DTD, so nothing is fetched for it.
			if( systemId.indexOf("pdf2xml.dtd") > 0) {
				return( new InputSource( 
					new ByteArrayInputStream( 
						("<?xml version='1.0' encoding='UTF-8'?>").getBytes()
					)
				));
			}

			// other external entities are never fetched
			return( new InputSource( new ByteArrayInputStream( new byte[0] ) ) );
			
		} 

	}
	

	
}
