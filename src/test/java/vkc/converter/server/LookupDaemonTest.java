package vkc.converter.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.converter.DocConverter;
import vkc.db.Fixtures;
import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentFormatSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.util.FileUtils;
import vkc.view.WebShare;

/**
 * The asynchronous path: a document queued in table CONVERSIONSTATI (as an upload
 * without immediate conversion leaves it) is taken by the converter server's
 * LookupDaemon, which fetches it from the VKC server of the web application; the
 * web side (RequestProcessor) stores the converted formats and ends the queue entry.
 */
public class LookupDaemonTest extends TestCase {

	public void testQueuedDocumentIsConvertedAndStored() throws Exception {
		ConverterServer server = TestConverterServer.start();
		VKCUser admin = Fixtures.admin();
		VKCCategory category = Fixtures.category(Fixtures.ROOT, admin);
		VKCDocument doc = Fixtures.newFile(category.getCategoryId(), admin,
				"<html><head><title>Queued</title></head><body><p>Queued body text here.</p></body></html>"
						.getBytes("US-ASCII"));
		doc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("HTML"));
		VKCDocumentSerializer.saveDocument(doc, true, false);
		// A queue entry as an upload without immediate conversion leaves it; sendmail is off, so
		// the conversion sends no mail.
		ConversionStatus queued = new ConversionStatus();
		queued.setDocumentId(doc.getDocumentId());
		queued.setSendmail(false);
		queued.makePersistent();

		// a daemon of the server looks the queue up at once (the server's own one waits
		// for its polling period); it goes on waiting for the next period until interrupted
		Thread daemon = new Thread(new LookupDaemon(server));
		daemon.start();
		try {
			// Polls every 200 ms for up to 60 s until the web side has ended the queue entry.
			long end = System.currentTimeMillis() + 60000;
			while (queueEntries(doc.getDocumentId()) > 0) {
				assertTrue("the queued conversion was not done", System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		} finally {
			// In finally, so the daemon stops even when the wait fails.
			daemon.interrupt();
		}

		Collection formats = VKCDocumentFormatSerializer.retrieveAdditionalDocumentFormats(doc.getDocumentId());
		String tdf = null;
		for (Iterator it = formats.iterator(); it.hasNext();) {
			VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat) it.next();
			if (f.getDocTypeId().intValue() == DocConverter.tdf) {
				// If several TDF formats are stored, the last one read is checked.
				tdf = read(WebShare.archive.getInputStream(f.getArchiveId()));
			}
		}
		assertNotNull("no TDF stored for the document: " + formats, tdf);
		assertTrue(tdf, tdf.indexOf("Queued body text here.") >= 0);
	}

	private static int queueEntries(Integer documentId) throws Exception {
		// The queue is read straight from the table, with a connection of its own that is closed
		// on every path.
		Connection conn = DriverManager.getConnection(TestWebapp.DB_URL, "postgres", "");
		try {
			PreparedStatement st = conn.prepareStatement("SELECT COUNT(*) FROM CONVERSIONSTATI WHERE DOCUMENTID = ?");
			st.setInt(1, documentId.intValue());
			ResultSet rs = st.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtils.write(in, out);
		in.close();
		// The stored TDF is read as UTF-8.
		return new String(out.toByteArray(), "UTF-8");
	}
}
