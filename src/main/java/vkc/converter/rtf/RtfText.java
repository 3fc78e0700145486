package vkc.converter.rtf;

import vkc.converter.RTFExtractor;

/**
 * Run of text with one character format.
 */
public class RtfText extends RtfObject
{
	private String text;

	/** Font size in points. */
	private int fontSize;

	private boolean bold;

	private boolean italic;

	private boolean underlined;


	public RtfText(String text, int fontSize, boolean bold, boolean italic, boolean underlined)
	{
		this.text = text;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
	}


	public void generate(RTFExtractor extractor)
	{
		extractor.addFragment(text, fontSize, bold, italic, underlined);
	}
}
