package com.telnorix.util;

/**
 * Conversions between numbers and big-endian bytes.
 */
public class ByteUtils {
    private ByteUtils() {
    }

    /**
     * The four bytes of the int, most significant first.
     */
    public static byte[] int2quad(int value) {
        // For example 0x01020304 gives {1, 2, 3, 4}.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
                (byte) (value >>> 8), (byte) value };
    }

    /**
     * The long whose bytes, most significant first, are the eight given bytes.
     */
    public static long octet2long(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The 0xffL mask keeps a negative byte from sign-extending; only bytes 0 to 7 are
            // read.
            value = (value << 8) | (bytes[i] & 0xffL);
        }
        return value;
    }
}
