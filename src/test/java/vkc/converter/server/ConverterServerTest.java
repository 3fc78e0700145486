package vkc.converter.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;
import vkc.converter.DocConverter;
import vkc.converter.TdfElement;
import vkc.converter.common.ConversionResponse;
import vkc.converter.common.StreamConversionRequest;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.exception.ConverterException;
import vkc.server.ConverterProxy;
import vkc.util.FileUtils;
import vkc.util.VKCInputStream;
import vkc.view.WebShare;

/**
 * Documents converted the way the web application asks for it: ConverterProxy
 * picks the converter server from table CONVERTER and sends the request over the
 * socket; the server converts with Debian's tools and LibreOffice and answers
 * with the text (TDF elements), the title and the formats, which the proxy stores
 * in the archive.
 */
public class ConverterServerTest extends TestCase {

	/** a folder for the files a test makes */
	private File dir = null;

	protected void setUp() throws Exception {
		TestConverterServer.start();
		// A fresh folder per test, deleted again in tearDown.
		dir = Files.createTempDirectory("converterTest").toFile();
	}

	protected void tearDown() throws Exception {
		FileUtils.deleteDirectory(dir);
	}

	public void testOfficeTextFormatsThroughLibreOffice() throws Exception {
		ConversionResponse text = convert("Plain text body here.\nA second line.\n".getBytes("US-ASCII"),
				DocConverter.txt);
		assertConverted(text, "Plain text body here.");
		// Plain text is also stored as PDF, checked by its "%PDF" signature.
		assertStored(text, DocConverter.pdf, "%PDF");

		String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0 Helvetica;}}{\\info{\\title RTF Test Title}}"
				+ "\\f0 RTF body text here.\\par A second paragraph.\\par}";
		ConversionResponse rtfResponse = convert(rtf.getBytes("US-ASCII"), DocConverter.rtf);
		assertConverted(rtfResponse, "RTF body text here.");
		assertEquals("RTF Test Title", rtfResponse.getTitle());

		File source = new File(dir, "word.rtf");
		// The Word file is made here from RTF with LibreOffice; --convert-to doc in --outdir names
		// it word.doc after the source.
		FileUtils.saveByteArray(source, ("{\\rtf1\\ansi{\\fonttbl{\\f0 Helvetica;}}{\\info{\\title Word Test Title}}"
				+ "\\f0 Word body text here.\\par}").getBytes("US-ASCII"), true);
		// The profile lies in the temporary folder, apart from the server's office profile, and is
		// deleted with it.
		run(dir, new String[] {"soffice", "-env:UserInstallation=file://" + new File(dir, "profile").getAbsolutePath(),
				"--headless", "--convert-to", "doc", "--outdir", dir.getPath(), source.getPath()});
		ConversionResponse word = convert(Files.readAllBytes(new File(dir, "word.doc").toPath()), DocConverter.doc);
		assertConverted(word, "Word body text here.");
		assertEquals("Word Test Title", word.getTitle());
		// "PK" is the zip signature: the HTML format is stored as a zip archive.
		assertStored(word, DocConverter.html, "PK");
	}

	public void testHtmlAndXml() throws Exception {
		String html = "<html><head><title>HTML Test Title</title></head>"
				+ "<body><h1>A heading</h1><p>HTML body text here.</p></body></html>";
		ConversionResponse response = convert(html.getBytes("US-ASCII"), DocConverter.html);
		assertConverted(response, "HTML body text here.");
		assertEquals("HTML Test Title", response.getTitle());

		String xml = "<?xml version=\"1.0\"?>\n<note><to>Bob</to><body>XML body text here.</body></note>\n";
		// XML is sent under the HTML document type.
		assertConverted(convert(xml.getBytes("US-ASCII"), DocConverter.html), "XML body text here.");
	}

	public void testPdfAndPostScript() throws Exception {
		String ps = "%!PS-Adobe-3.0\n"
				+ "[ /Title (PDF Test Title) /DOCINFO pdfmark\n"
				+ "/Helvetica findfont 14 scalefont setfont\n"
				+ "72 700 moveto (PDF body text here.) show\n"
				+ "showpage\n";
		File psFile = new File(dir, "doc.ps");
		File pdfFile = new File(dir, "doc.pdf");
		FileUtils.saveByteArray(psFile, ps.getBytes("US-ASCII"), true);
		// ps2pdf keeps the pdfmark DOCINFO title, which the PDF check expects.
		run(dir, new String[] {"ps2pdf", psFile.getPath(), pdfFile.getPath()});
		ConversionResponse pdf = convert(Files.readAllBytes(pdfFile.toPath()), DocConverter.pdf);
		assertConverted(pdf, "PDF body text here.");
		assertEquals("PDF Test Title", pdf.getTitle());
		assertStored(pdf, DocConverter.html, "PK");

		// The replacement changes the title and the body text, so only this PostScript conversion
		// can produce the expected text.
		ConversionResponse postScript = convert(ps.replaceAll("PDF", "PostScript").getBytes("US-ASCII"),
				DocConverter.ps);
		assertConverted(postScript, "PostScript body text here.");
		assertStored(postScript, DocConverter.html, "PK");
	}

	public void testTex() throws Exception {
		String tex = "\\documentclass{article}\n\\title{TeX Test Title}\n\\begin{document}\n\\maketitle\n"
				+ "TeX body text here.\n\\end{document}\n";
		ConversionResponse response = convert(tex.getBytes("US-ASCII"), DocConverter.tex);
		assertConverted(response, "TeX body text here.");
		// Only the TeX title is compared trimmed.
		assertEquals("TeX Test Title", response.getTitle().trim());
	}

	public void testEmlAndOutlookMsg() throws Exception {
		String eml = "From: Alice Sender <alice@example.org>\r\n"
				+ "To: Bob Receiver <bob@example.org>\r\n"
				+ "Subject: Mail Test Subject\r\n"
				+ "Date: Mon, 1 Jan 2024 10:00:00 +0000\r\n"
				+ "MIME-Version: 1.0\r\n"
				+ "Content-Type: text/plain; charset=us-ascii\r\n"
				+ "\r\n"
				+ "Mail body text here.\r\n";
		ConversionResponse response = convert(eml.getBytes("US-ASCII"), DocConverter.eml);
		assertConverted(response, "Mail body text here.");
		assertEquals("Mail Test Subject", response.getTitle());
		// The sender's address must show up in the converted text.
		assertTrue(text(response).indexOf("alice@example.org") >= 0);

		// an Outlook message (an OLE file of MAPI property streams), written with the Perl
		// module that msgconvert reads it with; the server turns it into a mail first
		File script = new File(dir, "msg.pl");
		File msg = new File(dir, "test.msg");
		FileUtils.saveByteArray(script, ("use OLE::Storage_Lite; use Encode;\n"
				+ "sub f { OLE::Storage_Lite::PPS::File->new(OLE::Storage_Lite::Asc2Ucs($_[0]), $_[1]) }\n"
				+ "sub p { f('__substg1.0_' . $_[0], encode('UTF-16LE', $_[1])) }\n"
				+ "OLE::Storage_Lite::PPS::Root->new(undef, undef, [p('001A001F', 'IPM.Note'),\n"
				+ "  p('0037001F', 'Outlook Test Subject'), p('1000001F', 'Outlook body text here.'),\n"
				+ "  p('0C1A001F', 'Alice Sender'), p('0C1F001F', 'alice@example.org'),\n"
				+ "  f('__properties_version1.0', \"\\0\" x 32)])->save($ARGV[0]);\n").getBytes("US-ASCII"), true);
		run(dir, new String[] {"perl", script.getPath(), msg.getPath()});
		ConversionResponse outlook = convert(Files.readAllBytes(msg.toPath()), DocConverter.msg);
		assertConverted(outlook, "Outlook body text here.");
		assertEquals("Outlook Test Subject", outlook.getTitle());
	}

	public void testNoServerForTheDocumentType() throws Exception {
		try {
			// Type 0 is listed by no converter server, so the proxy fails with this message key.
			convert("anything".getBytes("US-ASCII"), 0);
			fail("a document type that no converter server lists was converted");
		} catch (ConverterException e) {
			assertEquals("vkc.converter.error.no_server_running", e.getMessageKey());
		}
	}

	/*
	 * sends the document as ConverterProxy does for an upload
	 */
	private static ConversionResponse convert(byte[] content, int docType) throws Exception {
		StreamConversionRequest request = new StreamConversionRequest(
				new VKCInputStream(new ByteArrayInputStream(content), content.length), docType);
		return new ConverterProxy().convert(request);
	}

	/*
	 * the response succeeded, its text holds the expected text, and its TDF was stored
	 */
	private static void assertConverted(ConversionResponse response, String expected) throws Exception {
		assertEquals("SUCCEEDED", response.getStatus());
		String text = text(response);
		assertTrue("\"" + expected + "\" not in: " + text, text.indexOf(expected) >= 0);
		// Every successful conversion must also store a TDF; a null start skips the prefix check.
		assertStored(response, DocConverter.tdf, null);
	}

	/*
	 * the format of the type is in the response and its archived content starts as given
	 */
	private static void assertStored(ConversionResponse response, int docType, String start) throws Exception {
		// The first format of the type decides; the method returns after checking it.
		for (Iterator it = response.getAdditionalDocFormats().iterator(); it.hasNext();) {
			VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat) it.next();
			if (f.getDocTypeId().intValue() == docType) {
				byte[] stored = read(WebShare.archive.getInputStream(f.getArchiveId()));
				// The size recorded for the format must match the archived bytes.
				assertEquals(f.getDocSize().longValue(), stored.length);
				assertTrue(stored.length > 0);
				if (start != null) {
					// ISO-8859-1 maps each byte to one char, so this compares the leading bytes.
					assertEquals(start, new String(stored, 0, start.length(), "ISO-8859-1"));
				}
				return;
			}
		}
		fail("no format of type " + docType + " in " + response.getAdditionalDocFormats());
	}

	private static String text(ConversionResponse response) {
		StringBuffer text = new StringBuffer();
		Collection elements = response.getTdfElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			text.append(((TdfElement) it.next()).text).append(' ');
		}
		// Elements are joined by spaces and all whitespace is collapsed, so expected text matches
		// across element and line breaks.
		return text.toString().replaceAll("\\s+", " ");
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtils.write(in, out);
		in.close();
		return out.toByteArray();
	}

	private static void run(File dir, String[] cmd) throws Exception {
		// Output goes to output.txt in the folder, so the pipe never fills; the tool must exit
		// with 0.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "output.txt")).start();
		assertEquals(0, p.waitFor());
	}
}
