package vkc.converter.rtf;

/**
 * Root of a parsed RTF document, holds the content and the document
 * information (title, author, ...).
 */
public class RtfDocument extends RtfCompoundObject
{
	/** Properties from the \info group. */
	private RtfInfo info = new RtfInfo();


	/**
	 * @return  the document information, never null
	 */
	public RtfInfo getInfo()
	{
		return info;
	}
}
