package vkc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import junit.framework.TestCase;
import vkc.ToolRunner;

/**
 * The command-line tool ZipUtils packs a folder and unpacks it again (run as a program).
 */
public class ZipUtilsTest extends TestCase {

	public void testZipAndUnzipThroughMain() throws Exception {
		File base = Files.createTempDirectory("zipUtils").toFile();
		File dir = new File(base, "docs");
		new File(dir, "sub").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "sub/a.txt"));
		out.write("Hallo Welt".getBytes("UTF-8"));
		out.close();
		File zip = new File(base, "docs.zip");
		File dest = new File(base, "unpacked");

		// This runs through main with command-line arguments, with the temporary folder as base.
		ToolRunner.run("vkc.util.ZipUtils", new String[] {"-zip", dir.getPath(), zip.getPath()}, base);
		ToolRunner.run("vkc.util.ZipUtils", new String[] {"-unzip", zip.getPath(), dest.getPath()}, base);

		// The zip keeps the folder name "docs" as its top entry, so the copy appears under
		// dest/docs.
		File copy = new File(dest, "docs/sub/a.txt");
		assertTrue(copy.isFile());
		assertEquals("Hallo Welt", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
	}
}
