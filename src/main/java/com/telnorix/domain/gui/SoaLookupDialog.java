/*
 * Builds a dialog that takes a host name and, when the find button is pressed, looks up that
 * host's DNS SOA record through NetFacade.getSoa and shows each record field as text. The text
 * field and the button handler share the host field: the field's listener stores each trimmed edit
 * there, and the handler reads it when the button fires. A successful lookup is shown through
 * setText. A missing record or a failed lookup goes through error. Anything thrown outside the
 * lookup is reported as an error event through DispatcherSupport.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.NetFacade;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.DnsUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JLabel;

public class SoaLookupDialog extends QueryDialog {
    /**
     * Holds the trimmed text the find handler queries. It starts as the trimmed constructor
     * argument, or empty when that is null, and is replaced on each setText call from the field's
     * listener.
     */
    String host;

    /**
     * The dialog title comes from the findSoaDesc resource key. A null hostName is accepted and
     * gives an empty field.
     */
    public SoaLookupDialog(String hostName) throws IOException {
        super(ConfigManager.getInstance().getString(
                "plexdomain.gui.findSoaDesc")); //$NON-NLS-1$

        // Mapping null to empty lets the handler's emptiness check reject it with the enterHost
        // message.
        this.host = hostName == null ? "" : hostName.trim(); //$NON-NLS-1$
        inputPanel.setLayout(new FlowLayout());
        JLabel label = new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.hostname")); //$NON-NLS-1$
        inputPanel.add(label);
        PastableField spec = new PastableField(this, this.host, 15);

        try {
            // Only setText matters here; the empty and non-empty callbacks do nothing because the
            // find handler checks emptiness itself. If adding the listener throws
            // TooManyListenersException, host keeps its initial value and edits in the field do
            // not reach it.
            spec.addTextListener(new ReTextField.TextListener() {
                        public void becameEmpty() {
                        }

                        public void becameNonEmpty() {
                        }

                        public void setText(String text) {
                            // Trimming makes whitespace-only input count as empty in the find
                            // handler.
                            host = text.trim();
                        }
                    }, false);
        } catch (TooManyListenersException ignore) {
        }
        inputPanel.add(spec);

        JButton findB = new GenericButton(ConfigManager.getInstance()
                .getString("plexdomain.gui.find")); //$NON-NLS-1$
        inputPanel.add(findB);
        findB.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // No lookup is attempted without a host. The user sees the enterHost
                            // message and the handler returns.
                            if ((host == null) || (host.length() == 0)) {
                                error(ConfigManager.getInstance().getString(
                                        "plexdomain.gui.enterHost")); //$NON-NLS-1$

                                return;
                            }

                            String message = null;

                            try {
                                // A null result is treated as no SOA record and gives the
                                // findSoaNotFound text, not an error.
                                DnsUtil.SOA soa = NetFacade.getSoa(host);

                                if (soa != null) {
                                    // Builds one "label:value" line per SOA field in the order
                                    // admin, host, expire, minimum, refresh, retry, serial, each
                                    // ended by ConfigManager.lineSeparator; with a retry label of
                                    // "Retry" and a value of 3600 that line reads "Retry:3600".
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaAdmin") + //$NON-NLS-1$
                                            ":" + soa.admin + ConfigManager.lineSeparator); //$NON-NLS-1$
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaHost") + //$NON-NLS-1$
                                            ":" + soa.host + ConfigManager.lineSeparator); //$NON-NLS-1$
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaExpire") + //$NON-NLS-1$
                                            ":" + soa.expire + ConfigManager.lineSeparator); //$NON-NLS-1$
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaMinimum") + //$NON-NLS-1$
                                            ":" + soa.minimum + //$NON-NLS-1$
                                            ConfigManager.lineSeparator);
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaRefresh") + //$NON-NLS-1$
                                            ":" + soa.refresh + //$NON-NLS-1$
                                            ConfigManager.lineSeparator);
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaRetry") + //$NON-NLS-1$
                                            ":" + soa.retry + ConfigManager.lineSeparator); //$NON-NLS-1$
                                    sb.append(ConfigManager.getInstance()
                                                    .getString("plexdomain.gui.soaSerial") + //$NON-NLS-1$
                                            ":" + soa.serial + //$NON-NLS-1$
                                            ConfigManager.lineSeparator);
                                    // Passes the host and the whole field block as the two
                                    // arguments of the findSoaFound message.
                                    message = ConfigManager.getInstance()
                                                            .messageFormatWithKey("plexdomain.gui.findSoaFound", //$NON-NLS-1$
                                                                new Object[] {
                                                                    host,
                                                                    sb.toString()
                                                                });
                                } else {
                                    message = ConfigManager.getInstance()
                                                            .messageFormatWithKey("plexdomain.gui.findSoaNotFound", //$NON-NLS-1$
                                                                new Object[] {
                                                                    host
                                                                });
                                }
                            } catch (Throwable err) {
                                // Any Throwable from the lookup or the formatting shows the
                                // not-found message as an error and returns before setText, so the
                                // previous result text is left unchanged.
                                error(ConfigManager.getInstance()
                                                    .messageFormatWithKey("plexdomain.gui.findSoaNotFound", //$NON-NLS-1$
                                            new Object[] { host }));

                                return;
                            }

                            setText(message);
                        } catch (Throwable err) {
                            // Catches failures from error or setText themselves and reports them
                            // as a "Name Server lookup failed" error event.
                            DispatcherSupport.getInstance()
                                             .fireErrorEvent("Name Server lookup failed", //$NON-NLS-1$
                                err);
                        }
                    }
                });
    }
}
