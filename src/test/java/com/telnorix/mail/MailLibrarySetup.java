package com.telnorix.mail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Points the mail library at a fresh install folder and settings file in a temp folder, before
 * its settings are first read (they are read once per JVM), and keeps its output on the console.
 */
public class MailLibrarySetup {
    public static synchronized void init() throws Exception {
        // The install-dir property marks a setup already done. The settings are read once per JVM,
        // so only the first folder would count anyway.
        if (System.getProperty("mailicep.installDir") != null) {
            return;
        }
        File dir = Files.createTempDirectory("mailicep").toFile();
        new File(dir, "data").mkdir();
        File settings = new File(dir, "mailicep.properties");
        // Copies the settings from the test resources into the fresh folder.
        try (InputStream in = MailLibrarySetup.class.getResourceAsStream("/mailicep.properties")) {
            Files.copy(in, settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("mailicep.installDir", dir.getPath());
        System.setProperty("mailicep.configFile", settings.getPath());
        System.setProperty("mailicep.logRedirect", "false");
    }
}
