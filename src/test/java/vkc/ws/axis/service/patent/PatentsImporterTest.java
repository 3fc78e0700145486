package vkc.ws.axis.service.patent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;
import vkc.converter.DocConverter;
import vkc.converter.server.TestConverterServer;
import vkc.db.Fixtures;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSubCategory;
import vkc.db.serializer.VKCCategorySerializer;

/**
 * The command-line tool PatentsImporter imports the patent files of a folder
 * (one sub-folder per patent group, with MetaData.properties) into the "issued"
 * folder of a patent-capable category: a category per patent holding the patent,
 * converted by the converter server, and its "state of the art" section.
 */
public class PatentsImporterTest extends TestCase {

	protected void setUp() throws Exception {
		// The import converts each patent to TDF through the converter server, so it must be
		// running.
		TestConverterServer.start();
	}

	public void testOnePatentFileIsImportedIntoTheIssuedFolder() throws Exception {
		VKCCategory patents = Fixtures.category(Fixtures.ROOT, Fixtures.admin());
		patents.addDynaAttribute(new VKCDynaAttribute(new Integer(-1), "PatentApplicationCapable", "true"));
		VKCCategorySerializer.saveCategory(patents);
		// Read again after saving, so the importer gets the category as it is stored.
		patents = VKCCategorySerializer.retrieveCategory(patents.getCategoryId());

		File dir = Files.createTempDirectory("patents").toFile();
		File group = new File(dir, "optics");
		group.mkdir();
		// VKCCategory becomes nested sub-categories under "issued"; STDT_START and STDT_END mark
		// where the state-of-the-art section starts and ends.
		write(new File(group, "MetaData.properties"), "VKCState=ISSUED\n"
				+ "VKCCategory=Physics/Optics\n"
				+ "STDT_START=Description\n"
				+ "STDT_END=BRIEF DESCRIPTION OF THE DRAWINGS\n"
				+ "Keywords=lens holder\n");
		// Only the line between "Description" and the drawings heading is expected in the
		// state-of-the-art document.
		write(new File(group, "US1234567.txt"), "Lens holder\n\n"
				+ "Description\n\n"
				+ "Known lens holders clamp the lens with screws.\n\n"
				+ "BRIEF DESCRIPTION OF THE DRAWINGS\n\n"
				+ "Figure 1 shows the holder.\n");

		new PatentsImporter(dir, patents).performImport();

		// Read again, because the import creates the issued folder and its sub-categories.
		VKCCategory issued = PatentUtils.getIssuedCategory(VKCCategorySerializer.retrieveCategory(patents.getCategoryId()));
		assertNotNull("no issued folder made", issued);
		// Each patent gets a category named after its file without ".txt".
		VKCCategory patent = sub(sub(sub(issued, "Physics"), "Optics"), "US1234567");
		List docs = patent.getDocuments();
		// Two documents: the patent and its "_StdT" section.
		assertEquals(2, docs.size());

		VKCDocument patentDoc = doc(docs, "US1234567.txt");
		assertEquals("PAConfirmed", patentDoc.getDynaAttribute("PAStatus").getValue());
		assertEquals(issued.getCategoryId().toString(), patentDoc.getDynaAttribute("PAChosenCategory").getValue());
		String tdf = null;
		for (Iterator it = patentDoc.getAdditionalDocumentFormats().iterator(); it.hasNext();) {
			VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat) it.next();
			if (f.getDocTypeId().intValue() == DocConverter.tdf) {
				tdf = read(f.getInputStream());
			}
		}
		assertNotNull("the patent was not converted to TDF", tdf);
		assertTrue(tdf, tdf.indexOf("Known lens holders clamp the lens with screws.") >= 0);

		VKCDocument stateOfTheArt = doc(docs, "US1234567_StdT.txt");
		assertTrue(stateOfTheArt.hasDynaAttribute("PAStateOfTheArtDoc", "true"));
		// trim() drops the blank lines that surround the section in the source file.
		assertEquals("Known lens holders clamp the lens with screws.", read(stateOfTheArt.getInputStream()).trim());
	}

	private static VKCCategory sub(VKCCategory parent, String name) throws Exception {
		for (Iterator it = parent.getSubCategories().iterator(); it.hasNext();) {
			VKCSubCategory sub = (VKCSubCategory) it.next();
			if (sub.getName().equals(name)) {
				return VKCCategorySerializer.retrieveCategory(sub.getSubCategoryId());
			}
		}
		fail("no category " + name + " in " + parent.getName());
		// Never reached after fail(); the method still needs a return.
		return null;
	}

	private static VKCDocument doc(List docs, String name) {
		for (int i = 0; i < docs.size(); i++) {
			VKCDocument doc = (VKCDocument) docs.get(i);
			if (name.equals(doc.getName())) {
				return doc;
			}
		}
		fail("no document " + name);
		return null;
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// The same charset as read(), so the text comes back unchanged.
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("ISO-8859-1");
	}
}
