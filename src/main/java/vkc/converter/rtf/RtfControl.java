package vkc.converter.rtf;

import vkc.converter.RTFExtractor;

/**
 * Layout mark inside the text: tabulator, line break or paragraph break.
 */
public class RtfControl extends RtfObject
{
	public static final int TABULATOR = 0;
	public static final int NEW_LINE = 1;
	public static final int PARAGRAPH = 2;

	private int type;


	/**
	 * @param type  TABULATOR, NEW_LINE or PARAGRAPH
	 */
	public RtfControl(int type)
	{
		this.type = type;
	}


	public void generate(RTFExtractor extractor)
	{
		if (type == TABULATOR)
			extractor.addTabulator();
		else if (type == NEW_LINE)
			extractor.newLine();
		else
			extractor.separated();
	}
}
