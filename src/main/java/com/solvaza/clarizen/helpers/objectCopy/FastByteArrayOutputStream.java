package com.solvaza.clarizen.helpers.objectCopy;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Growable byte buffer that hands out its internal array instead of copying it. Bytes 0 to size-1
 * are valid; buf.length is only the capacity.
 */
public class FastByteArrayOutputStream extends OutputStream {
	protected byte[] 	buf = null;
    protected int    	size = 0;

    /**
     * Create a FastByteArrayOutputStream with the specified capacity.
     */
    public FastByteArrayOutputStream(int size) {
		this.size = 0;
		// The argument is the initial capacity, not a byte count. size stays 0 until the first
		// write.
		buf = new byte[size];	// allocate initial array
    }
    
    /**
     * Create a FastByteArrayOutputStream with default capacity.
     */
    public FastByteArrayOutputStream() {
		this(5120);
    }

    /**
     * Verifies buf.length is >= sz, grows the buffer if necessary.
     */
    private void verifyBufferSize(int sz) {
		if(sz > buf.length) {
	    	byte[] old = buf;
	    	// Capacity at least doubles, so repeated small writes copy the array rarely. Example:
	    	// 5120 plus one byte grows to 10240, while a single 20000-byte write grows straight to
	    	// 20000.
	    	buf = new byte[Math.max(sz, 2 * buf.length )];
	    	System.arraycopy(old, 0, buf, 0, old.length);
		}
    }

    /**
     * Returns size.
     */
    public int getSize() {
		return size;
    }
    
    /**
     * Returns the internal buffer.
     */
    public byte[] getByteArray() {
		// This is the live array and is usually longer than getSize(). A later write that grows
		// the buffer swaps in a new array, leaving this one stale.
		return buf;
    }

    /**
     * Writes the specified byte array to this stream.
     */
    @Override
    public final void write(byte[] b) {
		verifyBufferSize(size + b.length);
		System.arraycopy(b, 0, buf, size, b.length);
        size += b.length;
    }

    /**
     * Writes len bytes from the specified byte array starting at 
     * offset off to this stream.
     */
    @Override
    public final void write(byte[] b, int off, int len) {
		verifyBufferSize(size + len);
		System.arraycopy(b, off, buf, size, len);
		size += len;
    }
    
    /**
     * Writes the specified byte to this stream.
     */
    @Override
    public final void write(int b) {
		verifyBufferSize(size + 1);
		buf[size++] = (byte)b;
    }

    /**
     * Resets count.
     */
    public void reset() {
    	// Capacity and old bytes are kept; only the write position returns to 0.
    	size = 0;
    }

    /**
     * Returns an input stream over the bytes written so far. The internal
     * buffer is passed to FastByteArrayInputStream without copying.
     */
    public InputStream getInputStream() {
        // The stream shares buf. After reset(), new writes overwrite bytes the stream may still be
        // reading.
        return new FastByteArrayInputStream(buf, size);
    }
    
}
