package telnorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A copy of the built start folder with an upgrade pending (plexdomain.jar.new beside a
 * plexdomain.jar that cannot start the program), started as users start it; then Tools > Upgrade
 * against the upgrade server of the web stand-in.
 */
public class UpgradeIT {
    static File folder;
    static Class desktop;

    @BeforeClass
    public static void start() throws Exception {
        // A new config folder, so the patch saved by the upgrade test lands outside the user's
        // settings.
        System.setProperty("plexdomain.config.dir", Files.createTempDirectory("upgrade").toString());
        folder = Files.createTempDirectory("start").toFile();
        // Works on a copy, so the upgrade and the launcher's moves leave the built folder
        // unchanged.
        for (File f : new File(System.getProperty("start.dir")).listFiles()) {
            Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
        }
        // The built jar becomes the pending upgrade.
        new File(folder, "plexdomain.jar").renameTo(new File(folder, "plexdomain.jar.new"));
        // The current jar holds only old.txt and no program classes, so DomainDesktop can be found
        // only if the launcher swapped the jars first. The entry also identifies it later as the
        // .old jar.
        try (ZipOutputStream old = new ZipOutputStream(
                new FileOutputStream(new File(folder, "plexdomain.jar")))) {
            old.putNextEntry(new ZipEntry("old.txt"));
        }
        LaunchPlexDomainIT.launch(folder);
        // Polls for up to 60 s (600 × 100 ms).
        for (int i = 0; i < 600 && desktop == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                // A frame with an empty content pane gives Object.class and so never matches.
                Class c = f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
                        ? ((JFrame) f).getContentPane().getComponent(0).getClass() : Object.class;
                // Only a desktop loaded from this copy counts, and not one from another launch in
                // the same JVM.
                if (c.getName().equals("com.telnorix.domain.gui.DomainDesktop")
                        && c.getProtectionDomain().getCodeSource().getLocation().getPath()
                                .startsWith(folder.getPath())) {
                    desktop = c;
                }
            }
        }
        assertNotNull(desktop);
    }

    /** The launcher put the pending jar in place, kept the one it replaced, and started the new. */
    @Test
    public void launcherStartsTheUpgradedJar() throws Exception {
        assertEquals(new File(folder, "plexdomain.jar").getPath(),
                desktop.getProtectionDomain().getCodeSource().getLocation().getPath());
        assertFalse(new File(folder, "plexdomain.jar.new").exists());
        try (ZipFile old = new ZipFile(new File(folder, "plexdomain.jar.old"))) {
            assertNotNull(old.getEntry("old.txt"));
        }
    }

    /**
     * Tools > Upgrade: the patch list offers a patch above the running one, the jar it names is
     * downloaded into the start folder (as plexdomain.jar.new) and takes the old one's place, and
     * the patch is kept as installed.
     */
    @Test
    public void upgradeInstallsTheOfferedJar() throws Exception {
        // Uses reflection through the program's own loader, because its classes come from
        // plexdomain.jar and not from the test classpath.
        Class upgrader = desktop.getClassLoader().loadClass("com.telnorix.domain.gui.Upgrader");
        Object u = upgrader.getMethod("getInstance").invoke(null);
        assertTrue((Boolean) upgrader.getMethod("upgradeAvailable").invoke(u));
        assertTrue((Boolean) upgrader.getMethod("upgrade").invoke(u));
        // The installed jar must be the built jar, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("target/plexdomain/plexdomain.jar").toPath()),
                Files.readAllBytes(new File(folder, "plexdomain.jar").toPath()));
        assertFalse(new File(folder, "plexdomain.jar.new").exists());
        Class config = desktop.getClassLoader().loadClass("com.telnorix.domain.util.ConfigManager");
        Object settings = config.getMethod("getInstance").invoke(null);
        // Must be the patch number the patch list offered.
        assertEquals(327, config.getMethod("getLastPatch").invoke(settings));
    }

    /** Tools > Upgrade whose download comes back empty leaves the installed jar as it was. */
    @Test
    public void emptyDownloadKeepsTheInstalledJar() throws Exception {
        File jar = new File(folder, "plexdomain.jar");
        // Read before the upgrade, so the check holds whichever test ran first.
        byte[] installed = Files.readAllBytes(jar.toPath());
        // A path relative to the project root, which the tests run from.
        Path offer = Path.of("stubs/web/data/upgrade.txt");
        byte[] kept = Files.readAllBytes(offer);
        try {
            // A row gives the major version, the patch number and the jar file. The jar is a new
            // empty temp file, so the download comes back with zero bytes.
            Files.writeString(offer, "3 | 327 | " + File.createTempFile("empty", ".jar") + "\n");
            Class upgrader = desktop.getClassLoader().loadClass("com.telnorix.domain.gui.Upgrader");
            upgrader.getMethod("upgrade").invoke(upgrader.getMethod("getInstance").invoke(null));
        } finally {
            // Puts the patch list back even when upgrade throws, so the other test still gets the
            // real offer.
            Files.write(offer, kept);
        }
        assertArrayEquals(installed, Files.readAllBytes(jar.toPath()));
    }
}
