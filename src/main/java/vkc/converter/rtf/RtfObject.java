package vkc.converter.rtf;

import vkc.converter.RTFExtractor;

/**
 * Part of a parsed RTF document that can hand its content to an
 * RTFExtractor.
 */
public abstract class RtfObject
{
	/**
	 * Passes the content of this object to the extractor.
	 *
	 * @param extractor  receiver of the content
	 */
	public abstract void generate(RTFExtractor extractor);
}
