package vkc.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import junit.framework.TestCase;
import vkc.TestWebapp;

/**
 * ZipUtils packs and unpacks 7-Zip archives (the document import of the maintenance
 * pages) with the webapp's tool WEB-INF/sevenzip/&lt;os&gt;/7za.
 */
public class SevenZipTest extends TestCase {

	public void testPackAndUnpackWithTheWebappTool() throws Exception {
		TestWebapp.start();
		// a space in the paths, as the tool once got them quoted
		File base = Files.createTempDirectory("seven zip").toFile();
		try {
			File dir = new File(base, "docs");
			new File(dir, "sub").mkdirs();
			FileUtils.saveByteArray(new File(dir, "sub/a.txt"), "Hallo Welt".getBytes("UTF-8"), true);
			File archive = new File(base, "docs.7z");

			ZipUtils.sevenZip(dir, archive);
			assertTrue(archive.isFile());
			File dest = new File(base, "unpacked");
			assertTrue(ZipUtils.sevenUnZip(archive, dest));

			// Unpacking keeps the packed folder's own name as the top level.
			File copy = new File(dest, "docs/sub/a.txt");
			assertEquals("Hallo Welt", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		} finally {
			// Files.walk holds directory handles open, so the stream is closed before anything is
			// deleted.
			Stream paths = Files.walk(base.toPath());
			// Reverse order puts every entry before its parent folder, so each folder is empty
			// when it is deleted.
			Object[] all = paths.sorted(Comparator.reverseOrder()).toArray();
			paths.close();
			for (int i = 0; i < all.length; i++) {
				Files.delete((Path) all[i]);
			}
		}
	}
}
