/*
 * Decodes a uuencoded stream in its constructor: it skips to the "begin" line and keeps the name
 * after it, then decodes data lines until a zero-length line or end of input. The decoded bytes go
 * to the given stream, or into an internal buffer when none is given. getData returns those bytes
 * only when the output was a ByteArrayOutputStream.
 */
package com.telnorix.mail.icep.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteUuDecoder extends UUDecoder {
	public ByteUuDecoder(String bstr) throws Exception {
		this(new ByteArrayInputStream(bstr.getBytes()), null, bstr.length(),
				true, true);
	}

	public ByteUuDecoder(InputStream in, OutputStream fout, int limit,
			boolean ichar, boolean ochar) throws Exception {
		if (ichar) {
			this.decodeBufferPrefix(in);
		}

		OutputStream S = fout;
		if (S == null) {
			S = new ByteArrayOutputStream(limit);
		}
		int bt;
		for (;;) {
			// A negative count from the line prefix ends decoding; otherwise bt is the number of
			// decoded bytes on the line.
			if ((bt = super.decodeLinePrefix(in, null)) < 0) {
				break;
			}
			for (int i = 0; i < bt; i += 3) {
				// Bytes are decoded in groups of three with a shorter final group; bt = 7 gives
				// groups of 3, 3 and 1.
				int sz = ((bt - i) >= 3) ? 3 : (bt % 3);
				super.decodeAtom(in, S, sz);
			}

			// Consumes the line end, taking both characters of a CRLF pair.
			if (in.read() == '\r') {
				in.read();
			}
			if (bt == 0) {
				break;
			}
		}
		if (ochar) {
			super.decodeBufferSuffix(in, null);
		}
		if (S instanceof ByteArrayOutputStream) {
			// A caller-supplied ByteArrayOutputStream also lands here, so its contents end up in
			// data and it is closed.
			data = ((ByteArrayOutputStream) S).toByteArray();
			S.close();
		} else {
			data = null;
		}
		if (in instanceof ByteArrayInputStream) {
			in.close();
		}
	}

	protected void decodeBufferPrefix(InputStream in) throws Exception {
		StringBuffer L = new StringBuffer();
		boolean done = false;
		while (!done) {
			int bt;
			for (;;) {
				// A zero byte also ends the current line, but only -1 ends the whole search.
				if (((bt = in.read()) <= 0) || (bt == '\n')) {
					break;
				}
				L.append((char) bt);
			}
			if (bt == -1) {
				done = true;
			}

			// "begin " plus a three-digit mode and a space make up ten characters, so "begin 644
			// a.txt" gives the name "a.txt".
			if (L.toString().startsWith("begin ") && L.toString().length() > 10) {
				bufferName = L.toString().substring(10);
				if (bufferName.endsWith("\r")) {
					bufferName = bufferName.substring(0, bufferName.length() - 1);
				}
				return;
			}
			L = new StringBuffer();
			continue;
		}
		if (done) {
			// Reaching end of input without a begin line is an unchecked error.
			throw new RuntimeException("No Begin Line");
		}
	}

	public String getBufferName() {
		return bufferName;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Decodes the file named by the first argument into the file named by the second.
	 */
	public static void main(String args[]) throws Exception {
		InputStream in = new FileInputStream(args[0]);
		OutputStream fout = new FileOutputStream(args[1]);

		new ByteUuDecoder(in, fout, 8192, true, true);

		in.close();
		fout.close();

	}

	byte[] data;
}
