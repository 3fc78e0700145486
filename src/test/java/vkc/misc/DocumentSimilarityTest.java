package vkc.misc;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;

import junit.framework.TestCase;
import vkc.ToolRunner;

import vkc.converter.DocConverter;

/**
 * DocumentSimilarity as the Retriever uses it: base documents added as files, found documents
 * compared as the converter's elements. It runs in a JVM of its own, as in the Retriever
 * program: in the tests' JVM the web application has set up the analysers otherwise.
 */
public class DocumentSimilarityTest extends TestCase {

	private File dir;

	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("similarity").toFile();
	}

	protected void tearDown() throws Exception {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
			files[i].delete();
		dir.delete();
	}

	/** The text closer to the base document gets the higher similarity. */
	public void testCloserTextRanksFirst() throws Exception {
		// ToolRunner runs this class's main in a JVM of its own, with the directory as its
		// argument. Exit code 0 is what main returns when compare holds, and any throwable gives
		// 1.
		assertEquals(0, ToolRunner.run(DocumentSimilarityTest.class.getName(), new String[] {dir.getPath()}, dir));
	}

	/** the comparison of the test, in the program's own JVM: exits with 0 if it holds */
	public static void main(String[] args) throws Exception {
		DocumentSimilarityTest test = new DocumentSimilarityTest();
		// setUp does not run in this JVM, so the directory comes in as the argument; tearDown in
		// the test's JVM removes the files written here.
		test.dir = new File(args[0]);
		try {
			test.compare();
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	private void compare() throws Exception {
		DocumentSimilarity similarity = new DocumentSimilarity();
		// The base is added by its path, as the Retriever adds base files; false means it was not
		// taken, and the comparisons below would then mean nothing.
		assertTrue(similarity.addBaseDocument(html("base", "Honey bees collect nectar and pollen from the "
				+ "flowers. The bees pollinate the flowers and the fruit trees. A colony of bees lives in a "
				+ "hive and makes honey from the nectar.").getPath()));

		double close = similarity.compareText(elements(html("close", "Honey bees visit the flowers of the "
				+ "garden to collect nectar and pollen. In the hive the bees make honey from the nectar.")));
		double far = similarity.compareText(elements(html("far", "Trains run on rails from city to city. "
				+ "The railway carries passengers and freight past the flowers beside the tracks.")));

		// Only the order is asserted, not the values. The close text shares bees, honey, nectar,
		// pollen and hive with the base; the far one shares little but "flowers".
		assertTrue(close + " <= " + far, close > far);
		assertTrue(far >= 0);
	}

	private File html(String name, String text) throws Exception {
		File file = new File(dir, name + ".html");
		FileWriter w = new FileWriter(file);
		w.write("<html><head><title>" + name + "</title></head><body><p>" + text + "</p></body></html>");
		w.close();
		return file;
	}

	private static Collection elements(File file) throws Exception {
		URL url = file.toURI().toURL();
		DocConverter converter = DocConverter.createConverter(url);
		converter.convert(url, null);
		return converter.getElements();
	}
}
