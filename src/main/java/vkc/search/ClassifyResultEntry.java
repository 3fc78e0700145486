/*
 * Holds one classification hit: the category's id, name, keywords and description plus a float
 * score. Entries order by ascending score, so a score can be raised by incScore before sorting.
 * The score can be shown as a percent string, and the category's absolute path is loaded once on
 * request and cached.
 */
package vkc.search;

import java.text.DecimalFormat;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;

public class ClassifyResultEntry implements Comparable {
    public String categoryId;
    public String name;
    public String keywords;
    public String description;

    /**
     * Raw classifier score; incScore adds to it after construction.
     */
    private float score;
    /**
     * Stays null until the first getCategoryAbsPath call fills it.
     */
    private VKCCategoryAbsPath categoryAbsPath          = null;

    private DecimalFormat formatter = new DecimalFormat("##.##");
    private int scores = 1;

    public ClassifyResultEntry(final String categoryId, final String name, final String keywords, final String description,
                               float score) {
        this.categoryId  = categoryId;
        this.name        = name;
        this.keywords    = keywords;
        this.description = description;

        this.score = score;
        // The multiplier turns the score into a percent with exactly two fraction digits, so
        // 0.4567 formats as "45.67" and 0.5 as "50.00"; the decimal separator follows the default
        // locale.
        formatter.setMultiplier(100);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
    }


    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getName() {
        return name;
    }

    public VKCCategoryAbsPath getCategoryAbsPath()
            throws DBException{
        // Looks the path up only once; categoryId must hold a decimal integer, or the Integer
        // constructor throws NumberFormatException.
        if (categoryAbsPath == null) {
            categoryAbsPath = VKCCategorySerializer.getCategoryAbsPath(new Integer(categoryId));
        }
        return categoryAbsPath;
    }

    public String getNl2BrDescription() {
        return VKCStringUtils.filterUnicodeChars(getDescription());
    }

    public float getScore() {
        return score;
    }

    public String getScorePercent() {
        return formatter.format(score);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int compareTo(Object other) {
        // Orders by ascending score; comparing with anything that is not a ClassifyResultEntry
        // throws ClassCastException.
        return Float.compare(getScore(), ((ClassifyResultEntry) other).getScore());
    }

    /**
     * Increment the score value. This can be used to find better results
     */
    public void incScore(float score) {
        // Adds to the running score; scores counts the contributions, the constructor's score
        // being the first.
        this.score += score;
        scores++;
    }

}
