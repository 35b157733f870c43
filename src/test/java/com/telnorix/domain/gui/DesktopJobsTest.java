package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.gui.actions.LicenseAction;
import com.telnorix.domain.gui.actions.PasteAction;
import com.telnorix.domain.gui.actions.ReportBugAction;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.gui.AddressesField;
import com.telnorix.license.AbstractLicenseManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/** Registration, the password dialog, Edit > Paste, the Windows menu and the licence text. */
public class DesktopJobsTest {
    @Before
    public void start() throws Exception {
        // Runs before every test, so each test starts from the program state
        // WizardTesting.program() sets up.
        WizardTesting.program();
    }

    /** Registration's OK keeps the dialog open while the e-mail is illegal, and OK again saves. */
    @Test
    public void registrationChecksTheEmail() throws Exception {
        final Registration reg = edt(Registration::new);
        // The dialog is queued rather than run through edt, so this thread stays free to find and
        // drive the dialog while it shows.
        SwingUtilities.invokeLater(reg::showDialog);
        WizardTesting.showing(c -> c == reg);
        final Window dialog = SwingUtilities.getWindowAncestor(reg);
        final AddressesField email = (AddressesField) WizardTesting.find(reg,
                c -> c instanceof AddressesField);
        final JButton ok = (JButton) WizardTesting.find(dialog,
                c -> c instanceof JButton && "OK".equals(((JButton) c).getText()));
        edt(() -> {
            email.setText("jane at acmewidgets");
            return null;
        });
        // Queued for the same reason: this thread has to go on and find the error pane the click
        // opens.
        SwingUtilities.invokeLater(ok::doClick);
        final JOptionPane error = (JOptionPane) WizardTesting.showing(c -> c instanceof JOptionPane
                && String.valueOf(((JOptionPane) c).getMessage()).contains("e-mail addresses"));
        // Answering the error and correcting the address run as one event-thread task, before OK
        // is pressed a second time.
        edt(() -> {
            error.setValue(JOptionPane.OK_OPTION);
            email.setText("jane@acmewidgets.com");
            return null;
        });
        // The illegal address must have left the dialog open.
        assertTrue(dialog.isShowing());
        SwingUtilities.invokeLater(ok::doClick);
        // Waits for the dialog to close, which only the corrected address should allow.
        WizardTesting.waitFor(dialog, false);
        assertEquals("jane@acmewidgets.com", LicenseManager.getInstance().getUser().getEmail());
    }

    /** Tools > Password protect opens the dialog at its own size. */
    @Test
    public void passwordDialogIsSized() throws Exception {
        AppPasswordDialog d = edt(() -> new AppPasswordDialog(true));
        // The dialog must open at its preferred size; the width check rules out a collapsed
        // preferred size.
        assertEquals(d.getPreferredSize(), d.getSize());
        assertTrue(d.getWidth() > 100);
    }

    /** Edit > Paste keeps its target while the menu takes the focus for a moment. */
    @Test
    public void pasteTargetSurvivesATemporaryFocusLoss() throws Exception {
        final PasteAction paste = new PasteAction();
        // Both a single-line field and a multi-line area must behave the same.
        for (final JTextComponent text : new JTextComponent[] { new PastableField(null, 10),
                new PastableArea(null, "", 2, 10) }) {
            // The listeners are called directly, so no real window needs the focus: a temporary
            // loss keeps Paste enabled, a permanent one disables it.
            edt(() -> {
                focus(text, FocusEvent.FOCUS_GAINED, false);
                focus(text, FocusEvent.FOCUS_LOST, true);
                assertTrue(paste.isEnabled());
                focus(text, FocusEvent.FOCUS_LOST, false);
                assertFalse(paste.isEnabled());
                return null;
            });
        }
    }

    /**
     * Choosing a window in the Windows menu selects it and brings it to the front, also when it
     * is still selected under a window opened over it.
     */
    @Test
    public void windowsMenuBringsTheFrameToTheFront() throws Exception {
        final JInternalFrame back = edt(() -> open("back"));
        assertTrue(edt(() -> {
            open("front").setSelected(true);
            new DomainMenu.WindowFrameMenu(back).doClick();
            // Position 0 is the front of the frame's layer in the desktop pane.
            boolean chosen = back.isSelected() && back.getDesktopPane().getPosition(back) == 0;
            // This frame opens over the back one while the back one stays selected, so the second
            // click must still bring it to the front.
            open("over");
            new DomainMenu.WindowFrameMenu(back).doClick();
            return chosen && back.getDesktopPane().getPosition(back) == 0;
        }));
    }

    /** Windows > License shows the trial terms, with the trial period the licence enforces. */
    @Test
    public void licenceWindowShowsTheTrialTerms() throws Exception {
        String text = edt(() -> {
            new LicenseAction().actionPerformed(null);
            for (Object f : DomainMain.getInstance().getDesktop().getIframes()) {
                if (f instanceof HtmlViewer && "Licence".equals(((HtmlViewer) f).getTitle())) {
                    return ((HtmlViewer) f).getViewerPane().getText();
                }
            }
            // An empty string when no Licence viewer is open, so the assertion below fails and
            // prints the text.
            return "";
        });
        // TRIAL_PERIOD is in milliseconds. Dividing by the double 86400000.0 gives a decimal day
        // count, so 30 days appears as "30.0 days".
        assertTrue(text, text.contains(AbstractLicenseManager.TRIAL_PERIOD / 86400000.0 + " days"));
        assertTrue(text, text.contains("Buy page"));
    }

    /**
     * Tools > Report bug mails the licence and the settings, with plexdomain.log attached, to
     * the mail exchanger of the support address.
     */
    @Test
    public void reportBugMailsTheLogToSupport() throws Exception {
        // Writes a known line to the log first, so the attachment can be checked for it.
        DomainMain.getInstance().log("before the report");
        try (MailCatcher mail = new MailCatcher(null, null)) {
            new ReportBugAction().actionPerformed(null);
            MimeMessage m = mail.await(1);
            assertEquals("bugs@support.example", m.getHeader("X-Rcpt-To")[0]);
            // A boundary means a multipart message: part 0 is the text and part 1 the log.
            assertTrue(m.getContentType(), m.getContentType().contains("boundary="));
            Multipart parts = (Multipart) m.getContent();
            String text = (String) parts.getBodyPart(0).getContent();
            assertTrue(text, text.contains("----- License properties")
                    && text.contains("----- Config properties"));
            assertEquals("plexdomain.log", parts.getBodyPart(1).getFileName());
            assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes())
                    .contains("before the report"));
        }
    }

    /** A window made visible, then opened over the others (as HtmlViewer is): not selected. */
    private static JInternalFrame open(String title) {
        JInternalFrame f = new JInternalFrame(title);
        f.setSize(200, 100);
        f.setVisible(true);
        DomainMain.getInstance().getDesktop().addInternalFrame(f);
        return f;
    }

    /**
     * Calls the component's own focus listeners with a made-up event of the given kind and
     * temporary flag.
     */
    private static void focus(Component c, int id, boolean temporary) {
        for (FocusListener l : c.getFocusListeners()) {
            if (id == FocusEvent.FOCUS_GAINED) {
                l.focusGained(new FocusEvent(c, id, temporary));
            } else {
                l.focusLost(new FocusEvent(c, id, temporary));
            }
        }
    }
}
