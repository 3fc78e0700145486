/*
 * Prints one fixed date's week of year and the Monday and Sunday of its week.
 */
package vkc.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class datetest
{

	public static void main(String[] args)
	{
		DateFormat df = DateFormat.getInstance();
		// Months are zero-based, so 9 is October; 18 October 2004 is a Monday, giving DAY_OF_WEEK
		// 2 and iTSM (2+5)%7 = 0.
		Calendar cal = new GregorianCalendar(2004,9,18);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// Wochentag
		// laut Calendar (SUNDAY = 1, MONDAY = 2 ...)
		int iJaT = cal.get(Calendar.DAY_OF_WEEK);
		// Anzahl der Tage seit dem letzten Montag
		int iTSM = (iJaT + 5) % 7;
		System.out.println("Datum                                   : "+df.format(cal.getTime()));
		System.out.println("Woche des Jahres                        : "+cal.get(Calendar.WEEK_OF_YEAR));
		System.out.println("Wochentag laut GregorianCalendar        : "+iJaT);
		System.out.println("Vergangene Tage seit dem letzten Montag : "+iTSM);
		long lng = cal.getTimeInMillis();
    // Montag
		long lngMontag = lng - iTSM*86400*1000;
		Date dMOnteag = new Date(lngMontag);
		System.out.println("START der Woche (Montag)                : "+df.format(dMOnteag));
    // Sonntag
		long lngSonntag = lng - (iTSM-6)*86400*1000;
		Date dSonntag = new Date(lngSonntag);
		System.out.println("ENDE der Woche (Sonntag)                : "+df.format(dSonntag));
	}
}
