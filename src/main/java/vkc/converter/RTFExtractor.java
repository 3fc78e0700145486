package vkc.converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import vkc.analyse.TextStyle;
import vkc.analyse.TextStyles;
import vkc.converter.rtf.RtfAnalyser;
import vkc.converter.rtf.RtfCompoundObject;
import vkc.converter.rtf.RtfDocument;
import vkc.converter.rtf.RtfReader;
import vkc.misc.VKCLogManager;
import vkc.util.VKCUtils;

public final class RTFExtractor
{
	/** Print out debug messages. */
	public final static boolean debug = false;

	/** Analysing finished? */
	private  boolean rendered;

	/** List of links in document. */
	private ArrayList links = new ArrayList();

	/** List with TDF-Elements. */
	private TextStyles elements;

	/** RTF-Document Title. */
	private  String documentTitle;

	private String documentKeywords;

	private String documentDescription;

	private RtfDocument doc = null;

	private int lastFontSize = -1;
	private boolean lastBold = false;
	private boolean lastItalic = false;
	private boolean lastUnderlined = false;
	private String fragmentText = "";
	private boolean newLine = false;
	private boolean separated = false;

	private boolean elementNewLine = true;
	private boolean elementSeparated = false;

	/** Constructor, initialize class members. */
	public RTFExtractor()
	{
		links.clear();
		elements = new TextStyles();
		documentTitle = null;
	}


	/*
	 *  Converter-function
	 */
	/**
	 * Read RTF-File and contained links.
	 *
	 * @param file  Rtf-File
	 */
	public void analyse(String file)
	{
		RtfReader reader = null;
		try
		{
			reader = new RtfReader(file);
		}
		catch (IOException e)
		{
			VKCLogManager.errorLog(this, "1", "File not found : " + file, e);
			return;
		}
		RtfAnalyser analyser = new RtfAnalyser(reader, null);

		doc = analyser.parse();
		if (doc != null)
			analyse(doc);

		reader.close();

		addLastElement();

		//Evaluate title
		if (doc != null)
		{
			documentTitle = doc.getInfo().getProperty(0);
			documentKeywords = doc.getInfo().getProperty(7);
			documentDescription = doc.getInfo().getProperty(8);
		}

		rendered = true;
	}


	/*
	 *  Get Methods
	 */
	/**
	 * Gets the Links attribute of the RTFExtractor object
	 *
	 * @return   The Links value
	 */
	public ArrayList getLinks()
	{
		if (rendered)
			return links;
		else
			return null;
	}


	/**
	 * Gets the text elements collected from the document.
	 * 
	 * @return the Elements contained in the file
	 */
	public TextStyles getElements()
	{
		if (rendered)
			return elements;
		else
			return null;
	}


	public byte[] getTdfArray()
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = null;
		try
		{
			out = new PrintStream(buffer, false, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}

		if (rendered)
		{
			TextStyle actStyle = null;
			out.println("<V:1.1>");
			String docTitle = VKCUtils.tdfEncode(documentTitle);
			out.print("<T:\u200e" + docTitle + "\u200e>");

			for (int i = 0; i < elements.size(); i++)
			{
				actStyle = (TextStyle) elements.get(i);

				if (actStyle.newLine)
				{
					out.println("");

					if (actStyle.separated)
						out.println("<P>");
				}

				String text = VKCUtils.tdfEncode(actStyle.text);
				out.print("<S:" + actStyle.weight + ": " + text + " >");
			}
		}
		return buffer.toByteArray();
	}


	/**
	 * Gets the Title attribute of the RTFExtractor object
	 *
	 * @return   The Title value
	 */
	public String getTitle()
	{
		if (rendered)
			return documentTitle;
		else
			return null;
	}


	public String getDescription()
	{
		if (rendered)
			return documentDescription;
		else
			return null;
	}


	public String getKeyWords()
	{
		if (rendered)
			return documentKeywords;
		else
			return null;
	}


	/**
	 * Lets every object of the compound generate its content into this extractor.
	 *
	 * @param rcObjects
	 */
	public void analyse(RtfCompoundObject rcObjects)
	{
		for (int i = 0; i < rcObjects.size(); i++)
		{
			if (rcObjects.getObject(i) == null)
			{
				System.out.println("bad !");
			}
			else
				rcObjects.getObject(i).generate(this);
		}
	}


	/**
	 * Adds the collected fragment text as a new element and resets the fragment state.
	 */
	public void addLastElement()
	{
		fragmentText = fragmentText.trim();
		if (fragmentText.length() > 0)
			elements.add(new TextStyle(lastFontSize, lastBold, lastItalic, lastUnderlined, fragmentText, elementNewLine, elementSeparated));

		fragmentText = "";
		lastFontSize = -1;

		elementSeparated = separated;
		elementNewLine = newLine;
		separated = false;
		newLine = false;
	}


	/**
	 * Inserts a fragment into the format token array
	 *
	 * @param text
	 * @param fontSize
	 * @param bold
	 * @param italic
	 * @param underlined
	 */
	public void addFragment(String text, int fontSize, boolean bold, boolean italic, boolean underlined)
	{
		if ((fontSize == lastFontSize) && (bold == lastBold) && (italic == lastItalic) && (underlined == lastUnderlined))
			fragmentText = fragmentText + text;
		else
		{
			if (lastFontSize != -1)
			{
				addLastElement();
			}
			fragmentText = text;
			lastFontSize = fontSize;
			lastBold = bold;
			lastItalic = italic;
			lastUnderlined = underlined;
		}

	}


	public void addLink(String link)
	{
		links.add(link);
	}


	public void addTabulator()
	{
		fragmentText = fragmentText.trim() + " ";
	}


	public void newLine()
	{
		newLine = true;
		addLastElement();
	}


	public void separated()
	{
		newLine = true;
		separated = true;
		addLastElement();
	}


	public static void main(String[] args)
	{
		VKCLogManager.init("c:/temp/test_", ".log");
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);

		RTFExtractor extractor = new RTFExtractor();
		extractor.analyse(args[0]);

		System.out.println(new String(extractor.getTdfArray()));

		System.exit(0);
	}
}
