/*
 * Takes a host name and, on find, looks it up with NetFacade.radb, then shows the returned entries
 * one per line in the results area. A text listener keeps the host field in step with typing, so
 * the find action reads that field rather than the text component. A null or empty result shows a
 * formatted not-exists message as the results. Empty input or a failed lookup opens an error box
 * instead.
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

/**
 * This dialog provides interface to radb.
 */
public class RadbDialog extends QueryDialog {
    /**
     * Holds the trimmed text of the host field; the constructor turns null into an empty string.
     */
    String host;

    public RadbDialog(String host_) throws IOException {
        super(ConfigManager.getInstance().getString("plexdomain.gui.radbDesc"));
        this.host = host_ == null ? "" : host_.trim();
        inputPanel.setLayout(new FlowLayout());
        JLabel label = new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.hostname"));
        inputPanel.add(label);
        PastableField text = new PastableField(this, host, 15);
        inputPanel.add(text);
        try {
            // Each text change replaces host with the trimmed text; the other two callbacks do
            // nothing.
            text.addTextListener(new ReTextField.TextListener() {
                public void setText(String s) {
                    host = s.trim();
                }
                public void becameNonEmpty() {
                }
                public void becameEmpty() {
                }
                
            }, false);
        } catch (TooManyListenersException e) {
            //ignore
        }
        JButton findButton = new GenericButton(ConfigManager.getInstance()
                .getString("plexdomain.gui.find"));
        inputPanel.add(findButton);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
	        try {
                    // Whitespace-only input also stops here, because host is always stored
                    // trimmed.
                    if (host == null || host.length() == 0) {
                        error(ConfigManager.getInstance().getString(
                                "plexdomain.gui.enterHost"));
                        return;
                    }
                    String results = null;
                    try {
                        String hosts[] =
                                NetFacade.radb(host);
                        // For example, the array {"a", "b"} becomes "a" and "b" on separate lines.
                        if(hosts != null && hosts.length > 0)
                            results = StringHelper.join(hosts, "\n");
                        else results = ConfigManager.getInstance().messageFormatWithKey(
                                "plexdomain.gui.radbNotExists", new Object[] {
                                        host });
                            
                    } catch (Throwable t) {
                        // Failures from the lookup or the join report the host and the exception
                        // message. The return skips setText, so error leaves the old results
                        // cleared rather than replaced.
                        error(ConfigManager.getInstance().messageFormatWithKey(
                                "plexdomain.gui.radbVerifyFailed",
                                new Object[] { host,
                                        t.getMessage() }));
                        return;
                    }
                    setText(results);
                } catch (Throwable t) {
                    // Anything thrown outside the inner catch, for example from error or setText,
                    // goes to the dispatcher's error event instead of reaching Swing.
                    DispatcherSupport.getInstance().fireErrorEvent("Radb lookup failed", t);
                }
            }
        });
    }
}
