package vkc.converter.rtf;

/**
 * Document information read from the \info group of an RTF file. The
 * property indices follow the order of the RTF specification.
 */
public class RtfInfo
{
	public static final int TITLE = 0;
	public static final int SUBJECT = 1;
	public static final int AUTHOR = 2;
	public static final int MANAGER = 3;
	public static final int COMPANY = 4;
	public static final int OPERATOR = 5;
	public static final int CATEGORY = 6;
	public static final int KEYWORDS = 7;
	public static final int COMMENT = 8;

	/** RTF destination names of the properties, indexed as above. */
	private static final String[] NAMES = { "title", "subject", "author", "manager", "company",
			"operator", "category", "keywords", "doccomm" };

	/** Collected property texts. */
	private StringBuffer[] values = new StringBuffer[NAMES.length];


	/**
	 * Returns a property of the document.
	 *
	 * @param index  one of TITLE, SUBJECT, AUTHOR, ... COMMENT
	 * @return       the trimmed text, or null if the document does not have it
	 */
	public String getProperty(int index)
	{
		if (index < 0 || index >= values.length || values[index] == null)
			return null;

		String value = values[index].toString().trim();
		if (value.length() == 0)
			return null;
		return value;
	}


	/**
	 * Appends text to a property.
	 */
	void appendProperty(int index, String text)
	{
		if (values[index] == null)
			values[index] = new StringBuffer();
		values[index].append(text);
	}


	/**
	 * @param name  RTF destination name, e.g. "title"
	 * @return      the property index of the destination, -1 if it is none
	 */
	static int indexOf(String name)
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			if (NAMES[i].equals(name))
				return i;
		}
		return -1;
	}
}
