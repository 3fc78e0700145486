/*
 * Parses one "path|id|percent%" line, as written by PatentClassifier, into its fields and a
 * numeric percent that callers can accumulate with addPercent. isValid screens lines before
 * parsing by rejecting lines that start with # and lines with fewer than three fields.
 */
package vkc.ws.axis.service.patent;

import java.util.ArrayList;

import vkc.util.VKCStringUtils;

public class PatentClassifyResultEntry {
    private String categoryPath;
    private String categoryId;
    private String percentString;
    private float percent;

    public PatentClassifyResultEntry(String resultEntry) {
        // Fields after the third are ignored. With fewer than three fields, ArrayList.get throws,
        // which isValid guards against.
        ArrayList entries = VKCStringUtils.split(resultEntry, "|");
        categoryPath = entries.get(0).toString();
        categoryId = entries.get(1).toString();
        percentString = entries.get(2).toString();
        parsePercentString();
    }

    private void parsePercentString() {
        // For example, " 12,5 %" becomes "12,5", then "12.5", then 12.5f. A string without % makes
        // indexOf return -1 and substring throw.
        String s = percentString.substring(0, percentString.indexOf("%")).trim();
        s = s.replace(',', '.');
        percent = Float.parseFloat(s);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Only the numeric percent grows, and percentString is left as it was, so the two can differ
     * after this call.
     */
    public void addPercent(float p) {
        percent += p;
    }

    public void setPercentString(String percent) {
        this.percentString = percent;
        // Reparses so the percent matches the new string, which discards any amounts added
        // earlier.
        parsePercentString();
    }

    /**
     * prüft, ob ein String ein gültiger ClassifyResultEntry-String ist
     * 
     * @param line
     *            String
     * @return boolean
     */
    public static boolean isValid(String line) {
        if (line == null || line.trim().startsWith("#"))
            return false;

        ArrayList entries = VKCStringUtils.split(line, "|");
        if (entries.size() > 2)
            return true;
        else
            return false;
    }
}
