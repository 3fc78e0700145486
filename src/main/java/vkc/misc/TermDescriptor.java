package vkc.misc;

/** Data model class to hold a term with its weight */
public final class TermDescriptor
{
	public String term;
	public double weight;
	public int docFrequency = 0;

	public TermDescriptor(String term, double weight)
	{
		this.term = term; this.weight = weight;
	}
	
	public final boolean equals(Object obj)
	{
		return this.term.equals(((TermDescriptor)obj).term);
	}
	
	public final String toString()
	{
		return "term: " + term + " weight=" + weight;
	}
}
