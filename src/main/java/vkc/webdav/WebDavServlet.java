package vkc.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.doomdark.uuid.UUIDGenerator;

import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserDocHistorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.security.PermissionManager;
import vkc.server.archive.DataStoreException;
import vkc.util.FileUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCoder;
import vkc.util.VKCInputStream;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

/**
 * WebDAV access (class 1 and 2) to VKC, mapped to /dav/*. The folders are
 * the categories the user may read, the files are the file documents (top
 * versions) of a category. Documents can be read and locked, a PUT onto a
 * document stores a new version of it. Users log in with HTTP Basic
 * authentication against the VKC users. Write locks are held in memory.
 */
public class WebDavServlet extends HttpServlet {

	private static final int SC_MULTI_STATUS = 207;
	private static final int SC_LOCKED = 423;
	private static final int SC_INSUFFICIENT_STORAGE = 507;

	private static final String ALLOW = "OPTIONS, GET, HEAD, PUT, PROPFIND, LOCK, UNLOCK";

	/** first path segment of the request WebShare sends after the start */
	private static final String ENCODING_TEST = "_ENCODING_TEST_";

	/** longest lock time in seconds */
	private static final int MAX_LOCK_TIMEOUT = 3600;

	/** how long a successful Basic log-in is remembered, in milliseconds */
	private static final long AUTH_CACHE_TIME = 5 * 60 * 1000;

	/** request attribute with the number of bytes sent or received (Long) */
	private static final String BYTES_ATTRIBUTE = "vkc.webdav.bytes";

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n";

	private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(\\d+);");

	/** active write locks: document id -> DavLock */
	private static HashMap locks = new HashMap();

	/** remembered log-ins: Authorization header -> Object[] { VKCUser, Long time } */
	private static HashMap logins = new HashMap();

	/**
	 * Returns the name of a category as WebDAV folder name: characters not
	 * allowed in Windows file names (\ / : * ? " < > | and control
	 * characters) become '_', also when written as entities (&amp;#34;);
	 * leading blanks and trailing blanks and dots are cut. Other entities are
	 * kept, so the result is still in the form stored in the database. An
	 * empty name becomes "(CID id)".
	 *
	 * @param pathName the category name
	 * @param pathId the category id
	 * @return the folder name
	 */
	public static String cleanCatName(String pathName, Integer pathId) {
		String name = cleanName(pathName);
		if (name.length() == 0)
			return "(CID " + pathId + ")";
		return name;
	}

	/**
	 * Returns the file name of a document in the WebDAV folders, its display
	 * name cleaned like cleanCatName. An empty name becomes "(DID id)".
	 *
	 * @param doc the document
	 * @return the file name
	 */
	public static String cleanDocName(VKCDocument doc) {
		String name = doc.getName() == null ? "" : cleanName(doc.getDisplayName());
		if (name.length() == 0)
			return "(DID " + doc.getDocumentId() + ")";
		return name;
	}

	/**
	 * Returns the full name of the user holding an active WebDAV write lock
	 * on the document, or null.
	 *
	 * @param documentId the document id
	 * @return the user name or null
	 */
	public static String getLockUserName(Integer documentId) {
		DavLock lock = getLock(documentId);
		return lock == null ? null : lock.userName;
	}

	/**
	 * Handles all WebDAV methods.
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String method = req.getMethod();
		String[] path = getPath(req);
		VKCUser user = null;
		int status;
		try {
			if ("GET".equals(method) && path.length == 1 && path[0].startsWith(ENCODING_TEST)) {
				status = handleEncodingTest(req, res);
			} else if ("OPTIONS".equals(method)) {
				res.setHeader("DAV", "1,2");
				res.setHeader("MS-Author-Via", "DAV");
				res.setHeader("Allow", ALLOW);
				res.setContentLength(0);
				status = HttpServletResponse.SC_OK;
			} else {
				user = authenticate(req);
				if (user == null) {
					res.setHeader("WWW-Authenticate", "Basic realm=\"VKC\"");
					status = sendError(res, HttpServletResponse.SC_UNAUTHORIZED);
				} else {
					status = handle(method, path, req, res, user);
				}
			}
		} catch (Exception ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			if (!res.isCommitted())
				res.sendError(status);
		}
		try {
			if (!"0".equals(WebShare.getSysParameterValue("LOGGING", "EnableWebdavAccessLog", "1").trim())) {
				VKCLogManager.webdavAccessLog(req.getRemoteHost(), user == null ? null : user.getUser(),
						method + " " + req.getRequestURI(), status, (Long) req.getAttribute(BYTES_ATTRIBUTE));
			}
		} catch (RuntimeException ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
		}
	}

	/*
	 * dispatches the methods of an authenticated user
	 */
	private int handle(String method, String[] path, HttpServletRequest req, HttpServletResponse res, VKCUser user)
			throws Exception {
		if ("MKCOL".equals(method) || "DELETE".equals(method) || "MOVE".equals(method)
				|| "COPY".equals(method) || "PROPPATCH".equals(method)) {
			return sendError(res, HttpServletResponse.SC_FORBIDDEN);
		}
		boolean head = "HEAD".equals(method);
		if (!head && !"GET".equals(method) && !"PUT".equals(method) && !"PROPFIND".equals(method)
				&& !"LOCK".equals(method) && !"UNLOCK".equals(method)) {
			res.setHeader("Allow", ALLOW);
			return sendError(res, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}

		Resource r = resolve(path);
		if (r == null) {
			// new documents can't be created through WebDAV
			if ("PUT".equals(method) || "LOCK".equals(method))
				return sendError(res, HttpServletResponse.SC_FORBIDDEN);
			return sendError(res, HttpServletResponse.SC_NOT_FOUND);
		}
		if (!PermissionManager.hasPermission(r.category.getAcl(), user, 'r'))
			return sendError(res, HttpServletResponse.SC_FORBIDDEN);

		if ("PROPFIND".equals(method))
			return handlePropfind(req, res, user, r);
		if (r.document == null) {
			// a folder: only PROPFIND
			res.setHeader("Allow", "OPTIONS, PROPFIND");
			return sendError(res, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		if (head || "GET".equals(method))
			return handleGet(req, res, user, r.document, head);
		if ("UNLOCK".equals(method))
			return handleUnlock(req, res, user, r.document);
		if (user.isGuestUser() || !PermissionManager.hasPermission(r.category.getAcl(), user, 'w'))
			return sendError(res, HttpServletResponse.SC_FORBIDDEN);
		if ("PUT".equals(method))
			return handlePut(req, res, user, r.document);
		return handleLock(req, res, user, r.document);
	}

	/*
	 * Answers the request WebShare sends 10 s after the start to
	 * /dav/_ENCODING_TEST_%E2%82%AC and logs how the container decodes
	 * request URIs. The servlet itself decodes the raw URI, UTF-8 or
	 * ISO-8859-1, so it doesn't depend on that.
	 */
	private int handleEncodingTest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String pathInfo = req.getPathInfo();
		String encoding;
		if (pathInfo != null && pathInfo.endsWith("\u20AC")) {
			encoding = "UTF-8";
		} else if (pathInfo != null && pathInfo.endsWith("\u00E2\u0082\u00AC")) {
			encoding = "ISO-8859-1";
		} else {
			encoding = "unknown";
		}
		VKCLogManager.infoLog(this, "WebDAV: the container decodes request URIs as " + encoding
				+ ("UTF-8".equals(encoding) ? " (folder URLs with ISO-8859-1 escapes may be rejected by it)" : ""));
		res.setContentType("text/plain");
		res.getWriter().print(encoding);
		return HttpServletResponse.SC_OK;
	}

	/*
	 * PROPFIND with depth 0 or 1 (infinity is answered as 1), all properties
	 */
	private int handlePropfind(HttpServletRequest req, HttpServletResponse res, VKCUser user, Resource r)
			throws IOException, DBException {
		String href = req.getRequestURI();
		StringBuffer xml = new StringBuffer(XML_HEAD);
		xml.append("<D:multistatus xmlns:D=\"DAV:\">\n");
		if (r.document != null) {
			appendDocument(xml, href, VKCStringUtils.decodeXmlEntities(cleanDocName(r.document)), r.document);
		} else {
			VKCCategory cat = r.category;
			if (!href.endsWith("/"))
				href += "/";
			appendFolder(xml, href, VKCStringUtils.decodeXmlEntities(cleanCatName(cat.getName(), cat.getCategoryId())),
					cat.getCreated(), cat.getLastChanged());
			if (!"0".equals(req.getHeader("Depth"))) {
				HashSet names = new HashSet();
				Iterator iter = cat.getSubCategories().iterator();
				while (iter.hasNext()) {
					VKCSubCategory sub = (VKCSubCategory) iter.next();
					if (VKCCategory.FLAG_DELETED.equals(sub.getFlag()) || !sub.hasPermission(user, 'r'))
						continue;
					String name = VKCStringUtils.decodeXmlEntities(cleanCatName(sub.getName(), sub.getSubCategoryId()));
					if (!names.add(name))
						name = "(CID " + sub.getSubCategoryId() + ") " + name;
					appendFolder(xml, href + URLUtil.URLEncode(name, "UTF-8") + "/", name,
							sub.getCreated(), sub.getLastChanged());
				}
				iter = cat.getDocuments().iterator();
				while (iter.hasNext()) {
					VKCDocument doc = (VKCDocument) iter.next();
					if (!isDavDocument(doc))
						continue;
					String name = VKCStringUtils.decodeXmlEntities(getDavDocName(cat, doc));
					if (names.contains(name))
						name = "(DID " + doc.getDocumentId() + ") " + name;
					appendDocument(xml, href + URLUtil.URLEncode(name, "UTF-8"), name, doc);
				}
			}
		}
		xml.append("</D:multistatus>\n");
		return sendXml(res, SC_MULTI_STATUS, xml);
	}

	/*
	 * GET or HEAD of the original file of a document
	 */
	private int handleGet(HttpServletRequest req, HttpServletResponse res, VKCUser user, VKCDocument doc, boolean head)
			throws IOException {
		InputStream in;
		try {
			in = WebShare.archive.getInputStream(doc.getArchiveId());
		} catch (DataStoreException ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			return sendError(res, HttpServletResponse.SC_NOT_FOUND);
		}
		try {
			long length = -1;
			if (in instanceof VKCInputStream)
				length = ((VKCInputStream) in).getLength();
			if (length < 0 && doc.getDocSize() != null)
				length = doc.getDocSize().longValue();
			res.setContentType(getMimeType(doc));
			res.setHeader("ETag", "\"" + doc.getDocumentId() + "\"");
			if (doc.getPublished() != null)
				res.setDateHeader("Last-Modified", doc.getPublished().getTime());
			if (length >= 0)
				res.setContentLength((int) length);
			if (head)
				return HttpServletResponse.SC_OK;

			try {
				OutputStream out = res.getOutputStream();
				FileUtils.write(in, out);
				out.flush();
			} catch (IOException ex) {
				VKCLogManager.infoLog(this, "Client abort of user: " + user.getUser());
			}
			if (length >= 0)
				req.setAttribute(BYTES_ATTRIBUTE, new Long(length));
		} finally {
			FileUtils.closeInputStream(in);
		}

		// count the access like the DisplayServlet
		try {
			int count = doc.getAccessCount() == null ? 0 : doc.getAccessCount().intValue();
			doc.setAccessCount(new Integer(count + 1));
			doc.setLastAccessed(new Date(System.currentTimeMillis()));
			doc.setLastAccessorId(user.getUserId());
			VKCDocumentSerializer.updateAccessData(doc);
			Search.updateDocument(doc, false);
			if (!user.isGuestUser())
				VKCUserDocHistorySerializer.saveDocumentHistory(user.getUserId(), doc.getDocumentId());
		} catch (Exception ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
		}
		return HttpServletResponse.SC_OK;
	}

	/*
	 * PUT onto a document: stores the body as new version of it
	 */
	private int handlePut(HttpServletRequest req, HttpServletResponse res, VKCUser user, VKCDocument old)
			throws Exception {
		DavLock lock = getLock(old.getDocumentId());
		if (lock != null && !hasToken(req, lock))
			return sendError(res, SC_LOCKED);

		String archiveId = WebShare.archive.store(req.getInputStream());
		long size = WebShare.archive.getFile(archiveId).length();
		if (size == 0) {
			// empty files are no documents in VKC (clients truncate before writing)
			WebShare.archive.delete(archiveId);
			res.setStatus(HttpServletResponse.SC_NO_CONTENT);
			return HttpServletResponse.SC_NO_CONTENT;
		}

		VKCDocument doc;
		try {
			doc = saveNewVersion(old, archiveId, size, user);
		} catch (DBException ex) {
			WebShare.archive.delete(archiveId);
			if ("Quota exceeded!".equals(ex.getMessage()))
				return sendError(res, SC_INSUFFICIENT_STORAGE);
			throw ex;
		}
		// the lock moves to the new version
		if (lock != null) {
			synchronized (locks) {
				if (locks.get(old.getDocumentId()) == lock) {
					locks.remove(old.getDocumentId());
					locks.put(doc.getDocumentId(), lock);
				}
			}
		}
		req.setAttribute(BYTES_ATTRIBUTE, new Long(size));
		res.setStatus(HttpServletResponse.SC_NO_CONTENT);
		return HttpServletResponse.SC_NO_CONTENT;
	}

	/*
	 * Saves a new version of the document with the given file, taking the
	 * other values from the old version as the new version form does.
	 */
	private VKCDocument saveNewVersion(VKCDocument old, String archiveId, long size, VKCUser user) throws DBException {
		VKCDocument document = new VKCDocument();
		document.setCategoryId(old.getCategoryId());
		document.setPreDocId(old.getDocumentId());
		document.setVersionNo(new Integer(old.getVersionNo().intValue() + 1));
		document.setVersionDescr(old.getVersionDescr());
		if (old.getVersionHigh() != null)
			document.setVersionHigh(new Integer(old.getVersionHigh().intValue() + 1));
		document.setCreationDate(old.getCreationDate());
		document.setPublished(new Date(System.currentTimeMillis()));
		if (old.getExpires() != null && old.getExpires().getTime() > System.currentTimeMillis())
			document.setExpires(old.getExpires());
		document.setLastAccessed(null);
		document.setLastAccessorId(null);
		document.setLastChanged(null);
		document.setLastChangerId(null);
		document.setStatus(VKCDocument.STATUS_CREATED);
		document.setPublisherId(user.getUserId());
		document.setAuthorName(old.getAuthorName());
		document.setTitle(old.getTitle());
		document.setDescription(old.getDescription());
		document.setKeywordsByString(old.getKeywordsAsString());
		document.setAddAttributes(old.getAddAttributes());
		document.setDynaAttributes(old.getDynaAttributes());
		if (old.getDocumentClass() != null)
			document.setDocumentClass(old.getDocumentClass());
		document.setName(old.getName());
		document.setArchiveId(archiveId);
		document.setDocSize(new Long(size));
		document.setDocumentType(old.getDocumentType());

		VKCDocumentSerializer.saveDocument(document, true, true);
		VKCDocumentSerializer.deleteCategoryDocument(old.getDocumentId());
		if (document.getDocumentType().isConvertible()) {
			ConversionStatus conversionStatus = new ConversionStatus();
			conversionStatus.setDocumentId(document.getDocumentId());
			conversionStatus.setSendmail(false);
			conversionStatus.makePersistent();
		}
		VKCLogManager.infoLog(this, user.getUserDescription() + " stored version " + document.getVersionNo()
				+ " of document " + old.getDocumentId() + " as document " + document.getDocumentId() + " by WebDAV");
		return document;
	}

	/*
	 * LOCK: a new exclusive write lock on a document, or the refresh of one
	 */
	private int handleLock(HttpServletRequest req, HttpServletResponse res, VKCUser user, VKCDocument doc)
			throws IOException {
		boolean hasBody = req.getInputStream().read() != -1;
		int timeout = getTimeout(req);
		DavLock lock;
		synchronized (locks) {
			lock = getLock(doc.getDocumentId());
			if (lock != null) {
				if (hasBody || !hasToken(req, lock))
					return sendError(res, SC_LOCKED);
			} else if (!hasBody) {
				// refresh of a lock that has expired
				return sendError(res, HttpServletResponse.SC_PRECONDITION_FAILED);
			} else {
				lock = new DavLock();
				lock.token = "opaquelocktoken:" + UUIDGenerator.getInstance().generateRandomBasedUUID().toString();
				lock.userId = user.getUserId();
				lock.userName = user.getFullName();
				locks.put(doc.getDocumentId(), lock);
				res.setHeader("Lock-Token", "<" + lock.token + ">");
			}
			lock.timeout = timeout;
			lock.expires = System.currentTimeMillis() + timeout * 1000L;
		}
		StringBuffer xml = new StringBuffer(XML_HEAD);
		xml.append("<D:prop xmlns:D=\"DAV:\"><D:lockdiscovery>");
		appendActiveLock(xml, lock);
		xml.append("</D:lockdiscovery></D:prop>\n");
		return sendXml(res, HttpServletResponse.SC_OK, xml);
	}

	/*
	 * UNLOCK by the lock holder (or an administrator)
	 */
	private int handleUnlock(HttpServletRequest req, HttpServletResponse res, VKCUser user, VKCDocument doc)
			throws IOException {
		String token = req.getHeader("Lock-Token");
		if (token == null)
			return sendError(res, HttpServletResponse.SC_BAD_REQUEST);
		token = token.trim();
		if (token.startsWith("<") && token.endsWith(">"))
			token = token.substring(1, token.length() - 1);
		synchronized (locks) {
			DavLock lock = getLock(doc.getDocumentId());
			if (lock == null || !lock.token.equals(token))
				return sendError(res, HttpServletResponse.SC_CONFLICT);
			if (!lock.userId.equals(user.getUserId()) && !user.hasAdminPrivileges())
				return sendError(res, HttpServletResponse.SC_FORBIDDEN);
			locks.remove(doc.getDocumentId());
		}
		res.setStatus(HttpServletResponse.SC_NO_CONTENT);
		return HttpServletResponse.SC_NO_CONTENT;
	}

	/*
	 * Checks the Basic credentials like the log-in page does; a successful
	 * log-in is remembered for some minutes. Returns null if not authenticated.
	 */
	private VKCUser authenticate(HttpServletRequest req) throws IOException {
		String header = req.getHeader("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		long now = System.currentTimeMillis();
		synchronized (logins) {
			Object[] login = (Object[]) logins.get(header);
			if (login != null && ((Long) login[1]).longValue() + AUTH_CACHE_TIME > now)
				return (VKCUser) login[0];
		}

		String credentials = URLUtil.decodeBytes(VKCCoder.base64Decode(header.substring(6).trim()).getBytes("ISO-8859-1"));
		int colon = credentials.indexOf(':');
		if (colon < 0)
			return null;
		String username = VKCStringUtils.filterUnicodeChars(credentials.substring(0, colon).trim());
		String password = credentials.substring(colon + 1).trim();
		VKCUser user;
		try {
			user = UserHelper.authenticate(username, password, req);
		} catch (Exception ex) {
			VKCLogManager.infoLog(this, "WebDAV log-in of '" + username + "' failed: " + ex.getMessage());
			return null;
		}
		synchronized (logins) {
			Iterator iter = logins.values().iterator();
			while (iter.hasNext()) {
				if (((Long) ((Object[]) iter.next())[1]).longValue() + AUTH_CACHE_TIME <= now)
					iter.remove();
			}
			logins.put(header, new Object[] { user, new Long(now) });
		}
		return user;
	}

	/*
	 * the decoded segments of the requested path below the servlet path
	 */
	private static String[] getPath(HttpServletRequest req) {
		String uri = req.getRequestURI();
		int start = req.getContextPath().length() + req.getServletPath().length();
		ArrayList segments = new ArrayList();
		StringTokenizer st = new StringTokenizer(start < uri.length() ? uri.substring(start) : "", "/");
		while (st.hasMoreTokens()) {
			String segment = st.nextToken();
			if (segment.indexOf(';') >= 0)
				segment = segment.substring(0, segment.indexOf(';'));
			segment = URLUtil.URLDecode(segment);
			if (segment.length() > 0)
				segments.add(segment);
		}
		return (String[]) segments.toArray(new String[segments.size()]);
	}

	/*
	 * Finds the category or document of the path, starting at the root
	 * category; null if there is none.
	 */
	private static Resource resolve(String[] path) throws DBException {
		VKCCategory category = VKCCategorySerializer.retrieveCategory(new Integer(VKCCategory.ROOT_CATEGORY_ID));
		for (int i = 0; i < path.length; i++) {
			if (category == null || VKCCategory.FLAG_DELETED.equals(category.getFlag()))
				return null;
			Integer subId = findSubCategory(category, path[i]);
			if (subId != null) {
				category = VKCCategorySerializer.retrieveCategory(subId);
			} else if (i == path.length - 1) {
				VKCDocument doc = findDocument(category, path[i]);
				return doc == null ? null : new Resource(category, doc);
			} else {
				return null;
			}
		}
		if (category == null || VKCCategory.FLAG_DELETED.equals(category.getFlag()))
			return null;
		return new Resource(category, null);
	}

	/*
	 * the id of the subcategory with the folder name, also "(CID n)" and "(CID n) name"
	 */
	private static Integer findSubCategory(VKCCategory category, String segment) {
		Iterator iter = category.getSubCategories().iterator();
		while (iter.hasNext()) {
			VKCSubCategory sub = (VKCSubCategory) iter.next();
			if (!VKCCategory.FLAG_DELETED.equals(sub.getFlag())
					&& matches(cleanCatName(sub.getName(), sub.getSubCategoryId()), segment))
				return sub.getSubCategoryId();
		}
		return parseId(segment, "(CID ");
	}

	/*
	 * the document of the category with the file name, also "(DID n) name";
	 * an older version id stands for the top version
	 */
	private static VKCDocument findDocument(VKCCategory category, String segment) throws DBException {
		Iterator iter = category.getDocuments().iterator();
		while (iter.hasNext()) {
			VKCDocument doc = (VKCDocument) iter.next();
			if (isDavDocument(doc) && matches(cleanDocName(doc), segment))
				return doc;
		}
		Integer id = parseId(segment, "(DID ");
		if (id == null)
			return null;
		VKCDocument doc = VKCDocumentSerializer.retrieveDocument(id);
		if (doc != null && !doc.isTopVersion())
			doc = VKCDocumentSerializer.retrieveDocument(doc.getTopVersionDocumentId());
		if (doc != null && category.getCategoryId().equals(doc.getCategoryId()) && isDavDocument(doc))
			return doc;
		return null;
	}

	/*
	 * compares a clean name (with entities) with a decoded path segment
	 */
	private static boolean matches(String cleanName, String segment) {
		return cleanName.equals(segment) || VKCStringUtils.decodeXmlEntities(cleanName).equals(segment);
	}

	/*
	 * the id of the short forms "(CID n)", "(DID n) name", else null
	 */
	private static Integer parseId(String segment, String prefix) {
		int end = segment.indexOf(')');
		if (!segment.startsWith(prefix) || end < 0 || (end + 1 < segment.length() && segment.charAt(end + 1) != ' '))
			return null;
		try {
			return new Integer(segment.substring(prefix.length(), end));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/*
	 * Published file documents with their own file are shown, no notes,
	 * links or web copies.
	 */
	private static boolean isDavDocument(VKCDocument doc) {
		return VKCDocument.FLAG_PUBLISHED.equals(doc.getFlag()) && doc.getDocumentType() != null && doc.isFile()
				&& !new Integer(1).equals(doc.getZipped()) && !StringUtils.isEmpty(doc.getArchiveId());
	}

	/*
	 * the file name with "(DID n) " in front if the category has more
	 * documents of this name, like the DisplayServlet builds it
	 */
	private static String getDavDocName(VKCCategory category, VKCDocument doc) {
		String name = cleanDocName(doc);
		int count = 0;
		Iterator iter = category.getDocuments().iterator();
		while (iter.hasNext()) {
			if (cleanDocName((VKCDocument) iter.next()).equals(name))
				count++;
		}
		return count > 1 ? "(DID " + doc.getDocumentId() + ") " + name : name;
	}

	/*
	 * replaces the characters Windows doesn't allow in file names
	 */
	private static String cleanName(String name) {
		if (name == null)
			return "";
		name = StringUtils.replaceToken(name, "&quot;", "_");
		name = StringUtils.replaceToken(name, "&lt;", "_");
		name = StringUtils.replaceToken(name, "&gt;", "_");
		StringBuffer sb = new StringBuffer(name.length());
		Matcher m = NUMERIC_ENTITY.matcher(name);
		while (m.find()) {
			boolean forbidden;
			try {
				forbidden = isForbidden(Integer.parseInt(m.group(1)));
			} catch (NumberFormatException ex) {
				forbidden = false;
			}
			m.appendReplacement(sb, forbidden ? "_" : m.group());
		}
		m.appendTail(sb);

		for (int i = 0; i < sb.length(); i++) {
			if (isForbidden(sb.charAt(i)))
				sb.setCharAt(i, '_');
		}
		int start = 0;
		int end = sb.length();
		while (start < end && sb.charAt(start) == ' ')
			start++;
		while (end > start && (sb.charAt(end - 1) == ' ' || sb.charAt(end - 1) == '.'))
			end--;
		return sb.substring(start, end);
	}

	private static boolean isForbidden(int c) {
		return c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0;
	}

	/*
	 * the mime type of a document, like the DisplayServlet determines it
	 */
	private static String getMimeType(VKCDocument doc) {
		String mimeType = doc.getDocumentType().getMimeType();
		if (mimeType == null || mimeType.equals("?")) {
			String docName = doc.getName();
			int dotIndex = docName.lastIndexOf('.');
			if (dotIndex >= 0 && dotIndex + 1 < docName.length())
				mimeType = "application/" + docName.substring(dotIndex + 1);
			else
				mimeType = "application/unknown";
		}
		return mimeType;
	}

	/*
	 * the active lock of a document, expired locks are removed
	 */
	private static DavLock getLock(Integer documentId) {
		if (documentId == null)
			return null;
		synchronized (locks) {
			DavLock lock = (DavLock) locks.get(documentId);
			if (lock != null && lock.expires < System.currentTimeMillis()) {
				locks.remove(documentId);
				lock = null;
			}
			return lock;
		}
	}

	/*
	 * true if the If header of the request names the lock token
	 */
	private static boolean hasToken(HttpServletRequest req, DavLock lock) {
		String ifHeader = req.getHeader("If");
		return ifHeader != null && ifHeader.indexOf(lock.token) >= 0;
	}

	/*
	 * the seconds of the Timeout header ("Second-n", "Infinite"), at most MAX_LOCK_TIMEOUT
	 */
	private static int getTimeout(HttpServletRequest req) {
		String header = req.getHeader("Timeout");
		int i = header == null ? -1 : header.indexOf("Second-");
		if (i < 0)
			return MAX_LOCK_TIMEOUT;
		long seconds = 0;
		for (i += 7; i < header.length() && Character.isDigit(header.charAt(i)) && seconds <= MAX_LOCK_TIMEOUT; i++)
			seconds = seconds * 10 + (header.charAt(i) - '0');
		return seconds > 0 && seconds < MAX_LOCK_TIMEOUT ? (int) seconds : MAX_LOCK_TIMEOUT;
	}

	private static void appendFolder(StringBuffer xml, String href, String name, Date created, Date changed) {
		Date modified = changed != null ? changed : created;
		xml.append("<D:response><D:href>").append(escape(href)).append("</D:href><D:propstat><D:prop>\n");
		xml.append("<D:displayname>").append(escape(name)).append("</D:displayname>");
		xml.append("<D:resourcetype><D:collection/></D:resourcetype>\n");
		xml.append("<D:creationdate>").append(formatDate(created, "yyyy-MM-dd'T'HH:mm:ss'Z'")).append("</D:creationdate>");
		xml.append("<D:getlastmodified>").append(formatDate(modified, "EEE, dd MMM yyyy HH:mm:ss 'GMT'"));
		xml.append("</D:getlastmodified>\n<D:supportedlock/><D:lockdiscovery/>\n");
		xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
	}

	private static void appendDocument(StringBuffer xml, String href, String name, VKCDocument doc) {
		long size = doc.getDocSize() == null ? 0 : doc.getDocSize().longValue();
		xml.append("<D:response><D:href>").append(escape(href)).append("</D:href><D:propstat><D:prop>\n");
		xml.append("<D:displayname>").append(escape(name)).append("</D:displayname><D:resourcetype/>\n");
		xml.append("<D:getcontentlength>").append(size).append("</D:getcontentlength>");
		xml.append("<D:getcontenttype>").append(escape(getMimeType(doc))).append("</D:getcontenttype>");
		xml.append("<D:getetag>\"").append(doc.getDocumentId()).append("\"</D:getetag>\n");
		xml.append("<D:creationdate>").append(formatDate(doc.getPublished(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
		xml.append("</D:creationdate><D:getlastmodified>");
		xml.append(formatDate(doc.getPublished(), "EEE, dd MMM yyyy HH:mm:ss 'GMT'")).append("</D:getlastmodified>\n");
		xml.append("<D:supportedlock><D:lockentry><D:lockscope><D:exclusive/></D:lockscope>");
		xml.append("<D:locktype><D:write/></D:locktype></D:lockentry></D:supportedlock>\n<D:lockdiscovery>");
		DavLock lock = getLock(doc.getDocumentId());
		if (lock != null)
			appendActiveLock(xml, lock);
		xml.append("</D:lockdiscovery>\n");
		xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
	}

	private static void appendActiveLock(StringBuffer xml, DavLock lock) {
		xml.append("<D:activelock><D:locktype><D:write/></D:locktype><D:lockscope><D:exclusive/></D:lockscope>");
		xml.append("<D:depth>0</D:depth><D:owner>").append(escape(VKCStringUtils.decodeXmlEntities(lock.userName))).append("</D:owner>");
		xml.append("<D:timeout>Second-").append(lock.timeout).append("</D:timeout>");
		xml.append("<D:locktoken><D:href>").append(lock.token).append("</D:href></D:locktoken></D:activelock>");
	}

	private static String formatDate(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date != null ? date : new Date(0));
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"')
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static int sendXml(HttpServletResponse res, int status, StringBuffer xml) throws IOException {
		byte[] body = xml.toString().getBytes("UTF-8");
		res.setStatus(status);
		res.setContentType("text/xml; charset=utf-8");
		res.setContentLength(body.length);
		res.getOutputStream().write(body);
		return status;
	}

	private static int sendError(HttpServletResponse res, int status) throws IOException {
		res.sendError(status);
		return status;
	}

	/**
	 * A folder (category) or a file (document and its category).
	 */
	private static class Resource {
		VKCCategory category;
		VKCDocument document;

		Resource(VKCCategory category, VKCDocument document) {
			this.category = category;
			this.document = document;
		}
	}

	/**
	 * An exclusive write lock on a document.
	 */
	private static class DavLock {
		String token;
		Integer userId;
		String userName;
		int timeout;
		long expires;
	}
}
