package vkc.misc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import vkc.analyse.Analyser;
import vkc.analyse.SummaryEntry;
import vkc.converter.DocConverter;
import vkc.util.VKCUtils;

/**
 * Calculate the similarity of documents with the VKC-algorithm.
 * First, add base documents by means of function 'addBaseDocument' and then
 * get the similarity by a call of 'compareText' with the content of the
 * document for checking the similarity.
 * 
 */
public class DocumentSimilarity
{

	/** define the ordering of two term descriptors by their weight (descending) */
	private static final Comparator weightComparator 
			= new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					return Double.compare(((TermDescriptor)o2).weight,
							 ((TermDescriptor)o1).weight);
				}
			};

	 /** The base vector (K,V); K: term; V: term descriptor */
	HashMap base = null;
	
	/** the base vector length (not yet adjected to the total document count) */
	double baseLength;
	
	/** flag: indicates, if the base vector is finished */
	boolean baseVectorFinished;

    /** flag: debug current execution code */
    boolean debug = false;

	/**
	 * Constructor
	 *
	 */
	public DocumentSimilarity()
	{
		base = new HashMap();
		baseLength = (double)0.0;
		baseVectorFinished = false;
	}
	
	/**
	 * Add a base document to the similarity calculation
	 * @param filename the name (incl. path) of the document file to add
	 * @return boolean TRUE=if the document was added
	 * @throws NullPointerException
	 */
	public boolean addBaseDocument(String filename)
	{
		if (!baseVectorFinished)
		{
			/** the document content as a collection of elements */
			Collection elements = null;

			try 
			{
				URL url;
				if (filename.indexOf("tp:") > 0) {
					url = new URL(filename);
				}
				else {
					url = (new File(filename)).toURL();
				}
				DocConverter converter = DocConverter
						.createConverter(url);
				converter.convert(url, null);
				elements = converter.getElements();
			} 
			catch (MalformedURLException e) 
			{
				System.out.println("File not found! " + e);
			}
			
			if (elements == null || elements.size() == 0) {
				return false;
			}
			
			/** the document vector */
			HashMap docVec = makeDokumentVector(elements);
			if (docVec == null) {
				return false;
			}
			Iterator it = docVec.keySet().iterator();
			while (it.hasNext())
			{
				TermDescriptor descriptor 
								= (TermDescriptor)docVec.get(it.next());
				if (!base.containsKey(descriptor.term))
				{
					base.put(descriptor.term, descriptor);
					descriptor.docFrequency ++;
				}
				else
				{
					// update the base term descriptor
					double weight = descriptor.weight;
					descriptor 
						= (TermDescriptor)base.get(descriptor.term);
					descriptor.weight += weight;
					descriptor.docFrequency ++;
				}
			}
		}
		return true;
	}
	
	/** 
	 * Finish the base vector
	 *
	 */
	private void finishBaseVector()
	{
		Iterator it = base.values().iterator();
		while (it.hasNext())
		{
			TermDescriptor descriptor = (TermDescriptor)it.next();
			// calculate the weight
			descriptor.weight = weigth(descriptor.weight 
									/ (double)descriptor.docFrequency);
			baseLength += (descriptor.weight * descriptor.weight); 
		}
		baseLength = Math.sqrt(baseLength);	
		baseVectorFinished = true;
	}
	
	/**
	 * Compare the document features with the base vector
	 * @param documentVector the document vector to check
	 * @return the calculated similarity
	 */
	private double compare(HashMap documentVector)
	{
		double tmp = (double)0.0;
		
		if (!this.baseVectorFinished) {
			this.finishBaseVector();
		}

		if (base.size() > 0 && documentVector != null)
		{
			double length = (double)0.0;
			Iterator it = documentVector.values().iterator();
			while (it.hasNext())
			{
				TermDescriptor descriptor = (TermDescriptor)it.next();
				length += descriptor.weight * descriptor.weight;
			}
			length = Math.sqrt(length);
			if (length > (double)0.0)
			{
				tmp = VKCSimilarity.getSimilarity(documentVector, 
						 length, base, baseLength);
			}
			if (this.debug) {
				System.out.println(tmp);
			}
			return tmp;
		}
		return tmp;
	}

	/**
	 * Compare the file with the base set of documents. Returns the similarity
	 * with an range of [0..1] with 1=full similarity
	 * 
	 * @param filename file name of the file to check similarity
	 * @return similarity [0..1]; 0 if the file has no content
	 */
	private double compareFile(String filename)
	{
		/** the document content as a collection of elements */
		Collection elements = null;

		try 
		{
			URL url = (new File(filename)).toURL();
			DocConverter converter = DocConverter
					.createConverter(url);
			converter.convert(url, null);
			elements = converter.getElements();
		} 
		catch (MalformedURLException e) 
		{
			System.out.println("File not found! " + e);
		}
		
		if (elements == null || elements.size() == 0) {
			return 0;
		}
		
		/** the document vector */
		HashMap documentVector = makeDokumentVector(elements);
		return compare(documentVector);
	}

	/**
	 * Compare the content of the collection with the base set of documents.
	 * Returns the similarity with an range of [0..1] with 1=full similarity
	 *
	 * @param elements collection of element to check similarity 
	 * @return similarity [0..1]
	 */
	public double compareText(Collection elements)
	{
		HashMap documentVector = makeDokumentVector(elements);
		double result = compare(documentVector);
		return result;
	}

	
	/** 
	 * Make a document vector with key words as vector elements
	 * @param elements the document content
	 * @return HashMap document vector as term descriptors (String, double)
	 */
	private HashMap makeDokumentVector(Collection elements)
	{
		/** the analyzer for the key word extraction */
		Analyser analyser = null;
		/** the summary result */
		SummaryEntry[] result = (SummaryEntry[])null;
		
		analyser = Analyser.createAnalyser(elements);
		result = analyser.getKeyWords(-1);
		
		if (result != null)
		{
			HashMap v = new HashMap(result.length);
			
			for (int i = 0; i < result.length; i++) 
			{
				// convert text to basic spelling
				String keyword = VKCUtils
						.convertToBasicSpelling(result[i].getText())
							.trim();
				// only add entries with text length and weight > 0; others
				// are not good for a feature vector
				if (keyword.length() > 0 && result[i].getWeight() > 0.0)
				{
					TermDescriptor value 
							= new TermDescriptor(
									keyword, 
									weigth(result[i].getWeight()));
					v.put(value.term, value);
				}
			}
			return v;
		}
		return null;
	}

	/**
	 * Get the base vector keys as a vector sorted by the weight in descending
	 * order.
	 * 
	 * @return Vector of TermDescriptors
	 */
	public Vector getBaseKeys()
	{
		if (!this.baseVectorFinished) {
			this.finishBaseVector();
		}
		Vector baseVec = new Vector(this.base.values());
		Collections.sort(baseVec, weightComparator);
		return baseVec;
	}
	
	/**
	 * Calculate the weight of a term 
	 * 
	 * @param termWeigth the raw term weight
	 * @return the log(weight + 1) of the given weight
	 */
	private double weigth(double termWeigth)
	{
		return Math.log(termWeigth + (double)1.0);
	}

	
	// Test:
	public static void main(String[] args) 
	{
		 VKCLogManager.init("c:/temp/test_", ".log");
		 VKCLogManager.setEnableLogging(true);
		 VKCLogManager.setLogToConsole(true);
		 DocumentSimilarity ds = new DocumentSimilarity();
		 ds.addBaseDocument("x:\\test1.txt");
		 ds.addBaseDocument("x:\\test2.txt");
		 
		 Vector keys = ds.getBaseKeys();
		 for (int i=0;i<keys.size();i++) 
		 {
			 System.out.println(((TermDescriptor)keys.elementAt(i)).term);
		 }
		 System.out.println(ds.compareFile("x:\\test2.txt"));
	}
}
