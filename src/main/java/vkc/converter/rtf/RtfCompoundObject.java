package vkc.converter.rtf;

import java.util.ArrayList;

import vkc.converter.RTFExtractor;

/**
 * RTF object made of an ordered list of other RTF objects.
 */
public class RtfCompoundObject extends RtfObject
{
	/** The contained objects, in document order. */
	private ArrayList objects = new ArrayList();


	/**
	 * Appends an object.
	 *
	 * @param object  object to append
	 */
	public void add(RtfObject object)
	{
		objects.add(object);
	}


	/**
	 * @return  number of contained objects
	 */
	public int size()
	{
		return objects.size();
	}


	/**
	 * @param index  position of the object
	 * @return       the object at the given position
	 */
	public RtfObject getObject(int index)
	{
		return (RtfObject) objects.get(index);
	}


	/**
	 * Lets the extractor walk through the contained objects.
	 *
	 * @param extractor  receiver of the content
	 */
	public void generate(RTFExtractor extractor)
	{
		extractor.analyse(this);
	}
}
