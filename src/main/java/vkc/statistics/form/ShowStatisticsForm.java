/*
 * Struts form bean for a statistics page. It holds a requested year, month and day, a from/until
 * range, a chart file name and URL, and a cumulate flag. Five getters fetch system statistics from
 * VKCStatisticsRetriever on first use and keep them until reset clears them. reset clears the date
 * parts, the cached statistics and cumulate, but leaves from, until and the chart fields alone.
 * The successor and predecessor links step one day, month or year, depending on which of year,
 * month and day are set.
 */
package vkc.statistics.form;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.statistics.VKCStatisticsRetriever;
import vkc.statistics.VKCSystemStatistics;

/**
 * Form bean for our Struts application.
 */
public final class ShowStatisticsForm extends ActionForm {

    private String from = null;
    private String until = null;
    private Integer year = null;
    private Integer month = null;
    private Integer day = null;
    private String chartFilename = null;
    private String chartURL = null;

    /**
     * Cached results: null means not fetched yet, and each matching getStatistics4 method fills
     * its field on first call.
     */
    private VKCSystemStatistics statisticsToday = null;
    private VKCSystemStatistics statisticsWeek = null;
    private VKCSystemStatistics statisticsMonth = null;
    private VKCSystemStatistics statisticsYear = null;
    private VKCSystemStatistics statisticsAll = null;


    /**
     *  cumulate statistics?
     */
    private boolean cumulate = false;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before copying request parameters, so these fields stay null unless
        // the current request supplies them.
        year = null;
        month = null;
        day = null;
        statisticsToday = statisticsWeek = statisticsMonth = statisticsYear = statisticsAll = null;

        // A flag that a request does not send stays false, not the value left from earlier use of
        // this bean.
        cumulate = false;
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Always returns an empty error list, so no input is rejected here.
        ActionErrors errors = new ActionErrors();
        return errors;
    }


    /**
     * If the retriever throws, the field stays null and the next call tries the fetch again.
     */
    public VKCSystemStatistics getStatistics4Today() throws Exception {
        if (this.statisticsToday==null)
            this.statisticsToday = VKCStatisticsRetriever.retrieveSystemStatistics4Today();

        return this.statisticsToday;
    }


    public VKCSystemStatistics getStatistics4CurrentWeek() throws Exception {
        if (this.statisticsWeek==null)
            this.statisticsWeek = VKCStatisticsRetriever.retrieveSystemStatistics4CurrentWeek();

        return this.statisticsWeek;
    }

    public VKCSystemStatistics getStatistics4CurrentMonth() throws Exception {
        if (this.statisticsMonth==null)
            this.statisticsMonth = VKCStatisticsRetriever.retrieveSystemStatistics4CurrentMonth();

        return this.statisticsMonth;
    }


    public VKCSystemStatistics getStatistics4CurrentYear() throws Exception {
        if (this.statisticsYear==null)
            this.statisticsYear = VKCStatisticsRetriever.retrieveSystemStatistics4CurrentYear();

        return this.statisticsYear;
    }


    public VKCSystemStatistics getStatistics4All() throws Exception {
        if (this.statisticsAll==null)
            this.statisticsAll = VKCStatisticsRetriever.retrieveSystemStatistics4All();

        return this.statisticsAll;
    }


    public String getFrom() {
        return this.from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getUntil() {
       return this.until;
    }



    public void setUntil(String value) {
        this.until = value;
    }



    public Integer getDay() {
        return this.day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }



    public Integer getMonth() {
        return this.month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getYear() {
        return this.year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Same step size as getPredecessorLink, with delta +1 instead of -1.
     */
    public String getSuccessorLink() {
        return new StringBuilder("/showStatistics.do").append(this.getLinkParameters(this.year, this.month, this.day, 1)).toString();
    }

    public String getPredecessorLink() {
        return new StringBuilder("/showStatistics.do").append(this.getLinkParameters(this.year, this.month, this.day, -1)).toString();
    }


    /**
     *  Determine the parameter string, i.e. "?year=...&month=...&day=...",
     *  for the link to successor or predecessor statistics page.
     *  The implementation relies on GregorianCalendar.
     */
    private String getLinkParameters(Integer year, Integer month, Integer day, int delta) {

        // The finest non-null field picks the step: day needs year and month too, and month needs
        // year. A day without a month is ignored.
        String parameters = "";
        GregorianCalendar currentDate = new GregorianCalendar();

        if (year != null) {
            if (month != null) {
                if (day != null) {
                    // Calendar months are zero-based, so the month is lowered by one here and
                    // raised by one on output. For example, month=12, day=31 with delta 1 rolls
                    // over to year+1, month=1, day=1.
                    currentDate.set(year.intValue(), month.intValue()-1, day.intValue(), 0, 0, 0);
                    currentDate.add(GregorianCalendar.DAY_OF_MONTH, delta);
                    parameters = new StringBuilder("?year=").append(currentDate.get(Calendar.YEAR)).
                            append("&month=").append(Integer.toString(currentDate.get(Calendar.MONTH)+1)).append("&day=").append(currentDate.get(Calendar.DAY_OF_MONTH)).toString();
                }
                else {
                    // The day is pinned to 1, so stepping a month cannot spill into the next month
                    // from a day such as 31. For example, month=1 with delta -1 gives the previous
                    // year with month=12.
                    currentDate.set(year.intValue(), month.intValue()-1, 1, 0, 0, 0);
                    currentDate.add(GregorianCalendar.MONTH, delta);
                    parameters = new StringBuilder("?year=").append(currentDate.get(Calendar.YEAR)).
                            append("&month=").append(Integer.toString(currentDate.get(Calendar.MONTH)+1)).toString();
                }
            }
            else {
                // Only the year is read back, so pinning the date to the first day of the year
                // just keeps the step well defined.
                currentDate.set(year.intValue(),0,1, 0, 0, 0);
                currentDate.add(GregorianCalendar.YEAR, delta);

                parameters = new StringBuilder("?year=").append(currentDate.get(Calendar.YEAR)).toString();
            }
        }
        else {
            // With no year, the step starts from the current date and moves one month. The link
            // then carries year and month but no day.
            currentDate.add(GregorianCalendar.MONTH, delta);
            parameters = new StringBuilder("?year=").append(currentDate.get(Calendar.YEAR)).append("&month=").
                    append(Integer.toString(currentDate.get(Calendar.MONTH)+1)).toString();
        }
        
        
        return parameters;
    }


    /*
    *  The filename of the rendered chart.
    */
    public String getChartFilename() {
        // Set by outside code and not cleared by reset.
        return this.chartFilename;
    }

    /*
    *  The filename of the rendered chart.
    */
    public void setChartFilename(String chartFilename) {
        this.chartFilename = chartFilename;
    }


    /*
    *  The URL from which the rendered chart is accessible.
    */
    public String getChartURL() {
        return this.chartURL;
    }

    /**
     *  The URL from which the rendered chart is accessible.
     */
    public void setChartURL(String chartURL) {
        this.chartURL = chartURL;
    }


    /*
    *  Cumulate statistics?
    *  Default is false.
    */
    public boolean isCumulate() {
        // Reset to false on every reset call; true only when the request sets it.
        return this.cumulate;
    }

    /*
    *  Cumulate statistics?
    *  Default is false.
    */
    public void setCumulate(boolean cumulate) {
        this.cumulate = cumulate;
    }



}
