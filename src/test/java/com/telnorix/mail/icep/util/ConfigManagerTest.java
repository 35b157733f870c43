/*
 * Drives ConfigManager's command-line entry point and captures what it prints, to check that a
 * value encrypted under the "pbe" scheme decrypts only with the same password. The scheme is set
 * on the shared application config and restored in finally, so later tests see the earlier
 * setting.
 */
package com.telnorix.mail.icep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.telnorix.mail.MailLibrarySetup;
import com.telnorix.mail.icep.ApplicationModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigManagerTest {
    @BeforeClass
    public static void setUp() throws Exception {
        MailLibrarySetup.init();
    }

    /** The config value tool's output for the arguments. */
    private static String tool(String... args) throws Exception {
        // System.out is swapped for a buffer and restored in finally even if main throws. trim
        // drops the line ending of the printed value.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ConfigManager.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString().trim();
    }

    @Test
    public void decryptsWhatItEncryptedWithTheSamePasswordOnly() throws Exception {
        ConfigManager config = ApplicationModel.getConfig();
        String scheme = config.getEncryptionScheme();
        config.setEncryptionScheme("pbe");
        try {
            String encrypted = tool("E", "smtp secret", "pw1");
            assertNotEquals("smtp secret", encrypted);
            assertNotEquals(encrypted, tool("E", "smtp secret", "pw1")); // a new salt each time
            assertEquals("smtp secret", tool("D", encrypted, "pw1"));
            // This only checks that the output differs from the plaintext, not how a wrong
            // password is reported.
            assertNotEquals("smtp secret", tool("D", encrypted, "pw2"));
        } finally {
            config.setEncryptionScheme(scheme);
        }
    }
}
