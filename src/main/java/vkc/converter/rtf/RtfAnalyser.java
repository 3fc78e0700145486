package vkc.converter.rtf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import vkc.misc.VKCLogManager;

/**
 * Builds an RtfDocument from the tokens of an RtfReader. Keeps the body
 * text with its character format, tabulators, line and paragraph breaks,
 * hyperlink fields and the \info properties; skips tables of fonts, colors
 * and styles, pictures, objects, headers, footers and footnotes.
 */
public class RtfAnalyser
{
	/** Where the text of a group goes. */
	private static final int BODY = 0;
	private static final int SKIP = 1;
	private static final int INFO = 2;
	private static final int PROPERTY = 3;
	private static final int INSTRUCTION = 4;

	/** Destinations whose content is not part of the text. */
	private static final String[] SKIPPED = { "fonttbl", "colortbl", "stylesheet", "listtable",
			"listoverridetable", "revtbl", "rsidtbl", "filetbl", "generator", "template", "pict",
			"object", "nonshppict", "nonesttables", "header", "headerl", "headerr", "headerf",
			"footer", "footerl", "footerr", "footerf", "footnote", "annotation", "atnid",
			"atnauthor", "ftnsep", "ftnsepc", "ftncn", "aftnsep", "aftnsepc", "aftncn", "xe", "tc",
			"txe", "rxe", "pn", "pntext", "pntxta", "pntxtb", "listtext", "bkmkstart", "bkmkend",
			"do", "userprops", "docvar" };

	private RtfReader reader;

	/** Charset for the 8 bit text of the document. */
	private String encoding;

	private RtfDocument document;

	/** Format and destination of the current group. */
	private State state;

	/** States of the enclosing groups. */
	private ArrayList stack = new ArrayList();

	/** Decoded text not yet stored. */
	private StringBuffer text = new StringBuffer();

	/** 8 bit text not yet decoded. */
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/** Number of fallback chars still to skip after \\u. */
	private int skip;

	/** Was the last token \*? */
	private boolean ignorable;


	/**
	 * @param reader    tokens of the RTF file
	 * @param encoding  charset for 8 bit text if the file names no code page, null for windows-1252
	 */
	public RtfAnalyser(RtfReader reader, String encoding)
	{
		this.reader = reader;
		this.encoding = (encoding != null) ? encoding : "windows-1252";
	}


	/**
	 * Reads the whole file.
	 *
	 * @return  the document, null if the file is no RTF file
	 */
	public RtfDocument parse()
	{
		document = new RtfDocument();
		state = new State();
		state.container = document;
		try
		{
			if (reader.next() != RtfReader.GROUP_START || reader.next() != RtfReader.CONTROL_WORD
					|| !"rtf".equals(reader.getWord()))
			{
				VKCLogManager.errorLog(this, "1", "Not an RTF file.");
				return null;
			}

			int token = reader.next();
			while (token != RtfReader.EOF)
			{
				if (token == RtfReader.GROUP_START)
				{
					flushText();
					stack.add(state);
					state = state.copy();
					skip = 0;
				}
				else if (token == RtfReader.GROUP_END)
				{
					flushText();
					skip = 0;
					if (stack.isEmpty())
						break;
					state = (State) stack.remove(stack.size() - 1);
				}
				else if (token == RtfReader.CONTROL_WORD)
					controlWord(reader.getWord(), reader.hasParameter(), reader.getParameter());
				else if (token == RtfReader.CONTROL_SYMBOL)
					controlSymbol(reader.getWord().charAt(0));
				else if (state.destination != SKIP)
				{
					if (token == RtfReader.HEX)
						addByte(reader.getParameter());
					else
					{
						String run = reader.getText();
						for (int i = 0; i < run.length(); i++)
							addByte(run.charAt(i));
					}
				}

				if (token != RtfReader.CONTROL_SYMBOL)
					ignorable = false;
				token = reader.next();
			}
			flushText();
		}
		catch (IOException e)
		{
			VKCLogManager.errorLog(this, "2", "Can't read RTF file.", e);
		}
		return document;
	}


	/**
	 * Handles a control word.
	 */
	private void controlWord(String word, boolean hasParameter, int parameter)
	{
		if (state.destination == SKIP)
			return;

		// words standing for characters
		if ("u".equals(word))
		{
			flushBytes();
			text.append((char) (parameter < 0 ? parameter + 65536 : parameter));
			skip = state.uc;
			return;
		}
		char c = specialChar(word);
		if (c != 0)
		{
			addChar(c);
			return;
		}

		flushText();

		// destinations
		if (ignorable && !"fldinst".equals(word))
		{
			state.destination = SKIP;
			return;
		}
		if (contains(SKIPPED, word))
		{
			state.destination = SKIP;
		}
		else if ("info".equals(word))
		{
			state.destination = INFO;
		}
		else if (state.destination == INFO && RtfInfo.indexOf(word) >= 0)
		{
			state.destination = PROPERTY;
			state.property = RtfInfo.indexOf(word);
		}
		else if ("field".equals(word) && state.destination == BODY)
		{
			RtfField field = new RtfField();
			state.container.add(field);
			state.container = field;
			state.field = field;
		}
		else if ("fldinst".equals(word))
		{
			state.destination = (state.field != null) ? INSTRUCTION : SKIP;
		}

		// breaks
		else if ("par".equals(word) || "page".equals(word) || "sect".equals(word))
			addControl(RtfControl.PARAGRAPH);
		else if ("line".equals(word) || "row".equals(word) || "nestrow".equals(word))
			addControl(RtfControl.NEW_LINE);
		else if ("tab".equals(word) || "cell".equals(word) || "nestcell".equals(word))
			addControl(RtfControl.TABULATOR);

		// character format
		else if ("plain".equals(word))
		{
			state.fontSize = 24;
			state.bold = false;
			state.italic = false;
			state.underlined = false;
			state.hidden = false;
		}
		else if ("fs".equals(word))
			state.fontSize = (parameter > 0) ? parameter : 24;
		else if ("b".equals(word))
			state.bold = !hasParameter || parameter != 0;
		else if ("i".equals(word))
			state.italic = !hasParameter || parameter != 0;
		else if ("v".equals(word))
			state.hidden = !hasParameter || parameter != 0;
		else if ("ulnone".equals(word))
			state.underlined = false;
		else if (word.startsWith("ul") && !word.equals("ulc"))
			state.underlined = !hasParameter || parameter != 0;
		else if ("uc".equals(word))
			state.uc = parameter;

		// code page
		else if ("ansicpg".equals(word))
			setCodePage(parameter);
		else if ("mac".equals(word))
			setEncoding("MacRoman");
		else if ("pc".equals(word))
			setEncoding("IBM437");
		else if ("pca".equals(word))
			setEncoding("IBM850");
	}


	/**
	 * Handles a control symbol.
	 */
	private void controlSymbol(char symbol)
	{
		if (symbol == '*')
			ignorable = true;
		else if (state.destination == SKIP)
			return;
		else if (symbol == '\\' || symbol == '{' || symbol == '}')
			addChar(symbol);
		else if (symbol == '~')
			addChar('\u00a0');
		else if (symbol == '_')
			addChar('-');
	}


	/**
	 * @return  the character a control word stands for, 0 if none
	 */
	private static char specialChar(String word)
	{
		if ("emdash".equals(word))
			return '\u2014';
		if ("endash".equals(word))
			return '\u2013';
		if ("lquote".equals(word))
			return '\u2018';
		if ("rquote".equals(word))
			return '\u2019';
		if ("ldblquote".equals(word))
			return '\u201c';
		if ("rdblquote".equals(word))
			return '\u201d';
		if ("bullet".equals(word))
			return '\u2022';
		if ("emspace".equals(word) || "enspace".equals(word) || "qmspace".equals(word))
			return ' ';
		return 0;
	}


	private void addChar(char c)
	{
		if (skip > 0)
		{
			skip--;
			return;
		}
		flushBytes();
		text.append(c);
	}


	private void addByte(int b)
	{
		if (skip > 0)
		{
			skip--;
			return;
		}
		bytes.write(b);
	}


	private void addControl(int type)
	{
		if (state.destination == BODY && !state.hidden)
			state.container.add(new RtfControl(type));
		else if (state.destination == PROPERTY)
			document.getInfo().appendProperty(state.property, " ");
	}


	/**
	 * Decodes the collected 8 bit text.
	 */
	private void flushBytes()
	{
		if (bytes.size() == 0)
			return;
		try
		{
			text.append(new String(bytes.toByteArray(), encoding));
		}
		catch (UnsupportedEncodingException e)
		{
			text.append(new String(bytes.toByteArray()));
		}
		bytes.reset();
	}


	/**
	 * Stores the collected text in the current destination.
	 */
	private void flushText()
	{
		flushBytes();
		if (text.length() == 0)
			return;

		String value = text.toString();
		text.setLength(0);
		if (state.destination == BODY && !state.hidden)
			state.container.add(new RtfText(value, state.fontSize / 2, state.bold, state.italic, state.underlined));
		else if (state.destination == PROPERTY)
			document.getInfo().appendProperty(state.property, value);
		else if (state.destination == INSTRUCTION)
			state.field.appendInstruction(value);
	}


	/**
	 * Uses the charset of a Windows code page, if Java knows it.
	 */
	private void setCodePage(int codePage)
	{
		if (codePage == 65001)
		{
			setEncoding("UTF-8");
			return;
		}
		String[] names = { "windows-" + codePage, "Cp" + codePage, "MS" + codePage, "x-windows-" + codePage };
		for (int i = 0; i < names.length; i++)
		{
			if (setEncoding(names[i]))
				return;
		}
	}


	private boolean setEncoding(String name)
	{
		try
		{
			if (!Charset.isSupported(name))
				return false;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		flushBytes();
		encoding = name;
		return true;
	}


	private static boolean contains(String[] words, String word)
	{
		for (int i = 0; i < words.length; i++)
		{
			if (words[i].equals(word))
				return true;
		}
		return false;
	}


	/**
	 * Format and destination of a group; inherited by the groups inside.
	 */
	private static class State
	{
		int destination = BODY;
		int property;
		int fontSize = 24;
		boolean bold;
		boolean italic;
		boolean underlined;
		boolean hidden;
		int uc = 1;
		RtfCompoundObject container;
		RtfField field;

		State copy()
		{
			State copy = new State();
			copy.destination = destination;
			copy.property = property;
			copy.fontSize = fontSize;
			copy.bold = bold;
			copy.italic = italic;
			copy.underlined = underlined;
			copy.hidden = hidden;
			copy.uc = uc;
			copy.container = container;
			copy.field = field;
			return copy;
		}
	}
}
