package com.telnorix.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of text fed to it piece by piece, given as hex.
 */
public class MD5 {
    private MessageDigest md;

    public MD5() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Adds the UTF-8 bytes of s to the digest.
     */
    public void Update(String s) {
        md.update(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the digest as 32 lower-case hex digits
     */
    public String asHex() {
        // digest() also resets the MessageDigest, so asHex ends one message and later Update calls
        // start a new one.
        byte[] digest = md.digest();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xf keeps a negative byte to one hex digit per half, two digits per
            // byte.
            buf.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return buf.toString();
    }
}
