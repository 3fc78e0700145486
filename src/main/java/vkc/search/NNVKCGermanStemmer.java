package vkc.search;

import org.apache.lucene.analysis.de.GermanStemmer;

/**
 * German stemmer for the category search.
 * This class provides the functionality from {@link GermanStemmer}.
 *
 **/

final class NNVKCGermanStemmer extends GermanStemmer {
  
   /**
    * Stem the given word.
    */
   public String stem (String word)
   {
      return super.stem(word);
   }
}
