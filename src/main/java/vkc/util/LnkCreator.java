package vkc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import vkc.webdav.URLUtil;

/**
 * Creates Windows shell links (.lnk files, format MS-SHLLINK) to documents
 * in the WebDAV folders of VKC. A shell link can't point at an http URL, so
 * the target is the UNC path under which the Windows WebDAV redirector
 * reaches the URL (\\host@SSL@port\path); the document then opens through
 * WebDAV and saving it stores a new version. The URL itself is the comment
 * of the link.
 */
public class LnkCreator {

	/** the CLSID of shell links, 00021401-0000-0000-C000-000000000046 */
	private static final byte[] LINK_CLSID = { 0x01, 0x14, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
		(byte) 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46 };

	private static final int HAS_LINK_INFO = 0x02;
	private static final int HAS_NAME = 0x04;
	private static final int IS_UNICODE = 0x80;
	private static final int HAS_EXP_STRING = 0x200;

	private static final int FILE_ATTRIBUTE_NORMAL = 0x80;
	private static final int SW_SHOWNORMAL = 1;

	/** the size of the path fields in an EnvironmentVariableDataBlock */
	private static final int MAX_PATH = 260;

	private LnkCreator() {
	}

	/**
	 * Returns a shell link to davBase/path[0]/.../path[n]/name.
	 *
	 * @param davBase the URL of the WebDAV root, e.g. http://host:8080/vkc/dav
	 * @param path the folder names below the root, not encoded
	 * @param name the file name of the document, not encoded
	 * @return the .lnk file, a VKCInputStream of known length
	 * @throws IOException if davBase is no URL
	 */
	public static InputStream getStream(String davBase, String[] path, String name) throws IOException {
		URL url = new URL(davBase);

		// the names of the path below the host
		ArrayList names = new ArrayList();
		StringTokenizer st = new StringTokenizer(url.getPath(), "/");
		while (st.hasMoreTokens())
			names.add(URLUtil.URLDecode(st.nextToken()));
		StringBuffer href = new StringBuffer(davBase);
		for (int i = 0; i < path.length; i++) {
			names.add(path[i]);
			href.append('/').append(URLUtil.URLEncode(path[i], "UTF-8"));
		}
		names.add(name);
		href.append('/').append(URLUtil.URLEncode(name, "UTF-8"));

		// \\host[@SSL][@port]\share and the rest of the path
		StringBuffer netName = new StringBuffer("\\\\").append(url.getHost());
		if ("https".equalsIgnoreCase(url.getProtocol()))
			netName.append("@SSL");
		if (url.getPort() != -1 && url.getPort() != url.getDefaultPort())
			netName.append('@').append(url.getPort());
		netName.append('\\').append(names.get(0));
		StringBuffer suffix = new StringBuffer();
		for (int i = 1; i < names.size(); i++) {
			if (i > 1)
				suffix.append('\\');
			suffix.append(names.get(i));
		}
		String target = netName + "\\" + suffix;

		ByteArrayOutputStream out = new ByteArrayOutputStream(2048);

		// ShellLinkHeader
		int flags = HAS_LINK_INFO | HAS_NAME | IS_UNICODE;
		if (target.length() < MAX_PATH)
			flags |= HAS_EXP_STRING;
		writeInt(out, 0x4C);
		out.write(LINK_CLSID);
		writeInt(out, flags);
		writeInt(out, FILE_ATTRIBUTE_NORMAL);
		out.write(new byte[24]); // creation, access and write time
		writeInt(out, 0); // file size
		writeInt(out, 0); // icon index
		writeInt(out, SW_SHOWNORMAL);
		out.write(new byte[12]); // hot key and reserved fields

		// LinkInfo with a CommonNetworkRelativeLink, ANSI and Unicode strings
		byte[] netAnsi = ansi(netName.toString());
		byte[] netUnicode = unicode(netName.toString());
		byte[] suffixAnsi = ansi(suffix.toString());
		byte[] suffixUnicode = unicode(suffix.toString());
		int networkLinkSize = 0x1C + netAnsi.length + netUnicode.length;
		int suffixOffset = 0x24 + networkLinkSize;
		writeInt(out, suffixOffset + suffixAnsi.length + suffixUnicode.length); // LinkInfoSize
		writeInt(out, 0x24); // LinkInfoHeaderSize
		writeInt(out, 0x02); // CommonNetworkRelativeLinkAndPathSuffix
		writeInt(out, 0); // VolumeIDOffset
		writeInt(out, 0); // LocalBasePathOffset
		writeInt(out, 0x24); // CommonNetworkRelativeLinkOffset
		writeInt(out, suffixOffset); // CommonPathSuffixOffset
		writeInt(out, 0); // LocalBasePathOffsetUnicode
		writeInt(out, suffixOffset + suffixAnsi.length); // CommonPathSuffixOffsetUnicode
		writeInt(out, networkLinkSize);
		writeInt(out, 0); // flags: no device, no provider type
		writeInt(out, 0x1C); // NetNameOffset
		writeInt(out, 0); // DeviceNameOffset
		writeInt(out, 0); // NetworkProviderType
		writeInt(out, 0x1C + netAnsi.length); // NetNameOffsetUnicode
		writeInt(out, 0); // DeviceNameOffsetUnicode
		out.write(netAnsi);
		out.write(netUnicode);
		out.write(suffixAnsi);
		out.write(suffixUnicode);

		// StringData NAME_STRING: the URL as comment
		byte[] comment = href.toString().getBytes("UTF-16LE");
		writeShort(out, comment.length / 2);
		out.write(comment);

		// EnvironmentVariableDataBlock with the whole target path
		if ((flags & HAS_EXP_STRING) != 0) {
			writeInt(out, 0x314);
			writeInt(out, 0xA0000001);
			byte[] field = new byte[MAX_PATH];
			byte[] b = ansi(target);
			System.arraycopy(b, 0, field, 0, b.length);
			out.write(field);
			field = new byte[2 * MAX_PATH];
			b = unicode(target);
			System.arraycopy(b, 0, field, 0, b.length);
			out.write(field);
		}
		writeInt(out, 0); // TerminalBlock

		byte[] lnk = out.toByteArray();
		return new VKCInputStream(new ByteArrayInputStream(lnk), lnk.length);
	}

	/*
	 * a NUL terminated string in the Windows ANSI code page
	 */
	private static byte[] ansi(String s) throws IOException {
		return (s + "\0").getBytes("Cp1252");
	}

	/*
	 * a NUL terminated UTF-16LE string
	 */
	private static byte[] unicode(String s) throws IOException {
		return (s + "\0").getBytes("UTF-16LE");
	}

	private static void writeInt(ByteArrayOutputStream out, int i) {
		out.write(i);
		out.write(i >> 8);
		out.write(i >> 16);
		out.write(i >> 24);
	}

	private static void writeShort(ByteArrayOutputStream out, int i) {
		out.write(i);
		out.write(i >> 8);
	}
}
