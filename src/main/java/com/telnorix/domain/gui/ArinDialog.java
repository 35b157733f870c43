/*
 * Looks up a host name entered by the user through ArinClient and shows the returned entries, one
 * per line, in the query dialog's output area. Failures and empty results are reported through the
 * dialog's error method, and failures are also logged.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.net.ArinClient;
import com.telnorix.util.StringHelper;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * This class displays dialog window asking user to verify whois information of
 * specified domain
 *
 */
public class ArinDialog extends QueryDialog {
    /**
     * Current trimmed host name; starts as the constructor argument (empty when null) and follows
     * each edit of the field through the text listener.
     */
    String host;

    public ArinDialog(final String host) throws IOException {
        super(ConfigManager.getInstance().getString("plexdomain.gui.arinDesc"));
        this.host = host == null ? "" : host.trim();

        inputPanel.setLayout(new FlowLayout());
        final JLabel domainL = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.hostname"));
        inputPanel.add(domainL);
        final PastableField domainF = new PastableField(this, this.host, 15);
        inputPanel.add(domainF);

        try {
            // Keeps host in step with the field, so the search button uses the latest trimmed
            // text.
            domainF.addTextListener(new ReTextField.TextListener() {
                public void setText(final String text) {
                    ArinDialog.this.host = text.trim();
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (final TooManyListenersException e) {
        }

        final JButton searchB = new GenericButton(ConfigManager.getInstance().getString("plexdomain.gui.search"));
        inputPanel.add(searchB);
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                try {
                    // A blank host is rejected before any lookup is attempted.
                    if ((ArinDialog.this.host == null) || (ArinDialog.this.host.length() == 0)) {
                        error(ConfigManager.getInstance().getString("plexdomain.gui.enterHost"), null);
                        return;
                    }

                    String output = null;

                    try {
                        final String[] inetAddresses = ArinClient.arin(ArinDialog.this.host);

                        // A null or empty result is reported as a host that does not exist, with
                        // the host named in the message.
                        if ((inetAddresses == null) || (inetAddresses.length <= 0)) {
                            error(ConfigManager.getInstance().messageFormatWithKey("plexdomain.gui.arinNotExists", new Object[] { ArinDialog.this.host }));
                            return;
                        }
                        // Entries are joined with newlines, so a result of two entries becomes two
                        // output lines.
                        output = StringHelper.join(inetAddresses, "\n");
                    } catch (final Throwable t) {
                        DomainMain.getInstance().log(getClass().getName() + ".arinVerifyFailed (Unable to find host) ", t);
                        error(ConfigManager.getInstance().messageFormatWithKey("plexdomain.gui.arinVerifyFailed", new Object[] { ArinDialog.this.host, t.toString() }));
                        return;
                    }
                    setText(output);
                } catch (final Throwable ex) {
                    DomainMain.getInstance().log(getClass().getName() + ".arinVerifyFailed (Unable to find host) ", ex);
                    error("Failed to lookup " + ex);
                }
            }
        });
    }
}
