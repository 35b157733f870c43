package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WhoisDialogTest {
    /**
     * Tools > Whois against the whois stand-in: an empty name gets the dialog's own message, and
     * the result fields stay for the next lookup; Autodetect picks the registrar and the dialog
     * shows the record with the name's address; with a server picked from the list an unknown
     * name reads as available.
     */
    @Test
    public void whoisOfAnEmptyARegisteredAndAnUnknownName() throws Exception {
        WizardTesting.program();
        final WhoisDialog d = edt(() -> new WhoisDialog(null));
        // invokeLater because the empty-name message is modal; message() waits for it and
        // dispose() closes it.
        SwingUtilities.invokeLater(d.findB::doClick);
        WizardTesting.message("Please enter a host name").dispose();

        find(d, "acmewidgets.com", () -> d.detB.doClick());
        assertTrue(SwingUtilities.isDescendingFrom(d.statusF, d.resultsPanel));
        assertEquals("whois.networksolutions.com", d.serverF.getText());
        assertEquals("ACMEWIDGETS.COM", d.domainF.getText());
        assertEquals("Registered", d.statusF.getText());
        assertEquals("NETWORK SOLUTIONS, LLC.", d.registrarF.getText());
        // Formatted with the dialog's own shortDF, so the check follows whatever date format the
        // dialog uses.
        assertEquals(WhoisDialog.shortDF.format(new SimpleDateFormat("yyyy-MM-dd").parse("1999-01-15")),
                d.createdF.getText());
        assertEquals("127.0.0.1", d.ipaddrF.getText()); // the address stubs/hosts gives the name
        assertTrue(d.emailsF.getText().contains("jane@acmewidgets.com"));

        find(d, "nosuchname.org", () -> d.serverCB.setSelectedItem("whois.networksolutions.com"));
        assertEquals("whois.networksolutions.com", d.serverF.getText());
        assertEquals("Available", d.statusF.getText());
        assertTrue(d.rawF.getText().contains("NOT FOUND"));
    }

    /** Types the name, picks the server, presses Find and waits for the fields to be filled. */
    private static void find(WhoisDialog d, String name, Runnable pickServer) throws Exception {
        edt(() -> {
            d.hostF.setText(name);
            pickServer.run();
            // Cleared before Find, so the wait below ends only when this lookup fills the status,
            // not the last one.
            d.statusF.setText("");
            d.findB.doClick();
            return null;
        });
        // Waits at most 20 s (400 × 50 ms). The status is read on the event thread, as Swing
        // requires.
        for (int i = 0; i < 400 && edt(() -> d.statusF.getText()).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }
}
