package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainMain;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Tools menu's lookup dialogs against the DNS, whois and rwhois stand-ins. */
public class LookupDialogsTest {
    /**
     * Runs once for the class, so all dialogs share one program and its whois cache, which the SOA
     * test reads.
     */
    @BeforeClass
    public static void start() throws Exception {
        WizardTesting.program();
    }

    /** Tools > RWhois: a server from the list, a host name looked up by its address. */
    @Test
    public void rwhoisShowsTheNetworkOfTheHostsAddress() throws Exception {
        RwhoisDialog d = edt(() -> new RwhoisDialog(null));
        edt(() -> {
            // The chosen server decides which rwhois host is asked; the result line names
            // rwhois.verio.net.
            all(d, JComboBox.class).get(0).setSelectedItem("Verio, Inc.");
            return null;
        });
        String shown = ask(d, 1, "acmewidgets.com", "Find");
        assertTrue(shown.startsWith("Results of searching 192.0.2.10 in rwhois.verio.net:"));
        assertTrue(shown.contains("network:Network-Name:ACMEWIDGETS-NET"));
    }

    @Test
    public void radbShowsTheRoutesOfTheHostsAddress() throws Exception {
        String shown = ask(edt(() -> new RadbDialog("greenleaf.org")), 0, null, "Find");
        assertTrue(shown.contains("route:      192.0.2.12/32"));
        assertTrue(shown.contains("origin:     AS64501"));
    }

    @Test
    public void resolveANameAndAnAddressBackToItsName() throws Exception {
        ResolveDialog d = edt(() -> new ResolveDialog("bluefrog.net"));
        // The same dialog is reused; an address typed over the name is resolved back to its name.
        assertEquals("bluefrog.net/192.0.2.11", ask(d, 0, null, "Find"));
        assertEquals("oldmill.co.uk/192.0.2.13", ask(d, 0, "192.0.2.13", "Find"));
    }

    @Test
    public void mxLookup() throws Exception {
        assertEquals("Mail exchangers of oldmill.co.uk: mail.oldmill.co.uk",
                ask(edt(() -> new FindMxDialog("oldmill.co.uk")), 0, null, "Find"));
    }

    /** A name without SOA falls back to ARIN, which asks the registry whois for a name. */
    @Test
    public void soaOfANameWithSoaAndOfADeadName() throws Exception {
        SoaLookupDialog d = edt(() -> new SoaLookupDialog("acmewidgets.com"));
        String shown = ask(d, 0, null, "Find");
        assertTrue(shown.contains("Host:ns1.acmewidgets.com"));
        assertTrue(shown.contains("Serial:2004030101"));
        assertEquals("No start of authority found for lostlinks.com", ask(d, 0, "lostlinks.com", "Find"));
        // The ARIN fallback's answer is cached under the whois server name followed by the domain.
        assertEquals("No match for \"LOSTLINKS.COM\".",
                DomainMain.getInstance().getWhoisCache().get("whois.rs.internic.net.lostlinks.com"));
    }

    /** The host of a URL to its decimal address (the hosts file's), and a decimal one back. */
    @Test
    public void urlCodeEncodesAndDecodes() throws Exception {
        UrlDecoderDialog d = edt(() -> new UrlDecoderDialog(null));
        // 3221225994 is 192×16777216 + 0×65536 + 2×256 + 10, the decimal form of 192.0.2.10.
        assertEquals("http://192.0.2.10/index.html", ask(d, 0, "http://3221225994/index.html", "Decode"));
        edt(() -> {
            all(d, AbstractButton.class).get(1).doClick();
            return null;
        });
        assertEquals("http%3A%2F%2F2130706433%2Findex.html",
                ask(d, 0, "http://www.acmewidgets.com/index.html", "Encode"));
    }

    /** Types the text into the dialog's n-th field as a user does (none for null), presses the button and returns what the dialog shows. */
    static String ask(QueryDialog d, int field, String text, String button) throws Exception {
        return edt(() -> {
            if (text != null) {
                PastableField f = all(d, PastableField.class).get(field);
                // Selecting all and replacing types through the field's document as a user would,
                // instead of setText.
                f.selectAll();
                f.replaceSelection(text);
            }
            for (AbstractButton b : all(d, AbstractButton.class)) {
                // Every button with this label is clicked, so the label must be unique within the
                // dialog.
                if (b.getText().equals(button)) {
                    b.doClick();
                }
            }
            // The text is read in the same event-thread task right after the click, so the lookup
            // must finish within the click.
            return all(d, JEditorPane.class).get(0).getText();
        });
    }

    /**
     * Depth-first in getComponents order, so indexes such as get(1) follow the dialog's component
     * order.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
