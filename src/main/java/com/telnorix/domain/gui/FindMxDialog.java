/*
 * Extends QueryDialog with a host name field and a find button that looks up a host's mail
 * exchangers through NetFacade and shows the result. A text listener keeps the host field trimmed
 * and copies its text into the host field as the user types, and the button handler reads that
 * copy.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.NetFacade;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.StringHelper;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JLabel;

public class FindMxDialog extends QueryDialog {
    String host;

    public FindMxDialog(String initialHost) throws IOException {
        super(ConfigManager.getInstance().getString("plexdomain.gui.findMxDesc")); // $NON-NLS-1$
        this.host = initialHost == null ? "" : initialHost.trim();

        inputPanel.setLayout(new FlowLayout());
        JLabel hostL = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.hostname")); //$NON-NLS-1$
        inputPanel.add(hostL);

        // If the text listener cannot be added, the exception is swallowed and host keeps its
        // initial value, whatever is typed.
        PastableField hostF = new PastableField(this, this.host, 15);
        try {
            hostF.addTextListener(new ReTextField.TextListener() {
                public void setText(String s) {
                    FindMxDialog.this.host = s.trim();
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }

            }, false);
        } catch (TooManyListenersException e) {
        }
        inputPanel.add(hostF);
        JButton findB = new GenericButton(ConfigManager.getInstance().getString("plexdomain.gui.find")); //$NON-NLS-1$
        inputPanel.add(findB);
        findB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // An empty host stops here with a prompt instead of a lookup.
                    if (host == null || host.length() == 0) {
                        error(ConfigManager.getInstance().getString("plexdomain.gui.enterHost")); //$NON-NLS-1$
                        return;
                    }
                    String mailExchange = null;
                    try {
                        // A null or empty result shows the not-found message as normal text; a
                        // non-empty one lists every exchanger, joined with commas.
                        String[] mailExchanges = NetFacade.getMailExchanger(host);
                        if (mailExchanges == null || mailExchanges.length <= 0) {
                            mailExchange = ConfigManager.getInstance().messageFormatWithKey(
                                    "plexdomain.gui.findMxNotFound", new Object[] { host });
                        } else {
                            mailExchange = ConfigManager.getInstance().messageFormatWithKey(
                                    "plexdomain.gui.findMxFound",
                                    new Object[] { host, StringHelper.join(mailExchanges, ",") });
                        }
                    } catch (Throwable t) {
                        // Any failure during the lookup shows the not-found message through
                        // error() instead of setText.
                        mailExchange = ConfigManager.getInstance().messageFormatWithKey(
                                "plexdomain.gui.findMxNotFound", new Object[] { host });
                        error(mailExchange);
                        return;
                    }
                    setText(mailExchange);
                } catch (Throwable err) {
                    // Failures outside the lookup, such as in formatting or showing the message,
                    // are passed to the shared error dispatcher rather than thrown out of the
                    // Swing handler.
                    DispatcherSupport.getInstance().fireErrorEvent("Failed to lookup mail server", err);
                }
            }
        });
    }
}
