package com.telnorix.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption of small data such as stored passwords (PBE with a PBKDF2-HMAC-SHA256
 * key and AES-256). Each encryption takes a new random salt and IV, which lead its result. The
 * same password and iteration count decrypt what encrypt produced.
 */
public class CryptoUtil {
    protected static final String ALGORITHM = "PBEWithHmacSHA256AndAES_256";

    /** Iterations of the key derivation for stored passwords. */
    public static final int ITERATIONS = 65536;

    protected static final int SALT_LENGTH = 16;

    protected static final int IV_LENGTH = 16;

    private CryptoUtil() {
    }

    public static byte[] encrypt(byte[] data, String password, int iterations)
            throws GeneralSecurityException {
        byte[] head = new byte[SALT_LENGTH + IV_LENGTH];
        new SecureRandom().nextBytes(head);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, iterations, head).doFinal(data);
        byte[] out = new byte[head.length + encrypted.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(encrypted, 0, out, head.length, encrypted.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, String password, int iterations)
            throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, password, iterations, data).doFinal(data,
                SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
    }

    /** head holds the salt, then the IV. */
    protected static Cipher cipher(int mode, String password, int iterations, byte[] head)
            throws GeneralSecurityException {
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(head, 0, salt, 0, SALT_LENGTH);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(
                new PBEKeySpec(password.toCharArray())), new PBEParameterSpec(salt,
                iterations, new IvParameterSpec(head, SALT_LENGTH, IV_LENGTH)));
        return cipher;
    }
}
