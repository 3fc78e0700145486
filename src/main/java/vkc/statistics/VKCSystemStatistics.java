package vkc.statistics;

import java.util.GregorianCalendar;

/**
 * Counts of the whole system for one period (today, the current week,
 * the current year, or all time), filled by VKCStatisticsRetriever and
 * shown on the statistics page.
 */
public class VKCSystemStatistics {

    /**
     * documents published, documents accessed, categories created,
     * users created and users logged in within the period
     */
    private int countPublishedDocuments = 0;
    private int countAccessedDocuments = 0;
    private int countCreatedCategories = 0;
    private int countNewUsers = 0;
    private int countActiveUsers = 0;

    /**
     *  period of the statistics; from is null for all time
     */
    private GregorianCalendar from;
    private GregorianCalendar until;


    public GregorianCalendar getFrom() {
        return from;
    }

    public GregorianCalendar getUntil() {
        return until;
    }

    public void setFrom(GregorianCalendar timestamp) {
        this.from = timestamp;
    }

    public void setUntil(GregorianCalendar timestamp) {
        this.until = timestamp;
    }


    /**
     * Documents (including new versions) published within the period.
     */
    public int getCountPublishedDocuments() {
        return countPublishedDocuments;
    }

    public void setCountPublishedDocuments(int count) {
        countPublishedDocuments = count;
    }

    /**
     * Documents accessed at least once within the period.
     */
    public int getCountAccessedDocuments() {
        return countAccessedDocuments;
    }

    public void setCountAccessedDocuments(int count) {
        countAccessedDocuments = count;
    }

    /**
     * Categories created within the period.
     */
    public int getCountCreatedCategories() {
        return countCreatedCategories;
    }

    public void setCountCreatedCategories(int count) {
        countCreatedCategories = count;
    }

    /**
     * Users created within the period.
     */
    public int getCountNewUsers() {
        return countNewUsers;
    }

    public void setCountNewUsers(int count) {
        countNewUsers = count;
    }

    /**
     * Users who logged in at least once within the period.
     */
    public int getCountActiveUsers() {
        return countActiveUsers;
    }

    public void setCountActiveUsers(int count) {
        countActiveUsers = count;
    }
}
