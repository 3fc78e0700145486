package vkc.converter.rtf;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Splits an RTF file into tokens: group braces, control words with their
 * optional numeric parameter, control symbols, hex escaped bytes (\'hh) and
 * runs of plain text. Text is returned undecoded, one char per byte
 * (0..255); the analyser applies the code page of the document.
 */
public class RtfReader
{
	public static final int EOF = -1;
	public static final int GROUP_START = 0;
	public static final int GROUP_END = 1;
	public static final int CONTROL_WORD = 2;
	public static final int CONTROL_SYMBOL = 3;
	public static final int HEX = 4;
	public static final int TEXT = 5;

	private PushbackInputStream in;

	/** Name of the last control word or symbol. */
	private String word;

	/** Parameter of the last control word, or value of the last hex byte. */
	private int parameter;

	private boolean hasParameter;

	/** The last text run. */
	private StringBuffer text = new StringBuffer();


	/**
	 * Opens an RTF file.
	 *
	 * @param file          URL or path of the file
	 * @throws IOException  if the file cannot be opened
	 */
	public RtfReader(String file) throws IOException
	{
		InputStream stream;
		try
		{
			stream = new URL(file).openStream();
		}
		catch (MalformedURLException e)
		{
			stream = new FileInputStream(file);
		}
		in = new PushbackInputStream(new BufferedInputStream(stream), 2);
	}


	/**
	 * Reads the next token.
	 *
	 * @return  EOF, GROUP_START, GROUP_END, CONTROL_WORD, CONTROL_SYMBOL, HEX or TEXT
	 */
	public int next() throws IOException
	{
		int c = in.read();
		while (c == '\r' || c == '\n')
			c = in.read();

		if (c == -1)
			return EOF;
		if (c == '{')
			return GROUP_START;
		if (c == '}')
			return GROUP_END;
		if (c == '\\')
			return readControl();

		text.setLength(0);
		while (c != -1 && c != '\\' && c != '{' && c != '}')
		{
			if (c != '\r' && c != '\n')
				text.append((char) c);
			c = in.read();
		}
		unread(c);
		return TEXT;
	}


	/**
	 * @return  name of the last control word, or the last control symbol
	 */
	public String getWord()
	{
		return word;
	}


	/**
	 * @return  parameter of the last control word (0 if it has none), or the value of the last hex byte
	 */
	public int getParameter()
	{
		return parameter;
	}


	/**
	 * @return  true if the last control word had a numeric parameter
	 */
	public boolean hasParameter()
	{
		return hasParameter;
	}


	/**
	 * @return  the last text run, one char per byte
	 */
	public String getText()
	{
		return text.toString();
	}


	/**
	 * Closes the file.
	 */
	public void close()
	{
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			// nothing left to do
		}
	}


	/**
	 * Reads what follows a backslash.
	 */
	private int readControl() throws IOException
	{
		word = null;
		parameter = 0;
		hasParameter = false;

		int c = in.read();
		if (c == -1)
			return EOF;

		if (c == '\'')
		{
			int high = Character.digit((char) in.read(), 16);
			int low = Character.digit((char) in.read(), 16);
			parameter = (high < 0 || low < 0) ? '?' : high * 16 + low;
			return HEX;
		}

		if (!isLetter(c))
		{
			// a backslash before a line break is a paragraph mark
			word = (c == '\r' || c == '\n') ? "par" : String.valueOf((char) c);
			return (c == '\r' || c == '\n') ? CONTROL_WORD : CONTROL_SYMBOL;
		}

		StringBuffer name = new StringBuffer();
		while (isLetter(c))
		{
			name.append((char) c);
			c = in.read();
		}
		word = name.toString();

		if (c == '-')
		{
			int d = in.read();
			if (d >= '0' && d <= '9')
			{
				c = readNumber(d);
				parameter = -parameter;
			}
			else
				unread(d);
		}
		else if (c >= '0' && c <= '9')
			c = readNumber(c);

		// a space after a control word only delimits it
		if (c != ' ')
			unread(c);

		if ("bin".equals(word))
		{
			// binary data, not used
			for (int i = 0; i < parameter; i++)
			{
				if (in.read() == -1)
					break;
			}
		}
		return CONTROL_WORD;
	}


	/**
	 * Reads the digits of a parameter.
	 *
	 * @param c  the first digit
	 * @return   the char after the number
	 */
	private int readNumber(int c) throws IOException
	{
		hasParameter = true;
		while (c >= '0' && c <= '9')
		{
			parameter = parameter * 10 + (c - '0');
			c = in.read();
		}
		return c;
	}


	private void unread(int c) throws IOException
	{
		if (c != -1)
			in.unread(c);
	}


	private static boolean isLetter(int c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
