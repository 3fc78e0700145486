/*
 * Delivers a stored document as UTF-8 plain text. The document id and file name come from the
 * request URI, and the document is loaded. For a logged-in user with read permission, its first
 * type-10 additional format is opened from the archive, run through a converter and written out.
 * Each outcome goes to the access log with status 200, 404 or 403. A missing user or missing
 * permission answers 403, and streams are closed in the finally block.
 */
package vkc.servlets;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vkc.converter.DocConverter;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.ServletUtils;
import vkc.util.VKCInputStream;
import vkc.util.ZipUtils;
import vkc.view.WebShare;
import vkc.view.form.SysLinkForm;

/**
 * The VKC DisplayAsciiServlet accesses and display a selected document as plain
 * text.
 * 
 */
public class DisplayAsciiServlet extends DisplayServlet {

	private ZipFile zipFile = null;



	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String mimeType = "text/plain; charset=utf-8";

		this.zipFile = null;
		VKCInputStream tdfStream = null;
		try {

			// Document-Query zerlegen:
			DocQuery docQuery = new DocQuery(req.getRequestURI());

			// Document holen (mit allen wichtigen Daten):
			VKCDocument doc = VKCDocumentSerializer.retrieveDocument(docQuery.getDocumentId());
			// Benutzer holen:
			VKCUser user = ServletUtils.getUser(req);

			if (user != null && hasReadPermission(doc, req)) {

				VKCAdditionalDocumentFormat tdfFormat = getTdfFormat(doc, this.zipFile, docQuery.getFileName());
				if (tdfFormat != null) {

					tdfStream = (VKCInputStream) tdfFormat.getInputStream();

					// The converter is chosen from the stream and the format's type id, and
					// convert runs before getAsciiStream is read.
					DocConverter converter = DocConverter.createConverter(tdfStream, tdfFormat.getDocTypeId().intValue());
					converter.convert(tdfStream, null);

					displayDocument(converter.getAsciiStream(), mimeType, res, doc, user);
					// Access and history are updated only after displayDocument returns, so a
					// failed display records neither.
					updateAccess(doc, req);
					updateHistory(doc, req);

					VKCLogManager.accessLog(req.getRemoteHost(), null, user.getUser(), req.getContextPath()
							+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"), 200, doc
							.getDocSize());

				} else {
					VKCLogManager.accessLog(req.getRemoteHost(), null, user.getUser(), req.getContextPath()
							+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
							HttpServletResponse.SC_NOT_FOUND, doc.getDocSize());
					res.sendError(HttpServletResponse.SC_NOT_FOUND, docQuery.getFileName());
				}

			} else {
				// The user may be null on this branch, so the logged user name falls back to null.
				VKCLogManager.accessLog(req.getRemoteHost(), null, user == null ? null : user.getUser(), req.getContextPath()
						+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
						HttpServletResponse.SC_FORBIDDEN, doc.getDocSize());
				res.sendError(HttpServletResponse.SC_FORBIDDEN, docQuery.getFileName());
			}
		} catch (Exception ex) {
			// Errors are logged but not rethrown, and no error status is sent here.
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
		} finally {
			FileUtils.closeInputStream(tdfStream);
			if (this.zipFile != null) {
				try {
					this.zipFile.close();
				} catch (Exception ex) {
					VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Returns the text format (type 10) of the document with its input stream
	 * set, or null if there is none.
	 */
	private VKCAdditionalDocumentFormat getTdfFormat(VKCDocument document, ZipFile zipFile, String rootFilename) {
		Collection formats = document.getAdditionalDocumentFormats();
		Iterator i = formats.iterator();
		VKCAdditionalDocumentFormat format = null;
		while (i.hasNext()) {
			format = (VKCAdditionalDocumentFormat) i.next();
			// Only the first format with type id 10 is used; null is returned when none matches.
			if (format.getDocTypeId().equals(new Integer(10))) {
				// Only a zipped flag equal to 1 reads the entry named rootFilename from the
				// archived zip; null or any other value reads the archived file directly.
				boolean zipped = new Integer(1).equals(format.getZipped());
				String archiveId = format.getArchiveId();
				try {
					if (zipped) {
						File zipedFile = WebShare.archive.getFile(archiveId);
						zipFile = new ZipFile(zipedFile);
						format.setInputStream(ZipUtils.getUnzippedStream(zipFile, rootFilename));
					} else {
						format.setInputStream(WebShare.archive.getInputStream(archiveId));
					}
				} catch (Exception ex) {
					VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
				}
				return format;
			}
		}
		return null;
	}



}
