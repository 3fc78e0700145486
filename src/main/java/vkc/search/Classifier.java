/*
 * Declares the contract for a category classifier kept in an on-disk index. A caller opens or
 * creates the index in a directory with init, keeps it in step with the categories through the
 * add, update and remove calls, and asks classify to score summary keywords for a document
 * language, date range mode, user and category, capped at maxHits. The integer constants below are
 * the values meant for the dateRangeMode argument of classify.
 */
package vkc.search;

import java.io.IOException;
import java.util.Collection;

import vkc.analyse.SummaryEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;

/**
 * Interface for classification implementations
 */
public interface Classifier {
    /**
     * Date range modes for classify: -1 sets no limit, 0 to 6 are named by month count, and 7 by
     * the current year.
     */
    public static final int RANGE_NO_LIMIT     = -1;
    public static final int RANGE_MONTH_0      = 0;
    public static final int RANGE_MONTH_1      = 1;
    public static final int RANGE_MONTH_2      = 2;
    public static final int RANGE_MONTH_3      = 3;
    public static final int RANGE_MONTH_4      = 4;
    public static final int RANGE_MONTH_5      = 5;
    public static final int RANGE_MONTH_6      = 6;
    public static final int RANGE_CURRENT_YEAR = 7;
    public static final Integer TDF_FORMAT      = new Integer(10);


    /**
     * Init classification database
     */
    public void init(String indexDirName, boolean newIndex);

    /**
     * Rebuilds the index
     */
    public void rebuildIndex()
            throws IOException;

    public boolean optimizationIsRunning();

    /**
     * Adds the category to the index.
     */
    public void addCategory(VKCCategory category)
            throws IOException;

    /**
     * Updates the category in the index.
     */
    public void updateCategory(VKCCategory category)
            throws IOException;

    /**
     * Removes the category from the index.
     */
    public void removeCategory(Integer categoryId)
            throws IOException;


    public void saveCatBase();


    /**
     * performs a search
     */
    public Collection classify(SummaryEntry keywords[], int currDocLangId,
                               int dateRangeMode, VKCUser user,
                               VKCCategory category, int maxHits);

}
