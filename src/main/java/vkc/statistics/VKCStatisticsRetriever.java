package vkc.statistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

/**
 * Reads the system statistics from the database for the current day,
 * week and year, and for all time. A period runs from its start until now.
 * <p>
 * As only the latest access of a document (documents.lastAccessed) and the
 * latest login of a user (users.mostRecentLogin) are stored, "accessed" and
 * "active" count the documents and users with at least one access or login
 * in the period; this holds because every period ends now.
 */
public final class VKCStatisticsRetriever {

    private VKCStatisticsRetriever() {
    }

    /**
     * Statistics from midnight today until now.
     */
    public static VKCSystemStatistics retrieveSystemStatistics4Today() throws DBException {
        GregorianCalendar from = startOfToday();
        return retrieveSystemStatistics(from, new GregorianCalendar());
    }

    /**
     * Statistics from the first day of the current week (of the default
     * locale) until now.
     */
    public static VKCSystemStatistics retrieveSystemStatistics4CurrentWeek() throws DBException {
        GregorianCalendar from = startOfToday();
        int daysSinceWeekStart = (from.get(Calendar.DAY_OF_WEEK) - from.getFirstDayOfWeek() + 7) % 7;
        from.add(Calendar.DAY_OF_MONTH, -daysSinceWeekStart);
        return retrieveSystemStatistics(from, new GregorianCalendar());
    }

    /**
     * Statistics from the first day of the current month until now.
     */
    public static VKCSystemStatistics retrieveSystemStatistics4CurrentMonth() throws DBException {
        GregorianCalendar from = startOfToday();
        from.set(Calendar.DAY_OF_MONTH, 1);
        return retrieveSystemStatistics(from, new GregorianCalendar());
    }

    /**
     * Statistics from the first of January of the current year until now.
     */
    public static VKCSystemStatistics retrieveSystemStatistics4CurrentYear() throws DBException {
        GregorianCalendar from = startOfToday();
        from.set(Calendar.DAY_OF_YEAR, 1);
        return retrieveSystemStatistics(from, new GregorianCalendar());
    }

    /**
     * Statistics of all time: totals of documents, categories and users,
     * and the documents ever accessed and users ever logged in.
     */
    public static VKCSystemStatistics retrieveSystemStatistics4All() throws DBException {
        return retrieveSystemStatistics(null, new GregorianCalendar());
    }

    /**
     * Counts the rows of the period.
     *
     * @param from start of the period, or null for all time
     * @param until end of the period
     */
    private static VKCSystemStatistics retrieveSystemStatistics(GregorianCalendar from, GregorianCalendar until)
            throws DBException {
        VKCSystemStatistics statistics = new VKCSystemStatistics();
        statistics.setFrom(from);
        statistics.setUntil(until);

        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            statistics.setCountPublishedDocuments(count(conn, "documents", "published", from, until, false));
            statistics.setCountAccessedDocuments(count(conn, "documents", "lastAccessed", from, until, true));
            statistics.setCountCreatedCategories(count(conn, "categories", "created", from, until, false));
            statistics.setCountNewUsers(count(conn, "users", "created", from, until, false));
            statistics.setCountActiveUsers(count(conn, "users", "mostRecentLogin", from, until, true));
            return statistics;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Counts the rows of a table whose date column lies within the period.
     * Without a start (all time) every row is counted, or - if
     * onlyWithDate is set - every row with the date column set.
     */
    private static int count(Connection conn, String table, String column,
            GregorianCalendar from, GregorianCalendar until, boolean onlyWithDate) throws SQLException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            StringBuffer query = new StringBuffer();
            query.append("SELECT COUNT(*) AS COUNT_ROWS FROM ").append(table);
            if (from != null) {
                query.append(" WHERE ").append(column).append(" >= ?");
                query.append(" AND ").append(column).append(" <= ?");
            } else if (onlyWithDate) {
                query.append(" WHERE ").append(column).append(" IS NOT NULL");
            }
            pStmt = conn.prepareStatement(query.toString());
            if (from != null) {
                pStmt.setTimestamp(1, new Timestamp(from.getTime().getTime()));
                pStmt.setTimestamp(2, new Timestamp(until.getTime().getTime()));
            }
            rs = pStmt.executeQuery();
            if (rs.next()) {
                return rs.getInt("COUNT_ROWS");
            }
            return 0;
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Today, 00:00:00.000.
     */
    private static GregorianCalendar startOfToday() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
