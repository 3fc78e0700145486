/*
 * Merges several earlier patent classification results into one summarized ranking. Result
 * documents are registered with addClassifyResultDoc before classify runs. classify reads each
 * document as text lines, parses the valid lines into entries, merges entries that share a
 * category id, and divides every merged score by the largest one. The other methods supply the
 * output file name, a header that lists the three weight constants, and a fixed title.
 */
package vkc.ws.axis.service.patent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vkc.analyse.Analyser;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.search.ClassifyResultEntry;

public class SummarizedClassifier extends PatentClassifier {
    
    public static final float BY_KEYWORDS_CLASSIFICATION_WEIGHT = 1.0f;
    public static final float BY_DOCUMENTS_CLASSIFICATION_WEIGHT = 0.9f;
    public static final float BY_STDT_DOCS_CLASSIFICATION_WEIGHT = 0.8f;

    /**
     * Result documents to merge, in registration order; when it is empty, classify returns an
     * empty list at once.
     */
    private Collection classifyResultDocs = new ArrayList();

    public boolean addClassifyResultDoc(PatentClassifyResultDocument doc) {
        return classifyResultDocs.add(doc);
    }

    protected Collection classify(Analyser analyser, VKCDocument doc, int keywordCount, VKCUser user, VKCCategory patentCat) throws Exception {
        if (classifyResultDocs.isEmpty())
            return new ArrayList();
        
        
        Collection classResultEntries = new ArrayList();
        
        Map allResults = new HashMap();
        float maxPercent=0.0f;
        
        Iterator it = classifyResultDocs.iterator();
        while (it.hasNext()) {
            
            PatentClassifyResultDocument classResultDoc = (PatentClassifyResultDocument)it.next();
            VKCDocument classResultVKCDoc = classResultDoc.getClassifyResultDoc();
        
            BufferedReader br = new BufferedReader(new InputStreamReader(classResultVKCDoc.getInputStream()));
            String line = null;
            while ((line=br.readLine()) != null) {
                if (!PatentClassifyResultEntry.isValid(line))
                    continue;
                
                PatentClassifyResultEntry pcr = new PatentClassifyResultEntry(line);
                // Only the percent string is weighted with the source document's weight; for
                // example, a percent of 40 with weight 0.5 is shown as "20.0%".
                pcr.setPercentString(""+(pcr.getPercent()*classResultDoc.getWeight())+"%");
                // The first entry seen for a category is stored, and later entries with the same
                // id are merged into it through addPercent, so maxPercent follows the largest
                // merged value.
                if (!allResults.containsKey(pcr.getCategoryId())) {
                    allResults.put(pcr.getCategoryId(),pcr);
                    if (pcr.getPercent()>maxPercent)
                        maxPercent=pcr.getPercent();
                } else {
                    PatentClassifyResultEntry existentPcr = (PatentClassifyResultEntry)allResults.get(pcr.getCategoryId());
                    existentPcr.addPercent(pcr.getPercent());
                    if (existentPcr.getPercent()>maxPercent)
                        maxPercent=existentPcr.getPercent();
                }
            }
            br.close();
            
        }
        
        it = allResults.keySet().iterator();
        while (it.hasNext()) {
            PatentClassifyResultEntry pcr = (PatentClassifyResultEntry)allResults.get(it.next());
            // Dividing by maxPercent gives the top category 1.0; for example, with maxPercent 70 a
            // category at 35 gets 0.5. The description is "---" and the two following fields are
            // null.
            classResultEntries.add(new ClassifyResultEntry(pcr.getCategoryId(), "---", null, null, pcr.getPercent()/maxPercent));
        }
        
        return classResultEntries;
        
    }

    protected String getResultFilename(String originalPatentFilename) {
        // Everything from the last dot onward is replaced, so "patent.xml" becomes
        // "patent_Classification_summarized.txt"; a name with no dot makes substring throw
        // StringIndexOutOfBoundsException.
        return originalPatentFilename.substring(0,originalPatentFilename.lastIndexOf("."))+"_Classification_summarized.txt";
    }

    /**
     * Each header line starts with "#" and states one weight constant.
     */
    protected String getHeader() {
        return "# Gesamtklassifikationergebnis mit folgender Gewichtung:\n" +
                "# ByKeywordsClassification: " + BY_KEYWORDS_CLASSIFICATION_WEIGHT +
                "\n# ByDocumentsClassification: " + BY_DOCUMENTS_CLASSIFICATION_WEIGHT +
                "\n# ByStdTDocClassification: " + BY_STDT_DOCS_CLASSIFICATION_WEIGHT;
        
    }

    protected String getResultTitle(String originalPatentFilename) {
        return "Gesamtklassifikationsergebnis";
    }

}
