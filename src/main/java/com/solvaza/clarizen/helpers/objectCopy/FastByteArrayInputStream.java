package com.solvaza.clarizen.helpers.objectCopy;

import java.io.InputStream;

/**
 * Unsynchronized input stream over bytes 0 to count-1 of a shared array, the read half of
 * FastByteArrayOutputStream. The array is not copied.
 */
public class FastByteArrayInputStream extends InputStream {
	protected byte[] buf = null;
	protected int count = 0;
	protected int pos = 0;

	public FastByteArrayInputStream(byte[] buf, int count) {
		this.buf = buf;
		this.count = count;
	}

	@Override
	public final int available() {
		return count - pos;
	}

	@Override
	public final int read() {
		return (pos < count) ? (buf[pos++] & 0xff) : -1;
	}

	@Override
	public final int read(byte[] b, int off, int len) {
		if (pos >= count)
			return -1;
		if ((pos + len) > count)
			len = (count - pos);
		System.arraycopy(buf, pos, b, off, len);
		pos += len;
		return len;
	}

	@Override
	public final long skip(long n) {
		if ((pos + n) > count)
			n = count - pos;
		if (n < 0)
			return 0;
		pos += n;
		return n;
	}
}
