package vkc.view.bean;

import java.io.Serializable;
import java.util.HashMap;

import vkc.util.VKCStringUtils;

/**
 * Contains information of a category (its id and count of categories and docs in
 * category).
 */
public class VKCCountCatDocs implements Serializable {
    /** category id. */
    private int categoryId = 0;

    /** amount of subcategories in the category. */
    private int countCats = 0;

    /** amount of documents in the category. */
    private int countDocs = 0;

    /** current amount of data (bytes) used in this category. */
    private long amountDocs = 0;

    /** current amount of data (bytes) that is used by additional document formats in this category. */
    private long amountAddDocs = 0;

    /** contains count of categories and docs of all sub categories. */
    private HashMap subCatDocs = new HashMap();

    public VKCCountCatDocs() {

    }

    /**
     * initialize
     * @param categoryId - id of the category.
     * @param countSubCats - count of subcategories.
     * @param countDocs - count of documents in the category.
     */
    public VKCCountCatDocs(int categoryId, int countSubCats, int countDocs) {
        this.categoryId = categoryId;
        this.countCats = countSubCats;
        this.countDocs = countDocs;
    }

    /**
     * initialize
     * @param countSubCats - count of subcategories.
     * @param countDocs - count of documents in the category.
     */
    public VKCCountCatDocs(int countSubCats, int countDocs) {
        this.countCats = countSubCats;
        this.countDocs = countDocs;
    }

    /**
     * return category id.
     * @return int
     */
    public int getCategoryId() {
        return this.categoryId;
    }

    /**
     * sets id of the category.
     * @param i - category id.
     */
    public void setCategoryId(int i) {
        this.categoryId = i;
    }

    /**
     * return count of subcategories in this category.
     * @return int
     */
    public int getCountCats() {
        return this.countCats;
    }

    /**
     * sets count of subcategories.
     * @param i - count of subcategories.
     */
    public void setCountCats(int i) {
        this.countCats = i;
    }

    /**
     * return amount of data (bytes) of additional document formats in this category.
     * @return long
     */
    public long getAmountAddDocs() {
        return this.amountAddDocs;
    }

    /**
     * returns amount of data (bytes) of the docs in the category (published + additional formats).
     * @return long
     */
    public long getSumAmountDocs() {
        return getAmountAddDocs() + getAmountDocs();
    }

    /**
     * sets the amount of data of additional document formats.
     * @param i - amount in bytes.
     */
    public void setAmountAddDocs(long i) {
        this.amountAddDocs = i;
    }

    /**
     * return amount of data (bytes) of documents in this category.
     * @return long
     */
    public long getAmountDocs() {
        return this.amountDocs;
    }

    /**
     * sets the amount of data of documents.
     * @param i - amount in bytes.
     */
    public void setAmountDocs(long i) {
        this.amountDocs = i;
    }

    /**
     * return the amount documents together with the used quota units as string.
     */
    public String getFormattedAmountDocs(String languageId) {
        return VKCStringUtils.formatBytes(getAmountDocs(), languageId);
    }

    /**
     * return count of documents in this category.
     * @return int
     */
    public int getCountDocs() {
        return this.countDocs;
    }

    /**
     * sets count of documents.
     * @param i - count of documents.
     */
    public void setCountDocs(int i) {
        this.countDocs = i;
    }

    /**
     * @return HashMap
     */
    public HashMap getSubCatDocs() {
        return subCatDocs;
    }

    /**
     * sets the map of sub category counts.
     * @param set The subCatDocs to set.
     */
    public void setSubCatDocs(HashMap set) {
        subCatDocs = set;
    }

    /**
     * add count of categories and docs of this category.
     * @param ccContainer - count of categories and docs.
     */
    public void addCountSubCatDoc(VKCCountCatDocs ccContainer) {
        // ignore this command, if the category id already exists
        if (!subCatDocs.containsKey(new Integer(ccContainer.getCategoryId()))) {
            subCatDocs.put(new Integer(ccContainer.getCategoryId()),
                           ccContainer);
        }
    }
}
