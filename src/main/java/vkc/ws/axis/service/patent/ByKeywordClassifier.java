/*
 * Classifies a patent by the keywords its analyser extracts, using the shared Lucene classifier
 * limited to the issued-patents category under the given root. Its output file name and title mark
 * it as classification result 1.
 */
package vkc.ws.axis.service.patent;

import java.util.Collection;

import vkc.analyse.Analyser;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.search.LuceneClassifier;
import vkc.view.WebShare;

public class ByKeywordClassifier extends PatentClassifier {
    protected Collection classify(
            Analyser analyser,
            VKCDocument doc,
            int keywordCount,
            VKCUser user,
            VKCCategory patentCat) throws DBException {
        // The keyword count comes from the caller, and PatentClassifier.classify passes -1.
        // HITS_COUNT (10) is handed to the classifier together with the issued category derived
        // from patentCat.
        return ((LuceneClassifier) WebShare.classifier).classifyByCategoryKeywords(
                analyser.getKeyWords(keywordCount),
                -1,
                user,
                PatentUtils.getIssuedCategory(patentCat),
                HITS_COUNT);
    }

    protected String getResultFilename(String originalPatentFilename) {
        // Keeps everything before the last dot, so "a.b.pdf" becomes "a.b_Classification1.txt". A
        // name without a dot makes lastIndexOf return -1 and substring throw.
        return originalPatentFilename.substring(0, originalPatentFilename.lastIndexOf("."))
            + "_Classification1.txt";
    }

    protected String getResultTitle(String originalPatentFilename) {
        return getName();
    }

    public static final String getName() {
        return "Klassifikationsergebnis 1 (ByKeywords)";
    }
}
