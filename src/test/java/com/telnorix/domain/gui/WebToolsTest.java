package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.event.DomainsEvent;
import com.telnorix.domain.gui.actions.LdapSearchAction;
import com.telnorix.domain.gui.actions.WebsiteAction;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tools > IP whois and Tools > Website against the stand-ins, and the connection checker. */
public class WebToolsTest {
    @BeforeClass
    public static void start() throws Exception {
        WizardTesting.program();
    }

    /**
     * ARIN's form answers the address's network, then the NetHandle it links is asked for (on
     * ARIN's form, or on NIPRNET's).
     */
    @Test
    public void ipWhoisShowsTheNetworkOfTheAddress() throws Exception {
        // Only the first choice is made, then Search is pressed and the text the dialog shows is
        // returned.
        String shown = LookupDialogsTest.ask(edt(() -> new ArinDialog("192.0.2.12")), 0, null, "Search");
        assertTrue(shown.contains("NetName:    GREENLEAF-NET"));
        assertTrue(shown.contains("NetHandle:  NET-192-0-2-12-1"));
        // a military network's handle sends the query on to the NIPRNET form
        shown = LookupDialogsTest.ask(edt(() -> new ArinDialog("198.51.100.7")), 0, null, "Search");
        // The shown text is the failure message, so a wrong network prints what came back.
        assertTrue(shown, shown.contains("Network Name: MILNET-TEST-WEST"));
    }

    /**
     * From the main window Website asks for the host, probes it and hands its URL to the browser
     * (the browser stand-in); a selected entry that is not registered is skipped.
     */
    @Test
    public void websiteAsksForTheHostAndOpensIt() throws Exception {
        File urls = File.createTempFile("browser", ".txt");
        // The browser command logs each URL it gets into the temp file, one per line. It is set
        // before actionPerformed so Website uses it.
        System.setProperty("telnorix.browser",
                "env BROWSER_STUB_LOG=" + urls + " stubs/browser/record-url");
        WebsiteAction website = new WebsiteAction();
        // invokeLater rather than edt: the prompt is modal and would block invokeAndWait until
        // closed.
        SwingUtilities.invokeLater(() -> website.actionPerformed(null));
        JOptionPane prompt = (JOptionPane) WizardTesting.showing(WebToolsTest::isPrompt);
        edt(() -> {
            ((JTextField) WizardTesting.find(prompt, c -> c instanceof JTextField))
                    .setText("bluefrog.net");
            ((AbstractButton) WizardTesting.find(prompt, c -> c instanceof AbstractButton
                    && "OK".equals(((AbstractButton) c).getText()))).doClick();
            return null;
        });
        // Waits up to 10 s (100 × 100 ms) for the browser command to write its line.
        for (int i = 0; i < 100 && urls.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("http://bluefrog.net"), Files.readAllLines(urls.toPath()));

        ArrayList selected = new ArrayList(List.of(new DomainEntry("lostlinks.com", 0, 0)));
        // With an entry selected, Website uses it instead of prompting. lostlinks.com is not
        // registered, so nothing opens.
        website.domainChanged(new DomainsEvent(this, DomainsEvent.SELECTED, selected));
        SwingUtilities.invokeLater(() -> website.actionPerformed(null));
        // A skip has no visible signal, so a fixed wait comes first. Then no prompt may show and
        // the log must still hold just the first URL.
        Thread.sleep(1000);
        for (Window w : Window.getWindows()) {
            assertFalse(w.isShowing() && WizardTesting.find(w, WebToolsTest::isPrompt) != null);
        }
        assertEquals(1, Files.readAllLines(urls.toPath()).size());
    }

    static boolean isPrompt(Component c) {
        return c instanceof JOptionPane
                && "Please enter a domain name".equals(((JOptionPane) c).getMessage());
    }

    /** The program's checker finds www.yahoo.com's web site answering and enables the net actions. */
    @Test
    public void connectionCheckerEnablesTheNetActions() throws Exception {
        LdapSearchAction ldap = edt(() -> new LdapSearchAction());
        // Disabled first, so the loop below ends only when the checker enables the action again.
        edt(() -> {
            ldap.setEnabled(false);
            return null;
        });
        // The checker may take a while, so the wait is up to 40 s (400 × 100 ms).
        for (int i = 0; i < 400 && !ldap.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ldap.isEnabled());
    }
}
