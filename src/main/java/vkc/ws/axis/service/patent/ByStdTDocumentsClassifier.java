/*
 * Classifies the StdT document that PatentUtils derives from a patent, not the patent itself. It
 * runs a related-documents search restricted to the issued-patents category and turns each search
 * hit into a classification entry. The entries are then folded onto their parent categories and
 * written under the result-3 file name and title.
 */
package vkc.ws.axis.service.patent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import vkc.analyse.Analyser;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.search.ClassifyResultEntry;
import vkc.search.Search;
import vkc.search.SearchResultEntry;

public class ByStdTDocumentsClassifier extends PatentClassifier {
    /**
     * Overrides the base hook so the shared classify run works on the StdT document. If this
     * returns null, PatentClassifier.classify returns an empty string without classifying.
     */
    protected VKCDocument getDocumentToBeClassified(VKCDocument patentDoc) throws DBException {
        return PatentUtils.getStdTDocument(patentDoc);
    }

    protected Collection classify(
            Analyser analyser,
            VKCDocument doc,
            int keywordCount,
            VKCUser user,
            VKCCategory patentCat) throws DBException {
        // The analyser and keywordCount are not used here. The search runs on the document itself
        // with type "TXT" and the id of the issued subcategory of patentCat.
        Collection resultEntries =
                Search.whatsRelated(
                        doc,
                        null,
                        null,
                        "TXT",
                        user,
                        PatentUtils.getIssuedCategory(patentCat).getCategoryId());
        // Returning an empty list rather than null lets the caller still return a result string
        // that holds only the header, instead of moving on to the next format.
        if (resultEntries == null || resultEntries.isEmpty())
            return new ArrayList();

        Collection classifyResultEntries = new ArrayList();
        SearchResultEntry res;
        for (Iterator it = resultEntries.iterator(); it.hasNext();) {
            res = (SearchResultEntry) it.next();
            // Each hit keeps its category id, keywords, description and score unchanged, and the
            // second field is always set to "---".
            classifyResultEntries.add(new ClassifyResultEntry(
                res.getCategoryId(),
                "---",
                res.getKeywords(),
                res.getDescription(),
                res.getScore()));
        }

        return PatentUtils.normResultsToParentCategory(classifyResultEntries);
    }

    protected String getResultFilename(String originalPatentFilename) {
        // Same naming rule as the other classifiers: "x.pdf" becomes "x_Classification3.txt".
        return originalPatentFilename.substring(0, originalPatentFilename.lastIndexOf("."))
            + "_Classification3.txt";
    }

    protected String getResultTitle(String originalPatentFilename) {
        return getName();
    }

    public static final String getName() {
        return "Klassifikationsergebnis 3 (ByStdT)";
    }
}
