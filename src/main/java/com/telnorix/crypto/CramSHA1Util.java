package com.telnorix.crypto;

import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Helpers for the CRAM-SHA1 scheme: the keyed SHA-1 (HMAC) of a challenge,
 * and the crypto provider the program registers for its digests and keys.
 */
public class CramSHA1Util {
    /**
     * The BouncyCastle provider: it has SHA-1 as well as the RSA, DESede and
     * RC2 key generators the program asks it for.
     */
    public static final Provider CRYPTO_PROVIDER = new BouncyCastleProvider();

    /**
     * @return the HMAC-SHA1 of challenge keyed by key
     */
    public static byte[] createHMac(byte[] key, byte[] challenge)
            throws Exception {
        // No provider is named, so the first registered provider offering HmacSHA1 is used.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(challenge);
    }

    /**
     * @return the bytes as lower-case hex digits
     */
    public static String toString(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xf drops the sign bits that >> brings in for negative bytes, e.g. (byte) 0xAB
            // gives "a" then "b".
            buf.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return buf.toString();
    }
}
