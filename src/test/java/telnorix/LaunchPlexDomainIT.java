package telnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start as users run it: StartPlexdomain.jar of the built folder loads DomainMain from
 * plexdomain.jar, and the main window opens, inside the trial marked unregistered. It is a later
 * start: the settings hold the look and feel and theme that the first start saved.
 */
public class LaunchPlexDomainIT {
    @Test
    public void launcherStartsTheProgramFromTheBuiltFolder() throws Exception {
        File settings = Files.createTempDirectory("start").toFile();
        System.setProperty("plexdomain.config.dir", settings.getPath());
        Files.writeString(new File(settings, "plexdomain.properties").toPath(),
                "plexdomain.lnf=javax.swing.plaf.metal.MetalLookAndFeel\n"
                        + "plexdomain.theme=com.telnorix.domain.gui.DomainMenu$ViewMenu$ThemesMenu$DefaultThemeMenu\n");
        launch(new File(System.getProperty("start.dir")));

        Frame frame = null;
        for (int i = 0; i < 600 && (frame == null
                || !frame.getTitle().equals("PlexDomain 3.2.7 (Unregistered)")); i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (String.valueOf(f.getTitle()).startsWith("PlexDomain")) {
                    frame = f;
                }
            }
        }
        assertEquals("PlexDomain 3.2.7 (Unregistered)", frame.getTitle());
        Class desktop = ((javax.swing.JFrame) frame).getContentPane().getComponent(0).getClass();
        assertEquals("com.telnorix.domain.gui.DomainDesktop", desktop.getName());
        assertTrue(desktop.getProtectionDomain().getCodeSource().getLocation().getPath()
                .endsWith("/plexdomain.jar"));
    }

    /** Runs StartPlexdomain.jar of the folder as users do, seeing only the folder's jars. */
    static void launch(File folder) throws Exception {
        File start = new File(folder, "StartPlexdomain.jar");
        ClassLoader platform = ClassLoader.getPlatformClassLoader();
        final Method main = new URLClassLoader(new URL[] { start.toURI().toURL() }, platform)
                .loadClass("telnorix.LaunchPlexDomain").getMethod("main", String[].class);
        Thread launcher = new Thread(() -> {
            try {
                main.invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        launcher.setContextClassLoader(platform);
        launcher.setDaemon(true);
        launcher.start();
    }
}
