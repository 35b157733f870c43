package com.telnorix.mail.icep.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes uuencoded data line by line. Each line starts with one character giving the number of
 * bytes it holds, followed by groups of four characters (atoms) that each carry three bytes as
 * four 6-bit values offset by a space. The data ends with a zero-length line and an "end" line.
 */
public class UUDecoder {
	/**
	 * The file name of the "begin" line, set by subclasses that read it.
	 */
	protected String bufferName;

	/**
	 * Reads the length character of a line and returns the number of bytes the line holds, or -1
	 * at the end of the input. The line end is left to the caller.
	 */
	protected int decodeLinePrefix(InputStream in, OutputStream out)
			throws IOException {
		int c = in.read();
		if (c == -1) {
			return -1;
		}
		// Subtracting the space and keeping six bits also maps '`' to zero, so both a space and
		// '`' mark an empty line.
		return (c - ' ') & 0x3f;
	}

	/**
	 * Reads one atom of four characters and writes its first rem bytes (1 to 3).
	 */
	protected void decodeAtom(InputStream in, OutputStream out, int rem)
			throws IOException {
		int[] v = new int[4];
		for (int i = 0; i < 4; i++) {
			int c = in.read();
			if (c == -1) {
				// A line cut off inside an atom is an error. It never gives a short write.
				throw new CEStreamExhausted();
			}
			v[i] = (c - ' ') & 0x3f;
		}
		// Each byte joins bits of two neighbouring values, and each result fits in eight bits.
		// Example: v = 16, 36, 18, 5 gives 66, 68 and 133.
		out.write((v[0] << 2) | (v[1] >> 4));
		if (rem > 1) {
			out.write(((v[1] & 0xf) << 4) | (v[2] >> 2));
		}
		if (rem > 2) {
			out.write(((v[2] & 0x3) << 6) | v[3]);
		}
	}

	/**
	 * Reads the closing "end" line.
	 */
	protected void decodeBufferSuffix(InputStream in, OutputStream out)
			throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		// Stops at the newline or at end of input, so an "end" line with no final newline is still
		// accepted.
		while ((c = in.read()) != -1 && c != '\n') {
			line.append((char) c);
		}
		if (!line.toString().trim().equals("end")) {
			throw new CEFormatException("Missing end line: " + line);
		}
	}
}
