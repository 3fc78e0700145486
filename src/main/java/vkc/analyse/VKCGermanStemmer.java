/*
 * Wraps Lucene's GermanStemmer, passing each word unchanged to the inherited stem method.
 */
package vkc.analyse;

import org.apache.lucene.analysis.de.GermanStemmer;

class VKCGermanStemmer extends GermanStemmer {

    VKCGermanStemmer() {
        super();
    }

    @Override
    public String stem(String input) {
        String result;
        result = super.stem(input);
        return result;
    }

}
