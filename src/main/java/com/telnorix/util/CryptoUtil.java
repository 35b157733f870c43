package com.telnorix.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption of small data such as stored passwords (PBE with MD5 and DES). The
 * same password and iteration count decrypt what encrypt produced.
 */
public class CryptoUtil {
    protected static final String ALGORITHM = "PBEWithMD5AndDES";

    /**
     * Eight bytes, as PBE with MD5 and DES needs; changing them makes data encrypted earlier
     * undecryptable.
     */
    protected static final byte[] SALT = { (byte) 0x5a, (byte) 0x13,
            (byte) 0xc7, (byte) 0x2e, (byte) 0x91, (byte) 0x4b, (byte) 0xf0,
            (byte) 0x38 };

    private CryptoUtil() {
    }

    public static byte[] encrypt(byte[] data, String password, int iterations)
            throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, password, iterations).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String password, int iterations)
            throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, password, iterations).doFinal(data);
    }

    protected static Cipher cipher(int mode, String password, int iterations)
            throws GeneralSecurityException {
        // A new Cipher on every call, so encrypt and decrypt share no cipher state between
        // threads.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // A null password throws NullPointerException at toCharArray.
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(
                new PBEKeySpec(password.toCharArray())), new PBEParameterSpec(SALT,
                iterations));
        return cipher;
    }
}
