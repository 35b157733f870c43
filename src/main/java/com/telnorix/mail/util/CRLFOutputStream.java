package com.telnorix.mail.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream filter for handling different conventions for representing
 * end of line. The canonical representation is CRLF. This class ensures that
 * all the end of lines in the output stream are represeted as CRLF.
 * 
 */

public class CRLFOutputStream extends FilterOutputStream {

	// should not write CR or LF to the underlying output stream,
	// except for the locally defined end of line sequence
	public static final byte[] CRLF = new byte[] { '\r', '\n' };
	public static final int LF = 10;
	public static final int CR = 13;

	// we keep track of the last character we wrote to the underlying stream
	// so that we can detect CRLF and write them as is
	protected int last = -1;

	/**
	 * Create a new output stream to wrap the specified output stream.
	 * 
	 * @param os
	 *            The output stream to be wrapped.
	 */
	public CRLFOutputStream(OutputStream os) {
		super(os);
	}

	/**
	 * Write a single byte to the underlying output stream. Must be determined
	 * if the single byte is part of a bare CR or LF in the stream.
	 * 
	 * @param b
	 *            the byte to be written to the underlying output stream.
	 */
	public void write(int b) throws IOException {
		// A CR is expanded to CRLF at once, so a following LF must be dropped; the last byte is
		// remembered to detect that case.
		if (b == CR) {
			out.write(CRLF);
		} else if (b == LF) {
			// An LF right after a CR was already covered by the CRLF written for that CR, so
			// nothing more is written.
			if (last != CR) {
				out.write(CRLF);
			}
		} else {
			out.write(b);
		}
		// record last character written in case of CRLF
		last = b;
	}

	/**
	 * Write the bytes in the passed byte buffer to the underlying stream. Must
	 * be determined if each bare LF in the buffer is part of a bare CR or LF in
	 * the stream.
	 * 
	 * @param b
	 *            the byte array to write
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Write the bytes in the passed byte array to the underlying stream. Must
	 * determined if each bare LF in the buffer is part of a bare CR or LF in
	 * the stream.
	 * 
	 * @param buf
	 *            the byte array to write
	 * @param off
	 *            the start offset of the byte array
	 * @param len
	 *            the number of bytes to write
	 */
	public void write(byte[] buf, int off, int len) throws IOException {
		int start = off;
		int end = off + len;

		// Runs between line breaks are copied in bulk; start marks the first byte not yet written.
		for (int i = off; i < end; i++) {
			// expand lines to CRLF
			switch (buf[i]) {
			case '\r': // Carriage Return
				// If next byte (if there is one) is NL, skip it.
				if (i + 1 < end && buf[i + 1] == '\n') {
					// A CRLF pair inside the buffer is passed through unchanged by leaving it in
					// the pending run.
					i++;
					break;
				}
				// Other then a CRLF, we write and add '\n';
				out.write(buf, start, i - start + 1);
				out.write('\n');
				start = i + 1;
				break;
			case '\n': // New Line
				// We write (adding a CR), then an LF, unless a CR ending the previous write
				// was already expanded to CRLF.
				out.write(buf, start, i - start);
				if (i != off || last != CR) {
					out.write(CRLF, 0, 2);
				}
				start = i + 1;
				break;
			default:
				break;
			}
		}

		// Whatever follows the last line break is flushed here; a buffer with no line breaks is
		// written in one call.
		if (end - start > 0) {
			out.write(buf, start, end - start);
		}
		// record last character written in case of CRLF
		if (len > 0) {
			last = buf[end - 1];
		}
	}

	/**
	 * Write a single locally defined end of line sequence to the underlying
	 * stream.
	 */
	public void writeln() throws IOException {
		out.write(CRLF);
	}

	// methods to avoid any end of line conversions

	/**
	 * Write a single byte (with no end of line conversion) to the underlying
	 * output stream.
	 * 
	 * @param b
	 *            the byte to be written to the underlying output stream.
	 */
	public void d_write(int b) throws IOException {
		// Bypasses conversion, so a CR or LF written here reaches the stream as is.
		out.write(b);
	}

	public void d_write(byte[] b) throws IOException {
		d_write(b, 0, b.length);
	}

	public void d_write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
