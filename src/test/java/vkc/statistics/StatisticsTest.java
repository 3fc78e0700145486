package vkc.statistics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import vkc.WebClient;
import vkc.db.Fixtures;
import vkc.db.entities.VKCUser;

/**
 * The statistics page (ShowStatisticsAction, VKCStatisticsRetriever) counts what is
 * created, through HTTP.
 */
public class StatisticsTest extends TestCase {

	/** the count in a row (e.g. newUsers) and a column (0 today, 1 week, 2 year, 3 all time) */
	private static int count(String page, String row, int column) {
		// The cell is matched by its id "row-column" and must hold digits only. For example,
		// newUsers in column 1 is id="newUsers-1">17<.
		Matcher m = Pattern.compile("id=\"" + row + "-" + column + "\">(\\d+)<").matcher(page);
		assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	public void testStatisticsCountTheNewDocumentsAndUsers() throws Exception {
		WebClient admin = new WebClient();
		admin.loginAsAdmin();
		String before = admin.get("/showStatistics.do");

		VKCUser first = Fixtures.user("statistics");
		Fixtures.user("statistics");
		Fixtures.note(Fixtures.ROOT, first);

		String after = admin.get("/showStatistics.do");
		for (int column = 0; column < 4; column++) {
			// Everything was created just now, so it counts in all four ranges, from today to all
			// time. That gives two users and one published note in each column.
			assertEquals(count(before, "newUsers", column) + 2, count(after, "newUsers", column));
			assertEquals(count(before, "publishedDocuments", column) + 1, count(after, "publishedDocuments", column));
		}
		// At least the administrator, who is logged in for this request, is active today.
		assertTrue(count(after, "activeUsers", 0) >= 1);
	}
}
