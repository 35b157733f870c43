/*
 * Each test points ConfigManager at its own temporary settings folder through a system property,
 * so a second ConfigManager built in the same test reads back what the first one saved. After each
 * test the proxy system properties are cleared, because applying the firewall settings changes
 * JVM-wide state that would otherwise carry over into later tests. The tests cover saving settings
 * and reading them back, the salted hash kept for the lock password, the proxy and SOCKS modes,
 * formatting a message that depends on a count, and a scan of the sources for bundle keys with no
 * text.
 */
package com.telnorix.domain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings kept across a restart in the settings folder, the firewall page's settings applied to
 * the JVM, and the strings bundle.
 */
public class ConfigManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useTemporarySettingsFolder() {
        // The property is set before any ConfigManager is built, and TemporaryFolder gives a fresh
        // root to each test, so no settings left by an earlier test can show up in a restarted
        // instance.
        System.setProperty(ConfigManager.CONFIG_DIR_PROPERTY, tmp.getRoot().getPath());
    }

    @After
    public void clearProxy() {
        // setFirewallProxy writes these properties for the whole JVM, so clearing them lets the
        // assertNull check at the start of the firewall test hold whatever order the tests run in.
        for (String name : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "http.proxyUser", "http.proxyPassword", "socksProxyHost",
                "socksProxyPort" }) {
            System.clearProperty(name);
        }
    }

    @Test
    public void settingsAreReadBackAfterARestart() throws Exception {
        ConfigManager config = new ConfigManager();
        config.setSearchEngine("Google", true);
        config.setIntervalBetweenSearches(700);
        config.setPasswordProtect(true);
        config.setAppPassword("secret");
        File older = tmp.newFile("a.xml");
        File newer = tmp.newFile("b.xml");
        // older, then newer, then older again, and the list read back is [older, newer]: a file
        // chosen again is not added twice and moves to the front, so the list runs [a] to [b, a]
        // to [a, b].
        config.setLastDomainFileName(older);
        config.setLastDomainFileName(newer);
        config.setLastDomainFileName(older);
        config.saveProperties();

        // A new instance reads only what saveProperties wrote to the folder, so this checks the
        // save itself and not values held in memory.
        ConfigManager restarted = new ConfigManager();
        assertTrue(restarted.isSearchEngine("Google"));
        assertFalse(restarted.isSearchEngine("Lycos"));
        assertEquals(700, restarted.getIntervalBetweenSearches());
        assertTrue(restarted.isPasswordProtect());
        assertTrue(ConfigManager.isAppPassword(restarted.getEndomainingPassword(), "secret"));
        File[] last = restarted.getLastDomainFileNames();
        assertEquals(2, last.length);
        assertEquals(older.getAbsolutePath(), last[0].getPath());
        assertEquals(newer.getAbsolutePath(), last[1].getPath());
    }

    /** The settings keep no form of the lock password that decodes back to it. */
    @Test
    public void lockPasswordIsKeptOnlyAsASaltedHash() throws Exception {
        ConfigManager config = new ConfigManager();
        config.setPasswordProtect(true);
        config.setAppPassword("tulip42");
        String stored = config.getEndomainingPassword();
        // The stored value is split on colons and each part is Base64-decoded, and no part may
        // hold the plain password.
        for (String part : stored.split(":")) {
            assertFalse(new String(Base64.getDecoder().decode(part)).contains("tulip42"));
        }
        assertTrue(ConfigManager.isAppPassword(stored, "tulip42"));
        assertFalse(ConfigManager.isAppPassword(stored, "tulip43"));
        // Setting the same password again must give a different stored string, so each call draws
        // a new salt, and isAppPassword checks the value against that salt.
        config.setAppPassword("tulip42");
        assertFalse(stored.equals(config.getEndomainingPassword()));
    }

    @Test
    public void firewallSettingsApplyToTheJvm() throws Exception {
        ConfigManager config = new ConfigManager();
        config.setProxyHost("127.0.0.1");
        config.setProxyPort(3128);
        config.setProxyUser("ann");
        config.setProxyPass("pw");
        // The setters alone leave the JVM untouched, and only setFirewallProxy applies the values.
        assertNull(System.getProperty("http.proxyHost"));
        config.setFirewallProxy("proxy");
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        assertEquals("ann", System.getProperty("http.proxyUser"));
        assertEquals("pw", System.getProperty("http.proxyPassword"));

        config.setFirewallHost("127.0.0.2");
        // Changing to firewall mode removes the HTTP proxy host and sets the SOCKS host; the port
        // is 1080 although no port was set, so the code supplies it.
        config.setFirewallProxy("firewall");
        assertNull(System.getProperty("http.proxyHost"));
        assertEquals("127.0.0.2", System.getProperty("socksProxyHost"));
        assertEquals("1080", System.getProperty("socksProxyPort"));
        // Saved while the temporary folder exists, so the exit hook has nothing left to write.
        config.saveProperties();
    }

    @Test
    public void messageIsFormattedWithItsArguments() {
        ConfigManager config = new ConfigManager();
        // One key gives a different sentence for 3 and for 1, so the pattern in the bundle chooses
        // its wording by the number passed in.
        assertEquals("3 jobs are still running. Exit anyway?",
                config.messageFormatWithKey("plexdomain.gui.exitWhileJobsRunning",
                        new Object[] { Integer.valueOf(3) }));
        assertEquals("One job is still running. Exit anyway?",
                config.messageFormatWithKey("plexdomain.gui.exitWhileJobsRunning",
                        new Object[] { Integer.valueOf(1) }));
    }

    /** Every plexdomain.gui.* literal in the sources has a text, so no label is missing. */
    @Test
    public void everyKeyTheSourcesUseIsInTheBundle() throws Exception {
        ConfigManager config = new ConfigManager();
        // Only whole quoted literals are matched, so a key built by joining strings is not
        // checked.
        Pattern key = Pattern.compile("\"(plexdomain\\.gui\\.[A-Za-z0-9_.]+)\"");
        List<String> missing = new ArrayList<String>();
        // The path is relative to the working directory, so this test finds the sources only when
        // it runs from the project root.
        for (String root : new String[] { "src/main/java" }) {
            try (Stream<Path> files = Files.walk(Path.of(root))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                    Matcher m = key.matcher(Files.readString(f));
                    while (m.find()) {
                        // DomainToolbar's CURSOR_KEY is a Swing client property name, not a text.
                        if (!m.group(1).equals("plexdomain.gui.cursorKey")) {
                            try {
                                // A key with no text makes getString throw; the key is recorded
                                // and the scan goes on, so one run reports every key that is
                                // missing.
                                config.getString(m.group(1));
                            } catch (RuntimeException e) {
                                missing.add(f + ": " + m.group(1));
                            }
                        }
                    }
                }
            }
        }
        assertEquals(new ArrayList<String>(), missing);
    }
}
