/*
 * Serves a stored document's content over HTTP after checking that the requesting user may read
 * the document's category. service parses the request path with DocQuery into a document id, an
 * optional additional-format id and a file name, and then loads the document. It then takes one of
 * four paths: a redirect to the document name, a generated Windows shortcut stream, an entry read
 * out of a zip archive, or the archived file itself. The chosen stream and a MIME type go to
 * displayDocument, which copies the bytes to the response. When the request counts as a real view,
 * updateAccess and updateHistory record it, and each outcome except an exception is written to the
 * access log.
 */
package vkc.servlets;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCUserDocHistorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.server.archive.DataStoreException;
import vkc.util.FileUtils;
import vkc.util.LnkCreator;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryPathNode;
import vkc.util.VKCInputStream;
import vkc.util.VKCStringUtils;
import vkc.util.ZipUtils;
import vkc.view.WebShare;
import vkc.view.form.SysLinkForm;
import vkc.webdav.URLUtil;
import vkc.webdav.WebDavServlet;

/**
 * The VKC DisplayServlet accesses and display a selected document.
 * 
 */
public class DisplayServlet extends HttpServlet {

	/**
	 * Standardproc to handle the request.
	 * 
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {

		// Declared outside the try so the finally block can close both resources on every exit
		// path, including the early return for an unknown format id.
		ZipFile zipFile = null;
		InputStream stream = null;

		// While output still fits in this 8192-byte buffer, the response is not committed, so the
		// catch block below can still replace it with a 500 status.
		res.setBufferSize(8192);
		try {

			// Document-Query zerlegen:
			DocQuery docQuery = new DocQuery(ServletUtils.removeSessionID(req.getRequestURI()));

			// und Document holen (mit allen wichtigen Daten):
			VKCDocument doc = VKCDocumentSerializer.retrieveDocument(docQuery.getDocumentId());

			// Benutzer holen:
			VKCUser user = ServletUtils.getUser(req);

			// A missing session user and a denied read permission both go to the else branch,
			// which logs 403 and redirects to the locked document view instead of sending an
			// error.
			if (user != null && hasReadPermission(doc, req)) {

				// Z.B. fuer Internet-Shortcuts: auf den Dokumentnamen umleiten.
				if (doc.getDocTypeId().intValue() == 12 && docQuery.getDocFormatId() == null) {

					VKCLogManager.accessLog(req.getRemoteHost(), null, user.getUser(), req.getContextPath()
							+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
							HttpServletResponse.SC_MOVED_PERMANENTLY, doc.getDocSize());
					res.sendRedirect(VKCStringUtils.decodeXmlEntities(doc.getName()));

					// For document type 12 the redirect itself counts as an access, so the count
					// and the user history are updated right after it.
					updateAccess(doc, req);
					updateHistory(doc, req);

				} else {
					String archiveId = doc.getArchiveId();
					VKCDocumentType docType = doc.getDocumentType();
					// Calling equals on Integer 1 keeps a null zipped flag from throwing and
					// treats it as not zipped.
					boolean zipped = new Integer(1).equals(doc.getZipped());
					boolean updateAccess = true;

					// For a zipped document, only a request for the entry named like the display
					// name counts as an access. For example, with display name index.html, a
					// request for img/a.gif leaves updateAccess false.
					if (zipped) {
						// Handles the index.html-Case
						if (doc.getDisplayName().equals(docQuery.getFileName())) {
							updateAccess = true;
						} else {
							updateAccess = false;
						}
					} else {
						// Special case of document types 22 and 4
						if (doc.getDocTypeId().intValue() == 22 || doc.getDocTypeId().intValue() == 4) {
							// Types 22 and 4 get the same rule even when not zipped: any file name
							// other than the display name is not counted.
							if (doc.getDisplayName().equals(docQuery.getFileName())) {
								updateAccess = true;
							} else {
								updateAccess = false;
							}
						}
					}

					// --- Hole Format der Datei und setzt nötige Variablen neu, falls notwendig:
					if (docQuery.getDocFormatId() != null) {
						// A format id in the path selects one of the document's additional
						// formats. If none matches, the request ends here with 404 and nothing is
						// counted.
						VKCAdditionalDocumentFormat docFormat = getDocFormat(doc, docQuery.getDocFormatId());
						if (docFormat == null) {

							VKCLogManager.accessLog(req.getRemoteHost(), null, user.getUser(), req.getContextPath()
									+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
									HttpServletResponse.SC_NOT_FOUND, doc.getDocSize());
							res.sendError(HttpServletResponse.SC_NOT_FOUND, docQuery.getFileName());
							return;
						}

						// From here on, type, zip flag and archive id come from the format rather
						// than the main document, so the stream and MIME type below describe the
						// format's file.
						docType = docFormat.getDocType();
						zipped = new Integer(1).equals(docFormat.getZipped());
						archiveId = docFormat.getArchiveId();

						// For a zipped format, only the index.html entry counts as an access. A
						// format that is not zipped keeps the value computed above.
						if (zipped)
							updateAccess = "index.html".equals(docQuery.getFileName());
					}
					// ---

					String mimeType;
					// Handle Windows Shortcuts (*.lnk) as documents
					if (docQuery.fileName.endsWith(".lnk")) {
						// create the URL
						VKCCategory cat = doc.getCategory();

						// Collects the category path names without the root node, each cleaned
						// with the WebDAV servlet's category-name rule, so the shortcut target
						// matches the WebDAV folder names.
						ArrayList pathList = new ArrayList();
						Iterator iter = cat.getAbsPathDescr().getPathNodes().iterator();
						while (iter.hasNext()) {
							VKCCategoryPathNode node = (VKCCategoryPathNode) iter.next();
							if (!node.isRootNode()) {
								String cleanNodeName = WebDavServlet.cleanCatName(node.getPathName(), node.getPathId());
								pathList.add(cleanNodeName);
							}
						}
						String[] path = new String[pathList.size()];
						pathList.toArray(path);

						List subDocs = cat.getDocuments();
						// When more than one document in the category has the same cleaned name,
						// the name gets the document id as a prefix, e.g. report.pdf becomes (DID
						// 42) report.pdf.
						int counter = 0;
						String cleanName = WebDavServlet.cleanDocName(doc);

						for (int i = 0; i < subDocs.size(); i++) {
							VKCDocument actDoc = (VKCDocument) subDocs.get(i);
							if (WebDavServlet.cleanDocName(actDoc).equals(cleanName))
								counter++;
						}

						if (counter > 1)
							cleanName = "(DID " + doc.getDocumentId() + ") " + cleanName;

						// The shortcut targets the WebDAV root under the context path, followed by
						// the category path and the document name, with XML entities decoded
						// first.
						stream = LnkCreator.getStream(WebShare.getRootURL() + WebShare.getContextPath()+"/dav", VKCStringUtils.decodeXmlEntities(path), VKCStringUtils.decodeXmlEntities(cleanName));
						mimeType = "application/x-ms-shortcut";
						// Downloading a shortcut is never counted as an access.
						updateAccess = false;
					} else if (zipped) {
						// The archive file is opened as a ZipFile and the requested file name is
						// read as an entry from it. zipFile stays open until the finally block,
						// after the stream has been written.
						File zipedFile = WebShare.archive.getFile(archiveId);
						zipFile = new ZipFile(zipedFile);
						String fileName = docQuery.getFileName();
						int dotIndex;

						stream = ZipUtils.getUnzippedStream(zipFile, fileName);

						// Suche möglichen Suffix und entnehme daraus gegbenen Filetyp:
						dotIndex = fileName.lastIndexOf('.');
						if (dotIndex >= 0 && dotIndex + 1 < fileName.length()) {
							String suf = fileName.substring(dotIndex + 1);
							suf = suf.toUpperCase().trim(); // mime ist in caps gespeichert
							VKCDocumentType dType = VKCDocumentTypeSerializer.getDocumentTypeByExtension(suf);
							if (dType == null) {
								mimeType = "text/html";
							} else {
								// An entry of type 4 inside a document of type 2 or 5 is sent as
								// text/html with an explicit UTF-8 charset instead of its stored
								// MIME type.
								if (dType.getDocTypeId().intValue() == 4
										&& (doc.getDocTypeId().intValue() == 2 || doc.getDocTypeId().intValue() == 5)) {
									mimeType = "text/html; charset=utf-8";
								} else {
									mimeType = dType.getMimeType();
								}
							}
							// A stored MIME type of ? is replaced by the upper-cased suffix, e.g.
							// entry data.xyz yields application/XYZ.
							if (mimeType.equals("?"))
								mimeType = "application/" + suf;
						} else {
							mimeType = "text/html";
						}

					} else {
						// Unzipped files use the document type's MIME type. For ?, the document
						// name's suffix is used as written, e.g. plan.vsd gives application/vsd,
						// and a name without a usable suffix gives application/unknown.
						mimeType = docType.getMimeType();
						if (mimeType.equals("?")) {
							String docName = doc.getName();
							int dotIndex = docName.lastIndexOf('.');
							if (dotIndex >= 0 && dotIndex + 1 < docName.length()) {
								mimeType = "application/" + docName.substring(dotIndex + 1);
							} else {
								mimeType = "application/unknown";
							}
						}
						// A data store failure is only logged. The null stream then leads to the
						// 404 branch below rather than to the 500 handler.
						try {
							stream = WebShare.archive.getInputStream(archiveId);
						} catch (DataStoreException ex) {
							VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
							stream = null;
						}
					}

					// Access and history are updated after displayDocument returns. This also
					// happens after a client abort, since displayDocument catches write errors
					// itself.
					if (stream != null) {

						displayDocument(stream, mimeType, res, doc, user);
						if (updateAccess) {
							updateAccess(doc, req);
							updateHistory(doc, req);
						}
						VKCLogManager.accessLog(req.getRemoteHost(), null, user.getUser(), req.getContextPath()
								+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
								HttpServletResponse.SC_OK, doc.getDocSize());
					} else {

						VKCLogManager.accessLog(req.getRemoteHost(), null, user.getUser(), req.getContextPath()
								+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
								HttpServletResponse.SC_NOT_FOUND, doc.getDocSize());
						res.sendError(HttpServletResponse.SC_NOT_FOUND, docQuery.getFileName());
					}
				}
			} else {

				VKCLogManager.accessLog(req.getRemoteHost(), null, user == null ? null : user.getUser(), req.getContextPath()
						+ SysLinkForm.getDocumentSysLink(docQuery.getDocumentId(), "normalUserType"),
						HttpServletResponse.SC_FORBIDDEN, doc.getDocSize());
				// Da ja der User nicht immer damit etwas anfangen kann, leitet man auf die normale (gesperrte)
				// Dokumentansicht um:
				res.sendRedirect(req.getContextPath() + SysLinkForm.getDocumentSysLink(doc.getDocumentId(),
						"normalUserType"));
			}
		} catch (Exception ex) {
			// Any exception lands here, including a path DocQuery cannot parse. A 500 is sent only
			// if nothing has been committed yet; otherwise the partial response is left as it is.
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			if (!res.isCommitted()) {
				try {
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (IOException ioe) {
				}
			}
		} finally {
			// Runs on every exit. The stream may already have been closed by displayDocument, so
			// it can be closed a second time here.
			FileUtils.closeInputStream(stream);
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Checks whether the current user may read the document.
	 */
	protected boolean hasReadPermission(VKCDocument doc, HttpServletRequest request) throws DBException {
		// Reads the user from the request again instead of taking it as an argument; no user means
		// no access.
		VKCUser user = ServletUtils.getUser(request);
		if (user == null) {
			return false;
		}
		Integer catId = doc.getCategoryId();
		// A document without a category id borrows the category of the first entry in the
		// session's collection.documents. If that collection is missing or empty, access is
		// denied.
		if (catId == null) {
			Collection docVersions = (Collection) request.getSession().getAttribute("collection.documents");
			if (docVersions == null || docVersions.isEmpty()) {
				return false;
			}
			catId = ((VKCDocument) docVersions.iterator().next()).getCategoryId();
		}
		// Read access means the r right on the category's ACL; this method checks nothing on the
		// document itself.
		VKCAcl acl = VKCAclSerializer.getAclByCategoryId(catId);
		if (!PermissionManager.hasPermission(acl, user, 'r')) {
			return false;
		}
		return true;
	}

	/**
	 * Liefert das zusätzliche Dokumentformat mit der gegebenen Id zurück.
	 */
	protected VKCAdditionalDocumentFormat getDocFormat(VKCDocument document, Integer addDocFormatId) {
		// Linear search by id in which the first match wins. Null means no such format, which
		// service turns into a 404. Each format's id must be non-null, since equals is called on
		// it.
		Collection formats = document.getAdditionalDocumentFormats();
		Iterator i = formats.iterator();
		while (i.hasNext()) {
			VKCAdditionalDocumentFormat format = (VKCAdditionalDocumentFormat) i.next();
			if (format.getAddDocFormatId().equals(addDocFormatId)) {
				return format;
			}
		}
		return null;
	}

	/**
	 * Updates the access data of the document.
	 * 
	 * @param doc
	 * @param req
	 * @throws DBException
	 */
	protected void updateAccess(VKCDocument doc, HttpServletRequest req) throws DBException, IOException {
		// Inc access count.
		doc.setAccessCount(new Integer(doc.getAccessCount().intValue() + 1));
		// ServletUtils.getUser must return a user here; service calls this only after checking
		// that. The entity is changed first, then persisted with updateAccessData, and then the
		// search index is refreshed.
		doc.setLastAccessed(new Date(System.currentTimeMillis()));
		doc.setLastAccessorId(ServletUtils.getUser(req).getUserId());
		VKCDocumentSerializer.updateAccessData(doc);

		// Update the index.
		Search.updateDocument(doc, false);
	}

	/**
	 * Updates the document history.
	 * 
	 * @param doc
	 * @param req
	 * @throws DBException
	 */
	protected void updateHistory(VKCDocument doc, HttpServletRequest req) throws DBException {
		VKCUser user = ServletUtils.getUser(req);
		// Guest users get no history entry.
		if (user != null && !user.isGuestUser()) {
			VKCUserDocHistorySerializer.saveDocumentHistory(user.getUserId(), doc.getDocumentId());
		}
	}

	/**
	 * Writes the stream to the response with the given mime type.
	 * 
	 * @throws IOException
	 */
	protected void displayDocument(InputStream stream, String mimeType, HttpServletResponse res, VKCDocument doc, VKCUser user)
			throws IOException {
		// Only a VKCInputStream reports its length; other streams are sent without an explicit
		// Content-Length.
		if (stream instanceof VKCInputStream) {
			res.setContentLength((int) ((VKCInputStream) stream).getLength());
		}

		res.setContentType(mimeType);

		if (stream == null) {
			// Mail (extern)
			if (mimeType.equals("application/vnd.ms-outlook"))
				res.setHeader("Content-Disposition", "inline;");
			else if (!StringUtils.isEmpty(doc.getName())) {

				if (mimeType.equals("application/pdf") || mimeType.equals("application/msword") // Word
						|| mimeType.equals("application/vnd.ms-powerpoint") // PowerPoint
						|| mimeType.equals("application/vnd.ms-excel") // Excel
						|| mimeType.equals("application/rtf"))
				// RTF
				{
					String filename = VKCStringUtils.decodeXmlEntities(doc.getName());
					filename = URLUtil.contentDispositionEncode(filename);
					res.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
				} else if (mimeType.equals("application/x-ms-shortcut")) {
					String filename = VKCStringUtils.decodeXmlEntities(doc.getName()) + ".lnk";
					filename = URLUtil.contentDispositionEncode(filename);
					res.setHeader("Content-Disposition", "shortcut; filename=\"" + filename + "\"");
				}
				res.setHeader("Charset", "UTF-8");
			}
		}
		// max-age=0 makes any cached copy stale at once, so each view comes back to the server and
		// is counted again.
		res.setHeader("Pragma", "public");
		res.setHeader("Cache-Control", "max-age=0");
		try {
			// A write failure is treated as the client dropping the connection. It is logged at
			// info level and not rethrown, so service still logs 200 and updates the access data.
			OutputStream out = new BufferedOutputStream(res.getOutputStream());
			FileUtils.write(stream, out);
			out.close();
		} catch (IOException ioe) {
			VKCLogManager.infoLog(this, "Client abort of user: " + user.getUser());
		}
		stream.close();
	}

	/**
	 * Document query of the form <documentId>_<docFormatId>/<fileName>.
	 */
	protected class DocQuery {

		private Integer documentId = null;
		private Integer docFormatId = null;
		private String fileName = null;

		private DocQuery() {

		}

		/**
		 * Constructs a new doc query.
		 * 
		 * @param url
		 * @throws UnsupportedEncodingException
		 */
		public DocQuery(String url) throws UnsupportedEncodingException {
			// Decoding as ISO-8859-1 maps each percent-encoded byte to one character. Everything
			// after servletName/ is then kept. For example, /ctx/Display/123_7/index.html becomes
			// 123_7/index.html, giving document 123, format 7 and file index.html.
			url = URLDecoder.decode(url, "ISO-8859-1");
			url = url.substring(url.indexOf(getServletName() + "/") + getServletName().length() + 1);
			// A path with no slash after the ids makes slashIndex -1, and substring throws;
			// service answers that with 500.
			int slashIndex = url.indexOf("/");
			String docParams = url.substring(0, slashIndex);
			int underscoreIndex = docParams.indexOf("_");
			if (underscoreIndex > -1) {
				// docParams starts at the beginning of url, so underscoreIndex is also valid in
				// url. For 123/x.pdf there is no underscore, and docFormatId stays null, meaning
				// the main document.
				this.documentId = new Integer(url.substring(0, underscoreIndex));
				this.docFormatId = new Integer(url.substring(underscoreIndex + 1, slashIndex));
			} else {
				this.documentId = new Integer(docParams);
			}
			// The file name keeps any further slashes, so a zip entry in a subfolder is requested
			// as 123/img/a.gif and read as img/a.gif.
			this.fileName = url.substring(slashIndex + 1);
		}

		public Integer getDocumentId() {
			return this.documentId;
		}

		public Integer getDocFormatId() {
			return this.docFormatId;
		}

		public String getFileName() {
			return this.fileName;
		}
	}

}
