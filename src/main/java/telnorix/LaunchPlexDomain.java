/*
 * Installs a pending update of the main jar in the launcher's directory, then starts an
 * application through Launcher.main. A non-empty .new file replaces the current jar, and the
 * current jar is kept as .old. If launching then throws, the current jar is moved to .bad, .old is
 * restored, and the launch is repeated with shorter class paths. Both calls pass Launcher.main the
 * same layout: the root component's class path and name, then one group of class path, parent
 * name, main class and a single argument.
 */
package telnorix;

import java.io.File;
import java.net.URISyntaxException;

public class LaunchPlexDomain {
    /**
     * Falls back to ':' if path.separator is unset. The lists below are written with ';' and
     * converted with this separator, so that Launcher, which splits on path.separator, sees one
     * entry per jar.
     */
    static char PATH_SEP = System.getProperty("path.separator", ":").charAt(0);

    public static void main(String[] args) throws URISyntaxException {
        final String jarName = "plexdomain.jar";
        // The jar directory is the parent of wherever telnorix.Launcher was loaded from, so
        // every jar path below is relative to that location.
        File parentFile = new File(
                Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile();
        File old = new File(parentFile, jarName + ".old");
        File original = new File(parentFile, jarName);
        File updated = new File(parentFile, jarName + ".new");
        File bad = new File(parentFile, jarName + ".bad");

        // An empty update file is deleted without touching the current jar, and because of the
        // else-if no upgrade happens in that case.
        if (updated.exists() && updated.length() == 0) {
            updated.delete();  // remove empty update file
        } else if (updated.exists()) {
            // Only one backup is kept: any earlier .old is removed before the current jar is
            // renamed to take its place.
            if (old.exists()) old.delete();
            original.renameTo(old);
            boolean ok = updated.renameTo(original);
            try {
                // If the first rename fails, it is retried up to 10 times, 5 seconds apart (at
                // most about 50 seconds), deleting the current file before each try. The loop also
                // stops when the update and current files have equal length.
                if (!ok) {
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.currentThread().sleep(5000);
                        } catch (InterruptedException e) {
                        }
                        if (original.exists()) {
                            original.delete();
                        }
                        if (updated.renameTo(original) || updated.length() == original.length()) {
                            System.out.println("Renamed " + updated + " to " + original);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Printed after the steps above whether or not a rename succeeded.
            System.out.println("Upgraded " + original);
        }
        try {
            // The second class path is the first one plus the main jar, and both hold absolute
            // paths under the jar directory.
            Launcher.main(new String[]{
                    "deplibs",
                    ("" + parentFile.getAbsolutePath() + "/mail.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jfreechart.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jcommon.jar;" +
                    "" + parentFile.getAbsolutePath() + "/mailapi.jar;" +

                    "" + parentFile.getAbsolutePath() + "/US_export_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/activation.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jcert.jar;" +
                    "" + parentFile.getAbsolutePath() + "/bcprov.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jlfgr-1_0.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jnlp.jar;" +
                    "" + parentFile.getAbsolutePath() + "/l_jsse.jar;" +
                    "" + parentFile.getAbsolutePath() + "/local_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/oro_re.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xalan.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xerces.jar").replace(';', PATH_SEP),
                    ("" + parentFile.getAbsolutePath() + "/jfreechart.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jcommon.jar;" +
                    "" + parentFile.getAbsolutePath() + "/mail.jar;" +
                    "" + parentFile.getAbsolutePath() + "/mailapi.jar;" +
                    "" + parentFile.getAbsolutePath() + "/plexdomain.jar;" +
                    "" + parentFile.getAbsolutePath() + "/US_export_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/activation.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jcert.jar;" +
                    "" + parentFile.getAbsolutePath() + "/bcprov.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jlfgr-1_0.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jnlp.jar;" +
                    "" + parentFile.getAbsolutePath() + "/l_jsse.jar;" +
                    "" + parentFile.getAbsolutePath() + "/local_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/oro_re.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xalan.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xerces.jar").replace(';', PATH_SEP),
                    "deplibs",
                    "com.telnorix.domain.DomainMain",
                    "go"
            });
        } catch (Throwable t) {
            // Runs when Launcher.main throws on this thread. An Exception inside the launched main
            // is caught by Application and only printed, so it never reaches this block. Without a
            // .old backup nothing is restored, and only the relaunch happens.
            if (old.exists()) {
                if (bad.exists()) {
                    bad.delete();
                }
                // The failing jar is kept as .bad, replacing any earlier one, and the backup
                // becomes the current jar again.
                original.renameTo(bad);
                old.renameTo(original);
                System.out.println("Revereted to old " + original);
            }
            // Uses the same argument layout as above, but both class paths drop jfreechart.jar and
            // jcommon.jar. A throw from this second call is not caught and ends main.
            Launcher.main(new String[]{
                    "deplibs",
                    ("" + parentFile.getAbsolutePath() + "/mail.jar;" +
                    "" + parentFile.getAbsolutePath() + "/mailapi.jar;" +
                    "" + parentFile.getAbsolutePath() + "/US_export_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/activation.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jcert.jar;" +
                    "" + parentFile.getAbsolutePath() + "/bcprov.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jlfgr-1_0.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jnlp.jar;" +
                    "" + parentFile.getAbsolutePath() + "/l_jsse.jar;" +
                    "" + parentFile.getAbsolutePath() + "/local_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/oro_re.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xalan.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xerces.jar").replace(';', PATH_SEP),
                    ("" + parentFile.getAbsolutePath() + "/mail.jar;" +
                    "" + parentFile.getAbsolutePath() + "/mailapi.jar;" +
                    "" + parentFile.getAbsolutePath() + "/plexdomain.jar;" +
                    "" + parentFile.getAbsolutePath() + "/US_export_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/activation.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jcert.jar;" +
                    "" + parentFile.getAbsolutePath() + "/bcprov.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jlfgr-1_0.jar;" +
                    "" + parentFile.getAbsolutePath() + "/jnlp.jar;" +
                    "" + parentFile.getAbsolutePath() + "/l_jsse.jar;" +
                    "" + parentFile.getAbsolutePath() + "/local_policy.jar;" +
                    "" + parentFile.getAbsolutePath() + "/oro_re.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xalan.jar;" +
                    "" + parentFile.getAbsolutePath() + "/xerces.jar").replace(';', PATH_SEP),
                    "deplibs",
                    "com.telnorix.domain.DomainMain",
                    "go"
            });
        }
    }
}
