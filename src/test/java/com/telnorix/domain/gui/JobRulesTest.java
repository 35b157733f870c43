package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.util.BatchJobScheduler;
import com.telnorix.domain.util.ConfigManager;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the scheduled jobs rest on: when a recurring job runs next, a job that comes due
 * while another runs, how the monitor tells a name has become available, and which way the
 * report is mailed.
 */
public class JobRulesTest {
    @Before
    public void start() throws Exception {
        // Runs before every test, from the program state WizardTesting.program() sets up.
        WizardTesting.program();
    }

    /** A recurring job runs next at the earliest of its day-and-hour schedules. */
    @Test
    public void nextRunIsTheEarliestSchedule() throws Exception {
        BatchJob job = new BatchJob();
        job.setRecurrent(true);
        // The first field is the weekday, and -1 leaves it open. The fourth and fifth fields are
        // the hour and minute.
        job.setFrequency(new String[] { "6,-1,-1,15,0", "1,-1,-1,9,0" }); // Sat 15:00, Mon 9:00
        // The 12th is a Saturday, so at 14:00 the next run is 15:00 the same day.
        assertEquals(time(2026, 12, 12, 15), job.getStartDueDate(time(2026, 12, 12, 14)));
        // at 15:00 itself that run is taken: the next is Monday's
        assertEquals(time(2026, 12, 14, 9), job.getStartDueDate(time(2026, 12, 12, 15)));
        // From Monday 9:00 the next run is the following Saturday, ahead of the Monday a week on.
        assertEquals(time(2026, 12, 19, 15), job.getStartDueDate(time(2026, 12, 14, 9)));
    }

    /**
     * A job that comes due again while it runs is left to that run and counted once; another job
     * that comes due runs to its end beside it; Exit warns of the one still running; once done,
     * the recurring one is due at its next time.
     */
    @Test
    public void aJobDueWhileItRunsIsLeftToItsRun() throws Exception {
        // The hour after the current one, wrapping 23 to 0. Counted from the same time yesterday,
        // that hour has already passed, so the job is due at once.
        int hour = (new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        BatchJob a = monitorJob("rules-a", "calmriver.com");
        a.setRecurrent(true);
        a.setFrequency(new String[] { "-1,-1,-1," + hour + ",0" }); // every day at that hour
        // as the timer finds it: its time (yesterday's, here) has come
        long due = a.getStartDueDate(System.currentTimeMillis() - 86400000L);
        BatchJob b = monitorJob("rules-b", "calmlake.com");
        DomainManager aList = a.getDomainManager();
        // Everything inside this block happens while a's run is held waiting for its list.
        synchronized (aList) { // a's run waits here for its list until the checks are done
            BatchJobScheduler.scheduleBatchJob(a);
            waitUntil(() -> a.getLastOccurred() > 0);
            Thread.sleep(500); // a's run has begun
            // Scheduling a second time while a runs must not start another run.
            BatchJobScheduler.scheduleBatchJob(a);
            BatchJobScheduler.scheduleBatchJob(b);
            // The other job does not need a's list, so it runs to its end.
            waitUntil(() -> b.getLastOccurred() > 0 && !b.isRunning());
            assertTrue(a.isRunning());
            // Exit is queued, because the warning it opens would hold this thread.
            SwingUtilities.invokeLater(() -> menuItem(0, "Exit").doClick());
            final JOptionPane warning = (JOptionPane) WizardTesting.showing(
                    c -> c instanceof JOptionPane && String.valueOf(
                            ((JOptionPane) c).getMessage()).contains("still running"));
            // The message must name exactly one running job.
            assertEquals("One job is still running. Exit anyway?", warning.getMessage());
            edt(() -> {
                // Answering No keeps the program running, so the test can go on.
                warning.setValue(JOptionPane.NO_OPTION);
                return null;
            });
        }
        // Leaving the synchronized block released a's list, so its run can now end.
        waitUntil(() -> !a.isRunning());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(due);
        // One calendar day after the due time: adding a day keeps the hour of day across a
        // daylight-saving change, which adding 86400000 ms would not.
        next.add(Calendar.DAY_OF_MONTH, 1);
        // The next time must be exactly one day on, which shows the second schedule of a was
        // counted only once.
        assertEquals(next.getTimeInMillis(), a.getStartDueDate());
    }

    /**
     * A monitored name is asked again a day after its last check, and one that whois now gives
     * as available is found and no longer monitored; a name checked within the day is not asked.
     */
    @Test
    public void monitorFindsANameTheRegistryHasReleased() throws Exception {
        long now = System.currentTimeMillis();
        // Checked 25 hours ago, past the one-day wait. The next name was checked one hour ago,
        // within it.
        DomainEntry released = monitored("quietpond.com", now - 25 * 3600000L);
        DomainEntry recent = monitored("stillpond.com", now - 3600000L);
        // A name that whois still gives as registered stays monitored.
        DomainEntry taken = new DomainEntry("acmewidgets.com", DomainEntry.MONITOR, now);
        taken.setMonitor(true);
        ArrayList found = DomainManager.monitor(null, null,
                new ArrayList(Arrays.asList(released, recent, taken)));
        assertEquals(Arrays.asList(released), found);
        assertEquals(DomainEntry.AVAILABLE, released.getStatus());
        assertFalse(released.isMonitor());
        assertEquals(DomainEntry.MONITOR, recent.getStatus());
        assertEquals(DomainEntry.REGISTERED, taken.getStatus());
        assertTrue(taken.isMonitor());
    }

    /**
     * With an SMTP server in the preferences the report goes there, logged in with the user and
     * password, even to a domain without a mail exchanger; without one it goes to the
     * recipient's exchanger.
     */
    @Test
    public void reportGoesToTheSmtpServerOrTheExchanger() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // The catcher is given the same user and password as the preferences below.
        try (MailCatcher mail = new MailCatcher("ann", "s3cret")) {
            config.setSmtpServer("localhost");
            config.setSmtpUser("ann");
            config.setSmtpPassword("s3cret");
            config.setSmtpAuth(true);
            // Per the comment above, this recipient's domain has no mail exchanger, so only the
            // configured server can deliver the report.
            run(mailed(monitorJob("rules-server", "calmbay.com"), "ann@lostlinks.com"));
            assertEquals("ann@lostlinks.com", mail.await(1).getHeader("X-Rcpt-To")[0]);
        } finally {
            // Clears the server settings, so the exchanger case below and later tests do not use
            // them.
            config.setSmtpServer("");
            config.setSmtpAuth(false);
        }
        try (MailCatcher mail = new MailCatcher(null, null)) {
            run(mailed(monitorJob("rules-mail-exchanger", "calmsea.com"), "ann@bluefrog.net"));
            MimeMessage m = mail.await(1);
            assertEquals("ann@bluefrog.net", m.getHeader("X-Rcpt-To")[0]);
            // the list and its export attached, their names whole
            Multipart parts = (Multipart) m.getContent();
            // Part 0 is the report text. Part 1 is the list file named after the job, and part 2
            // is its export.
            assertEquals("rules-mail-exchanger.xml", parts.getBodyPart(1).getFileName());
            assertTrue(parts.getBodyPart(2).getFileName().endsWith(".csv"));
        }
    }

    /**
     * A job over the deleted lists (no keyword, any length) of a TLD whose lists hold no names
     * ends, having found none.
     */
    @Test
    public void deletedListJobEndsWhenTheListsHoldNoNames() throws Exception {
        // The shared data file is edited for this test and restored in the finally block.
        Path names = Path.of("stubs/web/data/domains.txt");
        String kept = Files.readString(names);
        try {
            // The (?m) makes ^ match at each line start, so every line of a deleted .org name is
            // dropped.
            Files.writeString(names, kept.replaceAll("(?m)^.*\\.org \\| deleted \\|.*\n", ""));
            BatchJob job = new BatchJob();
            job.setJobName("rules-deleted-org");
            job.setSendMail(false);
            job.getConfig().setDomainType(0); // deleted names
            job.getConfig().setTld(".org");
            job.getConfig().setMaxResults(100);
            run(job);
            assertEquals(0, job.getDomainManager().size());
        } finally {
            Files.writeString(names, kept);
        }
    }

    /** The item of the main window's menu (0 is Domain) with that text, as the menu opens. */
    static JMenuItem menuItem(int menu, String text) {
        JMenu m = ((JMenuBar) WizardTesting.find(DomainMain.getInstance().getFrame(),
                c -> c instanceof JMenuBar)).getMenu(menu);
        // Selecting and then deselecting the menu makes it build its items, as opening it does.
        m.setSelected(true);
        m.setSelected(false);
        for (Component c : m.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        // Fails with the text of the item that was not found.
        throw new AssertionError(text);
    }

    /** A one-time monitor job over the names, in a list of its own. */
    static BatchJob monitorJob(String name, String... names) throws Exception {
        BatchJob job = new BatchJob();
        job.setJobName(name);
        job.setSendMail(false);
        job.getConfig().setDomainType(8);
        MonitorWizard.monitor(job.getDomainManager(), names);
        return job;
    }

    static BatchJob mailed(BatchJob job, String to) {
        job.setSendMail(true);
        job.setMailTo(to);
        return job;
    }

    /** Runs the job as the timer does when it is due, and waits until it is done. */
    static void run(final BatchJob job) throws Exception {
        BatchJobScheduler.scheduleBatchJob(job);
        waitUntil(() -> job.getLastOccurred() > 0 && !job.isRunning());
    }

    /**
     * Polls every 50 ms for up to 1200 times, 60 s in all, then asserts the condition's final
     * value.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static DomainEntry monitored(String name, long lastChecked) {
        DomainEntry de = new DomainEntry(name, DomainEntry.MONITOR, lastChecked);
        de.setMonitor(true);
        // The monitor date is set to the same time as the last check.
        de.setMonitorDate(lastChecked);
        de.setWhoisInfo(new WhoisInfo());
        return de;
    }

    private static long time(int year, int month, int day, int hour) {
        // Calendar months count from 0, so the month is reduced by 1. The time is in the default
        // time zone.
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTimeInMillis();
    }
}
