/*
 * Struts action that fills in a default reporting period on the statistics form and then forwards
 * to the statistics page under the configured template folder. When the form has no year, both
 * year and month are set to the current ones.
 */
package vkc.statistics.action;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.statistics.form.ShowStatisticsForm;

public final class ShowStatisticsAction extends Action {

    private static final String templateName = "${template.name}";


    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        ShowStatisticsForm statisticsForm = (ShowStatisticsForm) form;


        /*
         default values to be used if not set yet: current month, current year
        */
        if (statisticsForm.getYear() == null) {
            GregorianCalendar now = new GregorianCalendar();
            statisticsForm.setYear(new Integer(now.get(Calendar.YEAR)));
            // Calendar.MONTH counts from zero, so the +1 gives 1 to 12, e.g. March becomes 3;
            // month is only set when year was null, so a form with a year but no month keeps its
            // null month.
            statisticsForm.setMonth(new Integer(now.get(Calendar.MONTH)+1));
        }

        // The second argument false makes this a server-side forward rather than a redirect, so
        // the same request reaches the page.
        return new ActionForward("/templates/" + templateName + "/statistics/showStatistics.jsp", false);
    }
}
