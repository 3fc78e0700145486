/*
 * Runs the shared classification pass for a patent. Subclasses choose the document, produce the
 * raw entries and name the result, while classify handles conversion, analysis, sorting, filtering
 * and formatting. A document with no additional formats is converted first. Formats with type id
 * 10 are then converted to elements, analysed and passed to the subclass classify, until one
 * yields a non-null result collection. Entries are sorted by descending score and written as
 * "path|id|percent%" lines. The top entry's category id is kept in the instance, so
 * getFinalResultCategoryId means something only after a classify call.
 */
package vkc.ws.axis.service.patent;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import vkc.analyse.Analyser;
import vkc.converter.DocConverter;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.ClassifyResultEntry;

public abstract class PatentClassifier {
    /**
     * Stays "" until a run has results, and keeps its old value when a later run finds none.
     */
    private String resultCategoryId = "";

    public static final int HITS_COUNT = 10;
    public static final int MAX_RESULT_ENTRIES = 20;
    /**
     * Entries whose percent is below 3 are skipped and do not count toward MAX_RESULT_ENTRIES.
     */
    public static final int MIN_PERCENTAGE = 3;
    /**
     * Orders entries by descending score so the best match comes first. Equal scores compare as 0,
     * and Arrays.sort on objects is stable, so tied entries keep their input order.
     */
    public static Comparator resultsComp = new Comparator() {
        public int compare(Object o1, Object o2) {
            ClassifyResultEntry c1 = (ClassifyResultEntry) o1;
            ClassifyResultEntry c2 = (ClassifyResultEntry) o2;
            if (c1.getScore() < c2.getScore())
                return 1;
            else if (c1.getScore() > c2.getScore())
                return -1;
            else
                return 0;
        }
    };

    /**
     * Default hook that classifies the patent itself. A subclass may return another document, or
     * null to skip the run.
     */
    protected VKCDocument getDocumentToBeClassified(VKCDocument patentDoc) throws DBException {
        return patentDoc;
    }

    public String classify(VKCCategory patentsRootCat, VKCDocument patentDoc, VKCUser user)
            throws Exception {
        VKCDocument doc = getDocumentToBeClassified(patentDoc);
        if (doc == null)
            return "";

        Collection addDocs = doc.getAdditionalDocumentFormats();
        if (addDocs.size() == 0) {
            // Kein TDF-Dokument vorhanden: Konvertiere Dokument nach TDF
            PatentUtils.convertAndSave(doc);
            addDocs = doc.getAdditionalDocumentFormats();
        }

        for (Iterator iter = addDocs.iterator(); iter.hasNext();) {
            VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat) iter.next();
            if (!f.getDocTypeId().equals(new Integer(10)))
                continue;

            InputStream tdfStream = f.getInputStream();

            DocConverter converter = DocConverter.createConverter(tdfStream, f.getDocTypeId().intValue());
            converter.convert(tdfStream, null);

            Analyser analyser = Analyser.createAnalyser(converter.getElements());

            // Every subclass is called with a keyword count of -1 and the patents root category.
            Collection results = classify(analyser, doc, -1, user, patentsRootCat);

            StringBuffer result = new StringBuffer();
            // The header plus a blank line is written only when getHeader returns non-blank text.
            // The default returns "", so no header appears.
            if (getHeader() != null && getHeader().trim().length() > 0) {
                result.append(getHeader()).append("\n\n");
            }

            if (results != null && !results.isEmpty()) {
                ClassifyResultEntry[] r = (ClassifyResultEntry[]) results.toArray(
                        new ClassifyResultEntry[0]);
                Arrays.sort(r, resultsComp);
                // After sorting, r[0] holds the highest score, and its category becomes the final
                // result category.
                resultCategoryId = r[0].getCategoryId();
                results = (Collection) Arrays.asList(r);
            }

            int writtenResultsCount = 0;
            ClassifyResultEntry resEntry;
            if (results != null) {
                for (Iterator iterator = results.iterator(); iterator.hasNext();) {
                    resEntry = (ClassifyResultEntry) iterator.next();
                    // The percent string may use a decimal comma. For example, "2,5" parses as
                    // 2.5, which is below 3, so that entry is not written.
                    if (Double.parseDouble(resEntry.getScorePercent().replace(',', '.')) < MIN_PERCENTAGE)
                        continue;
                    result.append(resEntry.getCategoryAbsPath().getAbsolutePathString()).append(
                            "|").append(resEntry.getCategoryId()).append("|").append(
                            resEntry.getScorePercent() + "%").append("\n");
                    // The counter rises only for written lines, so the loop stops after the 20th
                    // written entry.
                    if (++writtenResultsCount >= MAX_RESULT_ENTRIES)
                        break;
                }
                // Returns after the first type-10 format with non-null results, even when no entry
                // passed the percent filter.
                return result.toString();
            }
        }

        // Reached when there is no type-10 format or each one produced null results. The caller
        // then gets null, unlike the "" returned for a null document.
        VKCLogManager.infoLog(
                PatentUtils.class,
                "Kein TDF-Stream für " + doc.getName() + " vorhanden!");
        return null;
    }

    /**
     * Subclass hook that returns ClassifyResultEntry objects. Null or empty results are tolerated
     * by the caller.
     */
    protected abstract Collection classify(
            Analyser analyser,
            VKCDocument doc,
            int keywordCount,
            VKCUser user,
            VKCCategory patentCat) throws Exception;

    protected abstract String getResultFilename(String originalPatentFilename);

    protected abstract String getResultTitle(String originalPatentFilename);

    protected String getHeader() {
        return "";
    }

    public String getFinalResultCategoryId() {
        return resultCategoryId;
    }
}
