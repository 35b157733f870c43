/*
 * Runs the launcher in a separate JVM from a temporary folder and checks what it does with
 * plexdomain.jar and plexdomain.jar.new there. launch copies the compiled telnorix classes into
 * the folder and runs telnorix.LaunchPlexDomain until it exits. Each test sets up the jar files
 * before the run and inspects them after it.
 */
package telnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's own rule: a pending plexdomain.jar.new replaces plexdomain.jar before the
 * program starts, the old jar kept as .old; an empty .new is dropped.
 */
public class LaunchPlexDomainTest {
    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so one test's files
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the launcher from a copy of its classes, so its folder is the temporary one. */
    private File launch() throws Exception {
        File dir = tmp.getRoot();
        // This is the class folder Launcher was loaded from; only its telnorix subfolder is
        // copied.
        Path from = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        Path to = new File(dir, "classes/telnorix").toPath();
        Files.createDirectories(to);
        try (var list = Files.list(from.resolve("telnorix"))) {
            for (Path p : (Iterable<Path>) list::iterator) {
                Files.copy(p, to.resolve(p.getFileName()));
            }
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File(dir, "classes").getPath(), "telnorix.LaunchPlexDomain")
                .redirectErrorStream(true).start();
        // Reading the merged output to its end keeps the child from blocking on a full pipe before
        // waitFor.
        p.getInputStream().readAllBytes();
        p.waitFor();
        return dir;
    }

    @Test
    public void pendingJarReplacesTheCurrentOne() throws Exception {
        File dir = tmp.getRoot();
        // The files hold short texts rather than jar data, and the checks compare these texts to
        // see which file ended up under which name.
        Files.writeString(new File(dir, "plexdomain.jar").toPath(), "old");
        Files.writeString(new File(dir, "plexdomain.jar.new").toPath(), "new");
        launch();
        assertEquals("new", Files.readString(new File(dir, "plexdomain.jar").toPath()));
        assertEquals("old", Files.readString(new File(dir, "plexdomain.jar.old").toPath()));
        assertFalse(new File(dir, "plexdomain.jar.new").exists());
    }

    @Test
    public void emptyPendingJarIsDropped() throws Exception {
        File dir = tmp.getRoot();
        Files.writeString(new File(dir, "plexdomain.jar").toPath(), "current");
        // createNewFile makes a zero-length file, which is the empty case.
        new File(dir, "plexdomain.jar.new").createNewFile();
        launch();
        assertEquals("current", Files.readString(new File(dir, "plexdomain.jar").toPath()));
        assertFalse(new File(dir, "plexdomain.jar.new").exists());
        assertFalse(new File(dir, "plexdomain.jar.old").exists());
    }
}
