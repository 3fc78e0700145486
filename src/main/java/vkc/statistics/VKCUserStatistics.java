/*
 * Holds one set of user statistics, integer counts of users by kind plus the from and until
 * calendars marking the period they cover. It is a plain mutable bean: each field has its own
 * getter and setter with no checks or derived values, so unset counts read as zero.
 */
package vkc.statistics;

import java.util.GregorianCalendar;

public class VKCUserStatistics {

    /**
     * some indicators: counts of users, creators, admins, etc.
     */
    private int countUsers = 0;
    private int countAdminUsers = 0;
    private int countDAdminUsers = 0;
    private int countCreators = 0;
    private int countActiveUsers = 0;
    /**
     * Active and passive counts are set independently, and nothing ties their sum to countUsers.
     */
    private int countPassiveUsers = 0;

    /**
     *  timestamp of current statistics set
     */
    private GregorianCalendar from;
    /**
     * The setters store the caller's calendar object itself, so later changes to that
     * GregorianCalendar also change this period; nothing checks that from precedes until.
     */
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



    public int getCountUsers() {
        return countUsers;
    }
    public void setCountUsers(int count) {
        countUsers = count;
    }

    public int getCountActiveUsers() {
        return countActiveUsers;
    }
    public void setCountActiveUsers(int count) {
        countActiveUsers = count;
    }

    public int getCountPassiveUsers() {
        return countPassiveUsers;
    }
    public void setCountPassiveUsers(int count) {
        countPassiveUsers = count;
    }

    public int getCountCreators() {
        return countCreators;
    }
    public void setCountCreators(int count) {
        countCreators = count;
    }

    public int getCountAdminUsers() {
        return countAdminUsers;
    }

    public int getCountDAdminUsers() {
        return countDAdminUsers;
    }

    public void setCountAdminUsers(int count) {
        countAdminUsers = count;
    }

    public void setCountDAdminUsers(int count) {
        countDAdminUsers = count;
    }
}
