package vkc.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 coding used for the password hashes, the licence file and for
 * values passed in URLs (see VKCStringUtils.base64Encode).
 * Encoded data is plain Base64 without line breaks.
 */
public final class VKCCoder {

	private VKCCoder() {}

	/**
	 * Encodes bytes as Base64.
	 *
	 * @param data the bytes to encode
	 * @return the ASCII bytes of the Base64 text, null for null
	 */
	public static final byte[] base64Encode(byte[] data) {
		if (data == null)
			return null;
		return Base64.encodeBase64(data);
	}

	/**
	 * Decodes a Base64 text. The decoded bytes are returned as an
	 * ISO-8859-1 string, one char per byte, the counterpart of
	 * VKCStringUtils.base64Encode. A '+' that arrived URL-escaped
	 * ("%2B") or turned into a blank by URL decoding is restored.
	 *
	 * @param value the Base64 text
	 * @return the decoded string, null for null
	 */
	public static final String base64Decode(String value) {
		if (value == null)
			return null;
		value = StringUtils.replaceToken(value, "%2B", "+");
		value = StringUtils.replaceToken(value, "%2b", "+");
		value = value.replace(' ', '+');
		byte[] bytes = Base64.decodeBase64(value.getBytes());
		try {
			return new String(bytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
