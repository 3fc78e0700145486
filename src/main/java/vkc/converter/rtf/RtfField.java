package vkc.converter.rtf;

import java.util.ArrayList;

import vkc.converter.RTFExtractor;

/**
 * RTF field (\field). Holds the field instruction and, as children, the
 * field result. HYPERLINK fields report their target as a link.
 */
public class RtfField extends RtfCompoundObject
{
	/** Text of the \fldinst destination. */
	private StringBuffer instruction = new StringBuffer();


	/**
	 * Appends text to the field instruction.
	 */
	void appendInstruction(String text)
	{
		instruction.append(text);
	}


	/**
	 * Returns the target of a HYPERLINK field.
	 *
	 * @return  the URL, null if the field is no hyperlink or only points into the document
	 */
	public String getLink()
	{
		ArrayList args = split(instruction.toString());
		if (args.size() == 0 || !"HYPERLINK".equalsIgnoreCase((String) args.get(0)))
			return null;

		String url = null;
		String anchor = null;
		for (int i = 1; i < args.size(); i++)
		{
			String arg = (String) args.get(i);
			if (arg.startsWith("\\") && arg.length() == 2)
			{
				// \l, \o and \t take an argument, \m, \n and \h do not
				char option = Character.toLowerCase(arg.charAt(1));
				if (option == 'l' && i + 1 < args.size())
					anchor = (String) args.get(++i);
				else if ((option == 'o' || option == 't') && i + 1 < args.size())
					i++;
			}
			else if (url == null)
				url = arg;
		}

		if (url == null || url.length() == 0)
			return null;
		if (anchor != null && anchor.length() > 0)
			url = url + "#" + anchor;
		return url;
	}


	/**
	 * Reports the link, then the field result.
	 */
	public void generate(RTFExtractor extractor)
	{
		String link = getLink();
		if (link != null)
			extractor.addLink(link);
		extractor.analyse(this);
	}


	/**
	 * Splits a field instruction into words; quoted text is one word.
	 */
	private static ArrayList split(String text)
	{
		ArrayList words = new ArrayList();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '"')
			{
				StringBuffer word = new StringBuffer();
				i++;
				while (i < text.length() && text.charAt(i) != '"')
				{
					// backslashes are doubled inside quoted field arguments
					if (text.charAt(i) == '\\' && i + 1 < text.length())
						i++;
					word.append(text.charAt(i));
					i++;
				}
				i++;
				words.add(word.toString());
			}
			else
			{
				int start = i;
				while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '"')
					i++;
				words.add(text.substring(start, i));
			}
		}
		return words;
	}
}
