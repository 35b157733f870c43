package com.telnorix.tools.mime;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 (RFC 4648) encoding on a single line; java.util.Base64 does the work.
 */
public class Base64Helper {
    private Base64Helper() {
    }

    /**
     * The Base64 text of len bytes from off, as ASCII bytes.
     */
    public static byte[] encode(byte[] data, int off, int len) {
        // Output has no line breaks and keeps the '=' padding, so 5 bytes give 8 characters (4 *
        // ceil(5 / 3)).
        return Base64.getEncoder().encode(Arrays.copyOfRange(data, off, off + len));
    }

    /**
     * The bytes of the Base64 text.
     *
     * @throws IllegalArgumentException
     *             if the text is not Base64
     */
    public static byte[] decode(char[] text) {
        // The basic decoder rejects line breaks and other whitespace, so wrapped text throws
        // IllegalArgumentException.
        return Base64.getDecoder().decode(new String(text));
    }
}
