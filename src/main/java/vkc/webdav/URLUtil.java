package vkc.webdav;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * URL helpers of the WebDAV access: percent encoding of path segments and
 * of download file names, decoding of request paths.
 */
public class URLUtil {

	/** characters kept as they are in a path segment */
	private static final String SEGMENT_SAFE = "-_.~!*'()";

	/** characters kept as they are in the quoted file name of a Content-Disposition header */
	private static final String FILENAME_SAFE = " -_.~!*'()[]{}$&+,=@#";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private URLUtil() {
	}

	/**
	 * Encodes a string as one path segment of a URL. Letters, digits and
	 * -_.~!*'() stay, every other byte of the string in the given encoding
	 * is written as %XX. Unlike java.net.URLEncoder a blank becomes %20
	 * (a '+' in a path is a plus) and '/' becomes %2F.
	 *
	 * @param s the segment
	 * @param encoding the charset of the bytes, e.g. "UTF-8"
	 * @return the encoded segment
	 */
	public static String URLEncode(String s, String encoding) {
		try {
			return encode(s, encoding, SEGMENT_SAFE);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding " + encoding);
		}
	}

	/**
	 * Encodes a file name for the quoted filename parameter of a
	 * Content-Disposition header: ASCII letters, digits, blanks and harmless
	 * punctuation stay, other characters (also '"', '\' and '%') become
	 * %XX escapes of their UTF-8 bytes, which browsers decode again.
	 *
	 * @param filename the file name
	 * @return the encoded file name
	 */
	public static String contentDispositionEncode(String filename) {
		try {
			return encode(filename, "UTF-8", FILENAME_SAFE);
		} catch (UnsupportedEncodingException e) {
			return filename;
		}
	}

	/**
	 * Decodes the %XX escapes of a URL path or segment. The bytes are read
	 * as UTF-8 if they are valid UTF-8, else as ISO-8859-1 (the encoding
	 * VKCCategory.getWebDAVPath uses). A '+' stays a '+'.
	 *
	 * @param s the encoded string
	 * @return the decoded string
	 */
	public static String URLDecode(String s) {
		if (s == null)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c < 256) {
				bytes.write(c);
			} else {
				try {
					byte[] b = String.valueOf(c).getBytes("UTF-8");
					bytes.write(b, 0, b.length);
				} catch (UnsupportedEncodingException e) {
					bytes.write('?');
				}
			}
		}
		return decodeBytes(bytes.toByteArray());
	}

	/**
	 * Returns the bytes as UTF-8 text if they are valid UTF-8, else as
	 * ISO-8859-1 text.
	 */
	static String decodeBytes(byte[] b) {
		try {
			return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			try {
				return new String(b, "ISO-8859-1");
			} catch (UnsupportedEncodingException ex) {
				return new String(b);
			}
		}
	}

	/*
	 * percent encodes all bytes except ASCII letters, digits and the safe characters
	 */
	private static String encode(String s, String encoding, String safe) throws UnsupportedEncodingException {
		if (s == null)
			return null;
		byte[] b = s.getBytes(encoding);
		StringBuffer sb = new StringBuffer(b.length + 16);
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| (c < 128 && safe.indexOf(c) >= 0)) {
				sb.append((char) c);
			} else {
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
			}
		}
		return sb.toString();
	}

	/*
	 * the value of a hex digit, -1 for other characters
	 */
	private static int hex(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		return -1;
	}
}
