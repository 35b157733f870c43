package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WhoisDialogTest {
    /**
     * Tools > Whois against the whois stand-in: Autodetect picks the registrar and the dialog shows
     * the record; with a server picked from the list an unknown name reads as available; an empty
     * name gets the dialog's own message.
     */
    @Test
    public void whoisOfARegisteredAnUnknownAndAnEmptyName() throws Exception {
        WizardTesting.program();
        final WhoisDialog d = edt(() -> new WhoisDialog(null));
        find(d, "acmewidgets.com", () -> d.detB.doClick());
        assertEquals("whois.networksolutions.com", d.serverF.getText());
        assertEquals("ACMEWIDGETS.COM", d.domainF.getText());
        assertEquals("Registered", d.statusF.getText());
        assertEquals("NETWORK SOLUTIONS, LLC.", d.registrarF.getText());
        assertEquals(WhoisDialog.shortDF.format(new SimpleDateFormat("yyyy-MM-dd").parse("1999-01-15")),
                d.createdF.getText());
        assertTrue(d.emailsF.getText().contains("jane@acmewidgets.com"));

        find(d, "nosuchname.org", () -> d.serverCB.setSelectedItem("whois.networksolutions.com"));
        assertEquals("whois.networksolutions.com", d.serverF.getText());
        assertEquals("Available", d.statusF.getText());
        assertTrue(d.rawF.getText().contains("NOT FOUND"));

        edt(() -> {
            d.hostF.setText("");
            return null;
        });
        SwingUtilities.invokeLater(d.findB::doClick);
        Dialog message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog
                        && "Please enter a host name".equals(((Dialog) w).getTitle())) {
                    message = (Dialog) w;
                }
            }
        }
        assertNotNull(message);
        message.dispose();
    }

    /** Types the name, picks the server, presses Find and waits for the fields to be filled. */
    private static void find(WhoisDialog d, String name, Runnable pickServer) throws Exception {
        edt(() -> {
            d.hostF.setText(name);
            pickServer.run();
            d.statusF.setText("");
            d.findB.doClick();
            return null;
        });
        for (int i = 0; i < 400 && edt(() -> d.statusF.getText()).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }
}
