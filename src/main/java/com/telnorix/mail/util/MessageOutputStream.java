package com.telnorix.mail.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A message output stream.
 * 
 */

public class MessageOutputStream extends FilterOutputStream {

	public static final int LF = 10;
	public static final int END = 46;

	int[] last = new int[2];

	/*
	 * Create a new output stream to wrap the specified output stream.
	 */
	public MessageOutputStream(OutputStream os) {
		super(os);
		// Starting as if after a line break lets a lone dot on the first line be doubled too.
		last[0] = last[1] = LF;
	}

	/*
	 * Write a single byte to the underlying output stream.
	 */
	public void write(int b) throws IOException {
		// a line holding only a dot gets the dot doubled
		if (last[0] == LF && last[1] == END && b == LF) {
			out.write(END);
		}
		out.write(b);
		last[0] = last[1];
		last[1] = b;
	}

	/*
	 * Write the bytes in the passed byte array to the underlying stream,
	 * doubling the dot of every line that holds only a dot.
	 */
	public void write(byte[] buf, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			byte b = buf[off + i];
			// a line holding only a dot gets the dot doubled
			if (last[0] == LF && last[1] == END && b == LF) {
				// The buffer is copied with one extra slot for the inserted dot; i and len then
				// skip past it.
				byte[] b2 = new byte[buf.length + 1];
				System.arraycopy(buf, off, b2, off, i);
				b2[off + i] = END;
				System.arraycopy(buf, off + i, b2, off + i + 1, len - i);
				buf = b2;
				i++;
				len++;
			}
			last[0] = last[1];
			last[1] = b;
		}
		out.write(buf, off, len);
	}
}
