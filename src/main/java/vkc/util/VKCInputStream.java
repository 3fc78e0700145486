package vkc.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream of known length. It reads at most <code>length</code>
 * bytes from the wrapped stream and then reports the end of the stream,
 * so several documents can be read one after another from one shared
 * (socket) stream. A negative length means the length is unknown; then
 * the wrapped stream is read up to its end.
 * <p>
 * Closing a VKCInputStream closes the wrapped stream. When wrapping a
 * shared stream that is read further afterwards, just read it to its end
 * and do not close it.
 */
public class VKCInputStream extends InputStream {

	private InputStream in = null;

	private long length = -1;

	private long remaining = -1;

	public VKCInputStream(InputStream in, long length) {
		this.in = in;
		this.length = length;
		this.remaining = length;
	}

	/**
	 * @return the number of bytes of this stream, negative if unknown
	 */
	public long getLength() {
		return length;
	}

	public int read() throws IOException {
		if (length >= 0 && remaining <= 0)
			return -1;
		int b = in.read();
		if (b != -1 && length >= 0)
			remaining--;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (length >= 0) {
			if (remaining <= 0)
				return -1;
			if (len > remaining)
				len = (int) remaining;
		}
		int n = in.read(b, off, len);
		if (n > 0 && length >= 0)
			remaining -= n;
		return n;
	}

	public long skip(long n) throws IOException {
		if (n <= 0)
			return 0;
		if (length >= 0 && n > remaining)
			n = remaining;
		long skipped = in.skip(n);
		if (skipped > 0 && length >= 0)
			remaining -= skipped;
		return skipped;
	}

	public int available() throws IOException {
		int available = in.available();
		if (length >= 0 && available > remaining)
			available = (int) remaining;
		return available;
	}

	public void close() throws IOException {
		in.close();
	}
}
